/*
 * Writes every data file of the game (src/main/res/drawable/*.bin), its placeholder images
 * (src/main/resources/*.png) and the two icons (src/main/res/drawable/*.png).
 * Run from the project root: java tools/MakeData.java
 * All files are big-endian (DataOutputStream); the layouts are those the loaders read.
 *
 * gamedata   LevelData: 12 growth properties, 7 statuses, 20 hero skill ranks (4 chains of 5),
 *            3 pieces of equipment (skill table), 3 consumables (pet table), 2 growth rows
 *            (0 hero, 1 tower), 1 shop list (group 0).
 * uiform_1   Painter: labels and the cells of forms 0..14 (x is drawn 120 px to the right).
 * uiform     the same layout, empty.
 * uires      UI sprite names; uires_1: UI animation 0 (digit glyphs, tab menu, quest tabs, rank
 *            icons, status labels, system menu).
 * res        game sprite names; animation: game animations 0 creep, 1 tower, 2 base, 3 hero,
 *            4 drops, 5 status effects, 6 markers (invisible actions 0..8, 9 upgrade marker),
 *            7 chest, 8 walker, 9 barrel, 10 speech bubble.
 * map        2 maps of 30x20 tiles of 16 px on tileset "tiles", one enemy path each.
 * flyer      FlyerData: 1 waypoint row, 1 walker path.
 * scenes     16 actor types (type i has class code i) and 3 scenes: stage 1, stage 2, the forest.
 * css        colours and text styles; string: dialog texts; questvar: quest vars, flags, quests;
 * keyarray   script argument sizes per opcode; script: one dialog script, then the cutscene tracks
 *            of each scene (actor id, 9-byte keys);
 * choice     the stage list (scene, name, money, walkers per kind and wave, open lanes); config: default settings (music, sound, difficulty).
 * The sounds in src/main/res/raw are silent files made once (sox for .ogg, a one-track .mid).
 */
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * The writers share one output buffer (buf, out) and one drawing surface (im, g), so each file is
 * built between open() and close(name), and each image between canvas() and save(name); neither
 * nests.
 */
public class MakeData {
	static final String BIN = "src/main/res/drawable/", PNG = "src/main/resources/";
	/**
	 * Holds the whole file being built; close(name) copies it to disk without clearing it, so a
	 * writer that skipped open() would write the previous file's bytes ahead of its own.
	 */
	static ByteArrayOutputStream buf;
	static DataOutputStream out;

	public static void main(String[] args) throws Exception {
		// Each step opens its own buffer and, for sprite files, starts its own set and anims, so
		// the steps do not depend on one another's state.
		ui();
		game();
		gamedata();
		forms();
		maps();
		scenes();
		tables();
		System.out.println("done");
	}

	// ------------------------------------------------------------------ output helpers

	static void open() {
		// Nothing reaches disk until close(name).
		buf = new ByteArrayOutputStream();
		out = new DataOutputStream(buf);
	}

	static void close(String name) throws IOException {
		// FileOutputStream truncates an existing file, so each run replaces the .bin; the folder
		// must already exist or this throws FileNotFoundException.
		try (FileOutputStream f = new FileOutputStream(BIN + name + ".bin")) {
			buf.writeTo(f);
		}
	}

	/**
	 * writeShort keeps the low 16 bits, big-endian, so values outside -32768..65535 wrap silently:
	 * 70000 is written as 4464.
	 */
	static void s(int... v) throws IOException {
		for (int x : v)
			out.writeShort(x);
	}

	/**
	 * writeByte keeps the low 8 bits: 208 is written as 0xD0, which a signed byte read gives back
	 * as -48, and 300 becomes 44.
	 */
	static void b(int... v) throws IOException {
		for (int x : v)
			out.writeByte(x);
	}

	/**
	 * writeUTF writes a 2-byte length and then modified UTF-8; a string over 65535 encoded bytes
	 * throws UTFDataFormatException.
	 */
	static void u(String... v) throws IOException {
		for (String x : v)
			out.writeUTF(x);
	}

	// i8 count + shorts (BL), or i16 count + shorts (SL)
	static void bl(int... v) throws IOException {
		// The count is one byte, so 256 values would be counted as 0 though all are written; bl(0,
		// 20) gives 0x02, 0x0000, 0x0014.
		b(v.length);
		s(v);
	}

	/**
	 * sl(0, 1, 2) writes the count 3 and then 0, 1, 2, eight bytes in all.
	 */
	static void sl(int... v) throws IOException {
		s(v.length);
		s(v);
	}

	// ------------------------------------------------------------------ images

	static final Map<String, int[]> SIZE = new HashMap<>();
	static BufferedImage im;
	static Graphics2D g;

	static void canvas(int w, int h) {
		im = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		g = im.createGraphics();
		// Each canvas() starts a new Graphics2D with this hint on, which is why digits() and the
		// 7x11 glyphs turn it off again after calling it.
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	}

	static void save(String name) throws IOException {
		// ImageIO.write replaces an existing png; the size recorded here is what lets f place
		// frames on images drawn by any helper.
		ImageIO.write(im, "png", new File(PNG + name + ".png"));
		SIZE.put(name, new int[] { im.getWidth(), im.getHeight() });
	}

	// kind 0 rectangle, 1 oval, 2 rounded rectangle, 3 triangle pointing up
	static void shape(int kind, int x, int y, int w, int h, int rgb) {
		// new Color(int) ignores the top byte, so every shape is opaque even though the ARGB
		// canvas starts transparent.
		g.setColor(new Color(rgb));
		switch (kind) {
			case 0 -> g.fillRect(x, y, w, h);
			case 1 -> g.fillOval(x, y, w, h);
			case 2 -> g.fillRoundRect(x, y, w, h, 8, 8);
			// Any kind other than 0..2 draws this triangle, apex at the top centre and base along
			// the bottom edge.
			default -> g.fillPolygon(new int[] { x + w / 2, x + w, x }, new int[] { y, y + h, y + h }, 3);
		}
	}

	// t centred in the box, with a dark outline
	static void word(String t, int x, int y, int w, int h, int size, int rgb, boolean mono) {
		FontMetrics m;
		do { // shrinks the font until the word fits the box
			// size-- uses the value before decrementing, so from 12 the sizes 12, 11, ... down to
			// 7 are tried while the word is wider than w - 2; a start below 7 is used once as it
			// is.
			g.setFont(new Font(mono ? Font.MONOSPACED : Font.SANS_SERIF, Font.BOLD, size--));
			m = g.getFontMetrics();
		} while (m.stringWidth(t) > w - 2 && size > 6);
		// tx centres the measured width; ty centres the ascent plus descent box and adds the
		// ascent to reach the baseline: for h 36, ascent 13, descent 4 it is y + 9 + 13 = y + 22.
		int tx = x + (w - m.stringWidth(t) + 1) / 2, ty = y + (h - m.getAscent() - m.getDescent()) / 2 + m.getAscent();
		g.setColor(new Color(0x101010));
		// Four near-black copies shifted one pixel left, right, up and down make the outline; the
		// coloured word is drawn last, on top.
		for (int d = 0; d < 4; d++)
			g.drawString(t, tx + (d == 0 ? -1 : d == 1 ? 1 : 0), ty + (d == 2 ? -1 : d == 3 ? 1 : 0));
		g.setColor(new Color(rgb));
		g.drawString(t, tx, ty);
	}

