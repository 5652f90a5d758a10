/*
 * Spawns queued path walkers one at a time from a static queue that any code can fill with
 * enqueue. When idle with entries waiting, it counts stats[23] ticks before switching to state 1.
 * On each patrol call, every stats[24] ticks, it activates the actor for the next entry, puts it
 * on its path and scales its health. When the queue is used up, it returns to state 0 and clears
 * the queue.
 */
package com.ui.game;

import java.util.Vector;

public class EventPlayer extends Actor {

	public static int queueIndex;
	public static int queueCount;
	public static Vector queue = new Vector();

	/**
	 * queueCount grows with each call and is reset only by init, not by clearQueue.
	 */
	public static void enqueue(int walkerKind, int pathId) {
		queueCount++;
		int[] queueItem = new int[2];
		queueItem[0] = walkerKind;
		queueItem[1] = pathId;
		queue.addElement(queueItem);
	}

	public static void clearQueue() {
		queue.removeAllElements();
		queueIndex = 0;
	}

	@Override
	public void setState(short state) {
		super.setState(state);
	}

	@Override
	public void onIdle() {
		if (queue.size() > 0) {
			this.stateTicks++;
			if (this.stateTicks >= this.stats[23]) {
				setState((short) 1);
			}
		}
	}

	@Override
	public void init() {
		this.stats = new int[35];

		this.stats[23] = this.attributes[16];
		this.stats[24] = this.attributes[17];
		this.stats[25] = this.attributes[18];
		this.stats[26] = this.attributes[19];
		this.stats[27] = this.attributes[20];
		this.stats[28] = this.attributes[21];
		this.stats[29] = this.attributes[22];
		this.stats[30] = this.attributes[23];
		this.stats[31] = this.attributes[24];
		this.stats[32] = this.attributes[25];
		this.stats[33] = this.attributes[26];
		this.stats[34] = this.attributes[27];

		clearQueue();
		queueCount = 0;
	}

	@Override
	public void onStateChanged() {
	}

	@Override
	public void onPatrol() {
		this.stateTicks++;
		if (this.stateTicks >= this.stats[24]) {
			this.stateTicks = 0;
			if (queueIndex < queue.size()) {
				// each entry holds a walker slot and the path it should follow
				int[] queueItem = (int[]) queue.elementAt(queueIndex);
				// walkerKind selects which of stats[25] to stats[34] holds the actor id; for
				// example, kind 2 activates the actor named in stats[27].
				PathWalker walker = (PathWalker) CGame.activateActor(CGame.getActor(this.stats[25 + queueItem[0]]));
				walker.addFlag(16);
				walker.addFlag(8);
				walker.setState((short) 1);
				walker.setPath(queueItem[1], CGame.pathData[queueItem[1]]);
				walker.placeOnPath();
				walker.scaleHealth((int) CGame.questVars[23]);
				CGame.refreshActors();
				queueIndex += 1;

				// In scene 0 at step 5, the second spawn sets taskTriggered and zeroes every task
				// state.
				if (CGame.sceneId == 0 && queueIndex == 2 && CGame.sceneStep == 5) {
					CGame.taskTriggered = true;

					for (int i = 0; i < CGame.taskStates.length; i++) {
						CGame.taskStates[i] = 0;
					}
					return;
				}
			} else {
				setState((short) 0);
				clearQueue();
			}
		}
	}
}
