/*
 * Loads all maps once with init, then setMap copies the chosen map's sizes into static fields and
 * builds fresh working layers, so every static query afterwards refers to that map. Pixel
 * positions go through cellAt to one tile index, which the collision grid and the three layers
 * share. Each frame, callers clear the draw list, add entries that addToDrawList keeps sorted, and
 * read drawIds and drawKinds back in order, while draw paints the tile layer beneath them.
 */
package com.ui.game;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The maps of map.bin; one of them is current and its state is static. Layers are addressed by
 * pixel position: layer 0 the graphic tiles, layer 1 the occupancy markers of actors (-1 empty),
 * layer 2 the marks (1 blocks sight). The collision grid holds 0 free, 32 an obstacle to slide
 * around, bit 64 an opening, anything else solid. The draw list is rebuilt every frame.
 */
public class TileMap {
	private static final int VIEW_WIDTH = 480;
	private static final int VIEW_HEIGHT = 320;
	private static final int DRAW_LIST_SIZE = 256;

	private static TileMap[] maps;
	private static TileMap current;
	/**
	 * setMap copies these from the current map. Before any map is set they are 0, so getWidth and
	 * getHeight give 0 and cellAt treats every position as outside.
	 */
	private static int tileWidth;
	private static int tileHeight;
	private static int cols;
	private static int rows;
	private static Image tileset;
	/**
	 * These are working copies per map: each setMap rebuilds occupancy empty and clones marks from
	 * layer2, so any writes to them are lost on the next setMap.
	 */
	private static byte[] occupancy;
	private static byte[] marks;

	public static int drawCount;
	public static short[] drawIds = new short[DRAW_LIST_SIZE];
	public static byte[] drawKinds = new byte[DRAW_LIST_SIZE];
	private static short[] drawY = new short[DRAW_LIST_SIZE];
	private static short[] drawZ = new short[DRAW_LIST_SIZE];

	/**
	 * Holds {tile width, tile height, columns, rows} as read from the file.
	 */
	private final short[] size;
	private final String tilesetName;
	private final byte[] tiles;
	private final byte[] collision;
	private final byte[] layer2;
	// [path][node]{col, row}
	private final short[][][] paths;
	private final short[] facings;

	/**
	 * Reads one map: tile width and height, columns and rows, the tileset name, the three grids
	 * and the paths.
	 */
	private TileMap(DataInputStream dis) throws IOException {
		size = new short[] { dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort() };
		tilesetName = dis.readUTF();
		// All three grids are cols * rows bytes, one per tile in row-major order.
		tiles = new byte[size[2] * size[3]];
		collision = new byte[tiles.length];
		layer2 = new byte[tiles.length];
		dis.readFully(tiles);
		dis.readFully(collision);
		dis.readFully(layer2);
		paths = new short[dis.readByte()][][];
		facings = new short[paths.length];
		for (int p = 0; p < paths.length; p++) {
			facings[p] = dis.readByte();
			paths[p] = new short[dis.readByte()][2];
			for (int n = 0; n < paths[p].length; n++) {
				paths[p][n][0] = dis.readByte();
				paths[p][n][1] = dis.readByte();
			}
		}
	}

