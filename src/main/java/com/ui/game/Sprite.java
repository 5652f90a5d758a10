/*
 * Wraps a loaded image so that load can read a whole sprite set from a file and animation frames
 * can index it.
 */
package com.ui.game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * One image of a sprite set. Animation frames name a sprite by its index in the current set.
 */
public class Sprite {
	final Image image;

	public Sprite(Image image) {
		this.image = image;
	}

	/**
	 * Reads a set file (res.bin, uires.bin): a short count, then one PNG base name per sprite.
	 * An image that cannot be loaded leaves its sprite without an image; a missing or broken file
	 * gives the sprites read so far, the rest null.
	 */
	public static Sprite[] load(String file) {
		Sprite[] sprites = new Sprite[0];
		try {
			DataInputStream dis = CGame.openStream(file);
			sprites = new Sprite[dis.readShort()];
			for (int i = 0; i < sprites.length; i++) {
				// Names are read in file order, so index i here is the index that frames use.
				sprites[i] = new Sprite(GameUtils.loadImage(dis.readUTF()));
			}
			dis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return sprites;
	}
}