	static void img(String name, int w, int h, int rgb, int kind, String t) throws IOException {
		canvas(w, h);
		shape(kind, 0, 0, w, h, rgb);
		// A null text draws the shape alone; the font starts at h - 4 but at most 12, so a 10 px
		// high image starts at 6.
		if (t != null)
			word(t, 0, 0, w, h, Math.min(h - 4, 12), 0xFFFFFF, false);
		save(name);
	}

	static int dark(int rgb) {
		// Halves each channel: the shift moves each channel's low bit into the top bit of the
		// channel below, and the mask clears those bits; 0x3C9A3C becomes 0x1E4D1E.
		return (rgb >> 1) & 0x7F7F7F;
	}

	// left half normal, right half pressed (darker, yellow word)
	static void button(String name, int w, int h, int rgb, String t) throws IOException {
		// The image is 2w wide; each outline is drawn at w - 1 by h - 1 so its right and bottom
		// pixels stay inside its half, and buttons taller than 32 px get size 14 text, others 13.
		canvas(2 * w, h);
		for (int k = 0; k < 2; k++) {
			shape(2, k * w, 0, w, h, k == 0 ? rgb : dark(rgb));
			g.setColor(new Color(k == 0 ? 0xFFFFFF : 0xFFE040));
			g.drawRoundRect(k * w, 0, w - 1, h - 1, 8, 8);
			word(t, k * w, 0, w, h, h > 32 ? 14 : 13, k == 0 ? 0xFFFFFF : 0xFFE040, false);
		}
		save(name);
	}

	// a strip of 11 glyphs 8x12: 0-9 and '/'
	static void digits(String name, int rgb) throws IOException {
		// 88 px holds the 11 glyphs at 8 px each, glyph i from x 8i, so '/' starts at 80.
		canvas(88, 12);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		for (int i = 0; i < 11; i++)
			word("0123456789/".substring(i, i + 1), i * 8, 0, 8, 12, 11, rgb, true);
		save(name);
	}

	// a column of words from y top, rows rh high; row sel highlighted, the others filled only if filled
	static void rows(String name, int w, int h, int top, int rh, String[] t, int sel, boolean filled) throws IOException {
		canvas(w, h);
		for (int i = 0; i < t.length; i++) {
			int y = top + i * rh;
			// Only row sel gets the blue highlight; with filled false the other rows are bare
			// text, and sel -1 (the sysmenu image) leaves every row bare.
			if (filled || i == sel)
				shape(2, 2, y + 2, w - 4, rh - 4, i == sel ? 0x2E6DB4 : 0x2C3A5A);
			word(t[i], 0, y, w, rh, 14, i == sel ? 0xFFE040 : 0xFFFFFF, false);
		}
		save(name);
	}

	// ------------------------------------------------------------------ sprite sets and animations

	static List<String> set; // the sprite set being built
	/**
	 * Built by anim(), act() and fx: animations hold actions, and actions hold 16-int frame
	 * records; anim is the animation that act() and fx append to.
	 */
	static List<List<List<int[]>>> anims;
	static List<List<int[]>> anim;

	/**
	 * The returned id is the sprite's position in set, which names() writes in the same order, so
	 * the order of spr calls fixes every id the frames use.
	 */
	static int spr(String name, int w, int h, int rgb, int kind, String t) throws IOException {
		img(name, w, h, rgb, kind, t);
		set.add(name);
		return set.size() - 1;
	}

	static void names(String file) throws IOException {
		open();
		// A short count, then each name as a UTF string in id order.
		s(set.size());
		for (String n : set)
			u(n);
		close(file);
	}

	static void anim() {
		anim = new ArrayList<>();
		anims.add(anim);
	}

	static void act() {
		// fx appends to the last action of the current animation, so anim() and then act() must
		// run before the first frame, or fx fails on a null anim or an empty list.
		anim.add(new ArrayList<>());
	}

	// a frame with explicit image offset; body box = the image when body is set; attack box atk
	static void fx(int sp, int ox, int oy, int delay, int flags, boolean body, int... atk) {
		// A negative sp has no image, so its size counts as 0 by 0 and its body box collapses to
		// the point (ox, oy).
		int[] wh = sp < 0 ? new int[2] : SIZE.get(set.get(sp));
		int[] f = new int[16];
		f[0] = sp;
		f[1] = ox;
		f[2] = oy;
		f[3] = delay;
		f[4] = flags;
		// The body box is the image rectangle in frame coordinates: a 16x24 tower frame from f
		// gives (-8, -18, 8, 6).
		if (body) {
			f[8] = ox;
			f[9] = oy;
			f[10] = ox + wh[0];
			f[11] = oy + wh[1];
		}
		// Slots 5, 6 and 7 always stay 0; the attack box fills 12..15, all zero when atk is empty,
		// and more than four values throw IndexOutOfBoundsException.
		System.arraycopy(atk, 0, f, 12, atk.length);
		anim.get(anim.size() - 1).add(f);
	}

	// a frame centred on x with the bottom of its image at y + dy
	static void f(int sp, int dy, int delay, int flags, boolean body, int... atk) {
		int[] wh = sp < 0 ? new int[2] : SIZE.get(set.get(sp));
		// Integer halving puts the odd pixel on the right (a 7 px image gets ox -3), and a 14x14
		// creep with dy 7 spans -7..7 both ways.
		fx(sp, -wh[0] / 2, dy - wh[1], delay, flags, body, atk);
	}

	// i16 count, i16 0; per animation i16 actions; per action i16 frames; per frame the record
	static void writeAnims(String file) throws IOException {
		// Each frame takes 28 bytes: shorts for sprite and offset, bytes for delay and flags, a
		// short, two bytes, then the body and attack boxes as eight shorts; delay and flags over
		// 255 wrap.
		open();
		s(anims.size(), 0);
		for (List<List<int[]>> a : anims) {
			s(a.size());
			for (List<int[]> action : a) {
				s(action.size());
				for (int[] f : action) {
					s(f[0], f[1], f[2]);
					b(f[3], f[4]);
					s(f[5]);
					b(f[6], f[7]);
					for (int i = 8; i < 16; i++)
						s(f[i]);
				}
			}
		}
		close(file);
	}

	/**
	 * Row i of every tabs image shows TABS[i], and image tabs i highlights row i.
	 */
	static final String[] TABS = { "STATUS", "BAG", "SKILLS", "SYSTEM" };
	/**
	 * Colours of the rank letters E, D, C, B, A and S in that order, images rank0 to rank5.
	 */
	static final int[] RANK_COLORS = { 0xFFFFFF, 0x3FFC47, 0x5E53FB, 0xE35CFB, 0xFDC006, 0xFF8000 };

