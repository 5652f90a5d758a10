/*
 * Holds the frame records of sprite-sheet animations and draws them with one shared sprite set.
 * readAll builds each Animation from a stream, after which callers query frame data by action and
 * frame index. Playback keeps its own short[2] state, which updateFrame advances. Drawing goes
 * through draw or drawFrameScaled, both of which look the frame's sprite up in the static set that
 * setSprites installs. That set must be in place before anything is drawn; a null set or an
 * unknown sprite index draws nothing.
 */
package com.ui.game;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite-sheet animation: actions of frames. Each frame names a sprite of the current set,
 * where its image sits relative to the anchor, how many ticks it shows, and its flags, move
 * offset, hit values and body and attack boxes. The frame state of a player is short[2]
 * {frame, tick}; {0, 0} is the start of an action.
 */
public class Animation {
	// The sprite set every draw uses; Painter swaps its own in around its calls.
	private static Sprite[] sprites;
	// Record layout of one frame.
	private static final int SPRITE = 0;
	private static final int OFFSET_X = 1;
	private static final int OFFSET_Y = 2;
	private static final int DELAY = 3;
	private static final int FLAGS = 4;
	private static final int MOVE = 5;
	private static final int LENGTH = 6;
	private static final int DURATION = 7;
	private static final int BODY_BOX = 8;
	/**
	 * The body box fills record slots 8 to 11 and the attack box 12 to 15, so a record is 16
	 * shorts.
	 */
	private static final int ATTACK_BOX = 12;
	// [action][frame][record]
	private final short[][][] frames;

	/**
	 * Reads one animation: a short action count, then per action a short frame count and the
	 * frames.
	 */
	Animation(DataInputStream dis) throws IOException {
		frames = new short[dis.readShort()][][];
		for (int a = 0; a < frames.length; a++) {
			// The reads must follow the file order exactly. DELAY, FLAGS, LENGTH and DURATION are
			// stored as signed bytes, so stored values above 127 come back negative.
			frames[a] = new short[dis.readShort()][16];
			for (int f = 0; f < frames[a].length; f++) {
				short[] frame = frames[a][f];
				frame[SPRITE] = dis.readShort();
				frame[OFFSET_X] = dis.readShort();
				frame[OFFSET_Y] = dis.readShort();
				frame[DELAY] = dis.readByte();
				frame[FLAGS] = dis.readByte();
				frame[MOVE] = dis.readShort();
				frame[LENGTH] = dis.readByte();
				frame[DURATION] = dis.readByte();
				for (int i = BODY_BOX; i < 16; i++) {
					frame[i] = dis.readShort();
				}
			}
		}
	}

	/**
	 * Reads animation.bin or uires_1.bin: a short count, a short that is skipped, then the
	 * animations.
	 */
	public static Animation[] readAll(DataInputStream dis) throws IOException {
		Animation[] list = new Animation[dis.readShort()];
		// The second short is read only to keep the stream in step.
		dis.readShort();
		for (int i = 0; i < list.length; i++) {
			list[i] = new Animation(dis);
		}
		return list;
	}

	public static void setSprites(Sprite[] set) {
		sprites = set;
	}

	public int getActionCount() {
		return frames.length;
	}

	public int getFrameCount(int action) {
		return frames[action].length;
	}

	public int getFrameDelay(int action, int frame) {
		return frames[action][frame][DELAY];
	}

	public boolean isLastFrame(int action, int frame) {
		// An index past the end is not counted as last.
		return frame == frames[action].length - 1;
	}

	/**
	 * Bits: 1 hit frame, 2 screen shake, 4 and 8 hero effects.
	 */
	public int getFrameFlags(int action, int frame) {
		return frames[action][frame][FLAGS];
	}

	/**
	 * Pixels moved on this frame.
	 */
	public int getFrameOffset(int action, int frame) {
		return frames[action][frame][MOVE];
	}

	public int getFrameLength(int action, int frame) {
		return frames[action][frame][LENGTH];
	}

	public int getFrameDuration(int action, int frame) {
		return frames[action][frame][DURATION];
	}

	/**
	 * A new {left, top, right, bottom} relative to the anchor, unflipped, so callers may change
	 * it: kind 1 the body box, any other kind the attack box. All zero means none.
	 */
	public short[] getBox(byte kind, int action, int frame) {
		short[] box = new short[4];
		// Kind 1 copies record slots 8 to 11; kind 0 or any other kind copies 12 to 15.
		System.arraycopy(frames[action][frame], kind == 1 ? BODY_BOX : ATTACK_BOX, box, 0, 4);
		return box;
	}

