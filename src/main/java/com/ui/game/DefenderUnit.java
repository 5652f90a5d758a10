/*
 * Runs an AI-driven walking unit as a state machine. update checks for death and then drives
 * states 11 and 13 itself, while the overridden callbacks onIdle, onPatrol, onStrike, onDefend,
 * onFall and onDying move the unit and mostly pick the next state. Detection uses cones built from
 * stats that init copies out of attributes: a sight cone (stats[30], stats[31]), a near cone 30
 * shallower, and an attack cone (stats[32], stats[33]). Incoming hits may be blocked by chance
 * into state 7. Strikes hit overlapping actors on the hit frame and may spawn a projectile, and
 * findTargetUnit lets the unit follow a chain of actors by id before falling back to the hero.
 */
package com.ui.game;

public class DefenderUnit extends WalkingActor
{

    /**
     * Frame ids indexed first by state (attributes[3]) and then by (variant << 2) + facing
     * direction, as onStateChanged computes. Rows 5 and 6 hold two variants of four directions and
     * the others hold one. Example: state 5 with kind 1 facing direction 2 reads index 6, which is
     * frame 10.
     */
    public static final short FRAME_TABLE[][] = {
        {
            0, 0, 1, 2
        }, {
            3, 3, 4, 5
        }, {
            0, 0, 1, 2
        }, {
            0, 0, 1, 2
        }, {
            3, 3, 4, 5
        }, {
            6, 6, 7, 8, 9, 9, 10, 11
        }, {
            15, 15, 16, 17, 18, 18, 19, 20
        }, {
            12, 12, 13, 14
        }, {
            21, 21, 22, 23
        }, {
            3, 3, 4, 5
        }, {
            0, 0, 1, 2
        }, {
            3, 3, 4, 5
        }, {
            3, 3, 4, 5
        }, {
            3, 3, 4, 5
        }
    };

    @Override
    public void draw(javax.microedition.lcdui.Graphics g, int x, int y)
    {
        super.draw(g, x, y);
    }

    // 被打中时敌人执行的接口。重写其攻击或防御之类的
    @Override
    public boolean takeObjectHit(GameObject gameobject)
    {
        // && binds tighter than ||, so states 7 and 2 always ignore the hit, while state 6 ignores
        // it only while actionCooldown is above 0.
        if(attributes[3] == 7 || attributes[3] == 2 || attributes[3] == 6 && actionCooldown > 0)
            return false;
        // Block chance in percent depends on where the hero stands: the full stats[36] when the
        // hero is in the facing direction, a third when the hero is behind, and two thirds
        // otherwise. With stats[36] = 50 that is 50, 16 or 32 by integer division. A set
        // statusFlags[2] prevents the block, though the roll is still made.
        if(GameUtils.rollPercent(directionTo(CGame.hero) == attributes[15] ? stats[36] : getReverseDirection() == directionTo(CGame.hero) ? stats[36] / 3 : stats[36] / 3 * 2) && !statusFlags[2])
        {
            // A block enters state 7 and returns false, so callers such as hitOverlappingActors do
            // not count the hit as landed.
            setState((short)7);
            return false;
        } else
        {
            return super.takeObjectHit(gameobject);
        }
    }

    // 被打中时敌人执行的接口。重写其攻击或防御之类的
    @Override
    public boolean takeHit(Actor actor)
    {
        // Without event flag 16 the unit cannot be hit by actors at all.
        if(!hasEventFlag(16))
            return false;
        if(attributes[3] == 7 || attributes[3] == 2 || attributes[3] == 6 && actionCooldown > 0)
            return false;
        // The block roll is measured against the hero's side even when the attacker is another
        // actor; on a block the unit turns to face the actual attacker.
        if(GameUtils.rollPercent(directionTo(CGame.hero) == attributes[15] ? stats[36] : getReverseDirection() == directionTo(CGame.hero) ? stats[36] / 3 : stats[36] / 3 * 2) && !statusFlags[2])
        {
            setDirection(directionTo(actor));
            setState((short)7);
            return false;
        } else
        {
            return super.takeHit(actor);
        }
    }

