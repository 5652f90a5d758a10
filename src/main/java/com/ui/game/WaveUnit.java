/*
 * Tracks a stage's lives (stats[23]), required count and timer in static fields. init sets lives
 * from attributes[16] plus 5 per difficulty level, derives the time limit from them, publishes the
 * wave interval, and fills lookup tables of type ids and active slots. Each entry into state 1
 * takes a life. onIdle rates the stage once currentCount reaches stats[24], and it switches the
 * game to state 5 when lives run out, as update does when time runs out.
 */
package com.ui.game;

import java.util.Hashtable;
import java.util.Vector;

public class WaveUnit extends Actor
{

    public WaveUnit()
    {
    }

    @Override
    public void draw(javax.microedition.lcdui.Graphics g, int x, int y)
    {
        super.draw(g, x, y);
    }

    // 状态为1时 把stats[23] 数量 -1
    @Override
    public void setState(short state)
    {
        super.setState(state);
        if(state == 1)
        {
            // Every entry into state 1, including a repeated one, takes one from stats[23] and
            // copies the result into remainingLives.
            stats[23]--;
            remainingLives = stats[23];
        }
    }

    // currentCount 达到 stats[24] 时通关，按损失次数评星；stats[23] 用完时切换游戏状态
    @Override
    public void onIdle()
    {
        if(currentCount >= stats[24])
        {
            // Rating by lives lost: baseLives 8 with remainingLives 7 is 1 lost, which gives
            // rating 2; two or more lost give 1.
            switch(baseLives - remainingLives)
            {
            case 0: // '\0'
                CGame.stageRatings[CGame.currentStage] = 3;
                break;

            case 1: // '\001'
                CGame.stageRatings[CGame.currentStage] = 2;
                break;

            default:
                CGame.stageRatings[CGame.currentStage] = 1;
                break;
            }
            CGame.stageCleared = true;
        }
        // This check runs after the rating, so the same call can mark the stage cleared and still
        // switch the game to state 5.
        if(stats[23] <= 0)
            CGame.setState(5);
    }

    // 初始化
    @Override
    public void init()
    {
        stats = new int[26];
        stats[23] = attributes[16];
        stats[24] = attributes[17];
        stats[25] = attributes[28];
        requiredCount = stats[24];
        // Each difficulty level adds 5 lives; attributes[16] of 3 at difficulty 1 gives 8 lives,
        // and baseLives counts them all.
        baseLives = remainingLives = stats[23];
        stats[23] += CGame.difficulty * 5;
        baseLives = remainingLives = stats[23];
        // The time limit scales with lives: 8 lives give 8 * 1000 / 70 = 114 ticks.
        timeLeft = stats[23] * 1000 / 70;
        stats[25] += CGame.intervalLevel * 20;
        CGame.waveInterval = stats[25];
        setState((short)0);
        CGame.waveUnitId = attributes[1];
        currentCount = 0;
        // The tables are static, so they are emptied before this stage refills them.
        typeIds.removeAllElements();
        typeIndexById.clear();
        for(int i = 0; i < CGame.typeCounts.length; i++)
        {
            if(CGame.typeCounts[i] <= 0)
                continue;
            // Type i's id comes from attributes[18 + i] and is recorded only when both the type's
            // count and the id are positive; ids and indices are stored as strings.
            short typeId = attributes[i + 18];
            if(typeId > 0)
            {
            	// 记录ID与类型索引的对应关系
                typeIds.addElement(String.valueOf(typeId));
                typeIndexById.put(String.valueOf(typeId), String.valueOf(i));
            }
        }

        slotIds.removeAllElements();
        slotTable.clear();
        // For each of the three slots with a positive flag, the key and the value are the same
        // index string.
        for(int j = 0; j < 3; j++)
            if(CGame.slotFlags[j] > 0)
            {
                slotIds.addElement(String.valueOf(j));
                slotTable.put(String.valueOf(j), String.valueOf(j));
            }

    }

    @Override
    public void onStateChanged()
    {
        int i = 0;
        // The frame group is the remaining lives when they are 1 to 3, otherwise 0. FRAME_TABLE
        // has two rows, so only states 0 and 1 can be drawn. Example: state 1 with 2 lives facing
        // direction 3 gives index 11, frame 5.
        switch(stats[23])
        {
        case 1: // '\001'
            i = 1;
            break;

        case 2: // '\002'
            i = 2;
            break;

        case 3: // '\003'
            i = 3;
            break;
        }
        super.setFrame(FRAME_TABLE[attributes[3]][(i << 2) + attributes[15]]);
    }

    @Override
    public boolean update()
    {
        if(CGame.timerRunning && !CGame.stageCleared)
        {
            // The timer runs only while CGame.timerRunning is set and the stage is not cleared; at
            // 0 it is clamped and the game switches to state 5.
            timeLeft--;
            if(timeLeft <= 0)
            {
                timeLeft = 0;
                CGame.setState(5);
            }
        }
        return super.update();
    }

    @Override
    public void onPatrol()
    {
        if(isStill())
            setState((short)0);
    }

    public static int requiredCount;
    public static short currentCount;
    public static int baseLives;
    public static int remainingLives;
    public static int timeLeft;

	// 各类型对应的ID
	public static Vector typeIds = new Vector();

	// 根据ID找类型索引
	public static Hashtable typeIndexById = new Hashtable();

	public static Vector slotIds = new Vector();

	public static Hashtable slotTable = new Hashtable();

    public static final short FRAME_TABLE[][] = {
        {
            0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 
            2, 2, 3, 3, 3, 3
        }, {
            0, 0, 0, 0, 4, 4, 4, 4, 5, 5, 
            5, 5, 6, 6, 6, 6
        }
    };
}
