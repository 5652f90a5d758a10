/*
 * Keeps one shared view rectangle over the tile map in static fields, and each Camera instance
 * acts as a zone. The view follows a target actor, scrolls inside a limit rectangle, or runs a
 * scripted move toward a point. initView must run first because it allocates viewport and
 * targetRect; setTargetRect then gives the default limits. Each frame, updateCamera either steps
 * the scripted move through tickMove or moves toward the target and clamps the result through
 * setCamera. A zone instance that can see the target installs its widened bounds box as the limits
 * through setZone, and release puts the targetRect limits back.
 */
package com.ui.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Camera extends Actor {
	private static short cameraX;
	private static short cameraY;
	private static short viewWidth;
	private static short viewHeight;
	/**
	 * Corners of the view as [left, top, right, bottom] in map coordinates; getViewport returns
	 * this same array, and setCamera rewrites it in place.
	 */
	public static short[] viewport;
	private static short[] targetRect;
	/**
	 * Rectangle the following view must stay inside, as [minX, minY, maxX, maxY]; it is set only
	 * by setLimits and must be non-null before updateCamera follows a target.
	 */
	private static short[] limits;
	private static Actor target;
	private static Camera focus;
	/**
	 * While moving is set, updateCamera runs tickMove instead of following the target, and mover,
	 * goal, last and moveSpeed hold that move's state.
	 */
	private static boolean moving;
	private static Actor mover;
	public static int scrollSpeed = 10;
	private static short goalX = -1;
	private static short goalY = -1;
	private static short lastX = -1;
	private static short lastY = -1;
	private static short moveSpeed = 0;
	/**
	 * One byte per edge, in the order left, right, top, bottom; a 1 makes setZone take that edge
	 * from the zone's bounds box, and any other value takes it from targetRect.
	 */
	public byte[] clipSides;


	/**
	 * Stored as corners, so (10, 20, 100, 50) becomes [10, 20, 110, 70].
	 */
	public static void setTargetRect(int x, int y, int width, int height) {
		targetRect[0] = (short)x;
		targetRect[1] = (short)y;
		targetRect[2] = (short)(x + width);
		targetRect[3] = (short)(y + height);
	}

	/**
	 * Picks each limit edge from the zone's box or from targetRect according to clipSides; a null
	 * zone uses targetRect on all four edges.
	 */
	public static void setZone(Camera camera, boolean immediate) {
		focus = camera;
		short[] bounds;
		byte[] clips;
		if (focus == null) {
			bounds = targetRect;
			clips = new byte[]{1, 1, 1, 1};
		} else {
			bounds = focus.getBoundsBox();
			clips = focus.clipSides;
		}
		short minX;
		if (clips[0] == 1) {
			minX = bounds[0];
		} else {
			minX = targetRect[0];
		}
		short minY;
		if (clips[2] == 1) {
			minY = bounds[1];
		} else {
			minY = targetRect[1];
		}
		short maxX;
		if (clips[1] == 1) {
			maxX = bounds[2];
		} else {
			maxX = targetRect[2];
		}
		short maxY;
		if (clips[3] == 1) {
			maxY = bounds[3];
		} else {
			maxY = targetRect[3];
		}
		// The zone margins widen both sides: box [100, 0, 300, 200] with stats[25] = 16 and
		// stats[26] = 8 gives limits [84, -8, 316, 208].
		if (focus != null) {
			minX = (short)(minX - focus.stats[25]);
			minY = (short)(minY - focus.stats[26]);
			maxX = (short)(maxX + focus.stats[25]);
			maxY = (short)(maxY + focus.stats[26]);
		}
		short[] limitRect = new short[4];
		limitRect[0] = minX;
		limitRect[1] = minY;
		limitRect[2] = maxX;
		limitRect[3] = maxY;
		setLimits(limitRect, immediate);
	}

	public static void startMove(Actor actor, short x, short y, short speed) {
		moving = true;
		mover = actor;
		// The goal is stored as a top-left corner, offset from the requested point by 240 and 160;
		// lastX and lastY go to -1 so that tickMove's stall check can't match on the first tick
		// after a clamped setCamera.
		goalX = (short)(x - 240);
		goalY = (short)(y - 160);
		lastX = -1;
		lastY = -1;
		moveSpeed = speed;
	}

	public static void setCamera(short x, short y) {
		cameraX = x;
		cameraY = y;
		// The upper clamps run after the lower ones, so a map narrower than the view ends
		// negative: map width 400 and view 480 give cameraX -80.
		if (cameraX < 0) {
			cameraX = 0;
		}
		if (cameraY < 0) {
			cameraY = 0;
		}
		if (cameraX > (short)(TileMap.getWidth() - viewWidth)) {
			cameraX = (short)(TileMap.getWidth() - viewWidth);
		}
		if (cameraY > (short)(TileMap.getHeight() - viewHeight)) {
			cameraY = (short)(TileMap.getHeight() - viewHeight);
		}
		viewport[0] = cameraX;
		viewport[1] = cameraY;
		viewport[2] = (short)(cameraX + viewWidth);
		viewport[3] = (short)(cameraY + viewHeight);
	}

	public static int getCameraX() { return cameraX; }

	public static int getCameraY() { return cameraY; }

	/**
	 * Allocates viewport and targetRect and clears the zone; the viewport keeps the given values
	 * unclamped until the next setCamera.
	 */
	public static void initView(short x, short y, short width, short height) {
		cameraX = x;
		cameraY = y;
		viewWidth = width;
		viewHeight = height;
		viewport = new short[4];
		viewport[0] = cameraX;
		viewport[1] = cameraY;
		viewport[2] = (short)(cameraX + viewWidth);
		viewport[3] = (short)(cameraY + viewHeight);
		targetRect = new short[4];
		focus = null;
	}

	public static short[] getViewport() {
		return viewport;
	}

	/**
	 * Returns true only when the camera snapped at once; otherwise later updateCamera calls scroll
	 * toward the new limits.
	 */
	private static boolean setLimits(short[] bounds, boolean immediate) {
		boolean updated = true;
		limits = bounds;
		if (immediate) {
			updateCamera(true);
		} else {
			updated = false;
		}
		return updated;
	}

	@Override
	public void readState(DataInputStream stream) throws IOException {
		super.readState(stream);
	}

	@Override
	public void writeState(DataOutputStream stream) throws IOException {
		// A saved state of 1 is written as 0, and the field itself is changed before super writes
		// it.
		if (attributes[3] == 1) {
			attributes[3] = 0;
		}
		super.writeState(stream);
	}

	/**
	 * Returns true only when immediate, after snapping; the active zone's onPatrol also runs, so
	 * it can release itself when the new target is outside its box.
	 */
	public static boolean focusOn(Actor actor, boolean immediate) {
		boolean updated = true;
		if (actor != target) {
			target = actor;
		}
		if (focus != null) {
			focus.onPatrol();
		}
		if (immediate) {
			updateCamera(true);
		} else {
			updated = false;
		}
		return updated;
	}

	/**
	 * Returns true when the scripted move has ended, or when the followed view has reached its
	 * desired spot; with no target and no move, tickMove returns true straight away.
	 */
	public static boolean updateCamera(boolean immediate) {
		boolean arrived = false;
		if (target == null || moving) {
			arrived = tickMove();
		} else {
			int desiredX = cameraX;
			int desiredY = cameraY;
			int targetX = 0;
			int targetY = 0;
			if (target != null) {
				targetX = target.attributes[8];
				targetY = target.attributes[9];
			}
			if (target != null) {
				switch (target.attributes[15]) {
				case 0: {
					// The /10*5 form truncates before halving, so width 485 gives 240 where /2
					// gives 242; directions 0 and 1 use it for X, and 2 and 3 use it for Y.
					desiredX = targetX - viewWidth / 10 * 5;
					desiredY = targetY - viewHeight / 2;
					break;
				}
				case 1: {
					desiredX = targetX - viewWidth / 10 * 5;
					desiredY = targetY - viewHeight / 2;
					break;
				}
				case 2: {
					desiredX = targetX - viewWidth / 2;
					desiredY = targetY - viewHeight / 10 * 5;
					break;
				}
				case 3: {
					desiredX = targetX - viewWidth / 2;
					desiredY = targetY - viewHeight / 10 * 5;
					break;
				}
				}
			}
			// Keep the view inside the limits, centring it when the limits are smaller than the view
			short minX = limits[0];
			short minY = limits[1];
			int rangeWidth = limits[2] - limits[0];
			int rangeHeight = limits[3] - limits[1];
			// Centring example: limits 100 to 400 (300 wide) with a 480 view give desiredX = 150 +
			// 100 - 240 = 10.
			if (rangeWidth <= viewWidth) {
				desiredX = rangeWidth / 2 + minX - viewWidth / 2;
			} else if (desiredX < minX) {
				desiredX = minX;
			} else if (desiredX + viewWidth > minX + rangeWidth) {
				desiredX = minX + rangeWidth - viewWidth;
			}
			if (rangeHeight <= viewHeight) {
				desiredY = rangeHeight / 2 + minY - viewHeight / 2;
			} else if (desiredY < minY) {
				desiredY = minY;
			} else if (desiredY + viewHeight > minY + rangeHeight) {
				desiredY = minY + rangeHeight - viewHeight;
			}
			int nextX;
			int nextY;
			// Each axis moves at most scrollSpeed per call and never past the goal: from 0 toward
			// 25 at speed 10, it goes 10, 20, 25.
			if (!immediate) {
				if (cameraX > desiredX) {
					nextX = cameraX - scrollSpeed;
					if (nextX < desiredX) {
						nextX = desiredX;
					}
				} else if (cameraX < desiredX) {
					nextX = cameraX + scrollSpeed;
					if (nextX > desiredX) {
						nextX = desiredX;
					}
				} else {
					nextX = cameraX;
				}
				if (cameraY > desiredY) {
					nextY = cameraY - scrollSpeed;
					if (nextY < desiredY) {
						nextY = desiredY;
					}
				} else if (cameraY < desiredY) {
					nextY = cameraY + scrollSpeed;
					if (nextY > desiredY) {
						nextY = desiredY;
					}
				} else {
					nextY = cameraY;
				}
			} else {
				nextY = desiredY;
				nextX = desiredX;
			}
			setCamera((short)nextX, (short)nextY);
			// Arrival compares the requested values, not cameraX, so a map-edge clamp in setCamera
			// doesn't keep this from returning true.
			if (nextX == desiredX && nextY == desiredY) {
				arrived = true;
			}
		}
		return arrived;
	}

	/**
	 * Steps moveSpeed along the GameUtils angle toward the goal, and snaps to it once the
	 * approximate distance is below moveSpeed. The move also ends when the camera hasn't moved
	 * since the last step, for example when setCamera's clamp holds it at a map edge.
	 */
	public static boolean tickMove() {
		boolean done = true;
		if (moving) {
			int x = cameraX;
			int y = cameraY;
			if (x != lastX || y != lastY) {
				if (GameUtils.approxDistance((int)(goalX - x), (int)(goalY - y)) < moveSpeed) {
					x = goalX;
					y = goalY;
				} else {
					lastX = (short)x;
					lastY = (short)y;
					int angle = GameUtils.atan2Angle((int)(goalX - x), -(int)(goalY - y));
					int stepX = GameUtils.cosScaled((int)moveSpeed, angle);
					int stepY = -GameUtils.sinScaled((int)moveSpeed, angle);
					x += stepX;
					y += stepY;
					done = false;
				}
			}
			setCamera((short)x, (short)y);
			if (done) {
				mover.triggered = false;
				goalX = -1;
				goalY = -1;
				// Later target following scrolls at the speed of the finished move.
				scrollSpeed = moveSpeed;
				moveSpeed = 0;
				mover = null;
				moving = false;
			}
		}
		return done;
	}

	public Camera() {
	}

	@Override
	public void setState(short newState) {
		// The old state goes into prevState before the new one replaces it, so onStateChanged and
		// prevStateId see both.
		prevState = attributes[3];
		attributes[3] = newState;
		stateTicks = 0;
		stateChanged = true;
		onStateChanged();
		stateId = newState;
		prevStateId = prevState;
	}

	@Override
	public void onIdle() {
		// Runs only while no zone is active: the first zone that sees the target takes over with
		// gradual scrolling, and it raises flag stats[23] unless that index is negative.
		if (target != null && focus == null && canSee(target)) {
			setZone(this, false);
			setState((short)1);
			if (stats[23] > -1) {
				CGame.flags[stats[23]] = 1;
			}
		}
	}

	@Override
	public void init() {
		stats = new int[27];
		// Slots 23 to 26 hold the enter flag, the leave flag and the X and Y margins, and
		// clipSides takes attributes 17, 18, 15, 16 to fit its left, right, top, bottom order.
		stats[23] = attributes[19];
		stats[24] = attributes[20];
		stats[25] = attributes[21];
		stats[26] = attributes[22];
		clipSides = new byte[4];
		clipSides[0] = (byte)attributes[17];
		clipSides[1] = (byte)attributes[18];
		clipSides[2] = (byte)attributes[15];
		clipSides[3] = (byte)attributes[16];
	}

	@Override
	public void onStateChanged() {
	}

	@Override
	public void onPatrol() {
		if (target != null) {
			short[] bounds = getBoundsBox();
			// Leaving the box restores the default limits and sends the zone back to state 0,
			// where onIdle can pick it up again.
			if (!GameUtils.isWithinBounds(target.attributes[8], target.attributes[9], (int)bounds[0], (int)bounds[1], (int)bounds[2], (int)bounds[3])) {
				release();
				setState((short)0);
			}
		}
	}

	@Override
	public void onChase() {
		release();
		setState((short)3);
	}

	public void release() {
		// Restores the targetRect limits with scrolling and raises flag stats[24] when it is
		// non-negative.
		setZone(null, false);
		if (stats[24] > -1) {
			CGame.flags[stats[24]] = 1;
		}
	}

}