	static void ui() throws IOException {
		// screens, buttons, digit strips
		canvas(480, 320);
		shape(0, 0, 0, 480, 320, 0x1E3A5A);
		shape(0, 0, 220, 480, 100, 0x2E5A3A);
		word("TOWER DEFENCE", 0, 40, 480, 80, 44, 0xFFE040, false);
		save("title");
		canvas(260, 120);
		shape(2, 0, 0, 260, 120, 0x2A3550);
		g.setColor(new Color(0xC8D0E0));
		g.drawRoundRect(0, 0, 259, 119, 8, 8);
		save("promptbg");
		// Names and colours pair by index, bt[i] drawn in bc[i], so both arrays need seven
		// entries.
		String[][] bt = { { "btstart", "START" }, { "btcontinue", "CONTINUE" }, { "btsoundon", "SOUND ON" },
				{ "btsoundoff", "SOUND OFF" }, { "btmore", "MORE GAMES" }, { "btrate", "RATE" }, { "btexit", "EXIT" } };
		int[] bc = { 0x3C9A3C, 0x2E6DB4, 0x20A0A0, 0x707070, 0x8040B0, 0xD07020, 0xB03A3A };
		for (int i = 0; i < bt.length; i++)
			button(bt[i][0], 120, 36, bc[i], bt[i][1]);
		button("btretry", 120, 36, 0x3C9A3C, "RETRY");
		button("btstages", 120, 36, 0x2E6DB4, "STAGES");
		button("btback", 120, 36, 0x707070, "BACK");
		String[] hero = { "SHOP", "BAG", "SKILLS", "STATUS" }; // the hero's menus on the stage select
		for (String w : hero)
			button("bt" + w.toLowerCase(), 120, 36, 0x8040B0, w);
		for (int i = 0; i < 2; i++) { // page markers of the stage select
			canvas(10, 10);
			shape(1, 0, 0, 10, 10, i == 0 ? 0x707070 : 0xFFE040);
			save("dot" + i);
		}
		button("yesbt", 70, 30, 0x3C9A3C, "YES");
		button("nobt", 70, 30, 0xB03A3A, "NO");
		// These go to BIN through ImageIO directly rather than save(), so SIZE has no entry for
		// them.
		for (String n : new String[] { "icon", "push_notification_icon" }) { // launcher and notification icons
			canvas(48, 48);
			shape(2, 0, 0, 48, 48, 0x2E6DB4);
			word("TD", 0, 0, 48, 48, 22, 0xFFE040, false);
			ImageIO.write(im, "png", new File(BIN + n + ".png"));
		}
		digits("damageDigits", 0xFF5040);
		digits("bonusDigits", 0xFFE040);

		// UI sprites: glyphs 0..16, tab menu 17..20, quest tabs 21..22, ranks 23..28, 29, 30
		set = new ArrayList<>();
		// Glyph i is character i of this string, so glyph 10 is '+' and glyph 16 is 'U'.
		String glyphs = "0123456789+-/%:DU";
		for (int i = 0; i < 17; i++) {
			canvas(7, 11);
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
			word(glyphs.substring(i, i + 1), 0, 0, 7, 11, 9, 0xFFFFFF, true);
			save("glyph" + i);
			set.add("glyph" + i);
		}
		for (int i = 0; i < 4; i++) {
			// Four 200x200 images with 50 px rows; image i highlights the i-th word, and their ids
			// are 17 to 20.
			rows("tabs" + i, 200, 200, 0, 50, TABS, i, true);
			set.add("tabs" + i);
		}
		for (int i = 0; i < 2; i++) {
			// Two 240x24 images of two 120 px halves, ACTIVE and DONE; image i highlights half i.
			canvas(240, 24);
			for (int k = 0; k < 2; k++) {
				shape(2, k * 120 + 2, 2, 116, 20, k == i ? 0x2E6DB4 : 0x2C3A5A);
				word(k == 0 ? "ACTIVE" : "DONE", k * 120, 0, 120, 24, 13, k == i ? 0xFFE040 : 0xFFFFFF, false);
			}
			save("qtab" + i);
			set.add("qtab" + i);
		}
		for (int i = 0; i < 6; i++) {
			canvas(20, 20);
			shape(1, 0, 0, 20, 20, 0x202020);
			word("EDCBAS".substring(i, i + 1), 0, 0, 20, 20, 14, RANK_COLORS[i], false);
			save("rank" + i);
			set.add("rank" + i);
		}
		canvas(240, 260);
		String[] st = { "HP", "MP", "ATTACK", "DEFENCE", "CRIT", "SPEED", "RAGE", "GOLD" };
		// Labels sit 20 px apart from y 62; form 13's value cells 4..11 are also 20 px apart, from
		// 72, which is 62 plus that panel's top of 10.
		for (int k = 0; k < st.length; k++)
			word(st[k], 12, 62 + 20 * k, 70, 16, 12, 0xC8D0E0, false);
		word("EXP", 12, 222, 40, 16, 12, 0xC8D0E0, false);
		g.setColor(new Color(0xC8D0E0));
		// The EXP bar frame covers 218x12 from (11, 239); form 13's bar cell 12, 216x10 at (12,
		// 250), is that rectangle one pixel inside and 10 lower.
		g.drawRect(11, 239, 217, 11);
		save("statlabels");
		set.add("statlabels");
		// rows of 36 from y 17 put the words at the centres of cells 2..5 of form 9
		rows("sysmenu", 160, 170, 17, 36, new String[] { "RESUME", "SAVE", "SOUND", "MENU" }, -1, false);
		set.add("sysmenu");
		// 31 names, ids 0 to 30.
		names("uires");

		// UI animation 0 (raw frames: glyphs 0..16, tabs 17..20, quest 21..22, ranks 23..28, 29, 30)
		anims = new ArrayList<>();
		anim();
		act();
		for (int i = 0; i < 17; i++)
			fx(i, -3, -5, 1, 0, false);
		act();
		for (int i = 17; i < 21; i++)
			fx(i, -100, -100, 1, 0, false);
		act();
		for (int i = 21; i < 23; i++)
			fx(i, -120, -130, 1, 0, false);
		act();
		for (int i = 23; i < 29; i++)
			fx(i, -10, -10, 1, 0, false);
		act();
		fx(29, -120, -130, 1, 0, false);
		act();
		fx(30, -80, -85, 1, 0, false);
		writeAnims("uires_1");
	}

	// ------------------------------------------------------------------ game sprites and animations

