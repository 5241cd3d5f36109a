/*
 * Draws and drives the player character as six SpriteAnimation objects built over three arrays of
 * part sprites, whose images are picked by a 5 by 5 grid copied from GameScreen2.gridTable. Each
 * render call places all six at one spot around the screen centre, advances them together and
 * paints the one matching state and GameScreen.facing, moving some states back to WALK_STATE.
 * update tests the attack animation for the current facing against the level's actors and walkDown
 * against the exit, writing results into GameHud and GameScreen statics. Facings 4 and 6 share the
 * side animations, set apart by transform 0 or 2.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import Jim.Engine.DrawUtil;
import Jim.Engine.GameCanvas;
import Jim.Engine.SpriteAnimation;

public class PlayerAvatar {

    private byte attackTimer;
    /**
     * Copy of GameScreen2.gridTable; column 1 of each row, plus column 4 of row 2, picks the part
     * images.
     */
    public byte[][] grid = new byte[5][5];
    public short deathFrame;
    /**
     * Indexes 0 to 4 hold the images chosen by grid rows 0 to 4 and index 5 an attack image;
     * backSprites and sideSprites follow the same order.
     */
    public Sprite[] frontSprites = new Sprite[6];
    public Sprite[] sideSprites;
    public Sprite[] backSprites = new Sprite[6];
    /**
     * One of the *_STATE constants; render and update branch on it.
     */
    public byte state;
    public SpriteAnimation walkDown;
    public SpriteAnimation walkUp;
    public SpriteAnimation walkLeft;
    public SpriteAnimation attackUp;
    public SpriteAnimation attackDown;
    public SpriteAnimation attackLeft;
    public static final byte ATTACK_STATE = 4;
    public static final byte RIGHT_DIRECTION = 6;
    public static final byte IDLE_STATE = 1;
    public static final byte DIE_STATE = 7;
    public static final byte MOVE_STATE = 3;
    public static final byte CAST_STATE = 5;
    public static final byte WALK_STATE = 2;
    public static final byte REST_STATE = 0;
    private byte moveCounter;

    public PlayerAvatar() {
        this.sideSprites = new Sprite[6];
        this.walkDown = null;
        this.walkUp = null;
        this.walkLeft = null;
        this.attackUp = null;
        this.attackDown = null;
        this.attackLeft = null;
        this.deathFrame = 0;
        this.moveCounter = 0;
        this.attackTimer = 0;

        // Copies values, so later changes to GameScreen2.gridTable do not reach this avatar's
        // grid.
        for (int row = 0; row < 5; ++row) {
            for (int col = 0; col < 5; ++col) {
                this.grid[row][col] = GameScreen2.gridTable[row][col];
            }
        }

        // Names join a prefix with grid digits in decimal: grid[0][1] of 3 loads "F103", and
        // grid[2][4] of 1 with grid[2][1] of 2 loads "C112". The two numbers are the frame width
        // and height MIDP uses to cut each image into frames.
        this.frontSprites[0] = new Sprite(DrawUtil.loadImage("F10" + grid[0][1]), 25, 30);
        this.frontSprites[1] = new Sprite(DrawUtil.loadImage("A10" + grid[1][1]), 60, 50);
        this.frontSprites[2] = new Sprite(DrawUtil.loadImage("C1" + grid[2][4] + grid[2][1]), 50, 65);
        this.frontSprites[3] = new Sprite(DrawUtil.loadImage("B10" + grid[3][1]), 18, 10);
        this.frontSprites[4] = new Sprite(DrawUtil.loadImage("E10" + grid[4][1]), 18, 7);
        this.frontSprites[5] = new Sprite(DrawUtil.loadImage("attack2"), 120, 120);
        this.backSprites[0] = new Sprite(DrawUtil.loadImage("F20" + grid[0][1]), 25, 30);
        this.backSprites[1] = new Sprite(DrawUtil.loadImage("A20" + grid[1][1]), 60, 50);
        this.backSprites[2] = new Sprite(DrawUtil.loadImage("C2" + grid[2][4] + grid[2][1]), 50, 60);
        this.backSprites[3] = new Sprite(DrawUtil.loadImage("B20" + grid[3][1]), 32, 15);
        this.backSprites[4] = new Sprite(DrawUtil.loadImage("E20" + grid[4][1]), 18, 7);
        this.backSprites[5] = new Sprite(DrawUtil.loadImage("attack1"), 120, 120);
        this.sideSprites[0] = new Sprite(DrawUtil.loadImage("F30" + grid[0][1]), 30, 30);
        this.sideSprites[1] = new Sprite(DrawUtil.loadImage("A30" + grid[1][1]), 60, 50);
        this.sideSprites[2] = new Sprite(DrawUtil.loadImage("C3" + grid[2][4] + grid[2][1]), 100, 60);
        this.sideSprites[3] = new Sprite(DrawUtil.loadImage("B30" + grid[3][1]), 30, 20);
        this.sideSprites[4] = new Sprite(DrawUtil.loadImage("E30" + grid[4][1]), 14, 7);
        this.sideSprites[5] = new Sprite(DrawUtil.loadImage("attack3"), 120, 120);

        // The walk and attack animations of one view share a Sprite array, e.g. walkUp and
        // attackUp both use backSprites.
        try {
            this.walkDown = new SpriteAnimation(this.frontSprites, "/images/walk_down.j2frame");
            this.walkUp = new SpriteAnimation(this.backSprites, "/images/walk_up.j2frame");
            this.walkLeft = new SpriteAnimation(this.sideSprites, "/images/walk_left.j2frame");
            this.attackUp = new SpriteAnimation(this.backSprites, "/images/attack_up.j2frame");
            this.attackDown = new SpriteAnimation(this.frontSprites, "/images/attack_down.j2frame");
            this.attackLeft = new SpriteAnimation(this.sideSprites, "/images/attack_left.j2frame");
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // walkDown's box is the one update uses for the exit test; attackLeft's box here suits
        // facing 4, and update rewrites it for facing 6.
        this.walkDown.setHitBox(58, 50, 39, 43);
        this.walkUp.setHitBox(50, 40, 50, 55);
        this.attackUp.setHitBox(15, 25, 115, 50);
        this.attackDown.setHitBox(30, 70, 110, 40);
        this.attackLeft.setHitBox(18, 20, 50, 100);
        // Starts in DIE_STATE, which render draws with walkDown alone and no play call.
        this.state = DIE_STATE;
    }

    public void render(Graphics graphics) {
        // Each animation goes to the content centre plus the hero offset, less 75 and 90; with
        // contentWidth 240 and heroX 10, x = 120 + 10 - 75 = 55. Keeping all six at one spot lets
        // update test any of them.
        this.walkDown.setPosition((short) (GameCanvas.contentWidth / 2 + GameScreen.heroX - 75), (short) (GameCanvas.contentHeight / 2 + GameScreen.heroY - 90));
        this.walkUp.setPosition((short) (GameCanvas.contentWidth / 2 + GameScreen.heroX - 75), (short) (GameCanvas.contentHeight / 2 + GameScreen.heroY - 90));
        this.attackUp.setPosition((short) (GameCanvas.contentWidth / 2 + GameScreen.heroX - 75), (short) (GameCanvas.contentHeight / 2 + GameScreen.heroY - 90));
        this.attackDown.setPosition((short) (GameCanvas.contentWidth / 2 + GameScreen.heroX - 75), (short) (GameCanvas.contentHeight / 2 + GameScreen.heroY - 90));
        this.walkLeft.setPosition((short) (GameCanvas.contentWidth / 2 + GameScreen.heroX - 75), (short) (GameCanvas.contentHeight / 2 + GameScreen.heroY - 90));
        this.attackLeft.setPosition((short) (GameCanvas.contentWidth / 2 + GameScreen.heroX - 75), (short) (GameCanvas.contentHeight / 2 + GameScreen.heroY - 90));
        // All six advance by the same step each frame, whether painted or not.
        this.walkDown.advanceAnimation(5L);
        this.walkUp.advanceAnimation(5L);
        this.walkLeft.advanceAnimation(5L);
        this.attackUp.advanceAnimation(5L);
        this.attackDown.advanceAnimation(5L);
        this.attackLeft.advanceAnimation(5L);
        switch (this.state) {
            case REST_STATE:
                break;
            case WALK_STATE:
                // Releases key 5 each frame and paints without play; for facings 4 and 6, walkLeft
                // keeps the transform it last got in MOVE_STATE.
                GameCanvas.setKeyHeld((byte) 5, false);
                if (GameScreen.facing == 4) {
                    this.walkLeft.paint(graphics);
                } else if (GameScreen.facing == 6) {
                    this.walkLeft.paint(graphics);
                } else if (GameScreen.facing == 8) {
                    this.walkDown.paint(graphics);
                } else if (GameScreen.facing == 2) {
                    this.walkUp.paint(graphics);
                }
                break;
            case MOVE_STATE:
                // While keyAccepted is false the walk animation for the facing is played; once it
                // is true the state drops to WALK_STATE, though this frame still paints below.
                if (!GameCanvas.keyAccepted) {
                    if (GameScreen.facing == 4) {
                        this.walkLeft.play((byte) 0, (byte) 1);
                    } else if (GameScreen.facing == 6) {
                        this.walkLeft.play((byte) 0, (byte) 1);
                    } else if (GameScreen.facing == 8) {
                        this.walkDown.play((byte) 0, (byte) 1);
                    } else if (GameScreen.facing == 2) {
                        this.walkUp.play((byte) 0, (byte) 1);
                    }
                } else {
                    this.state = WALK_STATE;
                }

                // Transform 0 is used for facing 4 and 2 for facing 6; a facing other than 2, 4, 6
                // or 8 paints nothing.
                if (GameScreen.facing == 4) {
                    this.walkLeft.setTransform(0);
                    this.walkLeft.paint(graphics);
                } else if (GameScreen.facing == 6) {
                    this.walkLeft.setTransform(2);
                    this.walkLeft.paint(graphics);
                } else if (GameScreen.facing == 8) {
                    this.walkDown.paint(graphics);
                } else if (GameScreen.facing == 2) {
                    this.walkUp.paint(graphics);
                }
                break;
            case DIE_STATE:
                this.walkDown.paint(graphics);
                break;
            case CAST_STATE:
                // Needs mana strictly above the cost. With exactly the cost, keys 0 and 1 are
                // released instead, and either way the state returns to WALK_STATE.
                if (GameScreen.playerStats.mana > GameScreen.playerStats.chargeCost) {
                    // Example: mana 11 with chargeCost 10 leaves 1 mana and sets spellPhase to 1,
                    // while mana 10 casts nothing.
                    GameScreen.hud.spellPhase = 1;
                    GameScreen.playerStats.mana -= GameScreen.playerStats.chargeCost;
                } else {
                    GameCanvas.setKeyHeld((byte) 0, false);
                    GameCanvas.setKeyHeld((byte) 1, false);
                }

                // The state is reset in the same frame, so CAST_STATE lasts one render call.
                this.state = WALK_STATE;
                if (GameScreen.facing == 4) {
                    this.walkLeft.paint(graphics);
                } else if (GameScreen.facing == 6) {
                    this.walkLeft.paint(graphics);
                } else if (GameScreen.facing == 8) {
                    this.walkDown.paint(graphics);
                } else if (GameScreen.facing == 2) {
                    this.walkUp.paint(graphics);
                }
                break;
            case ATTACK_STATE:
                // attackTimer only counts in this state. On the fifth frame it resets, the state
                // returns to WALK_STATE and the per-swing hit marks are cleared.
                ++this.attackTimer;
                // play runs every frame in this state, and facings 4 and 6 reset the transform
                // each time, since attackLeft serves both.
                if (GameScreen.facing == 4) {
                    this.attackLeft.setTransform(0);
                    this.attackLeft.play((byte) 0, (byte) 1);
                    this.attackLeft.paint(graphics);
                } else if (GameScreen.facing == 6) {
                    this.attackLeft.setTransform(2);
                    this.attackLeft.play((byte) 0, (byte) 1);
                    this.attackLeft.paint(graphics);
                } else if (GameScreen.facing == 8) {
                    this.attackDown.play((byte) 0, (byte) 1);
                    this.attackDown.paint(graphics);
                } else if (GameScreen.facing == 2) {
                    this.attackUp.play((byte) 0, (byte) 1);
                    this.attackUp.paint(graphics);
                }

                // The timer resets only here, so leaving ATTACK_STATE before the fifth frame
                // carries its count into the next attack.
                if (this.attackTimer == 5) {
                    this.attackTimer = 0;
                    this.state = WALK_STATE;
                    GameScreen.level.resetHitFlags();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hit and exit tests use the positions the latest render call set on the animations.
     */
    public void update() {

        // Only an attack can hit, and only targets that are not yet marked hit and whose
        // health[0][i] is above 0. Each such target is marked once and its effect phase set to
        // 1.
        if (state == ATTACK_STATE) {
            if (GameScreen.facing == 4) {
                // Facing 4 sets its box on every call because facing 6 rewrites the same
                // attackLeft box.
                attackLeft.setHitBox(18, 20, 50, 100);
                for (int i = 0; i < GameScreen.level.monsterCount; ++i) {
                    // The same index i addresses playerStats.health[0], GameHud.effectPhases[0]
                    // and level.idleActors, so each must hold at least monsterCount entries in the
                    // same monster order.
                    if (GameScreen.playerStats.health[0][i] > 0 && !GameScreen.level.idleActors[i].hidden && attackLeft.overlapsAnimation(GameScreen.level.idleActors[i])) {
                        GameHud.effectPhases[0][i] = 1;
                        GameScreen.level.idleActors[i].hidden = true;
                    }
                }
            } else if (GameScreen.facing == 6) {
                // The facing-4 box measured from the right edge instead: with getUnitWidth() of
                // 120 the first argument is 120 - 18 - 50 = 52.
                attackLeft.setHitBox(attackLeft.getUnitWidth() - 18 - 50, 20, 50, 100);
                for (int i = 0; i < GameScreen.level.monsterCount; ++i) {
                    if (GameScreen.playerStats.health[0][i] > 0 && !GameScreen.level.idleActors[i].hidden && attackLeft.overlapsAnimation(GameScreen.level.idleActors[i])) {
                        GameHud.effectPhases[0][i] = 1;
                        GameScreen.level.idleActors[i].hidden = true;
                    }
                }
            } else if (GameScreen.facing == 8) {
                // Facings 8 and 2 keep the boxes set in the constructor.
                for (int i = 0; i < GameScreen.level.monsterCount; ++i) {
                    if (GameScreen.playerStats.health[0][i] > 0 && !GameScreen.level.idleActors[i].hidden && attackDown.overlapsAnimation(GameScreen.level.idleActors[i])) {
                        GameHud.effectPhases[0][i] = 1;
                        GameScreen.level.idleActors[i].hidden = true;
                    }
                }
            } else if (GameScreen.facing == 2) {
                for (int i = 0; i < GameScreen.level.monsterCount; ++i) {
                    if (GameScreen.playerStats.health[0][i] > 0 && !GameScreen.level.idleActors[i].hidden && attackUp.overlapsAnimation(GameScreen.level.idleActors[i])) {
                        GameHud.effectPhases[0][i] = 1;
                        GameScreen.level.idleActors[i].hidden = true;
                    }
                }
            }
        }

        // Sets winPhase only once, while it is still 0 and the exit is active.
        if (walkDown.overlapsScaledImage(GameScreen.exitImage, GameScreen.exitX, GameScreen.exitY, 3, 1) && GameScreen.hud.winPhase == 0 && GameScreen.exitActive) {
            // walkDown stands for the player whatever the facing, since render keeps all six
            // animations at one position.
            GameScreen.hud.winPhase = 1;
        }

        // Only walkDown's loops count is checked, and all six get the same tickRepeat(5), matching
        // how render advances them together.
        if (walkDown.loops > 0) {
            walkDown.tickRepeat(5);
            walkUp.tickRepeat(5);
            walkLeft.tickRepeat(5);
            attackUp.tickRepeat(5);
            attackDown.tickRepeat(5);
            attackLeft.tickRepeat(5);
        }
    }
}
