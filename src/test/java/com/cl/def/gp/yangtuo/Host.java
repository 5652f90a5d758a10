/*
 * Runs the game activity under Robolectric for the tests and for Play. start clears the game's
 * static state and launches CMIDlet, and newGame goes on to the stage select. Input passes through
 * touch or key into the content view. Every tap or key ends with ticks, which advances the main
 * looper by CGame.frameMillis per tick and paints each frame, so state read after a call reflects
 * at least one game step. start must come first, because view, ticks and the input methods read
 * the activity and CMIDlet.display.
 */
package com.cl.def.gp.yangtuo;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.ui.game.CGame;
import com.ui.game.GameMenu;
import com.ui.game.MenuButton;
import com.ui.game.Painter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part for Play and the tests: starts CMIDlet, sends touches and keys to its view,
 * advances the game by whole ticks and draws the screen.
 */
public class Host
{
	/**
	 * Kept so callers can pause, stop and destroy the activity before they start a new Host.
	 */
	public ActivityController<CMIDlet>	controller;
	public CMIDlet						activity;
	// What each tick is drawn into.
	private final Bitmap				frame	= Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);

	public Host start() throws Exception
	{
		// The game's statics outlive a test in Robolectric's sandbox: start as a fresh process would.
		CMIDlet.display = null;
		AdunionIns.mInstanceAdunion = null;
		MenuButton.dialogVisible = false;
		// Screens are popped until getCurrentScreen reports below zero, which means the stack is
		// empty.
		while (GameMenu.getCurrentScreen() >= 0)
			GameMenu.popScreen();
		// The host decodes no media: every sound reads as an hour long.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		controller = Robolectric.buildActivity(CMIDlet.class).setup();
		activity = controller.get();
		// Runs whatever the activity's setup posted to the main looper before any input arrives.
		shadowOf(Looper.getMainLooper()).idle();
		return this;
	}

	View view()
	{
		// The game's view is the first child of the content frame. The result is null when no
		// content frame is found.
		return activity.findViewById(android.R.id.content) == null ? null
				: ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Runs and draws n ticks of the game loop; the loading thread is waited for first, as a device
	 * would.
	 */
	public void ticks(int n) throws InterruptedException
	{
		// Joining the loader means no tick runs while loading is still in progress. A null loader
		// means there is nothing to wait for.
		if (CGame.loader != null)
			CGame.loader.join();
		for (int i = 0; i < n; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(CGame.frameMillis, TimeUnit.MILLISECONDS);
			// A device draws every frame, and some animations advance as they are drawn.
			if (CMIDlet.display != null)
				CMIDlet.display.paintTo(new android.graphics.Canvas(frame));
		}
	}

	/**
	 * A touch at logical screen point (x, y), mapped to the view as the bridge maps it back.
	 */
	public void touch(int action, int x, int y)
	{
		View v = view();
		// The 480x320 logical screen is fitted into the view with its aspect ratio kept. For
		// example, a 960x800 view gives s = min(2, 2.5) = 2, ox = 0 and oy = (800 - 640) / 2 = 80,
		// so logical (10, 10) becomes (20, 100).
		float s = Math.min(v.getWidth() / 480f, v.getHeight() / 320f);
		// A view that has not been laid out has zero size. s then falls back to 1 rather than
		// zero, so points still differ by their logical offsets.
		if (s <= 0)
			s = 1;
		float ox = (v.getWidth() - 480 * s) / 2, oy = (v.getHeight() - 320 * s) / 2;
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, ox + x * s, oy + y * s, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		// Delivers anything the touch posted before the next event.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void tap(int x, int y) throws InterruptedException
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		// One tick after the release lets the game act on the tap before the caller asserts.
		ticks(1);
	}

	/**
	 * From the start to the stage select of a new game, answering the first-run dialog.
	 */
	public Host newGame() throws Exception
	{
		ticks(2);
		// The first-run settings dialog is up after two ticks and is answered yes. The tap at
		// (160, 170) then starts a new game from the title.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		tap(160, 170);
		return this;
	}

	/**
	 * A tap in the middle of a UI form cell.
	 */
	public void tapCell(int form, int cell) throws Exception
	{
		// r holds x, y, width and height, so a cell of {100, 40, 60, 20} is tapped at (130, 50).
		short[] r = Painter.getCellRect(form, cell);
		tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
	}

	public void key(int code) throws InterruptedException
	{
		View v = view();
		// A tick between down and up lets the game see the key held for one step.
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		ticks(1);
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	public Bitmap screen()
	{
		// Paints into a new bitmap rather than frame, so later ticks cannot overwrite the returned
		// image.
		Bitmap bm = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
		CMIDlet.display.paintTo(new android.graphics.Canvas(bm));
		return bm;
	}

	public File shot(String name) throws Exception
	{
		// The path is relative to the working directory; mkdirs creates the folder on first use.
		File f = new File("target/play/" + name + ".png");
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f))
		{
			screen().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	public Intent startedIntent()
	{
		// Each call takes the next started intent, so repeated calls drain the queue and return
		// null once none remain.
		return shadowOf(activity).getNextStartedActivity();
	}
}
