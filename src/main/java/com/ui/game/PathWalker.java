/*
 * Walks an actor from tile centre to tile centre along a node list in CGame.paths, chosen by
 * stats[23]. placeOnPath puts it on node pathIndex and aims at the next node, and onPatrol moves
 * it stats[2] pixels per call along attributes[15] (0 left, 1 right, 2 up, 3 down). When it passes
 * a target, advanceToNextNode picks the next node and its direction. At the path's end it sets the
 * wave unit to state 1 and itself to state 8.
 */
package com.ui.game;

public class PathWalker extends Actor {
	public boolean finished;
	public int pathIndex;
	public int prevCol;
	public int prevRow;
	public int col;
	public int row;
	public int targetX2;
	public int targetY2;
	public short direction;

	public PathWalker() {
		finished = false;
		pathIndex = 0;
		prevCol = 0;
		prevRow = 0;
		col = 0;
		row = 0;
		targetX2 = 0;
		targetY2 = 0;
		direction = 0;
	}

	/**
	 * Each round multiplies stats[5] by 140 before dividing by 100, so 100 becomes 140 and then
	 * 196; stats[4] is then set to the result.
	 */
	public void scaleHealth(int i) {
		for (int j = 0; j < i; j++) {
			stats[5] = stats[5] * 140 / 10 / 10;
		}
		stats[4] = stats[5];
	}

	public void setPath(int pathId, short dir) {
		stats[23] = pathId;
		attributes[15] = dir;
		direction = dir;
	}

	@Override
	public void setState(short newState) {
		super.setState(newState);
		// Every entry into state 8 counts down queueCount. At or below zero, currentCount goes up and
		// is mirrored into flag 25.
		if (newState == 8) {
			EventPlayer.queueCount--;
			if (EventPlayer.queueCount <= 0) {
				WaveUnit.currentCount += 1;
				CGame.flags[25] = WaveUnit.currentCount;
			}
		}
	}

	@Override
	public void init() {
		stats = new int[25];
		stats[2] = attributes[16];
		// The base value scales by (difficulty*30+100)/100: with difficulty 2 and attributes[17] =
		// 50, both slots get 80.
		stats[4] = stats[5] = attributes[17] * (CGame.difficulty * 30 + 100) / 10 / 10;
		stats[0] = attributes[18];
		stats[11] = attributes[19];
		stats[24] = attributes[20];
		stats[23] = 0;
		direction = attributes[15];
		finished = false;
	}

	@Override
	public void onStateChanged() {
		if (attributes[3] == 8) {
			super.setFrame((short)1);
		}
	}

	@Override
	public void onPatrol() {
		switch (attributes[15]) {
		case 0: {
			attributes[8] -= stats[2];
			if (attributes[8] < targetX2) {
				advanceToNextNode();
				if (direction != attributes[15]) {
					// On a turn the walker snaps to the centre of the node just reached (tile
					// width 16, prevCol 3 gives x = 56), so the overshoot is dropped; when going
					// straight, the overshoot carries on.
					attributes[8] = (short)(prevCol * TileMap.getTileWidth() + TileMap.getTileWidth() / 2);
					setDirection(direction);
				}
			}
			break;
		}
		case 1: {
			attributes[8] += stats[2];
			if (attributes[8] > targetX2) {
				advanceToNextNode();
				if (direction != attributes[15]) {
					attributes[8] = (short)(prevCol * TileMap.getTileWidth() + TileMap.getTileWidth() / 2);
					setDirection(direction);
				}
			}
			break;
		}
		case 2: {
			attributes[9] -= stats[2];
			if (attributes[9] < targetY2) {
				advanceToNextNode();
				if (direction != attributes[15]) {
					attributes[9] = (short)(prevRow * TileMap.getTileHeight() + TileMap.getTileHeight() / 2);
					setDirection(direction);
				}
			}
			break;
		}
		case 3: {
			attributes[9] += stats[2];
			if (attributes[9] > targetY2) {
				advanceToNextNode();
				if (direction != attributes[15]) {
					attributes[9] = (short)(prevRow * TileMap.getTileHeight() + TileMap.getTileHeight() / 2);
					setDirection(direction);
				}
			}
			break;
		}
		}
	}

	@Override
	public void onDying() {
		if (isStill()) {
			// Drops appear only if the walker stopped before reaching the path end. They start in
			// state 1, skipping the scatter, with stats[11] and stats[24] stored as their value.
			if (!finished) {
				short oldX = attributes[8];
				short oldY = attributes[9];
				if (stats[11] > 0) {
					Projectile projectile = Projectile.create((byte)2, (int)0);
					if (projectile != null) {
						projectile.setPosition((short)oldX, (short)oldY);
						projectile.setState((short)1);
						projectile.setDropValue(stats[11]);
					}
				}
				if (stats[24] > 0) {
					Projectile projectile = Projectile.create((byte)3, (int)1);
					if (projectile != null) {
						projectile.setPosition((short)oldX, (short)oldY);
						projectile.setState((short)1);
						projectile.setDropValue(stats[24]);
					}
				}
			}
			// Once isStill() holds, flags 128, 8 and 16 are removed and 256 is added, whether or
			// not drops were made.
			removeFlag(128);
			addFlag(256);
			removeFlag(8);
			removeFlag(16);
		}
	}

	public void placeOnPath() {
		// stats[23] must already name a path; a path with one node finishes at once, because
		// advanceToNextNode finds no next node.
		col = prevCol = CGame.paths[stats[23]][pathIndex][0];
		row = prevRow = CGame.paths[stats[23]][pathIndex][1];
		targetX2 = attributes[8] = (short)(prevCol * TileMap.getTileWidth() + TileMap.getTileWidth() / 2);
		targetY2 = attributes[9] = (short)(prevRow * TileMap.getTileHeight() + TileMap.getTileHeight() / 2);
		homeX = attributes[8];
		homeY = attributes[9];
		advanceToNextNode();
	}

	// Advances to the next path node, or finishes the walk at the end of the path
	public void advanceToNextNode() {
		if (pathIndex + 1 < CGame.paths[stats[23]].length) {
			pathIndex++;
			prevCol = col;
			prevRow = row;
			col = CGame.paths[stats[23]][pathIndex][0];
			row = CGame.paths[stats[23]][pathIndex][1];
			targetX2 = col * TileMap.getTileWidth() + TileMap.getTileWidth() / 2;
			targetY2 = row * TileMap.getTileHeight() + TileMap.getTileHeight() / 2;
			// Columns are compared first, so a step that changes both column and row counts as
			// horizontal, and a repeated node keeps the old direction.
			if (col < prevCol) {
				direction = 0;
			} else if (col > prevCol) {
				direction = 1;
			} else if (row > prevRow) {
				direction = 3;
			} else if (row < prevRow) {
				direction = 2;
			}
			// On a looping path, reaching the last node resets pathIndex to 0, so the next call
			// aims at node 1.
			if (CGame.looping && pathIndex == CGame.paths[stats[23]].length - 1) {
				pathIndex = 0;
			}
		} else {
			// Setting finished here means onDying drops nothing for a walker that reached the end.
			CGame.getActor(CGame.waveUnitId).setState((short)1);
			setState((short)8);
			finished = true;
		}
	}

}
