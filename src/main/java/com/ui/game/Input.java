/*
 * Collects key presses for the frame loop: keyDown and keyUp turn device key codes into bits
 * through toBit, and callers test those bits with isPressed for one-shot presses and isHeld for
 * keys that are still down. keys must be cleared with clearKeys once a frame has read it, or a
 * press keeps reporting.
 */
package com.ui.game;

/**
 * Key state is static. keys holds the bits raised since the last clearKeys, by device keys and
 * by the pointer handlers; held holds the bits of the device keys that are down now.
 * Bits: 1 up, 2 down, 4 left, 8 right, 0x1000 left soft key, 0x2000 right soft key (back),
 * 0x4000 fire, 0x8000 the star key (the quest log in play, back in the menus).
 */
public class Input {
	public static int keys;
	private static int held;

	/**
	 * True when any bit of mask was raised, so 0x5000 accepts both 0x1000 and 0x4000.
	 */
	public static boolean isPressed(int mask) {
		return (keys & mask) != 0;
	}

	/**
	 * Level-triggered: true on every frame while a device key of the mask is down, and also for
	 * bits a pointer handler put into keys.
	 */
	public static boolean isHeld(int mask) {
		return ((held | keys) & mask) != 0;
	}

	public static void clearKeys() {
		keys = 0;
	}

	public static void keyDown(int keyCode) {
		int bit = toBit(keyCode);
		// A press and release within one frame still shows in keys until clearKeys, because keyUp
		// clears only held.
		keys |= bit;
		held |= bit;
	}

	public static void keyUp(int keyCode) {
		held &= ~toBit(keyCode);
	}

	/**
	 * Maps a J2ME key code to its bit: the game actions -1..-7, the digits 2, 8, 4, 6 and 5, and the star.
	 * Any other code gives 0.
	 */
	private static int toBit(int keyCode) {
		switch (keyCode) {
		case -1:
		case 50:
			return 1;
		case -2:
		case 56:
			return 2;
		case -3:
		case 52:
			return 4;
		case -4:
		case 54:
			return 8;
		case -5:
		case 53:
			return 0x4000;
		case -6:
			return 0x1000;
		case -7:
			return 0x2000;
		case 42:
			return 0x8000;
		default:
			// Unknown codes give 0, so keyDown and keyUp change nothing for them.
			return 0;
		}
	}
}
