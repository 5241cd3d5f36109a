/*
 * Runs the monsters of one map. It loads five tiers of monster sprite sets, builds six
 * SpriteAnimation views for each monster slot and scatters the monsters over free tiles near the
 * player. Slot index i ties together idleActors[i] and its five sibling animations, states,
 * attackingFlags, directions, phases and GameScreen.playerStats.health[0][i]. On each frame,
 * updateAttacks moves the monsters and records whether each one touches the hero. updateAndDraw
 * then reads those flags and directions to choose a frame, advances the death-and-respawn timeline
 * kept in phases, and paints every queued frame sorted by y. The tile grid, the player's pixel
 * position, the camera offsets and the stats are all read from static fields of GameScreen.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import Jim.Engine.DrawUtil;
import Jim.Engine.GameCanvas;
import Jim.Engine.SpriteAnimation;

/**
 * The constructor reads GameScreen.levelNumber, playerPixelX, playerPixelY and tileGrid, so those
 * must hold the new map's values before a Level is built.
 */
public class Level {

    /**
     * Slot i of each of these six arrays is the same monster drawn with a different sprite set.
     * While a monster moves, updateAndDraw shows idleActors, walkActors or attackActors for
     * directions 0, 1 and 2-3. While it touches the hero, it shows hitActors, castActors or
     * deathActors for the same directions. Each array has ten slots, and the constructor fills all
     * of them.
     */
    public SpriteAnimation[] idleActors;
    public SpriteAnimation[] walkActors;
    public SpriteAnimation[] attackActors;
    public SpriteAnimation[] hitActors;
    public SpriteAnimation[] castActors;
    public SpriteAnimation[] deathActors;
    /**
     * Frames collected by queueDraw during one updateAndDraw. Each slot adds at most one frame per
     * call, so the queue holds at most one entry per slot.
     */
    public SpriteAnimation[] drawQueue;
    public SpriteAnimation[] spareActors;
    /**
     * Movement mode for each slot, passed to stepActor: 1 wanders and 2 chases. Every slot set up
     * in this class gets 2.
     */
    private byte[][] states;
    /**
     * The result of each slot's last stepActor call. It is true while the monster touches the
     * hero, which switches the frame drawn for it to the attack set.
     */
    private boolean[][] attackingFlags;
    /**
     * Death and respawn timeline for each slot. It advances once per updateAndDraw while the
     * slot's health is not positive: 0-4 knockback, 5-16 smoke, 17-118 waiting, 119 relocation,
     * 120-132 spawn effect, and 133 refills health and returns to 0.
     */
    public int[][] phases;
    /**
     * Tile bounds of the last placement window, written by the constructor and placeAtRandom. The
     * scans treat min as inclusive and max as exclusive.
     */
    public int minX;
    public int maxX;
    public int minY;
    public int maxY;
    /**
     * Cycles from 1 to 10 in updateAttacks. Monsters step only on the call where it equals 9.
     */
    private byte tickCounter;
    private byte unusedFlag;
    /**
     * Number of slots, counted from 0, that the update loops visit. spawnMonsters raises it.
     */
    public int monsterCount;
    /**
     * Last movement direction of each slot in map terms, as set by stepActor: 0 up (y falls), 1
     * down, 2 left (x falls), 3 right.
     */
    public int[] directions;
    /**
     * Number of walkActors slots whose hidden flag resetHitFlags clears.
     */
    public int extraCount;
    /**
     * Each tier field is a one-element array created in the constructor. loadSprites puts the
     * sprite for the current level in element 0, and the array is passed to the SpriteAnimation
     * constructors of that tier's slots.
     */
    private Sprite[] tier1M1Sprite;
    private Sprite[] tier1Attack1Sprite;
    private Sprite[] tier1M3Sprite;
    private Sprite[] tier1Attack3Sprite;
    private Sprite[] tier1M2Sprite;
    private Sprite[] tier1Attack2Sprite;
    private Sprite[] tier2M1Sprite;
    private Sprite[] tier2M2Sprite;
    private Sprite[] tier2M3Sprite;
    private Sprite[] tier2Attack1Sprite;
    private Sprite[] tier2Attack2Sprite;
    private Sprite[] tier2Attack3Sprite;
    private Sprite[] tier3M1Sprite;
    private Sprite[] tier3M2Sprite;
    private Sprite[] tier3M3Sprite;
    private Sprite[] tier3Attack1Sprite;
    private Sprite[] tier3Attack2Sprite;
    private Sprite[] tier3Attack3Sprite;
    private Sprite[] tier4Attack1Sprite;
    private Sprite[] tier4Attack2Sprite;
    private Sprite[] tier4Attack3Sprite;
    private Sprite[] tier4M1Sprite;
    private Sprite[] tier4M2Sprite;
    private Sprite[] tier4M3Sprite;
    private Sprite[] tier5M1Sprite;
    private Sprite[] tier5M2Sprite;
    private Sprite[] tier5M3Sprite;
    private Sprite[] tier5Attack1Sprite;
    private Sprite[] tier5Attack2Sprite;
    private Sprite[] tier5Attack3Sprite;
    /**
     * Scratch output of stepActor. updateAttacks copies it into directions[i] right after each
     * call.
     */
    private int lastDirection;
    /**
     * True until the first updateAttacks call, which reloads the sprite sets once.
     */
    private boolean firstUpdate;
    /**
     * Distance in pixels, nine 32-pixel tiles. A living monster farther than this, other than slot
     * 9, is moved into the waiting part of the timeline so that it gets relocated.
     */
    public int attackRange = 288;
    /**
     * Set to 1 when a kill raises a skill level. Nothing in this class clears it.
     */
    public byte levelUpFlag;
    /**
     * Countdown of monsters the constructor still has to place.
     */
    private int remainingSpawns;
    /**
     * Pixels moved per step in stepActor. A chasing monster stops moving on an axis once its gap
     * to the player is at most half of this, which is 6 pixels.
     */
    private int stepSize;
    public int drawQueueSize;
    public int timer=0;
    /**
     * Strip loaded when a slot reaches phase 120. A single field is shared by all slots.
     */
    private Image spawnImage;
    /**
     * Strip loaded when a slot reaches phase 5, shared in the same way.
     */
    private Image smokeImage;

