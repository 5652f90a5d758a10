/*
 * Hero is the player-controlled Actor. It keeps its numbers in the int array stats, indexed by
 * position. The onIdle, onPatrol and onStrike handlers turn the queued action code in nextAction
 * into state changes, and onStateChanged picks the animation frame from stateFrames. Items live in
 * two Hashtables keyed by the decimal string of the item id: equipItems for items that fill stats
 * slots 25 to 29, and bagItems for stacked items that are used up one at a time. Equipping,
 * unequipping and using an item add or subtract the item's stat list through Item.statIndex, then
 * call clampStats. gainExperience feeds levelUpCheck, which calls applyLevel to swap the old level
 * bonus for the new one. readState and writeState save the hero and must keep the same field
 * order.
 */
package com.ui.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Statics such as halted, mode, xpDoubled, equippedItems and slotIndices belong to the class, not
 * to one hero, so every Hero instance reads and writes the same values.
 */
public class Hero extends Actor {
    public static final byte[] spriteFrames = new byte[]{3, 4, 5};
    private short[] comboBuffer;
    /**
     * setState clears it, and so does onStrike when nextAction is 4. If it is still true when a
     * state-5 animation stops, onStrike moves kind to the next value and starts state 5 again
     * instead of going back to state 0.
     */
    public boolean charging;
    /**
     * Fifteen entries, each set to -1 by clearActionSlots during init.
     */
    private short[] actionSlots;
    /**
     * Maps each row of LevelData.entrySlots[0] to the stats index that receives its level
     * bonus; rows marked -1 are skipped. The last entry makes applyLevel rewrite stats[23], the
     * amount levelUpCheck compares experience against.
     */
    private static final short[] levelStatIndex = new short[]{
            -1, -1, 5,
            -1, 7, 8,
            9, -1, -1,
            -1, -1, 23};
    public short[][] equipmentPairs;
    /**
     * slotActive[t] tells whether slotAmounts[t] has been added into stats by applySlot. clearSlot
     * takes the amount back out for types 0 and 1 only while this flag is true.
     */
    public boolean[] slotActive;
    public boolean[] slotEquipped;
    /**
     * Durations in frames, set by applySlot for types 0 and 1. Type 2 leaves its entry as it was.
     */
    public int[] slotDurations;
    /**
     * The amount each slot type added: to stats[8] for type 0, stats[9] for type 1 and stats[4]
     * for type 2.
     */
    public short[] slotAmounts;
    public short[][] inventoryGrid;
    private int[] damageBuffer;
    /**
     * Keys are String.valueOf(item id), and each item's count is held in data[2]. Counts here have
     * no upper cap.
     */
    public Hashtable equipItems;
    /**
     * Same key scheme as equipItems. addBagItem caps a count at 999, and the entry is removed once
     * its count falls to zero or below.
     */
    public Hashtable bagItems;
    public SkillTable[] slotEffects;
    public static int mapSlot = 0;
    public int[] statBonuses;
    public static final int[] expThresholds = new int[]{32, 64, 256, 512};
    /**
     * Saved and restored with the rest of the hero state, between stats and the equipment table.
     */
    public int dir;
    /**
     * Four entries, written and read by writeSlots and readSlots, with -1 meaning empty.
     */
    public static int[] equippedItems = new int[4];
    public boolean leveledUp;
    public int skillCooldown;
    /**
     * Four rectangles built by initSkillButtons, which must run before anything reads this array.
     */
    public static short[][] skillButtons;
    public static int[] slotIndices = new int[]{0, 1, 2, 3};
    public static boolean[] slotLocked = new boolean[3];
    /**
     * takeHit sets it to the attacker's frame length. onFall then moves with moveUntilBlocked when
     * it is 2 and with moveByStep for any other value.
     */
    public static byte mode = 0;
    /**
     * While true, onIdle drops every action except 1 and 3, state 5 cannot be started, onStrike
     * clears nextAction and onStateChanged stops updating frames. writeState saves it.
     */
    public static boolean halted;
    /**
     * When set, gainExperience shifts the gained amount left one bit, which doubles it.
     */
    public static boolean xpDoubled = false;
    /**
     * Set back to 0 whenever setState enters state 5.
     */
    public int comboStep;
    public int[] equipSlots;
    public short[] buffs;
    public short[] resistances;
    /**
     * Keys are decimal strings of int ids, because writeState parses them back with
     * Integer.parseInt. Each value is a short array whose last two entries spawnStoredActors puts
     * into stats[45] and stats[47].
     */
    public Hashtable storedSkills;
    public int tokens;
    public static final short[] weaponTypes = new short[]{
            0, 1, 2
    };
    /**
     * Queued action code read by onIdle, onPatrol and onStrike. -1 means no action; onIdle and
     * onStrike set it to -1 when halted is set.
     */
    short nextAction;
    /**
     * Direction that onIdle and onPatrol turn the hero to when it differs from attributes[15]. -1
     * means no turn is pending.
     */
    private short pendingSlot;
    /**
     * One row for each state from 0 to 9, read with the state in attributes[3]. Within a row,
     * entries come in groups of four, one entry per facing direction.
     */
    public static final short[][] stateFrames = new short[][]{
            new short[]{0, 0, 1, 2},
            new short[]{3, 3, 4, 5},
            new short[]{0, 0, 1, 2},
            new short[]{0, 0, 1, 2},
            new short[]{3, 3, 4, 5},
            new short[]{9, 9, 10, 11, 12, 12, 13, 14, 15, 15, 16, 17, 34, 34, 35, 36, 37, 37, 38, 39},
            new short[]{18, 18, 19, 20},
            new short[]{0, 0, 1, 2},
            new short[]{21, 21, 22, 23},
            new short[]{3, 3, 4, 5}
    };

    /**
     * stats is not allocated here; init or readState creates it, so any method that reads stats
     * needs one of those to run first.
     */
    public Hero() {
		this.statBonuses = new int[5];
		this.equipSlots = new int[4];
		this.buffs = new short[2];
		this.resistances = new short[2];
		this.storedSkills = new Hashtable();
		this.tokens = 0;
		this.comboBuffer = new short[2];
		this.charging = false;
		this.actionSlots = new short[15];
		this.equipmentPairs = new short[3][2];
		this.slotActive = new boolean[3];
		this.slotEquipped = new boolean[3];
		this.slotDurations = new int[3];
		this.slotAmounts = new short[3];
		this.inventoryGrid = new short[3][2];
		this.damageBuffer = new int[4];
		this.equipItems = new Hashtable();
		this.bagItems = new Hashtable();
		this.slotEffects = new SkillTable[3];
	}

