/*
 * Keeps one shared, mode-dependent list of menu entries and a scrolling window over it: offset is
 * the first visible row and cursor the row inside the window, so the selected entry is always
 * offset + cursor. setMode stores the old mode's position, restores or zeroes the new one and
 * calls reload. reload rebuilds the list from the hero, the game's code states or a shop list,
 * then clamps the window. moveSelection and moveSelectionAll turn held input flags into one-row
 * moves that wrap at both ends.
 */
package com.ui.game;

import java.util.Enumeration;

public class ItemPager
{
	public static ItemPager instance = new ItemPager();
	// visible rows per mode
	private static final byte[]		pageSizes	= new byte[] { 4, 4, 4, 4, 4, 14, 14, 3, 3, 3, 3, 3, 4 };

	// saved offset and cursor per mode
	private static byte[][]			savedPositions;
	static
	{
		// One offset and cursor pair per mode, stored as bytes, so only values from -128 to 127
		// come back unchanged through setMode.
		savedPositions = new byte[13][2];
	}

	private ItemList				items		= new ItemList(this);
	private int						mode;
	private int						offset;
	private int						cursor;

	private ItemPager()
	{
	}

	/**
	 * When the selection sits on or past the last entry, pulls the window to the final page and
	 * puts the cursor on the last entry; 10 entries with 4 rows give offset 6, cursor 3. An empty
	 * list leaves cursor -1, which getCurrent and getCurrentEntry avoid by checking size first.
	 */
	private void clampWindow()
	{
		if (offset + cursor >= items.size() - 1)
		{
			offset = Math.max(items.size() - pageSizes[mode], 0);
			cursor = items.size() - offset - 1;
		}
	}

	public void setCursor(int val)
	{
		if (val >= 0 && val < pageSizes[mode])
		{
			if (offset + val < size())
			{
				cursor = val;
			}
		}
	}

	public void setMode(int m, boolean reset)
	{
		// The position must be saved under the old mode before mode is replaced below.
		savedPositions[mode][0] = (byte) offset;
		savedPositions[mode][1] = (byte) cursor;

		mode = (byte) m;

		if (reset)
		{
			cursor = offset = 0;
		}
		else
		{
			offset = savedPositions[mode][0];
			cursor = savedPositions[mode][1];
		}

		reload();
	}

	/**
	 * Flag 1 moves up and flag 2 down by one row, scrolling when the cursor is at a window edge
	 * and wrapping between first and last entry; returns true when offset or cursor changed.
	 */
	public boolean moveSelection()
	{
		int oldoffset = offset;
		int oldcursor = cursor;

		if (Input.isHeld(1))
		// UP
		{
			if (cursor > 0)
				cursor--;
			else if (offset > 0)
				offset--;
			else
			{
				offset = Math.max(items.size() - pageSizes[mode], 0);
				cursor = items.size() - offset - 1;
			}
		}
		else if (Input.isHeld(2))
		// DW
		{
			// With 3 entries and 4 rows the cursor goes 0, 1, 2; at 2 it cannot advance and offset
			// < 3 - 4 fails, so it wraps to 0.
			if (cursor < pageSizes[mode] - 1)
			{
				if (cursor < size() - 1)
					cursor++;
				else if (offset < items.size() - pageSizes[mode])
					offset++;
				else
					cursor = offset = 0;
			}
			else
			{
				if (offset < items.size() - pageSizes[mode])
					offset++;
				else
					cursor = offset = 0;
			}
		}

		return oldoffset != offset || oldcursor != cursor;
	}

	/**
	 * Only for modes whose entries are Items; mode 7 stores Strings, which getEntry returns
	 * without a cast.
	 */
	public Item getItem(int pos)
	{
		if (pos >= 0 && pos < size())
			return (Item) items.get(pos);

		return null;
	}

	public boolean moveSelectionAll()
	{
		int oldoffset = offset;
		int oldcursor = cursor;

		if (Input.isHeld(1))
		// UP
		{
			if (cursor > 0)
				cursor--;
			else if (offset > 0)
				offset--;
			else
			{
				offset = Math.max(items.size() - pageSizes[mode], 0);
				cursor = items.size() - offset - 1;
			}
		}
		else if (Input.isHeld(2))
		// DW
		{
			if (cursor < pageSizes[mode] - 1)
			{
				if (cursor < size() - 1)
					cursor++;
				else if (offset < items.size() - pageSizes[mode])
					offset++;
				else
					cursor = offset = 0;
			}
			else
			{
				if (offset < items.size() - pageSizes[mode])
					offset++;
				else
					cursor = offset = 0;
			}
		}

		// Flags 4 and 8 repeat the same up and down steps, so holding flag 1 with flag 4 moves two
		// rows in one call.
		if (Input.isHeld(4))
		{
			if (cursor > 0)
				cursor--;
			else if (offset > 0)
				offset--;
			else
			{
				offset = Math.max(items.size() - pageSizes[mode], 0);
				cursor = items.size() - offset - 1;
			}
		}
		else if (Input.isHeld(8))
		{
			if (cursor < pageSizes[mode] - 1)
			{
				if (cursor < size() - 1)
					cursor++;
				else if (offset < items.size() - pageSizes[mode])
					offset++;
				else
					cursor = offset = 0;
			}
			else
			{
				if (offset < items.size() - pageSizes[mode])
					offset++;
				else
					cursor = offset = 0;
			}
		}

		return (oldoffset != offset || oldcursor != cursor);
	}

