/*
 * Abstract base for every game actor: it keeps one actor's identity, position, state, flags and
 * stats in indexed short and int arrays and runs its per-tick logic. Each update ticks status
 * timers and cooldowns, runs the actor's script trigger, then dispatches on the state in
 * attributes[3] to handlers that subclasses override. Movement works on TileMap pixel coordinates.
 * The actor's layer-1 tile is lifted during a move and written back at the final spot, and the
 * step is checked against tile collision, area triggers and solid actors. Combat, floating damage
 * texts, status effects and drawing all read the shared CGame tables, indexed by this actor's type
 * id and animation id. setProps or readState must supply attributes (and stats) before nearly any
 * other method is used.
 */
package com.ui.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Actor {
	public static final byte[] statusEffectCodes = new byte[] { 2, 3, 4, 7, 8, 9, 15 };
	/**
	 * Action id inside the CGame.statusEffectAnimId animation that is drawn for each of the seven
	 * status slots, indexed by slot.
	 */
	public static final byte[] statusEffectAnims = new byte[] { 3, 4, 5, 2, 2, 4, 8 };
	public int stateId;
	public int prevStateId;
	String name;
	/**
	 * Slots used here: 0 type id (index into CGame.typeFlags), 2 per-actor flag bits, 3 current
	 * state, 4 faction, 5 script trigger (negative disables it), 6 animation id, 7 action, 8 x, 9
	 * y, 10-13 bounds box, 14 level-table row, 15 direction.
	 */
	public short[] attributes;
	/**
	 * Slots used here: 2 movement step, 4 current and 5 maximum health, 6 clamped to 7, 8 attack,
	 * 9 defense, 33 critical chance in percent for heroes.
	 */
	public int[] stats;
	public short[] drawOffsets;
	/**
	 * Table form of directionToAngle for directions 0..3.
	 */
	public static final short[] DIRECTION_ANGLES = new short[] { 128, 0, 192, 64 };
	public static short[] tempRect = new short[4];
	public static short[] tempRectAlt = new short[4];
	protected short homeX;
	protected short homeY;
	protected boolean stateChanged;
	protected int lastFrame;
	public int stateTicks;
	public short waitTicks;
	public short cooldown;
	/**
	 * [0] is the frame index within the current action and [1] is the tick within that frame; both
	 * are zero at the start of an action.
	 */
	public short[] moveOffset;
	public byte actionCooldown;
	public byte moveCooldown;
	public short[] boundsBuffer;
	Vector floatingTexts;
	public int statusIcon;
	public short lastHitCount;
	public Vector pendingEvents;
	public Actor targetActor;
	public boolean loaded;
	int scriptPos;
	private short[] effectFrame;
	/**
	 * Seven status slots run in parallel arrays: active flag, remaining ticks, the saved value or
	 * amount that clearStatus undoes, and a frame pair for drawing.
	 */
	public boolean[] statusFlags;
	public int[] statusTimers;
	public short[] statusValues;
	public short[][] effectOffsets;
	private Vector effects;
	/**
	 * Scratch candidate position during a move; it is reset to the committed position whenever a
	 * step is refused.
	 */
	public short nextX, nextY;
	public short prevState;
	public short targetX, targetY;
	public short targetDir;
	private int aimAngle;
	public int blockedCount;
	public short pendingDir;
	public byte kind;
	public byte hitCount;
	public byte[][] triggers;
	public byte[][] triggerScripts;
	public short nextTrigger;
	public byte[] animData;
	public boolean triggered;
	public boolean hasPath;
	/**
	 * Shared by all actors: the number of bonus walks started by setTarget that have not yet
	 * finished.
	 */
	public static byte bonusCount = 0;
	int scriptIndex;
	private boolean effectActive;
	private short effectAnimId;

	public Actor() {
		lastFrame = -1;
		stateTicks = 0;
		waitTicks = 0;
		cooldown = 0;
		moveOffset = new short[2];
		actionCooldown = 0;
		moveCooldown = 0;
		boundsBuffer = new short[4];
		floatingTexts = new Vector();
		statusIcon = -1;
		lastHitCount = 0;
		pendingEvents = new Vector();
		targetActor = null;
		loaded = false;
		scriptPos = 0;
		effectFrame = new short[2];
		statusFlags = new boolean[7];
		statusTimers = new int[7];
		statusValues = new short[7];
		effectOffsets = new short[7][2];
		effects = new Vector();
	}

	/**
	 * Directions are 0 left, 1 right, 2 up, 3 down, each by stats[2] pixels. A step that would
	 * reach within one step of the map edge is skipped, so with step 4 and nextX 3 a left move
	 * leaves nextX at 3.
	 */
	private final void moveAxis(int axis) {
		int step = stats[2];
		switch (axis) {
		case 0:
			if (nextX > step)
				nextX = (short) (nextX - step);
			break;
		case 1:
			if (nextX < TileMap.getWidth() - step)
				nextX = (short) (nextX + step);
			break;
		case 2:
			if (nextY > step)
				nextY = (short) (nextY - step);
			break;
		case 3:
			if (nextY < TileMap.getHeight() - step)
				nextY = (short) (nextY + step);
		}
	}

	/**
	 * Swaps left with right and up with down. Any other input gives -1.
	 */
	public static final byte reverseDirection(int direction) {
		byte result = -1;
		switch (direction) {
		case 0:
			result = 1;
			break;
		case 1:
			result = 0;
			break;
		case 2:
			result = 3;
			break;
		case 3:
			result = 2;
		}

		return result;
	}

	/**
	 * Direction 1 and any unknown direction map to angle 0.
	 */
	public static final short directionToAngle(int direction) {
		short angle = 0;
		switch (direction) {
		case 0:
			angle = 128;
			break;
		case 2:
			angle = 192;
			break;
		case 3:
			angle = 64;
		}

		return angle;
	}

	public void clearEvents() {
		hasPath = false;
		pendingEvents.removeAllElements();
	}

	/**
	 * Returns the shared boundsBuffer, so the next call overwrites the values a caller is holding.
	 */
	public short[] getBoundsBox() {
		boundsBuffer[0] = attributes[10];
		boundsBuffer[1] = attributes[11];
		boundsBuffer[2] = attributes[12];
		boundsBuffer[3] = attributes[13];
		return boundsBuffer;
	}

	/**
	 * The script is skipped in game state 12, when attributes[5] is negative, or once
	 * triggered is set. The state ids are reset after each run.
	 */
	public boolean checkTrigger() {
		boolean fired = false;
		if (CGame.gameState != 12 && attributes[5] > -1 && !triggered) {
			CGame.runActorScript(this);
			this.resetStateIds();
			// The guard required triggered to be false, so this reports only a trigger that became
			// set during this run of the script.
			if (triggered)
				fired = true;
		}

		return fired;
	}

	public void resetStateIds() {
		stateId = -1;
		prevStateId = -1;
	}

	public void onAttack() {}

	/**
	 * Plays this actor's keyframe track from CGame.scriptTracks against CGame.scriptTime, with
	 * three scriptTicks per time unit. The loop walks scriptPos backward or forward to the
	 * keyframe that covers the current time, applies that keyframe once per time unit, and then
	 * interpolates the position toward the next keyframe.
	 */
	void followScript() {
		// key frames are 9 bytes each: time (2), frame, extra, x (2), y (2), flags
		byte[] script = CGame.scriptTracks[CGame.currentScene][this.scriptIndex];
		int keyCount = script.length / 9;
		int offset;
		while (true) {
			offset = this.scriptPos * 9;
			byte flags = script[offset + 8];
			if (CGame.scriptTime == CGame.toShort(script[offset], script[offset + 1])) {
				// The keyframe's flags, frame and position are applied only on every third
				// scriptTick, so an exact time match takes effect once per time unit.
				if (CGame.scriptTick % 3 == 0) {
					// Flag bits 2 or 4 clear state flags 16 and 8, and otherwise flag 16 is set.
					// Bit 1 faces direction 1, else direction 3. Bit 8 ends the track by setting
					// scriptIndex to -1.
					if ((flags & 2) == 2 || (flags & 4) == 4) {
						this.removeFlag(16);
						this.removeFlag(8);
					} else {
						this.addFlag(16);
					}

					if ((flags & 1) == 1) {
						this.setDirection((short) 1);
					} else {
						this.setDirection((short) 3);
					}

					if ((flags & 8) == 8) {
						this.scriptIndex = -1;
						return;
					}

					int frame = script[offset + 2] & 255;
					attributes[8] = CGame.toShort(script[offset + 4], script[offset + 5]);
					attributes[9] = CGame.toShort(script[offset + 6], script[offset + 7]);
					if (script[offset + 3] >= 0) {
						;
					}

					short typeValue = CGame.typeValues[attributes[0]];
					this.setFrame((short) frame);
				}
				break;
			}

			// Stops searching once the time is past the last keyframe, or lies strictly between
			// the current keyframe and the next one.
			if (CGame.scriptTime > CGame.toShort(script[script.length - 9], script[script.length - 8])
					|| CGame.scriptTime > CGame.toShort(script[offset], script[offset + 1])
					&& CGame.scriptTime < CGame.toShort(script[offset + 9], script[offset + 9 + 1])) {
				break;
			}

			// A time earlier than the current keyframe steps back. Running off the front resets
			// scriptPos to 0 and clears flag 16, so the track has not started yet.
			if (CGame.scriptTime < CGame.toShort(script[offset], script[offset + 1])) {
				--this.scriptPos;
				if (this.scriptPos < 0) {
					this.removeFlag(16);
					this.scriptPos = 0;
					return;
				}
				continue;
			}

			// A time at or past the next keyframe advances scriptPos. The loop then re-checks the
			// new keyframe for an exact match.
			if (CGame.scriptTime >= CGame.toShort(script[offset + 9], script[offset + 9 + 1])) {
				++this.scriptPos;
			}
		}

		// interpolate the position between this key frame and the next one
		if (this.scriptPos < --keyCount) {
			short fromX = CGame.toShort(script[offset + 4],
					script[offset + 4 + 1]);
			short fromY = CGame.toShort(script[offset + 6],
					script[offset + 6 + 1]);
			short toX = CGame.toShort(script[offset + 4 + 9],
					script[offset + 4 + 9 + 1]);
			short toY = CGame.toShort(script[offset + 6 + 9],
					script[offset + 6 + 9 + 1]);
			// Worked example: keys at times 10 and 20, x from 100 to 160, scriptTick 45. span is
			// 30 and elapsed is 15, so x = 100 + 60*15/30 = 130.
			int span = 3 * (CGame.toShort(script[offset + 9],
					script[offset + 9 + 1]) - CGame.toShort(
					script[offset], script[offset + 1]));
			int elapsed = CGame.scriptTick - 3 * CGame.toShort(script[offset],
					script[offset + 1]);
			attributes[8] = (short) (fromX + (toX - fromX)
					* elapsed / span);
			attributes[9] = (short) (fromY + elapsed
					* (toY - fromY) / span);
		}
	}

	/**
	 * Keeps stats[4] within 0..stats[5] and stats[6] within 0..stats[7]. The lower bound is
	 * checked first, so a negative maximum still leaves the value at 0.
	 */
	public final void clampStats() {
		if (stats[4] < 0) {
			stats[4] = 0;
		} else if (stats[4] > stats[5]) {
			stats[4] = stats[5];
		}

		if (stats[6] < 0) {
			stats[6] = 0;
		} else if (stats[6] > stats[7]) {
			stats[6] = stats[7];
		}

	}

	/**
	 * Returns null when attributes[6] is negative or the slot is empty. An exception from the
	 * lookup is printed and also yields null.
	 */
	public final Animation getAnimation() {
		Animation animation = null;

		try {
			short animId = attributes[6];
			if (animId < 0) {
				return animation;
			}

			animation = CGame.animations[animId];
			if (animation == null) {
				return animation;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return animation;
	}

	public final boolean isStill() {
		return moveOffset[0] == 0 && moveOffset[1] == 0;
	}

	/**
	 * True on the first tick of each frame.
	 */
	public final boolean isFrameStart() {
		return moveOffset[1] == 0;
	}

	public final short getX() {
		return attributes[8];
	}

	public final short getY() {
		return attributes[9];
	}

	/**
	 * Advancing is skipped in game state 9 unless the actor is dying (state 8), while the freeze
	 * flag 1024 is set, and on even timer ticks of status slots 6 or 0. Those two statuses
	 * therefore play the animation at half speed: timer 10 holds the frame and timer 9 advances
	 * it.
	 */
	public final void updateSpriteFrame() {
		if (CGame.gameState != 9 || attributes[3] == 8) {
			if (this instanceof Projectile) {
				;
			}

			if (!this.hasStateFlag(1024)
					&& (!this.statusFlags[6] || (this.statusTimers[6] & 1) != 0 || attributes[3] == 8)
					&& (!this.statusFlags[0] || (this.statusTimers[0] & 1) != 0 || attributes[3] == 8)) {
				short animId = attributes[6];
				short frame = attributes[7];
				if (animId >= 0 && frame >= 0) {
					Animation animation = CGame.animations[animId];
					if (animation != null) {
						animation.updateFrame(frame, moveOffset);
					}
				}
			}
		}

	}

	public final byte getReverseDirection() {
		return reverseDirection(attributes[15]);
	}

	/**
	 * Gives a direction perpendicular to the facing: left to down, right to up, up to left, down
	 * to right. getDirectionB returns the opposite perpendicular.
	 */
	public final byte getDirectionA() {
		byte result = -1;
		switch (attributes[15]) {
		case 0:
			result = 3;
			break;
		case 1:
			result = 2;
			break;
		case 2:
			result = 0;
			break;
		case 3:
			result = 1;
		}

		return result;
	}

	public final byte getDirectionB() {
		byte result = -1;
		switch (attributes[15]) {
		case 0:
			result = 2;
			break;
		case 1:
			result = 3;
			break;
		case 2:
			result = 1;
			break;
		case 3:
			result = 0;
		}

		return result;
	}

	/**
	 * Box kind 2 of the current frame, mirrored for a right-facing actor and moved to the current
	 * position.
	 */
	public final short[] getAttackBox() {
		return this.transformShape(attributes[6], attributes[7],
				moveOffset[0], attributes[8], attributes[9]);
	}

	/**
	 * Box kind 1 is mirrored for direction 1 by negating and swapping the left and right edges, so
	 * the edges stay ordered. For example, left -5 and right 10 become left -10 and right 5 before
	 * the box is offset to the actor's position.
	 */
	public final short[] getTransformedShape() {
		short[] box = CGame.animations[attributes[6]].getBox((byte) 1,
				(int) attributes[7], (int) moveOffset[0]);
		if (attributes[15] == 1) {
			short left = box[0];
			box[0] = (short) (box[2] * -1);
			box[2] = (short) (left * -1);
		}

		GameUtils.offsetRect(box, attributes[8], attributes[9]);
		return box;
	}

	public final short[] transformShape(short animId, short action,
			short frame, short x, short y) {
		short[] box = CGame.animations[animId]
				.getBox((byte) 2, action, frame);
		if (attributes[15] == 1) {
			short left = box[0];
			box[0] = (short) (box[2] * -1);
			box[2] = (short) (left * -1);
		}

		GameUtils.offsetRect(box, x, y);
		return box;
	}

	public final boolean isLastFrameStart() {
		boolean lastFrame = CGame.animations[attributes[6]].isLastFrame(
				attributes[7], moveOffset[0]);
		return moveOffset[1] == 0 && lastFrame;
	}

	public final int getFrameLength() {
		return CGame.animations[attributes[6]].getFrameLength(
				attributes[7], moveOffset[0]);
	}

	public final int getFrameDuration() {
		return CGame.animations[attributes[6]].getFrameDuration(
				attributes[7], moveOffset[0]);
	}

	public final int getFrameOffset() {
		return CGame.animations[attributes[6]].getFrameOffset(
				attributes[7], moveOffset[0]);
	}

	/**
	 * Frame flag bits are 1 hit, 2 shake, 4 spotlight and 8 effect toggle. Each reports only on a
	 * frame's first tick, so it fires once per frame.
	 */
	public final boolean isHitFrame() {
		int frameFlags = CGame.animations[attributes[6]].getFrameFlags(
				attributes[7], moveOffset[0]);
		return moveOffset[1] == 0 && (frameFlags & 1) != 0;
	}

	/**
	 * Unlike the spotlight and toggle checks, this returns false for a negative or empty animation
	 * slot instead of indexing it.
	 */
	public final boolean isShakeFrame() {
		boolean result = true;
		if (attributes[6] >= 0 && CGame.animations[attributes[6]] != null) {
			int frameFlags = CGame.animations[attributes[6]].getFrameFlags(
					attributes[7], moveOffset[0]);
			if (moveOffset[1] != 0 || (frameFlags & 2) == 0) {
				result = false;
			}
		} else {
			result = false;
		}

		return result;
	}

	public final boolean isSpotlightFrame() {
		boolean result = false;
		if (CGame.animations[attributes[6]] != null) {
			int frameFlags = CGame.animations[attributes[6]].getFrameFlags(
					attributes[7], moveOffset[0]);
			if (moveOffset[1] == 0 && (frameFlags & 4) != 0) {
				result = true;
			}
		}

		return result;
	}

	public final boolean isEffectToggleFrame() {
		boolean result = false;
		if (CGame.animations[attributes[6]] != null) {
			int frameFlags = CGame.animations[attributes[6]].getFrameFlags(
					attributes[7], moveOffset[0]);
			if (moveOffset[1] == 0 && (frameFlags & 8) != 0) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Like moveTowardDirection but for target walking. The step is clamped so it never overshoots
	 * targetX or targetY. A blocked step counts in blockedCount, and walkToTarget gives up at 4.
	 */
	private final void tryMove(short direction) {
		short startX = (nextX = attributes[8]);
		short startY = (nextY = attributes[9]);
		// The actor's own layer-1 tile is lifted here and written back at the final position, so
		// the tile follows the actor whether or not it moves.
		int savedTile = TileMap.getLayerTile((byte) 1, startX, startY);
		TileMap.setLayerTile((byte) 1, startX,
				startY, (byte) -1);
		this.moveAxis(direction);
		// Clamp example: at x 100 with target 98 and step 4 moving left, nextX 96 is pulled back
		// to 98.
		switch (direction) {
		case 0:
			if (nextX < targetX) {
				nextX = targetX;
			}
			break;
		case 1:
			if (nextX > targetX) {
				nextX = targetX;
			}
			break;
		case 2:
			if (nextY < targetY) {
				nextY = targetY;
			}
			break;
		case 3:
			if (nextY > targetY) {
				nextY = targetY;
			}
		}

		if (TileMap.getCollision(nextX, nextY) != 0) {
			++blockedCount;
			nextX = attributes[8];
			nextY = attributes[9];
		} else {
			attributes[8] = nextX;
			attributes[9] = nextY;
		}

		TileMap.setLayerTile((byte) 1, nextX, nextY, (byte) savedTile);
	}

	/**
	 * Moves along aimAngle, set by setAim, by the current frame's offset, not along the facing
	 * direction.
	 */
	public final void moveByStep() {
		short offset = (short) this.getFrameOffset();
		if (offset != 0) {
			this.moveByOffset(offset);
		}

	}

	public static final boolean hasBit(int value, int mask) {
		return (value & mask) != 0;
	}

	/**
	 * The angle bands split a 256-step circle: 32..96 gives 3, 97..160 gives 0, 161..223 gives 2,
	 * and the remaining band around 0 gives 1.
	 */
	public static final short directionOf(int dx, int dy) {
		short direction = 1;
		int angle = GameUtils.atan2Angle(dx, dy);
		if (32 <= angle && angle <= 96) {
			direction = 3;
		} else if (96 < angle && angle <= 160) {
			direction = 0;
		} else if (160 < angle && angle < 224) {
			direction = 2;
		}

		return direction;
	}

	/**
	 * With 8 sectors, each covers 32 angle steps; angle 60 falls in 48..80 and gives sector 0.
	 * With 16 sectors, sector n covers (16n-8, 16n+8], and the band past 248 wraps to 0. Any other
	 * sector count returns -1.
	 */
	public static final short sectorIndex(int angle, int sectors) {
		switch (sectors) {
		case 8:
			if (16 < angle && angle <= 48) {
				return 1;
			} else if (48 < angle && angle <= 80) {
				return 0;
			} else if (80 < angle && angle <= 112) {
				return 7;
			} else if (112 < angle && angle <= 144) {
				return 6;
			} else if (144 < angle && angle <= 176) {
				return 5;
			} else if (176 < angle && angle <= 208) {
				return 4;
			} else if (208 < angle && angle <= 240) {
				return 3;
			} else {
				return 2;
			}
		case 16:
			if (8 < angle && angle <= 24) {
				return 1;
			} else if (24 < angle && angle <= 40) {
				return 2;
			} else if (40 < angle && angle <= 56) {
				return 3;
			} else if (56 < angle && angle <= 72) {
				return 4;
			} else if (72 < angle && angle <= 88) {
				return 5;
			} else if (88 < angle && angle <= 104) {
				return 6;
			} else if (104 < angle && angle <= 120) {
				return 7;
			} else if (120 < angle && angle <= 136) {
				return 8;
			} else if (136 < angle && angle <= 152) {
				return 9;
			} else if (152 < angle && angle <= 168) {
				return 10;
			} else if (168 < angle && angle <= 184) {
				return 11;
			} else if (184 < angle && angle <= 200) {
				return 12;
			} else if (200 < angle && angle <= 216) {
				return 13;
			} else if (216 < angle && angle <= 232) {
				return 14;
			} else if (232 < angle && angle <= 248) {
				return 15;
			} else {
				return 0;
			}
		default:
			return -1;
		}
	}

	/**
	 * Called once per update. Each active slot loses one tick and is cleared at zero. Every 14
	 * ticks, slot 1 deals its stored amount as damage. When a slot expires, clearStatus has
	 * already zeroed its amount, so that final tick deals nothing.
	 */
	private final void tickStatusEffects() {
		for (byte index = 0; index < this.statusFlags.length; ++index) {
			if (this.statusFlags[index]) {
				--this.statusTimers[index];
				if (this.statusTimers[index] <= 0) {
					this.clearStatus(index);
				}

				if (this.statusTimers[index] % 14 == 0) {
					switch (index) {
					case 1:
						this.damage(-this.statusValues[index]);
						if (this.statusValues[index] > 0) {
							this.addFloatingText(this.statusValues[index], null);
						}

						// A kill by this damage follows the same path as a kill by a hit: the hero
						// gains experience unless it is the victim, then the dying state 8 is
						// entered.
						if (this.hasStateFlag(128)) {
							if (!(this instanceof Hero)) {
								CGame.hero.gainExperience(this);
							}

							this.setState((short) 8);
							this.statusTimers[index] = 0;
							this.clearStatus(index);
							this.updateSpriteFrame();
							this.onKilled(attributes[0]);
						}
					}
				}
			}
		}

	}

	/**
	 * Searches pixel by pixel along the axis perpendicular to the facing, from nextX/nextY in both
	 * directions, until a tile is free or has bit 64. The result is the current position moved one
	 * step toward the nearer opening. On a tie it moves toward getDirectionB. The result is then
	 * kept inside 1..size-1 on both axes.
	 */
	private int[] findSidestep() {
		int[] result = new int[] { 0, 0 };
		short startX = nextX;
		short startY = nextY;
		result[0] = this.getX();
		result[1] = this.getY();
		byte facing = this.getDirectionA();
		byte side = this.getDirectionB();
		int backward = 0;
		int forward = 0;
		if (facing == 3 || facing == 2) {
			boolean found = false;

			do {
				if (facing == 2) {
					--forward;
				} else {
					++forward;
				}

				int tile = TileMap.getCollision(startX,
						startY + forward);
				if ((tile & 64) != 0 || tile == 0) {
					found = true;
				}
			} while (!found);

			boolean foundBack = false;

			do {
				if (facing == 2) {
					++backward;
				} else {
					--backward;
				}

				int tile = TileMap.getCollision(startX,
						startY + backward);
				if ((tile & 64) != 0 || tile == 0) {
					foundBack = true;
				}
			} while (!foundBack);
		} else if (facing == 0 || facing == 1) {
			boolean found = false;

			do {
				if (facing == 1) {
					++forward;
				} else {
					--forward;
				}

				int tile = TileMap.getCollision(startX
						+ forward, startY);
				if ((tile & 64) != 0 || tile == 0) {
					found = true;
				}
			} while (!found);

			boolean foundBack = false;

			do {
				if (facing == 1) {
					--backward;
				} else {
					++backward;
				}

				int tile = TileMap.getCollision(startX
						+ backward, startY);
				if ((tile & 64) != 0 || tile == 0) {
					foundBack = true;
				}
			} while (!foundBack);
		}

		// forward counts toward getDirectionA and backward toward getDirectionB. When the A-side
		// opening is not nearer, the step goes to the B side.
		if (Math.abs(forward) >= Math.abs(backward)) {
			if (side == 0) {
				result[0] -= stats[2];
			} else if (side == 1) {
				result[0] += stats[2];
			} else if (side == 3) {
				result[1] += stats[2];
			} else if (side == 2) {
				result[1] -= stats[2];
			}
		} else if (facing == 0) {
			result[0] -= stats[2];
		} else if (facing == 1) {
			result[0] += stats[2];
		} else if (facing == 3) {
			result[1] += stats[2];
		} else if (facing == 2) {
			result[1] -= stats[2];
		}

		if (result[0] <= 0) {
			result[0] = 1;
		} else {
			if (result[0] >= TileMap.getWidth()) {
				result[0] = TileMap.getWidth() - 1;
			}
		}

		if (result[1] <= 0) {
			result[1] = 1;
		} else {
			if (result[1] >= TileMap.getHeight()) {
				result[1] = TileMap.getHeight() - 1;
			}
		}

		return result;
	}

	private void updateAttackFlag() {
		if ((CGame.typeFlags[attributes[0]] & 2) != 2) {
			;
		}

	}

	/**
	 * A hit that left flag 128 set kills the actor. Otherwise, types with flag 2 or 1 turn and aim
	 * at the attacker and store the attacker's frame length as hitCount, and type flag 4 resets
	 * hitCount. pendingDir takes the attacker's facing, so moveOnce and moveUntilBlocked push
	 * along that direction.
	 */
	private void reactToHit(Actor actor) {
		byte typeFlags = CGame.typeFlags[attributes[0]];
		if (this.hasStateFlag(128)) {
			CGame.hero.gainExperience(this);
			hitCount = 0;
			this.setState((short) 8);
			this.onKilled(attributes[0]);
		} else if (actor != null) {
			int hits = actor.getFrameLength();
			if ((typeFlags & 2) == 2 || (typeFlags & 1) == 1) {
				if (hits > 0) {
					this.setDirection(this.directionTo(actor));
					this.setAim(actor.attributes[8],
							actor.attributes[9], true);
				}

				hitCount = (byte) hits;
			} else if ((typeFlags & 4) == 4) {
				hitCount = 0;
			}

			pendingDir = actor.attributes[15];
			this.onCollide(actor);
		}

	}

	/**
	 * Takes a hit only while state flag 16 is set, the type has one of flags 32, 1, 2 or 4, and
	 * the actor is not dying. The attack comes from hitObject.attrs[16]. A type with flag 32 shows
	 * its loss as a "$" text, and it either dies or turns to the owner and enters state 6.
	 */
	public boolean takeObjectHit(GameObject hitObject) {
		boolean hit = false;
		if (this.hasStateFlag(16)
				&& (this.hasEventFlag(32)
						|| this.hasEventFlag(1)
						|| this.hasEventFlag(2) || this
						.hasEventFlag(4)) && attributes[3] != 8) {
			boolean breakable = this.hasEventFlag(32);
			// A damaging hit also sets actionCooldown to 3, which update counts down one per tick.
			int damage = this.applyDamageAmount(
					hitObject.attrs[16], stats[9]);
			if (damage > 0) {
				if (breakable) {
					this.addFloatingText(0, "$" + String.valueOf(-damage));
				} else {
					this.addFloatingText(damage, null);
				}

				actionCooldown = 3;
			}

			if (this.hasEventFlag(2) || this.hasEventFlag(1)
					|| this.hasEventFlag(4)) {
				Actor owner = hitObject.owner;
				this.reactToHit(owner);
			} else if (breakable) {
				if (this.hasStateFlag(128)) {
					hitCount = 0;
					this.setState((short) 8);
				} else {
					this.setAim(hitObject.owner.attributes[8],
							hitObject.owner.attributes[9], true);
					this.setState((short) 6);
				}
			}

			hit = true;
		}

		return hit;
	}

	public boolean takeHit(Actor actor) {
		boolean hit = false;
		if (this.hasStateFlag(16)
				&& (this.hasEventFlag(32)
						|| this.hasEventFlag(1)
						|| this.hasEventFlag(2)
						|| this.hasEventFlag(4) || this
						.hasEventFlag(8)) && attributes[3] != 8) {
			int attack = 0;
			int critical = 0;
			// A type-32 attacker that is a Hero uses getAttackValue, doubled on a stats[33]
			// percent roll. Example: attack 20 doubled to 40, against defense 15, shows "*-25".
			// Any other attacker uses stats[8].
			if (actor.hasEventFlag(32)) {
				if (actor instanceof Hero) {
					attack = ((Hero) actor).getAttackValue();
				}

				if (actor instanceof Hero) {
					if (GameUtils.rollPercent(actor.stats[33])) {
						attack *= 2;
						critical = 1;
					}
				}
			} else {
				attack = actor.stats[8];
			}

			int damage = this.applyDamageAmount(attack, stats[9]);
			if (damage > 0) {
				if (critical != 0) {
					this.addFloatingText(0, "*" + String.valueOf(-damage));
				} else {
					this.addFloatingText(damage, null);
				}

				actionCooldown = 3;
			}

			this.reactToHit(actor);
			hit = true;
		}

		return hit;
	}

	/**
	 * For the movement helpers, the frame offset stands in for stats[2] only for the duration of
	 * the move, and the speed is restored afterward. stepForward follows the facing. moveOnce
	 * follows pendingDir for one step. moveUntilBlocked repeats that step until
	 * moveTowardDirection reports no movement.
	 */
	public final void stepForward() {
		short offset = (short) this.getFrameOffset();
		if (offset != 0) {
			short savedSpeed = (short) stats[2];
			stats[2] = offset;
			this.moveTowardDirection(attributes[15]);
			stats[2] = savedSpeed;
		}

	}

	public final void moveUntilBlocked() {
		short offset = (short) this.getFrameOffset();
		if (offset != 0) {
			short savedSpeed = (short) stats[2];
			stats[2] = offset;

			while (this.moveTowardDirection(pendingDir)) {
				;
			}

			stats[2] = savedSpeed;
		}

	}

	public final void moveOnce() {
		short offset = (short) this.getFrameOffset();
		if (offset != 0) {
			short savedSpeed = (short) stats[2];
			stats[2] = offset;
			this.moveTowardDirection(pendingDir);
			stats[2] = savedSpeed;
		}

	}

	/**
	 * Moves horizontally first: left when right of the target, right when left of it, and
	 * vertically only once x matches. Four refused steps or reaching the target end the walk: idle
	 * state, targetDir facing, flag 64 cleared, and bonusCount lowered if this was a bonus walk.
	 */
	public void walkToTarget() {
		byte direction = 1;
		if (attributes[8] >= targetX) {
			if (attributes[8] > targetX) {
				direction = 0;
			} else if (attributes[9] < targetY) {
				direction = 3;
			} else if (attributes[9] > targetY) {
				direction = 2;
			}
		}

		if (direction != attributes[15]) {
			this.setDirection((short) direction);
		}

		this.tryMove(attributes[15]);
		if (blockedCount == 4 || attributes[8] == targetX
				&& attributes[9] == targetY) {
			this.setState((short) 0);
			this.setDirection(targetDir);
			this.removeFlag(64);
			if (this.hasStateFlag(512)) {
				this.removeFlag(512);
				--bonusCount;
			}
		}

	}

	public boolean isAggressive() {
		return this.hasEventFlag(2);
	}

	public boolean isPassive() {
		return this.hasEventFlag(1);
	}

	/**
	 * Picks the closest candidate by Manhattan distance among those with a clear path. Types with
	 * flag 2 look at players and allies, and types with flag 1 look at enemies. A strict
	 * comparison keeps the first candidate found on ties. With no candidate under 10000, the hero
	 * is chosen.
	 */
	public void findNearestActor() {
		Actor nearest = null;
		targetActor = null;
		int bestDistance = 10000;
		if (this.isAggressive()) {
			for (int index = CGame.players.length - 1; index >= 0; --index) {
				Actor candidate = CGame.players[index];
				if (candidate != null
						&& GameUtils.hasClearPath(attributes[8],
								attributes[9], candidate.attributes[8],
								candidate.attributes[9])) {
					int dx = attributes[8] - candidate.attributes[8];
					int dy = attributes[9] - candidate.attributes[9];
					if (dx < 0) {
						dx = -dx;
					}

					if (dy < 0) {
						dy = -dy;
					}

					int distance;
					if ((distance = dx + dy) < bestDistance) {
						nearest = candidate;
						bestDistance = distance;
					}
				}
			}

			for (int index = CGame.allyCount - 1; index >= 0; --index) {
				Actor candidate = CGame.actors[CGame.allyIndices[index]];
				if (candidate != null && candidate != this && candidate.isTargetable()
						&& GameUtils.hasClearPath(attributes[8],
								attributes[9], candidate.attributes[8],
								candidate.attributes[9])) {
					int dx = attributes[8] - candidate.attributes[8];
					int dy = attributes[9] - candidate.attributes[9];
					if (dx < 0) {
						dx = -dx;
					}

					if (dy < 0) {
						dy = -dy;
					}

					int distance;
					if ((distance = dx + dy) < bestDistance) {
						nearest = candidate;
						bestDistance = distance;
					}
				}
			}
		} else if (this.isPassive()) {
			for (int index = CGame.enemyCount - 1; index >= 0; --index) {
				Actor candidate = CGame.actors[CGame.enemyIndices[index]];
				if (candidate != null && candidate != this && candidate.isTargetable()
						&& GameUtils.hasClearPath(attributes[8],
								attributes[9], candidate.attributes[8],
								candidate.attributes[9])) {
					int dx = attributes[8] - candidate.attributes[8];
					int dy = attributes[9] - candidate.attributes[9];
					if (dx < 0) {
						dx = -dx;
					}

					if (dy < 0) {
						dy = -dy;
					}

					int distance;
					if ((distance = dx + dy) < bestDistance) {
						nearest = candidate;
						bestDistance = distance;
					}
				}
			}
		}

		targetActor = nearest == null ? CGame.hero
				: nearest;
	}

	/**
	 * Needs state flags 16 and 8, not hidden (256), not dying, and a type with flag 2 or 8.
	 */
	public boolean isTargetable() {
		return this.hasStateFlag(16) && this.hasStateFlag(8)
				&& !this.isHidden() && attributes[3] != 8
				&& (this.hasEventFlag(2) || this.hasEventFlag(8));
	}

	public boolean isHidden() {
		return this.hasStateFlag(256);
	}

	public void onIdle() {}

	public void markTile(byte value) {
		TileMap.setLayerTile((byte) 2, attributes[8], attributes[9], value);
	}

	/**
	 * Any active status is cleared first, with its stat change undone, so at most one slot is
	 * active afterward. The duration is in seconds: 3 becomes 3000/70 = 42 ticks. Slots 0 and 6
	 * save the step before lowering it (0 never leaves it at or below zero, 6 sets it to 0). Slot
	 * 1 stores damage per pulse, slot 2 forces the idle state, and slots 3, 4 and 5 add to step,
	 * attack and defense.
	 */
	protected final void applyStatus(byte status, int duration, short amount) {
		for (byte index = 0; index < 7; ++index) {
			if (statusFlags[index]) {
				this.clearStatus(index);
			}
		}

		statusFlags[status] = true;
		// duration is converted into 70 ms ticks
		statusTimers[status] = duration * 1000 / 70;
		switch (status) {
		case 0:
			statusValues[status] = (short) stats[2];
			stats[2] = stats[2] - amount;
			if (stats[2] <= 0) {
				stats[2] = 2;
			}
			break;
		case 1:
			statusValues[status] = amount;
			break;
		case 2:
			statusValues[status] = 0;
			this.setState((short) 0);
			break;
		case 3:
			statusValues[status] = amount;
			stats[2] += amount;
			break;
		case 4:
			statusValues[status] = amount;
			stats[8] += amount;
			break;
		case 5:
			statusValues[status] = amount;
			stats[9] += amount;
			break;
		case 6:
			statusValues[status] = (short) stats[2];
			stats[2] = 0;
		}
	}

	/**
	 * The fill width is health*20/max + 1 pixels, so 50 of 100 gives 11 and full health gives 21.
	 * The bar sits 42 pixels above y, drawn in red with a black 20-pixel outline.
	 */
	public final void drawHealthBar(Graphics graphics, int x, int y) {
		int left = x - 10;
		int top = y - 42;
		int width = stats[4] * 20 / stats[5] + 1;
		graphics.setColor(16711680);
		graphics.fillRect(left, top, width, 2);
		graphics.setColor(0);
		graphics.drawRect(left, top, 20, 2);
	}

	public final void setAnimFrame(short frame, short tick) {
		moveOffset[0] = frame;
		moveOffset[1] = tick;
	}

	/**
	 * Places the actor on the last tick of the last frame. With freeze, flag 1024 stops
	 * updateSpriteFrame from advancing until setFrame clears it.
	 */
	public final void jumpToLastFrame(boolean freeze) {
		Animation animation = this.getAnimation();
		int frameCount = animation.getFrameCount(attributes[7]);
		this.setAnimFrame((short) (frameCount - 1),
				(short) (animation.getFrameDelay(attributes[7], frameCount - 1) - 1));
		if (freeze) {
			this.addFlag(1024);
		}
	}

	public boolean handleEvent(int x, int y) {
		return false;
	}

	public final void setHitReaction(Actor attacker,
			int hits) {
		hitCount = (byte) hits;
		this.setAim(attacker.attributes[8],
				attacker.attributes[9], true);
		this.updateAttackFlag();
	}

	/**
	 * Reads attributes then stats, the same order writeState writes them, so a saved stream must
	 * be read back with this method.
	 */
	public void readState(DataInputStream stream)
			throws IOException {
		attributes = GameUtils.readShortArray(stream);
		stats = GameUtils.readIntArray(stream);
	}

	public void writeState(DataOutputStream stream)
			throws IOException {
		GameUtils.writeShortArray(attributes,
				stream);
		GameUtils.writeIntArray(stats, stream);
	}

	public void draw(Graphics graphics,
			int x, int y) {
		this.drawWithScale(graphics, x, y, 1.0F, 0.0F);
	}

	/**
	 * Draw order: status layers behind the sprite, the sprite, texts, health bar (type flag 2 when
	 * CGame.showHealthBars is on), icon, one-shot effect, the status-6 layer in front, then the
	 * effect list. Hidden actors (flag 256) get only the sprite. Type-32 actors draw with
	 * drawOffsets and ignore scale and angle, and the scaled path mirrors only when angle is 0.
	 */
	public void drawWithScale(
			Graphics graphics, int x, int y,
			float scale, float angle) {
		boolean flip = attributes[15] == 1;
		if (!this.hasStateFlag(256)) {
			this.drawStatusEffects(false, graphics, x, y, flip);
		}

		try {
			short animId = attributes[6];
			if (animId >= 0) {
				Animation animation = CGame.animations[animId];
				if (animation != null) {
					if (!this.hasEventFlag(32)) {
						animation.drawFrameScaled(graphics,
								attributes[7], moveOffset[0], x, y,
								attributes[15] == 1 && angle == 0.0F, scale,
								angle);
					} else {
						animation.drawFrameWithOffsets(graphics,
								attributes[7], moveOffset[0], x, y,
								attributes[15] == 1, drawOffsets);
					}

					if (!this.hasStateFlag(256)) {
						this.drawTexts(graphics, x, y);
						if (attributes[3] != 8
								&& (CGame.typeFlags[attributes[0]] & 2) == 2
								&& CGame.showHealthBars) {
							this.drawHealthBar(graphics, x, y);
						}

						this.drawStatusIcon(graphics, x, y - 25);
						this.drawEffects(graphics, x, y - 25);
						this.drawStatusEffects(true, graphics, x, y,
								flip);
						this.drawAndExpireEffects(graphics, x, y);
					}
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}

	}

	/**
	 * onStateChanged runs after attributes[3] is updated but before stateId and prevStateId are,
	 * so handlers see the new state and the old ids.
	 */
	public void setState(short state) {
		prevState = attributes[3];
		attributes[3] = state;
		stateTicks = 0;
		stateChanged = true;
		this.onStateChanged();
		stateId = state;
		prevStateId = prevState;
	}

	public void addEffect(short animId, short actionId,
			int offsetX, int offsetY, int duration) {
		Actor2 effect = new Actor2(animId, actionId, 0, 0,
				offsetX, offsetY, false, duration, 0);
		effects.addElement(effect);
	}

	/**
	 * Starting a target walk enters state 4, which update routes to walkToTarget. A bonus walk raises
	 * the shared bonusCount, and walkToTarget lowers it again when flag 512 is cleared.
	 */
	public final void setTarget(short x,
			short y, short direction, boolean bonus) {
		targetX = x;
		targetY = y;
		targetDir = direction;
		blockedCount = 0;
		this.addFlag(64);
		this.setState((short) 4);
		if (bonus) {
			this.addFlag(4);
			this.addFlag(8);
			this.addFlag(512);
			++bonusCount;
		}

	}

	public void applyLevel(short level, boolean initial) {}

	/**
	 * Called twice per draw. front false draws every active slot except 6, and front true draws
	 * only slot 6, giving layers behind and in front of the sprite.
	 */
	public void drawStatusEffects(boolean front,
			Graphics graphics, int x, int y, boolean flip) {
		for (byte index = 6; index >= 0; --index) {
			if (this.statusFlags[index]) {
				if (front && 6 == index
						&& CGame.animations[CGame.statusEffectAnimId] != null) {
					CGame.animations[CGame.statusEffectAnimId]
							.drawAnimation(graphics, (int) statusEffectAnims[index],
									effectOffsets[index], x, y, flip);
				}

				if (!front && 6 != index
						&& CGame.animations[CGame.statusEffectAnimId] != null) {
					CGame.animations[CGame.statusEffectAnimId]
							.drawAnimation(graphics, (int) statusEffectAnims[index],
									effectOffsets[index], x, y, flip);
				}
			}
		}

	}

	/**
	 * The given array becomes attributes itself, so later writes through either reference are
	 * shared. The state is reset to idle, and the start position is kept as home before init runs.
	 */
	public void setProps(short[] props) {
		attributes = props;
		attributes[3] = 0;
		CGame.registerActor(this);
		homeX = attributes[8];
		homeY = attributes[9];
		this.init();
		name = "穿越小子";
		loaded = false;
	}

	public abstract void init();

	public final void onCollide(Actor actor) {}

	public final void drawStatusIcon(
			Graphics graphics, int x, int y) {
		if (statusIcon != -1) {
			CGame.drawIcon(graphics, (byte) 0, statusIcon,
					x, y, false);
		}

	}

	public final void setPosition(short x,
			short y) {
		attributes[8] = x;
		attributes[9] = y;
	}

	public abstract void onStateChanged();

	public final short directionTo(Actor actor) {
		return directionOf(actor.attributes[8]
				- attributes[8], actor.attributes[9]
				- attributes[9]);
	}

	/**
	 * Plays action effectAnimId of animation 2 once. The effect ends when the frame pair is back
	 * at 0/0 after being advanced.
	 */
	public void drawEffects(
			Graphics graphics, int x, int y) {
		if (effectActive) {
			Animation animation = CGame.animations[2];
			animation.updateFrame((int) effectAnimId, effectFrame);
			animation.drawFrame(graphics, (int) effectAnimId, effectFrame[0],
					x, y, false);
			if (effectFrame[0] == 0 && effectFrame[1] == 0) {
				effectActive = false;
			}
		}

	}

	public void setFaction(short faction) {
		attributes[4] = faction;
	}

	/**
	 * Order matters: status timers and cooldowns tick before the script. State handlers run only
	 * when the script trigger did not just fire. Returns false for a state with no handler.
	 */
	public boolean update() {
		boolean handled = true;
		this.tickStatusEffects();
		boolean stunned = statusFlags[2];
		if (moveCooldown > 0) {
			--moveCooldown;
		}

		if (actionCooldown > 0) {
			--actionCooldown;
		}

		if (cooldown > 0) {
			--cooldown;
		}

		// A script run that sets triggered skips the frame effects and the state handler for this
		// tick.
		if (!this.checkTrigger()) {
			if (this.hasStateFlag(2) && this.isShakeFrame()) {
				CGame.setEffectShakeScreen(4, 300);
			}

			if (this instanceof Hero) {
				// A hero spotlight frame switches CGame's draw-only mode on for the hero plus
				// every actor, or switches it off if it is already on.
				if (this.isSpotlightFrame()) {
					if (!CGame.onlyDrawSomebodyActive) {
						Actor[] visible = new Actor[CGame.actors.length + 1];
						visible[0] = CGame.hero;

						for (int index = 1; index < visible.length; ++index) {
							visible[index] = CGame.actors[index - 1];
						}

						CGame.setEffectOnlyDrawSomebodyOn(visible, 1);
					} else {
						CGame.setEffectOnlyDrawSomebodyOff();
					}
				}

				if (this.isEffectToggleFrame()) {
					CGame.effectToggle = !CGame.effectToggle;
				}
			}

			// States: 0 idle, 1 patrol, 2 chase, 3 attack, 4 walk to target, 5 strike, 6 fall, 7
			// defend, 8 dying. Only the handlers for states 4, 7 and 8 do anything in this class.
			switch (attributes[3]) {
			case 0:
				this.onIdle();
				break;
			case 1:
				this.onPatrol();
				break;
			case 2:
				this.onChase();
				break;
			case 3:
				this.onAttack();
				break;
			case 4:
				this.onWalkToTarget();
				break;
			case 5:
				this.onStrike();
				break;
			case 6:
				this.onFall();
				break;
			case 7:
				this.onDefend();
				break;
			case 8:
				this.onDying();
				break;
			default:
				handled = false;
			}
		}

		return handled;
	}

	/**
	 * A negative difference becomes 1, but an exact tie stays 0. Attack 8 against defense 10 deals
	 * 1, and attack 10 against defense 10 deals 0.
	 */
	public final int applyDamageAmount(int attack,
			int defense) {
		int damage = attack - defense;
		if (damage < 0) {
			damage = 1;
		}

		this.damage(-damage);
		return damage;
	}

	public void onPatrol() {}

	/**
	 * Without text, the amount is shown negated, so 12 damage becomes "-12". The second field
	 * holds the entry's age as a string, starting at "0".
	 */
	public final void addFloatingText(int amount, String text) {
		if (text == null) {
			text = String.valueOf(-amount);
		}

		if (floatingTexts.size() > 0) {
			Integer.parseInt(((String[]) floatingTexts.elementAt(floatingTexts.size() - 1))[1]);
		}

		floatingTexts.addElement(new String[] { text, String.valueOf(0) });
	}

	/**
	 * Each call ages entries by one and draws them rising 4 pixels per age. The prefix chooses the
	 * style: "-" for 15-pixel damage digits, "*" and "$" for 12-pixel digits with the prefix
	 * stripped, and anything else as outlined text.
	 */
	public final void drawTexts(Graphics graphics,
			int x, int y) {
		boolean expired = false;

		for (int index = 0; index < floatingTexts.size(); ++index) {
			String[] entry = (String[]) floatingTexts
					.elementAt(index);
			int age = Integer.parseInt(entry[1]);
			if (entry[0].startsWith("-")) {
				++age;
				// The width is halved to centre the text and doubled back for the rectangle. For
				// "-12", 3*15 = 45 becomes 22, so the rectangle starts at x-22 and is 44 wide.
				int halfWidth = String.valueOf(entry[0]).length() * 15;
				halfWidth >>= 1;
				GameUtils.drawDigits(graphics,
						CGame.damageDigits, String.valueOf(entry[0]),
						new int[] { x - halfWidth, y - 25 - age * 4 - 15,
								halfWidth <<= 1, 15 });
			} else if (entry[0].startsWith("*")) {
				String digits = String.valueOf(entry[0]).substring(1,
						String.valueOf(entry[0]).length());
				++age;
				int halfWidth = digits.length() * 12;
				halfWidth >>= 1;
				GameUtils.drawDigits(graphics,
						CGame.damageDigits, digits, new int[] { x - halfWidth, y - 25 - age * 4 - 11, halfWidth <<= 1, 11 });
			} else if (entry[0].startsWith("$")) {
				String digits = String.valueOf(entry[0]).substring(1,
						String.valueOf(entry[0]).length());
				++age;
				if (age > 4) {
					int halfWidth = digits.length() * 12;
					halfWidth >>= 1;
					GameUtils.drawDigits(graphics, CGame.bonusDigits,
							digits, new int[] { x - halfWidth, y - 25 - age * 4 - 11, halfWidth <<= 1, 11 });
				} else {
					int halfWidth = digits.length() * 12;
					halfWidth >>= 1;
					GameUtils.drawDigits(graphics, CGame.bonusDigits,
							digits, new int[] { x - halfWidth, y - 25 - age * 4 - 11, halfWidth <<= 1, 11 });
				}
			} else {
				++age;
				if (age > 0) {
					GameUtils.drawOutlinedText(graphics, entry[0],
							x, y - 20 - age * 4, 33, 15776265, 0);
				}
			}

			// An entry that reaches age 8 expires. Only the head entry is removed per call, so
			// several expired entries leave one at a time.
			if (age < 8) {
				entry[1] = String.valueOf(age);
				floatingTexts.setElementAt(entry, index);
			} else {
				expired = true;
			}

			// Stopping here holds back later entries until the current one has risen a font
			// height. With a 16-pixel font, the next entry starts only once this one reaches age
			// 4.
			if (age * 4 < graphics.getFont().getHeight()) {
				break;
			}
		}

		if (expired) {
			floatingTexts.removeElementAt(0);
		}

	}

	public final void onKilled(short typeId) {}

	/**
	 * True when the other actor's position lies inside this actor's bounds box, attributes 10-13.
	 */
	public boolean canSee(Actor actor) {
		short[] bounds = this.getBoundsBox();
		return GameUtils.isWithinBounds(actor.attributes[8],
				actor.attributes[9], bounds[0], bounds[1], bounds[2],
				bounds[3]);
	}

	public final short directionFrom(int x, int y) {
		return directionOf(x - attributes[8], y
				- attributes[9]);
	}

	/**
	 * Once the dying animation is back at its start, the death flag becomes the hidden flag 256,
	 * and flags 8 and 16 are cleared, so the actor can no longer be targeted or hit.
	 */
	public void onDying() {
		if (this.isStill()) {
			this.removeFlag(128);
			this.addFlag(256);
			this.removeFlag(8);
			this.removeFlag(16);
		}

	}

	public void drawAndExpireEffects(
			Graphics graphics, int x, int y) {
		// Decrementing after a removal re-checks the element that shifted into this index.
		for (int index = 0; index < effects.size(); ++index) {
			Actor2 effect = (Actor2) effects.elementAt(index);
			boolean finished = effect.tick(graphics, x,
					y, effect.tag);
			if (finished) {
				effects.removeElementAt(index--);
			}
		}

	}

	/**
	 * The length guard skips arrays without a direction slot. onStateChanged runs only when the
	 * facing actually changes.
	 */
	public final void setDirection(short direction) {
		if (attributes.length > 15 && attributes[15] != direction) {
			attributes[15] = direction;
			this.onStateChanged();
		}

	}

	public Actor getTargetActor() {
		return targetActor;
	}

	/**
	 * Changing the action also clears the freeze flag 1024 and restarts at frame 0, tick 0.
	 */
	public final void setFrame(short frame) {
		if (this.hasStateFlag(1024)) {
			this.removeFlag(1024);
		}

		attributes[7] = frame;
		moveOffset[1] = 0;
		moveOffset[0] = 0;
	}

	/**
	 * Each property is a polynomial in the level with every term divided by 100 separately:
	 * c^3*L/100 + s^2*L/100 + l*L/100 + b/100. With c 0, s 10, l 50, b 1000 and L 5, that is 0 + 5
	 * + 2 + 10 = 17. Values past 32767 are logged and then truncated to short. A negative level or
	 * row yields all zeros.
	 */
	public short[] computeStats(int level) {
		short[] values = new short[LevelData.nameCount];
		if (level >= 0 && attributes[14] >= 0) {
			for (int property = 0; property < values.length; ++property) {
				short cubic = LevelData.entrySlots[attributes[14]][property][0];
				short square = LevelData.entrySlots[attributes[14]][property][1];
				short linear = LevelData.entrySlots[attributes[14]][property][2];
				short base = LevelData.entrySlots[attributes[14]][property][3];
				int value = cubic * (cubic * cubic) * level / 100
						+ square * square * level / 100 + linear * level / 100
						+ base / 100;
				if (value > 32767) {
					System.out.println("属性值大于short型范围，roleId = "
							+ attributes[14] + " ,propertyId = " + property
							+ " , level = " + level);
				}

				values[property] = (short) value;
			}
		}

		return values;
	}

	/**
	 * attributes[2] is a short, so only bits up to 15 are kept as flags.
	 */
	public final void addFlag(int flag) {
		attributes[2] = (short) (attributes[2] | flag);
	}

	public void onDefend() {
		if (this.isStill()) {
			this.setState((short) 0);
		}

	}

	public final void removeFlag(int flag) {
		attributes[2] = (short) (attributes[2] & ~flag);
	}

	public void onWalkToTarget() {
		this.walkToTarget();
	}

	public void onStrike() {}

	public final boolean hasStateFlag(int flag) {
		return (attributes[2] & flag) != 0;
	}

	/**
	 * Reads the type-wide flags from CGame.typeFlags, shared by every actor of this type.
	 * hasStateFlag reads this actor's own attributes[2].
	 */
	public final boolean hasEventFlag(int flag) {
		return hasBit((int) CGame.typeFlags[attributes[0]], flag);
	}

	public void onChase() {}

	public final void setStatusIcon(int icon) {
		if (statusIcon != icon) {
			statusIcon = icon;
		}

	}

	/**
	 * The effect uses action effect+21 of animation 2 and starts at frame 0, tick 0.
	 */
	public void startEffect(int effect) {
		effectActive = true;
		effectAnimId = (short) (effect + 21);
		effectFrame[0] = 0;
		effectFrame[1] = 0;
	}

	public void onFall() {}

	/**
	 * Faction 100 ignores tile collision. A tile value of 32 tries findSidestep instead of
	 * stopping. Area triggers can veto the point, and so can solid actors (type flag 64, state
	 * flag 16) whose kind-1 box contains it. Returns true only when the position actually changed.
	 */
	public final boolean moveTowardDirection(int direction) {
		boolean moved = false;
		short startX = (nextX = attributes[8]);
		short startY = (nextY = attributes[9]);
		int savedTile = TileMap.getLayerTile((byte) 1, startX,
				startY);
		TileMap.setLayerTile((byte) 1, startX,
				startY, (byte) -1);
		this.moveAxis(direction);
		boolean passable;
		if (attributes[4] != 100) {
			if (TileMap.getCollision(nextX, nextY) == 0) {
				passable = true;
			} else {
				passable = false;
			}
		} else {
			passable = true;
		}

		if (!passable && TileMap.getCollision(nextX, nextY) == 32) {
			int[] alternative = this.findSidestep();
			nextX = (short) alternative[0];
			nextY = (short) alternative[1];
			if (TileMap.getCollision(nextX, nextY) == 0) {
				passable = true;
			}
		}

		for (int index = 0; index < CGame.actors.length; ++index) {
			Actor other = CGame.actors[index];
			if (other != null && other instanceof AreaTrigger
					&& !((AreaTrigger) other).allowsPassage(this, nextX, nextY)) {
				passable = false;
				break;
			}

			if (other != null && other.hasEventFlag(64)
					&& other.hasStateFlag(16)
					&& GameUtils.isPointInBox(nextX, nextY,
							other.getTransformedShape())) {
				passable = false;
				break;
			}
		}

		if (!passable) {
			nextX = attributes[8];
			nextY = attributes[9];
		} else {
			this.setPosition(nextX, nextY);
		}

		if (startX != nextX || nextY != startY) {
			moved = passable;
		}

		TileMap.setLayerTile((byte) 1, nextX, nextY, (byte) savedTile);
		return moved;
	}

	public boolean isTargetInSight() {
		return false;
	}

	/**
	 * Slots 0 and 6 restore the saved step exactly, overwriting any other change made to stats[2]
	 * meanwhile. Slots 3, 4 and 5 subtract what was added. All three arrays are then reset for the
	 * slot.
	 */
	public final void clearStatus(byte status) {
		switch (status) {
		case 0:
		case 6:
			stats[2] = statusValues[status];
			break;
		case 3:
			stats[2] -= statusValues[status];
			break;
		case 4:
			stats[8] -= statusValues[status];
			break;
		case 5:
			stats[9] -= statusValues[status];
		}

		statusFlags[status] = false;
		statusTimers[status] = 0;
		statusValues[status] = 0;
	}

	/**
	 * A positive amount heals and a negative one hurts. Reaching zero or below sets flag 128, and
	 * a DefenderUnit also drops to faction 0. clampStats then keeps health within its range.
	 */
	public final void damage(int amount) {
		stats[4] += amount;
		if (stats[4] <= 0) {
			this.addFlag(128);
			if (this instanceof DefenderUnit) {
				this.setFaction((short) 0);
			}
		}

		this.clampStats();
	}

	/**
	 * The stored angle is of the vector from the given point to this actor, which moveByOffset
	 * follows.
	 */
	public final void setAim(int x, int y,
			boolean unused) {
		int dy = attributes[9] - y;
		aimAngle = GameUtils.atan2Angle(
				attributes[8] - x, dy);
	}

	/**
	 * Moves along aimAngle by distance. A point at or past a map edge is pulled to 8 pixels
	 * inside. Unlike moveTowardDirection there is no sidestep, and any non-zero collision tile
	 * refuses the move.
	 */
	public final boolean moveByOffset(int distance) {
		boolean moved = false;
		int dy = GameUtils.sinScaled(distance, aimAngle);
		int dx = GameUtils.cosScaled(distance, aimAngle);
		short startX = (nextX = attributes[8]);
		short startY = (nextY = attributes[9]);
		int savedTile = TileMap.getLayerTile((byte) 1, startX, startY);
		TileMap.setLayerTile((byte) 1, startX, startY,
				(byte) -1);
		nextX = (short) (dx + nextX);
		nextY = (short) (dy + nextY);
		if (nextX <= 0) {
			nextX = 8;
		} else if (nextX >= TileMap.getWidth()) {
			nextX = (short) (TileMap.getWidth() - 8);
		}

		if (nextY <= 0) {
			nextY = 8;
		} else if (nextY >= TileMap.getHeight()) {
			nextY = (short) (TileMap.getHeight() - 8);
		}

		boolean passable = true;
		for (int index = 0; index < CGame.actors.length; ++index) {
			Actor other = CGame.actors[index];
			if (other != null && other instanceof AreaTrigger
					&& !((AreaTrigger) other).allowsPassage(this, nextX, nextY)) {
				passable = false;
				break;
			}

			if (other != null && other.hasEventFlag(64)
					&& other.hasStateFlag(16)
					&& GameUtils.isPointInBox(nextX, nextY,
							other.getTransformedShape())) {
				passable = false;
				break;
			}
		}

		if (passable && TileMap.getCollision(nextX, nextY) == 0) {
			attributes[8] = nextX;
			attributes[9] = nextY;
			moved = true;
		}

		TileMap.setLayerTile((byte) 1,
				attributes[8], attributes[9], (byte) savedTile);
		return moved;
	}

	public boolean canAttack() {
		return false;
	}
}