	static void game() throws IOException {
		// Each 16 px column of the strip is one tile, at x 16 times its number; the spot and rock
		// shapes are 14 px, inset by one, so grass shows around them.
		canvas(64, 16); // tiles: 0 grass, 1 road, 2 build spot, 3 rock
		shape(0, 0, 0, 64, 16, 0x4E8F3A);
		shape(0, 16, 0, 16, 16, 0xC8A46A);
		shape(2, 33, 1, 14, 14, 0x5A7AC8);
		shape(1, 49, 1, 14, 14, 0x6B6B6B);
		save("tiles");

		// Ids follow spr order: creep 0, creepdead 1, tower0 to tower2 2..4 (t0 + l relies on them
		// being consecutive), st0 to st3 14..17 (st + i % 4 likewise), bubble 25.
		set = new ArrayList<>();
		int creep = spr("creep", 14, 14, 0xD03030, 1, null);
		int dead = spr("creepdead", 14, 6, 0x602020, 1, null);
		int t0 = spr("tower0", 16, 24, 0x3060D0, 2, "1");
		spr("tower1", 16, 24, 0x20A0A0, 2, "2");
		spr("tower2", 16, 24, 0x9040C0, 2, "3");
		int fire = spr("towerfire", 16, 24, 0xF0D040, 2, null);
		int bullet = spr("bullet", 6, 6, 0xFFF080, 1, null);
		int impact = spr("impact", 12, 12, 0xFF8020, 1, null);
		int base = spr("base", 32, 32, 0x40A040, 2, "BASE");
		int baseHit = spr("basehit", 32, 32, 0xE04040, 2, "BASE");
		int hero = spr("hero", 14, 20, 0xC040C0, 2, null);
		int icon = spr("heroicon", 28, 28, 0xC040C0, 1, "H");
		int coin = spr("coin", 10, 10, 0xF0C020, 1, null);
		int item = spr("item", 12, 12, 0x40D0E0, 2, null);
		int st = spr("st0", 16, 6, 0x4080FF, 1, null);
		spr("st1", 16, 6, 0x40C040, 1, null);
		spr("st2", 16, 6, 0xF0E040, 1, null);
		spr("st3", 16, 6, 0xE0F0FF, 1, null);
		int marker = spr("marker", 10, 10, 0x40F040, 3, null);
		int chest = spr("chest", 16, 14, 0x8B5A2B, 2, null);
		int open = spr("chestopen", 16, 14, 0xD0A060, 2, null);
		int npc = spr("npc", 14, 14, 0xF09030, 1, null);
		int barrel = spr("barrel", 12, 16, 0x909090, 2, null);
		int gem = spr("gem", 10, 10, 0x60F0FF, 3, null);
		int bubble0 = spr("bubble0", 40, 16, 0xFFFFF0, 2, null);
		int bubble = spr("bubble", 168, 44, 0xFFFFF0, 2, null);
		// 26 names, ids 0 to 25.
		names("res");

		anims = new ArrayList<>();
		anim(); // 0 creep: 0 walk, 1 death
		act();
		// The second walk frame sits one pixel higher (dy 6 against 7), so the two frames bob.
		f(creep, 7, 4, 0, true);
		f(creep, 6, 4, 0, true);
		act();
		f(dead, 7, 4, 0, false);
		f(dead, 7, 4, 0, false);

		anim(); // 1 tower: level L idle 6L..6L+2, cast 6L+3..6L+5; 18; 19 impact; 20 bullet
		// One 6x6 attack box, 16 to 10 px above the frame point, on every tower frame; the tower
		// image spans -18..6, so the box lies near its top.
		int[] muzzle = { -3, -16, 3, -10 };
		for (int l = 0; l < 3; l++) {
			for (int a = 0; a < 3; a++) {
				act();
				f(t0 + l, 6, 6, 0, true, muzzle);
			}
			for (int a = 0; a < 3; a++) {
				act();
				f(t0 + l, 6, 2, 0, true, muzzle);
				// Flag 1 marks only this middle frame of each cast, as it marks the second frame
				// of the hero's lunge.
				f(fire, 6, 2, 1, true, muzzle);
				f(t0 + l, 6, 3, 0, true, muzzle);
			}
		}
		act();
		f(t0, 6, 6, 0, true, muzzle);
		act();
		f(impact, 6, 2, 0, false);
		f(impact, 5, 2, 0, false);
		act();
		// The 6x6 bullet is drawn from (-3, -3) to (3, 3), so its attack box is exactly its image.
		f(bullet, 3, 2, 0, false, -3, -3, 3, 3);

		anim(); // 2 base: 0..3 idle, 4..6 hit
		for (int a = 0; a < 7; a++) {
			act();
			// Actions 4..6 flash basehit, base, basehit at 2 ticks each, against 6 ticks for the
			// one idle frame.
			f(a < 4 ? base : baseHit, 8, a < 4 ? 6 : 2, 0, true);
			if (a >= 4) {
				f(base, 8, 2, 0, true);
				f(baseHit, 8, 2, 0, true);
			}
		}

		anim(); // 3 hero: 40 actions, action 2 = status icon
		for (int a = 0; a < 40; a++) {
			act();
			if (a == 2)
				f(icon, 8, 4, 0, false);
			else if (a >= 9 && a <= 17 || a >= 34) { // attacks: a lunge whose second frame hits around the hero
				// Attack actions are 9..17 and 34..39, fifteen of forty; the second frame rises 4
				// px (dy 2 against 6), carries flag 1 and an attack box from (-24, -32) to (24,
				// 12).
				f(hero, 6, 3, 0, true);
				f(hero, 2, 4, 1, true, -24, -32, 24, 12);
			} else
				f(hero, 6, 4, 0, true);
		}

		anim(); // 4 drops: base 0 coins, 3 gems, 7, 13, 17, 19 items; base+1 collect, base+2 expire
		int[] bases = { 0, 3, 7, 13, 17, 19 };
		for (int a = 0; a < 22; a++) {
			// k ends as a minus the largest base not above it, since bases rise: a 8 gives 8 - 7 =
			// 1 (collect), a 15 gives 2 (expire), a 16 gives 3, which falls to the plain frame
			// like 0.
			int k = 0;
			for (int x : bases)
				if (x <= a)
					k = a - x;
			// Actions 0..2 use the coin, 3..6 the gem and 7..21 the item image.
			int sp = a < 3 ? coin : a < 7 ? gem : item;
			act();
			// Collect: three frames rising 6 px each, bottoms at dy 5, -1 and -7.
			if (k == 1)
				for (int y = 0; y < 3; y++)
					f(sp, 5 - 6 * y, 2, 0, true);
			else if (k == 2)
				for (int y = 0; y < 4; y++)
					f(y % 2 == 0 ? sp : -1, 5, 2, 0, true);
			else
				f(sp, 5, 8, 0, true);
		}

		anim(); // 5 status effects: action 0 = 7 icons, actions 1..8 rings at the feet
		act();
		// The seven icons cycle through the four status images, so icons 4..6 reuse st0 to st2.
		for (int i = 0; i < 7; i++)
			f(st + i % 4, 9, 4, 0, false);
		for (int a = 1; a < 9; a++) {
			act();
			// Action a uses image a % 4, so actions 4 and 8 use st0; its two frames bob one pixel.
			f(st + a % 4, 9, 4, 0, false);
			f(st + a % 4, 8, 4, 0, false);
		}

		anim(); // 6 markers: 0..8 invisible (logic actors), 9 tower upgrade marker
		for (int a = 0; a < 9; a++) {
			act();
			// No image, so each frame's boxes are the zero point and only the delay matters.
			f(-1, 0, 4, 0, false);
		}
		act();
		// The marker is drawn with its bottom 20 px above the frame point, then an empty frame
		// follows, so it blinks.
		f(marker, -20, 4, 0, false);
		f(-1, -20, 4, 0, false);

		anim(); // 7 chest: 0 closed, 1 open, 2 opening, 3 open
		act();
		f(chest, 6, 6, 0, true);
		act();
		f(open, 6, 6, 0, true);
		act();
		f(chest, 6, 3, 0, true);
		f(open, 6, 3, 0, true);
		f(open, 6, 3, 0, true);
		act();
		f(open, 6, 6, 0, true);

		anim(); // 8 walker: 24 actions
		for (int a = 0; a < 24; a++) {
			act();
			f(npc, 7, 4, 0, true);
			f(npc, 6, 4, 0, true);
		}

		anim(); // 9 barrel: 3 actions
		for (int a = 0; a < 3; a++) {
			act();
			f(barrel, 6, 6, 0, true);
		}

		anim(); // 10 speech bubble over the speaker: 0 opening, 1 open (its body box is the text area)
		act();
		// bubble0 (40x16) and bubble (168x44) are both centred and both end 34 px above the point:
		// -50 + 16 and -78 + 44.
		fx(bubble0, -20, -50, 2, 0, false);
		fx(bubble, -84, -78, 2, 0, false);
		act();
		// With body set, the body box is the image rectangle (-84, -78, 84, -34).
		fx(bubble, -84, -78, 1, 0, true);
		writeAnims("animation");
	}