	/**
	 * Counts a tick; when the tick reaches the frame's delay it moves to the next frame, and past
	 * the last frame back to {0, 0}.
	 */
	public void updateFrame(int action, short[] st) {
		// The tick counts up first and is then compared with the delay. With delay 3 a frame shows
		// for 3 calls; a delay of 0 or 1 advances every call.
		st[1]++;
		if (st[1] >= frames[action][st[0]][DELAY]) {
			st[1] = 0;
			st[0]++;
			if (st[0] >= frames[action].length) {
				st[0] = 0;
			}
		}
	}

	public void drawFrame(Graphics g, int action, int frame, int x, int y, boolean flip) {
		draw(g, frames[action][frame], x, y, flip);
	}

	/**
	 * Draws a frame by its index counted over all frames of all actions in order.
	 */
	public void drawFrame(Graphics g, int rawFrameId, int x, int y, boolean flip) {
		int action = 0;
		// Skips whole actions until the index fits. With actions of 4 and 3 frames, raw id 5
		// becomes action 1, frame 1. The id must be below the total frame count.
		while (rawFrameId >= frames[action].length) {
			rawFrameId -= frames[action].length;
			action++;
		}
		draw(g, frames[action][rawFrameId], x, y, flip);
	}

	/**
	 * Scales and turns the frame (degrees, clockwise) about the anchor. It is mirrored only when
	 * the angle is 0.
	 */
	public void drawFrameScaled(Graphics g, int action, int frame, int x, int y, boolean flip, float scale, float angle) {
		short[] rec = frames[action][frame];
		Image image = imageOf(rec);
		if (image == null) {
			return;
		}
		int w = image.getWidth();
		int h = image.getHeight();
		// Rotation and mirroring are never combined; any non-zero angle draws unmirrored.
		flip = flip && angle == 0;
		// The image centre relative to the anchor, scaled and turned, is where the centre goes.
		// Whole-pixel halves match the centring of the draw, so scale 1 at angle 0 is exact.
		float cx = (flip ? -rec[OFFSET_X] - w + w / 2 : rec[OFFSET_X] + w / 2) * scale;
		float cy = (rec[OFFSET_Y] + h / 2) * scale;
		double rad = Math.toRadians(angle);
		double cos = Math.cos(rad);
		double sin = Math.sin(rad);
		// The scaled centre is turned by the angle about the anchor; transform 2 mirrors
		// horizontally.
		g.drawRegion(image, 0, 0, w, h, flip ? 2 : 0, x + (int) Math.round(cx * cos - cy * sin),
				y + (int) Math.round(cx * sin + cy * cos), Graphics.HCENTER | Graphics.VCENTER, scale, angle);
	}

	/**
	 * offs, when it holds two values, shifts the frame by offs[0], offs[1] (x mirrored with the
	 * frame). Null or a shorter array draws the plain frame.
	 */
	public void drawFrameWithOffsets(Graphics g, int action, int frame, int x, int y, boolean flip, short[] offs) {
		if (offs != null && offs.length >= 2) {
			// The x shift changes sign with the mirror so the offset stays on the frame's own
			// side.
			x += flip ? -offs[0] : offs[0];
			y += offs[1];
		}
		drawFrame(g, action, frame, x, y, flip);
	}

	/**
	 * Draws the frame in st[0], then advances st.
	 */
	public void drawAnimation(Graphics g, int action, short[] st, int x, int y, boolean flip) {
		// Drawing comes before the advance, so a fresh state {0, 0} shows frame 0 first.
		drawFrame(g, action, st[0], x, y, flip);
		updateFrame(action, st);
	}

	private static Image imageOf(short[] rec) {
		if (sprites == null || rec[SPRITE] < 0 || rec[SPRITE] >= sprites.length || sprites[rec[SPRITE]] == null) {
			return null;
		}
		return sprites[rec[SPRITE]].image;
	}

	/**
	 * The image's top-left is the anchor plus the frame offset; mirrored it is x - ox - width.
	 */
	private static void draw(Graphics g, short[] rec, int x, int y, boolean flip) {
		Image image = imageOf(rec);
		if (image == null) {
			return;
		}
		if (flip) {
			// Example: anchor x 100, offset 10, width 30 puts the mirrored image at 60 to 90, the
			// mirror of 110 to 140.
			g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 2, x - rec[OFFSET_X] - image.getWidth(),
					y + rec[OFFSET_Y], Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(image, x + rec[OFFSET_X], y + rec[OFFSET_Y], Graphics.TOP | Graphics.LEFT);
		}
	}
}