    /**
     * Builds all ten monster slots and places monsterCount of them on the map. monsterCount must
     * be at most 10, since placement fills slots from monsterCount - 1 down to 0. extraCount is
     * only stored here.
     */
    public Level(int monsterCount, int extraCount) {
        this.tier1M2Sprite = new Sprite[1];
        this.tier2M2Sprite = new Sprite[1];
        this.tier3M2Sprite = new Sprite[1];
        this.tier4M2Sprite = new Sprite[1];
        this.tier5M2Sprite = new Sprite[1];
        this.tier1M1Sprite = new Sprite[1];
        this.tier2M1Sprite = new Sprite[1];
        this.tier3M1Sprite = new Sprite[1];
        this.tier4M1Sprite = new Sprite[1];
        this.tier5M1Sprite = new Sprite[1];
        this.tier1M3Sprite = new Sprite[1];
        this.tier2M3Sprite = new Sprite[1];
        this.tier3M3Sprite = new Sprite[1];
        this.tier4M3Sprite = new Sprite[1];
        this.tier5M3Sprite = new Sprite[1];
        this.tier1Attack2Sprite = new Sprite[1];
        this.tier2Attack2Sprite = new Sprite[1];
        this.tier3Attack2Sprite = new Sprite[1];
        this.tier4Attack2Sprite = new Sprite[1];
        this.tier5Attack2Sprite = new Sprite[1];
        this.tier1Attack1Sprite = new Sprite[1];
        this.tier2Attack1Sprite = new Sprite[1];
        this.tier3Attack1Sprite = new Sprite[1];
        this.tier4Attack1Sprite = new Sprite[1];
        this.tier5Attack1Sprite = new Sprite[1];
        this.tier1Attack3Sprite = new Sprite[1];
        this.tier2Attack3Sprite = new Sprite[1];
        this.tier3Attack3Sprite = new Sprite[1];
        this.tier4Attack3Sprite = new Sprite[1];
        this.tier5Attack3Sprite = new Sprite[1];
        this.idleActors = new SpriteAnimation[10];
        this.walkActors = new SpriteAnimation[10];
        this.attackActors = new SpriteAnimation[10];
        this.hitActors = new SpriteAnimation[10];
        this.castActors = new SpriteAnimation[10];
        this.deathActors = new SpriteAnimation[10];
        this.drawQueue = new SpriteAnimation[20];
        this.spawnImage = null;
        this.smokeImage = null;
        this.drawQueueSize = 0;
        this.levelUpFlag = 0;
        // The per-slot arrays have a single outer row and 20 columns, and are indexed as [0][i].
        this.attackingFlags = new boolean[1][20];
        this.states = new byte[1][20];
        this.phases = new int[1][20];
        this.stepSize = 12;
        this.directions = new int[20];
        this.tickCounter = 0;
        this.unusedFlag = 0;
        this.firstUpdate = true;
        this.monsterCount = monsterCount;
        this.extraCount = extraCount;
        // Only monsters are placed on the map; the extra walkActors take no tile of their own.
        this.remainingSpawns = monsterCount;
        // The sprite holders must be filled before the SpriteAnimations below are built from them.
        this.loadSprites();
        int i = 0;
        try {
            // Every tier uses the same .j2frame file; only the sprite holder passed in differs
            // between tiers.
            while (i < 3) {
                this.idleActors[i] = new SpriteAnimation(this.tier1M2Sprite, "/images/freak_down.j2frame");
                this.walkActors[i] = new SpriteAnimation(this.tier1M1Sprite, "/images/freak_down.j2frame");
                this.attackActors[i] = new SpriteAnimation(this.tier1M3Sprite, "/images/freak_down.j2frame");
                this.hitActors[i] = new SpriteAnimation(this.tier1Attack2Sprite, "/images/freak_down.j2frame");
                this.castActors[i] = new SpriteAnimation(this.tier1Attack1Sprite, "/images/freak_down.j2frame");
                this.deathActors[i] = new SpriteAnimation(this.tier1Attack3Sprite, "/images/freak_down.j2frame");
                ++i;
            }
            for (int i1 = 3; i1 < 5; i1++) {
                this.idleActors[i1] = new SpriteAnimation(this.tier2M2Sprite, "/images/freak_down.j2frame");
                this.walkActors[i1] = new SpriteAnimation(this.tier2M1Sprite, "/images/freak_down.j2frame");
                this.attackActors[i1] = new SpriteAnimation(this.tier2M3Sprite, "/images/freak_down.j2frame");
                this.hitActors[i1] = new SpriteAnimation(this.tier2Attack2Sprite, "/images/freak_down.j2frame");
                this.castActors[i1] = new SpriteAnimation(this.tier2Attack1Sprite, "/images/freak_down.j2frame");
                this.deathActors[i1] = new SpriteAnimation(this.tier2Attack3Sprite, "/images/freak_down.j2frame");
            }
            for (int i1 = 5; i1 < 7; i1++) {
                this.idleActors[i1] = new SpriteAnimation(this.tier3M2Sprite, "/images/freak_down.j2frame");
                this.walkActors[i1] = new SpriteAnimation(this.tier3M1Sprite, "/images/freak_down.j2frame");
                this.attackActors[i1] = new SpriteAnimation(this.tier3M3Sprite, "/images/freak_down.j2frame");
                this.hitActors[i1] = new SpriteAnimation(this.tier3Attack2Sprite, "/images/freak_down.j2frame");
                this.castActors[i1] = new SpriteAnimation(this.tier3Attack1Sprite, "/images/freak_down.j2frame");
                this.deathActors[i1] = new SpriteAnimation(this.tier3Attack3Sprite, "/images/freak_down.j2frame");
            }
            for (int i1 = 7; i1 < 9; i1++) {
                this.idleActors[i1] = new SpriteAnimation(this.tier4M2Sprite, "/images/freak_down.j2frame");
                this.walkActors[i1] = new SpriteAnimation(this.tier4M1Sprite, "/images/freak_down.j2frame");
                this.attackActors[i1] = new SpriteAnimation(this.tier4M3Sprite, "/images/freak_down.j2frame");
                this.hitActors[i1] = new SpriteAnimation(this.tier4Attack2Sprite, "/images/freak_down.j2frame");
                this.castActors[i1] = new SpriteAnimation(this.tier4Attack1Sprite, "/images/freak_down.j2frame");
                this.deathActors[i1] = new SpriteAnimation(this.tier4Attack3Sprite, "/images/freak_down.j2frame");
            }
            for (int i1 = 9; i1 < 10; i1++) {
                this.idleActors[i1] = new SpriteAnimation(this.tier5M2Sprite, "/images/freak_down.j2frame");
                this.walkActors[i1] = new SpriteAnimation(this.tier5M1Sprite, "/images/freak_down.j2frame");
                this.attackActors[i1] = new SpriteAnimation(this.tier5M3Sprite, "/images/freak_down.j2frame");
                this.hitActors[i1] = new SpriteAnimation(this.tier5Attack2Sprite, "/images/freak_down.j2frame");
                this.castActors[i1] = new SpriteAnimation(this.tier5Attack1Sprite, "/images/freak_down.j2frame");
                this.deathActors[i1] = new SpriteAnimation(this.tier5Attack3Sprite, "/images/freak_down.j2frame");
            }
            // Only four of the six sets get a hit box here; walkActors and attackActors are not
            // given a setHitBox call. All ten slots start in chase mode, state 2.
            for (int i1 = 0; i1 < 10; i1++) {
                this.idleActors[i1].setHitBox(10, 20, 40, 38);
                this.hitActors[i1].setHitBox(16, 1, 32, 29);
                this.castActors[i1].setHitBox(10, 45, 39, 19);
                this.deathActors[i1].setHitBox(0, 25, 26, 29);
                this.states[0][i1] = 2;
            }
        } catch (IOException ie) {
            // When a frame file fails to load, the message is printed and construction continues,
            // leaving the slots after the failure null.
            System.out.println("j2frame error!");
        }
        // The player's tile is found by dividing the pixel position by GameConfig.spriteSizes[0].
        int tileX = GameScreen.playerPixelX / GameConfig.spriteSizes[0];
        int tileY = GameScreen.playerPixelY / GameConfig.spriteSizes[0];
        // The window reaches 20 tiles to each side of the player. A side that would cross the map
        // edge is set to 2 or 28 on x, and to 2 or 38 on y. Example: a player on column 5 gives
        // minX 2 and maxX 25, and one on column 15 gives minX 2, because 15 - 20 < 0, and maxX 28,
        // because 35 > 29.
        if (tileX - 20 >= 0) {
            this.minX = tileX - 20;
        } else {
            this.minX = 2;
        }
        if (tileX + 20 <= 29) {
            this.maxX = tileX + 20;
        } else {
        	this.maxX = 28;
        }
        if (tileY - 20 >= 0) {
            this.minY = tileY - 20;
        } else {
            this.minY = 2;
        }
        if (tileY + 20 <= 39) {
            this.maxY = tileY + 20;
        } else {
            this.maxY = 38;
        }
        // Scatter the monsters over free tiles around the player
        do {
            // Each pass scans every column of the window and, within each column, every row. A
            // free tile, value 0, takes a monster when randomBelow(100) returns 0. The parameter
            // monsterCount serves as a cursor here while the field keeps the total. Passes repeat
            // until every monster is placed, so the window needs at least one free tile. Tiles are
            // not marked as taken, so two monsters can land on the same tile in different passes.
            for (int col = this.minX; col < this.maxX; col++) {
                for (int row = this.minY; row < this.maxY; row++) {
                    if (GameScreen.tileGrid[row][col] == 0) {
                        int roll = DrawUtil.randomBelow(100);
                        if (monsterCount > 0 && roll == 0) {
                            this.idleActors[monsterCount - 1].mapX = (short) (32 * col);
                            // idleActors' mapX and mapY carry the map x and y in pixels,
                            // with y sitting 3 pixels into the tile row. The other five animations
                            // take their screen position from these each frame.
                            this.idleActors[monsterCount - 1].mapY = (short) (32 * row + 3);
                            --monsterCount;
                            --this.remainingSpawns;
                        }
                    }
                    // This check runs after every tile, so the scan stops as soon as the last
                    // monster is placed. It also ends the first pass at once when monsterCount is
                    // 0.
                    if (this.remainingSpawns == 0) {
                        break;
                    }
                }
                if (this.remainingSpawns == 0) {
                    break;
                }
            }
        } while (this.remainingSpawns > 0);
    }

