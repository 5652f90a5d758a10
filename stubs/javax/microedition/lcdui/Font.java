// Stand-in for the MIDP 2.0 javax.microedition.lcdui.Font, measured and drawn with android.graphics.Paint.
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.HashMap;

public class Font {
	public static final int FACE_SYSTEM = 0;
	public static final int FACE_PROPORTIONAL = 64;
	public static final int STYLE_PLAIN = 0;
	public static final int STYLE_BOLD = 1;
	public static final int STYLE_ITALIC = 2;
	public static final int SIZE_MEDIUM = 0;
	public static final int SIZE_SMALL = 8;
	public static final int SIZE_LARGE = 16;

	private static final HashMap<Integer, Font> fonts = new HashMap<Integer, Font>();

	// Graphics copies it to draw text
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int face;
	private final int style;
	private final int size;
	private final int height;
	private final int baseline;

	private Font(int face, int style, int size) {
		this.face = face;
		this.style = style;
		this.size = size;
		// px in the 480x320 logical screen
		paint.setTextSize(size == SIZE_SMALL ? 14 : size == SIZE_LARGE ? 20 : 16);
		// STYLE_BOLD and STYLE_ITALIC have the values of Typeface.BOLD and Typeface.ITALIC
		paint.setTypeface(Typeface.create(Typeface.DEFAULT, style & 3));
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		height = fm.descent - fm.ascent;
		baseline = -fm.ascent;
	}

	/**
	 * Any face, style and size is accepted and cached, while MIDP throws IllegalArgumentException
	 * for undefined values; the face never changes the typeface used.
	 */
	public static synchronized Font getFont(int face, int style, int size) {
		Integer key = (face << 16) | (style << 8) | size;
		Font f = fonts.get(key);
		if (f == null) {
			f = new Font(face, style, size);
			fonts.put(key, f);
		}
		return f;
	}

	public static Font getDefaultFont() {
		return getFont(FACE_SYSTEM, STYLE_PLAIN, SIZE_MEDIUM);
	}

	public int stringWidth(String s) {
		return Math.round(paint.measureText(s));
	}

	public int charWidth(char c) {
		return Math.round(paint.measureText(String.valueOf(c)));
	}

	public int getHeight() {
		return height;
	}

	public int getBaselinePosition() {
		return baseline;
	}

	public int getFace() {
		return face;
	}

	public int getStyle() {
		return style;
	}

	public int getSize() {
		return size;
	}
}
