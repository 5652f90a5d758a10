/*
 * Skill entity whose stats are filled from attributes in init and scaled by level in applyLevel.
 * While idle, onIdle counts castTimer up to the cast time in stats[2]. Depending on the type in
 * stats[25], it then enters state 5 at once or only once findTarget sees an enemy in range. In
 * state 5, onStrike applies the effect on frame starts: shots, status effects, area hits or ally
 * buffs. It returns to state 0 once isStill reports the animation is still. The frame shown is
 * FRAME_TABLE[state][attributes[15]], plus 6 per level in most states.
 */
package com.ui.game;

import javax.microedition.lcdui.Graphics;

//用于描述技能效果、施放时间等实体
public class SkillActor extends Actor{
	private int castTimer;
	private float scale = 1,angle = 0;
	private boolean turnToTarget = false;
	public short[] frames = new short[2];
	byte maxLevel = 3;//技能的最高等级
	Actor target = null;

	//按状态和帧索引取基础帧
	public final static short[][]FRAME_TABLE=new short[][]{
			{0,0,1,2},
			{0,0,1,2},
			{0,0,1,2},
			{0,0,1,2},
			{0,0,1,2},
			{3,3,4,5},
			{0,0,1,2},
			{0,0,1,2},
			{18,18,18,18},
	};
	/**
	 * A zero angle is stored as 1, so only init's direct assignment leaves angle at 0.
	 */
	public void setAngle(float angle){this.angle = angle == 0 ? 1 : angle;}
	public void setBuildCost(int cost){stats[11] = cost;}
	@Override
	public void draw(Graphics g,int xShift,int yShift){
		super.drawWithScale(g, xShift, yShift, scale, angle);
		// The upgrade marker appears when CGame.upgradePoints covers getUpgradeCost and the skill
		// is below its top level.
		if(CGame.upgradePoints>=getUpgradeCost()&&!isMaxLevel())CGame.animations[CGame.uiAnimIndex].drawAnimation(g,9,frames,xShift,yShift,false);
	}
	@Override
	public void setState(short state){
		if(state==5){
			int t=attributes[14]+8;
			// The sound index is attributes[14]+8, falling back to 9 when that is past the sound
			// table.
			SoundManager.playSound(t<SoundManager.soundFiles.length?t:9);
		}
		// Every state change restarts castTimer, so onIdle's count begins again.
		castTimer = 0;
		super.setState(state);
	}
	@Override
	public void applyLevel(short level,boolean notify){
		short[] ret= computeStats(level);
		stats[23]=ret[1];//攻击范围
		stats[8]=ret[5];//附加攻击力
		stats[2]=ret[0];//施放时间
		stats[26]=ret[2];//状态异常概率
		stats[27]=ret[7];//状态异常回合数
		stats[0] = level;
		onStateChanged();
	}

	@Override
	public void onIdle(){
		//根据不同的技能类型需要执行不同的操作工作
		//部分技能只要施放了就生效, 其它技能需要等到范围内有目标才会生效
		castTimer++;
		// Types 0, 1, 3, 4, 6, 9, 10 and 11 need an enemy in range. Types 2, 5, 7 and 8 fire at
		// once, and other values stay idle.
		if(castTimer>=stats[2]){
			switch(stats[25]){
				case 0:
				case 1:
				case 3:
				case 4:
				case 6:
				case 9:
				case 10:
				case 11:
					target=findTarget();//检测范围内的目标
					if(target != null)setState((short)5);
					break;
				case 7:
				case 8:
				case 5:
				case 2:setState((short)5);break;
			}
		}
	}
	@Override
	public void init(){
		stats=new int[29];
		stats[5]=stats[4]=100;//血量 最大血量
		stats[23]=attributes[16];//基础作用范围
		stats[8]=attributes[18];//基础攻击力
		stats[2]=attributes[17];//基础施放时间
		stats[25]=attributes[19];//类型
		stats[26]=attributes[20];//基础状态异常概率
		stats[27]=attributes[21];//基础状态异常回合数
		attributes[14]=attributes[22];
		turnToTarget = attributes[23] != 0;
		// applyLevel(0) reassigns stats 2, 8, 23, 26 and 27 from computeStats(0) and picks the frame.
		this.applyLevel((short)0,true);
		setState((short)0);
		// setState(0) zeroed castTimer; setting it to stats[2] lets the first onIdle cast without
		// waiting.
		castTimer=stats[2];
		scale = 1;
		angle = 0;
	}

