package com.cl.def.gp.yangtuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.ui.game.CGame;
import com.ui.game.GameMenu;
import com.ui.game.Item;
import com.ui.game.Painter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The bag from the tab menu (J10): use a potion, sell one for half its price.
 */
@RunWith(BridgeRunner.class)
public class BagTest
{
	Host host;

	void tapCell(int form, int cell) throws Exception
	{
		short[] r = Painter.getCellRect(form, cell);
		host.tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
	}

	@Test
	public void potionIsUsedFromTheBagAndSoldForHalfItsPrice() throws Exception
	{
		host = new Host().start();
		host.ticks(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.tap(160, 170);
		host.tap(110, 150);
		CGame.hero.addBagItem(Item.create((short) 1, (short) 0));
		CGame.hero.addBagItem(Item.create((short) 1, (short) 0));
		CGame.hero.stats[4] = 10;
		int gold = CGame.hero.stats[11];
		host.tap(456, 220);
		host.tap(240, 114);
		host.tap(240, 114);
		assertEquals(5, GameMenu.getCurrentScreen());
		tapCell(14, 16);
		tapCell(14, 16);
		tapCell(6, 2);
		tapCell(6, 2);
		assertEquals(60, CGame.hero.stats[4]);
		Item potion = GameMenu.player.getCurrent();
		assertEquals(1, potion.getCount());
		tapCell(14, 16);
		tapCell(6, 3);
		tapCell(6, 3);
		tapCell(7, 2);
		assertEquals(gold + potion.getPrice() / 2, CGame.hero.stats[11]);
		assertTrue(CGame.hero.bagItems.isEmpty());
	}
}
