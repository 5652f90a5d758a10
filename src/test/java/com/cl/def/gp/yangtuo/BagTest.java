/*
 * Drives the bag screen with real taps and keys on a stage started through Host, then checks the
 * hero's statics in CGame and the menu state in GameMenu. Each test builds a fresh Host, enters a
 * stage with the tap at (110, 150), seeds items or stats directly, and only then calls openBag.
 * openBag assumes a stage is already showing.
 */
package com.cl.def.gp.yangtuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ui.game.CGame;
import com.ui.game.GameMenu;
import com.ui.game.Item;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The bag from the tab menu: use a potion, sell one for half its price.
 */
@RunWith(BridgeRunner.class)
public class BagTest
{
	/**
	 * Set by each test before openBag, which reads it.
	 */
	Host host;

	/** From a stage through the tab menu to the bag. */
	void openBag() throws Exception
	{
		host.tap(456, 220);
		host.tap(240, 114);
		host.tap(240, 114);
	}

	@Test
	public void potionIsUsedFromTheBagAndSoldForHalfItsPrice() throws Exception
	{
		host = new Host().start().newGame();
		host.tap(110, 150);
		CGame.hero.addBagItem(Item.create((short) 1, (short) 0));
		CGame.hero.addBagItem(Item.create((short) 1, (short) 0));
		// Seeding stats[4] at 10 makes the potion's effect measurable: the assertion below expects
		// 60 after one use, a rise of 50.
		CGame.hero.stats[4] = 10;
		int gold = CGame.hero.stats[11];
		openBag();
		assertEquals(5, GameMenu.getCurrentScreen());
		host.tapCell(14, 16);
		host.tapCell(14, 16);
		host.tapCell(6, 2);
		host.tapCell(6, 2);
		assertEquals(60, CGame.hero.stats[4]);
		// Two potions went in and one was used, so one stays under the cursor. Its price sets the
		// gold expected from selling it.
		Item potion = GameMenu.player.getCurrent();
		assertEquals(1, potion.getCount());
		host.tapCell(14, 16);
		host.tapCell(6, 3);
		host.tapCell(6, 3);
		host.tapCell(7, 2);
		// Half the price uses integer division, so a price of 25 would add 12.
		assertEquals(gold + potion.getPrice() / 2, CGame.hero.stats[11]);
		assertTrue(CGame.hero.bagItems.isEmpty());
	}

	@Test
	public void equippingRaisesAStatAndUnequippingRestoresIt() throws Exception
	{
		host = new Host().start().newGame();
		host.tap(110, 150);
		CGame.hero.addEquipItem(Item.create((short) 0, (short) 0));
		// The baseline is read while the item only sits in the equip list; stats[8] rises by 5
		// only once it is put on through the bag.
		int attack = CGame.hero.stats[8];
		openBag();
		host.tapCell(14, 41);
		host.tapCell(14, 16);
		host.tapCell(14, 16);
		host.tapCell(6, 2);
		host.tapCell(6, 2);
		assertEquals(attack + 5, CGame.hero.stats[8]);
		host.tapCell(14, 16);
		// DPAD_CENTER on the worn item takes it off, and the assertion expects stats[8] back at
		// its baseline.
		host.key(android.view.KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(attack, CGame.hero.stats[8]);
	}

	@Test
	public void upMovesBackUpTheListAndFromTheFirstItemToTheTabs() throws Exception
	{
		host = new Host().start().newGame();
		host.tap(110, 150);
		CGame.hero.addBagItem(Item.create((short) 1, (short) 0));
		CGame.hero.addBagItem(Item.create((short) 1, (short) 1));
		openBag();
		host.key(android.view.KeyEvent.KEYCODE_DPAD_DOWN);
		// menuState 0 is the tab row and 1 the item list: the first DOWN enters the list, and UP
		// from cursor 0 leaves it.
		assertEquals(1, GameMenu.menuState);
		host.key(android.view.KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(1, GameMenu.player.getCursor());
		host.key(android.view.KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(1, GameMenu.menuState);
		assertEquals(0, GameMenu.player.getCursor());
		host.key(android.view.KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(0, GameMenu.menuState);
	}
}
