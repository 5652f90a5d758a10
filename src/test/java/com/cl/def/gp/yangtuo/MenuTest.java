package com.cl.def.gp.yangtuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ui.game.CGame;
import com.ui.game.GameMenu;
import com.ui.game.GameText;
import com.ui.game.MenuButton;
import com.ui.game.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The pause and system menu during a stage (J9), through CMIDlet and the game loop.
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
		assertEquals(money, CGame.upgradePoints);
		host.tap(456, 220);
		host.tap(240, 214);
		host.tap(240, 214);
		host.tap(240, 192);
		host.tap(240, 192);
		assertTrue(MenuButton.dialogVisible);
		assertEquals(GameText.backToMenuPrompts[0], MenuButton.message);
		host.tap(350, 202);
		assertEquals(7, CGame.gameState);
		host.tap(240, 192);
		host.tap(130, 202);
		assertEquals(2, CGame.gameState);
	}
}
