/*
 * Launches CMIDlet and checks the loading screen, the title buttons, the first-run settings
 * dialog, the kept sound setting and localized prompts. A fresh Host is started before each test.
 * toTitle ticks to the title and answers the dialog only when it shows. Tests that restart destroy
 * the activity first so the new Host sees what the previous run wrote.
 */
package com.cl.def.gp.yangtuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;

import com.ui.game.CGame;
import com.ui.game.GameMenu;
import com.ui.game.GameText;
import com.ui.game.LevelData;
import com.ui.game.MenuButton;
import com.ui.game.Painter;
import com.ui.game.SkillTable;
import com.ui.game.SoundManager;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Launch, title, first-run settings and sound, run through CMIDlet as a user would.
 */
@RunWith(BridgeRunner.class)
public class TitleTest
{
	Host host;

	@Before
	public void launch() throws Exception
	{
		host = new Host().start();
	}

	/** Starts and reaches the title, answering the first-run settings dialog. */
	void toTitle() throws Exception
	{
		// 30 ticks reach the title, state 2. The dialog check lets this also work on runs where no
		// dialog appears.
		host.ticks(30);
		assertEquals(2, CGame.gameState);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (d != null && d.isShowing())
		{
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			host.ticks(1);
		}
	}

	@Test
	public void launchShowsLoadingThenTitleWithLoadedData() throws Exception
	{
		assertEquals(0, CGame.gameState);
		// Taken in state 0 and compared at pixel (240, 208) with the title, to show the screen
		// changed.
		Bitmap loading = host.screen();
		host.ticks(30);
		assertEquals(2, CGame.gameState);
		assertEquals(100, CGame.shownProgress);
		assertNotNull(Painter.cells);
		assertNotNull(SkillTable.rankNames[3][4]);
		assertTrue(LevelData.nameCount >= 12);
		assertNotNull(CGame.animations[0]);
		assertTrue(loading.getPixel(240, 208) != host.screen().getPixel(240, 208));
	}

	@Test
	public void exitPromptNoKeepsRunningYesFinishes() throws Exception
	{
		toTitle();
		host.tap(320, 266);
		assertTrue(MenuButton.dialogVisible);
		// The prompt is picked by CMIDlet.languageType.
		assertEquals(GameText.exitPrompts[CMIDlet.languageType], MenuButton.message);
		// (330, 199) answers no and keeps running. BACK reopens the prompt, and (150, 199)
		// finishes the activity and clears CMIDlet.midlet.
		host.tap(330, 199);
		assertFalse(MenuButton.dialogVisible);
		assertFalse(host.activity.isFinishing());
		host.key(android.view.KeyEvent.KEYCODE_BACK);
		assertTrue(MenuButton.dialogVisible);
		host.tap(150, 199);
		assertTrue(host.activity.isFinishing());
		assertNull(CMIDlet.midlet);
	}

	@Test
	public void moreGamesAndRateOpenTheirPages() throws Exception
	{
		toTitle();
		host.tap(320, 218);
		Intent more = host.startedIntent();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertTrue(more.getDataString().startsWith("http"));
		host.tap(160, 266);
		// The rate button opens the store page for this package.
		assertEquals("market://details?id=com.cl.def.gp.yangtuo", host.startedIntent().getDataString());
	}

	@Test
	public void startAndContinueLeaveTheTitle() throws Exception
	{
		toTitle();
		host.tap(160, 170);
		assertEquals(8, CGame.gameState);
		// setState(2) returns to the title without input before Continue is tried.
		CGame.setState(2);
		host.tap(320, 170);
		assertEquals(13, CGame.gameState);
		assertEquals(13, GameMenu.getCurrentScreen());
		host.key(android.view.KeyEvent.KEYCODE_BACK);
		assertEquals(2, CGame.gameState);
	}

	@Test
	public void settingsDialogOnlyOnFirstRun() throws Exception
	{
		host.ticks(30);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.ticks(1);
		assertFalse(d.isShowing());
		host.controller.pause().stop().destroy();
		// Cleared so that a dialog found after the restart could only come from the second run;
		// null shows none appeared.
		ShadowAlertDialog.reset();
		host = new Host().start();
		host.ticks(30);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void soundToggleStopsMusicAndIsKept() throws Exception
	{
		toTitle();
		assertTrue(SoundManager.musicEnabled);
		assertNotNull(SoundManager.currentMusic);
		host.tap(160, 218);
		assertFalse(SoundManager.musicEnabled);
		assertFalse(SoundManager.soundEnabled);
		host.controller.pause().stop().destroy();
		host = new Host().start();
		host.ticks(30);
		// Sound stays off after the restart, so the setting is stored; the same tap turns it back
		// on.
		assertFalse(SoundManager.musicEnabled);
		host.tap(160, 218);
		assertTrue(SoundManager.soundEnabled);
	}

	@Test
	public void chineseLocaleGivesChinesePrompts() throws Exception
	{
		host.controller.pause().stop().destroy();
		// The locale is set before start. Both it and languageType are restored in finally,
		// because the statics outlive the test.
		Locale.setDefault(Locale.CHINA);
		try
		{
			host = new Host().start();
			toTitle();
			host.tap(320, 266);
			assertEquals("是否退出游戏 ?", MenuButton.message);
		}
		finally
		{
			Locale.setDefault(Locale.US);
			CMIDlet.languageType = CMIDlet.LANGUAGE_ENGLISH;
		}
	}
}