	// ------------------------------------------------------------------ gamedata.bin

	static void gamedata() throws IOException {
		open();
		b(0);
		out.writeInt(0); // head: i8 0 + one int
		b(0, 12); // headerCount, nameCount
		// Twelve names, as many as the growth rows each entry below writes.
		u("Cast", "Range", "HP", "Luck", "MP", "Attack", "Defence", "Duration", "Crit", "Dodge", "Regen", "Exp");
		b(0, 0); // tags, titles
		String[] status = { "Slow", "Poison", "Burn", "Haste", "Guard", "Weak", "Freeze" };
		// Written as {0, amount, 0, seconds}: Slow is 50 for 3 s, Freeze 0 for 2 s.
		int[][] sr = { { 50, 3 }, { 2, 4 }, { 3, 3 }, { 50, 10 }, { 5, 10 }, { 5, 5 }, { 0, 2 } };
		b(7);
		for (int i = 0; i < 7; i++) {
			u(status[i]);
			s(0, sr[i][0], 0, sr[i][1]); // {0, amount, 0, seconds}
		}
		// items: 4 chains x 5 ranks (hero skills): stats[2] next, [7] seconds, [8] rank;
		// lists[1] HP, [5] attack, [6] defence, [11] points for the next rank
		String[] chain = { "Fury", "Guard", "Vigor", "Focus" };
		String[] what = { "Attack", "Defence", "HP", "Attack" };
		int[] slot = { 5, 6, 1, 5 }, step = { 3, 2, 20, 2 };
		b(20);
		for (int c = 0; c < 4; c++)
			for (int j = 0; j < 5; j++) {
				// Vigor III: v = 20 * 3 = 60, giving "Vigor III", "HP +60 for 10 s", l[1] = 60 and
				// l[11] = 30.
				int v = step[c] * (j + 1);
				u(chain[c] + " " + "I II III IV V".split(" ")[j], what[c] + " +" + v + " for 10 s", "");
				// stats[2] = c * 5 + j + 1 is the index of the next rank in this 20-entry table,
				// -1 after rank V: Guard II (c 1, j 1) points to 7, Guard III.
				s(0, 0, j < 4 ? c * 5 + j + 1 : -1, 0, 0, 0, 0, 10, j + 1, 0, 0, 0);
				b(0); // itemRefs
				int[] l = new int[12];
				l[slot[c]] = v;
				l[11] = 10 * (j + 1);
				bl(l);
				b(0); // itemRefsB
			}
		// skill table = equipment: name, text, pick-up; kind(slot), category, type, price, req 0..2, 0, 0
		b(3);
		// Each entry is three strings, nine shorts, its stat BL and then an empty BL; stat lists
		// end at their last non-zero slot, so their lengths differ (5, 6, 2).
		u("Sword", "A plain sword.&Attack +5", "Got a sword");
		s(3, 3, 0, 30, 0, 0, 1, 0, 0);
		bl(0, 0, 0, 0, 5);
		bl();
		u("Armour", "Leather armour.&Defence +4", "Got armour");
		s(0, 0, 0, 25, 0, 0, 1, 0, 0);
		bl(0, 0, 0, 0, 0, 4);
		bl();
		u("Ring", "A ring of life.&Max HP +20", "Got a ring");
		s(4, 2, 0, 40, 0, 0, 1, 0, 0);
		bl(0, 20);
		bl();
		// pet table = consumables: kind (2 = used when picked up), category, type, price, 0...
		b(3);
		u("Potion", "Restores 50 HP.", "Got a potion");
		s(0, 4, 0, 10, 0, 0, 0, 0);
		// Potion's list has 50 in slot 0, Ether's 30 in slot 2; each list is followed by a byte
		// count of specs, 0 for these two.
		bl(50);
		b(0);
		u("Ether", "Restores 30 MP.", "Got an ether");
		s(0, 4, 0, 15, 0, 0, 0, 0);
		bl(0, 0, 30);
		b(0);
		u("Haste scroll", "Haste for 10 s.", "Haste!");
		s(2, 4, 0, 20, 0, 0, 0, 0);
		bl();
		// One spec of two shorts; 3 is the index of Haste in the status table written above.
		b(1);
		s(3, 0); // spec: status 3
		b(0); // maps
		// entries: growth rows {c0, c1, c2, c3} per property; value = c2*level/100 + c3/100
		int[][][] rows = { { {}, {}, { 0, 0, 2000, 10000 }, {}, { 0, 0, 1000, 5000 }, { 0, 0, 200, 1000 },
				{ 0, 0, 100, 500 }, {}, {}, {}, {}, { 0, 0, 5000, 10000 } },
				{ { 0, 0, -200, 1000 }, { 0, 0, 1000, 8000 }, {}, {}, {}, { 0, 0, 300, 500 }, {}, {}, {}, {}, {}, {} } };
		String[][] labels = { { "Hero", "The hero" }, { "Tower", "Arrow tower" } };
		b(2);
		for (int e = 0; e < 2; e++) {
			u(labels[e]);
			// 15 zero shorts, then the row count 12, then one row of four shorts per property,
			// then 5 more zero shorts.
			s(new int[15]);
			s(12);
			// Arrays.copyOf pads an empty row {} to {0, 0, 0, 0}; by the formula above the Hero's
			// slot 2 row at level 5 gives 2000 * 5 / 100 + 10000 / 100 = 200, and the Tower's slot
			// 0 row falls from 8 at level 1 to 4 at level 3.
			for (int[] p : rows[e])
				s(Arrays.copyOf(p, 4));
			s(new int[5]);
			s(0); // links
			b(0); // lists
		}
		b(1); // groups: shop list 0 (A consumables, B equipment)
		u("Shop", "Item shop");
		// Then list A and list B both hold entries 0..2, and a third list is empty.
		s(0, 0);
		sl(0, 1, 2);
		sl(0, 1, 2);
		sl();
		b(0); // tables
		close("gamedata");
	}

	// ------------------------------------------------------------------ uiform_1.bin

