/*
 * Static helpers for the game, grouped by job. Integer math works on a 256-unit angle circle:
 * square root, distance estimate, arctangent, sine and cosine from 12-bit fixed-point tables, plus
 * cone and line-of-sight tests. Other helpers give random rolls from the shared rng, read and
 * write length-prefixed arrays on data streams, test rectangles, and draw outlined, wrapped,
 * scrolling and image-based text on a 480 by 320 screen. atan2Angle gives 0 for +x and 64 for +y,
 * and sinScaled and cosScaled take angles on that same scale. The scrolling-text methods keep
 * their position in static fields, so they are called once per frame and serve one text at a time.
 */
package com.ui.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameUtils {
    public static final String[] ELEMENT_LABELS;
    /**
     * Five rows of four bytes, filled in the static block. Row 0 is 1,3,2,4. Each later row i
     * holds the values 1 to 4 except one, with its zero at column i-1.
     */
    private static final byte[][] ELEMENT_INTERACTIONS;
    /**
     * Shared generator behind randomBelow and rollChance.
     */
    public static final Random rng;
    /**
     * Horizontal marquee state for drawScrollingLabel; the offset returns to 0 whenever a
     * different string is passed in.
     */
    private static int textScrollOffset;
    private static String textScrollString;
    // Angles use 256 units per full turn; table values are 12-bit fixed point.
    private static final short[] ARCTAN_TABLE;
    /**
     * Sine for angles 0 to 64 (a quarter turn), where 4096 means 1.0; the other quadrants are
     * reached by folding the angle in sinScaled.
     */
    private static final short[] SIN_TABLE;
    /**
     * Cosine over the same quarter turn, so it is the sine table reversed.
     */
    private static final short[] COS_TABLE;
    /**
     * Vertical offset for updateScrollingText; it counts down one pixel per scrolling frame while
     * the text moves up.
     */
    public static int textScrollY;
    /**
     * Four angles in degrees, written only by setRotation.
     */
    private static short[] shakePattern;
    private static byte shakeDirection;
    /**
     * Frame counter for updateScrollingText; scrolling starts only once it passes 30, and it
     * starts at -1.
     */
    public static int textScrollDelay;
    public static int dirtyRectListInited;
    public static boolean dirtyRectInited;
    public static int lastLoadingYGrid;
    public static boolean stateFlag;
    static Random auxRandom;
    public static Vector sharedList;
    /**
     * Outer border colour of drawMenuFrame; lightColor, white, draws the inner border one pixel
     * inside it.
     */
    public static int darkColor;
    public static int lightColor;
    static int pendingIndex;
    static int pendingSubIndex;
    static char[] charBuffer;
    static int selectedRow;
    static int selectedColumn;
    static int scrollRow;
    static int scrollColumn;
    static int activeSlot;
    static int activeCount;
    static {
        // Rows made with new byte[4] start at zero, so only their non-zero cells are set below.
        byte[] bArr = {1, 3, 2, 4};
        byte[] bArr2 = new byte[4];
        bArr2[0] = 4;
        bArr2[2] = 3;
        bArr2[3] = 2;
        byte[] bArr3 = new byte[4];
        bArr3[0] = 3;
        bArr3[1] = 4;
        bArr3[2] = 1;
        byte[] bArr4 = new byte[4];
        bArr4[1] = 2;
        bArr4[2] = 4;
        bArr4[3] = 1;
        byte[] bArr5 = new byte[4];
        bArr5[0] = 2;
        bArr5[1] = 1;
        bArr5[3] = 3;
        ELEMENT_INTERACTIONS = new byte[][]{bArr, bArr2, bArr3, bArr4, bArr5};
        ELEMENT_LABELS = new String[]{"(\u91d1)", "(\u6728)", "(\u6c34)", "(\u706b)", "(\u571f)"};
        rng = new Random();
        textScrollOffset = 0;
        textScrollString = "";
        ARCTAN_TABLE = new short[]{0, 100, 201, 302, 403, 505, 607, 710, 814, 919, 1025, 1133, 1242, 1353, 1465, 1580, 1696, 1815, 1937, 2061, 2189, 2320, 2455, 2593, 2736, 2884, 3037, 3196, 3361, 3533, 3712, 3899, 4095};
        SIN_TABLE = new short[]{0, 100, 200, 301, 401, 501, 601, 700, 799, 897, 995, 1092, 1189, 1284, 1379, 1474, 1567, 1659, 1751, 1841, 1930, 2018, 2105, 2191, 2275, 2358, 2439, 2519, 2598, 2675, 2750, 2824, 2896, 2966, 3034, 3101, 3166, 3229, 3289, 3348, 3405, 3460, 3513, 3563, 3612, 3658, 3702, 3744, 3784, 3821, 3856, 3889, 3919, 3947, 3973, 3996, 4017, 4035, 4051, 4065, 4076, 4084, 4091, 4094, 4096};
        COS_TABLE = new short[]{4096, 4094, 4091, 4084, 4076, 4065, 4051, 4035, 4017, 3996, 3973, 3947, 3919, 3889, 3856, 3821, 3784, 3744, 3702, 3658, 3612, 3563, 3513, 3460, 3405, 3348, 3289, 3229, 3166, 3101, 3034, 2966, 2896, 2824, 2750, 2675, 2598, 2519, 2439, 2358, 2275, 2191, 2105, 2018, 1930, 1841, 1751, 1659, 1567, 1474, 1379, 1284, 1189, 1092, 995, 897, 799, 700, 601, 501, 401, 301, 200, 100, 0};
        textScrollY = 0;
        textScrollDelay = -1;
        dirtyRectListInited = 0;
        dirtyRectInited = false;
        lastLoadingYGrid = 0;
        stateFlag = false;
        auxRandom = new Random();
        sharedList = new Vector(1);
        darkColor = 8872499;
        lightColor = 16777215;
        pendingIndex = -1;
        pendingSubIndex = -1;
        charBuffer = null;
        selectedRow = -1;
        selectedColumn = -1;
        scrollRow = 0;
        scrollColumn = 0;
        activeSlot = -1;
        activeCount = 0;
    }

    /**
     * Newton's method seeded with the value itself; it stops when the estimate no longer drops and
     * returns the floor root. Example: 10 gives guesses 5, then 3, then 3 again, so the result is
     * 3. Zero and negative inputs return 0.
     */
    public static final int isqrt(int value) {
        if (value <= 0) {
            return 0;
        }
        int guess = value;
        while (true) {
            int next = (guess + (value / guess)) >> 1;
            if (next >= guess || next <= 0) {
                return next;
            }
            guess = next;
        }
    }

    /**
     * Octagonal estimate equal to about max + 3/8 min, with no square root. Example: 30 and 40
     * give min 30, so 3 + (70 - 15) - 7 = 51, against a true 50.
     */
    public static final int approxDistance(int dx, int dy) {
        int min;
        if (dx < 0) {
            dx = -dx;
        }
        if (dy < 0) {
            dy = -dy;
        }
        if (dx > dy) {
            min = dy;
        } else {
            min = dx;
        }
        return (min >> 3) + ((dx + dy) - (min >> 1)) + (-(min >> 2));
    }

    /**
     * Finds the first-octant angle from a ratio scaled by 4096, then mirrors it into the right
     * quadrant. When |dy| is larger, the angle is taken as 64 minus the angle of the inverse
     * ratio. Example: (-10, 10) gives ratio 4096, which looks up 32, and the dx < 0, dy >= 0
     * branch returns 128 - 32 = 96. The origin returns 0.
     */
    public static final int atan2Angle(int dx, int dy) {
        int angle;
        if (dx == 0 && dy == 0) {
            angle = 0;
        } else {
            int absX;
            if (dx >= 0) {
                absX = dx;
            } else {
                absX = -dx;
            }
            int absY;
            if (dy >= 0) {
                absY = dy;
            } else {
                absY = -dy;
            }
            if (absX >= absY) {
                angle = atanLookup((absY << 12) / absX);
            } else {
                angle = 64 - atanLookup((absX << 12) / absY);
            }
            if (dx >= 0) {
                if (dy < 0) {
                    angle = 256 - angle;
                }
            } else if (dy >= 0) {
                angle = 128 - angle;
            } else {
                angle += 128;
            }
        }
        return angle;
    }

    /**
     * A bound of 0 returns 0 instead of dividing by zero; a positive bound gives 0 to bound-1.
     */
    public static final int randomBelow(int bound) {
        return bound == 0 ? 0 : Math.abs(rng.nextInt()) % bound;
    }

    // Binary search for the table index whose tangent is closest to the given ratio.
    private static final int atanLookup(int ratio) {
        // The search starts at the middle of the 33 entries and halves the step over five probes
        // while low and high bracket the ratio; an exact tie picks low. Example: ratio 4096 moves
        // low to 16, 24, 28, 30, 31, while high stays 32. Then 4095 - 4096 = -1 is smaller than
        // 4096 - 3899, so the result is 32.
        int low = 0;
        int step = 16;
        int high = 32;
        int mid = 16;
        while (step > 0) {
            step >>= 1;
            if (ARCTAN_TABLE[mid] > ratio) {
                high = mid;
                mid -= step;
                continue;
            }
            low = mid;
            mid += step;
        }
        return ARCTAN_TABLE[high] - ratio >= ratio - ARCTAN_TABLE[low] ? low : high;
    }

    public static final boolean rollPercent(int chance) {
        return rollChance(chance, 100);
    }

    public static final boolean rollChance(int chance, int range) {
        // The two edge cases return without drawing from rng, so they do not advance the shared
        // sequence.
        if (chance <= 0) {
            return false;
        }
        if (chance >= range) {
            return true;
        }
        // chance of the range residues succeed: rollPercent(10) passes on 10 of 100 values.
        return Math.abs(rng.nextInt()) % range < chance;
    }

    /**
     * Samples twice per cell along the longer axis, at least once, and fails only where getLayerTile
     * with 2 returns 1. A sample within 16 pixels of the map edge ends the walk and counts as
     * clear. Steps are truncated, so the last sample can fall short of the target by fewer than
     * max pixels per axis.
     */
    public static boolean hasClearPath(int x, int y, int targetX, int targetY) {
        int dx = targetX - x;
        int dy = targetY - y;
        // The sample count is twice the tile span along the longer axis. Example: dx 100 with
        // 16-pixel tiles spans 6 tiles, giving 12 samples of stepX 8.
        int max = Math.max(Math.abs(dx / TileMap.getTileWidth()), Math.abs(dy / TileMap.getTileHeight())) << 1;
        if (max < 1) {
            max = 1;
        }
        int stepX = dx / max;
        int stepY = dy / max;
        int step = 0;
        while (step < max) {
            x += stepX;
            y += stepY;
            if (x < 16 || x > TileMap.getWidth() - 16 || y < 16 || y > TileMap.getHeight() - 16) {
                break;
            }
            if (TileMap.getLayerTile((byte) 2, x, y) != 1) {
                step++;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Both ends are inclusive and each axis accepts its corners in either order. Example: x1 10,
     * x2 2 accepts x 5.
     */
    public static final boolean isWithinBounds(int x, int y, int x1, int y1, int x2, int y2) {
        if (x1 > x2) {
            if (x > x1 || x < x2) {
                return false;
            }
        } else if (x < x1 || x > x2) {
            return false;
        }
        if (y1 > y2) {
            if (y > y1 || y < y2) {
                return false;
            }
        } else if (y < y1 || y > y2) {
            return false;
        }
        return true;
    }

    /**
     * The range test uses the exact isqrt distance. The angle gap is wrapped to at most 128, then
     * compared with half the cone. Example: facing 250 with the target at 10 gives a gap of 240,
     * wrapped to 16, which fits a coneWidth of 32.
     */
    public static final boolean isInCone(int angle, int x, int y, int coneWidth, int range, int targetX, int targetY) {
        boolean inCone = false;
        int dx = targetX - x;
        int dy = targetY - y;
        if (isqrt(Math.abs(dx * dx) + Math.abs(dy * dy)) <= range) {
            int diff = angle - atan2Angle(dx, dy);
            if (diff < 0) {
                diff = -diff;
            }
            if ((diff > 128 ? 256 - diff : diff) <= coneWidth >> 1) {
                inCone = true;
            }
        }
        return inCone;
    }

    /**
     * A short count prefixes the values, as writeShortArray writes them; a negative count makes
     * new throw NegativeArraySizeException.
     */
    public static final short[] readShortArray(DataInputStream dataInputStream) throws IOException {
        short readShort = dataInputStream.readShort();
        short[] sArr = new short[readShort];
        for (int i = 0; i < readShort; i++) {
            sArr[i] = dataInputStream.readShort();
        }
        return sArr;
    }

    /**
     * Moves indexes 0 and 2 by dx and 1 and 3 by dy, translating both corners of a {left, top,
     * right, bottom} rect in place. A null array is ignored, and the sums are cast back to short.
     */
    public static void offsetRect(short[] sArr, int dx, int dy) {
        if (sArr != null) {
            sArr[1] = (short) (sArr[1] + dy);
            sArr[3] = (short) (dy + sArr[3]);
            sArr[0] = (short) (dx + sArr[0]);
            sArr[2] = (short) (dx + sArr[2]);
        }
    }

    /**
     * The count is an int here, matching writeByteArray, while the other array readers use a short
     * count.
     */
    public static final byte[] readByteArray(DataInputStream dataInputStream) throws IOException {
        byte[] bArr = new byte[dataInputStream.readInt()];
        for (int i = 0; i < bArr.length; i++) {
            bArr[i] = dataInputStream.readByte();
        }
        return bArr;
    }

    // Reads a big-endian signed value of the given byte count.
    public static final int bytesToInt(byte[] data, int offset, int count) {
        int value = 0;
        // Index count-1 is the lowest byte and each earlier byte sits 8 bits higher. The 255 mask
        // strips the sign extension of the byte. Example: {0x12, 0x34} with count 2 builds 0x1234.
        for (int index = count - 1; index >= 0; index--) {
            int shift = count - index - 1 << 3;
            value = 255 << shift & data[offset + index] << shift | value;
        }
        // Counts 1 and 2 get their sign back through the casts, and count 4 fills the int.
        // Example: {0xFF, 0xFE} builds 0xFFFE and casts to -2.
        switch (count) {
            case 1:
                value = (byte) value;
                break;
            case 2:
                value = (short) value;
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * The array is {x, y, width, height}, turned into corners here, whereas isPointInBox takes
     * corners directly.
     */
    public static boolean isPointInRect(int x, int y, short[] sArr) {
        return isWithinBounds(x, y, sArr[0], sArr[1], sArr[0] + sArr[2], sArr[1] + sArr[3]);
    }

    public static final int[] readIntArray(DataInputStream dataInputStream) throws IOException {
        short readShort = dataInputStream.readShort();
        int[] iArr = new int[readShort];
        for (int i = 0; i < readShort; i++) {
            iArr[i] = dataInputStream.readInt();
        }
        return iArr;
    }

    /**
     * An outer short count is followed, for each row, by its own short length and values, as
     * writeShortArray2D writes them.
     */
    public static final short[][] readShortArray2D(DataInputStream dataInputStream) throws IOException {
        short readShort = dataInputStream.readShort();
        short[][] sArr = new short[readShort][];
        for (int i = 0; i < readShort; i++) {
            sArr[i] = new short[dataInputStream.readShort()];
            for (int j = 0; j < sArr[i].length; j++) {
                sArr[i][j] = dataInputStream.readShort();
            }
        }
        return sArr;
    }

    public static final void writeByteArray(byte[] bArr, DataOutputStream dataOutputStream) throws IOException {
        int length = bArr.length;
        dataOutputStream.writeInt(length);
        for (int i = 0; i < length; i++) {
            dataOutputStream.writeByte(bArr[i]);
        }
    }

    public static final void writeShortArray(short[] sArr, DataOutputStream dataOutputStream) throws IOException {
        int length = sArr.length;
        dataOutputStream.writeShort(length);
        for (int i = 0; i < length; i++) {
            dataOutputStream.writeShort(sArr[i]);
        }
    }

    public static final void writeIntArray(int[] iArr, DataOutputStream dataOutputStream) throws IOException {
        int length = iArr.length;
        dataOutputStream.writeShort(length);
        for (int i = 0; i < length; i++) {
            dataOutputStream.writeInt(iArr[i]);
        }
    }

    public static final void writeShortArray2D(short[][] sArr, DataOutputStream dataOutputStream) throws IOException {
        int length = sArr.length;
        dataOutputStream.writeShort(length);
        for (int i = 0; i < length; i++) {
            dataOutputStream.writeShort(sArr[i].length);
            for (int j = 0; j < sArr[i].length; j++) {
                dataOutputStream.writeShort(sArr[i][j]);
            }
        }
    }

    // Rects are given as {left, top, right, bottom}.
    public static final boolean rectsIntersect(short[] sArr, short[] sArr2) {
        // The comparisons are strict, so rects that only share an edge still count as
        // intersecting. A null rect never intersects.
        if (sArr == null || sArr2 == null || sArr[0] > sArr2[2] || sArr2[0] > sArr[2] || sArr[1] > sArr2[3] || sArr2[1] > sArr[3]) {
            return false;
        }
        return true;
    }

    /**
     * Folds the angle into 0 to 64 and then sets the sign. The angle must lie in 0 to 256, or the
     * folded index falls outside the table. Example: angle 200 folds to 56; 100 * 4017 >> 12 = 98,
     * and since 200 > 128 the result is -98.
     */
    public static final int sinScaled(int length, int angle) {
        int folded = angle >= 128 ? 256 - angle : angle;
        if (folded > 64) {
            folded = 128 - folded;
        }
        int result = (length * SIN_TABLE[folded]) >> 12;
        return angle > 128 ? -result : result;
    }

    /**
     * Uses the same folding as sinScaled, but the result is negative strictly between 64 and 192.
     * Example: angle 96 folds to 32; 100 * 2896 >> 12 = 70, returned as -70.
     */
    public static final int cosScaled(int length, int angle) {
        int folded = angle >= 128 ? 256 - angle : angle;
        if (folded > 64) {
            folded = 128 - folded;
        }
        int result = (length * COS_TABLE[folded]) >> 12;
        return (angle > 64 && angle < 192) ? -result : result;
    }

    public static final Player loadHandle(String str) {
        return null;
    }

    /**
     * Only a non-null handle is started, and loadHandle returns null.
     */
    public static final void playHandle(Player handle) {
        if (handle != null) {
            handle.start();
        }
    }

    public static final void freeHandle(Player handle) {
    }

    public static final void updateHandle(Player handle, int value) {
    }

    /**
     * The previous colour is restored afterwards, so callers keep their own colour.
     */
    public static final void fillRect(Graphics g, int x, int y, int width, int height, int color) {
        int savedColor = g.getColor();
        g.setColor(color);
        g.fillRect(x, y, width, height);
        g.setColor(savedColor);
    }

    public static final void fillRectColored(Graphics g, int x, int y, int width, int height, int color) {
        int savedColor = g.getColor();
        g.setColor(color);
        g.fillRect(x, y, width, height);
        g.setColor(savedColor);
    }

    /**
     * An x of -1 centres the text across the 480-pixel width, measured with GameText.fontSmall
     * whatever font g holds. Any negative shadowColor skips the four one-pixel copies. The colour
     * is left set to color afterwards.
     */
    public static void drawShadowedText(Graphics g, String str, int x, int y, int anchor, int color, int shadowColor) {
        if (x == -1) {
            x = (480 - GameText.fontSmall.stringWidth(str)) / 2;
        }
        if (shadowColor >= 0) {
            g.setColor(shadowColor);
            g.drawString(str, x + 1, y, anchor);
            g.drawString(str, x - 1, y, anchor);
            g.drawString(str, x, y + 1, anchor);
            g.drawString(str, x, y - 1, anchor);
        }
        g.setColor(color);
        g.drawString(str, x, y, anchor);
    }

    public static final void drawOutlinedText(Graphics g, String str, int x, int y, int anchor, int color, int outlineColor) {
        // The previous colour is restored at the end, unlike drawShadowedText.
        int savedColor = g.getColor();
        // 65 is HCENTER | BASELINE; only that anchor receives the GameText.centreToBaseline shift.
        if (anchor == 65) {
            y += GameText.centreToBaseline;
        }
        // Only -1 turns the outline off; other negative values are still drawn as a colour.
        if (outlineColor != -1) {
            g.setColor(outlineColor);
            g.drawString(str, x - 1, y, anchor);
            g.drawString(str, x + 1, y, anchor);
            g.drawString(str, x, y - 1, anchor);
            g.drawString(str, x, y + 1, anchor);
        }
        g.setColor(color);
        g.drawString(str, x, y, anchor);
        g.setColor(savedColor);
    }

    /**
     * Draws a 460 by 106 panel at (10, 106) and wraps the message inside it, centred under anchor
     * 17 (HCENTER | TOP). It adds a dark and then a light border, and places labels in the bottom
     * corners with anchors 36 (LEFT | BOTTOM) and 40 (RIGHT | BOTTOM).
     */
    public static final void drawMenuFrame(Graphics g, String message, String leftLabel, String rightLabel, int color, int outlineColor) {
        g.setClip(0, 0, 480, 320);
        fillRectColored(g, 10, 106, 460, 106, -13324329);
        drawWrappedText(g, message, 0, 10, 116, 460, 116, 17, color, outlineColor);
        g.setColor(darkColor);
        g.drawRect(10, 106, 460, 106);
        g.setColor(lightColor);
        g.drawRect(11, 107, 458, 104);
        if (leftLabel != null) {
            drawShadowedText(g, leftLabel, 15, 210, 36, color, outlineColor);
        }
        if (rightLabel != null) {
            drawShadowedText(g, rightLabel, 465, 210, 40, color, outlineColor);
        }
    }

    /**
     * Moves the text 6 pixels left per call inside a clip 3 pixels narrower than the box. Once the
     * offset passes the string width it becomes -width, so the text re-enters from the right.
     * Example: a width of 100 restarts the offset at -100.
     */
    public static final void drawScrollingLabel(Graphics g, String str, int x, int y, int width, int height) {
        if (str != null && str != "") {
            if (!textScrollString.equals(str)) {
                textScrollOffset = 0;
                textScrollString = str;
            }
            g.setClip(x, y, width - 3, height);
            g.drawString(str, x - textScrollOffset, y, 20);
            textScrollOffset += 6;
            if (textScrollOffset > GameText.fontSmall.stringWidth(str)) {
                textScrollOffset = -width;
            }
            g.setClip(0, 0, 480, 320);
        }
    }

    // Lines break at '&' or when the width is exceeded; returns the height drawn.
    public static int drawWrappedText(Graphics g, String str, int scrollY, int x, int y, int width, int height, int anchor, int color, int outlineColor) {
        // Widths are summed per character in the current font. At an overflow the index steps back
        // one, so the character that overflowed starts the next line. '&' ends a line without
        // being drawn.
        g.setColor(16777215);
        int lineY = y;
        String line = null;
        int lineWidth = 0;
        int lineStart = 0;
        int bottom = 0;
        int drawX = x;
        for (int index = 0; index < str.length(); index++) {
            lineWidth += g.getFont().charWidth(str.charAt(index));
            if (str.charAt(index) == '&') {
                line = str.substring(lineStart, index);
                lineWidth = 0;
                lineStart = index + 1;
            } else if (lineWidth > width) {
                index--;
                line = str.substring(lineStart, index + 1);
                lineWidth = 0;
                lineStart = index + 1;
            } else if (index == str.length() - 1) {
                line = str.substring(lineStart, index + 1);
                lineWidth = 0;
            }
            // Only anchors 17 (centred on x + width/2) and 20 (left at x) draw. Other anchors
            // still advance lineY, so the returned height is right either way. Each line takes the
            // font height plus 2, and scrollY moves the drawing but not the height. Example: two
            // lines of a 16-pixel font return 36.
            if (line != null) {
                g.setClip(x - 1, y - 1, width + 2, height + 2);
                switch (anchor) {
                    case 17:
                        drawX = x + width / 2;
                        drawOutlinedText(g, line, drawX, lineY + scrollY, anchor, color, outlineColor);
                        break;
                    case 20:
                        drawOutlinedText(g, line, drawX, lineY + scrollY, anchor, color, outlineColor);
                        break;
                    default:
                        break;
                }
                bottom = g.getFont().getHeight() + 2 + lineY;
                g.setClip(0, 0, 480, 320);
                line = null;
                lineY = bottom;
            }
        }
        return bottom - y;
    }

    /**
     * The array is {x, y, width, height}.
     */
    public static int drawTextInBox(Graphics g, String str, int scrollY, short[] sArr, int anchor, int color, int outlineColor) {
        return drawWrappedText(g, str, scrollY, sArr[0], sArr[1], sArr[2], sArr[3], anchor, color, outlineColor);
    }

    /**
     * Text no taller than the box stays at offset 0. Taller text waits while the delay counter
     * climbs past 30, then rises one pixel per call. Once fully above the box it jumps to the box
     * height and comes back in from below. On reaching 0 again the counter resets, so it pauses
     * about 30 frames at the top.
     */
    public static void updateScrollingText(Graphics g, String str, short[] sArr, int anchor, int color, int outlineColor) {
        int textHeight = drawTextInBox(g, str, textScrollY, sArr, anchor, color, outlineColor);
        if (textHeight >= sArr[3]) {
            int delay = textScrollDelay;
            textScrollDelay = delay + 1;
            if (delay > 30) {
                textScrollY--;
                if (textScrollY < (-textHeight)) {
                    textScrollY = sArr[3];
                }
                if (textScrollY == 0) {
                    textScrollDelay = 0;
                }
            }
        } else {
            textScrollY = 0;
        }
    }

    /**
     * Treats every character as wide as the sample glyph and breaks when one more would pass
     * maxWidth. Example: glyph 24 and maxWidth 100 give 4 characters per line, since 4 * 24 + 24 =
     * 120 > 100. A '&' forces a break, so "&&" yields empty lines. An empty string returns null.
     */
    static String[] wrapText(String str, Font font, int maxWidth) {
        Vector lines = new Vector(10, 5);
        StringBuffer stringBuffer = new StringBuffer();
        int length = str.length();
        int charWidth = font.stringWidth("\u5bbd");
        int index;
        for (index = 0; index < length; index++) {
            char charAt = str.charAt(index);
            if (charAt == '&') {
                lines.addElement(stringBuffer.toString());
                stringBuffer.delete(0, stringBuffer.length());
            } else {
                if ((stringBuffer.toString().length() * charWidth) + charWidth > maxWidth) {
                    lines.addElement(stringBuffer.toString());
                    stringBuffer.delete(0, stringBuffer.length());
                }
                stringBuffer.append(charAt);
            }
        }
        if (index == length && stringBuffer.length() > 0) {
            lines.addElement(stringBuffer.toString());
        }
        int size = lines.size();
        if (size > 0) {
            String[] strArr = new String[size];
            for (int i = 0; i < size; i++) {
                strArr[i] = (String) lines.elementAt(i);
            }
            return strArr;
        }
        return null;
    }

    /**
     * ".png" is appended to the name, and any exception gives null, so callers check the result.
     */
    public static final Image loadImage(String str) {
        Image image = null;
        try {
            image = Image.createImage(str + ".png");
        } catch (Exception e) {
        }
        return image;
    }

    public static boolean isPointInBox(int x, int y, short[] sArr) {
        return isWithinBounds(x, y, sArr[0], sArr[1], sArr[2], sArr[3]);
    }

    /**
     * -1 gives 0, 90, 180, 270 and 1 gives 90 to 360. Any other value stores the direction but
     * keeps the earlier angles, or zeros on the first call.
     */
    public static void setRotation(byte direction) {
        if (shakePattern == null) {
            shakePattern = new short[4];
        }
        shakeDirection = direction;
        if (shakeDirection == -1) {
            shakePattern[0] = 0;
            shakePattern[1] = 90;
            shakePattern[2] = 180;
            shakePattern[3] = 270;
            return;
        }
        if (shakeDirection == 1) {
            shakePattern[0] = 90;
            shakePattern[1] = 180;
            shakePattern[2] = 270;
            shakePattern[3] = 360;
        }
    }

    // The image is a strip of 11 glyphs: digits 0-9 followed by the separator.
    public static final void drawDigits(Graphics g, Image image, String str, int[] iArr) {
        // Each glyph is drawn by clipping a one-glyph window at its screen slot and shifting the
        // strip left by glyph * glyphWidth. Example: '7' at index 2 with glyphWidth 10 and x 50
        // clips 70 to 80 and draws the strip at 0. Both '-' and '/' map to glyph 10.
        int glyphWidth = image.getWidth() / 11;
        int glyphHeight = image.getHeight();
        int x = iArr[0];
        int y = iArr[1];
        for (int index = 0; index < str.length(); index++) {
            int glyph = str.charAt(index) - '0';
            switch (str.charAt(index)) {
                case '-':
                    glyph = 10;
                    break;
                case '/':
                    glyph = 10;
                    break;
            }
            g.setClip((index * glyphWidth) + x, y, glyphWidth, glyphHeight);
            g.drawImage(image, ((index * glyphWidth) + x) - (glyph * glyphWidth), y, 20);
        }
        g.setClip(0, 0, 480, 320);
    }

    /**
     * Each character picks its own image, and all are sized as images[0]. iArr holds {mode, x, y},
     * and mode 1 centres the string on x and y. Example: "12" with 8-pixel glyphs shifts left by
     * 8. A '-' or '/' needs images[10] to exist.
     */
    public static final void drawImageText(Graphics g, Image[] images, String str, int[] iArr) {
        int offsetX;
        int offsetY;
        int glyphWidth = images[0].getWidth();
        int glyphHeight = images[0].getHeight();
        int x = iArr[1];
        int y = iArr[2];
        switch (iArr[0]) {
            case 1:
                offsetX = (str.length() * glyphWidth) / 2;
                offsetY = glyphHeight / 2;
                break;
            default:
                offsetY = 0;
                offsetX = 0;
                break;
        }
        for (int index = 0; index < str.length(); index++) {
            int glyph = str.charAt(index) - '0';
            switch (str.charAt(index)) {
                case '-':
                    glyph = 10;
                    break;
                case '/':
                    glyph = 10;
                    break;
            }
            g.drawImage(images[glyph], ((index * glyphWidth) + x) - offsetX, y - offsetY, 20);
        }
    }
}