    // 有敌人。由等待状态转到攻击状态
    @Override
    public void onIdle()
    {
        // waitTicks is set to 10 or 15 by other states, and each idle call spends one tick before
        // any decision is made.
        if(waitTicks > 0)
        {
            waitTicks--;
            return;
        }
        // stats[40] of 0 disables this attack branch. Outside the attack cone but inside the near
        // cone, the unit attacks with kind 1 once cooldown is 0. The same block repeats in
        // onPatrol, advance and chaseTarget.
        if(isNearTarget() && stats[40] > 0)
        {
            if(canAttack())
            {
                // 在角色身前方有敌人，如果有攻击冷却时间，暂不攻击
                if(cooldown == 0)
                {
                    kind = 0;
                    setState((short)5);
                } else
                {
                    setState((short)1);
                }
            } else
            if(cooldown == 0)
            {
                // 敌人不在攻击范围内
                kind = 1;
                setState((short)5);
            }
            return;
        }

        // isTargetInSight is the wide sight-cone test here; a seen target leads to state 11, which update
        // drives through chaseTarget.
        if(isTargetInSight())
        {
            setState((short)11);
            return;
        }
        // A passive unit stays idle unless shouldAdvance sends it to state 13; any other unit goes
        // to state 1.
        if(isPassive())
        {
            if(shouldAdvance())
            {
                setState((short)13);
                return;
            }
        } else
        {
            setState((short)1);
            return;
        }
    }

    // 初始化及变量赋值
    @Override
    public void init()
    {
        // 数组均初始化为0。根据扩展属性赋值
        stats = new int[48];
        
        // Copies settings into the stats slots that the rest of the class reads: 30/31 sight cone,
        // 32/33 attack cone, 35 strike cooldown, 36 block chance, 37 counter chance, 38 turn
        // delay, 40 attack mode, 43 projectile frame group, 44 first target id.
        stats[8] = attributes[28];
        stats[9] = attributes[29];
        stats[32] = attributes[26];
        stats[33] = attributes[25];
        stats[30] = attributes[24];
        stats[31] = attributes[23];
        // The near cone reuses the sight width and is 30 shallower, so a sight depth of 100 gives
        // a near depth of 70.
        stats[41] = stats[30];
        stats[42] = stats[31] - 30;
        stats[2] = attributes[22];
        stats[3] = attributes[50];
        stats[21] = attributes[51];
        stats[35] = attributes[30];
        stats[38] = attributes[31];
        stats[34] = attributes[32];
        stats[37] = attributes[33];
        stats[36] = attributes[34];
        stats[18] = attributes[44];
        stats[19] = attributes[46];
        stats[20] = attributes[48];
        // stats[4] starts equal to stats[5]; update sends the unit to state 8 once stats[4] drops
        // to 0 or below.
        stats[4] = stats[5] = attributes[39];
        stats[10] = attributes[40];
        stats[39] = attributes[27];
        stats[40] = attributes[41];
        stats[43] = attributes[42];
        stats[44] = attributes[43];
        super.init();
    }

    @Override
    public void onStateChanged()
    {
        // frameRow is kind in state 5, hitCount in state 6 and 0 otherwise. Rows 5 and 6 have two
        // variants, so kind and hitCount must be 0 or 1 there, and attributes[15] must be 0 to 3.
        byte frameRow = 0;
        switch(attributes[3])
        {
        case 5: // '\005'
            frameRow = kind;
            break;

        case 6: // '\006'
            frameRow = hitCount;
            break;

        case 0: // '\0'
        case 1: // '\001'
        case 2: // '\002'
        case 3: // '\003'
        case 4: // '\004'
        default:
            break;
        }
        if(hitCount == 1)
        {
        }
        // Example: state 6 with hitCount 1 facing direction 3 gives index 7, which is frame 20.
        super.setFrame(FRAME_TABLE[attributes[3]][(frameRow << 2) + attributes[15]]);
    }

    @Override
    public boolean update()
    {
        boolean flag = true;
        findNearestActor();
        // The test against state 8 keeps a dead unit from re-entering the dying state on later
        // ticks.
        if(stats[4] <= 0 && attributes[3] != 8)
            setState((short)8);
        // When super.update returns true, the tick ends here with true and none of the handlers
        // below run.
        if(super.update())
            return flag;
        // Only states 11, 12 and 13 are handled here; the result is true for 11 and 12, and false
        // for 13 and every other state.
        switch(attributes[3])
        {
        case 11: // '\013'
            chaseTarget();
            break;

        case 12: // '\f'
            updateAttackFlag();
            break;

        case 13: // '\r'
            advance();
            flag = false;
            break;

        case 8: // '\b'
        case 9: // '\t'
        case 10: // '\n'
        default:
            flag = false;
            break;
        }
        return flag;
    }

