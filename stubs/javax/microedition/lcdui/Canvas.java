// Stand-in for the MIDP 2.0 javax.microedition.lcdui.Canvas: a 480x320 logical screen shown, scaled, through an Android View.
package javax.microedition.lcdui;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public abstract class Canvas extends Displayable {
	private final Object drawn = new Object();
	private boolean pending;
	private View view;
	// logical screen to view: view = logical * scale + (left, top)
	private float scale = 1;
	private float left;
	private float top;

	protected Canvas() {
	}

	protected abstract void paint(Graphics g);

	public final void repaint() {
		View v = view;
		if (v != null) {
			synchronized (drawn) {
				pending = true;
			}
			v.postInvalidate();
		}
	}

	/** Waits for a pending repaint; on the UI thread it cannot wait and returns. */
	public final void serviceRepaints() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			return;
		}
		synchronized (drawn) {
			if (pending) {
				try {
					// Waits at most 100 ms, while MIDP blocks until the pending paint has
					// returned.
					drawn.wait(100);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/**
	 * Always 480 by 320 here, while MIDP reports the size of the area the device shows; the View
	 * scales this fixed screen to fit.
	 */
	public int getWidth() {
		return 480;
	}

	public int getHeight() {
		return 320;
	}

	public void setFullScreenMode(boolean mode) {
		// the View always fills the Activity
	}

	protected void keyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void keyRepeated(int keyCode) {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerDragged(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	protected void showNotify() {
	}

	protected void hideNotify() {
	}

	/** Draws the logical screen into c, scaled uniformly to fit and centred, bars black. */
	public void paintTo(android.graphics.Canvas c) {
		fit(c.getWidth(), c.getHeight());
		draw(c);
	}

	private void fit(int w, int h) {
		scale = 1;
		left = 0;
		top = 0;
		if (w > 0 && h > 0) {
			scale = Math.min(w / 480f, h / 320f);
			left = (w - 480 * scale) / 2;
			top = (h - 320 * scale) / 2;
		}
	}

	private void draw(android.graphics.Canvas c) {
		int n = c.save();
		c.drawColor(0xFF000000);
		c.translate(left, top);
		c.scale(scale, scale);
		paint(new Graphics(c));
		c.restoreToCount(n);
	}

	void show(Activity activity) {
		// a Canvas can outlive its Activity: each Activity gets its own View
		if (view == null || view.getContext() != activity) {
			view = new Screen(activity);
		}
		activity.setContentView(view);
		view.requestFocus();
		showNotify();
	}

	void hide() {
		hideNotify();
	}

	// J2ME key code of an Android key, 0 for none
	private static int code(int key) {
		switch (key) {
		case KeyEvent.KEYCODE_DPAD_UP:
			return -1;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return -2;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return -3;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return -4;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return -5;
		case KeyEvent.KEYCODE_MENU:
			return -6;
		case KeyEvent.KEYCODE_BACK:
			return -7;
		case KeyEvent.KEYCODE_STAR:
			return '*';
		case KeyEvent.KEYCODE_POUND:
			return '#';
		}
		if (key >= KeyEvent.KEYCODE_0 && key <= KeyEvent.KEYCODE_9) {
			return '0' + key - KeyEvent.KEYCODE_0;
		}
		return 0;
	}

	private class Screen extends View {
		Screen(Activity activity) {
			super(activity);
			setFocusable(true);
			setFocusableInTouchMode(true);
		}

		@Override
		protected void onDraw(android.graphics.Canvas c) {
			fit(getWidth(), getHeight());
			draw(c);
			synchronized (drawn) {
				pending = false;
				drawn.notifyAll();
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			fit(getWidth(), getHeight());
			int x = Math.round((e.getX() - left) / scale);
			int y = Math.round((e.getY() - top) / scale);
			switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				pointerPressed(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				pointerDragged(x, y);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				pointerReleased(x, y);
				break;
			}
			return true;
		}

		@Override
		public boolean onKeyDown(int key, KeyEvent e) {
			int c = code(key);
			if (c == 0) {
				return super.onKeyDown(key, e);
			}
			if (e.getRepeatCount() > 0) {
				keyRepeated(c);
			} else {
				keyPressed(c);
			}
			return true;
		}

		@Override
		public boolean onKeyUp(int key, KeyEvent e) {
			int c = code(key);
			if (c == 0) {
				return super.onKeyUp(key, e);
			}
			keyReleased(c);
			return true;
		}
	}
}