	static final int P = 0, B = 1, H = 2, Y = 3, G = 4, R = 5, W = 6;
	/**
	 * Label ids are positions here; the L_ constants must match them, and L_1 + i reaches "1" to
	 * "4" (7..10).
	 */
	static final String[] LABELS = { " SKILLS", " SHOP", "OK", "BACK", " AMOUNT", " -", " +", "1", "2", "3", "4", " BAG", " <",
			" >" };
	static final int L_SKILLS = 0, L_SHOP = 1, L_OK = 2, L_BACK = 3, L_AMOUNT = 4, L_MINUS = 5, L_PLUS = 6, L_1 = 7,
			L_BAG = 11, L_LT = 12, L_GT = 13;
	/**
	 * Cells per form; forms 2 and 10 get none, and c() on a cell past its count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static final int[] COUNTS = { 20, 13, 0, 12, 9, 8, 6, 8, 7, 6, 0, 19, 8, 15, 42 };
	static short[][][] cells;

	// a cell: rect, fill and outline colour (-1 none), label (-1 none), animation, action, frame, type
	static void c(int form, int cell, int x, int y, int w, int h, int fill, int line, int label, int anim, int act,
			int frame, int type) {
		// The 18-short record: 0, 1 and 15..17 stay 0 and v fills 2..14, so x lands at 9, y at 10,
		// w at 11, h at 12 and type at 14.
		short[] r = cells[form][cell];
		int[] v = { anim, act, frame, fill, line, 0, label, x, y, w, h, 0, type };
		for (int i = 0; i < v.length; i++)
			r[i + 2] = (short) v[i];
	}

	static void c(int form, int cell, int x, int y, int w, int h, int fill, int line, int label) {
		// Defaults: no animation (-1), action 0, frame -1, type 2.
		c(form, cell, x, y, w, h, fill, line, label, -1, 0, -1, 2);
	}

	static void c(int form, int cell, int x, int y, int w, int h) {
		c(form, cell, x, y, w, h, -1, -1, -1);
	}

	static void forms() throws IOException {
		cells = new short[15][][];
		for (int f = 0; f < 15; f++) {
			cells[f] = new short[COUNTS[f]][18];
			// Every cell starts as an empty rectangle with these defaults, so cells never set
			// below read anim -1 and type 2 rather than all zeros.
			for (int i = 0; i < COUNTS[f]; i++)
				c(f, i, 0, 0, 0, 0);
		}
		// 0 skills
		c(0, 1, 0, 10, 240, 260, P, B, L_SKILLS);
		// Row r lies 30 px below the previous from y 34 and uses four cells on one 26 px band: 2+r
		// the fill, 10+r the left part, 6+r the right part, 16+r the outline.
		for (int r = 0; r < 4; r++) {
			int y = 34 + 30 * r;
			c(0, 2 + r, 6, y, 228, 26, H, -1, -1);
			c(0, 10 + r, 10, y, 100, 26);
			c(0, 6 + r, 112, y + 6, 118, 14);
			c(0, 16 + r, 6, y, 228, 26, -1, B, -1);
		}
		c(0, 14, 150, 14, 84, 12);
		// This cell, shop cell 8 and quest cell 18 are the only type 0 cells.
		c(0, 15, 8, 158, 224, 104, -1, -1, -1, -1, 0, -1, 0);
		// 1 shop
		c(1, 1, 0, 10, 240, 260, P, B, L_SHOP);
		for (int r = 0; r < 3; r++) {
			// Three shop rows 28 px apart: cells 2..4 on the left (156 wide), 5..7 on the right
			// (70 wide) of the same band.
			c(1, 2 + r, 6, 34 + 28 * r, 156, 24, W, -1, -1);
			c(1, 5 + r, 164, 34 + 28 * r, 70, 24, W, -1, -1);
		}
		c(1, 8, 8, 124, 224, 110, -1, -1, -1, -1, 0, -1, 0);
		c(1, 10, 150, 246, 84, 14);
		c(1, 11, 150, 12, 40, 20);
		c(1, 12, 194, 12, 40, 20);
		// 3 key hints over GameMenu's soft buttons (screen x 30 and 410)
		for (int k : new int[] { 0, 7, 4 })
			c(3, k, -90, 280, 40, 40, H, B, L_OK);
		for (int k : new int[] { 2, 9, 11 })
			c(3, k, 290, 280, 40, 40, H, B, L_BACK);
		// 4 load and save
		c(4, 1, 0, 10, 240, 260, P, B, -1);
		c(4, 2, 0, 14, 240, 20);
		for (int i = 0; i < 2; i++) {
			// Cells 3 and 4 are 200x60 boxes 80 px apart; 5 and 6 are the same boxes 6 px in from
			// each side.
			c(4, 3 + i, 20, 50 + 80 * i, 200, 60);
			c(4, 5 + i, 26, 56 + 80 * i, 188, 48);
		}
		c(4, 7, 10, 38, 220, 2, B, -1, -1);
		c(4, 8, 10, 220, 220, 2, B, -1, -1);
		// 5 digit glyphs: UI animation 0, action 0
		for (int i = 1; i < 8; i++)
			c(5, i, 0, 0, 0, 0, -1, -1, -1, 0, 0, -1, 2);
		// 6 bag action menu
		c(6, 1, 70, 90, 100, 100, P, B, -1);
		c(6, 2, 76, 96, 88, 24);
		c(6, 3, 76, 124, 88, 24);
		c(6, 4, 76, 160, 42, 24, G, B, L_OK);
		c(6, 5, 122, 160, 42, 24, R, B, L_BACK);
		// 7 quantity picker
		c(7, 0, 50, 80, 140, 110, P, B, L_AMOUNT);
		c(7, 1, 90, 106, 60, 24, W, B, -1);
		c(7, 4, 60, 106, 26, 24, H, B, L_MINUS);
		c(7, 5, 154, 106, 26, 24, H, B, L_PLUS);
		c(7, 6, 94, 106, 52, 24);
		c(7, 7, 60, 136, 120, 14);
		c(7, 2, 60, 156, 56, 26, G, B, L_OK);
		c(7, 3, 124, 156, 56, 26, R, B, L_BACK);
		// 8 HUD skill buttons (screen x 438)
		for (int i = 0; i < 4; i++)
			c(8, 3 + i, 318, 70 + 44 * i, 36, 36, H, B, L_1 + i);
		// 9 system menu: the panel shows the words, the selected cell outlines one
		c(9, 1, 40, 50, 160, 170, P, B, -1, 0, 5, 30, 2);
		for (int i = 0; i < 4; i++)
			c(9, 2 + i, 50, 70 + 36 * i, 140, 30, -1, Y, -1);
		// 11 quests
		c(11, 1, 0, 10, 240, 260, P, B, -1, 0, 2, -1, 2);
		// The two 120 px tab cells split the panel's width, as the qtab images split into 120 px
		// halves.
		c(11, 2, 0, 10, 120, 24);
		c(11, 3, 120, 10, 120, 24);
		c(11, 4, 204, 40, 32, 60);
		c(11, 5, 204, 170, 32, 60);
		for (int r = 0; r < 5; r++) {
			// Five quest rows 26 px apart from y 40: 6+r is the highlight band, 11+r the text area
			// 4 px in.
			c(11, 6 + r, 6, 40 + 26 * r, 194, 24, H, -1, -1);
			c(11, 11 + r, 10, 40 + 26 * r, 190, 24);
		}
		c(11, 17, 6, 40, 228, 224, W, B, -1);
		c(11, 18, 12, 46, 216, 212, -1, -1, -1, -1, 0, -1, 0);
		// 12 tab menu: one image per selected tab
		c(12, 1, 20, 40, 200, 200, -1, -1, -1, 0, 1, -1, 2);
		for (int i = 0; i < 4; i++)
			c(12, 4 + i, 20, 40 + 50 * i, 200, 50);
		// 13 status: the panel image names the rows
		c(13, 1, 0, 10, 240, 260, P, B, -1, 0, 4, 29, 2);
		c(13, 2, 10, 20, 40, 44);
		c(13, 3, 60, 20, 110, 20);
		c(13, 13, 60, 42, 110, 20);
		// Action 3 of UI animation 0 holds the six rank images.
		c(13, 14, 190, 24, 32, 32, -1, -1, -1, 0, 3, -1, 2);
		for (int r = 4; r < 12; r++)
			c(13, r, 100, 72 + 20 * (r - 4), 130, 16);
		c(13, 12, 12, 250, 216, 10);
		// 14 bag: rows 16..27 in two columns, tab arrows 40, 41
		c(14, 1, 0, 10, 240, 260, P, B, L_BAG);
		c(14, 40, 150, 12, 36, 20, H, B, L_LT);
		c(14, 41, 196, 12, 36, 20, H, B, L_GT);
		for (int i = 0; i < 12; i++)
			c(14, 16 + i, 6 + 116 * (i % 2), 38 + 36 * (i / 2), 112, 32, -1, W, -1);

		open();
		s(LABELS.length);
		for (int i = 0; i < LABELS.length; i++) {
			boolean title = i == L_SKILLS || i == L_SHOP || i == L_AMOUNT || i == L_BAG;
			// Each title gets the one layout triple (char 0, kind 2, value 1), the same form the
			// texts in string use; other labels get an empty SL.
			sl(title ? new int[] { 0, 2, 1 } : new int[0]); // titles in style 1
			u(LABELS[i]);
		}
		s(15);
		// Then per form its cell count and 18 shorts per cell, 36 bytes each.
		for (short[][] form : cells) {
			s(form.length);
			for (short[] cell : form)
				for (short v : cell)
					s(v);
		}
		close("uiform_1");
		open();
		// Zero labels and zero forms.
		s(0, 0);
		close("uiform");
	}

	// ------------------------------------------------------------------ map.bin and flyer.bin

	// path nodes {col, row}, build spots and rocks {col, row}
	static void map(int facing, int[][] path, int[][] spots, int[][] rocks) throws IOException {
		// 30 by 20 is 600 tiles stored row by row, tile (x, y) at y * 30 + x; the third layer
		// written below stays all zero.
		byte[] tile = new byte[600], coll = new byte[600];
		// Each segment marks every tile of the rectangle between its ends, both included and in
		// either direction: (9, 13) to (19, 13) marks 11 tiles, and a diagonal segment would fill
		// the whole rectangle.
		for (int k = 0; k + 1 < path.length; k++)
			for (int x = Math.min(path[k][0], path[k + 1][0]); x <= Math.max(path[k][0], path[k + 1][0]); x++)
				for (int y = Math.min(path[k][1], path[k + 1][1]); y <= Math.max(path[k][1], path[k + 1][1]); y++)
					tile[y * 30 + x] = 1;
		// Spots and then rocks are written after the road, so either would replace a road tile;
		// only rocks block (coll 1).
		for (int[] p : spots)
			tile[p[1] * 30 + p[0]] = 2;
		for (int[] p : rocks) {
			tile[p[1] * 30 + p[0]] = 3;
			coll[p[1] * 30 + p[0]] = 1;
		}
		// Tile width and height, then 30 columns and 20 rows, matching the 600-byte layers.
		s(16, 16, 30, 20);
		u("tiles");
		out.write(tile);
		out.write(coll);
		out.write(new byte[600]);
		// One path per map: its facing, its node count, then each node's column and row as one
		// byte each.
		b(1, facing, path.length);
		for (int[] p : path)
			b(p);
	}

	static final int[][] PATH0 = { { 0, 3 }, { 9, 3 }, { 9, 13 }, { 19, 13 }, { 19, 6 }, { 25, 6 } };
	static final int[][] PATH1 = { { 4, 0 }, { 4, 10 }, { 14, 10 }, { 14, 3 }, { 24, 3 }, { 24, 16 } };
	/**
	 * stage() reads exactly two spots per map, spots[0] and spots[1].
	 */
	static final int[][] SPOTS0 = { { 6, 6 }, { 13, 10 } }, SPOTS1 = { { 7, 7 }, { 18, 6 } };

