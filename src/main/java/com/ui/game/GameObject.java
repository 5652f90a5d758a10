/*
 * Runs a fixed pool of 40 reusable animated moving objects, whose per-object state sits in attrs
 * by index. attrs[0] >= 0 marks a slot in use. Every slot below nextFree is in use: spawn fills
 * the slot at nextFree and scans forward for the next free one, and release pulls nextFree back
 * down. Each frame, updateAll steps the animation of each live object. It tests the object's
 * attack box against actors, re-aims homing objects and moves objects by a velocity that grows by
 * a fixed step. Otherwise it hands the object to advance, which plays an after-animation or frees
 * the slot. addAllToDrawList queues live objects by pool index, and drawById draws them at
 * camera-relative positions.
 */
package com.ui.game;

import javax.microedition.lcdui.Graphics;

public class GameObject {
    /**
     * The slots are created once in the static block and reused; freeing a slot only marks it, it
     * never reallocates.
     */
    public static GameObject[] pool = new GameObject[40];
    /**
     * Ranges from 0 to 40; a value of 40 means the pool is full and spawn returns null.
     */
    private static int nextFree = 0;
    /**
     * spawn raises this, release lowers it, and reset zeroes it.
     */
    public static int activeCount = 0;
    public String name;
    public Actor owner;
    public Actor target;
    /**
     * spawn resets scale and angle, and drawSprite passes both to drawFrameScaled.
     */
    private float scale = 1.0F;
    private float angle = 0.0F;
/*    attrs[0]	池中索引
      attrs[1]	等待标志
      attrs[2]	特性标志
      attrs[3]	spriteId
      attrs[4]	foreFrame 
      attrs[5]	afterFrame
      attrs[6]	当前x
      attrs[7]	当前y
      attrs[9]	speed1
      attrs[8]	speed2
      attrs[12]	dx1
      attrs[13]	dy1
      attrs[10]	dx2
      attrs[11]	dy2
      attrs[14]	speedAngle
      attrs[15]	speed2Angle 
      attrs[16]	flyTime
      attrs[18]	nowZ-order
      attrs[19]	impactAnimId*/
    public int[] attrs = new int[20];
    /**
     * Animation cursor updated by updateFrame; [0] is the frame passed to getBox and
     * drawFrameScaled, and both entries zero is read as the animation being at its start.
     */
    public short[] frameData = new short[2];

    static {
        for (int i = 0; i < 40; i++) {
            pool[i] = new GameObject();
            // -1 marks the slot free.
            pool[i].attrs[0] = -1;
        }
    }

    /**
     * Returns null if an angle is outside 0..359, if the pool is full, or if flag 2 is set and
     * getLayerTile(1) reports something at (x, y). The range check runs before conversion, so 256-step
     * angles must also stay below 360.
     */
    public static GameObject spawn(String name, int flags, int spriteId, int foreFrame, int afterFrame, int impactAnimId, int x, int y, int angle1, int speed1, int angle2, int speed2, int flyTime, Actor owner, Actor target, boolean inDegrees, int zOrder) {
        GameObject result;
        if (angle1 < 0 || angle1 >= 360 || angle2 < 0 || angle2 >= 360) {
            result = null;
        } else if (nextFree == 40) {
            result = null;
        } else if ((flags & 2) == 2 && TileMap.getLayerTile((byte)1, x, y) > -1) {
            result = null;
        } else {
            if (inDegrees) {
                // Converts to 256 steps per turn: 90 becomes 64 and 359 becomes 255.
                angle1 = angle1 * 256 / 360;
                angle2 = angle2 * 256 / 360;
            }

            GameObject obj = pool[nextFree];
            obj.scale = 1.0F;
            obj.angle = 0.0F;
            obj.name = name;
            obj.attrs[0] = nextFree;
            obj.attrs[1] = 0;
            obj.attrs[2] = flags;
            obj.attrs[3] = spriteId;
            obj.attrs[4] = foreFrame;
            obj.attrs[5] = afterFrame;
            obj.attrs[6] = x;
            obj.attrs[7] = y;
            // speed2 is stored at index 8 and speed1 at index 9, matching the layout comment
            // above.
            obj.attrs[8] = speed2;
            obj.attrs[9] = speed1;
            // attrs[12..13] come from speed1 and angle1 and are added to the velocity every frame,
            // so they act as acceleration.
            obj.attrs[12] = GameUtils.cosScaled(speed1, angle1);
            obj.attrs[13] = GameUtils.sinScaled(speed1, angle1);
            // attrs[10..11] are the starting per-frame velocity, from speed2 and angle2.
            obj.attrs[10] = GameUtils.cosScaled(speed2, angle2);
            obj.attrs[11] = GameUtils.sinScaled(speed2, angle2);
            obj.attrs[14] = angle1;
            obj.attrs[15] = angle2;
            obj.attrs[16] = flyTime;
            obj.attrs[18] = zOrder;
            obj.attrs[19] = impactAnimId;
            obj.owner = owner;
            obj.target = target;
            // Also zeroes frameData, so the fore-animation starts at its beginning.
            obj.setFrame(obj.attrs[4]);
            ++nextFree;

            // slot advances in the body and nextFree in the update, so the two stay equal; the
            // loop exits with nextFree at the first free slot after the one just taken, or at 40
            // when none remains.
            for (int slot = nextFree; slot < 40; ++nextFree) {
                if (pool[slot].attrs[0] < 0) {
                    nextFree = slot;
                    break;
                }

                ++slot;
            }

            ++activeCount;
            result = obj;
        }

        return result;
    }

