// Stand-in for the MIDP 2.0 javax.microedition.lcdui.Image, holding an android.graphics.Bitmap.
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.IOException;
import java.io.InputStream;

public class Image {
	// mirror and clockwise turn of each MIDP Sprite TRANS_* value 0..7
	private static final boolean[] MIRROR = { false, true, true, false, true, false, false, true };
	private static final int[] TURN = { 0, 180, 0, 180, 270, 90, 270, 90 };

	private final Bitmap bitmap;

	private Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** Loads "/" + name from the class path. */
	public static Image createImage(String name) throws IOException {
		// The name is used without MIDP's leading slash, so "/a.png" would be looked up as
		// "//a.png".
		InputStream in = Image.class.getResourceAsStream("/" + name);
		if (in == null) {
			throw new IOException("no image " + name);
		}
		try {
			Bitmap b = BitmapFactory.decodeStream(in);
			if (b == null) {
				throw new IOException("cannot decode " + name);
			}
			return new Image(b);
		} finally {
			in.close();
		}
	}

	/** A transform outside 0..7 counts as none. */
	public static Image createImage(Image src, int x, int y, int w, int h, int transform) {
		// An invalid transform counts as none, while MIDP throws IllegalArgumentException.
		return new Image(Bitmap.createBitmap(src.bitmap, x, y, w, h, transform(transform), false));
	}

	/** A mutable image, white as in MIDP. */
	public static Image createImage(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFFFFFFFF);
		return new Image(b);
	}

	/** Mirror, then turn clockwise, about the origin. */
	static Matrix transform(int transform) {
		if (transform < 0 || transform > 7) {
			transform = 0;
		}
		Matrix m = new Matrix();
		if (MIRROR[transform]) {
			m.setScale(-1, 1);
		}
		m.postRotate(TURN[transform]);
		return m;
	}

	public Graphics getGraphics() {
		Graphics g = new Graphics(new android.graphics.Canvas(bitmap));
		g.setClip(0, 0, getWidth(), getHeight());
		return g;
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