	static void maps() throws IOException {
		open();
		s(2);
		// Here and in map 1 the rocks and spots all lie beside the road, so no road tile is
		// replaced.
		map(1, PATH0, SPOTS0, new int[][] { { 3, 9 }, { 4, 9 }, { 24, 14 }, { 25, 14 } });
		map(3, PATH1, SPOTS1, new int[][] { { 10, 15 }, { 11, 15 }, { 20, 12 } });
		close("map");
		open();
		s(0, 0, 0); // triples, records, quints
		s(1, 4); // byte rows: row 0, 4 pairs (pair 0 unused), offsets from tile centre to tile centre
		// 48 and 32 px are 3 and 2 tiles of 16: right 3, down 2, left 3.
		b(0, 0, 48, 0, 0, 32, -48, 0);
		s(1, 1, 0, 1, 0); // links: path 0 = {row 0, repeat 1, action 0}
		close("flyer");
	}

	// ------------------------------------------------------------------ scenes.bin

	// type id = class code (flags: 8 and 16, the hero's attacks hit it): 0 hero, 1 walker, 2 creep, 3 area, 4 base, 5 spawner, 6 tower, 7 timer,
	// 8 reward, 9 chest, 10 prop, 11/12 checkpoint, 13 camera, 14 dialog, 15 drop
	static final int[] TYPE_FLAGS = { 0, 8 | 16, 2 | 8 | 16, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	// 52 attributes: [0] type, [1] id, [2] state flags, [5] -1, [6] animation, [7] action, [8] x,
	// [9] y, [10..13] zone (x-24, y-24, x+24, y+24), [14] -1, [15] facing; then (index, value) pairs
	static short[] a(int type, int id, int flags, int anim, int x, int y, int facing, int... pairs) {
		// Pairs are applied after the header, so they may override it, as the checkpoint's pairs
		// 10..13 replace the default zone; an odd trailing value is ignored.
		short[] r = new short[52];
		int[] head = { type, id, flags, 0, 0, -1, anim, 0, x, y, x - 24, y - 24, x + 24, y + 24, -1, facing };
		for (int i = 0; i < 16; i++)
			r[i] = (short) head[i];
		for (int i = 0; i + 1 < pairs.length; i += 2)
			r[pairs[i]] = (short) pairs[i + 1];
		return r;
	}

	static int px(int tile) {
		// The centre of a 16 px tile: tile 25 is at 408.
		return tile * 16 + 8;
	}

	// a stage: hero, base at the path end, spawner, creep template, two hidden towers on the spots,
	// the clear reward
	static short[][] stage(int[][] path, int facing, int[][] spots, int hp) {
		int[] end = path[path.length - 1], start = path[0];
		// Stage 1 traced: base at (408, 104), the hero 32 px below at (408, 136), spawner and
		// creep at the start (8, 56), towers at (104, 104) and (216, 168); hp goes to the creep's
		// slot 17.
		return new short[][] {
			a(0, 0, 24, 3, px(end[0]), px(end[1]) + 32, 1, 14, 0, 16, 4),
			a(4, 1, 24, 2, px(end[0]), px(end[1]), 0, 16, 3, 17, 2, 18, 3, 28, 100),
			a(5, 2, 8, 6, px(start[0]), px(start[1]), 0, 16, 20, 17, 20, 18, 3),
			a(2, 3, 0, 0, px(start[0]), px(start[1]), facing, 16, 2, 17, hp, 18, 1, 19, 3, 20, 5),
			a(6, 4, 0, 1, px(spots[0][0]), px(spots[0][1]), 3, 16, 80, 17, 10, 18, 5, 22, 1),
			a(6, 5, 0, 1, px(spots[1][0]), px(spots[1][1]), 3, 16, 80, 17, 10, 18, 5, 22, 1),
			a(8, 6, 8, 6, 20, 40, 0, 16, 1, 17, 1, 19, -1, 20, 10) }; // reward A = 10
	}

	static void scenes() throws IOException {
		// Scene i uses map mapOf[i] below, so the forest reuses map 0.
		short[][][] scenes = { stage(PATH0, 1, SPOTS0, 20), stage(PATH1, 3, SPOTS1, 30), {
			a(12, 0, 8, 6, 440, 280, 0, 10, 416, 11, 256, 12, 472, 13, 312), // checkpoint to scene 0
			a(0, 1, 24, 3, 120, 200, 1, 14, 0, 16, 4), // hero
			a(1, 2, 24, 8, 88, 264, 1, 16, 5, 17, 0, 18, -1, 19, -1, 21, 0, 22, 2, 30, 10, 31, 5, 36, -1,
					37, -1, 39, 30, 40, 200, 41, 0, 43, -1), // walker: waits for questVars[0] >= 0, flyer path 0
			a(13, 3, 8, 6, 120, 160, 0, 10, 0, 11, 0, 12, 240, 13, 320, 19, 1, 20, 2), // camera zone: flags 1, 2
			a(3, 4, 8, 6, 140, 200, 0, 10, 80, 11, 160, 12, 200, 13, 240, 16, 4, 17, 1, 18, -1, 19, -1, 20, 0,
					21, 4, 26, -1), // area: ends after 14 ticks, sets questVars[0] = 1
			a(9, 5, 24, 7, 184, 200, 0, 10, 100, 11, 150, 12, 260, 13, 260, 19, 100, 20, -1, 21, 0, 22, 5, 23,
					0, 24, 0), // chest: key 16384 in the zone drops the sword and 5 coins
			a(10, 6, 24, 9, 300, 120, 0), // barrel
			a(7, 7, 8, 6, 20, 20, 0, 16, 40, 17, 5), // timer: every 40 ticks triggerEvent(5)
			a(8, 8, 8, 6, 20, 40, 0, 16, 1, 17, 1, 19, -1, 20, 50), // reward A = 50
			a(14, 9, 24, 10, 220, 120, 0, 5, 0, 10, 180, 11, 90, 12, 260, 13, 150), // dialog: script 0, bubble
			a(11, 10, 8, 6, 300, 200, 0, 5, 0, 10, 270, 11, 170, 12, 330, 13, 230) } }; // cutscene trigger
		open();
		s(16);
		for (int t = 0; t < 16; t++) {
			// Per type: its TYPE_FLAGS byte, a cost short and its class code byte, which is t
			// itself.
			b(TYPE_FLAGS[t]);
			s(t == 6 ? 10 : 0); // a tower costs 10
			b(t);
		}
		s(scenes.length);
		int[] mapOf = { 0, 1, 0 };
		for (int i = 0; i < scenes.length; i++) {
			s(mapOf[i], scenes[i].length);
			// Each actor is written as its length, 52, and then all 52 shorts.
			for (short[] r : scenes[i]) {
				s(r.length);
				for (short v : r)
					s(v);
			}
		}
		close("scenes");
	}

	// ------------------------------------------------------------------ small tables

	static void tables() throws IOException {
		open(); // colours: panel, border, highlight, yellow, green, red, row, black; styles
		s(8);
		// Each colour is a 4-byte int with a top byte of 0, in the order the P to W constants
		// index.
		for (int c : new int[] { 0xF3E3BC, 0x6A3800, 0xB8D4F0, 0xF2C230, 0x3C9A3C, 0xB03A3A, 0xE6CF98, 0x000000 })
			out.writeInt(c);
		int[][] styles = { { 0, 0, 0, 0x765608 }, { 0, 1, 0, 0xC04000 }, { 0, 0, 0, 0xD02020 }, { 0, 0, 0, 0x208020 } };
		s(styles.length); // face, style (1 bold), size (0 medium), colour
		for (int[] st : styles) {
			b(st[0], st[1], st[2]);
			out.writeInt(st[3]);
		}
		close("css");
		open(); // texts with layout triples (char, kind, value): kind 2 = style, 0 = new line
		s(3);
		u("Quiet woods. Someone is near.");
		sl(0, 2, 1, 5, 3, 0);
		u("A chest! The fire key opens it.");
		// Char 9 is the T of "The", so the text splits into "A chest! " and "The fire key opens
		// it."
		sl(9, 0, 0);
		u("Tap the coins!"); // the stage 1 tutorial hint
		sl();
		close("string");
		open(); // questVars[24] (-1, [23] = 0), flags[26], quests (state, title, detail)
		int[] vars = new int[24];
		Arrays.fill(vars, -1);
		vars[23] = 0;
		sl(vars);
		sl(new int[26]);
		// Two quests, each a state short before its title and detail: 0 for the first, 100 for the
		// second.
		s(2, 0);
		u("Defend the base", "Stop the creeps&before they reach&the base.");
		s(100);
		u("First steps", "Build a tower on&a blue spot.");
		close("questvar");
		open(); // argument sizes per opcode: 0x0a 5 args, 0x10 3 args, 0x1a 1 arg
		// 27 opcodes, 0..26; each gets a byte count of arguments followed by one byte per argument
		// giving its size in bytes.
		s(27);
		for (int op = 0; op < 27; op++)
			if (op == 0x0a)
				b(5, 1, 1, 1, 1, 2);
			else if (op == 0x10)
				b(3, 1, 1, 2);
			else if (op == 0x1a)
				b(1, 2);
			else
				b(0);
		close("keyarray");
		open(); // script 0: 7 instructions, two lines said by the player (1), each shown 2 s then hidden 0.35 s,
		// then flags[3] = 1
		byte[] dialog = { 7, 0x1a, 7, (byte) 208, 0x0a, 0, 1, 0, 0, 0, 0, 0x1a, 1, 94, 0x1a, 7, (byte) 208, 0x0a, 0, 1,
				0, 0, 0, 1, 0x1a, 1, 94, 0x10, 3, 1, 0, 1 };
		// One script and its byte length, 32; with the keyarray sizes that is a count byte and
		// seven instructions of 3, 7, 3, 3, 7, 3 and 5 bytes, so changing an opcode's arguments
		// means changing both tables.
		s(1, dialog.length);
		out.write(dialog);
		// cutscene tracks per scene: actor id, then 9-byte keys (time, frame, 0, x, y, flags 8 = end)
		s(3, 0, 0, 1, 6);
		byte[] track = { 0, 0, 0, 0, 1, 44, 0, 120, 0, 0, 20, 0, 0, 1, 104, 0, 120, 0, 0, 21, 0, 0, 1, 104, 0, 120, 8 };
		// 27 bytes, three 9-byte keys, of which only the last has flag 8.
		s(track.length);
		out.write(track);
		close("script");
		open(); // stages: scene, name, money, walkers of each kind per wave, open lanes
		// Three stages, each a scene short, a name, money, a walker SL and a lane SL; the forest
		// has 0 money and no walkers.
		b(3);
		s(0);
		u("Stage 1");
		s(20);
		sl(3);
		sl(1, 0, 0);
		s(1);
		u("Stage 2");
		s(20);
		sl(4);
		sl(1, 0, 0);
		s(2);
		u("Forest");
		s(0);
		sl();
		sl(0, 0, 0);
		close("choice");
		open(); // defaults: music, sound, difficulty
		// A count byte, then music 1, sound 1 and difficulty 0.
		b(3);
		s(1, 1, 0);
		close("config");
	}
}
