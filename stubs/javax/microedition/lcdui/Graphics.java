// Stand-in for the MIDP 2.0 javax.microedition.lcdui.Graphics, drawing on android.graphics.
package javax.microedition.lcdui;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class Graphics {
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	private final android.graphics.Canvas canvas;
	// save count to go back to before each setClip, which replaces the clip
	private final int base;
	private final Paint fill = new Paint();
	private final Paint stroke = new Paint();
	private final Paint text = new Paint();
	private int color;
	private Font font;

	public Graphics(android.graphics.Canvas canvas) {
		this.canvas = canvas;
		base = canvas.getSaveCount();
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeWidth(1);
		setColor(0);
		setFont(Font.getDefaultFont());
		setClip(0, 0, 480, 320);
	}

	public int getColor() {
		return color;
	}

	public void setColor(int rgb) {
		color = rgb & 0xFFFFFF;
		fill.setColor(0xFF000000 | color);
		stroke.setColor(0xFF000000 | color);
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font == null ? Font.getDefaultFont() : font;
	}

	public void setClip(int x, int y, int w, int h) {
		canvas.restoreToCount(base);
		canvas.save();
		canvas.clipRect(x, y, x + w, y + h);
	}

	public void fillRect(int x, int y, int w, int h) {
		if (w > 0 && h > 0) {
			canvas.drawRect(x, y, x + w, y + h, fill);
		}
	}

	// covers w + 1 by h + 1 pixels, as in MIDP
	public void drawRect(int x, int y, int w, int h) {
		if (w >= 0 && h >= 0) {
			canvas.drawRect(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f, stroke);
		}
	}

	/**
	 * Anchors are not checked, while MIDP throws IllegalArgumentException for an illegal one; any
	 * bits are read here, HCENTER winning over RIGHT.
	 */
	public void drawImage(Image img, int x, int y, int anchor) {
		canvas.drawBitmap(img.getBitmap(), left(x, img.getWidth(), anchor), top(y, img.getHeight(), anchor), null);
	}

	public void drawString(String s, int x, int y, int anchor) {
		text.set(font.paint);
		text.setColor(0xFF000000 | color);
		float w = text.measureText(s);
		float tx = (anchor & HCENTER) != 0 ? x - w / 2 : (anchor & RIGHT) != 0 ? x - w : x;
		int ty = y;
		if ((anchor & BASELINE) == 0) {
			// MIDP anchors the box; Android draws at the baseline
			ty = top(y, font.getHeight(), anchor) + font.getBaselinePosition();
		}
		canvas.drawText(s, tx, ty, text);
	}

	public void drawChar(char c, int x, int y, int anchor) {
		drawString(String.valueOf(c), x, y, anchor);
	}

	/**
	 * A region reaching past the image is clamped, as in the longer form, while MIDP throws
	 * IllegalArgumentException.
	 */
	public void drawRegion(Image src, int xs, int ys, int w, int h, int transform, int xd, int yd, int anchor) {
		drawRegion(src, xs, ys, w, h, transform, xd, yd, anchor, 1f, 0f);
	}

	/**
	 * drawRegion, then scaled by scale and turned by rotationDegrees (clockwise) about (xd, yd).
	 * A region reaching past the image is moved back inside it.
	 */
	public void drawRegion(Image src, int xs, int ys, int w, int h, int transform, int xd, int yd, int anchor, float scale, float rotationDegrees) {
		w = Math.min(w, src.getWidth());
		h = Math.min(h, src.getHeight());
		xs = Math.max(0, Math.min(xs, src.getWidth() - w));
		ys = Math.max(0, Math.min(ys, src.getHeight() - h));
		RectF r = new RectF(xs, ys, xs + w, ys + h);
		Matrix m = Image.transform(transform);
		RectF d = new RectF(r);
		m.mapRect(d);
		m.postTranslate(left(xd, (int) d.width(), anchor) - d.left, top(yd, (int) d.height(), anchor) - d.top);
		m.postScale(scale, scale, xd, yd);
		m.postRotate(rotationDegrees, xd, yd);
		canvas.save();
		canvas.concat(m);
		canvas.drawBitmap(src.getBitmap(), new Rect(xs, ys, xs + w, ys + h), r, null);
		canvas.restore();
	}

	private static int left(int x, int w, int anchor) {
		return (anchor & HCENTER) != 0 ? x - w / 2 : (anchor & RIGHT) != 0 ? x - w : x;
	}

	private static int top(int y, int h, int anchor) {
		return (anchor & VCENTER) != 0 ? y - h / 2 : (anchor & BOTTOM) != 0 ? y - h : y;
	}
}
