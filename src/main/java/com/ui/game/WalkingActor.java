/*
 * Base class for actors that wait on a trigger condition and then follow a waypoint path. init
 * starts them in state 10, where tick tests the wait mode in stats[23]. When the condition holds,
 * resetWalk starts path stats[28] and switches to state 9, where step moves them by a fixed
 * velocity toward each waypoint. Paths come from FlyerData.links, as byteData rows with repeat
 * counts. When an actor dies it wakes the walkers waiting on it and rechecks the current
 * AreaTrigger.
 */
package com.ui.game;

public abstract class WalkingActor extends Actor {

	private short delay;
	private boolean finished;
	/**
	 * walkState layout: 0 is the link index, 1 the link count, 2 the repeats left, 3 the waypoint
	 * index, 4 the byteData row, 5 and 6 the tile-centred origin, 7 and 8 the velocity, 9 the
	 * path-done flag, 10 the saved frame and 11 the link frame.
	 */
	private short[] walkState;

	protected void resetWalk() {
		this.finished = false;
		addFlag(16);
		addFlag(8);
		if (this.stats[28] >= 0) {
			startPath(this.stats[28]);
			setState((short) 9);
		} else {
			setState((short) 0);
		}
	}

	/**
	 * Starts at link 0, waypoint 1, and loads that link's repeat count.
	 */
	public void startPath(int pathId) {
		if (this.walkState == null) {
			this.walkState = new short[12];
		}
		moveTo(pathId, 0, 1);
		this.walkState[2] = FlyerData.links[pathId][this.walkState[0]][1];
		this.walkState[9] = 0;
		this.walkState[10] = this.attributes[7];
	}

	public void moveTo(int pathId, int linkIndex, int waypoint) {
		this.walkState[1] = (short) FlyerData.links[pathId].length;
		this.walkState[0] = (short) linkIndex;
		this.walkState[4] = FlyerData.links[pathId][this.walkState[0]][0];
		this.walkState[3] = (short) waypoint;
		// snap the current position to the centre of its tile
		this.walkState[5] = (short) (
				((this.attributes[8] / TileMap.getTileWidth()) * TileMap.getTileWidth())
						+ (TileMap.getTileWidth() / 2));
		this.walkState[6] = (short) (
				((this.attributes[9] / TileMap.getTileHeight()) * TileMap.getTileHeight())
						+ (TileMap.getTileHeight() / 2));
		// Waypoint offsets are byte pairs at 2i and 2i+1, relative to the snapped origin. With
		// 16-pixel tiles, x = 37 snaps to 32 + 8 = 40, and waypoint 1 reads indices 2 and 3.
		int anchorX = this.walkState[5]
				+ FlyerData.byteData[this.walkState[4]][(this.walkState[3] << 1)];
		int anchorY = this.walkState[6]
				+ FlyerData.byteData[this.walkState[4]][(this.walkState[3] << 1) + 1];
		short targetDir = directionFrom(anchorX, anchorY);
		if (targetDir != this.attributes[15]) {
			setDirection(targetDir);
		}
		anchorX = ((anchorX / TileMap.getTileWidth()) * TileMap.getTileWidth())
				+ (TileMap.getTileWidth() / 2);
		anchorY = ((anchorY / TileMap.getTileHeight()) * TileMap.getTileHeight())
				+ (TileMap.getTileHeight() / 2);
		// The y difference and the sine are negated because screen y grows downward, so the
		// velocity points at the target.
		int targetAngle = GameUtils.atan2Angle(anchorX
				- this.attributes[8], -(anchorY - this.attributes[9]));
		this.walkState[7] = (short) GameUtils.cosScaled(this.stats[2], targetAngle);
		this.walkState[8] = (short) -(GameUtils.sinScaled(this.stats[2], targetAngle));
		this.walkState[11] = FlyerData.links[this.stats[28]][this.walkState[0]][2];
	}

	/**
	 * finished is checked first, so a delay that runs out resets the walk on the next tick. The
	 * wait modes are: 0 starts at once; 1 waits for a class-3 target in state 1, with an optional
	 * stats[24] delay; 2 waits until on screen; 3 until the target is gone or loaded; 5 until the
	 * quest variable is non-negative; 6 never ends.
	 */
	public void tick() {
		if (this.finished) {
			resetWalk();
		} else if (this.delay > 0) {
			this.delay--;
			if (this.delay <= 0) {
				this.finished = true;
			}
		} else {
			Actor target;
			switch (this.stats[23]) {
				case 0:
					this.finished = true;
					break;
				case 1:
					target = CGame.getActor(this.stats[25]);
					if ((target != null)
							&& (CGame.typeClassCodes[target.attributes[0]] == 3)) {
						if (target.attributes[3] == 1) {
							if (this.stats[24] > 0) {
								this.delay = (short) this.stats[24];
							} else {
								this.finished = true;
							}
						}
					}
					break;
				case 2:
					if (GameUtils.rectsIntersect(Camera.getViewport(), getBoundsBox())) {
						this.finished = true;
					}
					break;
				case 3:
					target = CGame.getActor(this.stats[25]);
					if ((target == null)
							|| (target.loaded) || (target.hasStateFlag(256))) {
						this.finished = true;
					}
					break;
				case 4:
					// For example, stats[24] = 140 gives 140 * 1000 / 70 = 2000 ticks.
					this.delay = (short) (this.stats[24] * 1000 / 70);
					break;
				case 5:
					if (CGame.questVars[this.stats[24]] >= 0) {
						this.finished = true;
					}
					break;
				case 6:
					this.finished = false;
			}
			if (this.finished) {
				resetWalk();
			}
		}
	}

