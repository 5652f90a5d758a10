package com.ui.game;

import javax.microedition.lcdui.Graphics;

/**
 * 按播放顺序标志绘制精灵动画，播放指定次数
 */
public class Actor2 {
	short spriteId = 0;
	short frameNo = 0;
	int drawX = -100, drawY = -100; // 用于以固定位置进行变换
	public short[] offset = new short[2];
	public int tag = 0; // 播放顺序标志
	int offsetX = 0, offsetY = 0;
	boolean anchored;
	public int repeats;

	public Actor2(short spriteId, short frameNo, int drawX, int drawY,
			int offsetX, int offsetY, boolean anchored, int repeats, int tag) {
		this.spriteId = spriteId;
		this.frameNo = frameNo;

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
		clearOffset();
	}

	/**
	 * Draws only when _tag matches, and returns true once repeats reaches 0. If repeats starts at
	 * 0 or less it never reaches 0, so tick never returns true.
	 */
	public boolean tick(Graphics g, int x, int y, int _tag) {
		if (tag == _tag) {
			flush();

			try {
				Animation animation = CGame.animations[spriteId];
				if (anchored) {
					// Anchored actors draw at a fixed point shifted by the camera, while others
					// follow the passed x and y.
					animation.drawFrame(g, frameNo, offset[0],
							drawX - Camera.getCameraX(), drawY
									- Camera.getCameraY(), false);
				} else {
					animation.drawFrame(g, frameNo, offset[0], x + offsetX, y + offsetY, false);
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

	public final void clearOffset() {
		offset[1] = 0;
		offset[0] = 0;
	}

	/**
	 * Done means flush left both offset entries at 0.
	 */
	public final boolean isDone() {
		return (offset[0] == 0 && offset[1] == 0);
	}

	public final void flush() {
		CGame.animations[spriteId].updateFrame(frameNo, offset);
	}
}