    /**
     * Advances the animation by 5 and plays it with arguments (0, 1) before appending it. Nothing
     * is painted until updateAndDraw sorts the queue and paints it.
     */
    private void queueDraw(SpriteAnimation actor) {
        actor.advanceAnimation(5L);
        actor.play((byte) 0, (byte) 1);
        this.drawQueue[this.drawQueueSize] = actor;
        ++this.drawQueueSize;
    }

    /**
     * Moves one monster's idleActors position by stepSize pixels and reports whether it is
     * touching the hero. Mode 1 tries one random step. Mode 2 steps toward the player on the
     * vertical axis and then the horizontal one, so a single call can move it 12 pixels on each.
     * Any other mode does nothing, returns false and leaves lastDirection unchanged. Tile lookups
     * divide pixel positions by 32 and index tileGrid[row][column].
     */
    public boolean stepActor(SpriteAnimation actor, byte mode) {
        boolean flag = false;
        switch (mode) {
        case 1:
            // Wander in a random direction
            this.lastDirection = DrawUtil.randomBelow(4);
            switch (this.lastDirection) {
            case 0:
                // A wander step is skipped if the target tile is solid or the actor already
                // overlaps the hero's walkUp.
                if (GameScreen.tileGrid[(actor.mapY - this.stepSize) / 32][actor.mapX / 32] == 0 && !actor.overlapsAnimation(GameScreen.hero.walkUp)) {
                    actor.mapY -= this.stepSize;
                }
                
                break;
            case 1:
                if (GameScreen.tileGrid[(actor.mapY + this.stepSize) / 32][actor.mapX / 32] == 0 && !actor.overlapsAnimation(GameScreen.hero.walkUp)) {
                    actor.mapY += this.stepSize;
                }
                break;
            case 2:
                if (GameScreen.tileGrid[actor.mapY / 32][(actor.mapX - this.stepSize) / 32] == 0 && !actor.overlapsAnimation(GameScreen.hero.walkUp)) {
                    actor.mapX -= this.stepSize;
                }
                break;
            case 3:
                // A step to the right tests the tile under the monster's right side, 30 pixels
                // past mapX, rather than the tile under mapX.
                if (GameScreen.tileGrid[actor.mapY / 32][(actor.mapX + 30 + this.stepSize) / 32] == 0 && !actor.overlapsAnimation(GameScreen.hero.walkUp)) {
                    actor.mapX += this.stepSize;
                }
                break;
            }
            break;
        case 2:
            // Chase the player; returns true when touching the hero
            if (actor.mapY - GameScreen.playerPixelY > this.stepSize / 2) {
                // Vertical steps test two columns, mapX and mapX + 20, across the monster's width.
                if (GameScreen.tileGrid[(actor.mapY - this.stepSize) / 32][actor.mapX / 32] == 0 && GameScreen.tileGrid[(actor.mapY - this.stepSize) / 32][(actor.mapX + 20) / 32] == 0) {
                    if (actor.overlapsAnimation(GameScreen.hero.walkUp)) {
                        flag = true;
                    } else {
                        actor.mapY -= this.stepSize;
                    }
                    this.lastDirection = 0;
                }
            	
            } else if (GameScreen.playerPixelY - actor.mapY > this.stepSize / 2 && (GameScreen.tileGrid[(actor.mapY + this.stepSize) / 32][actor.mapX / 32] == 0 && GameScreen.tileGrid[(actor.mapY + this.stepSize) / 32][(actor.mapX + 20) / 32] == 0)) {
                    if (actor.overlapsAnimation(GameScreen.hero.walkUp)) {
                        flag = true;
                    } else {
                        actor.mapY += this.stepSize;
                    }
                    this.lastDirection = 1;
                
            }
            // The horizontal test runs after the vertical one and overwrites lastDirection when it
            // applies, so a diagonal chase is recorded as left or right. A step left checks mapX -
            // 12 and a step right checks mapX + 37, each in the single row at mapY.
            if (actor.mapX - GameScreen.playerPixelX > this.stepSize / 2) {
                if (GameScreen.tileGrid[actor.mapY / 32][(actor.mapX - this.stepSize) / 32] == 0) {
                    if (actor.overlapsAnimation(GameScreen.hero.walkUp)) {
                        flag = true;
                    } else {
                        actor.mapX -= this.stepSize;
                    }
                    this.lastDirection = 2;
                }
            	
            } else if (GameScreen.playerPixelX - actor.mapX > this.stepSize / 2 && GameScreen.tileGrid[actor.mapY / 32][(actor.mapX + 25 + this.stepSize) / 32] == 0) {
                    if (actor.overlapsAnimation(GameScreen.hero.walkUp)) {
                        flag = true;
                    } else {
                        actor.mapX += this.stepSize;
                    }
                this.lastDirection = 3;
                
            }
            break;
        }
        return flag;
    }