	public Object getEntry(int pos)
	{
		if (pos >= 0 && pos < size())
			return items.get(pos);
		return null;
	}

	/**
	 * Clears first, so entries never carry over between modes; modes 11 and 12 fall to default and
	 * stay empty.
	 */
	public void reload()
	{
		items.clear();
		Hero hero = CGame.hero;

		switch (mode)
		{
		case 0:
			// Mode 0 always yields four slots, read from fixed stats indices, whether or not
			// each slot holds an item.
			Item it0 = (Item) hero.equipItems.get(hero.stats[25] + "");
			items.add(it0);

			it0 = (Item) hero.equipItems.get(hero.stats[26] + "");
			items.add(it0);
			it0 = (Item) hero.equipItems.get(hero.stats[29] + "");
			items.add(it0);
			it0 = (Item) hero.equipItems.get(hero.stats[30] + "");
			items.add(it0);
			break;
		case 1:
			// Modes 1 to 4 start with a null row and differ only in the category compared.
			items.add(null);
			for (Enumeration e = CGame.hero.equipItems.keys(); e.hasMoreElements();)
			{
				it0 = (Item) hero.equipItems.get(e.nextElement());
				if (it0.getCategory() == 3)
					if (hero.canEquip(it0))
						if (hero.isConsumable(it0))
							items.addItem(it0, 0);
						else
							items.add(it0);
			}
			break;
		case 2:
			items.add(null);
			for (Enumeration e = CGame.hero.equipItems.keys(); e.hasMoreElements();)
			{
				it0 = (Item) hero.equipItems.get(e.nextElement());
				if (it0.getCategory() == 0)
					if (hero.canEquip(it0))
						if (hero.isConsumable(it0))
							items.addItem(it0, 0);
						else
							items.add(it0);
			}
			break;
		case 3:
			items.add(null);
			for (Enumeration e = hero.equipItems.keys(); e.hasMoreElements();)
			{
				it0 = (Item) hero.equipItems.get(e.nextElement());
				if (it0.getCategory() == 2)
					if (hero.canEquip(it0))
						if (hero.isConsumable(it0))
							items.addItem(it0, 0);
						else
							items.add(it0);
			}
			break;
		case 4:
			items.add(null);
			for (Enumeration e = hero.equipItems.keys(); e.hasMoreElements();)
			{
				it0 = (Item) hero.equipItems.get(e.nextElement());
				if (it0.getCategory() == 4)
					if (hero.canEquip(it0))
						if (hero.isConsumable(it0))
							items.addItem(it0, 0);
						else
							items.add(it0);
			}
			break;
		case 5:
			for (Enumeration e = CGame.hero.bagItems.keys(); e.hasMoreElements();)
				items.add((Item) hero.bagItems.get(e.nextElement()));
			break;
		case 6:
			for (Enumeration e = CGame.hero.equipItems.keys(); e.hasMoreElements();)
				items.add((Item) hero.equipItems.get(e.nextElement()));
			break;
		case 7:
			for (int i = 0; i < CGame.codeStates.length; i++)
			{
				if (CGame.codeStates[i] != -1)
					items.add(String.valueOf(i));
			}
			break;
		case 8:
			for (Enumeration e = CGame.hero.bagItems.keys(); e.hasMoreElements();)
			{
				it0 = (Item) hero.bagItems.get(e.nextElement());
				if (it0.getCategory() == 4)
					items.add(it0);
			}

			// Pads with null rows up to mode 8's page of 3; one matching item gives two padding
			// rows.
			int missingSlots = pageSizes[8] - items.size();
			if (missingSlots > 0)
			{
				while (missingSlots > 0)
				{
					items.add(null);
					missingSlots--;
				}
			}
			break;
		case 9:
			// Modes 9 and 10 differ only in the byte passed with the shop list id, 0 here and 1
			// below.
			Item[] shopConsumables = Item.getItemsFor(GameMenu.getShopListId(), (byte) 0);
			for (int i = 0; i < shopConsumables.length; i++)
				items.add(shopConsumables[i]);

			break;
		case 10:
			Item[] shopEquipment = Item.getItemsFor(GameMenu.getShopListId(), (byte) 1);
			for (int i = 0; i < shopEquipment.length; i++)
				items.add(shopEquipment[i]);
			break;
		default:
			break;
		}

		// Clamping after the rebuild keeps a restored position inside a list that may have shrunk.
		clampWindow();
	}

	public Item getCurrent()
	{
		if (size() > 0)
			return (Item) items.get(offset + cursor);
		return null;
	}

	public int getOffset()
	{
		return offset;
	}

	public int getCursor()
	{
		return cursor;
	}

	public int size()
	{
		return items.size();
	}

	public Object getCurrentEntry()
	{
		if (size() > 0)
			return items.get(offset + cursor);
		return null;
	}

	/**
	 * The smaller of page size and list length; mode 5 with 2 entries reports 2.
	 */
	public int getVisibleCount()
	{
		if (pageSizes[mode] <= size())
			return pageSizes[mode];
		return size();
	}
}