	/**
	 * Reads every map of map.bin and selects map 0. A failure is printed and leaves the maps read
	 * before it.
	 */
	public static void init() {
		try {
			DataInputStream dis = CGame.openStream("map.bin");
			maps = new TileMap[dis.readShort()];
			for (int i = 0; i < maps.length; i++) {
				maps[i] = new TileMap(dis);
			}
			dis.close();
			setMap(0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Makes a map current: its sizes, tileset and layers, with no actor on layer 1 and the marks
	 * of layer 2 as the file has them. Its paths go to CGame.paths and CGame.pathData.
	 */
	public static void setMap(int index) {
		current = maps[index];
		tileWidth = current.size[0];
		tileHeight = current.size[1];
		cols = current.size[2];
		rows = current.size[3];
		tileset = GameUtils.loadImage(current.tilesetName);
		// Layer 0 is not copied, so setLayerTile on layer 0 writes into the map itself, and the
		// change stays after leaving and re-entering the map, unlike layers 1 and 2.
		occupancy = new byte[current.tiles.length];
		for (int i = 0; i < occupancy.length; i++) {
			occupancy[i] = -1;
		}
		// Cloned so that changes made in play do not alter the marks the map resets to.
		marks = (byte[]) current.layer2.clone();
		CGame.paths = current.paths;
		CGame.pathData = current.facings;
	}

	/**
	 * Map width in pixels.
	 */
	public static int getWidth() {
		return cols * tileWidth;
	}

	/**
	 * Map height in pixels.
	 */
	public static int getHeight() {
		return rows * tileHeight;
	}

	public static int getTileWidth() {
		return tileWidth;
	}

	public static int getTileHeight() {
		return tileHeight;
	}

	/**
	 * The tile index of a pixel position, -1 outside the map.
	 */
	private static int cellAt(int x, int y) {
		if (x < 0 || y < 0 || x >= getWidth() || y >= getHeight()) {
			return -1;
		}
		// With 16x16 tiles and 30 columns, x 40 and y 35 give row 2 and column 2, so the tile is 2
		// * 30 + 2 = 62.
		return y / tileHeight * cols + x / tileWidth;
	}

	/**
	 * The collision byte at a pixel position. A free tile that holds an actor marker on layer 1
	 * gives 1 (solid). Outside the map it is 0, so the slide scans in Actor end there.
	 */
	public static int getCollision(int x, int y) {
		int cell = cellAt(x, y);
		if (cell == -1) {
			return 0;
		}
		// A non-zero collision byte wins over the marker, so an actor standing on a 32 tile still
		// reads 32.
		if (current.collision[cell] != 0) {
			return current.collision[cell];
		}
		return occupancy[cell] == -1 ? 0 : 1;
	}

	private static byte[] layer(byte layer) {
		switch (layer) {
		case 0:
			return current.tiles;
		case 1:
			return occupancy;
		default:
			return marks;
		}
	}

	/**
	 * -1 outside the map.
	 */
	public static int getLayerTile(byte layer, int x, int y) {
		int cell = cellAt(x, y);
		if (cell == -1) {
			return -1;
		}
		return layer(layer)[cell];
	}

	/**
	 * Outside the map nothing is written.
	 */
	public static void setLayerTile(byte layer, int x, int y, byte value) {
		int cell = cellAt(x, y);
		if (cell != -1) {
			layer(layer)[cell] = value;
		}
	}

	public static void clearDrawList() {
		drawCount = 0;
	}

	/**
	 * Inserts an entry kept in order of z, then y; equal entries keep the order they came in.
	 * The kind tells the reader how to draw the id (2 = GameObject.drawById). A full list drops
	 * the entry. x is not used for the order.
	 */
	public static void addToDrawList(short id, byte kind, short x, short y, short z) {
		if (drawCount == DRAW_LIST_SIZE) {
			return;
		}
		int i = drawCount;
		// Inserts from the end. With entries (z 1, y 10) and (z 1, y 30), a new (z 1, y 20) moves
		// the y 30 entry up one slot and lands at index 1; an equal z and y stops the scan, which
		// keeps arrival order.
		while (i > 0 && (drawZ[i - 1] > z || drawZ[i - 1] == z && drawY[i - 1] > y)) {
			drawIds[i] = drawIds[i - 1];
			drawKinds[i] = drawKinds[i - 1];
			drawY[i] = drawY[i - 1];
			drawZ[i] = drawZ[i - 1];
			i--;
		}
		drawIds[i] = id;
		drawKinds[i] = kind;
		drawY[i] = y;
		drawZ[i] = z;
		drawCount++;
	}

	/**
	 * Draws the tiles of layer 0 that a 480x320 view with its top-left at camX, camY shows. Tile
	 * i is the tileW x tileH cell at x = i * tileW of the tileset strip.
	 */
	public static void draw(Graphics g, int camX, int camY) {
		if (tileset == null) {
			return;
		}
		// The last visible column and row are clamped to the map. With 16-pixel tiles and camX
		// 100, columns run from 6 to (100 + 479) / 16 = 36, or to cols - 1 if that is smaller.
		int lastCol = Math.min(cols - 1, (camX + VIEW_WIDTH - 1) / tileWidth);
		int lastRow = Math.min(rows - 1, (camY + VIEW_HEIGHT - 1) / tileHeight);
		for (int row = Math.max(0, camY / tileHeight); row <= lastRow; row++) {
			for (int col = Math.max(0, camX / tileWidth); col <= lastCol; col++) {
				int tile = current.tiles[row * cols + col];
				// Tile bytes are signed, so negative values, including -1, draw nothing.
				if (tile >= 0) {
					g.drawRegion(tileset, tile * tileWidth, 0, tileWidth, tileHeight, 0, col * tileWidth - camX,
							row * tileHeight - camY, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}
}