    /**
     * Adds count tier-one monsters in the slots after the current ones, all standing on the
     * player's pixel position in chase mode. An IOException is caught and dropped, and
     * monsterCount still grows by count. Health for the new slots is not set here. The animation
     * arrays have ten entries, so monsterCount + count must stay at most 10.
     */
    public void spawnMonsters(byte count) {
        try {
            for (int i = this.monsterCount; i < this.monsterCount + count; i++) {
                this.idleActors[i] = new SpriteAnimation(this.tier1M2Sprite, "/images/freak_down.j2frame");
                this.walkActors[i] = new SpriteAnimation(this.tier1M1Sprite, "/images/freak_down.j2frame");
                this.attackActors[i] = new SpriteAnimation(this.tier1M3Sprite, "/images/freak_down.j2frame");
                this.hitActors[i] = new SpriteAnimation(this.tier1Attack2Sprite, "/images/freak_down.j2frame");
                this.castActors[i] = new SpriteAnimation(this.tier1Attack1Sprite, "/images/freak_down.j2frame");
                this.deathActors[i] = new SpriteAnimation(this.tier1Attack3Sprite, "/images/freak_down.j2frame");
                this.idleActors[i].setHitBox(10, 20, 40, 38);
                this.hitActors[i].setHitBox(16, 1, 32, 29);
                this.castActors[i].setHitBox(10, 45, 39, 19);
                this.deathActors[i].setHitBox(0, 25, 26, 29);
                this.idleActors[i].mapX = (short) GameScreen.playerPixelX;
                this.idleActors[i].mapY = (short) GameScreen.playerPixelY;
                this.states[0][i] = 2;
            }
        } catch (IOException e1) {
        }
        this.monsterCount += count;
    }

    /**
     * Moves slot index to a random free tile within radius tiles of the player. It uses the
     * constructor's limits of 2 and 28 on x and 2 and 38 on y, with a fixed 32-pixel tile, and
     * overwrites minX through maxY. Each free tile is chosen when randomBelow(100) returns 99, and
     * the first choice ends the search. Passes repeat until one succeeds. Example: radius 9 with
     * the player at pixel (400, 600) gives tile (12, 18), so columns 3 to 20 and rows 9 to 26 are
     * scanned.
     */
    public void placeAtRandom(int index, int radius) {
        boolean placed = false;
        int tileX = GameScreen.playerPixelX / 32;
        int tileY = GameScreen.playerPixelY / 32;
        if (tileX - radius >= 0) {
            this.minX = tileX - radius;
        } else {
            this.minX = 2;
        }
        if (tileX + radius <= 29) {
            this.maxX = tileX + radius;
        } else {
            this.maxX = 28;
        }
        if (tileY - radius >= 0) {
            this.minY = tileY - radius;
        } else {
        	this.minY = 2;
        }
        if (tileY + radius <= 39) {
            this.maxY = tileY + radius;
        } else {
        	this.maxY = 38;
        }
        do {
            for (int i = this.minX; i < this.maxX; i++) {
                for (int j = this.minY; j < this.maxY; j++) {
                    if (GameScreen.tileGrid[j][i] == 0) {
                        if ((DrawUtil.randomBelow(100)) == 99) {
                            this.idleActors[index].mapX = (short) (32 * i);
                            this.idleActors[index].mapY = (short) (32 * j + 3);
                            placed = true;
                        }
                    }
                    if (placed) {
                        break;
                    }
                }
                if (placed) {
                    break;
                }
            }
        } while (!placed);
    }

