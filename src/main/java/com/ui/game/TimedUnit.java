/*
 * Fires event stats[11] (taken from attributes[17]) on a timer. onIdle counts ticks up to
 * stats[23] (taken from attributes[16]) and then enters state 5, and onStrike triggers the event
 * when the animation stops and returns to state 0.
 */
package com.ui.game;

public class TimedUnit extends Actor
{

    @Override
    public void setState(short state)
    {
        super.setState(state);
        // Resetting after super.setState makes every state change restart the count.
        tickCounter = 0;
    }

    @Override
    public void onIdle()
    {
        tickCounter++;
        // A stats[23] of 0 or less switches state on the first idle tick.
        if(tickCounter >= stats[23])
            setState((short)5);
    }

    @Override
    public void init()
    {
        stats = new int[24];
        stats[5] = stats[4] = 100;
        stats[23] = attributes[16];
        stats[11] = attributes[17];
    }

    @Override
    public void onStateChanged()
    {
        switch(attributes[3])
        {
        case 0: // '\0'
            setFrame((short)0);
            return;

        case 5: // '\005'
            setFrame((short)1);
            return;
        }
    }

    @Override
    public void onStrike()
    {
        if(isStill())
        {
            CGame.triggerEvent(stats[11]);
            setState((short)0);
        }
    }

    private int tickCounter;
}
