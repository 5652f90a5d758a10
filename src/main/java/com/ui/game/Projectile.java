/*
 * Drops that spawn into a free CGame slot, scatter, and then wait to be touched. update runs a
 * private state machine: 0 scatters with shrinking speed, 1 waits for a touch, 3 flies toward a
 * fixed point, and 2 plays out its frame before freeing the slot. handleEvent turns a touch in
 * state 1 into a pickup based on dropType. setState changes only this private state, not the
 * inherited state handling.
 */
package com.ui.game;

import javax.microedition.lcdui.Graphics;

public class Projectile extends Actor {
	public static final int[] speeds = {
		1,
		2,
		3,
		4,
		8,
		16,
	};
	private static final short[] lookup;
	private Item equipItem;
	private Item bagItem;
	private short state;
	private int dropType;
	private int angle;
	private int dx;
	private int dy;
	private int stepIndex;
	private int life;
	private boolean active;
	private int stepX;
	private int stepY;
	private int remaining;
	private int dropValue = 1;
	private final int hopX;
	private final int hopY;
	private int delay;




	public static final Projectile create(byte type, int itemId) {
		Projectile projectile = null;
		int slot = CGame.allocSlot();
		// Returns null when CGame has no free slot; callers check for that.
		if (slot == -1) {
			projectile = null;
		} else {
			projectile = new Projectile();
			CGame.slots[slot] = projectile;
			projectile.attributes = new short[16];
			projectile.attributes[0] = CGame.findTypeByClassCode((short)15);
			projectile.attributes[1] = (short)slot;
			projectile.attributes[4] = 100;
			projectile.attributes[5] = -1;
			projectile.attributes[6] = CGame.dropAnimId;
			projectile.attributes[7] = 0;
			projectile.attributes[8] = 0;
			projectile.attributes[9] = 0;
			projectile.addFlag(8);
			projectile.addFlag(16);
			projectile.hasEventFlag(1);
			projectile.active = true;
			projectile.state = 0;
			// A random angle below 256 with the largest speed index makes the first scatter step
			// the fastest.
			projectile.angle = GameUtils.randomBelow(256);
			projectile.stepIndex = speeds.length - 1;
			projectile.dx = GameUtils.cosScaled(speeds[projectile.stepIndex], projectile.angle);
			projectile.dy = GameUtils.sinScaled(speeds[projectile.stepIndex], projectile.angle);
			if (projectile == null) {
				projectile = null;
			} else {
				 switch (type) {
				 case 0: {
					projectile.attributes[7] = 13;
					projectile.equipItem = Item.create((short)0, (short)itemId);
					projectile.dropType = 0;
					break;
				}
				 case 1: {
					projectile.attributes[7] = 7;
					// Item ids 24 and 25 replace the base frame with 17 and 19; the pickup and
					// expiry frames are this base plus 1 and plus 2.
					if (itemId == 24) {
						projectile.attributes[7] = 17;
					}
					if (itemId == 25) {
						projectile.attributes[7] = 19;
					}
					projectile.bagItem = Item.create((short)1, (short)itemId);
					projectile.dropType = 1;
					break;
				}
				 case 2: {
					projectile.attributes[7] = 0;
					projectile.dropType = 2;
					break;
				}
				 case 3: {
					projectile.attributes[7] = 3;
					projectile.dropType = 3;
					break;
				}
				 }
			}
		}
		return projectile;
	}

	public void setDropValue(int value) {
		dropValue = value;
	}

	/**
	 * Splits the distance into delay equal steps with truncation: from x 10 to 170 with delay 8,
	 * stepX is 20.
	 */
	public void aimAt(int x, int y) {
		remaining = delay;
		stepX = (x - attributes[8]) / delay;
		stepY = (y - attributes[9]) / delay;
	}


	@Override
	public void draw(Graphics g, int x, int y) {
		// Runs only once while CGame.fired stays set, aiming both trail drops at this drop's draw
		// position.
		if (CGame.phase == 0 && (int)CGame.mode == 3 && !CGame.fired) {
			CGame.fired = true;
			CGame.trailA.aimAt(x, y);
			CGame.trailB.aimAt(x, y);
		}
		super.draw(g, x, y);
	}

