/*
 * Scene-transition point checked every frame. In mode 0 it defers to the trigger check. In mode 1
 * it waits until the hero's position (attributes 8 and 9) falls inside its bounds box, or
 * hasTrigger is set. It then makes itself CGame.activeCheckpoint and queues the scene found from
 * attributes[1].
 */
package com.ui.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

//用来过场景的中间点
public class Checkpoint extends Actor{
	public boolean hasTrigger=false;//为true时不检查玩家位置直接触发
	public int mode;//0:检查触发脚本 1:玩家进入时切换场景
	public Checkpoint(int mode){this.mode=mode;}

	@Override
	public void readState(DataInputStream in){}
	@Override
	public void writeState(DataOutputStream out){}

	@Override
	public void init(){}

	@Override
	public void onStateChanged(){}

	@Override
	public boolean update(){
		if(mode==0 && checkTrigger())return false;
		else if(mode==1){
			// Once this checkpoint is active it stops re-queuing the same scene on later frames.
			if(CGame.activeCheckpoint != this){
				Hero hero= CGame.hero;
				short[] bounds=getBoundsBox();
				if(hasTrigger || GameUtils.isWithinBounds(hero.attributes[8], hero.attributes[9], bounds[0], bounds[1], bounds[2], bounds[3])){
					if(CGame.activeCheckpoint != null && CGame.activeCheckpoint != this) {CGame.activeCheckpoint.scriptIndex = -1;addFlag(256);}
					CGame.nextScene = CGame.findScene(attributes[1]);
					CGame.nextSceneId = attributes[1];
					CGame.activeCheckpoint = this;
					CGame.nextSpawn = -1;
					for (int i = 0; i < 1; i++) {
						if(CGame.players[i].hasStateFlag(8))CGame.players[i].setState((short)0);
					}
					Input.clearKeys();
				}
			}
		}
		return true;
	}
}