	@Override
	public void onStateChanged(){
		// In states 0, 2 to 7, the frame moves 6 per level. For example, level 2, state 0 and
		// frame index 3 give 12+2=14; states 1 and 8 add nothing.
		int delta = 0;
		switch(attributes[3]){
			case 2:
			case 4:
			case 6:
			case 5:
			case 0:
			case 3:
			case 7:delta = stats[0] * 6;break;//stats[0]就是技能等级
		}
		super.setFrame((short)(delta+FRAME_TABLE[attributes[3]][attributes[15]]));
	}
	@Override
	public boolean update(){
		return super.update();
	}

	public int getBuildCost(){return stats[11];}

	public int getUpgradeCost(){
		int cost;
		switch(stats[0]){
			// With a build cost of 10, upgrades cost 6 at level 0, 8 at level 1 and 10 after that.
			case 0:cost = getBuildCost()-4;break;
			case 1:cost = getBuildCost()-2;break;
			default:cost = getBuildCost();break;
		}
		return cost;
	}

	@Override
	public void onStrike(){
		if(isFrameStart()){
			switch(stats[25]){
				case 0:
				case 1:
				case 3:
				case 6:
				case 9:
				case 11:{
					if(isHitFrame()){//向目标发射一枚弹
						// The shot object id depends on type: 3 and 6 use their own ids, and all
						// others use 265.
						int objectId = 265;
						if(stats[25] == 3) objectId = 4105;
						else if(stats[25] == 6)objectId = 2057;
						short[] attackBox = getAttackBox();//本体上
						// shotAngle is on a 256-step circle, as the *360/256 conversion shows; 64
						// becomes 90 degrees.
						int shotAngle = GameUtils.atan2Angle(target.attributes[8] - attackBox[0], target.attributes[9] - attackBox[1]);
						sectorIndex(shotAngle, 8);
						GameObject shot = GameObject.spawn(null,objectId,attributes[6],20,-1,19,
								attackBox[0],attackBox[1],0,0,shotAngle,24,stats[8] + CGame.skillBonus[attributes[14]-1][CGame.skillLevels[attributes[14]-1]],this,target,false,50);
						shot.setAngle(shotAngle*360/256);
					}
					if(stats[25] == 1)target.applyStatus((byte)0,stats[26],(short)stats[27]);
					if(stats[25] == 9 && GameUtils.rollPercent(30))target.applyStatus((byte)6,stats[26],(short)stats[27]);//给目标加状态
					if(stats[25] == 11  && GameUtils.rollPercent(60))target.applyStatus((byte)6,stats[26],(short)stats[27]);//给目标加状态
				}break;
				case 4:{
					if(isHitFrame())hitOverlappingActors();
				}break;
				case 5:{
					for(int i=CGame.allyCount;--i>=0;){//给周围的友军加上状态
						Actor d = CGame.actors[CGame.allyIndices[i]];
						if(d!=null&&d!=this&&GameUtils.approxDistance(Math.abs(attributes[8]-d.attributes[8]),Math.abs(attributes[9]-d.attributes[9])) < stats[23]){
							// Allies in range get status 3 with the negated round count
							// -stats[27].
							d.applyStatus((byte)3,stats[26], (short)-stats[27]);
						}
					}
				}break;
				case 7:{
					if(isHitFrame()){//发射3枚弹 间隔120度
						short[] attackBox= getAttackBox();//本体上
						// Three shots go out at 0, 120 and 240 degrees.
						GameObject shot ;for(int i=0;i<3;i++) {
							shot = GameObject.spawn(null, 2057, attributes[6], 20, -1, 19,
									attackBox[0], attackBox[1], 0, 0, i * 120, 16,stats[8],this, target,true,50);
							shot.setAngle(i*120);
						}
					}
				}break;
				case 8:{
					for(int i=CGame.enemyCount;--i>=0;) {//给周围的敌军加上状态
						Actor d = CGame.actors[CGame.enemyIndices[i]];
						if(d!=null&&d!=this&&GameUtils.approxDistance(Math.abs(attributes[8]-d.attributes[8]),Math.abs(attributes[9]-d.attributes[9])) < stats[23]){
							d.applyStatus((byte)0,stats[26],(short)stats[27]);
						}
					}
				}break;
				case 10:{
					for(int i=CGame.enemyCount;--i>=0;) {
						Actor d = CGame.actors[CGame.enemyIndices[i]];
						if(d!=null&&d!=this&&GameUtils.approxDistance(Math.abs(attributes[8]-d.attributes[8]),Math.abs(attributes[9]-d.attributes[9])) < stats[23]){
							int savedAttack = stats[8];
							// stats[8] is raised only around takeHit and restored right after.
							// Otherwise the bonus would pile up once per enemy hit.
							stats[8] += CGame.skillBonus[attributes[14]-1][CGame.skillLevels[attributes[14]-1]];//临时加上当前等级的攻击力
							d.takeHit(this);
							stats[8] = savedAttack;
							d.addEffect(attributes[6],(short)19,0,0,1);//被击中
						}
					}
				}break;
			}
		}
		if(isStill())setState((short)0);
	}
	/**
	 * With maxLevel 3, level 2 is the top level.
	 */
	public boolean isMaxLevel(){return stats[0]>=maxLevel-1;}//是否达到当前技能的最高等级