	@Override
	public void setState(short newState) {
		state = newState;
	}

	@Override
	public boolean handleEvent(int x, int y) {
		boolean hit = true;
		// Screen coordinates get the camera offset added to become map coordinates. A touch inside
		// the shape in state 1 returns true even when the hero refuses the item, and a refused
		// drop stays in state 1.
		if (state != 1 || !GameUtils.isPointInBox(Camera.getCameraX() + x, Camera.getCameraY() + y, getTransformedShape())) {
			hit = false;
		} else {
			switch (dropType) {
			case 0: {
				if (CGame.hero.addEquipItem(equipItem)) {
					CGame.hero.addFloatingText(0, equipItem.getText());
					state = 2;
					setFrame((short)(attributes[7] + 1));
				}
				break;
			}
			case 1: {
				if (CGame.hero.addBagItem(bagItem)) {
					state = 2;
					setFrame((short)(attributes[7] + 1));
					if (bagItem.getKind() == 2) {
						// Bag items of kind 2 are used at once, applying the status from row
						// spec[0] of LevelData.statusParams, columns 3 and 1.
						CGame.hero.useBagItem(bagItem);
						short[] spec = bagItem.getSpec();
						CGame.hero.applyStatus((byte)spec[0], LevelData.statusParams[spec[0]][3], LevelData.statusParams[spec[0]][1]);
					} else {
						CGame.hero.addFloatingText(0, bagItem.getText());
					}
				}
				break;
			}
			case 2: {
				// Type 2 pays nothing here; update adds dropValue as money when the hop ends.
				state = 3;
				aimAt(hopX, hopY);
				break;
			}
			case 3: {
				state = 2;
				setFrame((short)(attributes[7] + 1));
				CGame.addRewardValueB(dropValue);
				break;
			}
			}
		}
		return hit;
	}

	@Override
	public void init() {
	}

	@Override
	public void onStateChanged() {
	}

	@Override
	public boolean update() {
		boolean alive = true;
		switch (state) {
		case 0: {
			// Scatter outwards with decreasing speed
			short x = attributes[8];
			short y = attributes[9];
			int x1 = x + dx;
			int y1 = y + dy;
			// A step into a tile with nonzero collision is skipped, but the speed still drops, so
			// the scatter always ends after six calls, at speeds 16, 8, 4, 3, 2, 1.
			if (TileMap.getCollision(x1, y1) == 0) {
				attributes[8] = (short)x1;
				attributes[9] = (short)y1;
			}
			stepIndex--;
			if (stepIndex < 0) {
				state = 1;
			} else {
				dx = GameUtils.cosScaled(speeds[stepIndex], angle);
				dy = GameUtils.sinScaled(speeds[stepIndex], angle);
			}
			break;
		}
		case 1: {
			// The post-decrement compares the old value, so with life 120 the drop expires on the
			// 122nd call in state 1.
			if (life-- < 0) {
				state = 2;
				setFrame((short)(attributes[7] + 2));
			}
			break;
		}
		case 2: {
			if (isStill()) {
				// Clearing its own slot is the only way a drop is removed, because update always
				// returns true.
				CGame.slots[attributes[1]] = null;
			}
			break;
		}
		case 3: {
			// Movement happens only while remaining stays above zero after the decrement, so with
			// delay 8 the drop makes seven of its eight steps before it stops.
			remaining--;
			if (remaining <= 0) {
				state = 2;
				setFrame((short)(attributes[7] + 1));
				if (dropType == 2) {
					CGame.addMoney(dropValue);
				}
			} else {
				attributes[8] += stepX;
				attributes[9] += stepY;
			}
			break;
		}
		}
		return alive;
	}

	@Override
	public Actor getTargetActor() {
		return CGame.hero;
	}

	public Projectile() {
		hopX = 170;
		hopY = 0;
		delay = 8;
		life = 120;
	}

	static {
		lookup = new short[16];
		lookup[4] = 0;
		lookup[5] = -1;
		lookup[6] = 0;
		lookup[7] = 0;
		lookup[8] = 0;
		lookup[9] = 0;
	}
}