    /**
     * Per-frame pass over the monsters. For each slot it copies idleActors' map position into the
     * screen position of all six animations. It then either queues a frame for a living monster or
     * advances a dead one's phases timeline, and finally paints the queue sorted by y. It reads
     * attackingFlags and directions as updateAttacks last left them.
     */
    public void updateAndDraw(Graphics graphics) {
        // Only health below zero in slot 9, not zero itself, sets GameScreen.exitActive. Slot 9 is
        // also exempt from the range check below.
        if (GameScreen.playerStats.health[0][9]<0) {
            GameScreen.exitActive=true;
        }
        for (int i = 0; i < this.monsterCount; i++) {
            // Screen position is map position plus camera offset, moved 14 pixels left and 55 up.
            // Example: mapX 96 and mapY 131 with offsets (-40, -20) give (42, 56).
            this.idleActors[i].setPosition((short) (this.idleActors[i].mapX + GameScreen.offsetX -14), (short) (this.idleActors[i].mapY + GameScreen.offsetY -55));
            this.walkActors[i].setPosition((short) (this.idleActors[i].mapX + GameScreen.offsetX -14), (short) (this.idleActors[i].mapY + GameScreen.offsetY -55));
            this.attackActors[i].setPosition((short) (this.idleActors[i].mapX + GameScreen.offsetX -14), (short) (this.idleActors[i].mapY + GameScreen.offsetY -55));
            this.hitActors[i].setPosition((short) (this.idleActors[i].mapX + GameScreen.offsetX -14), (short) (this.idleActors[i].mapY + GameScreen.offsetY -55));
            this.castActors[i].setPosition((short) (this.idleActors[i].mapX + GameScreen.offsetX -14), (short) (this.idleActors[i].mapY + GameScreen.offsetY -55));
            this.deathActors[i].setPosition((short) (this.idleActors[i].mapX + GameScreen.offsetX -14), (short) (this.idleActors[i].mapY + GameScreen.offsetY -55));



            // A living monster is drawn every frame. A dead one goes through the timeline only
            // while playerStats.isInitialized() is true; otherwise it is neither advanced nor
            // drawn.
            if (GameScreen.playerStats.health[0][i] > 0) {
                // A monster more than attackRange pixels from the player has its health set to
                // zero and jumps to phase 17. This skips the reward, knockback and smoke and goes
                // straight to the wait before relocation near the player. It is still drawn this
                // frame, because the draw below runs in the same branch.
                if (distance(GameScreen.playerPixelX, GameScreen.playerPixelY, GameScreen.level.idleActors[i].mapX,GameScreen.level.idleActors[i].mapY) > this.attackRange && i!=9) {
                    GameScreen.level.phases[0][i] = 17;
                    GameScreen.playerStats.health[0][i] = 0;
                }
                // While the monster touches the hero, the attack set for its direction is queued:
                // hitActors, castActors, or deathActors with transform 0 or 2 for directions 2 and
                // 3.
                if (this.attackingFlags[0][i]) {
                    switch (this.directions[i]) {
                    case 0:
                        this.queueDraw(this.hitActors[i]);
                        break;
                    case 1:
                        this.queueDraw(this.castActors[i]);
                        break;
                    case 2:
                        this.deathActors[i].setTransform(0);
                        this.queueDraw(this.deathActors[i]);
                        break;
                    case 3:
                        this.deathActors[i].setTransform(2);
                        this.queueDraw(this.deathActors[i]);
                    	
                    }
                } else {
                    // Otherwise the moving set is queued: idleActors, walkActors, or attackActors
                    // with transform 0 or 2. A direction outside 0-3 queues nothing.
                    switch (this.directions[i]) {
                    case 0:
                        this.queueDraw(this.idleActors[i]);
                        break;
                    case 1:
                        this.queueDraw(this.walkActors[i]);
                        break;
                    case 2:
                        this.attackActors[i].setTransform(0);
                        this.queueDraw(this.attackActors[i]);
                        break;
                    case 3:
                        this.attackActors[i].setTransform(2);
                        this.queueDraw(this.attackActors[i]);
                    	
                    }
                }
            } else if (GameScreen.playerStats.isInitialized()) {
                // Timeline for a slot with no health. Every call moves it on by one phase.
                switch (this.phases[0][i]) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    // Phase 0 is the moment of death. The experience for the slot's tier is added
                    // to the current spell's skill and the popup timer starts. This happens once
                    // per death, because phases moves past 0 straight after.
                    if (this.phases[0][i] == 0) {
                        if (i < 3) {
                            // Slots 0-2, 3-4, 5-6, 7-8 and 9 are tiers one to five, each reading
                            // one entry further into expRewards. Example: level 7 gives (7 - 1) /
                            // 3 = 2, so tier one reads expRewards[2] and tier five reads
                            // expRewards[6].
                            GameScreen.hud.expPopupValue = GameScreen.playerStats.expRewards[(GameScreen.levelNumber - 1) / 3];
                        } else if (i < 5) {
                            GameScreen.hud.expPopupValue = GameScreen.playerStats.expRewards[(GameScreen.levelNumber - 1) / 3 + 1];
                        } else if (i < 7) {
                            GameScreen.hud.expPopupValue = GameScreen.playerStats.expRewards[(GameScreen.levelNumber - 1) / 3 + 2];
                        } else if (i < 9) {
                            GameScreen.hud.expPopupValue = GameScreen.playerStats.expRewards[(GameScreen.levelNumber - 1) / 3 + 3];
                        } else {
                            GameScreen.hud.expPopupValue = GameScreen.playerStats.expRewards[(GameScreen.levelNumber - 1) / 3 + 4];
                        }
                        // spellType - 1 picks the skill whose experience grows, and the same index
                        // reads its level and threshold below.
                        GameScreen.playerStats.skillExp[GameScreen.hud.spellType-1] += GameScreen.hud.expPopupValue;
                        GameScreen.hud.expPopupTimer=1;
                        
                        System.out.println("Game_Title.effect.magic_type"+(GameScreen.hud.spellType-1));
                        System.out.println("Game"+(GameScreen.skillPanel.skillLevels[GameScreen.hud.spellType-1] - 1));
                        // Passing the threshold for the current skill level resets the count to
                        // zero and raises the level. The level < 6 test means it never goes past
                        // 6. spellType and the skill levels must be at least 1 for these indexes.
                        if (GameScreen.playerStats.skillExp[GameScreen.hud.spellType-1] > GameScreen.skillPanel.expThresholds[GameScreen.skillPanel.skillLevels[GameScreen.hud.spellType-1] - 1] && GameScreen.skillPanel.skillLevels[GameScreen.hud.spellType-1] < 6) {
                            GameScreen.playerStats.skillExp[GameScreen.hud.spellType-1] = 0;
                            GameScreen.skillPanel.skillLevels[GameScreen.hud.spellType-1]++;
                            
                            // A level-up stops the current sound and plays track 5.
                            GameCanvas.sound.stop();
                            GameCanvas.playTrack(5,1);
                            this.levelUpFlag = 1;
                        }
                    }
                    // Phases 0 to 4 each push the monster once, giving five pushes of up to 15
                    // pixels. The increment then brings the slot to 5, where the smoke starts.
                    this.phases[0][i]++;
                    // Knock the dying monster back
                    switch (this.directions[i]) {
                    case 0:
                        if (GameScreen.tileGrid[(this.idleActors[i].mapY + 15) / 32][this.idleActors[i].mapX / 32] == 0) {
                            this.idleActors[i].mapY += 15;
                        } else {
                            this.idleActors[i].mapY += 30 - this.idleActors[i].mapY % 32;
                        }
                        this.queueDraw(this.idleActors[i]);
                        break;
                    case 1:
                        // Direction 1 tests the tile 30 pixels above, farther than the 15 it
                        // moves. When blocked, it moves up until mapY - 15 lies on a tile
                        // boundary. Example: mapY 67 gives (67 - 15) % 32 = 20, so the new mapY is
                        // 47.
                        if (GameScreen.tileGrid[(this.idleActors[i].mapY - 15 - 15) / 32][this.idleActors[i].mapX / 32] == 0) {
                            this.idleActors[i].mapY -= 15;
                        } else {
                            this.idleActors[i].mapY -= (this.idleActors[i].mapY - 15) % 32;
                        }
                        this.queueDraw(this.walkActors[i]);
                        break;
                    case 2:
                        // Direction 2 tests 47 pixels right of mapX. When blocked, it moves to 30
                        // pixels into its current tile.
                        if (GameScreen.tileGrid[this.idleActors[i].mapY / 32][(this.idleActors[i].mapX + 32 + 15) / 32] == 0) {
                            this.idleActors[i].mapX += 15;
                        } else {
                            this.idleActors[i].mapX += 30 - this.idleActors[i].mapX % 32;
                        }
                        this.attackActors[i].setTransform(0);
                        this.queueDraw(this.attackActors[i]);
                        break;
                    case 3:
                        // When blocked, direction 3 moves to the left edge of the current tile, so
                        // mapX 70 becomes 64.
                        if (GameScreen.tileGrid[this.idleActors[i].mapY / 32][(this.idleActors[i].mapX - 15) / 32] == 0) {
                            this.idleActors[i].mapX -= 15;
                        } else {
                            this.idleActors[i].mapX -= this.idleActors[i].mapX % 32;
                        }
                        this.attackActors[i].setTransform(2);
                        this.queueDraw(this.attackActors[i]);
                    	
                    }
                    break;
                // Phases 17 to 118 fall to the default case and only count, 102 frames with
                // nothing drawn. Phase 119 then moves the slot to a free tile within 9 tiles of
                // the player.
                case 119:
                    this.placeAtRandom(i, 9);
                    this.phases[0][i]++;
                    break;
                case 120:
                case 121:
                case 122:
                case 123:
                case 124:
                case 125:
                case 126:
                case 127:
                case 128:
                case 129:
                case 130:
                case 131:
                case 132:
                    // The spawn strip is drawn straight to graphics rather than queued, so the
                    // sorted monsters are painted over it.
                    this.drawSpawnEffect(this.idleActors[i], this.phases[0][i], graphics);
                    this.phases[0][i]++;
                    break;
                case 133:
                    // Phase 133 refills health for the slot's tier and sets phases back to 0. The
                    // slot is alive on the next frame, and its next death starts again at the
                    // reward.
                    if (i<3) {
                        // Health comes back from healthTiers, indexed by level in groups of six
                        // plus the tier. Example: level 13 gives 12 / 6 = 2, so tier one reads
                        // healthTiers[2] and tier five reads healthTiers[6].
                        GameScreen.playerStats.health[0][i] = (short)GameScreen.playerStats.healthTiers[(GameScreen.levelNumber - 1) / ( 6)];
                    }
                    else if (i<5) {
                        GameScreen.playerStats.health[0][i] = (short)GameScreen.playerStats.healthTiers[(GameScreen.levelNumber - 1) / ( 6)+1];
                    }
                    else if (i<7) {
                        GameScreen.playerStats.health[0][i] = (short)GameScreen.playerStats.healthTiers[(GameScreen.levelNumber - 1) / ( 6)+2];
                    }
                    else if (i<9) {
                        GameScreen.playerStats.health[0][i] = (short)GameScreen.playerStats.healthTiers[(GameScreen.levelNumber - 1) / ( 6)+3];
                    }
                    else {
                        GameScreen.playerStats.health[0][i] = (short)GameScreen.playerStats.healthTiers[(GameScreen.levelNumber - 1) / ( 6)+4];
                    }                    
                    this.phases[0][i] = 0;
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                    // Smoke frames are also drawn straight away, beneath monsters painted later
                    // from the queue. Phase 16 drops an item as well.
                    this.drawEffect(this.idleActors[i], this.phases[0][i], graphics);
                    this.phases[0][i]++;
                    break;
                // Phases 17 to 118, and any value above 133, only count up here.
                default:
                    this.phases[0][i]++;
                }
            }
        }
        // Painting waits until every monster is queued so sortByY can order the whole frame.
        // The size is reset so the next frame starts empty.
        DrawUtil.sortByY(this.drawQueue, this.drawQueueSize, (byte) 1);
        for (int i = 0; i < this.drawQueueSize; i++) {
            this.drawQueue[i].paint(graphics);
        }
        this.drawQueueSize = 0;
    }

    /**
     * Steps every living monster once every ten calls and then checks its attack frame against the
     * hero. The attackingFlags and directions it leaves are what updateAndDraw draws from.
     */
    public void updateAttacks() {
        // The first call reloads every sprite set, replacing element 0 of each holder. At
        // levelNumber 49 or above, this makes a fresh random choice of sets.
        if (this.firstUpdate) {
            this.loadSprites();
            this.firstUpdate = false;
        }
        // The counter runs 1, 2, ..., 10 and then back to 1, so the test against 9 below passes on
        // one call in ten.
        if (this.tickCounter > 9) {
            this.tickCounter = 0;
        }
        ++this.tickCounter;
        for (int i = 0; i < this.monsterCount; i++) {
            // Dead monsters are skipped and keep their last flag and direction, which the
            // knockback phases read.
            if ((this.firstUpdate) || (GameScreen.playerStats.health[0][i] <= 0) || (this.tickCounter != 9))
            {
                continue;
            }
            this.attackingFlags[0][i] = this.stepActor(this.idleActors[i], this.states[0][i]);
            // If no branch of stepActor assigned lastDirection, this copies the value left by the
            // previous call, which may belong to another slot.
            this.directions[i] = (byte) this.lastDirection;
            if (!this.attackingFlags[0][i])
            {
                continue;
            }
            // Each direction tests its own attack frame, the one updateAndDraw shows for it,
            // against the hero's walkDown.
            switch (this.directions[i]) {
            case 0:
                if (this.hitActors[i].overlapsAnimation(GameScreen.hero.walkDown)) {
                    GameHud.damageNumberPhases[0][i] = 1;
                    // The damage number is raised on every hit. The hero's blink counters are
                    // reset to 5 only when walkDown's counter has run down to 0.
                    if (GameScreen.hero.walkDown.loops==0) {
                        this.resetStates();
                    }
                }
                break;
            case 1:
                if (this.castActors[i].overlapsAnimation(GameScreen.hero.walkDown)) {
                    GameHud.damageNumberPhases[0][i] = 1;
                    if (GameScreen.hero.walkDown.loops==0) {
                        this.resetStates();
                    }
                }
                break;
            case 2:
                // The box is set back on every step because direction 3 moves it.
                this.deathActors[i].setHitBox(0, 25, 26, 29);
                if (this.deathActors[i].overlapsAnimation(GameScreen.hero.walkDown)) {
                    GameHud.damageNumberPhases[0][i] = 1;
                    if (GameScreen.hero.walkDown.loops==0) {
                        this.resetStates();
                    }
                }
                break;
            case 3:
                // Direction 3 puts the 26-pixel-wide box at the far side of the frame, at
                // getUnitWidth() - 26, matching the transform 2 used to draw this direction. A
                // 60-pixel-wide unit gives x = 34.
                this.deathActors[i].setHitBox(this.deathActors[i].getUnitWidth() - 26, 25, 26, 29);
                if (this.deathActors[i].overlapsAnimation(GameScreen.hero.walkDown)) {
                    GameHud.damageNumberPhases[0][i] = 1;
                    if (GameScreen.hero.walkDown.loops==0) {
                        this.resetStates();
                    }
                }
            }
        }
    }

    /**
     * Fills element 0 of all thirty holders with sprites of 60x65 frames, loaded by image prefix
     * plus a set number. Below level 49, tier t uses set (levelNumber - 1) / 3 + t, so every three
     * levels move all tiers up by one. Example: level 10 gives 3, so tiers one to five use sets 4
     * to 8, and level 48 gives sets 16 to 20.
     */
    public void loadSprites() {
        if (GameScreen.levelNumber < 49) {
            this.tier1M1Sprite[0]=null;
            this.tier1M1Sprite[0] = new Sprite(DrawUtil.loadImage("M1"+((GameScreen.levelNumber - 1) / 3 + 1)), 60, 65);
            this.tier1M2Sprite[0] = new Sprite(DrawUtil.loadImage("M2"+((GameScreen.levelNumber - 1) / 3 + 1)), 60, 65);
            this.tier1M3Sprite[0] = new Sprite(DrawUtil.loadImage("M3"+((GameScreen.levelNumber - 1) / 3 + 1)), 60, 65);
            this.tier1Attack1Sprite[0] = new Sprite(DrawUtil.loadImage("MAtt1"+((GameScreen.levelNumber - 1) / 3 + 1)), 60, 65);
            this.tier1Attack2Sprite[0] = new Sprite(DrawUtil.loadImage("MAtt2"+((GameScreen.levelNumber - 1) / 3 + 1)), 60, 65);
            this.tier1Attack3Sprite[0] = new Sprite(DrawUtil.loadImage("MAtt3"+((GameScreen.levelNumber - 1) / 3 + 1)), 60, 65);
            this.tier2M1Sprite[0] = new Sprite(DrawUtil.loadImage("M1"+((GameScreen.levelNumber - 1) / 3 + 2)), 60, 65);
            this.tier2M2Sprite[0] = new Sprite(DrawUtil.loadImage("M2"+((GameScreen.levelNumber - 1) / 3 + 2)), 60, 65);
            this.tier2M3Sprite[0] = new Sprite(DrawUtil.loadImage("M3"+((GameScreen.levelNumber - 1) / 3 + 2)), 60, 65);
            this.tier2Attack1Sprite[0] = new Sprite(DrawUtil.loadImage("MAtt1"+((GameScreen.levelNumber - 1) / 3 + 2)), 60, 65);
            this.tier2Attack2Sprite[0] = new Sprite(DrawUtil.loadImage("MAtt2"+((GameScreen.levelNumber - 1) / 3 + 2)), 60, 65);
            this.tier2Attack3Sprite[0] = new Sprite(DrawUtil.loadImage("MAtt3"+((GameScreen.levelNumber - 1) / 3 + 2)), 60, 65);
            this.tier3M1Sprite[0] = new Sprite(DrawUtil.loadImage("M1"+((GameScreen.levelNumber - 1) / 3 + 3)), 60, 65);
            this.tier3M2Sprite[0] = new Sprite(DrawUtil.loadImage("M2"+((GameScreen.levelNumber - 1) / 3 + 3)), 60, 65);
            this.tier3M3Sprite[0] = new Sprite(DrawUtil.loadImage("M3"+((GameScreen.levelNumber - 1) / 3 + 3)), 60, 65);
            this.tier3Attack1Sprite[0] = new Sprite(DrawUtil.loadImage("MAtt1"+((GameScreen.levelNumber - 1) / 3 + 3)), 60, 65);
            this.tier3Attack2Sprite[0] = new Sprite(DrawUtil.loadImage("MAtt2"+((GameScreen.levelNumber - 1) / 3 + 3)), 60, 65);
            this.tier3Attack3Sprite[0] = new Sprite(DrawUtil.loadImage("MAtt3"+((GameScreen.levelNumber - 1) / 3 + 3)), 60, 65);
            this.tier4M1Sprite[0] = new Sprite(DrawUtil.loadImage("M1"+((GameScreen.levelNumber - 1) / 3 + 4)), 60, 65);
            this.tier4M2Sprite[0] = new Sprite(DrawUtil.loadImage("M2"+((GameScreen.levelNumber - 1) / 3 + 4)), 60, 65);
            this.tier4M3Sprite[0] = new Sprite(DrawUtil.loadImage("M3"+((GameScreen.levelNumber - 1) / 3 + 4)), 60, 65);
            this.tier4Attack1Sprite[0] = new Sprite(DrawUtil.loadImage("MAtt1"+((GameScreen.levelNumber - 1) / 3 + 4)), 60, 65);
            this.tier4Attack2Sprite[0] = new Sprite(DrawUtil.loadImage("MAtt2"+((GameScreen.levelNumber - 1) / 3 + 4)), 60, 65);
            this.tier4Attack3Sprite[0] = new Sprite(DrawUtil.loadImage("MAtt3"+((GameScreen.levelNumber - 1) / 3 + 4)), 60, 65);
            this.tier5M1Sprite[0] = new Sprite(DrawUtil.loadImage("M1"+((GameScreen.levelNumber - 1) / 3 + 5)), 60, 65);
            this.tier5M2Sprite[0] = new Sprite(DrawUtil.loadImage("M2"+((GameScreen.levelNumber - 1) / 3 + 5)), 60, 65);
            this.tier5M3Sprite[0] = new Sprite(DrawUtil.loadImage("M3"+((GameScreen.levelNumber - 1) / 3 + 5)), 60, 65);
            this.tier5Attack1Sprite[0] = new Sprite(DrawUtil.loadImage("MAtt1"+((GameScreen.levelNumber - 1) / 3 + 5)), 60, 65);
            this.tier5Attack2Sprite[0] = new Sprite(DrawUtil.loadImage("MAtt2"+((GameScreen.levelNumber - 1) / 3 + 5)), 60, 65);
            this.tier5Attack3Sprite[0] = new Sprite(DrawUtil.loadImage("MAtt3"+((GameScreen.levelNumber - 1) / 3 + 5)), 60, 65);
        } else {
            // Past the last regular level, pick five random monster sets
            byte[] array = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
                    11, 12, 13, 14, 15, 16, 17, 18, 19, 20};
            // Shuffling 1 to 20 and taking the first five entries gives five different sets. Which
            // tier gets which set changes on every call.
            DrawUtil.shuffleBytes(array);
            this.tier1M1Sprite[0] = new Sprite(DrawUtil.loadImage("M1"+(array[0])), 60, 65);
            this.tier1M2Sprite[0] = new Sprite(DrawUtil.loadImage("M2"+(array[0])), 60, 65);
            this.tier1M3Sprite[0] = new Sprite(DrawUtil.loadImage("M3"+(array[0])), 60, 65);
            this.tier1Attack1Sprite[0] = new Sprite(DrawUtil.loadImage("MAtt1"+(array[0])), 60, 65);
            this.tier1Attack2Sprite[0] = new Sprite(DrawUtil.loadImage("MAtt2"+(array[0])), 60, 65);
            this.tier1Attack3Sprite[0] = new Sprite(DrawUtil.loadImage("MAtt3"+(array[0])), 60, 65);
            this.tier2M1Sprite[0] = new Sprite(DrawUtil.loadImage("M1"+(array[1])), 60, 65);
            this.tier2M2Sprite[0] = new Sprite(DrawUtil.loadImage("M2"+(array[1])), 60, 65);
            this.tier2M3Sprite[0] = new Sprite(DrawUtil.loadImage("M3"+(array[1])), 60, 65);
            this.tier2Attack1Sprite[0] = new Sprite(DrawUtil.loadImage("MAtt1"+(array[1])), 60, 65);
            this.tier2Attack2Sprite[0] = new Sprite(DrawUtil.loadImage("MAtt2"+(array[1])), 60, 65);
            this.tier2Attack3Sprite[0] = new Sprite(DrawUtil.loadImage("MAtt3"+(array[1])), 60, 65);
            this.tier3M1Sprite[0] = new Sprite(DrawUtil.loadImage("M1"+(array[2])), 60, 65);
            this.tier3M2Sprite[0] = new Sprite(DrawUtil.loadImage("M2"+(array[2])), 60, 65);
            this.tier3M3Sprite[0] = new Sprite(DrawUtil.loadImage("M3"+(array[2])), 60, 65);
            this.tier3Attack1Sprite[0] = new Sprite(DrawUtil.loadImage("MAtt1"+(array[2])), 60, 65);
            this.tier3Attack2Sprite[0] = new Sprite(DrawUtil.loadImage("MAtt2"+(array[2])), 60, 65);
            this.tier3Attack3Sprite[0] = new Sprite(DrawUtil.loadImage("MAtt3"+(array[2])), 60, 65);
            this.tier4M1Sprite[0] = new Sprite(DrawUtil.loadImage("M1"+(array[3])), 60, 65);
            this.tier4M2Sprite[0] = new Sprite(DrawUtil.loadImage("M2"+(array[3])), 60, 65);
            this.tier4M3Sprite[0] = new Sprite(DrawUtil.loadImage("M3"+(array[3])), 60, 65);
            this.tier4Attack1Sprite[0] = new Sprite(DrawUtil.loadImage("MAtt1"+(array[3])), 60, 65);
            this.tier4Attack2Sprite[0] = new Sprite(DrawUtil.loadImage("MAtt2"+(array[3])), 60, 65);
            this.tier4Attack3Sprite[0] = new Sprite(DrawUtil.loadImage("MAtt3"+(array[3])), 60, 65);
            this.tier5M1Sprite[0] = new Sprite(DrawUtil.loadImage("M1"+(array[4])), 60, 65);
            this.tier5M2Sprite[0] = new Sprite(DrawUtil.loadImage("M2"+(array[4])), 60, 65);
            this.tier5M3Sprite[0] = new Sprite(DrawUtil.loadImage("M3"+(array[4])), 60, 65);
            this.tier5Attack1Sprite[0] = new Sprite(DrawUtil.loadImage("MAtt1"+(array[4])), 60, 65);
            this.tier5Attack2Sprite[0] = new Sprite(DrawUtil.loadImage("MAtt2"+(array[4])), 60, 65);
            this.tier5Attack3Sprite[0] = new Sprite(DrawUtil.loadImage("MAtt3"+(array[4])), 60, 65);
        }
    }

    /**
     * Straight-line distance in the same units as the arguments. Example: (0, 0) to (30, 40) is
     * 50. Here it is compared only with attackRange.
     */
    public double distance(int x1, int y1, int x2, int y2) {
        double dx = Math.abs(x1 - x2);
        double dy = Math.abs(y1 - y2);
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Draws the smoke strip for phases 5 to 16 at the actor's screen position, in 50x75 cells.
     * Phases 5 to 7 use cell x 0, and phases 8 to 11 step x by 50, so phase 8 reads x 50 and phase
     * 11 reads 200. Phases 12-13 use 250 and 14-15 use 300. Phase 16 draws nothing and asks
     * playerStats to spawn an item at the monster's map position.
     */
    public void drawEffect(SpriteAnimation actor, int frame, Graphics graphics) {
        switch (frame) {
        case 5:
            this.smokeImage = null;
            // The image is reloaded on each death and shared by all slots. Phase 5 then falls
            // through, so it also draws cell 0.
            this.smokeImage = DrawUtil.loadImage("smoke");
        case 6:
        case 7:
            DrawUtil.drawImageClipped(graphics, this.smokeImage, actor.x, actor.y, 0, 0, 50, 75);
            break;
        case 8:
        case 9:
        case 10:
        case 11:
            DrawUtil.drawImageClipped(graphics, this.smokeImage, actor.x, actor.y, (frame - 7) * 50, 0, 50, 75);
            break;
        case 12:
        case 13:
            DrawUtil.drawImageClipped(graphics, this.smokeImage, actor.x, actor.y, 250, 0, 50, 75);
            break;
        case 14:
        case 15:
            DrawUtil.drawImageClipped(graphics, this.smokeImage, actor.x, actor.y, 300, 0, 50, 75);
            break;
        case 16:
            GameScreen.playerStats.spawnItem(actor.mapX, actor.mapY);
            break;
        default:
        }
    }

    /**
     * Draws the 55x110 spawn strip for phases 120 to 132, 30 pixels above the actor's screen
     * position. The cell moves on every two phases, from x 0 to x 275. Phase 120 loads the image
     * and falls through to draw the first cell.
     */
    public void drawSpawnEffect(SpriteAnimation actor, int frame, Graphics graphics) {
        switch (frame) {
        case 120:
        	this.spawnImage = null;
        	this.spawnImage = DrawUtil.loadImage("monborn");
        case 121:
        case 122:
            DrawUtil.drawImageClipped(graphics, this.spawnImage, actor.x, actor.y - 30, 0, 0, 55,110);
            break;
        case 123:
        case 124:
            DrawUtil.drawImageClipped(graphics, this.spawnImage, actor.x, actor.y - 30, 55, 0, 55, 110);
            break;
        case 125:
        case 126:
            DrawUtil.drawImageClipped(graphics, this.spawnImage, actor.x, actor.y - 30, 110, 0, 55, 110);
            break;
        case 127:
        case 128:
            DrawUtil.drawImageClipped(graphics, this.spawnImage, actor.x, actor.y - 30, 165, 0, 55, 110);
            break;
        case 129:
        case 130:
            DrawUtil.drawImageClipped(graphics, this.spawnImage, actor.x, actor.y - 30, 220, 0, 55, 110);
            break;
        case 131:
        case 132:
            DrawUtil.drawImageClipped(graphics, this.spawnImage, actor.x, actor.y - 30, 275, 0, 55, 110);
            break;
        default:
        }
    }

    /**
     * Clears hidden on the idleActors of every slot below monsterCount and on the first extraCount
     * walkActors. Both counts must stay within the ten-entry arrays.
     */
    public void resetHitFlags() {
        int i = 0;
        while (i < this.monsterCount) {
            this.idleActors[i].hidden = false;
            i++;
        }
        int j = 0;
        while (j < this.extraCount) {
            this.walkActors[j].hidden = false;
            j++;
        }
    }

    /**
     * Restarts the loops counters of six hero animations at 5 together.
     */
    public void resetStates() {
        GameScreen.hero.walkDown.loops= 5;
        GameScreen.hero.walkUp.loops = 5;
        GameScreen.hero.walkLeft.loops = 5;
        GameScreen.hero.attackDown.loops = 5;
        GameScreen.hero.attackUp.loops = 5;
        GameScreen.hero.attackLeft.loops = 5;
    }

}
