/*
 * Callers set up frames, timing, move, scale and shake, call start(), then call paint or
 * paintWithAnchor each frame. Those draw at the current move position before stepping state, so
 * the first frame shows unadvanced. paintAt and paintAtWithAnchor draw at a caller-given point and
 * change no state except the shake side. Nothing draws until start sets playing, and update clears
 * it once loopCount passes finish unless loopCount is -1.
 */
package com.ui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frame animation with an optional linear move, linear scale and vertical shake. It is advanced by
 * update(), which paint and paintWithAnchor call once per draw.
 */
public class Animation2 {
	public static final int[] frameOrder = new int[8];

	static {
		frameOrder[1] = 6;
		frameOrder[2] = 3;
		frameOrder[3] = 5;
		frameOrder[4] = 2;
		frameOrder[5] = 1;
		frameOrder[6] = 7;
		frameOrder[7] = 4;
	}

	private float step;
	private Image source;
	private Image[] frames;
	public int speed = 1;
	private int fadeFrames;
	private float scale;
	private float targetScale;
	private int frameCount = 1;
	private int loopCount = 1;
	private int loopsDone = 0;
	private int frameIndex;
	private int tickCount;
	private final boolean ownsFrames;
	public boolean playing;
	public static final int MOVE_TYPE_LOOP = 0;
	public static final int MOVE_TYPE_PING_PONG = 1;
	private int moveDuration;
	private int moveLeft;
	private int moveType;
	private int startX;
	private int startY;
	private int endX;
	private int endY;
	private int curX;
	private int curY;
	private int stepX;
	private int stepY;
	private boolean shakeEnabled;
	private int shakeAmount;
	private boolean shakeSide;
	private float rotation;
	private float targetRotation;

	/**
	 * Maps orientation through frameOrder to the transform passed to drawRegion along with the
	 * scale and rotation, so orientation must be 0 to 7.
	 */
	public static final void drawFrame(Graphics g, Image image, int srcX, int srcY, int width, int height, int x, int y, int anchor, int orientation, float scaleFactor, float rotationDegrees) {
		g.drawRegion(image, srcX, srcY, width, height, frameOrder[orientation], x, y, anchor, scaleFactor, rotationDegrees);
	}

	public Animation2() {
		ownsFrames = true;
		playing = false;
		moveDuration = -1;
		moveLeft = -1;
		moveType = -1;
		shakeEnabled = false;
		shakeAmount = 3;
		shakeSide = false;
		scale = 1.0F;
		targetScale = 1.0F;
		rotation = 0.0F;
		targetRotation = 0.0F;
	}

	public Animation2(Image source, int frameCount) {
		ownsFrames = true;
		playing = false;
		moveDuration = -1;
		moveLeft = -1;
		moveType = -1;
		shakeEnabled = false;
		shakeAmount = 3;
		shakeSide = false;
		scale = 1.0F;
		targetScale = 1.0F;
		rotation = 0.0F;
		targetRotation = 0.0F;
		this.source = source;
		createFrames(frameCount);
	}

	/**
	 * Keeps the given array by reference, so later changes to it show in the animation; frameCount
	 * follows its length.
	 */
	public Animation2(Image[] frames) {
		ownsFrames = true;
		playing = false;
		moveDuration = -1;
		moveLeft = -1;
		moveType = -1;
		shakeEnabled = false;
		shakeAmount = 3;
		shakeSide = false;
		scale = 1.0F;
		targetScale = 1.0F;
		rotation = 0.0F;
		targetRotation = 0.0F;
		frameCount = frames.length;
		this.frames = frames;
	}

	/**
	 * Cuts source into frameCount equal strips along its getWidth() extent, and integer division drops
	 * any remainder. Example: 100 over 3 frames gives strips of 33 starting at 0, 33 and 66. A
	 * frameCount of 0 divides by zero.
	 */
	private void createFrames(int frameCount) {
		this.frameCount = frameCount;
		frames = new Image[this.frameCount];
		int frame = 0;
		while (frame < this.frameCount) {
			frames[frame] = Image.createImage(source, source.getWidth() / this.frameCount * frame, 0, source.getWidth() / this.frameCount, source.getHeight(), 10);
			frame++;
		}
		// The strip is dropped once the frames are cut, and only frames is read afterwards.
		this.source = null;
	}

	/**
	 * A move runs for duration + 1 ticks, then snaps to the end point to absorb truncated steps.
	 * Example: 0 to 10 over 3 steps through 3, 6 and 9, then lands on 10 on the fourth tick.
	 * MOVE_TYPE_LOOP restarts the same path from the start, and MOVE_TYPE_PING_PONG reverses it. Both
	 * repeat until setPosition clears the type.
	 */
	private void updateMove() {
		if (moveLeft >= 0) {
			moveLeft--;
			curX += stepX;
			curY += stepY;
			if (moveLeft < 0) {
				curX = endX;
				curY = endY;
				switch (moveType) {
					case MOVE_TYPE_LOOP:
						moveTo(curX, curY, startX, startY, moveDuration, MOVE_TYPE_LOOP);
						break;
					case MOVE_TYPE_PING_PONG:
						moveTo(startX, startY, curX, curY, moveDuration, MOVE_TYPE_PING_PONG);
						break;
				}
			}
		}
	}