    // 没有敌人。转为巡逻状态。
    @Override
    public void onPatrol()
    {
        // When blocked, the unit turns around and waits 10 ticks in state 0, but the checks below
        // still run this tick and can replace that state.
        if(!moveTowardDirection(attributes[15]))
        {
            setDirection(getReverseDirection());
            waitTicks = 10;
            setState((short)0);
        }
        if(isNearTarget() && stats[40] > 0)
        {
            if(canAttack())
            {
                // 在角色身前方有敌人，如果有攻击冷却时间，暂不攻击
                if(cooldown == 0)
                {
                    kind = 0;
                    setState((short)5);
                } else
                {
                    setState((short)1);
                }
            } else
            if(cooldown == 0)
            {
                // 敌人不在攻击范围内
                kind = 1;
                setState((short)5);
            }
        } else
        if(isTargetInSight())
        {
            setState((short)11);
        } else
        if(isStill())
        {
            // When the patrol step finishes with no target, the unit picks a random new direction
            // from 0 to 3 before waiting 10 ticks.
            int i = GameUtils.randomBelow(4);
            // isTargetClose is true when the target is nearer than stats[42]; in that case the
            // unit faces the target half the time.
            if(isTargetClose() && GameUtils.rollPercent(50))
                i = directionTo(getTargetActor());
            setDirection((short)i);
            waitTicks = 10;
            setState((short)0);
        }
    }

    @Override
    public void onDying()
    {
        // The first dying tick only counts; drops and bonus removal wait until stateTicks reaches
        // 2.
        stateTicks++;
        if(stateTicks <= 1)
        {
            return;
        }
        if(isStill() && !loaded)
        {
            // The drop point is snapped down to the corner of the current tile plus 1; with
            // 16-pixel tiles, x = 37 becomes 33.
            int i = attributes[8] / TileMap.getTileWidth() * TileMap.getTileWidth() + 1;
            int j = attributes[9] / TileMap.getTileHeight() * TileMap.getTileHeight() + 1;
            // 按概率生成3种投射物
            if(GameUtils.rollPercent(attributes[35]) && attributes[37] >= 0)
            {
            	final Projectile projectile = Projectile.create((byte)0, attributes[37]);
                if(projectile != null)
                {
                	projectile.setPosition((short)i, (short)j);
                }
            }
            if(GameUtils.rollPercent(attributes[35]) && attributes[36] >= 0)
            {
            	final Projectile projectile1 = Projectile.create((byte)1, attributes[36]);
                if(projectile1 != null)
                {
                	projectile1.setPosition((short)i, (short)j);
                }
            }
            if(GameUtils.rollPercent(attributes[35]) && attributes[38] > 0)
            {
            	final Projectile projectile2 = Projectile.create((byte)2, attributes[38]);
                if(projectile2 != null)
                {
                	projectile2.setPosition((short)i, (short)j);
                }
            }
            // 移除此单位给玩家的加成
            if(stats[47] > 0)
            {
                // The rage taken back is stats[45] and the skill key is stats[47] as a string;
                // zeroing stats[47] afterwards keeps a later call from removing them again.
                CGame.hero.addRage(-stats[45]);
                CGame.hero.storedSkills.remove(String.valueOf(stats[47]));
                stats[47] = 0;
            }
        }
        // super.onDying runs on every tick after the first, whether or not any drops were made.
        super.onDying();
    }

