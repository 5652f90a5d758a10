/*
 * A tile object in one of two modes, read from attributes[23] in init. Mode 0 is triggered by the
 * hero, who must see it and press a key; mode 1 can be struck through takeHit. Both go to state 8,
 * and onDying rolls the item, bag and money drops before settling in state 2. onStateChanged picks
 * the frame from a table, using the state as the row and attributes[15] as the column.
 */
package com.ui.game;

public class Turret extends Actor {
	private int mode;

	/**
	 * Rows are states and columns are directions; only rows with four entries give frames for that
	 * mode.
	 */
	public static final short[][] firstFrames = {{0,0,0,0}, {}, {1,1,1,1}, {0,0,0,0}, {}, {}, {}, {}, {2,2,2,2}};
	public static final short[][] secondFrames = {{0,0,0,0}, {0,0,0,0}, {3,3,3,3}, {}, {}, {}, {}, {}, {2,2,2,2}};

	public Turret(int initialMode) {
		mode = initialMode;
	}

	@Override
	public boolean takeHit(Actor attacker) {
		boolean hit = false;
		// Only mode 1 reacts, and not while already in state 2 or 8, so repeat hits return false.
		if (attributes[3] != 2 && mode != 0 && attributes[3] != 8) {
			setState((short)8);
			addFlag(128);
			hit = true;
		}
		return hit;
	}

	@Override
	public void onIdle() {
		// The keys are cleared after the trigger, so the same press doesn't reach other handlers.
		if (mode == 0 && canSee(CGame.hero) && Input.isPressed(16384)) {
			Input.clearKeys();
			setState((short)8);
			setFaction((short)50);
		}
	}

	@Override
	public void init() {
		stats = new int[23];
		// This replaces the mode passed to the constructor.
		mode = attributes[23];
	}

	@Override
	public void onStateChanged() {
		switch (mode) {
		case 0: {
			super.setFrame(firstFrames[attributes[3]][attributes[15]]);
			break;
		}
		case 1: {
			super.setFrame(secondFrames[attributes[3]][attributes[15]]);
			break;
		}
		}
	}

	@Override
	public void onPatrol() {
		if (mode == 1 && isStill()) {
			setState((short)0);
		}
	}

	@Override
	public void onDying() {
		stateTicks++;
		if ((isStill() && mode != 1) || (mode == 1 && isLastFrameStart())) {
			// Drops are placed at the top-left corner of the turret's tile
			int left = attributes[8] / (int)TileMap.getTileWidth() * (int)TileMap.getTileWidth() + 1;
			int top = attributes[9] / (int)TileMap.getTileHeight() * (int)TileMap.getTileHeight() + 1;
			int right = left + (int)TileMap.getTileWidth() - 2;
			int bottom = top + (int)TileMap.getTileWidth() - 2;
			// Each drop rolls attributes[19] on its own, so any mix of the three can appear.
			if (GameUtils.rollPercent(attributes[19]) && attributes[21] >= 0) {
				Projectile projectile = Projectile.create((byte)0, (int)attributes[21]);
				if (projectile != null) {
					projectile.setPosition((short)left, (short)top);
				}
			}
			if (GameUtils.rollPercent(attributes[19]) && attributes[20] >= 0) {
				Projectile projectile = Projectile.create((byte)1, (int)attributes[20]);
				if (projectile != null) {
					projectile.setPosition((short)left, (short)top);
				}
			}
			if (GameUtils.rollPercent(attributes[19]) && attributes[22] > 0) {
				Projectile projectile = Projectile.create((byte)2, (int)attributes[22]);
				if (projectile != null) {
					projectile.setPosition((short)left, (short)top);
					projectile.setDropValue(attributes[22]);
				}
			}
			if (mode == 0) {
				setState((short)2);
				removeFlag(128);
			}
		}
		// A mode 1 turret settles only once its animation is still, and attributes[24] picks
		// faction 0 or 50.
		if (mode == 1 && isStill()) {
			setState((short)2);
			if (attributes[24] == 0) {
				setFaction((short)0);
			} else {
				setFaction((short)50);
			}
			removeFlag(128);
		}
	}

	@Override
	public Actor getTargetActor() {
		return CGame.hero;
	}

}
