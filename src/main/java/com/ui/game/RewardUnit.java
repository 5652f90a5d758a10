/*
 * Registers a reward actor on init. When attributes[16] is nonzero, it raises CGame.rewardCount
 * and records its id and attributes[20] value in slot A or slot B, chosen by attributes[17]. It
 * keeps attributes[19] as the id that getLinkedId reports, which is -1 before init.
 */
package com.ui.game;

public class RewardUnit extends Actor
{

    public RewardUnit()
    {
        linkedId = -1;
    }

    @Override
    public void init()
    {
        // Its stats are only saved and loaded.
        stats = new int[24];
        if(attributes[16] != 0)
        {
            CGame.rewardCount++;
            if(attributes[17] != 0)
            {
                CGame.rewardIdA = attributes[1];
                CGame.rewardValueA = attributes[20];
            } else
            {
                CGame.rewardIdB = attributes[1];
                CGame.rewardValueB = attributes[20];
            }
        }
        linkedId = attributes[19];
    }

    @Override
    public void onStateChanged()
    {
    }

    public int getLinkedId()
    {
        return linkedId;
    }

    private int linkedId;
}
