/*
 * Covers the stage select and a running stage: unlocking, waves that cost lives, tower building
 * and upgrading, coin pickup, winning, hero skills, a swiped panel, bullets and difficulty. Each
 * test starts from a new game at the stage select in state 8. tower(n) and walkers find actors by
 * scanning CGame.actors. Most tests tick until the game leaves state 4, capped at 1500 ticks.
 */
package com.cl.def.gp.yangtuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ui.game.Actor;
import com.ui.game.BuffNotice;
import com.ui.game.CGame;
import com.ui.game.GameObject;
import com.ui.game.PathWalker;
import com.ui.game.ScrollPanel;
import com.ui.game.SkillActor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Stage select and playing a stage, through CMIDlet and the game loop.
 */
@RunWith(BridgeRunner.class)
public class StageTest
{
	Host host;

	/** A new game from the title, at the stage select. */
	@Before
	public void newGame() throws Exception
	{
		host = new Host().start().newGame();
		assertEquals(8, CGame.gameState);
	}

	static SkillActor tower(int n)
	{
		// Counts SkillActors in list order and returns the n-th from zero, so tower(1) skips the
		// first one. The result is null when there are fewer.
		for (Actor a : CGame.actors)
			if (a instanceof SkillActor && n-- == 0)
				return (SkillActor) a;
		return null;
	}

	static int walkers()
	{
		int n = 0;
		// Only PathWalkers carrying state flag 8 are counted.
		for (Actor a : CGame.actors)
			if (a instanceof PathWalker && a.hasStateFlag(8))
				n++;
		return n;
	}

	@Test
	public void lockedStageStaysClosedUntilTheOneBeforeHasStars() throws Exception
	{
		host.tap(240, 150);
		assertEquals(8, CGame.gameState);
		// Without stars on stage 1 the tap at (240, 150) stays on the select. With a rating of 2
		// it enters stage index 1.
		CGame.stageRatings[0] = 2;
		host.tap(240, 150);
		assertEquals(4, CGame.gameState);
		assertEquals(1, CGame.currentStage);
	}

	@Test
	public void walkersComeInWavesAndTakeLivesUntilTheStageIsLost() throws Exception
	{
		host.tap(110, 150);
		assertEquals(4, CGame.gameState);
		Actor base = CGame.getActor(CGame.waveUnitId);
		// The base starts with stats[23] at 3. The loop records the most walkers seen at once
		// until the stage ends.
		assertEquals(3, base.stats[23]);
		int seen = 0;
		for (int t = 0; t < 1500 && CGame.gameState == 4; t++)
		{
			host.ticks(1);
			seen = Math.max(seen, walkers());
		}
		assertTrue(seen >= 2);
		assertEquals(6, CGame.sceneStep);
		assertEquals(5, CGame.gameState);
		// A loss leaves state 5, stats[23] at 0 and no stars.
		assertEquals(0, base.stats[23]);
		assertEquals(0, CGame.stageRatings[0]);
		host.tap(320, 270);
		assertEquals(8, CGame.gameState);
	}

	@Test
	public void towersBuildUpgradeAndRefuseWithoutMoney() throws Exception
	{
		host.tap(110, 150);
		SkillActor t = tower(0);
		host.tap(40, 290);
		assertEquals(20, CGame.upgradePoints);
		// Building costs 10 (20 to 10) and the first upgrade 6 (10 to 4). With 4 left, a further
		// upgrade and a second build are both refused.
		host.tap(t.attributes[8], t.attributes[9]);
		assertTrue(t.hasStateFlag(8));
		assertEquals(10, CGame.upgradePoints);
		host.tap(t.attributes[8], t.attributes[9]);
		assertEquals(1, t.stats[0]);
		assertEquals(4, CGame.upgradePoints);
		host.tap(t.attributes[8], t.attributes[9]);
		assertEquals(1, t.stats[0]);
		SkillActor u = tower(1);
		host.tap(u.attributes[8], u.attributes[9]);
		assertFalse(u.hasStateFlag(8));
		assertEquals(4, CGame.upgradePoints);
	}

