package com.cl.def.gp.yangtuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.ui.game.CGame;
import com.ui.game.GameMenu;
import com.ui.game.Painter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The shop from the stage select (J10): buying is refused without the gold and takes it with.
 */
@RunWith(BridgeRunner.class)
public class ShopTest
{
	Host host;

	void tapCell(int form, int cell) throws Exception
	{
		short[] r = Painter.getCellRect(form, cell);
		host.tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
	}

	@Test
	public void buyingIsRefusedWithoutGoldAndTakesItWith() throws Exception
	{
		host = new Host().start();
		host.ticks(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.tap(160, 170);
		host.tap(240, 250);
		assertEquals(12, GameMenu.getCurrentScreen());
		int price = GameMenu.player.getCurrent().getPrice();
		tapCell(1, 2);
		tapCell(7, 2);
		assertTrue(CGame.hero.bagItems.isEmpty());
		host.key(android.view.KeyEvent.KEYCODE_BACK);
		CGame.hero.stats[11] = price + 5;
		tapCell(1, 2);
		tapCell(7, 2);
		assertEquals(1, CGame.hero.bagItems.size());
		assertEquals(5, CGame.hero.stats[11]);
		host.key(android.view.KeyEvent.KEYCODE_BACK);
		assertEquals(8, CGame.gameState);
	}
}
