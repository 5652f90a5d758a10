/*
 * Draws data-driven UI forms: load reads a table of labels and a table of cells, and the draw
 * methods paint a cell by looking up its fields by form and cell index. Each cell is an 18-short
 * record holding an animation id, action, frame, fill and border colour indices, a label index, a
 * rectangle, an alignment index and a display type. drawCellFull layers fill, border, animation
 * and text in that order, so later layers paint over earlier ones. The static fields animId,
 * actionIndex, frameIndex and the scroll state are shared scratch between calls, and every
 * animation draw swaps Animation's sprite set to sprites and back to CGame.gameSprites.
 */
package com.ui.game;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Painter {
    public static boolean flag = false;
    /**
     * Added to the y of every rectangle that getCellRect or getCellBounds returns; offsetX does
     * the same for x.
     */
    public static int offsetY;
    public static int offsetX;
    private static int textColor = 0xffffff;
    public static short animId;
    public static short actionIndex;
    public static short frameIndex;
    private static int savedColor;
    public static short[][][] cells;
    public static String[] labels;
    public static short[][] labelStyles;
    public static int labelOutlineColor;
    static int anchor;
    /**
     * Per animation, one {frame, tick} pair per action, passed to drawAnimation so a looping
     * animation keeps its place between frames.
     */
    private static short[][][] actionFrames;

    static {
        try {
            DataInputStream uiresof = CGame.openStream("uires_1.bin");
            short count = uiresof.readShort();
            // The second header short is read only to advance the stream.
            uiresof.readShort();
            // One {frame, tick} state per action of each animation, read as Animation reads it.
            Painter.actionFrames = new short[count][][];
            for (int i = 0; i < count; i++)
                Painter.actionFrames[i] = new short[new Animation(uiresof).getActionCount()][2];
            uiresof.close();
        } catch (Exception exception) {
            // On failure actionFrames keeps whatever was assigned before the exception, possibly
            // nothing.
            exception.printStackTrace();
        }
    }

    public static int scrollOffset = 0;
    public static int scrollId = 0;
    public static int scrollDelay = 1500;
    public static String scrollText = "";
    /**
     * Graphics anchor combinations, chosen by a cell's alignment index; for example 20 is
     * TOP|LEFT, 17 is TOP|HCENTER and 33 is BOTTOM|HCENTER.
     */
    public static final int[] alignments = {20, 6, 36, 17, 3, 65, 33, 24, 10, 40};

    public static long scrollStartTime;
    /**
     * Indexed by a cell's animation id, so an id must stay below 20.
     */
    public static Animation[] animations = new Animation[20];
    public static Sprite[] sprites = new Sprite[35];

    public Painter() {
        offsetX = 120;
        offsetY = 0;
        // load sets the static tables, so constructing a Painter replaces any forms loaded before.
        load("uiform_1.bin");
    }

    public static short getAnimId(int i, int j) {
        return cells[i][j][2];
    }

    public static void clear() {
    }

    public static void setLabelOutlineColor(int i) {
        labelOutlineColor = i;
    }

    /**
     * Each label record is a style count, that many style shorts and then a UTF string; labels and
     * labelStyles share the same index.
     */
    private static void readLabels(DataInputStream inputstream) throws IOException {
        short i = inputstream.readShort();
        labels = new String[i];
        labelStyles = new short[i][];
        for (short j = 0; j < i; ++j) {
            short k = inputstream.readShort();
            Painter.labelStyles[j] = new short[k];
            for (short l = 0; l < k; ++l)
                Painter.labelStyles[j][l] = inputstream.readShort();
            String s = inputstream.readUTF();
            Painter.labels[j] = s;
        }
    }

    public static final void load(String s) {
        try {
            // Labels must be read before cells because the file stores them in that order.
            DataInputStream e = CGame.openStream(s);
            readLabels(e);
            readCells(e);
            e.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void drawCell(Graphics g, int i, int j, int l) {
        drawCellFull(g, i, j, -1, -1, -1, null, l);
    }

    /**
     * A negative l or i1 means use the cell's own fill or border colour, and a non-null s replaces
     * the cell's label and goes through the scrolling path with anchor 0 and outline -1.
     */
    public static void drawCellFull(Graphics g, int i, int j, int l, int i1, int j1, String s, int j2) {
        // A cell index of -1 marks an empty slot, so nothing is drawn.
        if (j == -1)
            return;
        if (getCellFillColor(i, j) != -1 || l != -1) {
            drawFill(g, i, j, l);
        }
        if (getCellBorderColor(i, j) != -1 || i1 != -1) {
            drawBorder(g, i, j, i1);
        }
        if (getAnimId(i, j) >= 0) {
            drawCellAnim(g, i, j, j2);
        }
        if (s != null) {
            drawScrollingText(g, s, i, j, 0, j1, -1, 0);
        } else if (getLabelIndex(i, j) != -1) {
            drawLabel(g, i, j, s);
        }
    }

    public static void drawLabel(Graphics g, int i, int j, String s) {
        short[] a = getCellRect(i, j);
        short b = getLabelIndex(i, j);
        short g_ = getAlignment(i, j);
        if (b >= 0) {
            // The label's style triples are passed with it, so the stored formatting applies even
            // when s replaces the text.
            drawWrappedText(g, s != null ? s : labels[b], labelStyles[b], a, labelOutlineColor, g_);
        }
    }

    public static final void drawLabelText(Graphics g, String s, int i, int j, int k, int size, int col) {
        if (s == null) {
            return;
        }
        drawScrollingText(g, s, i, j, getAlignment(i, j), k, size, col);
    }

    /**
     * The cell's type picks the layout: 0 draws boxed text at TOP|LEFT, 1 scrolls vertically, and
     * any other value draws one line through drawText.
     */
    public static final void drawScrollingText(Graphics g, String s, int i, int j, int k, int size, int col, int scrollType) {
        short[] box = getCellRect(i, j);

        int pw;
        switch (getType(i, j)) {
            case 0:
                GameUtils.drawTextInBox(g, s, 0, box, 20, size, col);
                return;
            case 1:
                // restart the scroll when a different text is shown
                if (scrollId != scrollType || !scrollText.equals(s)) {
                    scrollText = s;
                    scrollOffset = 0;
                    scrollId = scrollType;
                    scrollStartTime = System.currentTimeMillis();
                }
                pw = GameUtils.drawWrappedText(g, s, scrollOffset, box[0], box[1], box[2], box[3], k == 0 ? 20 : k, size, col);
                // Scrolling starts only after scrollDelay milliseconds and only when the drawn
                // height pw exceeds the box height; the offset moves up one pixel per draw.
                if (System.currentTimeMillis() - scrollStartTime >= scrollDelay && pw > box[3]) {
                    scrollOffset--;
                }
                // Once the text has scrolled fully past the top, it restarts from the bottom edge;
                // the clock is not reset, so it keeps scrolling without a new pause.
                if (-scrollOffset > pw) {
                    scrollOffset = box[3];
                }
                return;
        }
        drawText(g, s, i, j, k, size, col);
    }

    public static final void drawStyledChars(Graphics g, String s, short[] box, int style) {
        if (s == null) {
            return;
        }

        short x;
        short y;
        switch (style) {
            default:
                int len = s.length();

                // Right-aligns the string at 6 pixels per glyph: for box x=10, width=60 and "12%"
                // this gives 10+60-18+2 = 54, with glyphs at 54, 60 and 66.
                x = (short) (box[0] + (box[2] - len * 6) + 3 - 1);
                y = (short) (box[1] + box[3] / 2);

                g.setClip(box[0], box[1], box[2], box[3]);
                for (int index = 0; index < len; ++index) {
                    // map the character to a glyph index: digits first, then symbols
                    int ch = 0;
                    // Characters map by ASCII: '%' 13, '+' 10, '-' 11, '/' 12, ':' 14, 'D' 15, 'U'
                    // 16, and anything else is taken as a digit minus '0'.
                    switch (s.charAt(index)) {
                        case 37:
                            ch = 13;
                            break;
                        case 43:
                            ch = 10;
                            break;
                        case 45:
                            ch = 11;
                            break;
                        case 47:
                            ch = 12;
                            break;
                        case 58:
                            ch = 14;
                            break;
                        case 68:
                            ch = 15;
                            break;
                        case 85:
                            ch = 16;
                            break;
                        default:
                            ch = s.charAt(index) - 48;
                            break;
                    }
                    // Style 2 or 3 moves the glyph into the 500 or 1000 block, which drawSequence
                    // turns into another cell's animation; other styles stay in block 0.
                    switch (style) {
                        case 1:
                            break;
                        case 2:
                            ch += 500;
                            break;
                        case 3:
                            ch += 1000;
                            break;
                    }
                    drawSequence(g, (short) ch, x, y);
                    x += 6;
                }
                // Restores the clip to a fixed 480 by 320 region at the origin rather than to the
                // clip that was set before.
                g.setClip(0, 0, 480, 320);
                break;
        }
    }

    /**
     * The animation is centred in rectangle a; if the cell's frame is -1, l picks a frame of the
     * cell's action, or with l = -1 the action plays from actionFrames; otherwise the cell's fixed
     * frame is drawn and l is ignored.
     */
    public static void drawAnim(Graphics g, int i, int j, short[] a, int l) {
        int l_, i1_;

        animId = Painter.getAnimId(i, j);
        actionIndex = Painter.getActionIndex(i, j);
        frameIndex = Painter.getCellFrame(i, j);
        if (animId < 0) {
            System.out.println("\u52a8\u753bID\u4e0d\u5b58\u5728");
            return;
        }
        l_ = a[0] + a[2] / 2;
        i1_ = a[1] + a[3] / 2;
        // Animation draws with a static sprite set, so the UI sprites are swapped in and the game
        // sprites restored afterwards.
        Animation.setSprites(sprites);
        if (frameIndex == -1) {
            if (l != -1) {
                animations[animId].drawFrame(g, actionIndex, l, l_, i1_, false);
            } else {
                animations[animId].drawAnimation(g, actionIndex, actionFrames[animId][actionIndex], l_, i1_, false);
            }
        } else {
            animations[animId].drawFrame(g, frameIndex, l_, i1_, false);
        }
        Animation.setSprites(CGame.gameSprites);
    }

    public static void drawText(Graphics g, String s, int i, int j, int k, int size, int col) {
        int l;
        int i1_;

        short[] a = getCellRect(i, j);
        // Anchor 17 (TOP|HCENTER) places text at the top centre; any other anchor starts one pixel
        // in from the left and centres one character height vertically.
        if (k == 17) {
            l = a[0] + a[2] / 2;
            i1_ = a[1];
        } else {
            l = a[0] + 1;
            i1_ = a[1] + (a[3] - GameText.charHeight) / 2;
        }
        // A non-negative col first draws the string at four one-pixel offsets to form an outline,
        // then the value passed as size sets the colour of the text drawn on top.
        if (col >= 0) {
            g.setColor(col);
            g.drawString(s, l + 1, i1_, k);
            g.drawString(s, l - 1, i1_, k);
            g.drawString(s, l, i1_ + 1, k);
            g.drawString(s, l, i1_ - 1, k);
        }
        g.setColor(size);
        g.drawString(s, l, i1_, k);
    }

    public static void drawCellAnim(Graphics g, int i, int j, int l) {
        short[] a = getCellRect(i, j);
        drawAnim(g, i, j, a, l);
    }

    public static void drawSequence(Graphics g, int j, int l, int i1) {
        // every block of 500 glyph indices belongs to another cell of form 5
        switch (j / 500) {
            case 0:
                animId = Painter.getAnimId(5, 1);
                actionIndex = Painter.getActionIndex(5, 1);
                break;
            case 1:
                animId = Painter.getAnimId(5, 2);
                actionIndex = Painter.getActionIndex(5, 2);
                j -= 500;
                break;
            case 2:
                animId = Painter.getAnimId(5, 3);
                actionIndex = Painter.getActionIndex(5, 3);
                j -= 1000;
                break;
            case 3:
                animId = Painter.getAnimId(5, 6);
                actionIndex = Painter.getActionIndex(5, 6);
                j -= 1500;
                break;
            case 4:
                animId = Painter.getAnimId(5, 4);
                actionIndex = Painter.getActionIndex(5, 4);
                j -= 2000;
                break;
            case 5:
                animId = Painter.getAnimId(5, 5);
                actionIndex = Painter.getActionIndex(5, 5);
                j -= 2500;
                break;
            case 6:
                animId = Painter.getAnimId(5, 7);
                actionIndex = Painter.getActionIndex(5, 7);
                j -= 3000;
                break;
        }
        if (animId < 0) {
            System.out.println("\u52a8\u753bID\u4e0d\u5b58\u5728");
            return;
        }
        Animation.setSprites(sprites);
        // The glyph index, with its block base removed, is used as the frame number within the
        // chosen action.
        animations[animId].drawFrame(g, actionIndex, j, l, i1, false);
        Animation.setSprites(CGame.gameSprites);
    }

    /**
     * a holds style triples and a_ the box; each character is checked against the triples before
     * it is drawn, and the first triple whose position matches decides the effect.
     */
    public static void drawWrappedText(Graphics g, String s, short[] a, short[] a_, int i, int l) {
        int newLine;
        int line = 0;
        int b_;
        int y = a_[1];
        int x = a_[0];
        int len = g.getFont().stringWidth(s);
        // The row limit comes from the font in place before any style changes, while each line
        // advances by GameText.charHeight.
        int rows = a_[3] / g.getFont().getHeight();

        // Only anchors 20, 33 and 17 move the start point; 33 and 17 centre on the whole string's
        // width.
        if (l == 20) {
            x = a_[0];
            y = a_[1];
        } else if (l == 33) {
            x = a_[0] + (a_[2] - len) / 2;
            y = a_[1] + a_[3];
        } else if (l == 17) {
            x = a_[0] + (a_[2] - len) / 2;
            y = a_[1];
        }
        g.setColor(Painter.textColor);
        for (int index = 0; index < s.length(); ++index) {
            // style entries are triples: character index, kind, argument
            newLine = 0;
            b_ = 0;
            for (int k_ = 0; k_ < a.length / 3; ++k_) {
                if (index != a[b_]) {
                    b_ += 3;
                    continue;
                }
                // Kind 0 forces a line break before this character, kind 2 switches to the font
                // and colour of key a[b_+2], kind 3 returns to key 0, and other kinds do nothing.
                switch (a[b_ + 1]) {
                    case 0:
                        newLine = 1;
                        break;
                    case 1:
                        newLine = 0;
                        break;
                    case 2:
                        short key = a[b_ + 2];
                        g.setFont(CGame.getTextFont(key));
                        g.setColor(CGame.getTextColor(key));
                        newLine = 0;
                        break;
                    case 3:
                        g.setFont(CGame.getTextFont(0));
                        g.setColor(CGame.getTextColor(0));
                        newLine = 0;
                        break;
                    default:
                        newLine = 0;
                        break;
                }
                break;
            }

            char ch = s.charAt(index);
            // A line also breaks when the next character would cross the right edge; drawing stops
            // once the row count reaches rows.
            if (newLine != 0 || g.getFont().charWidth(ch) + x > a_[0] + a_[2]) {
                ++line;
                x = a_[0];
                y += GameText.charHeight;
                if (line >= rows)
                    return;
            }
            // The current colour is saved so the outline colour i does not stay in place for the
            // character itself.
            Painter.savedColor = g.getColor();
            if (i >= 0) {
                g.setColor(i);
                g.drawChar(ch, x + 1, y, l);
                g.drawChar(ch, x - 1, y, l);
                g.drawChar(ch, x, y + 1, l);
                g.drawChar(ch, x, y - 1, l);
            }
            g.setColor(Painter.savedColor);
            g.drawChar(ch, x, y, l);
            x += g.getFont().charWidth(ch);
        }
    }

    /**
     * Returns a copy of the cell's x, y, width and height with the offsets added, so callers may
     * change it without touching cells.
     */
    public static short[] getCellBounds(short i, short j) {
        short[] a = new short[4];
        System.arraycopy(cells[i][j], 9, a, 0, 4);
        a[0] = (short) (a[0] + offsetX);
        a[1] = (short) (a[1] + offsetY);
        return a;
    }

    public static int getAlignEntry(int i) {
        return alignments[i];
    }

    public static short getActionIndex(int i, int j) {
        return cells[i][j][3];
    }

    public static final void resetAnchor() {
        anchor = 0;
    }

    /**
     * Each form record is a cell count followed by 18 shorts per cell; cells[form][cell] holds
     * them.
     */
    private static void readCells(DataInputStream inputstream) throws IOException {
        short i = inputstream.readShort();
        cells = new short[i][][];
        for (short j = 0; j < i; ++j) {
            short k = inputstream.readShort();
            cells[j] = new short[k][];
            for (short l = 0; l < k; ++l) {
                cells[j][l] = new short[18];
                for (short i1 = 0; i1 < 18; ++i1)
                    cells[j][l][i1] = inputstream.readShort();
            }

        }
    }

    public static short getCellFrame(int i, int j) {
        return cells[i][j][4];
    }

    public static int getCellFillColor(int i, int j) {
        // A negative colour index means no fill and returns -1; otherwise the index selects from
        // CGame.colors.
        return cells[i][j][5] < 0 ? -1 : CGame.colors[cells[i][j][5]];
    }

    private static void drawBorder(Graphics g, int i, int j, int col) {
        short[] a = getCellRect(i, j);
        g.setColor(col == -1 ? getCellBorderColor(i, j) : col);
        // Width and height are reduced by one so the outline stays inside the cell's rectangle.
        g.drawRect(a[0], a[1], a[2] - 1, a[3] - 1);
    }

    public static int getCellBorderColor(int i, int j) {
        return cells[i][j][6] < 0 ? -1 : CGame.colors[cells[i][j][6]];
    }

    private static void drawFill(Graphics g, int i, int j, int col) {
        short[] a = getCellRect(i, j);
        g.setColor(col == -1 ? getCellFillColor(i, j) : col);
        g.fillRect(a[0], a[1], a[2], a[3]);
    }

    public static short getLabelIndex(int i, int j) {
        return cells[i][j][8];
    }

    public static short[] getCellRect(int i, int j) {
        short[] a = new short[4];
        System.arraycopy(cells[i][j], 9, a, 0, 4);
        a[0] = (short) (a[0] + offsetX);
        a[1] = (short) (a[1] + offsetY);
        return a;
    }

    public static short getAlignment(int i, int j) {
        // Field 13 is an index into alignments, not an anchor value itself.
        return (short) getAlignEntry(cells[i][j][13]);
    }

    public static int getType(int i, int j) {
        return cells[i][j][14];
    }
}