	/**
	 * Marks every action slot empty by writing -1 into it.
	 */
	private void clearActionSlots() {
        for (int i = 0; i < this.actionSlots.length; i++) {
            this.actionSlots[i] = (short) (-1);
        }
    }

    /**
     * Row i of skillButtons comes from Painter.getCellRect(8, 3 + i), for i from 0 to 3. The array
     * is static, so all heroes share it.
     */
    public static void initSkillButtons() {
        Hero.skillButtons = new short[4][4];
        // Initialize hero skill table
        for (int i = 0; i < Hero.skillButtons.length; i++) {
            Hero.skillButtons[i] = Painter.getCellRect(8, 3 + i);
        }
    }

    /**
     * Applies a status to every targetable defender that is flagged or inside the view rectangle
     * and does not have that status yet.
     */
    public void applyStatusToOthers(byte type, int duration, short amount) {
        // Walks the enemy index list from last to first. A defender already under this status is
        // skipped, so its current duration is not reset. attributes[8] and [9] act as the position
        // checked against Camera.viewport, and state flag 4 lets an actor qualify even when it is
        // outside the view.
        for (int i = CGame.enemyCount; --i >= 0; ) {
            Actor m = CGame.actors[CGame.enemyIndices[i]];
            if (m != null && m != this && m.isTargetable() && (m instanceof DefenderUnit)) {
                if ((m.hasStateFlag(4) || GameUtils.isWithinBounds(m.attributes[8], m.attributes[9], Camera.viewport[0], Camera.viewport[1], Camera.viewport[2], Camera.viewport[3]))
                        && !m.statusFlags[type]) {
                    m.applyStatus(type, duration, amount);
                }
            }
        }
    }

    /**
     * Restores the hero's attributes, items and stored entries from a saved stream.
     *
     * @param dis hero data stream
     * @throws IOException
     */
    @Override
    public void readState(DataInputStream dis)
            throws IOException {
        // hero attributes
        this.attributes = GameUtils.readShortArray(dis);
        // Fields must be read in exactly the order writeState writes them: attributes, stats,
        // dir, equipment, bag, tokens, stored entries, the drawOffsets marker, SkillTable.levels,
        // halted.
        this.stats = GameUtils.readIntArray(dis);
        // dir is read as an int here to match writeInt in writeState.
        this.dir = dis.readInt();
        // hero equipment
        int ec = dis.readInt();
        // Each table is replaced, not merged, so whatever the hero held before loading is dropped.
        this.equipItems = new Hashtable();
        for (int i = 0; i < ec; i++) {
            Item item = new Item();
            item.data = GameUtils.readShortArray(dis);
            item.extras = GameUtils.readShortArray(dis);
            // The key is rebuilt from item.getId(), which matches the keys the add methods use.
            this.equipItems.put(String.valueOf(item.getId()), item);
        }
        // Inventory
        ec = dis.readInt();
        this.bagItems = new Hashtable();
        for (int i = 0; i < ec; i++) {
            Item bagItem = new Item();
            bagItem.data = GameUtils.readShortArray(dis);
            // Bag items are written with data only, so only data is read back; extras keep
            // whatever a new Item starts with.
            this.bagItems.put(String.valueOf(bagItem.getId()), bagItem);
        }
        this.tokens = dis.readInt();
        ec = dis.readInt();
        this.storedSkills = new Hashtable();
        for (int i = 0; i < ec; i++) {
            int id = dis.readInt();
            short[] toks = GameUtils.readShortArray(dis);
            this.storedSkills.put(String.valueOf(id), toks);
        }
        // writeState writes 1 or -1 here. Any value of zero or more means an array follows;
        // otherwise drawOffsets keeps its current value.
        if (dis.readByte() >= 0) {
            this.drawOffsets = GameUtils.readShortArray(dis);
        }
        // SkillTable.levels is static, so loading a hero replaces the table shared by every user
        // of SkillTable.
        SkillTable.levels = GameUtils.readShortArray2D(dis);
        halted = dis.readBoolean();
    }

