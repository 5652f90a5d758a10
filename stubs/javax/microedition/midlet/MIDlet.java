// Stand-in for the MIDP 2.0 javax.microedition.midlet.MIDlet, as an android.app.Activity whose resume and pause drive the MIDlet life cycle.
package javax.microedition.midlet;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import javax.microedition.lcdui.Display;

public abstract class MIDlet extends Activity {
	public static Context context;

	protected abstract void startApp();

	protected abstract void pauseApp();

	/**
	 * Nothing here calls it, while a MIDP platform calls destroyApp when it ends the MIDlet.
	 */
	protected abstract void destroyApp(boolean unconditional);

	/** Ends the Activity; destroyApp is not called. */
	public final void notifyDestroyed() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		context = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		startApp();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Display.getDisplay(this).hideCurrent();
		pauseApp();
	}
}
