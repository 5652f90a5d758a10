/*
 * Minimal actor that saves no state and gets three stats, with stats[2] set to 6. Only state 0
 * sets a frame, taken from stateFrames row 0 at attributes[15].
 */
package com.ui.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Turret2 extends Actor{
	public final static short[][]stateFrames=new short[][]{
			{0,0,1,2},
	};
	@Override
	public void readState(DataInputStream dis){
	}
	@Override
	public void writeState(DataOutputStream dos){
	}
	@Override
	public void init(){
		stats=new int[3];
		stats[2]=6;
	}
	@Override
	public void onStateChanged(){
		switch(attributes[3]){
			case 0:super.setFrame(stateFrames[attributes[3]][attributes[15]]);break;
		}
	}
}