	@Test
	public void killsDropCoinsThatATapCollectsAndTheStageIsWon() throws Exception
	{
		host.tap(110, 150);
		host.tap(tower(0).attributes[8], tower(0).attributes[9]);
		host.tap(tower(1).attributes[8], tower(1).attributes[9]);
		Actor coin = null;
		// Waits up to 800 ticks for any drop and keeps the last filled slot found in that tick.
		for (int t = 0; t < 800 && coin == null; t++)
		{
			host.ticks(1);
			for (Actor s : CGame.slots)
				if (s != null)
					coin = s;
		}
		assertNotNull(coin);
		host.ticks(8);
		int money = CGame.upgradePoints;
		host.tap(coin.attributes[8], coin.attributes[9]);
		host.ticks(10);
		// Collecting the coin adds 3 points.
		assertEquals(money + 3, CGame.upgradePoints);
		for (int t = 0; t < 1500 && CGame.gameState == 4; t++)
			host.ticks(1);
		assertEquals(6, CGame.gameState);
		assertEquals(3, CGame.stageRatings[0]);
		// A win gives state 6, three stars and at least 10 gold on the hero.
		assertTrue(CGame.hero.stats[11] >= 10);
		host.tap(320, 270);
		host.tap(240, 150);
		assertEquals(1, CGame.currentStage);
	}

	@Test
	public void heroSkillButtonSetsABuffAndItsCooldownBlocksASecondOne() throws Exception
	{
		host.tap(110, 150);
		short[] haste = com.ui.game.Hero.skillButtons[0], weak = com.ui.game.Hero.skillButtons[1];
		// Each button's first two entries are its top-left corner, so the taps land 4 pixels
		// inside.
		host.tap(haste[0] + 4, haste[1] + 4);
		assertTrue(CGame.hero.statusFlags[3]);
		assertTrue(BuffNotice.visible);
		assertEquals(2, BuffNotice.kind);
		// The second skill is refused right after the first. After 180 ticks the same tap sets
		// statusFlags[5].
		host.tap(weak[0] + 4, weak[1] + 4);
		assertFalse(CGame.hero.statusFlags[5]);
		host.ticks(180);
		host.tap(weak[0] + 4, weak[1] + 4);
		assertTrue(CGame.hero.statusFlags[5]);
		assertEquals(1, BuffNotice.kind);
	}

	@Test
	public void aSwipeOntoAFullLastPageKeepsTheItemUnderTheCursor() throws Exception
	{
		ScrollPanel p = ScrollPanel.create(ScrollPanel.MODE_HSELECTOR, new short[] { 40, 80, 400, 150 }, 6, 1, 3);
		p.press(300, 150);
		p.drag(100, 150);
		p.release(100, 150);
		// A swipe from x 300 to 100 ends with index 3 selected.
		assertEquals(3, p.getSelectedIndex());
	}

	@Test
	public void aHomingBulletWhoseTargetIsGoneEndsOnceOutsideTheView() throws Exception
	{
		host.tap(110, 150);
		SkillActor t = tower(0), gone = tower(1);
		gone.addFlag(256);
		// The bullet aimed at a flagged tower leaves no active objects after one tick. The same
		// spawn with 100 in place of -100 and a live target still returns an object.
		GameObject.spawn(null, 265, t.attributes[6], 20, -1, 19, -100, 100, 0, 0, 0, 24, 10, t, gone, false, 50);
		host.ticks(1);
		assertEquals(0, GameObject.activeCount);
		assertNotNull(GameObject.spawn(null, 265, t.attributes[6], 20, -1, 19, 100, 100, 0, 0, 0, 24, 10, t, t, false, 50));
	}

	@Test
	public void aFlawlessClearAtAHigherDifficultyStillGivesThreeStars() throws Exception
	{
		// Restored in finally, because Host.start doesn't reset difficulty and the static would
		// leak into later tests.
		CGame.difficulty = 1;
		try
		{
			host.tap(110, 150);
			host.tap(tower(0).attributes[8], tower(0).attributes[9]);
			host.tap(tower(1).attributes[8], tower(1).attributes[9]);
			for (int t = 0; t < 1500 && CGame.gameState == 4; t++)
				host.ticks(1);
			assertEquals(6, CGame.gameState);
			// The base keeps 8 at difficulty 1, against 3 at the start of the walkers test, and
			// the clear still gives three stars.
			assertEquals(8, CGame.getActor(CGame.waveUnitId).stats[23]);
			assertEquals(3, CGame.stageRatings[0]);
		}
		finally
		{
			CGame.difficulty = 0;
		}
	}
}