	private void updateScale() {
		if (fadeFrames > 0) {
			fadeFrames--;
			if (scale != targetScale) {
				scale += step;
			}
			if (fadeFrames <= 0) {
				scale = targetScale;
			}
		}
	}

	/**
	 * Example: 4 frames, speed 2, loopCount 1: the index moves every second call, and the advance
	 * off frame 3 counts a pass, clears playing and wraps to 0. A speed of 1 or less advances on
	 * every call.
	 */
	public void update() {
		if (!playing) {
			return;
		}
		updateMove();
		updateScale();
		tickCount++;
		if (tickCount >= speed) {
			tickCount = 0;
			if (frameIndex + 1 >= frameCount) {
				loopsDone++;
				if (loopsDone >= loopCount && loopCount != -1) {
					playing = false;
				}
			}
			frameIndex = frameIndex + 1 < frameCount ? frameIndex + 1 : 0;
		}
	}

	/**
	 * step is the per-tick change: 1.0 to 2.0 over 4 ticks adds 0.25 each tick, and the last tick
	 * sets 2.0 exactly. A duration of 0 or less leaves scale at initialScale, since updateScale
	 * never runs.
	 */
	public void setScale(float initialScale, float finalScale, int duration) {
		scale = initialScale;
		targetScale = finalScale;
		fadeFrames = duration;
		step = (targetScale - scale) / fadeFrames;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	/**
	 * Parks the animation at a point and cancels any move, so isAtTarget is true at once.
	 */
	public void setPosition(int x, int y) {
		startX = x;
		startY = y;
		curX = x;
		curY = y;
		endX = x;
		endY = y;
		moveType = -1;
		moveDuration = -1;
		moveLeft = -1;
	}

	/**
	 * Moves from (x2, y2) toward (x1, y1): the second point is the start. A duration of 0 throws
	 * ArithmeticException, and a negative one leaves the position at the start. moveType is left
	 * as it was, so a loop or ping-pong type set earlier still applies.
	 */
	public void setMove(int x1, int y1, int x2, int y2, int duration) {
		startX = x2;
		startY = y2;
		curX = x2;
		curY = y2;
		endX = x1;
		endY = y1;
		moveDuration = duration;
		moveLeft = duration;
		stepX = (endX - curX) / moveLeft;
		stepY = (endY - curY) / moveLeft;
	}

	public void moveTo(int x1, int y1, int x2, int y2, int duration, int type) {
		setMove(x1, y1, x2, y2, duration);
		setMoveType(type);
	}

	public void paint(Graphics g) {
		if (!playing) {
			return;
		}
		paintAt(g, curX, curY);
		update();
	}

	public void paintWithAnchor(Graphics g, int anchor) {
		if (!playing) {
			return;
		}
		paintAtWithAnchor(g, curX, curY, anchor);
		update();
	}

	public void paintAt(Graphics g, int x, int y) {
		if (!playing) {
			return;
		}
		int shakeOffset = 0;
		if (shakeEnabled) {
			if (shakeSide) {
				shakeOffset = -shakeAmount;
			} else {
				shakeOffset = shakeAmount;
			}
		}
		// The plain drawImage path is taken only while scale is exactly 1 and rotation 0; any
		// other value goes through drawFrame.
		if (scale == 1.0F && rotation == 0.0F) {
			g.drawImage(frames[frameIndex], x, shakeOffset + y, 0x1 | 0x2);
		} else {
			drawFrame(g, frames[frameIndex], frames[frameIndex].getWidth(), 0, frames[frameIndex].getWidth(), frames[frameIndex].getHeight(), x, y + shakeOffset, 0x1 | 0x2, 0, scale, rotation);
		}
		// The side flips on every draw even with shake off; with amount 3 an enabled shake gives
		// +3, -3, +3 on successive draws.
		shakeSide = !shakeSide;
	}

	public void paintAtWithAnchor(Graphics g, int x, int y, int anchor) {
		if (!playing) {
			return;
		}
		int shakeOffset = 0;
		if (shakeEnabled) {
			if (shakeSide) {
				shakeOffset = -shakeAmount;
			} else {
				shakeOffset = shakeAmount;
			}
		}
		if (scale == 1.0F && rotation == 0.0F) {
			g.drawImage(frames[frameIndex], x, shakeOffset + y, anchor);
		} else {
			drawFrame(g, frames[frameIndex], frames[frameIndex].getWidth(), 0, frames[frameIndex].getWidth(), frames[frameIndex].getHeight(), x, y + shakeOffset, anchor, 0, scale, rotation);
		}
		shakeSide = !shakeSide;
	}

	public void setShake(boolean enabled, int amount) {
		shakeEnabled = enabled;
		shakeAmount = amount;
	}

	public void start() {
		playing = true;
		tickCount = 0;
		frameIndex = 0;
		loopsDone = 0;
	}

	public void setLoops(int loops) {
		loopCount = loops;
	}

	public void setMoveType(int type) {
		moveType = type;
	}

	public boolean isAtTarget() {
		return (curX == endX && curY == endY);
	}

	/**
	 * After this, a paint while playing throws NullPointerException on the frames array.
	 */
	public void dispose() {
		source = null;
		frames = null;
	}
}
