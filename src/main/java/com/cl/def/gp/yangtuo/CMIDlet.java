/*
 * Runs the game as a MIDlet hosted in an Android activity. onCreate builds a shared progress
 * spinner, picks the language from the default locale and then starts the ad singleton. startApp
 * creates the CGame screen once and makes it current. onResume and onDestroy pass on to
 * AdunionIns. The static midlet and display fields let game code reach the activity, and
 * destroyApp nulls them so that a later start builds a new game.
 */
package com.cl.def.gp.yangtuo;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ui.game.CGame;

import java.util.Locale;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet
{

	public static final int LANGUAGE_CHINESE = 1;

	public static final int LANGUAGE_JAPANESE = 2;

	public static final int LANGUAGE_KOREAN = 3;


	public static final int LANGUAGE_ENGLISH = 0;
	
	/**
	 * These suffixes are indexed by languageType, so LANGUAGE_ENGLISH (0) picks "_en" and
	 * LANGUAGE_CHINESE (1) picks "_zh".
	 */
	public static String[] lanEx = {"_en","_zh","_ja","_ko"};
	

	public static int languageType = LANGUAGE_ENGLISH;

	public static CMIDlet midlet;

	public static CGame display = null;

	static ProgressBar progressBar = null;

	public CMIDlet() {
		midlet = this;
		context = this;

	}

	private void initAds() {
		
		AdunionIns.GetInstance(CMIDlet.this).InitAds();

	}

	// shows the progress spinner for three seconds
	public static void showBar() {
		// Needs onCreate to have created progressBar first; it goes over the game's view, which
		// setContentView may have replaced. onTick keeps it visible each second.
		if (progressBar.getParent() == null) {
			midlet.addContentView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		progressBar.setVisibility(View.VISIBLE);

		new CountDownTimer(3000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFinish() {
				progressBar.setVisibility(View.GONE);
			}
		}.start();

	}

	@Override
	public void destroyApp(boolean unconditional) {
		midlet.notifyDestroyed();
		midlet = null;
		// Because display is now null, the next startApp builds a fresh CGame.
		display = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		// Created before super.onCreate, using the midlet the constructor stored, so showBar can
		// attach it later.
		progressBar = new ProgressBar(CMIDlet.midlet, null,
				android.R.attr.progressBarStyleLarge);

		setLanguage();
		super.onCreate(savedInstanceState);

		initAds();
	}

	@Override
	protected void onDestroy() {
		
		AdunionIns.GetInstance(CMIDlet.this).DestroyAd();

		super.onDestroy();

		
	}

	@Override
	protected void onResume() {
		super.onResume();

		AdunionIns.GetInstance(CMIDlet.this).ResumeAd();

	}

	 /**
	  * Only a default locale of "zh" changes the language; any other locale leaves languageType as
	  * it was, which is English by default.
	  */
	 public void setLanguage() {

	 if (Locale.getDefault().getLanguage().equals("zh")) {

			languageType = LANGUAGE_CHINESE;

		}
	 }

	@Override
	public void startApp() {
		if (display == null) {
			display = new CGame();
		}
		Display.getDisplay(CMIDlet.midlet).setCurrent(display);

	}

	@Override
	public void pauseApp() {
	}

}
