/*
 * Wraps one inventory entry. The type in data[0] picks which LevelData tables every getter reads,
 * and data[1] is the row in them, so the same accessors serve both equipment and consumables.
 * create and getItemsFor build the stacks, and the code that stores them sets the count in
 * data[2].
 */
package com.ui.game;

/**
 * A stack of one item definition. data is {type, id, count}: type 0 items are rows of the skill
 * table of gamedata.bin (equipment), type 1 items rows of the pet table (consumables). Both
 * tables use the same columns: 0 kind, 1 category, 2 type, 3 price, 4..6 requirements.
 */
public class Item {
	/**
	 * Hero.stats index that value i of getStats() changes: HP, max HP, MP, max MP, attack,
	 * defence.
	 */
	public static final int[] statIndex = { 4, 5, 6, 7, 8, 9 };

	public short[] data = new short[3];
	// Saved with equipment; nothing reads it.
	public short[] extras = new short[0];

	/**
	 * A new stack of count 0; storing it in the hero's items counts the first one.
	 */
	public static Item create(short type, short id) {
		Item item = new Item();
		item.data[0] = type;
		item.data[1] = id;
		return item;
	}

	/**
	 * Fresh items for shop list listId: tab 0 sells the type 1 ids of LevelData.groupListA
	 * (they go into the bag), tab 1 the type 0 ids of groupListB (they go into the equipment).
	 */
	public static Item[] getItemsFor(byte listId, byte tab) {
		short[] ids = tab == 0 ? LevelData.groupListA[listId] : LevelData.groupListB[listId];
		Item[] items = new Item[ids.length];
		for (int i = 0; i < ids.length; i++) {
			// Tab 0 gives type 1 and tab 1 gives type 0, so a list of three ids yields three
			// stacks, all of count 0.
			items[i] = create((short) (tab == 0 ? 1 : 0), ids[i]);
		}
		return items;
	}

	public static boolean isSameItem(Item a, Item b) {
		// Count is not compared, so two stacks of the same item with counts 1 and 5 match.
		return a.data[0] == b.data[0] && a.data[1] == b.data[1];
	}

	public int getId() {
		return data[1];
	}

	public int getCount() {
		return data[2];
	}

	private short[] column() {
		// Any type other than 0 reads the pet table.
		return data[0] == 0 ? LevelData.skillStats[data[1]] : LevelData.petStats[data[1]];
	}

	private String text(int i) {
		// Uses the same table choice as column(); i picks 0 the name, 1 the description and 2 the
		// pick-up text.
		return data[0] == 0 ? LevelData.skillNames[data[1]][i] : LevelData.petNames[data[1]][i];
	}

	/**
	 * Equipment: the slot 0..4. Consumables: 2 is used at once when picked up.
	 */
	public int getKind() {
		return column()[0];
	}

	public int getCategory() {
		return column()[1];
	}

	public int getType() {
		return column()[2];
	}

	public int getPrice() {
		return column()[3];
	}

	/**
	 * Requirement 2 is the hero level needed to equip.
	 */
	public int getRequirement(int i) {
		// i runs 0..2 for columns 4..6, so i = 2 reads column 6.
		return column()[4 + i];
	}

	public String getName() {
		return text(0);
	}

	public String getDescription() {
		return text(1);
	}

	/**
	 * The text floated over the hero on pick-up.
	 */
	public String getText() {
		return text(2);
	}

	/**
	 * Bonuses added through statIndex when the item is equipped or used.
	 */
	public short[] getStats() {
		// Value 4 of the returned row goes to Hero.stats[8] through statIndex.
		return data[0] == 0 ? LevelData.skillRefs[data[1]] : LevelData.petListA[data[1]];
	}

	/**
	 * spec[0] is the status (a row of LevelData.statusParams) a consumable applies.
	 */
	public short[] getSpec() {
		return data[0] == 0 ? LevelData.skillLists[data[1]] : LevelData.petListB[data[1]];
	}
}