    @Override
    public void writeState(DataOutputStream outstream)
            throws IOException {
        // hero attributes
        GameUtils.writeShortArray(this.attributes, outstream);
        GameUtils.writeIntArray(this.stats, outstream);
        outstream.writeInt(dir);
        // hero equipment
        Enumeration keys = null;
        // The three tables are read from CGame.hero, while attributes, stats, dir, tokens and
        // drawOffsets come from this. The saved data is consistent when this is CGame.hero.
        keys = CGame.hero.equipItems.keys();
        //length
        outstream.writeInt(CGame.hero.equipItems.size());
        while (keys.hasMoreElements()) {
            Item item = (Item) CGame.hero.equipItems.get(keys.nextElement());
            GameUtils.writeShortArray(item.data, outstream);
            GameUtils.writeShortArray(item.extras, outstream);
        }
        keys = CGame.hero.bagItems.keys();
        //Inventory
        outstream.writeInt(CGame.hero.bagItems.size());
        while (keys.hasMoreElements()) {
            Item item = (Item) CGame.hero.bagItems.get(keys.nextElement());
            GameUtils.writeShortArray(item.data, outstream);
        }
        outstream.writeInt(this.tokens);
        keys = CGame.hero.storedSkills.keys();
        outstream.writeInt(CGame.hero.storedSkills.size());
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            // The key is parsed back to an int, so a non-numeric key in storedSkills would throw
            // NumberFormatException.
            outstream.writeInt(Integer.parseInt(key));
            GameUtils.writeShortArray((short[]) CGame.hero.storedSkills.get(key), outstream);
        }
        if (this.drawOffsets != null) {
            outstream.writeByte(1);
            GameUtils.writeShortArray(this.drawOffsets, outstream);
        } else {
            outstream.writeByte(-1);
        }
        GameUtils.writeShortArray2D(SkillTable.levels, outstream);
        outstream.writeBoolean(halted);
    }

    @Override
    public void draw(javax.microedition.lcdui.Graphics graphics, int cx, int cy) {
        super.draw(graphics, cx, cy);
    }


    @Override
    public void setState(short newState) {

        // Entering state 5 starts the combo again from step 0.
        if (newState == 5)
            this.comboStep = 0;

        super.setState(newState);
        // Every state change ends a charge, including the restart of state 5 that onStrike makes
        // while charging, so charging has to be set again for the charge to continue.
        this.charging = false;
        this.stateChanged = true;
    }

    public void applySlot(short id, short type) {

        // clearSlot first takes back what an earlier call added for types 0 and 1, so a new call
        // for those types replaces the old amount instead of stacking on it.
        clearSlot(type);
        this.slotActive[type] = true;
        this.slotEquipped[type] = true;

        // d is the current skill level. LevelData.chains[id][d] picks the itemStats row that holds
        // that level's duration.
        short d = SkillTable.getLevel(id);

        switch (type) {
            case 0: {
                // The duration is stored in frames: the itemStats column 7 value times frames per
                // second. A value of 10 with frameMillis 50 gives 10 * 20 = 200. 1000 /
                // frameMillis is integer division, so 60 ms frames count as 16 per second.
                this.slotDurations[type] = LevelData.itemStats[LevelData.chains[id][d]][7] * (1000 / CGame.frameMillis);
                // Type 0 adds SkillTable value 5 to stats[8], type 1 adds value 6 to stats[9], and
                // type 2 adds value 1 to stats[4] and sets no duration.
                this.slotAmounts[type] = (short) SkillTable.getValue(id, 5);
                this.stats[8] += this.slotAmounts[type];
                break;
            }
            case 1: {
                this.slotDurations[type] = LevelData.itemStats[LevelData.chains[id][d]][7] * (1000 / CGame.frameMillis);
                this.slotAmounts[type] = (short) SkillTable.getValue(id, 6);
                this.stats[9] += this.slotAmounts[type];
                break;
            }
            case 2: {
                this.slotAmounts[type] = (short) SkillTable.getValue(id, 1);
                this.stats[4] += this.slotAmounts[type];
                break;
            }
        }
    }

    /**
     * Recomputes the level-based stats for the given level; unless initial,
     * the bonus of the current level is removed first.
     */
    @Override
    public void applyLevel(short level, boolean initial) {

        // The level passed in is one-based. The formulas use the zero-based value, and stats[0]
        // is set back to the one-based level at the end.
        level = (short) (level - 1);

        if (!initial) {
            // Takes away the bonus for the level now in stats[0], using the same formula, so a
            // call for a new level replaces the bonus instead of stacking it. init passes
            // initial=true because no bonus has been added yet.
            for (int i = 0; i < levelStatIndex.length; i++) {
                if (levelStatIndex[i] != -1) {
                    // x is the zero-based form of the level that the previous call stored in
                    // stats[0].
                    int x = this.stats[0] - 1;

                    short a = LevelData.entrySlots[0][i][0];
                    short b = LevelData.entrySlots[0][i][1];
                    short c = LevelData.entrySlots[0][i][2];
                    short d = LevelData.entrySlots[0][i][3];

                    // Each term is divided by 100 on its own, so each rounds down separately. With
                    // a=0, b=0, c=200, d=500 and x=3, v = 0 + 0 + 600/100 + 500/100 = 6 + 5 = 11,
                    // the same figure the adding loop below gives for level 3.
                    int v = a * x * x * x / 100 + b * x * x / 100;

                    v = x * c / 100 + v + d / 100;

                    // The cap matches the one in the adding loop, so for the same level the amount
                    // taken away equals the amount that was added.
                    if (v > 32767) {
                        v = 32767;
                    }

                    this.stats[levelStatIndex[i]] -= v;
                }
            }
        }
        // levelStatIndex has twelve entries, so LevelData.entrySlots[0] needs at least twelve rows
        // with four values each. Rows that map to -1 are never read.
        for (int i = 0; i < levelStatIndex.length; i++) {
            if (levelStatIndex[i] != -1) {
                short a = LevelData.entrySlots[0][i][0];
                short b = LevelData.entrySlots[0][i][1];
                short c = LevelData.entrySlots[0][i][2];
                short d = LevelData.entrySlots[0][i][3];

                int v = a * level * level * level / 100 + b * level * level / 100 + c * level / 100 + d / 100;

                if (v > 32767) {
                    v = 32767;
                }
                this.stats[levelStatIndex[i]] += v;
            }
        }
        // These copies run on every level change, so stats[4] and stats[6] are reset to
        // stats[5] and stats[7] whenever the level is recomputed.
        this.stats[4] = this.stats[5];
        this.stats[6] = this.stats[7];
        this.stats[0] = level + 1;
    }

    /**
     * Empty hook. useSkillTwo calls it after it sets attributes[6] back to 1.
     */
    public void onToggle(boolean isActive) {
    }

    public boolean addGold(int amount) {
        // The total is clamped to the range 0 to 999999 and stored in stats[11]; the method always
        // returns true. For example, 999990 + 50 stores 999999, and 30 - 50 stores 0.
        int r = this.getGold() + amount;
        if (r > 999999) {
            r = 999999;
        } else if (r < 0) {
            r = 0;
        }
        this.stats[11] = r;
        return true;
    }

    public boolean removeEquipItem(int id, int amount) {
        // A negative id, or an id not in the table, returns false and changes nothing.
        if (id < 0) {
            return false;
        }
        Item cur = (Item) this.equipItems.get(String.valueOf(id));

        if (cur != null) {
            // With a count of 3 and an amount of 3, rem is 0 and the entry is removed. With an
            // amount of 1, the count drops to 2.
            int rem = cur.data[2] - amount;
            if (rem > 0) {
                cur.data[2] = ((short) rem);
            } else {
                this.equipItems.remove(String.valueOf(id));
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean takeObjectHit(GameObject item) {
        // Object hits are taken only in states 0, 1, 3, 5 and 9, and only while CGame.actionLocked
        // is false. Otherwise the hit is ignored and false is returned.
        if (this.attributes[3] == 0 || this.attributes[3] == 1 || this.attributes[3] == 9 || this.attributes[3] == 3 || this.attributes[3] == 5) {
            if (!CGame.actionLocked) {
                return super.takeObjectHit(item);
            }
        }
        return false;
    }

    public boolean addEquipItem(Item cur) {
        Enumeration keys = this.equipItems.keys();

        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            Item stored = (Item) this.equipItems.get(key);

            // When an equal item is already stored, only its count goes up and cur is not stored.
            if (Item.isSameItem(stored, cur)) {
                stored.data[2]++;
                return true;
            }
        }
        // A new item enters with its own count raised by one, so an Item that starts at 0 is
        // stored with a count of 1.
        cur.data[2]++;
        this.equipItems.put(String.valueOf(cur.getId()), cur);
        return true;
    }

    public boolean removeEquipItem(Item id, int amount) {
        // A null item returns false; otherwise the work is passed on to the id version.
        if (id == null) {
            return false;
        }
        return removeEquipItem(id.getId(), amount);
    }

    @Override
    public boolean takeHit(Actor other) {
        boolean res = false;
        // The hit is ignored as a whole only in state 5 with kind 1. States outside the case list
        // also return false.
        if (this.attributes[3] != 5 || this.kind != 1) {
            switch (this.attributes[3]) {
                case 0:
                case 1:
                case 3:
                case 5:
                case 9: {
                    // When bit 0x1000 of attributes[2] is set the hit itself is skipped, but
                    // stats[41] still gains 2 below.
                    if ((this.attributes[2] & 0x1000) != 4096) {
                        // The attacker's stats[8] and the hero's own stats[9] go to
                        // applyDamageAmount. A positive result is shown with a minus sign, so 12
                        // appears as "$-12".
                        int value = this.applyDamageAmount(other.stats[8], this.stats[9]);
                        if (value > 0) {
                            this.addFloatingText(0, "$" + (-value));
                        }
                        // With state flag 128 the hero goes to state 8 with no knockback.
                        // Otherwise it takes the attacker's facing as pendingDir, stores the
                        // attacker's frame length in mode for onFall, and enters state 6.
                        if (this.hasStateFlag(128)) {
                            this.setState((short) 8);
                        } else {
                            this.pendingDir = other.attributes[15];
                            mode = (byte) other.getFrameLength();
                            this.setHitReaction(other, mode);
                            this.setState((short) 6);
                            this.onCollide(other);
                        }
                    }
                    this.stats[41] += 2;
                    // For example, 99 + 2 with stats[42] at 100 gives 100.
                    this.stats[41] = Math.min(this.stats[41], this.stats[42]);
                    res = true;
                    break;
                }
            }
        }
        return res;
    }

    @Override
    public void onIdle() {
        // pendingSlot is applied before the action is handled, so any state started below uses the
        // new facing.
        if (this.pendingSlot != -1) {
            if (this.attributes[15] != this.pendingSlot) {
                this.setDirection(this.pendingSlot);
            }
        }
        if (halted) {
            // Case 3 also checks halted, so while halted only action 1 still does anything.
            if (!(this.nextAction == 1 || this.nextAction == 3)) {
                this.nextAction = -1;
            }
        }
        // Codes 3, 5, 6, 7 and 10 start state 5 with kinds 0, 1, 3, 4 and 2; each needs state flag
        // 16384 clear and halted false. Code 1 enters state 1, and code 2 enters state 9.
        switch (this.nextAction) {
            case 1: {
                this.setState((short) 1);
                break;
            }
            case 2: {
                this.setState((short) 9);
                break;
            }
            case 3: {
                if (!this.hasStateFlag(16384) && !halted) {
                    this.kind = 0;
                    this.setState((short) 5);
                }
                break;
            }
            case 5: {
                if (!this.hasStateFlag(16384) && !halted) {
                    this.kind = 1;
                    this.setState((short) 5);
                }
                break;
            }
            case 6: {
                if (!this.hasStateFlag(16384) && !halted) {
                    this.kind = 3;
                    this.setState((short) 5);
                }
                break;
            }
            case 7: {
                if (!this.hasStateFlag(16384) && !halted) {
                    this.kind = 4;
                    this.setState((short) 5);
                }
                break;
            }
            case 10: {
                if (!this.hasStateFlag(16384) && !halted) {
                    // Slot 2 is applied before the state change, so its amount is already in
                    // stats[4] when state 5 starts.
                    this.applySlot((short) 3, (short) 2);
                    this.kind = 2;
                    this.setState((short) 5);
                }
                break;
            }
            case 11: {
                this.useSkillTwo();
                break;
            }
            case 12: {
                // Actions 12 and 13 and useSkillFour all set skillCooldown to 180 and all need it at
                // zero or below, so using one blocks the others. Each also needs its own status to
                // be unset.
                if (!this.statusFlags[3] && this.skillCooldown <= 0) {
                    // stats[58] and BuffNotice.kind record which buff was used last: 2 for this
                    // action, 1 for action 13 and 0 for useSkillFour.
                    this.stats[58] = 2;
                    BuffNotice.visible = true;
                    BuffNotice.kind = 2;
                    // The same status, with duration 100 and amount 2, goes to the hero and,
                    // through applyStatusToOthers, to qualifying defenders that do not have it
                    // yet.
                    this.applyStatus((byte) 3, 100, (short) 2);
                    this.applyStatusToOthers((byte) 3, 100, (short) 2);
                    this.skillCooldown = 180;
                }
                break;
            }
            case 13: {
                if (!this.statusFlags[5] && this.skillCooldown <= 0) {
                    this.stats[58] = 1;
                    BuffNotice.visible = true;
                    BuffNotice.kind = 1;
                    this.applyStatus((byte) 5, 100, (short) 15);
                    this.applyStatusToOthers((byte) 5, 100, (short) 15);
                    this.skillCooldown = 180;
                }
                break;
            }
            case 14: {
                this.useSkillFour();
                break;
            }
        }
    }

    /**
     * Adds the other actor's experience value, doubled when enabled.
     *
     * @param other
     */
    public final void gainExperience(Actor other) {
        // For example, 35 becomes 70 under xpDoubled. levelUpCheck then turns the stored
        // experience into levels.
        int val = other.stats[10];
        if (xpDoubled) {
            val <<= 1;
        }
        this.stats[10] += val;
        this.levelUpCheck();
    }

    public void readSlots(DataInputStream stream) throws IOException {
        // onReset is an empty hook in this class, so here this only replaces slotIndices and fills
        // equippedItems.
        this.onReset();
        slotIndices = GameUtils.readIntArray(stream);
        for (int i = 0; i < equippedItems.length; i++) {
            short index = stream.readShort();
            // A negative value leaves the entry as it was, so a saved -1 does not clear a slot.
            if (index >= 0) {
                equippedItems[i] = index;
            }
        }
    }

    public void writeSlots(DataOutputStream stream) throws IOException {
        GameUtils.writeIntArray(slotIndices, stream);
        for (int i = 0; i < equippedItems.length; i++) {
            // Exactly four shorts follow slotIndices, matching the loop over equippedItems.length
            // in readSlots.
            if (equippedItems[i] != -1) {
                stream.writeShort(equippedItems[i]);
            } else {
                stream.writeShort(-1);
            }
        }
    }

    public void castSkill(short type) {
        // Nothing happens under state flag 32768, or when slot 30 holds -1.
        if (this.hasStateFlag(32768) || this.stats[30] == -1) {
            return;
        }
        // useSkillTwo later compares attributes[6] with 1, 2 and 3 to decide whether to cast or
        // toggle back.
        this.attributes[6] = type;
        // stats[30] must hold the id of an item in equipItems.
        Item item = (Item) this.equipItems.get(String.valueOf(this.stats[30]));
        short[] bonuses = item.getStats();
        // As in equipItem, zero entries and columns whose statIndex is -1 are skipped.
        for (int i = 0; i < bonuses.length; i++) {
            if (!(bonuses[i] == 0 || Item.statIndex[i] == -1)) {
                this.stats[Item.statIndex[i]] += bonuses[i];
            }
        }
        this.setState((short) 0);
    }


    public boolean addRage(int amount) {
        // stats[56] is clamped to the range 0 to 99; for example, 95 + 10 stores 99. The method
        // always returns true.
        this.stats[56] += amount;
        if (this.stats[56] > 99) {
            this.stats[56] = 99;
        } else if (this.stats[56] < 0) {
            this.stats[56] = 0;
        }
        return true;
    }

    public boolean equipItem(Item item) {
        // A null item returns false; otherwise the work is passed on to equipItem(int).
        if (item == null) {
            return false;
        }
        return equipItem((int) item.getId());
    }

    public boolean removeBagItem(Item item, int amount) {
        // item must be non-null, because its id is read without a check.
        return removeBagItem(item.getId(), amount);
    }

    @Override
    public void init() {

        // stats has 59 entries, so only indices 0 to 58 are valid. Slots 25 to 30 start at -1,
        // which the equip code treats as empty.
        this.stats = new int[59];
        this.stats[2] = this.attributes[16];
        this.stats[34] = this.attributes[19];
        this.stats[10] = 0;
        this.stats[3] = this.attributes[17];
        this.stats[21] = this.attributes[18];
        this.stats[26] = -1;
        this.stats[27] = -1;
        this.stats[28] = -1;
        this.stats[29] = -1;
        this.stats[25] = -1;
        this.stats[30] = -1;
        this.stats[31] = 0;
        this.stats[32] = 0;
        this.stats[33] = 5;
        this.stats[38] = 100;
        this.stats[12] = 0;
        this.stats[13] = 0;
        this.stats[14] = 0;
        this.stats[18] = 0;
        this.stats[19] = 0;
        this.stats[20] = 0;
        this.stats[15] = 0;
        this.stats[16] = 0;
        this.stats[17] = 0;
        // stats[41] is the meter that takeHit raises by 2 and attackTargets raises by 8, never
        // above stats[42].
        this.stats[41] = 100;
        this.stats[42] = 100;
        this.stats[48] = 3;
        this.stats[46] = 3;
        this.stats[42] = 100;
        // Must run after the base values are set, because it adds the level-1 bonuses to them and
        // writes stats[0]. With f = 0 each bonus is d/100.
        this.applyLevel((short) 1, true);
        this.clearActionSlots();
        this.stats[35] = this.attributes[20];
        this.stats[36] = 0;
        this.stats[37] = 15;

        this.stats[40] = -1;
        this.stats[57] = 2;
        this.stats[58] = 0;
    }

    /**
     * Only types 0 and 1 subtract their amount back. slotActive always ends up false, while
     * slotEquipped and slotDurations are left unchanged.
     */
    public void clearSlot(short slot) {
        if (this.slotActive[slot]) {
            switch (slot) {
                case 0: {
                    this.stats[8] -= this.slotAmounts[slot];
                    break;
                }
                case 1: {
                    this.stats[9] -= this.slotAmounts[slot];
                    break;
                }
                case 2: {
                    break;
                }
            }
        }
        this.slotActive[slot] = false;
    }

    public boolean addSkillPoints(int amount) {
        // stats[24] is clamped to the range 0 to 999999, the same way addGold clamps gold; the
        // method always returns true.
        int r = this.getSkillPoints() + amount;
        if (r > 999999) {
            r = 999999;
        } else if (r < 0) {
            r = 0;
        }
        this.stats[24] = r;
        return true;
    }

    public boolean removeBagItem(int id, int amount) {
        Item cur = (Item) this.bagItems.get(String.valueOf(id));

        // An id that is not in the table returns false.
        if (cur == null) {
            return false;
        }
        // With a count of 2 and an amount of 5, the stored count becomes -3 and the entry is
        // removed.
        int rem = cur.data[2] - amount;
        if (rem > 0) {
            cur.data[2] = (short) rem;
        } else {
            cur.data[2] = (short) rem;
            this.bagItems.remove(String.valueOf(id));
        }
        return true;
    }

    public boolean addBagItem(Item cur) {
        Enumeration keys = this.bagItems.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            Item stored = (Item) this.bagItems.get(key);

            if (!Item.isSameItem(stored, cur)) {
                continue;
            }

            stored.data[2]++;

            // A count already at 999 stays 999.
            if (stored.data[2] > 999) {
                stored.data[2] = 999;
            }
            return true;
        }
        // A new item enters with its count raised by one, stored under its own id.
        cur.data[2]++;
        this.bagItems.put(String.valueOf(cur.getId()), cur);
        return true;
    }

    public boolean useBagItem(Item id) {
        // id must be non-null, because getId is called on it without a check.
        return useBagItem((int) id.getId());
    }

    /**
     * Consumables (type 1) stack in one row; equipment does not.
     */
    public boolean isConsumable(Item o) {
        return o.data[0] == 1;
    }

    /**
     * Accepts every item; equipItem makes its own level check against stats[0].
     */
    public boolean canEquip(Item o) {
        return true;
    }


    @Override
    public void onStateChanged() {
        // kind selects the frame group only in state 5, and hitCount selects it only in state 6.
        // Every other state uses group 0.
        int index = 0;
        switch (this.attributes[3]) {
            case 5: {
                index = this.kind;
                break;
            }
            case 6:
                index = this.hitCount;
                break;
        }
        if (!Hero.halted) {
            // Frames are grouped four to a group, one per direction: index selects the group and
            // attributes[15] the direction within it. In state 5 with kind 2 facing 1 this reads
            // stateFrames[5][9], which is 15. Rows with four entries only fit index 0; the state 5
            // row has five groups, for kinds 0 to 4.
            super.setFrame(stateFrames[this.attributes[3]][(index << 2) + this.attributes[15]]);
        }
    }

    @Override
    public boolean update() {
        return super.update();
    }

    public boolean equipItem(int id) {
        boolean res = false;
        // The id is looked up in equipItems, so the item must already be stored there. The level
        // in stats[0] must reach the item's requirement 2.
        Item cur = (Item) this.equipItems.get(String.valueOf(id));
        int statSlot = -1;
        int n;
        // For example, with stats[0] at 10 and a requirement of 12, nothing changes and false is
        // returned.
        if (this.stats[0] >= cur.getRequirement(2)) {
            n = cur.getKind();
            // Item kinds 0 to 4 map to stats slots 26, 27, 28, 25 and 29, the same mapping used
            // in unequipItem. Any other kind returns false and changes nothing.
            switch (n) {
                case 0: {
                    statSlot = 26;
                    break;
                }
                case 1: {
                    statSlot = 27;
                    break;
                }
                case 2: {
                    statSlot = 28;
                    break;
                }
                case 3: {
                    statSlot = 25;
                    break;
                }
                case 4: {
                    statSlot = 29;
                    break;
                }
            }
            if (statSlot != -1) {
                // An item already in the slot is unequipped first, so its bonuses are removed
                // before the new item's bonuses are added.
                if (this.stats[statSlot] != -1) {
                    this.unequipItem(this.stats[statSlot]);
                }
                this.stats[statSlot] = (short) id;

                short[] elem = cur.getStats();
                for (n = 0; n < elem.length; n++) {
                    if (!(elem[n] == 0 || Item.statIndex[n] == -1)) {
                        this.stats[Item.statIndex[n]] += elem[n];
                    }
                }
                // clampStats runs after the bonuses are added, so the totals are checked in one
                // pass.
                this.clampStats();
                return true;
            }
        }
        return res;
    }

    public boolean isEquipped(Item item) {
        // This also checks slot 30, which equipItem never fills.
        // Only equipment (type 0) is equipped; a consumable can share an equipped item's id.
        return item.data[0] == 0 && (item.getId() == this.stats[26] || item.getId() == this.stats[29] || item.getId() == this.stats[25] || item.getId() == this.stats[30] || item.getId() == this.stats[27] || item.getId() == this.stats[28]);
    }

    @Override
    public void onPatrol() {
        // Code -1 returns to state 0, and code 3 starts state 5 with kind 0 unless state flag
        // 16384 is set. Other codes leave the current state running.
        switch (this.nextAction) {
            case -1: {
                this.setState((short) 0);
                break;
            }
            case 3: {
                if (!this.hasStateFlag(16384)) {
                    this.kind = 0;
                    this.setState((short) 5);
                }
                break;
            }
        }
        // While still in state 1, the hero turns to pendingSlot when one is pending, then moves
        // one step along its facing on each call.
        if (this.attributes[3] == 1) {
            if (this.pendingSlot != -1 && this.attributes[15] != this.pendingSlot) {
                this.setDirection(this.pendingSlot);
            }
            this.moveTowardDirection(this.attributes[15]);
        }
    }

    public boolean unequipItem(int id) {
        boolean res = false;
        Item item = (Item) this.equipItems.get(String.valueOf(id));
        short[] elem = null;
        int statSlot = -1;
        int n;
        // An id that is not in the table returns false.
        if (item == null) {
            return res;
        }
        n = item.getKind();
        switch (n) {
            case 0: {
                statSlot = 26;
                break;
            }
            case 1: {
                statSlot = 27;
                break;
            }
            case 2: {
                statSlot = 28;
                break;
            }
            case 3: {
                statSlot = 25;
                break;
            }
            case 4: {
                statSlot = 29;
                break;
            }

        }
        // Like equipItem, any other kind has no slot and changes nothing.
        if (statSlot == -1) {
            return res;
        }
        // The slot for the item's kind is set to -1 and the item's stat list is taken off,
        // reversing what equipItem added. The item itself stays in equipItems.
        this.stats[statSlot] = -1;
        elem = item.getStats();
        for (int i = 0; i < elem.length; i++) {
            if (!(elem[i] == 0 || Item.statIndex[i] == -1)) {
                this.stats[Item.statIndex[i]] -= elem[i];
            }
        }
        res = true;
        this.clampStats();
        return res;
    }

    public boolean unequip(Item item) {
        if (item == null) {
            return false;
        }
        return unequipItem((int) item.getId());
    }

    public boolean useBagItem(int id) {
        boolean res = false;
        Item item = (Item) this.bagItems.get(String.valueOf(id));
        short[] elem = null;
        // A missing item, or one with a count of zero or below, returns false.
        if (item == null || item.data[2] <= 0) {
            return res;
        }
        // One unit is used up before the effects apply. With a count of 1, the count drops to 0
        // and the entry is removed after clampStats.
        item.data[2]--;
        elem = item.getStats();
        for (int i = 0; i < elem.length; i++) {
            if (!(elem[i] == 0 || Item.statIndex[i] == -1)) {
                this.stats[Item.statIndex[i]] += elem[i];
            }
        }
        res = true;
        this.clampStats();
        if (item.data[2] <= 0) {
            this.bagItems.remove(String.valueOf(id));
        }
        return res;
    }

    /**
     * Spawns the stored actors around the hero.
     */
    public void spawnStoredActors() {
        Enumeration keys = this.storedSkills.keys();
        while (keys.hasMoreElements()) {
            short[] toks = (short[]) this.storedSkills.get(keys.nextElement());
            // Each stored array ends with two values, for stats[45] and stats[47]. The
            // entries before them are passed to CGame.createActor, so an array needs at least two
            // entries.
            short[] actorProps = new short[toks.length - 2];
            System.arraycopy(toks, 0, actorProps, 0, actorProps.length);
            Actor actor = CGame.createActor(actorProps);
            actor.stats[45] = toks[actorProps.length];
            actor.stats[47] = toks[actorProps.length + 1];

            actor.addFlag(16);
            actor.addFlag(8);
            actor.addFlag(4);

            short x = this.attributes[8];
            short y = this.attributes[9];
            // GameUtils.randomBelow(8) adds a separate random offset to each coordinate, so stored
            // actors do not all land on the hero's own position.
            x = (short) (x + GameUtils.randomBelow(8));
            y = (short) (y + GameUtils.randomBelow(8));
            actor.setPosition(x, y);
            actor.setDirection(this.attributes[15]);
            // Set initial XY
            actor.homeX = x;
            actor.homeY = y;
            // CGame.refreshActors runs after each spawn, once per stored entry.
            CGame.refreshActors();
        }
    }

    public int getGold() {
        return this.stats[11];
    }

    @Override
    public void onWalkToTarget() {
        this.walkToTarget();
    }

    @Override
    public void onStrike() {
        // stateTicks counts every call, including ticks that end early below.
        this.stateTicks++;
        if (halted) {
            this.nextAction = -1;
        }
        if (this.nextAction == 4 && !this.hasStateFlag(16384)) {
            this.charging = false;
        }
        // Codes 5, 6, 7 and 10 cut the strike short into a new state 5 with kinds 1, 3, 4 and 2,
        // and return at once, so this tick has no movement or hit checks. Unlike onIdle, code 10
        // here does not call applySlot.
        switch (this.nextAction) {
            case 5: {
                if (!this.hasStateFlag(16384) && !halted) {
                    this.kind = 1;
                    this.setState((short) 5);
                    return;
                }
                break;
            }
            case 6: {
                if (!this.hasStateFlag(16384) && !halted) {
                    this.kind = 3;
                    this.setState((short) 5);
                    return;
                }
                break;
            }
            case 7: {
                if (!this.hasStateFlag(16384) && !halted) {
                    this.kind = 4;
                    this.setState((short) 5);
                    return;
                }
                break;
            }
            case 10: {
                if (!this.hasStateFlag(16384) && !halted) {
                    this.kind = 2;
                    this.setState((short) 5);
                    return;
                }
                break;
            }
        }
        // While the state has not just changed, each frame duration is added to moveOffset[1].
        if (!this.stateChanged && this.getFrameDuration() > 0) {
            this.moveOffset[1] += this.getFrameDuration();
        }
        // On the first tick of a frame the hero steps forward. On a hit frame, kind 1 first
        // strikes enemies through attackEnemies, then attackTargets runs and its result is stored
        // in stateChanged.
        if (this.isFrameStart()) {
            this.stepForward();
            if (this.isHitFrame()) {
                if (this.kind == 1) {
                    this.attackEnemies();
                }
                this.stateChanged = this.attackTargets();
            }
        }
        // super.onStrike runs only in state 5. When the animation stops, a charge moves on to the
        // next kind; otherwise the hero returns to state 0.
        if (this.attributes[3] == 5) {
            Animation animation = CGame.animations[this.attributes[6]];
            short frame = stateFrames[this.attributes[3]][this.attributes[15]];
            if (this.charging) {
                if (this.isStill()) {
                    this.kind++;
                    this.setState((short) 5);
                }
            } else if (this.isStill()) {
                this.stateChanged = true;
                this.setState((short) 0);
            }
            super.onStrike();
        }
    }

    public int getSkillPoints() {
        return this.stats[24];
    }

    @Override
    public void onFall() {
        switch (mode) {
            case 2: {
                this.moveUntilBlocked();
                break;
            }
            default: {
                this.moveByStep();
                break;
            }
        }
        // When movement stops, the hero goes to state 0 if hitCount is 0 and to state 10
        // otherwise. hitCount and kind are reset to 0 in both cases.
        if (this.isStill()) {
            if (this.hitCount == 0) {
                this.setState((short) 0);
            } else {
                this.setState((short) 10);
            }
            this.hitCount = 0;
            this.kind = 0;
        }
    }

    public void useSkillFour() {
        // Needs status 4 unset and skillCooldown at zero or below. stats[58] and BuffNotice.kind
        // are set to 0, and status 4 with duration 100 and amount 15 goes to the hero and to
        // qualifying defenders.
        if (!this.statusFlags[4]) {
            if (this.skillCooldown <= 0) {
                this.stats[58] = 0;
                BuffNotice.visible = true;
                BuffNotice.kind = 0;
                this.applyStatus((byte) 4, 100, (short) 15);
                this.applyStatusToOthers((byte) 4, 100, (short) 15);
                this.skillCooldown = 180;
            }
        }
    }

    public void useSkillTwo() {
        int typ = -1;
        // This needs an item in slot 30, read from equipItems under that id.
        if (this.hasStateFlag(32768) || this.stats[30] == -1) {
            return;
        }
        typ = ((Item) this.equipItems.get(String.valueOf(this.stats[30]))).getType();
        // Type 37 toggles attributes[6] between 1 and 3, and every other type toggles it between 1
        // and 2. With attributes[6] at 1, castSkill sets it to 3 or 2; calling this again sets it
        // back to 1 and calls onToggle.
        switch (typ) {
            case 37: {
                if (this.attributes[6] == 1) {
                    this.castSkill((short) 3);
                    break;
                } else if (this.attributes[6] == 3) {
                    this.attributes[6] = 1;
                    this.onToggle(true);
                }
                break;
            }
            default: {
                if (this.attributes[6] == 1) {
                    this.castSkill((short) 2);
                    break;
                } else if (this.attributes[6] == 2) {
                    this.attributes[6] = 1;
                    this.onToggle(true);
                }
                break;
            }
        }
        // The hero always ends in state 0, whichever branch ran.
        this.setState((short) 0);
    }

    public final int levelUpCheck() {
        int newLevel = -1;
        // The stats[23] > 0 check stops an endless loop when the threshold is zero. One large
        // gain can pass several levels, and applyLevel rewrites stats[23] between passes.
        while (this.stats[10] >= this.stats[23] && this.stats[23] > 0) {
            // For example, with stats[10] at 150, stats[23] at 100 and level 4: stats[10] becomes
            // 50 and applyLevel(5, false) sets the next threshold. The loop stops if that
            // threshold is above 50.
            this.stats[10] -= this.stats[23];
            newLevel = (short) this.stats[0];
            // At level 45 newLevel stays 45, so applyLevel takes away and adds back the same bonus.
            // The 168 skill points are still granted on every pass.
            if (newLevel < 45) {
                newLevel++;
                // The floating text shows the new level number.
                this.addFloatingText(0, "升至" + newLevel + "级");
                this.leveledUp = true;
            } else {
                this.addFloatingText(0, "已升至最高45等级");
            }
            this.applyLevel((short) newLevel, false);
            this.leveledUp = true;
            this.stats[24] += 168;
        }
        // Returns -1 when no level was gained, otherwise the last level passed to applyLevel.
        return newLevel;
    }

    public final boolean attackTargets() {
        boolean res = false;
        short[] bdf = null;
        short[] ts = this.getAttackBox();
        for (int i = 39; i >= 0; i--) {
            if (GameObject.pool[i].attrs[0] >= 0) {
                GameObject obj = GameObject.pool[i];
                if (obj.attrs[1] != 1 && (this.attributes[15] != 2 || (obj.attrs[2] & 0x80) != 128)) {
                    int flags = obj.attrs[2];
                }
            }
        }
        int i;
        Actor other;
        // objectIndices maps the first objectCount entries to slots in CGame.actors, and they are
        // walked from last to first.
        i = CGame.objectCount;
        while (true) {
            i--;
            if (i >= 0) {
                other = CGame.actors[CGame.objectIndices[i]];
                if (other != null && other != this && other.isTargetable()) {
                    bdf = other.getTransformedShape();
                    // Shapes with zero width or height are skipped. A hit also needs the target's
                    // position inside Camera.viewport and other.takeHit(this) to return true.
                    if (!(bdf[0] == bdf[2] || bdf[1] == bdf[3])) {
                        if (GameUtils.rectsIntersect(ts, bdf) && GameUtils.isPointInBox(other.getX(), other.getY(), Camera.viewport) && other.takeHit(this)) {
                            // Each hit on a target with flag 128 adds 8 to stats[41], capped at
                            // stats[42].
                            if (other.hasStateFlag(128)) {
                                this.stats[41] += 8;
                                this.stats[41] = Math.min(this.stats[41], this.stats[42]);
                            }
                            // res becomes true if any one target accepted the hit.
                            res = true;
                        }
                    }
                }
            } else {
                break;
            }
        }
        // NPCs go through the same checks but give no stats[41] gain.
        i = CGame.npcCount;
        while (true) {
            i--;
            if (i < 0) {
                return res;
            }
            other = CGame.actors[CGame.npcIndices[i]];
            if (other != null && other != this) {
                if (other.isTargetable()) {
                    bdf = other.getTransformedShape();
                    if (bdf[0] == bdf[2] || bdf[1] == bdf[3]) {
                        continue;
                    }
                    if ((GameUtils.rectsIntersect(ts, bdf) && GameUtils.isPointInBox(other.getX(), other.getY(), Camera.viewport)) && other.takeHit(this)) {
                        res = true;
                    }
                }
            }
        }
    }

    /**
     * Runs the same box, viewport and takeHit tests as attackTargets, over CGame.enemyIndices, and
     * gives no stats[41] gain. onStrike calls it only for kind 1.
     */
    public final boolean attackEnemies() {
        boolean res = false;
        short[] ts = null;
        Actor other = null;
        int i;
        short[] bdf = this.getAttackBox();
        i = CGame.enemyCount;
        while (true) {
            i--;
            if (i >= 0) {
                other = CGame.actors[CGame.enemyIndices[i]];
                if (other != null && other != this) {
                    if (other.isTargetable()) {
                        ts = other.getTransformedShape();
                        if (ts[0] == ts[2] || ts[1] == ts[3]) {
                            continue;
                        }
                        // Here the hero's box comes first and the target's shape second, the
                        // reverse of the argument order in attackTargets.
                        if ((GameUtils.rectsIntersect(bdf, ts) && GameUtils.isPointInBox(other.getX(), other.getY(), Camera.viewport)) && other.takeHit(this)) {
                            res = true;
                        }
                    }
                }
            } else {
                break;
            }
        }
        return res;
    }

    public boolean isRangedClass() {
        // The answer depends only on the state in attributes[3]: states 0, 1, 3, 4 and 9 give
        // true, and every other state gives false.
        switch (this.attributes[3]) {
            case 0:
            case 1:
            case 9:
            case 4:
            case 3: {
                return true;
            }
        }
        return false;
    }

    public int getAttackValue() {
        // Kind 0 uses stats[8] alone. Kind k of 1 or more adds SkillTable.getValue(k - 1, 5), so
        // kind 2 adds the value for id 1 at index 5.
        if (this.kind >= 1) {
            return this.stats[8] + SkillTable.getValue((byte) (this.kind - 1), 5);
        }
        return this.stats[8];
    }

    /**
     * Empty hook, called at the start of readSlots.
     */
    public void onReset() {
    }
}