	public boolean hitOverlappingActors(){//返回是否有目标受到作用
		boolean hasATarget = false;
		boolean isHurted = true;
		if(isPassive()){
			for(int i=CGame.enemyCount;--i>=0;) {
				Actor d = CGame.actors[CGame.enemyIndices[i]];
				if (d != null && d != this && d.isTargetable() && GameUtils.rectsIntersect(getAttackBox(),d.getTransformedShape())&&d.takeHit(this))hasATarget = true;
			}
		}else if (isAggressive()) {
			for (int i = 0; i < CGame.players.length; i++) {
				if(GameUtils.rectsIntersect(getAttackBox(),CGame.players[i].getTransformedShape())&&CGame.players[i].takeHit(this))
					hasATarget=true;
			}
			for (int i = CGame.allyCount; --i >= 0; ) {
				Actor d = CGame.actors[CGame.allyIndices[i]];
				if (d != null && d != this && d.isTargetable() && GameUtils.rectsIntersect(getAttackBox(), d.getTransformedShape()) && d.takeHit(this))hasATarget = true;
			}
		}
		// Since isHurted is always true, this returns hasATarget.
		return hasATarget != isHurted ? false : isHurted;
	}

	/**
	 * 寻找受攻击者，一定是施放者的敌人*/
	public Actor findTarget(){//找到后返回
		// Enemies are scanned from the end of the list, and the first targetable one closer than
		// stats[23] is returned. Types 9 and 11 skip enemies already under status 6. The skill
		// turns toward the chosen target before returning it.
		for(int i=CGame.enemyCount;--i>=0;) {
			Actor d = CGame.actors[CGame.enemyIndices[i]];
			if (d != null && d != this ){
				if(!d.isTargetable())continue;
				if(stats[25] == 9 && d.statusFlags[6])continue;//目标已有状态6
				if(stats[25] == 11 && d.statusFlags[6])continue;//目标已有状态6
				int distance = GameUtils.approxDistance(Math.abs(attributes[8]-d.attributes[8]),Math.abs(attributes[9]-d.attributes[9]));
				if(distance< stats[23]) {
					setDirection(directionTo(d));//朝向
					if(turnToTarget)setAngle((float)(GameUtils.atan2Angle(d.attributes[8] -attributes[8], d.attributes[9] -attributes[9])*360/256));//角度
					return d;
				}
			}
		}
		return null;
	}
}