    // 移动受阻时随机换向
    public void advance()
    {
        // After the random turn, state 13 is set again, but the checks below can still move the
        // unit into an attack or a chase this tick.
        if(!moveTowardDirection(attributes[15]))
        {
            setDirection((short)GameUtils.randomBelow(4));
            moveTowardDirection(attributes[15]);
            setState((short)13);
        }
        if(isNearTarget() && stats[40] > 0)
        {
            if(canAttack())
            {
                // 在角色身前方有敌人，如果有攻击冷却时间，暂不攻击
                if(cooldown == 0)
                {
                    kind = 0;
                    setState((short)5);
                } else
                {
                    setState((short)1);
                }
            } else
            if(cooldown == 0)
            {	
                // 敌人不在攻击范围内
                kind = 1;
                setState((short)5);
            }
        } else
        if(isTargetInSight())
        {
            setState((short)11);
        } else
        if(isStill())
        {
            // Once stopped, a unit that should still advance keeps wandering in state 13;
            // otherwise it waits 10 ticks in state 0.
            if(shouldAdvance())
            {
                setState((short)13);
            } else
            {
                waitTicks = 10;
                setState((short)0);
            }
        }
    }

    // 防御状态：向反方向移动，结束后按概率反击
    @Override
    public void onDefend()
    {
        stateTicks++;
        if(stateTicks == 1)
            addFloatingText(-1, "\u9632\u5FA1");
        // Speed stats[2] is swapped for the animation's offset at frame moveOffset[0] for this one
        // backward step only, so the retreat follows the animation; restoring it keeps later
        // walking at the normal speed.
        short savedSpeed = (short)stats[2];
        stats[2] = CGame.animations[attributes[6]].getFrameOffset(attributes[7], moveOffset[0]);
        moveTowardDirection(getReverseDirection());
        stats[2] = savedSpeed;
        if(isStill())
        {
            // The counter is a kind 0 strike with a stats[37] percent chance.
            if(GameUtils.rollPercent(stats[37]))
            {
                kind = 0;
                setState((short)5);
            } else
            {
                setState((short)0);
            }
        }
    }

    // 追击目标，转向有间隔
    public void chaseTarget()
    {
        stateTicks++;
        // moveCooldown is reset to stats[38] after each turn, and the heading is kept while it is
        // nonzero.
        if((stateTicks >= 1 || isStill()) && moveCooldown == 0)
        {
            setDirection(directionTo(getTargetActor()));
            // stats[38] is narrowed to a byte here, so it must stay within 127.
            moveCooldown = (byte)stats[38];
        }
        boolean moved = moveTowardDirection(attributes[15]);
        // Losing sight or being blocked ends the chase with a 15-tick wait in state 0, which
        // onIdle counts down.
        if(!isTargetInSight() || !moved)
        {
            waitTicks = 15;
            setState((short)0);
        }
        if(isNearTarget() && stats[40] > 0)
        {
            if(canAttack())
            {
                // 在角色身前方有敌人，如果有攻击冷却时间，暂不攻击
                if(cooldown == 0)
                {
                    kind = 0;
                    setState((short)5);
                } else
                {
                    setState((short)1);
                }
            } else
            if(cooldown == 0)
            {
                // 敌人不在攻击范围内
                kind = 1;
                setState((short)5);
            }
        }
        // This final check strikes with kind 0 whenever the attack cone holds the target and
        // cooldown is 0, even when the near-cone test above failed or stats[40] is 0.
        if(canAttack() && cooldown == 0)
        {
            kind = 0;
            setState((short)5);
        }
    }

    @Override
    public void onStrike()
    {
        // moveOffset[1] accumulates frame durations while stateChanged is false.
        if(!stateChanged && getFrameDuration() > 0)
            moveOffset[1] += getFrameDuration();
        // On a hit frame the unit steps forward first, and the hit test runs only if it is still
        // on a hit frame after the step; the test's result is kept in stateChanged.
        if(isHitFrame())
        {
        	// 移动
            stepForward();
            if(isHitFrame())
            {
                stateChanged = hitOverlappingActors();
                if(kind == 1 && stats[40] == 1)
                {
                	int k = hasEventFlag(1) ? 265 : 1029;
                    short attackBox[] = getAttackBox();
                    // Aims from the attack box corner to 18 units above the target's y.
                    int l = GameUtils.atan2Angle(getTargetActor().attributes[8] - attackBox[0], (getTargetActor().attributes[9] - 18) - attackBox[1]);
                    // The angle is reduced to one of 8 sectors. The sprite frame is that sector
                    // plus stats[43] * 9 and the last frame is stats[43] * 9 + 8, so each group
                    // spans 9 frames. Example: stats[43] = 2 and sector 3 give frame 21 with last
                    // frame 26.
                    short sector = sectorIndex(l, 8);
                    GameObject.spawn(null, k, CGame.projectileSprite, sector + stats[43] * 9, stats[43] * 9 + 8, -1, attackBox[0], attackBox[1], 0, 0, l, 13, stats[8], this, null, false, 50);
                }
            }
        }
        if(isStill())
        {
            // When the strike animation stops, cooldown restarts at stats[35] and the unit returns
            // to state 0 before super.onStrike runs.
            cooldown = (short)stats[35];
            setState((short)0);
        }
        super.onStrike();
    }

