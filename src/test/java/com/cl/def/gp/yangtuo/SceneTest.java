/*
 * Runs the forest scene: a walker that moves after a tap, a timed flag, a cutscene moving the
 * barrel, an exit to scene 0, a chest, combat, and walkers gated by trigger kind. enterForest sets
 * the rating that opens the forest and enters it before every test. drops counts filled
 * CGame.slots. walker clones the forest walker's record with a new id and trigger, then registers
 * it.
 */
package com.cl.def.gp.yangtuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.ui.game.Actor;
import com.ui.game.CGame;
import com.ui.game.WaveUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The forest scene: walker, area, dialog, chest, cutscene and checkpoint, through CMIDlet and
 * the game loop.
 */
@RunWith(BridgeRunner.class)
public class SceneTest
{
	Host host;

	/** A new game with stage 2 cleared enters the forest from the stage select. */
	@Before
	public void enterForest() throws Exception
	{
		host = new Host().start().newGame();
		// A rating on stage 2 opens the forest button at (370, 150) on the stage select.
		CGame.stageRatings[1] = 1;
		host.tap(370, 150);
		assertEquals(2, CGame.currentScene);
	}

	static int drops()
	{
		int n = 0;
		// Counts filled entries; empty entries are null.
		for (Actor s : CGame.slots)
			if (s != null)
				n++;
		return n;
	}

	@Test
	public void theForestPlaysItsWalkerDialogCutsceneAndCheckpoint() throws Exception
	{
		Actor walker = CGame.getActor(2), barrel = CGame.getActor(6);
		// The walker's attributes[3] is 10 before the tap, and 9 once it has been set moving.
		assertEquals(10, walker.attributes[3]);
		host.tap(220, 120);
		host.ticks(50);
		assertTrue(CGame.questVars[0] >= 0);
		assertEquals(9, walker.attributes[3]);
		assertFalse(walker.attributes[8] == 88 && walker.attributes[9] == 264);
		assertEquals(1, CGame.getActor(9).attributes[3]);
		assertEquals(0, CGame.flags[3]);
		host.ticks(70);
		assertEquals(1, CGame.flags[3]);
		host.tap(300, 200);
		// Waits at most 40 ticks for the cutscene state 12 and stops as soon as it starts.
		for (int i = 0; i < 40 && CGame.gameState != 12; i++)
			host.ticks(1);
		assertEquals(12, CGame.gameState);
		host.ticks(30);
		// During the cutscene the barrel's x follows 300 plus scriptTick, and it ends at 360 when
		// the state returns to 4.
		assertEquals(300 + CGame.scriptTick, barrel.attributes[8]);
		host.ticks(40);
		assertEquals(4, CGame.gameState);
		assertEquals(360, barrel.attributes[8]);
		host.tap(440, 280);
		host.ticks(60);
		// The exit at (440, 280) leads, after 60 ticks, back to scene 0 with a WaveUnit and 20
		// points.
		assertEquals(0, CGame.currentScene);
		assertEquals(4, CGame.gameState);
		assertTrue(CGame.getActor(CGame.waveUnitId) instanceof WaveUnit);
		assertEquals(20, CGame.upgradePoints);
	}

	@Test
	public void theChestOpensOnceWithTheFireKeyNearTheHero() throws Exception
	{
		Actor chest = CGame.getActor(5);
		host.tap(120, 40);
		host.ticks(60);
		// Away from the chest the fire key leaves it closed (attributes[3] 0). Near it, the key
		// opens it to 2 and makes drops, and a third press changes neither.
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.ticks(10);
		assertEquals(0, chest.attributes[3]);
		host.tap(190, 205);
		host.ticks(80);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.ticks(10);
		assertEquals(2, chest.attributes[3]);
		int n = drops();
		assertTrue(n > 0);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.ticks(10);
		assertEquals(2, chest.attributes[3]);
		assertEquals(n, drops());
	}

	@Test
	public void theHerosFireKeyAttackDefeatsTheWalkerForALevelAndSkillPoints() throws Exception
	{
		Actor w = CGame.getActor(2);
		// At most 12 rounds: tap the walker's position, tick to reach it, press fire, tick. The
		// loop ends as soon as stats[4] reaches 0.
		for (int k = 0; k < 12 && w.stats[4] > 0; k++)
		{
			host.tap(w.attributes[8], w.attributes[9]);
			host.ticks(15);
			host.key(KeyEvent.KEYCODE_DPAD_CENTER);
			host.ticks(6);
		}
		assertEquals(0, w.stats[4]);
		assertEquals(2, CGame.hero.stats[0]);
		assertEquals(168, CGame.hero.stats[24]);
	}

	/** The forest walker's record with another trigger kind and parameter, under a new id. */
	static Actor walker(int id, int kind, int param, int target)
	{
		// The scene's record is cloned so that it stays unchanged; fields 1 and 16 to 18 take the
		// new id, kind, parameter and target.
		short[] p = CGame.sceneActors[2][2].clone();
		p[1] = (short) id;
		p[16] = (short) kind;
		p[17] = (short) param;
		p[18] = (short) target;
		Actor a = CGame.createActor(p);
		// Run after createActor so the new actor takes part in the next ticks.
		CGame.refreshActors();
		return a;
	}

	@Test
	public void walkersWaitForTheirTriggerKind() throws Exception
	{
		// Kind 3 with target 6 waits until actor 6 carries flag 256, while kind 6 does not move
		// within these 40 ticks.
		Actor afterBarrel = walker(20, 3, 0, 6), never = walker(21, 6, 0, -1);
		host.ticks(20);
		assertEquals(10, afterBarrel.attributes[3]);
		CGame.getActor(6).addFlag(256);
		host.ticks(20);
		assertEquals(9, afterBarrel.attributes[3]);
		assertEquals(10, never.attributes[3]);
	}
}
