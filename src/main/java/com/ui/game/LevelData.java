/*
 * Loads all game tables from the binary resource "gamedata.bin" into public static arrays that
 * other classes read directly. loadAll opens the stream and calls the section readers in a fixed
 * order, because the file has no section markers and each reader starts where the previous one
 * stopped. Most sections begin with a signed byte record count, followed per record by UTF
 * strings, a fixed run of shorts and some variable-length short lists. readHeader must run before
 * readEntries, since entry slot rows are sized by nameCount. readItems also links items into
 * chains and then builds SkillTable's derived tables from them.
 */
package com.ui.game;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class LevelData {
	public static int titleCount;

	public static int nameCount;

	public static int statusCount;
	public static int headerCount;
	public static String[] labels;
	public static String[] descriptions;
	public static String[] tags;
	public static String[] titles;
	public static short[][] statusParams;

	public static String[][] itemTexts;
	public static short[][] itemStats;
	public static short[][] itemRefs;
	public static short[][] itemRefsB;
	public static short[][] itemLists;
	public static short[][] chains;

	public static String[][] skillNames;
	public static short[][] skillStats;
	public static short[][] skillRefs;
	public static short[][] skillLists;

	public static String[][] petNames;
	public static short[][] petStats;
	public static short[][] petListA;
	public static short[][] petListB;

	public static String[][] mapNames;
	public static short[][] mapRefs;
	public static short[][] mapLists;

	public static String[][] entryLabels;
	public static short[][] entryStats;
	public static short[][][] entrySlots;
	public static short[][] entryExtras;
	public static short[][] entryLinks;
	public static short[][] entryLists;

	public static String[][] groupNames;
	public static short[][] groupValues;
	public static short[][] groupListA;
	public static short[][] groupListB;
	public static short[][] groupListC;

	public static String[][] tableNames;
	public static short[][] tableStats;
	public static short[][] tableListA;
	public static short[][] tableListB;

	/**
	 * Any exception, including a truncated file or a negative count, is caught and printed, so
	 * loading stops partway and later sections keep their previous values, which are null on a
	 * first call.
	 */
	public static void loadAll() {
		Runtime.getRuntime().freeMemory();
		DataInputStream dis = null;
		try {
			dis = CGame.openStream("gamedata.bin");

			//文件头的整数表, 读取后不使用
			int[] headerInts = new int[dis.readByte() + 1];
			for (int i = 0; i < headerInts.length; i++) {
				headerInts[i] = dis.readInt();
			}
			readHeader(dis);
			readItems(dis);

			readSkills(dis);
			readPets(dis);
			readMaps(dis);
			readEntries(dis);
			readGroups(dis);
			readTables(dis);
			dis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads one signed count byte and then that many big-endian shorts; a count byte of 0 gives an
	 * empty array, and a byte above 127 reads as negative and makes the allocation throw.
	 */
	private static short[] readByteCountShorts(DataInputStream dis) throws IOException {
		byte count = (byte) dis.readByte();
		short[] values = new short[count];
		for (int i = 0; i < count; i++) {
			values[i] = new Short(dis.readShort()).shortValue();
		}
		return values;
	}

	/**
	 * The count byte is multiplied by two, so a byte of 3 reads six shorts, stored as consecutive
	 * pairs.
	 */
	private static short[] readDoubledShorts(DataInputStream dis) throws IOException {
		short[] values = new short[dis.readByte() * 2];
		for (int i = 0; i < values.length; i++) {
			values[i] = new Short(dis.readShort()).shortValue();
		}
		return values;
	}

	/**
	 * Same layout as readByteCountShorts: a signed count byte followed by that many shorts.
	 */
	private static short[] readCountedShorts(DataInputStream dis) throws IOException {
		byte count = (byte) dis.readByte();
		short[] values = new short[count];
		for (int i = 0; i < count; i++) {
			values[i] = new Short(dis.readShort()).shortValue();
		}
		return values;
	}

	/**
	 * Reads five header blocks in order: headerCount, then nameCount UTF strings, then a count and
	 * that many tags, then the titles, then statusCount records.
	 */
	private static void readHeader(DataInputStream p) throws IOException {
		headerCount = p.readByte();
		nameCount = p.readByte();
		descriptions = new String[nameCount];
		for (int i = 0; i < descriptions.length; i++) {
			descriptions[i] = p.readUTF();
		}
		tags = new String[p.readByte()];
		for (int i = 0; i < tags.length; i++) {
			tags[i] = p.readUTF();
		}
		titleCount = p.readByte();
		titles = new String[titleCount];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = p.readUTF();
		}
		statusCount = p.readByte();
		labels = new String[statusCount];
		// Each status holds a label followed by exactly four shorts.
		statusParams = new short[statusCount][4];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = p.readUTF();
			statusParams[i][0] = new Short(p.readShort()).shortValue();
			statusParams[i][1] = new Short(p.readShort()).shortValue();
			statusParams[i][2] = new Short(p.readShort()).shortValue();
			statusParams[i][3] = new Short(p.readShort()).shortValue();
		}
	}

	/**
	 * Each item record is three UTF strings, twelve shorts, then three short lists read in the
	 * order refs, lists, refsB, which differs from the field declaration order.
	 */
	private static void readItems(DataInputStream dis) throws IOException {
		byte count = (byte) dis.readByte();
		itemTexts = new String[count][3];
		itemStats = new short[count][12];
		itemRefs = new short[count][];
		itemRefsB = new short[count][];
		itemLists = new short[count][];
		// The index strings collected here are not read again in this method.
		Vector ids = new Vector();
		int i = 0;
		while (i < count) {
			ids.addElement(String.valueOf(i));
			itemTexts[i][0] = dis.readUTF();
			itemTexts[i][1] = dis.readUTF();
			itemTexts[i][2] = dis.readUTF();
			itemStats[i][0] = new Short(dis.readShort()).shortValue();
			itemStats[i][1] = new Short(dis.readShort()).shortValue();
			itemStats[i][2] = new Short(dis.readShort()).shortValue();
			itemStats[i][3] = new Short(dis.readShort()).shortValue();
			itemStats[i][4] = new Short(dis.readShort()).shortValue();
			itemStats[i][5] = new Short(dis.readShort()).shortValue();
			itemStats[i][6] = new Short(dis.readShort()).shortValue();
			itemStats[i][7] = new Short(dis.readShort()).shortValue();
			itemStats[i][8] = new Short(dis.readShort()).shortValue();
			itemStats[i][9] = new Short(dis.readShort()).shortValue();
			itemStats[i][10] = new Short(dis.readShort()).shortValue();
			itemStats[i][11] = new Short(dis.readShort()).shortValue();
			itemRefs[i] = readCountedShorts(dis);
			itemLists[i] = readByteCountShorts(dis);
			itemRefsB[i] = readDoubledShorts(dis);
			i++;
		}
		//itemStats[][2] 指向下一项, 未被指向的项为链首
		boolean[] isRoot = new boolean[count];
		for (int j = 0; j < count; j++) {
			isRoot[j] = true;
		}
		// Starts from the item count and subtracts one for each item that names a successor,
		// giving the size of chains.
		int j = count;
		for (int k = 0; k < count; k++) {
			short next = itemStats[k][2];
			if (next != -1) {
				j--;
				isRoot[next] = false;
			}
		}
		// Example: with count 4 and successors {1, -1, 3, -1}, items 1 and 3 are pointed to, so j
		// is 2 and the loop builds chains {0, 1} and {2, 3}; an item with no predecessor and no
		// successor forms a one-element chain.
		chains = new short[j][];
		int k = 0;
		for (int m = 0; m < count; m++) {
			if ((isRoot[m])) {
				Vector localVector = new Vector();
				localVector.addElement(String.valueOf(m));
				// Follows successor links from a root until -1; the contains check stops the walk
				// if an index repeats, so a cycle cannot loop forever.
				for (short next = itemStats[m][2]; next != -1; next = itemStats[next][2]) {
					if (localVector.contains(String.valueOf(next)))
						break;
					localVector.addElement(String.valueOf(next));
				}
				chains[k] = new short[localVector.size()];
				for (int n = 0; n < localVector.size(); n++) {
					chains[k][n] = Short.parseShort((String) localVector.elementAt(n));
				}
				k++;
			}
		}
		// Runs here because initTables reads chains, itemTexts, itemLists and itemStats, which are
		// all complete at this point.
		SkillTable.initTables();
	}

	/**
	 * Each skill record is three UTF strings, nine shorts, then a counted short list and a
	 * byte-counted short list.
	 */
	private static void readSkills(DataInputStream dis) throws IOException {
		byte count = (byte) dis.readByte();
		skillNames = new String[count][3];
		skillStats = new short[count][9];
		skillRefs = new short[count][];
		skillLists = new short[count][];
		for (int i = 0; i < count; i++) {
			skillNames[i][0] = dis.readUTF();
			skillNames[i][1] = dis.readUTF();
			skillNames[i][2] = dis.readUTF();
			skillStats[i][0] = new Short(dis.readShort()).shortValue();
			skillStats[i][1] = new Short(dis.readShort()).shortValue();
			skillStats[i][2] = new Short(dis.readShort()).shortValue();
			skillStats[i][3] = new Short(dis.readShort()).shortValue();
			skillStats[i][4] = new Short(dis.readShort()).shortValue();
			skillStats[i][5] = new Short(dis.readShort()).shortValue();
			skillStats[i][6] = new Short(dis.readShort()).shortValue();
			skillStats[i][7] = new Short(dis.readShort()).shortValue();
			skillStats[i][8] = new Short(dis.readShort()).shortValue();
			skillRefs[i] = readCountedShorts(dis);
			skillLists[i] = readByteCountShorts(dis);
		}
	}

	/**
	 * Each pet record is three UTF strings, eight shorts, then a byte-counted list and a list of
	 * pairs.
	 */
	private static void readPets(DataInputStream dis) throws IOException {
		byte count = (byte) dis.readByte();
		petNames = new String[count][3];
		petStats = new short[count][8];
		petListA = new short[count][];
		petListB = new short[count][];
		for (int i = 0; i < count; i++) {
			petNames[i][0] = dis.readUTF();
			petNames[i][1] = dis.readUTF();
			petNames[i][2] = dis.readUTF();
			petStats[i][0] = new Short(dis.readShort()).shortValue();
			petStats[i][1] = new Short(dis.readShort()).shortValue();
			petStats[i][2] = new Short(dis.readShort()).shortValue();
			petStats[i][3] = new Short(dis.readShort()).shortValue();
			petStats[i][4] = new Short(dis.readShort()).shortValue();
			petStats[i][5] = new Short(dis.readShort()).shortValue();
			petStats[i][6] = new Short(dis.readShort()).shortValue();
			petStats[i][7] = new Short(dis.readShort()).shortValue();
			petListA[i] = readByteCountShorts(dis);
			petListB[i] = readDoubledShorts(dis);
		}
	}

	/**
	 * Map records use short-sized counts rather than the byte counts of the helper readers; only
	 * the first name column is read, so mapNames[i][1] stays null.
	 */
	private static void readMaps(DataInputStream dis) throws IOException {
		byte count = (byte) dis.readByte();
		mapNames = new String[count][2];
		mapRefs = new short[count][8];
		mapLists = new short[count][];
		for (int i = 0; i < count; i++) {
			mapNames[i][0] = dis.readUTF();
			short size = dis.readShort();
			// The eight-wide row allocated above is replaced by a row sized from the stream.
			mapRefs[i] = new short[size];
			for (int j = 0; j < size; j++) {
				mapRefs[i][j] = dis.readShort();
			}
			// Shifting the short count left by one doubles it, so a stored 4 reads eight shorts
			// forming four pairs.
			int doubledSize = dis.readShort() << 1;
			mapLists[i] = new short[doubledSize];
			for (int j = 0; j < doubledSize; j++) {
				mapLists[i][j] = dis.readShort();
			}
		}
	}

	/**
	 * Each entry record is two UTF strings, fifteen shorts, a short-counted run of four-short
	 * slots, five extra shorts, a list of pairs and a counted list.
	 */
	private static void readEntries(DataInputStream dis) throws IOException {
		byte count = (byte) dis.readByte();
		entryLabels = new String[count][2];
		entryStats = new short[count][15];
		// Every entry gets nameCount slot rows of four shorts; rows beyond the stored slot count
		// stay zero.
		entrySlots = new short[count][nameCount][4];
		entryExtras = new short[count][5];
		entryLinks = new short[count][];
		entryLists = new short[count][];
		for (int i = 0; i < count; i++) {
			entryLabels[i][0] = dis.readUTF();
			entryLabels[i][1] = dis.readUTF();
			entryStats[i][0] = new Short(dis.readShort()).shortValue();
			entryStats[i][1] = new Short(dis.readShort()).shortValue();
			entryStats[i][2] = new Short(dis.readShort()).shortValue();
			entryStats[i][3] = new Short(dis.readShort()).shortValue();
			entryStats[i][4] = new Short(dis.readShort()).shortValue();
			entryStats[i][5] = new Short(dis.readShort()).shortValue();
			entryStats[i][6] = new Short(dis.readShort()).shortValue();
			entryStats[i][7] = new Short(dis.readShort()).shortValue();
			entryStats[i][8] = new Short(dis.readShort()).shortValue();
			entryStats[i][9] = new Short(dis.readShort()).shortValue();
			entryStats[i][10] = new Short(dis.readShort()).shortValue();
			entryStats[i][11] = new Short(dis.readShort()).shortValue();
			entryStats[i][12] = new Short(dis.readShort()).shortValue();
			entryStats[i][13] = new Short(dis.readShort()).shortValue();
			entryStats[i][14] = new Short(dis.readShort()).shortValue();
			short size = dis.readShort();
			// A stored slot count larger than nameCount indexes past the row array and throws.
			for (int j = 0; j < size; j++) {
				entrySlots[i][j][0] = new Short(dis.readShort()).shortValue();
				entrySlots[i][j][1] = new Short(dis.readShort()).shortValue();
				entrySlots[i][j][2] = new Short(dis.readShort()).shortValue();
				entrySlots[i][j][3] = new Short(dis.readShort()).shortValue();
			}
			entryExtras[i][0] = new Short(dis.readShort()).shortValue();
			entryExtras[i][1] = new Short(dis.readShort()).shortValue();
			entryExtras[i][2] = new Short(dis.readShort()).shortValue();
			entryExtras[i][3] = new Short(dis.readShort()).shortValue();
			entryExtras[i][4] = new Short(dis.readShort()).shortValue();
			int doubledSize = dis.readShort() << 1;
			entryLinks[i] = new short[doubledSize];
			for (int j = 0; j < doubledSize; j++) {
				entryLinks[i][j] = dis.readShort();
			}
			entryLists[i] = readCountedShorts(dis);
		}
	}

	/**
	 * Each group record is two UTF strings, two shorts, then three lists, each preceded by its own
	 * short count.
	 */
	private static void readGroups(DataInputStream dis) throws IOException {
		byte count = (byte) dis.readByte();
		groupNames = new String[count][2];
		groupValues = new short[count][2];
		groupListA = new short[count][];
		groupListB = new short[count][];
		groupListC = new short[count][];
		for (int i = 0; i < count; i++) {
			groupNames[i][0] = dis.readUTF();
			groupNames[i][1] = dis.readUTF();
			groupValues[i][0] = new Short(dis.readShort()).shortValue();
			groupValues[i][1] = new Short(dis.readShort()).shortValue();
			short size = dis.readShort();
			groupListA[i] = new short[size];
			for (int j = 0; j < size; j++) {
				groupListA[i][j] = dis.readShort();
			}
			size = dis.readShort();
			groupListB[i] = new short[size];
			for (int j = 0; j < size; j++) {
				groupListB[i][j] = dis.readShort();
			}
			size = dis.readShort();
			groupListC[i] = new short[size];
			for (int j = 0; j < size; j++) {
				groupListC[i][j] = dis.readShort();
			}
		}
	}

	/**
	 * Each table record is two UTF strings, sixteen shorts, then a counted list and a byte-counted
	 * list.
	 */
	private static void readTables(DataInputStream dis) throws IOException {
		byte count = (byte) dis.readByte();
		tableNames = new String[count][2];
		tableStats = new short[count][16];
		tableListA = new short[count][];
		tableListB = new short[count][];
		for (int i = 0; i < count; i++) {
			tableNames[i][0] = dis.readUTF();
			tableNames[i][1] = dis.readUTF();
			tableStats[i][0] = new Short(dis.readShort()).shortValue();
			tableStats[i][1] = new Short(dis.readShort()).shortValue();
			tableStats[i][2] = new Short(dis.readShort()).shortValue();
			tableStats[i][3] = new Short(dis.readShort()).shortValue();
			tableStats[i][4] = new Short(dis.readShort()).shortValue();
			tableStats[i][5] = new Short(dis.readShort()).shortValue();
			tableStats[i][6] = new Short(dis.readShort()).shortValue();
			tableStats[i][7] = new Short(dis.readShort()).shortValue();
			tableStats[i][8] = new Short(dis.readShort()).shortValue();
			tableStats[i][9] = new Short(dis.readShort()).shortValue();
			tableStats[i][10] = new Short(dis.readShort()).shortValue();
			tableStats[i][11] = new Short(dis.readShort()).shortValue();
			tableStats[i][12] = new Short(dis.readShort()).shortValue();
			tableStats[i][13] = new Short(dis.readShort()).shortValue();
			tableStats[i][14] = new Short(dis.readShort()).shortValue();
			tableStats[i][15] = new Short(dis.readShort()).shortValue();
			tableListA[i] = readCountedShorts(dis);
			tableListB[i] = readByteCountShorts(dis);
		}
	}

}