    // 没什么作用
    public void updateAttackFlag()
    {
    }

    // 赋予击飞状态
    @Override
    public void onFall()
    {
        stateTicks++;
        int i = 0;
        // hitCount 0 and 1 move once. hitCount 2 steps along and can end early on a rollChance(1,
        // 100) success, but only on the last animation frame with moveOffset[1] above 20. Any
        // other hitCount does not move.
        switch(hitCount)
        {
        case 0: // '\0'
        case 1: // '\001'
            moveOnce();
            break;

        case 2: // '\002'
            moveByStep();
            if(moveOffset[0] + 1 >= CGame.animations[attributes[6]].getFrameCount(attributes[7]) && moveOffset[1] > 20 && GameUtils.rollChance(1, 100))
                i = 1;
            break;
        }
        // The fall ends on the early exit, or after the first tick once the animation stops;
        // hitCount is reset so the next hit starts from 0.
        if(i != 0 || stateTicks > 1 && isStill())
        {
            setState((short)0);
            hitCount = 0;
        }
    }

    @Override
    public boolean isTargetInSight()
    {
        // An aggressive unit cannot see the hero through obstacles and a passive one never sees
        // the hero; any other target only needs to lie in the stats[30] wide, stats[31] deep cone.
        if(isAggressive() && (targetActor instanceof Hero) && !GameUtils.hasClearPath(attributes[8], attributes[9], targetActor.attributes[8], targetActor.attributes[9]))
            return false;
        if(isPassive() && (targetActor instanceof Hero))
            return false;
        else
            return GameUtils.isInCone(Actor.directionToAngle(attributes[15]), attributes[8], attributes[9], stats[30], stats[31], getTargetActor().attributes[8], getTargetActor().attributes[9]);
    }

    // 近身侦查范围：宽 stats[41]，远 stats[42]
    public boolean isNearTarget()
    {
    	// 目标是英雄且中间有障碍物时无法触发
        if(isAggressive() && (targetActor instanceof Hero) && !GameUtils.hasClearPath(attributes[8], attributes[9], targetActor.attributes[8], targetActor.attributes[9]))
            return false;
        // Passive units never count the hero as near.
        if(isPassive() && (targetActor instanceof Hero))
            return false;
        else
            return GameUtils.isInCone(Actor.directionToAngle(attributes[15]), attributes[8], attributes[9], stats[41], stats[42], getTargetActor().attributes[8], getTargetActor().attributes[9]);
    }

    public boolean isTargetClose()
    {
        int i = GameUtils.approxDistance(getTargetActor().attributes[8] - attributes[8], getTargetActor().attributes[9] - attributes[9]);
        // Unlike the cones, this is a plain distance test in every direction against the near
        // depth stats[42], and it ignores obstacles and passivity.
        return stats[42] > i;
    }

    // 攻击条件：侦查宽为stats[32] 侦查远为stats[33]
    @Override
    public boolean canAttack()
    {
    	// 目标是英雄且中间有障碍物时不能触发
        if(isAggressive() && (targetActor instanceof Hero) && !GameUtils.hasClearPath(attributes[8], attributes[9], targetActor.attributes[8], targetActor.attributes[9]))
            return false;
        // As in the other cone tests, passive units never attack the hero through this check.
        if(isPassive() && (targetActor instanceof Hero))
            return false;
        else
            return GameUtils.isInCone(Actor.directionToAngle(attributes[15]), attributes[8], attributes[9], stats[32], stats[33], getTargetActor().attributes[8], getTargetActor().attributes[9]);
    }

