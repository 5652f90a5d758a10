/*
 * Buys from the shop opened on the stage select, first with too little gold and then with just
 * enough. The first item's price is read from GameMenu.player, and cells 1/2 and 7/2 are the buy
 * path. stats[11] is seeded directly to control the outcome.
 */
package com.cl.def.gp.yangtuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ui.game.CGame;
import com.ui.game.GameMenu;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The shop from the stage select: buying is refused without the gold and takes it with.
 */
@RunWith(BridgeRunner.class)
public class ShopTest
{
	Host host;

	@Test
	public void buyingIsRefusedWithoutGoldAndTakesItWith() throws Exception
	{
		host = new Host().start().newGame();
		host.tap(240, 250);
		assertEquals(12, GameMenu.getCurrentScreen());
		// The price is read before any purchase, from the item under the cursor.
		int price = GameMenu.player.getCurrent().getPrice();
		host.tapCell(1, 2);
		host.tapCell(7, 2);
		assertTrue(CGame.hero.bagItems.isEmpty());
		host.key(android.view.KeyEvent.KEYCODE_BACK);
		// Gold of price + 5 must leave exactly 5 after one purchase.
		CGame.hero.stats[11] = price + 5;
		host.tapCell(1, 2);
		host.tapCell(7, 2);
		assertEquals(1, CGame.hero.bagItems.size());
		assertEquals(5, CGame.hero.stats[11]);
		host.key(android.view.KeyEvent.KEYCODE_BACK);
		// BACK leaves the shop for the stage select, state 8.
		assertEquals(8, CGame.gameState);
	}
}