    /**
     * Marks every slot free and drops references; the other attrs values are left as they were
     * until the next spawn overwrites them.
     */
    public static void reset() {
        nextFree = 0;
        activeCount = 0;

        for (int i = 0; i < 40; i++) {
            pool[i].attrs[0] = -1;
            pool[i].name = null;
            pool[i].owner = null;
            pool[i].target = null;
        }

    }

    private final void setFrame(int frame) {
        attrs[4] = frame;
        frameData[0] = 0;
        frameData[1] = 0;
    }

    /**
     * i is a pool index, as queued by addAllToDrawList; world coordinates become screen
     * coordinates by subtracting the camera position.
     */
    public static void drawById(Graphics g, int i) {
        if(i < 0 || i >= pool.length) {
         return;
        }
        pool[i].drawSprite(g, (pool[i].attrs[6] - Camera.getCameraX()), (pool[i].attrs[7] - Camera.getCameraY()));
    }

    public static void noop() {
    }
    
    public static void addAllToDrawList() {
        for (int i = 0; i < pool.length; i++) {
            if (pool[i].attrs[0] >= 0) {
                // Queues the object with type code 2, its world position and its z-order, each
                // narrowed to short.
                TileMap.addToDrawList((short) i, (byte) 2, (short) pool[i].attrs[6], (short) pool[i].attrs[7], (short) pool[i].attrs[18]);
            }
        }

    }

