/*
 * Holds pager entries as a plain Vector; addItem only appends, so entries keep the order in which
 * they were added.
 */
package com.ui.game;

import java.util.Vector;

/**
 * The entry list of an ItemPager. Entries may be Items, index strings or null.
 */
public class ItemList extends Vector {
	/**
	 * The pager is not kept: the list holds no reference back to it.
	 */
	public ItemList(ItemPager pager) {
	}

	/**
	 * Appends the entry; the second argument is not used.
	 */
	public void addItem(Object entry, int unused) {
		addElement(entry);
	}
}
