/*
 * Exercises the in-stage menus end to end: the tab menu's system page (resume, sound, back to the
 * title), the skill screen and the quest list. Each test starts a fresh Host, enters a stage at
 * (110, 150) and then checks CGame, GameMenu and SoundManager statics after each input. Menu items
 * are mostly tapped twice in a row, as the assertions only expect a change after the second tap.
 */
package com.cl.def.gp.yangtuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ui.game.CGame;
import com.ui.game.GameMenu;
import com.ui.game.GameText;
import com.ui.game.MenuButton;
import com.ui.game.SkillTable;
import com.ui.game.SoundManager;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The pause and system menu during a stage, through CMIDlet and the game loop.
 */
@RunWith(BridgeRunner.class)
public class MenuTest
{
	@Test
	public void systemMenuResumesTogglesSoundAndGoesBackToTheTitle() throws Exception
	{
		Host host = new Host().start().newGame();
		host.tap(110, 150);
		host.tap(456, 220);
		assertEquals(9, CGame.gameState);
		int money = CGame.upgradePoints, tick = CGame.getActor(CGame.waveUnitId).stats[23];
		// 200 ticks in state 9 leave the wave unit's stats[23] unchanged, showing that the stage
		// does not advance while this menu is up.
		host.ticks(200);
		assertEquals(tick, CGame.getActor(CGame.waveUnitId).stats[23]);
		host.tap(240, 214);
		host.tap(240, 214);
		assertEquals(7, CGame.gameState);
		assertEquals(14, GameMenu.getCurrentScreen());
		host.tap(240, 156);
		host.tap(240, 156);
		assertFalse(SoundManager.musicEnabled);
		host.tap(240, 84);
		host.tap(240, 84);
		assertEquals(4, CGame.gameState);
		// Resuming through (240, 84) returns to state 4 with upgradePoints as they were before the
		// menu opened.
		assertEquals(money, CGame.upgradePoints);
		host.tap(456, 220);
		host.tap(240, 214);
		host.tap(240, 214);
		host.tap(240, 192);
		host.tap(240, 192);
		assertTrue(MenuButton.dialogVisible);
		assertEquals(GameText.backToMenuPrompts[0], MenuButton.message);
		// (350, 202) dismisses the prompt and stays in state 7. The repeated prompt is then
		// answered at (130, 202), which leads to the title state 2.
		host.tap(350, 202);
		assertEquals(7, CGame.gameState);
		host.tap(240, 192);
		host.tap(130, 202);
		assertEquals(2, CGame.gameState);
	}

	@Test
	public void skillsNeedPointsAndALearnedGroupAndStopAtTheTopRank() throws Exception
	{
		Host host = new Host().start().newGame();
		host.tap(110, 150);
		host.key(KeyEvent.KEYCODE_MENU);
		host.tap(240, 164);
		host.tap(240, 164);
		assertEquals(7, GameMenu.getCurrentScreen());
		// With no points, the first DPAD_CENTER opens a dialog and leaves stats[51] at 0, and the
		// next press closes it.
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(GameMenu.dialogActive);
		assertEquals(0, CGame.hero.stats[51]);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// Granting 30 points lets the four presses learn rank 1 of skill 0, which spends some of
		// them.
		CGame.hero.stats[24] = 30;
		for (int i = 0; i < 4; i++)
			host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(1, SkillTable.getLevel(0));
		int points = CGame.hero.stats[24];
		assertTrue(points < 30);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// Forcing the group to rank 4 makes the next press answer with a dialog instead of
		// spending points.
		SkillTable.levels[0][0] = 4;
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(GameMenu.dialogActive);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		// The next group down still opens a dialog, and the assertions show no points spent and
		// stats[52] still 0.
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(GameMenu.dialogActive);
		assertEquals(points, CGame.hero.stats[24]);
		assertEquals(0, CGame.hero.stats[52]);
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(7, GameMenu.getCurrentScreen());
	}

	@Test
	public void aTapOnAScrolledQuestListPicksTheRowItShows() throws Exception
	{
		Host host = new Host().start().newGame();
		host.tap(110, 150);
		CGame.questStates = new short[7];
		// Fourteen texts hold two per quest ("Quest 0" twice, up to "Quest 6"), matching the seven
		// quest states.
		CGame.questTexts = new String[14];
		for (int i = 0; i < 14; i++)
			CGame.questTexts[i] = "Quest " + i / 2;
		host.key(KeyEvent.KEYCODE_STAR);
		assertEquals(8, GameMenu.getCurrentScreen());
		for (int i = 0; i < 5; i++)
			host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		// Five DOWN presses scroll the list to index 5. Tapping cell 11 then picks index 1 and
		// cell 15 picks index 5, so the tapped cell, not the scroll position, decides the row.
		assertEquals(5, GameMenu.getIndexValue(GameMenu.questCursor));
		host.tapCell(11, 11);
		assertEquals(1, GameMenu.getIndexValue(GameMenu.questCursor));
		host.tapCell(11, 15);
		assertEquals(5, GameMenu.getIndexValue(GameMenu.questCursor));
	}
}