	public void step() {
		if (this.walkState != null) {
			if (this.attributes[7] != this.walkState[11]) {
				setFrame(this.walkState[11]);
			}
			int targetX = this.walkState[5]
					+ FlyerData.byteData[this.walkState[4]][(this.walkState[3] << 1)];
			int targetY = this.walkState[6]
					+ FlyerData.byteData[this.walkState[4]][((this.walkState[3] << 1) + 1)];
			int targetTileX = targetX / TileMap.getTileWidth();
			int targetTileY = targetY / TileMap.getTileHeight();
			short oldX = this.attributes[8];
			short oldY = this.attributes[9];
			// free the occupied cell while moving, then occupy the new one
			int tempCurrentCell = TileMap.getLayerTile((byte) 1, this.attributes[8], this.attributes[9]);
			TileMap.setLayerTile((byte) 1, this.attributes[8], this.attributes[9], (byte) -1);
			this.attributes[8] += this.walkState[7];
			this.attributes[9] += this.walkState[8];
			// A move into a colliding cell is undone whole, so the layer-1 value is written back
			// at the old spot.
			if (TileMap.getCollision(this.attributes[8], this.attributes[9]) != 0) {
				this.attributes[8] = oldX;
				this.attributes[9] = oldY;
			}
			TileMap.setLayerTile((byte) 1, this.attributes[8], this.attributes[9], (byte) tempCurrentCell);
			int currentTileX = this.attributes[8] / TileMap.getTileWidth();
			int currentTileY = this.attributes[9] / TileMap.getTileHeight();
			boolean hasArrived = (currentTileX == targetTileX)
					&& (currentTileY == targetTileY);
			if (hasArrived) {
				// len counts waypoint pairs. After the last waypoint, the link repeats while
				// walkState[2] is above 1, then the walker goes to the next link. After the final
				// link, walkState[9] ends the path once the actor is still, and stats[28] = -1
				// makes the next resetWalk go idle.
				int len = FlyerData.byteData[this.walkState[4]].length >> 1;
				if (this.walkState[3] + 1 >= len) {
					if (this.walkState[2] <= 1) {
						if (this.walkState[0] + 1 >= this.walkState[1]) {
							this.walkState[9] = 1;
						} else {
							moveTo(this.stats[28], this.walkState[0] + 1, 1);
							this.walkState[2] = FlyerData.links[this.stats[28]][this.walkState[0]][1];
						}
					} else {
						moveTo(this.stats[28], this.walkState[0], 1);
						this.walkState[2] = (short) (this.walkState[2] - 1);
					}
				} else {
					moveTo(this.stats[28], this.walkState[0], this.walkState[3] + 1);
				}
			}
			if ((this.walkState[9] == 1)
					&& (isStill())) {
				this.stats[28] = -1;
				setState((short) 0);
			}
		}
	}

	@Override
	public void init() {
		this.stats[23] = this.attributes[16];
		this.stats[24] = this.attributes[17];
		this.stats[25] = this.attributes[18];
		this.stats[26] = this.attributes[19];
		this.stats[27] = this.attributes[20];
		this.stats[28] = this.attributes[21];
		setState((short) 10);
	}

	@Override
	public boolean update() {
		boolean logicFlag = super.update();
		if (!logicFlag) {
			switch (this.attributes[3]) {
				case 9:
					step();
					logicFlag = true;
					break;
				case 10:
					tick();
					logicFlag = true;
			}
		}
		return logicFlag;
	}

	@Override
	public void onDying() {
		// The loaded flag makes this body run once. It wakes the mode-3 walkers waiting on this
		// actor's id so they finish, and runs the current trigger's patrol check, which counts a
		// loaded target as done.
		if (isStill()) {
			if (!this.loaded) {
				this.loaded = true;
				CGame.eventTimer = 0L;
				for (int i = 0; i < CGame.actors.length; i++) {
					if (CGame.actors[i] != null && CGame.actors[i] instanceof WalkingActor) {
						WalkingActor walker = (WalkingActor) CGame.actors[i];
						if ((walker.stats[23] == 3) && (walker.stats[25] == this.attributes[1])) {
							walker.tick();
						}
					}
				}
				if (AreaTrigger.current != null) {
					AreaTrigger.current.onPatrol();
				}
			}
		}
		super.onDying();
	}
}
