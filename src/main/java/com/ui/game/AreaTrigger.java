/*
 * Defines a rectangular zone actor that confines walkers and the hero while it is the one shared
 * current trigger. When idle, it activates once the hero is in view and no other trigger is
 * current. Activating it mixes its bounds into rect, using the static default bounds for unflagged
 * edges. While it patrols, it checks a finish condition chosen by stats[24], then sets its quest
 * variables and releases the shared area. allowsPassage is the movement check that reads rect and
 * the passage mode in stats[29].
 */
package com.ui.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class AreaTrigger extends Actor {

	/**
	 * Default area stored as left, top, right, bottom; setBounds(10, 20, 100, 50) stores 10, 20,
	 * 110, 70.
	 */
	public static short[] bounds = new short[4];
	public static AreaTrigger current;
	private short[] targets;
	private byte[] flags;
	private short[] rect;
	private int frameCount;

	public AreaTrigger() {
		this.flags = new byte[4];
		this.rect = new short[4];
	}

	public static void setBounds(int left, int top, int w, int h) {
		bounds[0] = (short) left;
		bounds[1] = (short) top;
		bounds[2] = (short) (left + w);
		bounds[3] = (short) (top + h);
	}

	public static void clearCurrent() {
		current = null;
	}

	/**
	 * With no trigger, every edge uses the default bounds. The resulting rect is what
	 * allowsPassage tests.
	 */
	public void setCurrent(AreaTrigger trigger) {
		if (trigger != current) {
			current = trigger;
		}

		short[] effectiveBounds;
		byte[] boundFlags;

		if (current == null) {
			effectiveBounds = bounds;
			boundFlags = new byte[]{
				1, 1, 1, 1
			};
		} else {
			effectiveBounds = trigger.getBounds();
			boundFlags = trigger.getBoundFlags();
		}

		// each flagged edge takes the trigger's bound, the others keep the default
		short left = boundFlags[0] == 1 ? effectiveBounds[0] : bounds[0];
		short top = boundFlags[2] == 1 ? effectiveBounds[1] : bounds[1];
		short right = boundFlags[1] == 1 ? effectiveBounds[2] : bounds[2];
		short bottom = boundFlags[3] == 1 ? effectiveBounds[3] : bounds[3];

		this.rect[0] = left;
		this.rect[1] = top;
		this.rect[2] = right;
		this.rect[3] = bottom;
	}

	@Override
	public void readState(DataInputStream d) throws IOException {
		super.readState(d);
		this.rect = GameUtils.readShortArray(d);
	}

	@Override
	public void writeState(DataOutputStream d) throws IOException {
		super.writeState(d);
		GameUtils.writeShortArray(this.rect, d);
	}

	@Override
	public void draw(Graphics g, int rx, int ry) {
	}

	/**
	 * Stores the actor's id in the first -1 slot. Returns false if that id is already listed or if
	 * all slots are taken; init must run first, because it allocates targets.
	 */
	public boolean addTarget(Actor actor) {
		boolean result = false;
		int index = -1;
		for (int i = 0; i < this.targets.length; i++) {
			if ((this.targets[i] == -1) && (index == -1)) {
				index = i;
			}
			if ((this.targets[i] != -1)
					&& (this.targets[i] == actor.attributes[1])) {
				index = -1;
				break;
			}
		}
		if (index != -1) {
			this.targets[index] = actor.attributes[1];
			result = true;
		}
		return result;
	}

	/**
	 * Passage mode 4 lets everything through. Otherwise only an actor inside rect whose projected
	 * step would leave it can be stopped. The hero is always stopped; in mode 3 every other actor
	 * is stopped. Mode 1 stops walkers whose stats[26] names this trigger, and mode 2 stops
	 * walkers in wait mode 1 whose stats[25] names it.
	 */
	public boolean allowsPassage(Actor actor, int newX, int newY) {
		boolean result = true;
		if (this.stats[29] == 4) {
			result = true;
		} else {
			if (GameUtils.isWithinBounds(actor.attributes[8], actor.attributes[9], this.rect[0], this.rect[1], this.rect[2], this.rect[3])) {
				int destX = actor.attributes[8];
				int destY = actor.attributes[9];
				int speed = actor.stats[2];

				switch (actor.attributes[15]) {
					case 0:
						destX -= speed;
						break;
					case 1:
						destX += speed;
						break;
					case 2:
						destY -= speed;
						break;
					case 3:
						destY += speed;
				}

				// a held coordinate uses the passed position instead of the projected step
				int testX = newX != -1 ? newX : destX;
				int testY = newY != -1 ? newY : destY;

				if (!GameUtils.isWithinBounds(testX, testY, this.rect[0], this.rect[1], this.rect[2], this.rect[3])) {
					if (actor instanceof Hero) {
						result = false;
					} else {
						if (this.stats[29] == 0) {
							if ((actor instanceof Hero)) {
								result = false;
							}
						} else if (this.stats[29] == 3) {
							result = false;
						} else if (this.stats[29] == 1) {
							if ((actor instanceof WalkingActor)
									&& (actor.stats[26] == this.attributes[1])) {
								result = false;
							}
						} else if ((this.stats[29] == 2)
								&& ((actor instanceof WalkingActor))
								&& (actor.stats[23] == 1)
								&& (actor.stats[25] == this.attributes[1])) {
							result = false;
						}
					}
				}
			}
		}
		return result;
	}

	@Override
	public void onIdle() {
		// A trigger activates only while no trigger is current and the hero is visible.
		if ((current == null) && (canSee(CGame.hero))) {
			activate();
		}
	}

	@Override
	public void init() {
		// stats[24] selects the finish mode used by onPatrol, stats[29] the passage mode, and
		// stats[28] and stats[30] the quest variables set on finish. flags reorders attributes 22
		// to 25 into the edge order that setCurrent reads.
		this.stats = new int[31];

		this.stats[23] = this.attributes[15];
		this.stats[24] = this.attributes[16];
		this.stats[25] = this.attributes[17];
		this.stats[26] = this.attributes[18];
		this.stats[27] = this.attributes[19];
		this.stats[28] = this.attributes[20];
		this.stats[29] = this.attributes[21];
		this.stats[30] = this.attributes[26];

		this.flags[0] = (byte) this.attributes[24];
		this.flags[1] = (byte) this.attributes[25];
		this.flags[2] = (byte) this.attributes[22];
		this.flags[3] = (byte) this.attributes[23];

		if (this.targets == null) {
			this.targets = new short[10];
		}
		for (int i = 0; i < this.targets.length; i++) {
			this.targets[i] = -1;
		}

		this.frameCount = 0;
	}

	@Override
	public void onStateChanged() {
	}

	@Override
	public boolean update() {
		return super.update();
	}

	@Override
	public void onPatrol() {
		this.frameCount += 1;
		boolean refresh = !canSee(CGame.hero);

		// refresh starts true whenever the hero is out of sight, so every mode finishes then;
		// modes 1 to 4 can also finish on their own condition.
		switch (this.stats[24]) {
			case 0:
				break;
			case 1:
				if (this.stats[26] > -1) {
					Actor actor = CGame.getActor(this.stats[26]);
					if (actor == null) {
						refresh = true;
					} else if ((actor.hasStateFlag(256)) || (actor.loaded)) {
						refresh = true;
					}
				} else {
					refresh = true;
				}
				break;
			case 2:
				// finished once no registered target is still active; a removed one counts as done
				refresh = true;
				for (int i = 0; i < this.targets.length; i++) {
					if (this.targets[i] != -1) {
						Actor actor = CGame.getActor(this.targets[i]);
						if ((actor != null) && (!actor.loaded) && (!actor.hasStateFlag(256))) {
							refresh = false;
							break;
						}
					}
				}
				break;
			case 3:
				if ((this.stats[25] > -1) && (CGame.questVars[this.stats[25]] > 0)) {
					CGame.questVars[this.stats[25]] = 0;
					refresh = true;
				}
				break;
			case 4:
				// The trigger waits stats[25] groups of 14 patrol calls; with stats[25] = 3 it
				// finishes on the 42nd call.
				if (this.frameCount / 14 >= this.stats[25]) {
					refresh = true;
				}
				break;
		}

		if (refresh) {
			finish();
		}
	}

	public short[] getBounds() {
		return getBoundsBox();
	}

	@Override
	public void onDying() {
		if (this.stats[23] == 1) {
			for (int i = 0; i < CGame.actors.length; i++) {
				Actor actor = CGame.actors[i];
				if ((actor != null)
						&& ((actor instanceof WalkingActor))) {
					short[] bounds = getBounds();
					GameUtils.isWithinBounds(actor.attributes[8], actor.attributes[9], bounds[0], bounds[1], bounds[2], bounds[3]);
				}
			}
		}

		// Releases the shared area so that another trigger may activate.
		if (current == this) {
			current = null;
		}
		super.onDying();
	}

	/**
	 * Narrows the shared area to this trigger, then ticks once each walker that has flag 8 or 4
	 * set, so its wait condition is checked at once.
	 */
	public void activate() {
		setCurrent(this);
		setState((short) 1);
		for (int i = 0; i < CGame.actors.length; i++) {
			if ((CGame.actors[i] instanceof WalkingActor)) {
				WalkingActor walker = (WalkingActor) CGame.actors[i];
				if ((walker.hasStateFlag(8)) || (walker.hasStateFlag(4))) {
					walker.tick();
				}
			}
		}
	}

	/**
	 * A negative index means there is no quest variable to mark.
	 */
	public void finish() {
		if (this.stats[28] >= 0) {
			CGame.questVars[this.stats[28]] = 1;
		}
		if (this.stats[30] >= 0) {
			CGame.questVars[this.stats[30]] = 1;
		}
		setCurrent(null);
		setState((short) 8);
	}

	public byte[] getBoundFlags() {
		return this.flags;
	}

	@Override
	public void onChase() {
		if (!canSee(CGame.hero)) {
			setState((short) 0);
		}
	}
}
