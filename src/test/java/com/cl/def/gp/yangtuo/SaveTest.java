/*
 * Checks that saving inside a stage survives an activity restart, and that a failed overwrite
 * reports its error and then goes away. saveInTheFirstSlot walks from a running stage through the
 * tab and system menus to screen 111 and saves in slot 1. The first test changes statics, saves,
 * clears them, restarts and loads, so the asserted values can only come back from the save. The
 * second test makes the save file unwritable before overwriting it.
 */
package com.cl.def.gp.yangtuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ui.game.CGame;
import com.ui.game.GameMenu;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Saving inside a stage from the system menu and loading it from the title after a restart.
 */
@RunWith(BridgeRunner.class)
public class SaveTest
{
	/** From a stage through the tab and system menus to the save screen, saving in slot 1. */
	static void saveInTheFirstSlot(Host host) throws Exception
	{
		host.tap(456, 220);
		host.tap(240, 214);
		host.tap(240, 214);
		host.tap(240, 120);
		host.tap(240, 120);
		// Screen 111 is the save screen reached from the system menu.
		assertEquals(111, GameMenu.getCurrentScreen());
		host.tap(240, 80);
		host.tap(240, 80);
	}

	@Test
	public void saveThenLoadAfterARestartAndEmptySlotAnswers() throws Exception
	{
		Host host = new Host().start().newGame();
		// Rated before entering the stage so that the loaded game has to bring this rating back.
		CGame.stageRatings[0] = 2;
		host.tap(110, 150);
		host.tap(104, 104);
		host.tap(104, 104);
		CGame.hero.stats[11] = 77;
		saveInTheFirstSlot(host);
		assertTrue(CGame.saveSlotUsed[0]);
		assertFalse(CGame.saveSlotUsed[1]);
		host.controller.pause().stop().destroy();
		// Clearing the rating and the hero after destroying the activity means the later
		// assertions prove a load happened.
		CGame.stageRatings[0] = 0;
		CGame.hero = null;

		host = new Host().start();
		host.ticks(2);
		assertTrue(CGame.saveSlotUsed[0]);
		// (320, 170) on the title opens the load screen, screen 13.
		host.tap(320, 170);
		assertEquals(13, GameMenu.getCurrentScreen());
		host.tap(240, 160);
		host.tap(240, 160);
		// The row at (240, 160) does not load: it opens a dialog in state 13, which the tap at
		// (20, 312) closes. (240, 80) then loads slot 1.
		assertTrue(GameMenu.dialogActive);
		assertEquals(13, CGame.gameState);
		host.tap(20, 312);
		assertFalse(GameMenu.dialogActive);
		host.tap(240, 80);
		host.tap(240, 80);
		assertEquals(4, CGame.gameState);
		assertEquals(2, CGame.stageRatings[0]);
		assertEquals(77, CGame.hero.stats[11]);
		// The stage comes back as it was saved, along with the hero: the points and actor 4's
		// level and state flag 8.
		assertEquals(4, CGame.upgradePoints);
		assertEquals(1, CGame.getActor(4).stats[0]);
		assertTrue(CGame.getActor(4).hasStateFlag(8));
	}

	@Test
	public void aFailedOverwriteShowsItsErrorOnceAndItCloses() throws Exception
	{
		Host host = new Host().start().newGame();
		host.tap(110, 150);
		saveInTheFirstSlot(host);
		assertTrue(CGame.saveSlotUsed[0]);
		host.tap(20, 312);
		assertFalse(GameMenu.dialogActive);
		// The save file can no longer be written: a folder stands in its place.
		java.io.File save = host.activity.getFileStreamPath("def_monkey_Name1");
		// Both steps must succeed, or the test cannot trust that the next save fails.
		assertTrue(save.delete() && save.mkdir());
		host.tap(240, 80);
		assertTrue(GameMenu.dialogActive);
		host.tap(20, 312);
		// The error stays up after the first close tap. It takes a second tap and two ticks to
		// close, leaving the save screen.
		assertTrue(GameMenu.dialogActive);
		host.tap(20, 312);
		host.ticks(2);
		assertFalse(GameMenu.dialogActive);
		assertEquals(111, GameMenu.getCurrentScreen());
	}
}
