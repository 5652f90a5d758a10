/*
 * Plays one action of a sprite from CGame.animations, stepping frameState through that animation's
 * updateFrame and drawing the current frame on each tick whose tag matches. The frame is drawn
 * either at a fixed world point shifted by the camera, or at the caller's point plus an offset.
 * Each completed cycle counts repeats down, and tick returns true when it reaches zero.
 */
package com.ui.game;

import javax.microedition.lcdui.Graphics;

/**
 * 按播放顺序标志绘制精灵动画，播放指定次数
 */
public class Actor2 {
	short spriteId = 0;
	short actionId = 0;
	int drawX = -100, drawY = -100; // 用于以固定位置进行变换
	public short[] frameState = new short[2];
	public int tag = 0; // 播放顺序标志
	int offsetX = 0, offsetY = 0;
	boolean anchored;
	public int repeats;

	public Actor2(short spriteId, short actionId, int drawX, int drawY,
			int offsetX, int offsetY, boolean anchored, int repeats, int tag) {
		this.spriteId = spriteId;
		this.actionId = actionId;

		reset();

		this.drawX = drawX;
		this.drawY = drawY;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.anchored = anchored;
		this.repeats = repeats;
		this.tag = tag;
	}

	public void reset() {
		clearFrameState();
	}

	/**
	 * Only a matching _tag advances or draws. A drawing exception is printed and the cycle still
	 * counts. A starting repeats of 0 or less is decremented past zero, so true is never returned.
	 */
	public boolean tick(Graphics g, int x, int y, int _tag) {
		if (tag == _tag) {
			advanceFrame();

			try {
				Animation animation = CGame.animations[spriteId];
				if (anchored) {
					animation.drawFrame(g, actionId, frameState[0],
							drawX - Camera.getCameraX(), drawY
									- Camera.getCameraY(), false);
				} else {
					animation.drawFrame(g, actionId, frameState[0], x + offsetX, y + offsetY, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (isDone()) {
				repeats--;
				if (repeats == 0) {
					return true; // tick finished
				}
			}
		}

		return false;
	}

	public final void clearFrameState() {
		frameState[1] = 0;
		frameState[0] = 0;
	}

	/**
	 * Done means advanceFrame left both frameState entries at 0.
	 */
	public final boolean isDone() {
		return (frameState[0] == 0 && frameState[1] == 0);
	}

	public final void advanceFrame() {
		CGame.animations[spriteId].updateFrame(actionId, frameState);
	}
}