    public static void updateAll() {

        // Only the current slot can be released inside the loop, so walking downward skips no live
        // object.
        for (int i = 39; i >= 0; --i) {

            boolean collided = false;
            if (pool[i].attrs[0] >= 0) {
                GameObject obj = pool[i];
                obj.updateFrame();
                // The after-animation is playing, and the slot is freed once the animation wraps
                // back to its start.
                if (obj.attrs[1] == 1) {
                    if (obj.isAnimationAtStart()) {
                        obj.release();
                    }
                } else {
                    boolean attackShapeExist = true;
                    // An all-zero box means the current frame has no attack area, so no hit test
                    // runs.
                    short[] attackShape = CGame.animations[obj.attrs[3]].getBox((byte) 2, obj.attrs[4], obj.frameData[0]);
                    if (attackShape[0] == 0 && attackShape[1] == 0 && attackShape[3] == 0 && attackShape[2] == 0) {
                        attackShapeExist = false;
                    }

                    // Moves the box from sprite-local to world coordinates before the intersection
                    // tests.
                    GameUtils.offsetRect(attackShape, obj.attrs[6], obj.attrs[7]);


                    // Flag 8 enables hitting actors, which are checked in reverse actorOrder;
                    // takeObjectHit is called on each intersecting actor until the loop breaks.
                    if (attackShapeExist && (obj.attrs[2] & 8) == 8) {
                        int actorIndex = CGame.actorCount;

                        while (true) {
                            --actorIndex;
                            if (actorIndex < 0) {
                                break;
                            }

                            Actor actor = CGame.actors[CGame.actorOrder[actorIndex]];
                            if (actor != null && GameUtils.rectsIntersect(attackShape, actor.getTransformedShape()) && actor.takeObjectHit(obj)) {
                                // With flag 64 or 2048 a hit does not end the object. Otherwise an
                                // impact effect is added when attrs[19] > -1, and flag 4096 keeps
                                // testing further actors instead of stopping at the first.
                                if ((obj.attrs[2] & 64) != 64 && (obj.attrs[2] & 2048) != 2048) {
                                    if (obj.attrs[19] > -1) {
                                        actor.addEffect((short) obj.attrs[3], (short) obj.attrs[19], 0, 0, 1);
                                    }
                                    collided = true;
                                    if ((obj.attrs[2] & 4096) != 4096) {
                                        break;
                                    }
                                    collided = true;
                                }
                            }
                        }
                    }

                    // Flag 64 objects end when their animation wraps to its start.
                    if ((obj.attrs[2] & 64) == 64 && obj.isAnimationAtStart()) {
                        collided = true;
                    }

                    if (!collided) {
                        // Flag 256 re-aims both angles at the target each frame, and rebuilds the
                        // velocity from the base speeds, which discards any acceleration built up
                        // so far.
                        if (obj.target != null && (obj.attrs[2] & 256) == 256) {
                            int heading = GameUtils.atan2Angle(obj.target.attributes[8] - obj.attrs[6], obj.target.attributes[9] - obj.attrs[7]);
                            obj.attrs[14] = heading;
                            obj.attrs[15] = heading;
                            int speed1 = obj.attrs[9];
                            int speed2 = obj.attrs[8];
                            obj.attrs[12] = GameUtils.cosScaled(speed1, heading);
                            obj.attrs[13] = GameUtils.sinScaled(speed1, heading);
                            obj.attrs[10] = GameUtils.cosScaled(speed2, heading);
                            obj.attrs[11] = GameUtils.sinScaled(speed2, heading);
                            // The object ends at once if its target has state flag 128 or 256.
                            if (obj.target.hasStateFlag(128) || obj.target.hasStateFlag(256)) {
                                obj.advance();
                                continue;
                            }
                        }

                        int x = obj.attrs[6];
                        int y = obj.attrs[7];
                        // The step uses the velocity from before this frame's acceleration is
                        // added.
                        int nextX = x + obj.attrs[10];
                        int nextY = y + obj.attrs[11];
                        
                        obj.attrs[10] += obj.attrs[12];
                        obj.attrs[11] += obj.attrs[13];
                        // The next position must lie inside the camera viewport and inside the
                        // map, both inclusive; outside either, the object ends.
                        if (GameUtils.isWithinBounds(nextX, nextY, Camera.viewport[0], Camera.viewport[1], Camera.viewport[2] - 1, Camera.viewport[3] - 1)) {
                            int maxX = TileMap.getWidth() - 1;
                            if (GameUtils.isWithinBounds(nextX, nextY, 0, 0, maxX, TileMap.getHeight() - 1)) {
                                // The object moves only when flag 1 is set, or when flag 2 is set
                                // and the tile's collision value is 0; in every other case it ends
                                // here.
                                if ((obj.attrs[2] & 1) != 1 && ((obj.attrs[2] & 2) != 2 || TileMap.getCollision(nextX, nextY) != 0)) {
                                	obj.advance();
                                    continue;
                                }

                                obj.attrs[6] = nextX;
                                obj.attrs[7] = nextY;
                                continue;
                            }
                        }

                        obj.advance();
                    } else {
                        obj.advance();
                    }
                }
            }
        }

    }

    /**
     * Lowering nextFree keeps every slot below it in use; the other attrs values are not cleared.
     */
    private void release() {
        if (this.attrs[0] < nextFree) {
            nextFree = this.attrs[0];
        }

        this.attrs[0] = -1;
        this.name = null;
        this.owner = null;
        this.target = null;
        --activeCount;
    }

    private boolean isAnimationAtStart() {
        return this.frameData[0] == 0 && this.frameData[1] == 0;
    }

    private void updateFrame() {
        ( CGame.animations[this.attrs[3]] ).updateFrame( (short)this.attrs[4], this.frameData );
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void drawSprite(Graphics g, int x, int y) {
        ( CGame.animations[this.attrs[3]] ).drawFrameScaled( g, this.attrs[4], this.frameData[0], x, y, (this.attrs[2] & 32) == 32, this.scale, this.angle );
    }

    /**
     * With no after-frame (-1) the slot is freed now. Otherwise the after-animation starts, and
     * the waiting flag has updateAll free the slot after its updateFrame call brings the cursor
     * back to the start.
     */
    public void advance() {
        if(this.attrs[5] == -1) {
         this.release();
        } else {
         this.setFrame(this.attrs[5]);
         this.attrs[1] = 1;
        }
    }
}