    // 侦查宽为stats[30] 侦查远为stats[31] + 30
    public boolean isTargetUnitInLongSight()
    {
        // This cone reaches 30 beyond the sight depth.
        Actor actor = findTargetUnit();
        if(actor == null)
            return false;
        else
            return GameUtils.isInCone(Actor.directionToAngle(attributes[15]), attributes[8], attributes[9], stats[30], stats[31] + 30, actor.attributes[8], actor.attributes[9]);
    }

    // 横向侦查范围
    public boolean isTargetUnitNearby()
    {
        // findTargetUnit may move stats[44] on to the next id as a side effect of this test.
        Actor actor = findTargetUnit();
        if(actor == null)
            return false;
        else
            return GameUtils.isInCone(Actor.directionToAngle(attributes[15]), attributes[8], attributes[9], 256, stats[33] + 20, actor.attributes[8], actor.attributes[9]);
    }

    // 被动时转向目标；目标不是英雄，或在前方范围内且不在横向范围内时返回true
    public boolean shouldAdvance()
    {
        // Only passive units ever advance, and each call turns the unit toward the target unit
        // even when it returns false.
        if(isPassive())
        {
            Actor actor = findTargetUnit();
            setDirection(directionTo(actor));
            if(!(actor instanceof Hero) || isTargetUnitInLongSight() && !isTargetUnitNearby())
                return true;
        }
        return false;
    }

    // stats[44] 大于-1 时以对应单位为目标，否则以玩家为目标
    public Actor findTargetUnit()
    {
        Actor actor;
        // A negative stats[44] means there is no unit target, so the hero is used.
        if(stats[44] >= 0)
        {
            actor = CGame.getActor(stats[44]);
            if(actor != null)
            {
                stats[46] = actor.attributes[17];
                // When the actor's group (attributes[17]) is positive and its CGame.groupStates
                // entry is above 0, the hero is targeted instead, while stats[44] is kept for
                // later calls.
                if(stats[46] > 0 && CGame.groupStates[stats[46]] > 0)
                {
                    return CGame.hero;
                }
                // Standing inside the actor's bounds box moves stats[44] on to the id in its
                // attributes[16], so targets form a chain; a negative next id makes later calls
                // return the hero.
                if(GameUtils.isPointInBox(attributes[8], attributes[9], actor.getBoundsBox()))
                    stats[44] = actor.attributes[16];
                return actor;
            }
        }
        return CGame.hero;
    }

    // 检测身体与其他单位的碰撞，并让其进行攻击判定
    public boolean hitOverlappingActors()
    {
		// Returns true when any overlapping actor accepted takeHit(this). Every overlap is
		// tried, so several can be hit in one call. Passive units test monsters; aggressive units
		// test heroes and allies.
		boolean result = true;
		boolean flag = false;
		if (isPassive()) 
		{
			// Enemy slots are walked from last to first through CGame.enemyIndices, skipping null,
			// self and untargetable actors.
			int j = CGame.enemyCount;
			
			while (--j >= 0) 
			{
				final Actor actor1 = CGame.actors[CGame.enemyIndices[j]];
				
				if (actor1 != null && actor1 != this && actor1.isTargetable()) 
				{
					if (GameUtils.rectsIntersect(getAttackBox(), actor1.getTransformedShape())&& actor1.takeHit(this)) 
					{
						flag = true;
					}
				}
			}
		} 
		else if (isAggressive()) 
		{
			// Aggressive units test every player first, then allies from the last index down.
			for (int i = 0; i < CGame.players.length; i++) 
			{
				if (GameUtils.rectsIntersect(getAttackBox(), CGame.players[i].getTransformedShape())&& CGame.players[i].takeHit(this)) 
				{
					flag = true;
				}
			}
            int k = CGame.allyCount;
            
            while (--k >= 0)
            {
                final Actor actor = CGame.actors[CGame.allyIndices[k]];
                
                if (actor != null && actor != this && actor.isTargetable()) 
                {
                    if (GameUtils.rectsIntersect(getAttackBox(), actor.getTransformedShape())
                            && actor.takeHit(this)) 
                    {
                        flag = true;
                    }
                }
            }
		} 
		else 
		{
			flag = false;
		}
		// result is set to false exactly when flag is false, so the method returns flag.
		if (flag != result) 
		{
			result = false;
		}
		return result;
    }

}
