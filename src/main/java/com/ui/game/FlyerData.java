/*
 * Loads five static tables from the classpath resource /bin/flyer.bin with one DataInputStream.
 * Each table is a short count of groups. Each group is a short count followed by fixed-width
 * records of 3, 14, 5 or 3 shorts, or for byteData by a run of bytes. The reads are strictly
 * sequential, so the call order in load must match the file layout: swapping two calls would
 * misparse every table after them. load must run before the fields are used. Any exception is
 * printed and swallowed, so tables read before the failure stay assigned and later ones keep their
 * previous values.
 */
package com.ui.game;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FlyerData {
	static short[][][] triples; //三个short表示。
	/**
	 * Field 4 of each record is not stored raw; readRecords rescales it from degrees.
	 */
	static short[][][] records; //14个short表示
	static short[][][] quints; //五个short表示
	/**
	 * Each group holds twice its stored count in entries, one sign-extended byte per short.
	 */
	static short[][] byteData; //byte要打包成short
	static short[][][] links; //三个short表示
	public static void load() {
		try (InputStream stream = FlyerData.class.getResourceAsStream("/bin/flyer.bin")) {
			 DataInputStream dis = new DataInputStream(stream);
			 // Each read consumes exactly its table's bytes and leaves the stream positioned at
			 // the next table.
			 triples = readPoints(dis);
			 records = readRecords(dis);
			 quints = readQuints(dis);
			 byteData = readBytes(dis);
			 links = readLinks(dis);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static short[][][] readPoints(DataInputStream dis) throws IOException {
		// The count is signed, so a stored value above 32767 reads as negative, and the allocation
		// then throws an exception that load catches.
		short length = dis.readShort();
		short[][][] array = new short[length][][];
        for (int i = 0; i < length; i++) {
            short len = dis.readShort();
            short[][] subArray = new short[len][];
            for (int j = 0; j < len; j++) {
                short[] subSubArray = new short[3];
                subSubArray[0] = dis.readShort();
                subSubArray[1] = dis.readShort();
                subSubArray[2] = dis.readShort();
                subArray[j] = subSubArray;
            }
            array[i] = subArray;
        }
		return array;
	}

	private static short[][][] readRecords(DataInputStream dis) throws IOException {
		short length = dis.readShort();
		short[][][] array = new short[length][][];
        for (int i = 0; i < length; i++) {
            short len = dis.readShort();
            short[][] subArray = new short[len][];
            for (int j = 0; j < len; j++) {
                short[] subSubArray = new short[14];
                subSubArray[0] = dis.readShort();
                subSubArray[1] = dis.readShort();
                subSubArray[2] = dis.readShort();
                subSubArray[3] = dis.readShort();
                subSubArray[4] = dis.readShort();
                // Adding 360 once maps -359..-1 into 1..359; values below -360 stay negative.
                if (subSubArray[4] < 0) {
                	subSubArray[4] += 360;
                }
                // Reverses direction and scales to 256 steps, using int arithmetic: -90 becomes
                // 270, then 256 - 69120/360 = 256 - 192 = 64; 90 gives 192; 0 gives 256.
                subSubArray[4] = (short)(256 - subSubArray[4] * 256 / 360);
                subSubArray[5] = dis.readShort();
                subSubArray[6] = dis.readShort();
                subSubArray[7] = dis.readShort();
                subSubArray[8] = dis.readShort();
                subSubArray[9] = dis.readShort();
                subSubArray[10] = dis.readShort();
                subSubArray[11] = dis.readShort();
                subSubArray[12] = dis.readShort();
                subSubArray[13] = dis.readShort();
                subArray[j] = subSubArray;
            }
            array[i] = subArray;
        }
		return array;
	}

	private static short[][][] readQuints(DataInputStream dis) throws IOException {
        short length = dis.readShort();
        short[][][] array = new short[length][][];
        for (int i = 0; i < length; i++) {
            short len = dis.readShort();
            short[][] subArray = new short[len][];
            for (int j = 0; j < len; j++) {
                short[] subSubArray = new short[5];
                subSubArray[0] = dis.readShort();
                subSubArray[1] = dis.readShort();
                subSubArray[2] = dis.readShort();
                subSubArray[3] = dis.readShort();
                subSubArray[4] = dis.readShort();
                subArray[j] = subSubArray;
            }
            array[i] = subArray;
        }
        return array;
	}

	private static short[][] readBytes(DataInputStream dis) throws IOException {
        short length = dis.readShort();
        short[][] array = new short[length][];
        for (int i = 0; i < length; i++) {
            // The stored count is in byte pairs: a count of 5 reads 10 bytes.
            int len = dis.readShort() << 1;
            short[] subArray = new short[len];
            for (int j = 0; j < len; j++) {
            	// readByte sign-extends, so a stored 0xFF becomes -1 here.
            	subArray[j] = dis.readByte();
            }
            array[i] = subArray;
        }
        return array;
    }

	/**
	 * Uses the same record layout as readPoints, but reads a separate table.
	 */
	private static short[][][] readLinks(DataInputStream dis) throws IOException {
		short length = dis.readShort();
        short[][][] array = new short[length][][];
        for (int i = 0; i < length; i++) {
            short len = dis.readShort();
            short[][] subArray = new short[len][];
            for (int j = 0; j < len; j++) {
                short[] subSubArray = new short[3];
                subSubArray[0] = dis.readShort();
                subSubArray[1] = dis.readShort();
                subSubArray[2] = dis.readShort();
                subArray[j] = subSubArray;
            }
            array[i] = subArray;
        }
        return array;
	}

}
