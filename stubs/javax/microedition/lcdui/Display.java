// Stand-in for the MIDP 2.0 javax.microedition.lcdui.Display: shows a Displayable as the content of the MIDlet's Activity.
package javax.microedition.lcdui;

import javax.microedition.midlet.MIDlet;

public class Display {
	private static Display display;
	private MIDlet midlet;
	private Displayable current;

	private Display() {
	}

	/** One Display, bound to the MIDlet (Activity) last passed in. */
	public static synchronized Display getDisplay(MIDlet m) {
		if (display == null) {
			display = new Display();
		}
		display.midlet = m;
		return display;
	}

	public void setCurrent(final Displayable d) {
		// A null argument is ignored here, while in MIDP it asks to move the application to the
		// background.
		if (d == null) {
			return;
		}
		current = d;
		final MIDlet m = midlet;
		m.runOnUiThread(new Runnable() {
			public void run() {
				d.show(m);
			}
		});
	}

	public Displayable getCurrent() {
		return current;
	}

	/** Tells the current Displayable it is hidden (MIDlet.onPause). */
	public void hideCurrent() {
		if (current != null) {
			current.hide();
		}
	}
}
