/*
 * Tracks a current level and a learned flag for each of four skill groups, and maps those levels
 * onto per-level names, descriptions and value rows built from the item chains in LevelData.
 * initTables must run after LevelData has built chains, and readItems calls it for that reason. In
 * levels, column 0 holds the level, where -1 reads as 0, and column 1 holds the learned flag,
 * where 1 means learned. advanceRank moves a group up through levels 0 to 4, and the getters index
 * the tables by the current level.
 */
package com.ui.game;

public class SkillTable {
	public static final int[] rankColors = { 0xFFFFFF, 0x3FFC47, 0x5E53FB, 0xE35CFB, 0xFDC006, 0xFF8000 };
	public static final String[] rankLetters = { "E", "D", "C", "B", "A", "S" };

	public static String[][] rankNames;
	public static String[][] rankDescriptions;
	public static short[][][] levelValues;
	public static short[][] levels = {
			{ -1, -1, -1 },
			{ -1, -1, -1 },
			{ -1, -1, -1 },
			{ -1, -1, -1 }
	};
	public static final byte[][] rankSlots = {
			{ 5, 3, 11 },
			{ 5, 3, 11 },
			{ 5, 3, 11 },
			{ 5, 3, 11 },
	};

	/** 提升技能等级 **/
	public static int advanceRank(byte groupId) {
		// Allowed only while the next level stays below 5; at level 4 it returns 1 and changes
		// nothing, otherwise it returns 0.
		if (getLevel(groupId) + 1 < 5) {
			if (!isLearned(groupId)) {
				// An unlearned group is marked learned and its level set to -1, so the increment
				// below leaves it at level 0 instead of skipping it.
				levels[groupId][1] = 1;
				levels[groupId][0] = -1;
			}
			levels[groupId][0]++;
			// Groups 0..3 reset stats 51..54.
			CGame.hero.stats[51 + groupId] = 0;
		} else {
			return 1;
		}
		return 0;
	}

	/**
	 * Uses the group's current level as the row; slots 0 to 11 come from the item's list and slot
	 * 12 from item stat 8.
	 */
	public static final int getValue(int group, int slot) {
		byte level = (byte) getLevel(group);
		return levelValues[group][level][slot];
	}

	public static final int getValueAt(int group, int level, int slot) {
		return levelValues[group][level][slot];
	}

	public static String getName(int groupId) {
		return rankNames[groupId][getLevel(groupId)];
	}
	/**
	 * Group i corresponds to chain i, and level j to the j-th item along that chain, so the number
	 * of levels per group equals the chain length.
	 */
	public static void initTables() {
		rankNames = new String[LevelData.chains.length][];
		rankDescriptions = new String[LevelData.chains.length][];
		levelValues = new short[LevelData.chains.length][][];
		for (int i = 0; i < LevelData.chains.length; i++) {
			rankNames[i] = new String[LevelData.chains[i].length];
			rankDescriptions[i] = new String[LevelData.chains[i].length];
			levelValues[i] = new short[LevelData.chains[i].length][];
			for (int j = 0; j < LevelData.chains[i].length; j++) {
				rankNames[i][j] = LevelData.itemTexts[LevelData.chains[i][j]][0];
				rankDescriptions[i][j] = LevelData.itemTexts[LevelData.chains[i][j]][1];
				levelValues[i][j] = new short[13];
				// Copies exactly twelve shorts, so each chained item's list must hold at least
				// twelve values or arraycopy throws.
				System.arraycopy(LevelData.itemLists[LevelData.chains[i][j]], 0, levelValues[i][j], 0, 12);
				levelValues[i][j][12] = LevelData.itemStats[LevelData.chains[i][j]][8];
			}
		}
	}

	/** 当前等级阶段的描述 **/
	public static String getDescription(int groupId) {
		// Parts are joined with '&'; for example, a learned group yields "< name >&" followed by
		// the description, and an unlearned one also gets the not-learned text before the
		// description.
		String buffer = "";
		if (isVisible(groupId)) {
			buffer = new StringBuilder(buffer).append("< ").append(rankNames[groupId][getLevel(groupId)])
					.append(" ").append(">").append('&').toString();
		}
		if (!isLearned(groupId)) {
			buffer = new StringBuilder(buffer).append("尚未习得").append('&').toString();
		}
		buffer = new StringBuilder(buffer).append(rankDescriptions[groupId][getLevel(groupId)]).toString();
		return buffer;
	}

	public static void resetLevels() {
		// Every group reads as level 0; group 0 starts learned, so a new hero has one skill to train.
		for (int i = 0; i < levels.length; i++) {
			for (int j = 0; j < levels[i].length; j++) {
				if ((j == 1) && (i == 0)) {
					levels[i][j] = 1;
				} else if ((j == 0) && (i == 0)) {
					levels[i][j] = 0;
				} else {
					levels[i][j] = 0;
				}
			}
		}
	}

	public static boolean isVisible(int groupId) {
		return true;
	}

	public static boolean isMaxLevel(int groupId) {
		return getLevel(groupId) >= 4;
	}

	/**
	 * A level of -1, meaning not yet started, reads as 0, so level-indexed lookups always use a
	 * row index of zero or more.
	 */
	public static final short getLevel(int groupId) {
		return levels[groupId][0] != -1 ? levels[groupId][0] : 0;
	}

	public static final boolean isLearned(int groupId) {
		return levels[groupId][1] == 1;
	}
}
