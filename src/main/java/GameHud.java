/*
 * Draws the in-game overlay every frame and steps the small state machines behind it: spell
 * animations, the win and level-up strips, floating numbers over markers and the hero, the death
 * sequence, the minimaps, the key blink, pickup popups, HP and MP bars, and the item and level
 * readouts. update turns queued hit flags in the static phase tables into running number slots,
 * and while a spell is active it checks the spell's hit frames. render draws each running slot,
 * then advances or clears its phase. Other code starts an effect by writing a flag, phase or
 * timer, either in the static tables here or in GameScreen statics. Order between the two methods
 * matters. The level-up strip uses the image that update loads. update's hit checks use the spell
 * objects that renderSpellEffect builds at spell phase 1.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import Jim.Engine.DrawUtil;
import Jim.Engine.GameCanvas;
import Jim.Engine.SpriteAnimation;

/**
 * One instance holds the HUD images and timers. The phase tables, damage offsets, player tile and
 * uiImage are static, so every instance and drawMiniMapGrid share them.
 */
public class GameHud {
    // effectPhases[row][markerIndex]
    // row 0: queued damage hit
    // row 1: queued spell hit
    // rows 2-4: number animation slots
    public static int[][] effectPhases = new int[6][20];
    /**
     * X of the menu pointer on the death screen; render fixes its y at 168. It starts at 70.
     */
    public short pointerX;
    /**
     * Win sequence step, one per render. 0 is idle. 1 loads the strip and switches music. 2 to 6
     * keep drawing. 7 sets GameScreen.levelReset and returns to 0.
     */
    public byte winPhase;
    /**
     * Frame counter for the key marker. Before the exit opens it cycles from 0 to 10. Once the
     * exit is active it drives the key blink and the jingle, and it ends parked at 27.
     */
    public byte keyBlinkTimer;
    /**
     * Frames into the current spell, where 0 means no spell. Other code sets it positive to start
     * a spell. renderSpellEffect adds one per render and puts it back to 0 at the spell's end
     * phase.
     */
    public byte spellPhase;
    /**
     * Chooses the branch in renderSpellEffect and update: 1 fire, 2 ice, 3 thunder, 4 line light.
     * For any other value nothing is drawn or checked, and spellPhase is not advanced.
     */
    public byte spellType;
    /**
     * Other code sets this before a sword hit. update moves it into the k 6 flag of the idle slot
     * that takes the next damage hit, and clears it at that point.
     */
    public boolean criticalPending;
    /**
     * True until the first update, which skips revealing tiles once.
     */
    public boolean firstFrame;
    // revealed[row][col] matches GameScreen.tileGrid dimensions: 40 rows, 30 cols
    public boolean[][] revealed = new boolean[40][30];

    /**
     * Images loaded in the constructor are kept. The rest are loaded when first needed by render,
     * drawMap, renderSpellEffect or the death sequence, and several are set back to null when
     * their effect ends.
     */
    private Image criticalImage;
    private Image graveImage;
    private Image deathBackground;
    private Image deathWordImage;
    private Image pointerImage;
    private Image smokeImage;
    private Image winImage;
    private Image levelUpImage;
    private Image spellImage;
    private Image lightImage;
    private Image redNumberImage;
    private Image whiteNumberImage;
    private Image smallNumberImage;
    private Image miniFloorTile1;
    private Image miniFloorTile2;
    private Image miniFloorTile4;
    private Image miniExitImage;
    private Image miniShopImage;
    private Image playerImage;
    private Image hpIcon;
    private Image mpIcon;
    private Image keyImage;
    private Image effectImage;
    private Image itemLightImage;
    private Image unusedImageA;
    private Image unusedImageB;
    private Image unusedImageC;
    private Image unusedImageD;
    private Image unusedImageE;
    /**
     * Sprite lists passed to SpriteAnimation. Each length matches the loops in renderSpellEffect
     * that fill and clear it; light holds five.
     */
    private Sprite[] fireSprites;
    private Sprite[] thunderSprites;
    private Sprite[] lightSprites;
    private Sprite[] iceSprites;
    /**
     * Built at spellPhase 1 by renderSpellEffect and set to null in its cleanup step. update only
     * reads them while spellPhase is positive.
     */
    private SpriteAnimation fireEffect;
    private SpriteAnimation thunderEffect;
    private SpriteAnimation lightEffect;
    private SpriteAnimation iceEffect;
    // animation timers
    private byte playerFrame;
    private int startingLevel;
    /**
     * Pixel rows cut from the top of the 33-pixel HP and MP icons. computeBarOffsets recomputes
     * them before each draw.
     */
    private int hpBarOffset;
    private int mpBarOffset;
    /**
     * Map-space anchor of the spell effect, fixed at spellPhase 1 at 110 pixels left of and 182
     * pixels above the player's pixel position.
     */
    private short effectX;
    private short effectY;
    // pickup effect timers and values
    public byte goldPopupTimer;
    public int goldPopupValue;
    public byte itemPopupTimer;
    public byte expPopupTimer;
    public int expPopupValue;
    public byte hpPopupTimer;
    public int hpPopupValue;
    public byte mpPopupTimer;
    public int mpPopupValue;
    public int unusedCounter;
    // damageNumberPhases[slot][markerIndex]
    public static int[][] damageNumberPhases = new int[6][20];
    /**
     * Layout of damageOffsets[0][marker][slot - 2][k]. k 0 and 1 hold the x and y jitter of the
     * number over the marker. k 2 and 3 hold the jitter of the red number over the hero. k 4 holds
     * the hitHero value; it is written and read only in slot 0. k 5 holds the swordHit or
     * spellHit value, and k 6 is the flag that adds the critical overlay. Only index 0 of the
     * first dimension is ever used.
     */
    private static short[][][][] damageOffsets = new short[5][20][3][7];
    /**
     * Player tile, the pixel position divided by 32. render, drawMap and drawMiniMapGrid set it,
     * and revealAroundPlayer reads it, so reveals follow the last drawn position.
     */
    private static int playerTileX;
    private static int playerTileY;

    // HUD frame image, loaded by the constructor
    public static Image uiImage = null;

    /**
     * Sets the counters to their starting values and loads the images used every frame. uiImage is
     * static, so each new instance reloads it for all instances.
     */
    public GameHud() {
        fireEffect = null;
        thunderEffect = null;
        lightEffect = null;
        iceEffect = null;
        fireSprites = new Sprite[4];
        thunderSprites = new Sprite[4];
        lightSprites = new Sprite[5];
        iceSprites = new Sprite[4];
        spellImage = null;
        lightImage = null;
        redNumberImage = null;
        whiteNumberImage = null;
        smallNumberImage = null;
        criticalImage = null;
        miniFloorTile2 = null;
        miniFloorTile1 = null;
        miniFloorTile4 = null;
        miniShopImage = null;
        playerImage = null;
        miniExitImage = null;
        mpIcon = null;
        hpIcon = null;
        effectImage = null;
        itemLightImage = null;
        unusedImageA = null;
        unusedImageB = null;
        unusedImageE = null;
        unusedImageC = null;
        unusedImageD = null;
        keyImage = null;
        pointerImage = null;
        smokeImage = null;
        deathBackground = null;
        deathWordImage = null;
        graveImage = null;
        levelUpImage = null;
        winImage = null;
        firstFrame = true;
        pointerX = 70;
        keyBlinkTimer = 1;
        winPhase = 0;
        startingLevel = 2;
        playerFrame = -1;
        spellPhase = 0;
        spellType = 1;
        criticalPending = false;

        criticalImage = DrawUtil.loadImage("critical");
        redNumberImage = DrawUtil.loadImage("rednum");
        whiteNumberImage = DrawUtil.loadImage("whitenum");
        uiImage = DrawUtil.loadImage("ui");
        hpIcon = DrawUtil.loadImage("HP");
        mpIcon = DrawUtil.loadImage("MP");
        effectImage = DrawUtil.loadImage("effect");
        itemLightImage = DrawUtil.loadImage("itemlight");
        miniShopImage = DrawUtil.loadImage("minishop");
        // smallNumberImage was set to null above, so this load always runs during construction.
        if (smallNumberImage == null) {
            smallNumberImage = DrawUtil.loadImage("smallnum");
        }
        keyImage = DrawUtil.loadImage("key");
    }

    /**
     * Hides pixel rows of each 33-pixel bar in proportion to what is missing. Example: maxHp 100
     * and hp 40 give 33 * 60 / 100 = 19 rows hidden. Full hp hides 0 rows and hp 0 hides 33. maxHp
     * and maxMana are divisors, so neither may be 0.
     */
    private void computeBarOffsets() {
        int maxHpLoss = GameScreen.playerStats.maxHp - GameScreen.playerStats.hp;
        int maxMpLoss = GameScreen.playerStats.maxMana - GameScreen.playerStats.mana;

        // hidden part of each 33-pixel bar
        hpBarOffset = (33 * maxHpLoss / GameScreen.playerStats.maxHp);
        mpBarOffset = (33 * maxMpLoss / GameScreen.playerStats.maxMana);
    }


    /**
     * Draws one overlay frame in a fixed order, so later layers are painted over earlier ones:
     * spell, win and level-up strips, marker and hero numbers, death sequence, minimap, UI frame,
     * key, popups, bars, portrait, item slots and level number. Most sections also advance their
     * own counter, so each call moves every running effect on by one step.
     */
    public void render(Graphics g) {
        // spell particle
        if (spellPhase > 0) {
            renderSpellEffect(g);
        }
        // Each 55-pixel cell shows for two renders. (winPhase - 1) / 2 gives cells 0, 0, 1, 1, 2,
        // 2 for phases 1 to 6, so three cells play over six frames.
        switch (winPhase) {
            case 1:
                GameScreen.hero.walkDown.setVisible(false);
                // The strip is loaded here and dropped at phase 7, so it only takes memory while
                // it plays.
                winImage = DrawUtil.loadImage("win");
                GameCanvas.sound.stop();
                GameCanvas.playTrack(5, -1);
                DrawUtil.drawImageClipped(g, winImage, GameScreen.hero.walkDown.x + 50, GameScreen.hero.walkDown.y - 150, 55 * ((winPhase - 1) / 2), 0, 55, 300);
                winPhase++;
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                DrawUtil.drawImageClipped(g, winImage, GameScreen.hero.walkDown.x + 50, GameScreen.hero.walkDown.y - 150, 55 * ((winPhase - 1) / 2), 0, 55, 300);
                winPhase++;
                break;
            case 7:
                // One frame after the last cell, the code signals a level reset and restores track
                // 1.
                GameScreen.levelReset = true;
                winPhase = 0;
                winImage = null;
                GameCanvas.sound.stop();
                GameCanvas.playTrack(1, -1);
                break;
        }
        // level up effect
        if (GameScreen.level.levelUpFlag > 0) {
            // Uses the same two-calls-per-cell timing as the win strip. levelUpImage is loaded by
            // update, so update must run before levelUpFlag turns positive. Phase 6 draws the
            // last cell, then ends the effect and restores the music.
            DrawUtil.drawImageClipped(g, levelUpImage, GameScreen.hero.walkDown.x + 50, GameScreen.hero.walkDown.y - 150, 55 * ((GameScreen.level.levelUpFlag - 1) / 2), 0, 55, 300);
            if (GameScreen.level.levelUpFlag < 6) {
                GameScreen.level.levelUpFlag++;
            } else {
                GameScreen.level.levelUpFlag = 0;
                GameCanvas.sound.stop();
                GameCanvas.playTrack(1, -1);
            }
        }
        // per-marker effect rendering
        for (int markerIdx = 0; markerIdx < 20; markerIdx++) {
            // number animation slots 2-4
            for (int slot = 2; slot < 5; slot++) {
                // Phases 1 to 13 draw and advance, and 14 draws once more and returns the slot to
                // 0, which update treats as idle. idleActors[markerIdx] is read for all 20 indexes,
                // so phases must stay 0 for markers that don't exist.
                switch (effectPhases[slot][markerIdx]) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        // pick a random offset when the animation starts
                        if (effectPhases[slot][markerIdx] == 1) {
                            // The jitter is drawn once per run, at phase 1, and reused for the
                            // later phases so the number keeps a steady path. Subtracting half the
                            // bound centers the jitter on zero, with x spread wider than y.
                            damageOffsets[0][markerIdx][slot - 2][0] = (short) ((byte) (DrawUtil.randomBelow(40) - 20));
                            damageOffsets[0][markerIdx][slot - 2][1] = (short) ((byte) (DrawUtil.randomBelow(20) - 10));
                        }
                        // The hit flash plays on phases 1 to 4 only. It uses cells 1 to 4 of the
                        // 55-pixel strip (phase % 5), so cell 0 is never shown here.
                        if (effectPhases[slot][markerIdx] < 5) {
                            DrawUtil.drawImageClipped(g, effectImage, GameScreen.level.idleActors[markerIdx].x, GameScreen.level.idleActors[markerIdx].y, 55 * (effectPhases[slot][markerIdx] % 5), 0, 55, 40);
                        }
                        // Critical overlay by phase. For phases 1 to 4, the critical image uses
                        // source x 0, 60, 120, 120 and the light ring uses 0, 90, 180, 270. From
                        // phase 5 to 13 only the critical cell at 120 remains.
                        if (damageOffsets[0][markerIdx][slot - 2][6] == 1) {
                            if (effectPhases[slot][markerIdx] < 2) {
                                DrawUtil.drawImageClipped(g, criticalImage, GameScreen.level.idleActors[markerIdx].x + damageOffsets[0][markerIdx][slot - 2][0], GameScreen.level.idleActors[markerIdx].y + arcOffset(effectPhases[slot][markerIdx]) + damageOffsets[0][markerIdx][slot - 2][1] + 15, 0, 0, 60, 60);
                                DrawUtil.drawImageClipped(g, itemLightImage, GameScreen.level.idleActors[markerIdx].x + damageOffsets[0][markerIdx][slot - 2][0], GameScreen.level.idleActors[markerIdx].y + arcOffset(effectPhases[slot][markerIdx]) + damageOffsets[0][markerIdx][slot - 2][1] + 15, 0, 0, 90, 90);
                            } else if (effectPhases[slot][markerIdx] < 3) {
                                DrawUtil.drawImageClipped(g, criticalImage, GameScreen.level.idleActors[markerIdx].x + damageOffsets[0][markerIdx][slot - 2][0], GameScreen.level.idleActors[markerIdx].y + arcOffset(effectPhases[slot][markerIdx]) + damageOffsets[0][markerIdx][slot - 2][1] + 15, 60, 0, 60, 60);
                                DrawUtil.drawImageClipped(g, itemLightImage, GameScreen.level.idleActors[markerIdx].x + damageOffsets[0][markerIdx][slot - 2][0], GameScreen.level.idleActors[markerIdx].y + arcOffset(effectPhases[slot][markerIdx]) + damageOffsets[0][markerIdx][slot - 2][1] + 15, 90, 0, 90, 90);
                            } else if (effectPhases[slot][markerIdx] < 4) {
                                DrawUtil.drawImageClipped(g, criticalImage, GameScreen.level.idleActors[markerIdx].x + damageOffsets[0][markerIdx][slot - 2][0], GameScreen.level.idleActors[markerIdx].y + arcOffset(effectPhases[slot][markerIdx]) + damageOffsets[0][markerIdx][slot - 2][1] + 15, 120, 0, 60, 60);
                                DrawUtil.drawImageClipped(g, itemLightImage, GameScreen.level.idleActors[markerIdx].x + damageOffsets[0][markerIdx][slot - 2][0], GameScreen.level.idleActors[markerIdx].y + arcOffset(effectPhases[slot][markerIdx]) + damageOffsets[0][markerIdx][slot - 2][1] + 15, 180, 0, 90, 90);
                            } else if (effectPhases[slot][markerIdx] < 5) {
                                DrawUtil.drawImageClipped(g, criticalImage, GameScreen.level.idleActors[markerIdx].x + damageOffsets[0][markerIdx][slot - 2][0], GameScreen.level.idleActors[markerIdx].y + arcOffset(effectPhases[slot][markerIdx]) + damageOffsets[0][markerIdx][slot - 2][1] + 15, 120, 0, 60, 60);
                                DrawUtil.drawImageClipped(g, itemLightImage, GameScreen.level.idleActors[markerIdx].x + damageOffsets[0][markerIdx][slot - 2][0], GameScreen.level.idleActors[markerIdx].y + arcOffset(effectPhases[slot][markerIdx]) + damageOffsets[0][markerIdx][slot - 2][1] + 15, 270, 0, 90, 90);
                            } else {
                                DrawUtil.drawImageClipped(g, criticalImage, GameScreen.level.idleActors[markerIdx].x + damageOffsets[0][markerIdx][slot - 2][0], GameScreen.level.idleActors[markerIdx].y + arcOffset(effectPhases[slot][markerIdx]) + damageOffsets[0][markerIdx][slot - 2][1] + 15, 120, 0, 60, 60);
                            }
                        }
                        // Digits of the k 5 value are drawn right to left: ones at x + 30, tens at
                        // x + 15 when the value is 10 or more, hundreds at x when it is 100 or
                        // more. Digit d uses source x (d + 2) * 15, which skips the first two
                        // 15-pixel cells of the strip. Example: 47 draws 7 from source x 135 and 4
                        // from source x 90.
                        DrawUtil.drawImageClipped(g, whiteNumberImage, GameScreen.level.idleActors[markerIdx].x + 15 + damageOffsets[0][markerIdx][slot - 2][0] + 15, GameScreen.level.idleActors[markerIdx].y + 35 + arcOffset(effectPhases[slot][markerIdx]) + damageOffsets[0][markerIdx][slot - 2][1], (digitAt(damageOffsets[0][markerIdx][slot - 2][5], 3) + 2) * 15, 0, 15, 16);
                        if (damageOffsets[0][markerIdx][slot - 2][5] >= 10) {
                            DrawUtil.drawImageClipped(g, whiteNumberImage, GameScreen.level.idleActors[markerIdx].x + 15 + damageOffsets[0][markerIdx][slot - 2][0], GameScreen.level.idleActors[markerIdx].y + 35 + arcOffset(effectPhases[slot][markerIdx]) + damageOffsets[0][markerIdx][slot - 2][1], (digitAt(damageOffsets[0][markerIdx][slot - 2][5], 2) + 2) * 15, 0, 15, 16);
                        }
                        if (damageOffsets[0][markerIdx][slot - 2][5] >= 100) {
                            DrawUtil.drawImageClipped(g, whiteNumberImage, GameScreen.level.idleActors[markerIdx].x + 15 + damageOffsets[0][markerIdx][slot - 2][0] - 15, GameScreen.level.idleActors[markerIdx].y + 35 + arcOffset(effectPhases[slot][markerIdx]) + damageOffsets[0][markerIdx][slot - 2][1], (digitAt(damageOffsets[0][markerIdx][slot - 2][5], 1) + 2) * 15, 0, 15, 16);
                        }
                        // The slot moves one phase per render, and arcOffset of the new phase
                        // lifts the number on the next frame.
                        effectPhases[slot][markerIdx]++;
                        break;
                    case 14:
                        // The final phase draws with drawDigits instead of digitAt. It then clears
                        // the critical flag, so a later hit in this slot starts without the
                        // overlay.
                        DrawUtil.drawDigits(g, whiteNumberImage, damageOffsets[0][markerIdx][slot - 2][5], GameScreen.level.idleActors[markerIdx].x + 15 + damageOffsets[0][markerIdx][slot - 2][0] + 15, GameScreen.level.idleActors[markerIdx].y + 35 + arcOffset(effectPhases[slot][markerIdx]) + damageOffsets[0][markerIdx][slot - 2][1], 12, 2, (short) 15, (short) 16);
                        damageOffsets[0][markerIdx][slot - 2][6] = 0;
                        effectPhases[slot][markerIdx] = 0;
                        break;
                }
                // damage numbers over the hero
                switch (damageNumberPhases[slot][markerIdx]) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        if (damageNumberPhases[slot][markerIdx] == 1) {
                            // The hero jitter is centered on zero in the same way as the marker
                            // jitter, with a narrower x range.
                            damageOffsets[0][markerIdx][slot - 2][2] = (short) ((byte) (DrawUtil.randomBelow(30) - 15));
                            damageOffsets[0][markerIdx][slot - 2][3] = (short) ((byte) (DrawUtil.randomBelow(20) - 10));
                        }
                        DrawUtil.drawDigits(g, redNumberImage, damageOffsets[0][markerIdx][0][4], GameScreen.hero.walkDown.x + 70 + damageOffsets[0][markerIdx][slot - 2][2], GameScreen.hero.walkDown.y + 50 + arcOffset(damageNumberPhases[slot][markerIdx]) + damageOffsets[0][markerIdx][slot - 2][3], 12, 2, (short) 15, (short) 16);
                        damageNumberPhases[slot][markerIdx]++;
                        break;
                    case 14:
                        // The last phase draws once more, at the top of the arc, and frees the
                        // slot for the next hero hit.
                        DrawUtil.drawDigits(g, redNumberImage, damageOffsets[0][markerIdx][0][4], GameScreen.hero.walkDown.x + 70 + damageOffsets[0][markerIdx][slot - 2][2], GameScreen.hero.walkDown.y + 50 + arcOffset(damageNumberPhases[slot][markerIdx]) + damageOffsets[0][markerIdx][slot - 2][3], 12, 2, (short) 15, (short) 16);
                        damageNumberPhases[slot][markerIdx] = 0;
                        break;
                }
            }
        }
        // player death sequence
        if (GameScreen.playerStats.hp <= 0) {
            // hero.deathFrame counts the death sequence's frames, one per render while
            // hp is 0 or less. 0 sets up, 5 loads the smoke strip and 6 to 15 play it. 17 loads
            // the grave and death screen and sets GameScreen.deathPhase to 1. 42 sets it to 2, after
            // which the death screen stays up. Values not listed fall to default, which draws only
            // what has been loaded so far.
            switch (GameScreen.hero.deathFrame) {
                case 0:
                    // Releases key 5, switches to track 4 and pauses play before the smoke starts.
                    // Frames 1 to 4 and 16 then pass through default.
                    GameCanvas.setKeyHeld((byte) 5, false);
                    GameCanvas.sound.stop();
                    GameCanvas.playTrack(4, -1);
                    GameScreen.paused = true;
                    // death animation state
                    GameScreen.hero.state = 6;
                    GameScreen.hero.deathFrame++;
                    // The death images are cleared here and loaded again at frame 17.
                    graveImage = null;
                    deathBackground = null;
                    deathWordImage = null;
                    pointerImage = null;
                    break;
                case 5:
                    System.out.println("die");
                    smokeImage = null;
                    smokeImage = DrawUtil.loadImage("smoke");
                    GameScreen.hero.deathFrame++;
                    break;
                case 6:
                case 7:
                    // Smoke cells by frame: 6 and 7 show cell 0, 8 to 11 show cells 1 to 4 (50 *
                    // (frame - 7)), 12 and 13 show cell 5, and 14 and 15 show cell 6. The first
                    // and last two cells each stay for two frames.
                    DrawUtil.drawImageClipped(g, smokeImage, GameScreen.hero.walkDown.x + 50, GameScreen.hero.walkDown.y + 30, 0, 0, 50, 75);
                    GameScreen.hero.deathFrame++;
                    break;
                case 8:
                case 9:
                case 10:
                case 11:
                    DrawUtil.drawImageClipped(g, smokeImage, GameScreen.hero.walkDown.x + 50, GameScreen.hero.walkDown.y + 30, 50 * (GameScreen.hero.deathFrame - 7), 0, 50, 75);
                    GameScreen.hero.deathFrame++;
                    break;
                case 12:
                case 13:
                    DrawUtil.drawImageClipped(g, smokeImage, GameScreen.hero.walkDown.x + 50, GameScreen.hero.walkDown.y + 30, 250, 0, 50, 75);
                    GameScreen.hero.deathFrame++;
                    break;
                case 14:
                case 15:
                    DrawUtil.drawImageClipped(g, smokeImage, GameScreen.hero.walkDown.x + 50, GameScreen.hero.walkDown.y + 30, 300, 0, 50, 75);
                    GameScreen.hero.deathFrame++;
                    break;
                case 17:
                    graveImage = DrawUtil.loadImage("grave");
                    GameScreen.hero.deathFrame++;
                    deathBackground = DrawUtil.loadImage("diebg");
                    deathWordImage = DrawUtil.loadImage("dieword");
                    pointerImage = DrawUtil.loadImage("menu_pointer");
                    // deathPhase becomes 1 only once the death screen images exist.
                    GameScreen.deathPhase = 1;
                    break;
                // Frame 42 draws the death screen once and sets deathPhase to 2. After that,
                // default keeps drawing it, because deathPhase is above 1.
                case 42:
                    GameScreen.deathPhase = 2;
                    GameScreen.hero.deathFrame++;
                    DrawUtil.drawImageCentered(g, deathBackground, -1000, -1000);
                    DrawUtil.drawImageCentered(g, pointerImage, pointerX, 168);
                    DrawUtil.drawImageCentered(g, deathWordImage, 62, 172);
                    break;
                default:
                    // Past frame 17 the grave is drawn over the hero on every frame. The death
                    // screen goes on top of it once deathPhase is above 1 or the frame is past 42.
                    if (GameScreen.hero.deathFrame > 17) {
                        DrawUtil.drawImageCentered(g, graveImage, GameScreen.hero.walkDown.x + 50, GameScreen.hero.walkDown.y + 30);
                    }
                    if (GameScreen.deathPhase > 1 || GameScreen.hero.deathFrame > 42) {
                        DrawUtil.drawImageCentered(g, deathBackground, -1000, -1000);
                        DrawUtil.drawImageCentered(g, pointerImage, pointerX, 168);
                        DrawUtil.drawImageCentered(g, deathWordImage, 62, 172);
                    }
                    GameScreen.hero.deathFrame++;
                    break;
            }
        }
        // minimap background grid
        playerTileX = GameScreen.playerPixelX / 32;
        playerTileY = GameScreen.playerPixelY / 32;
        g.setColor(11184810);
        // A 14 by 14 grid of 4-pixel cells at (180, 5) is filled first as the background. The tile
        // layer below is shifted one pixel to (181, 6).
        for (int i = 0; i <= 13; i++) {
            for (int j = 0; j <= 13; j++) {
                g.fillRect(180 + 4 * j, 5 + 4 * i, 4, 4);
            }
        }
        // detailed minimap around player
        for (int i = 0; i <= 13; i++) {
            for (int j = 0; j <= 13; j++) {
                // The window covers tiles from 6 before to 7 after the player on each axis. Cells
                // outside the 30 by 40 map are skipped and keep the background. Example: with the
                // player at tile x 2, j values 0 to 3 map to tile x -4 to -1 and are skipped.
                if (playerTileX - 6 + j >= 0 && playerTileX - 6 + j <= 29 && playerTileY - 6 + i >= 0 && playerTileY - 6 + i <= 39) {
                    // Only tile 0 gets its own color. -2 and every other value are filled in the
                    // background color, so the two later branches look the same.
                    if (GameScreen.tileGrid[playerTileY - 6 + i][playerTileX - 6 + j] == 0) {
                        g.setColor(8939110);
                        g.fillRect(181 + 4 * j, 6 + 4 * i, 4, 4);
                    } else if (GameScreen.tileGrid[playerTileY - 6 + i][playerTileX - 6 + j] == -2) {
                        g.setColor(11184810);
                        g.fillRect(181 + 4 * j, 6 + 4 * i, 4, 4);
                    } else {
                        g.setColor(11184810);
                        g.fillRect(181 + 4 * j, 6 + 4 * i, 4, 4);
                    }
                }
                // The center cell (6, 6) is the player's tile. It is painted after the terrain so
                // it always shows.
                if (i == 6 && j == 6) {
                    g.setColor(16777215);
                    g.fillRect(181 + 4 * j, 6 + 4 * i, 4, 4);
                }
            }
        }
        // UI frame
        DrawUtil.drawImageCentered(g, uiImage, 0, 0);
        // Before the exit opens, the key blinks over marker 9. Timer values 0 to 4 draw it, 5 to 9
        // only count, and 10 resets to 0 without drawing, which makes an 11-frame cycle.
        if (!GameScreen.exitActive) {
            // show key in corner before exit opens
            if (keyBlinkTimer < 5) {
                DrawUtil.drawImageCentered(g, keyImage, GameScreen.level.idleActors[9].x + 20, GameScreen.level.idleActors[9].y - 20);
                keyBlinkTimer++;
            } else if (keyBlinkTimer == 10) {
                keyBlinkTimer = 0;
            } else {
                keyBlinkTimer++;
            }
        } else {
            // blink key on exit unlock screen
            if (keyBlinkTimer > 5 && keyBlinkTimer <= 10) {
                if (keyBlinkTimer == 6) {
                    GameCanvas.sound.stop();
                    GameCanvas.playTrack(5, 1);
                }
                DrawUtil.drawImageCentered(g, keyImage, 174, 288);
                keyBlinkTimer++;
            } else if (keyBlinkTimer > 15 && keyBlinkTimer <= 20) {
                DrawUtil.drawImageCentered(g, keyImage, 174, 288);
                keyBlinkTimer++;
            } else if (keyBlinkTimer > 25) {
                if (keyBlinkTimer == 26) {
                    GameCanvas.sound.stop();
                    GameCanvas.playTrack(1, -1);
                    keyBlinkTimer++;
                }
                DrawUtil.drawImageCentered(g, keyImage, 174, 288);
            } else {
                keyBlinkTimer++;
            }
        }
        // pickup effects
        for (int slot = 0; slot < 6; slot++) {
            renderPickupEffect(g, slot);
        }
        // HP / MP bars
        computeBarOffsets();
        DrawUtil.drawImageClipped(g, hpIcon, 104, 280 + hpBarOffset, 0, hpBarOffset, 35, 33);
        DrawUtil.drawImageClipped(g, mpIcon, 127, 280 + mpBarOffset, 0, mpBarOffset, 36, 33);
        // player status portrait
        DrawUtil.drawImageClipped(g, GameScreen.skillPanel.skillIconImage, 67, 279, 25 * GameScreen.skillPanel.selectedSkill, 0, 25, 25);
        // item slot icons
        DrawUtil.drawImageCentered(g, GameScreen.inventory.slotImages[0], 11, 281);
        DrawUtil.drawImageCentered(g, GameScreen.inventory.slotImages[1], 40, 281);
        // item quantity numbers
        DrawUtil.drawDigits(g, smallNumberImage, GameScreen.inventory.slotData[0][5], 15, 292, 10, 3, (short) 10, (short) 11);
        DrawUtil.drawDigits(g, smallNumberImage, GameScreen.inventory.slotData[1][5], 45, 292, 10, 3, (short) 10, (short) 11);
        // current level number
        DrawUtil.drawDigitsPadded(g, whiteNumberImage, GameScreen.levelNumber, 45, 6, 14, 2, 3, (short) 15, (short) 16);
    }

    /**
     * Draws the full 30 by 40 map at 8 pixels per tile, then a blinking player marker. Tiles
     * appear only where revealed, except shop tiles. The five map images are loaded on first use
     * and kept.
     */
    public void drawMap(Graphics g) {
        // lazy-load map images
        if (miniFloorTile2 == null) {
            miniFloorTile2 = DrawUtil.loadImage("minifloor2");
        }
        if (miniFloorTile1 == null) {
            miniFloorTile1 = DrawUtil.loadImage("minifloor1");
        }
        if (miniFloorTile4 == null) {
            miniFloorTile4 = DrawUtil.loadImage("minifloor4");
        }
        if (miniExitImage == null) {
            miniExitImage = DrawUtil.loadImage("miniexit");
        }
        if (playerImage == null) {
            playerImage = DrawUtil.loadImage("player");
        }
        playerTileX = GameScreen.playerPixelX / 32;
        playerTileY = GameScreen.playerPixelY / 32;
        // render floors from tileGrid
        for (int i = 0; i <= 39; i++) {
            for (int j = 0; j <= 29; j++) {
                // Every cell is cleared first, so unrevealed tiles and values not listed below
                // stay blank.
                g.setColor(0);
                g.fillRect(8 * j, 8 * i, 8, 8);
                if (revealed[i][j]) {
                    // Floor-like values 0, -1 and -4 to -7 share one image. Values 1 to 9 pick an
                    // 8-pixel cell from a 3 by 3 sheet at row (v - 1) / 3 and column (v - 1) % 3,
                    // so 5 takes (8, 8) and 9 takes (16, 16).
                    switch (GameScreen.tileGrid[i][j]) {
                        case 0:
                        case -7:
                        case -6:
                        case -5:
                        case -4:
                        case -1:
                            DrawUtil.drawImageCentered(g, miniFloorTile2, 8 * j, 8 * i);
                            break;
                        case -2:
                            DrawUtil.drawImageCentered(g, miniFloorTile4, 8 * j, 8 * i);
                            break;
                        case 1:
                            DrawUtil.drawImageClipped(g, miniFloorTile1, 8 * j, 8 * i, 0, 0, 8, 8);
                            break;
                        case 2:
                            DrawUtil.drawImageClipped(g, miniFloorTile1, 8 * j, 8 * i, 8, 0, 8, 8);
                            break;
                        case 3:
                            DrawUtil.drawImageClipped(g, miniFloorTile1, 8 * j, 8 * i, 16, 0, 8, 8);
                            break;
                        case 4:
                            DrawUtil.drawImageClipped(g, miniFloorTile1, 8 * j, 8 * i, 0, 8, 8, 8);
                            break;
                        case 5:
                            DrawUtil.drawImageClipped(g, miniFloorTile1, 8 * j, 8 * i, 8, 8, 8, 8);
                            break;
                        case 6:
                            DrawUtil.drawImageClipped(g, miniFloorTile1, 8 * j, 8 * i, 16, 8, 8, 8);
                            break;
                        case 7:
                            DrawUtil.drawImageClipped(g, miniFloorTile1, 8 * j, 8 * i, 0, 16, 8, 8);
                            break;
                        case 8:
                            DrawUtil.drawImageClipped(g, miniFloorTile1, 8 * j, 8 * i, 8, 16, 8, 8);
                            break;
                        case 9:
                            DrawUtil.drawImageClipped(g, miniFloorTile1, 8 * j, 8 * i, 16, 16, 8, 8);
                            break;
                    }
                }
            }
        }
        // minishop tiles
        for (int i = 0; i <= 39; i++) {
            for (int j = 0; j <= 29; j++) {
                // Shop tiles (-3) are drawn whether or not they are revealed.
                if (GameScreen.tileGrid[i][j] == -3) {
                    DrawUtil.drawImageCentered(g, miniShopImage, 8 * j, 8 * i);
                }
            }
        }
        // exit tiles
        for (int i = 0; i <= 39; i++) {
            for (int j = 0; j <= 29; j++) {
                // Exit tiles (-8) appear only once revealed.
                if (GameScreen.tileGrid[i][j] == -8 && revealed[i][j]) {
                    DrawUtil.drawImageCentered(g, miniExitImage, 8 * j, 8 * i);
                }
            }
        }
        // player dot
        if (playerFrame < 6) {
            DrawUtil.drawImageCentered(g, playerImage, 8 * playerTileX, 8 * playerTileY - 8);
        } else if (playerFrame == 10) {
            playerFrame = 0;
        }
        playerFrame++;
    }

    /**
     * Draws the same minimap as the block in render, without needing an instance, and also
     * refreshes the shared player tile. A change to the minimap layout has to be made in both
     * places.
     */
    public static void drawMiniMapGrid(Graphics g) {
        playerTileX = GameScreen.playerPixelX / 32;
        playerTileY = GameScreen.playerPixelY / 32;
        // minimap background grid
        g.setColor(11184810);
        for (int i = 0; i <= 13; i++) {
            for (int j = 0; j <= 13; j++) {
                g.fillRect(180 + 4 * j, 5 + 4 * i, 4, 4);
            }
        }
        // detailed minimap around player
        for (int i = 0; i <= 13; i++) {
            for (int j = 0; j <= 13; j++) {
                if (playerTileX - 6 + j >= 0 && playerTileX - 6 + j <= 29 && playerTileY - 6 + i >= 0 && playerTileY - 6 + i <= 39) {
                    if (GameScreen.tileGrid[playerTileY - 6 + i][playerTileX - 6 + j] == 0) {
                        g.setColor(8939110);
                        g.fillRect(181 + 4 * j, 6 + 4 * i, 4, 4);
                    } else if (GameScreen.tileGrid[playerTileY - 6 + i][playerTileX - 6 + j] == -2) {
                        g.setColor(11184810);
                        g.fillRect(181 + 4 * j, 6 + 4 * i, 4, 4);
                    } else {
                        g.setColor(11184810);
                        g.fillRect(181 + 4 * j, 6 + 4 * i, 4, 4);
                    }
                }
                if (i == 6 && j == 6) {
                    g.setColor(16777215);
                    g.fillRect(181 + 4 * j, 6 + 4 * i, 4, 4);
                }
            }
        }
    }

    /**
     * Draws the popup for one slot and advances its timer. Slot 0 shows the bag-full image for a
     * single frame and clears the flag. Slots 1 to 5 rise along arcOffset while their timer runs
     * from its start value up to 10.
     */
    public void renderPickupEffect(Graphics g, int slot) {
        switch (slot) {
            case 0: // bag full notice
                if (GameScreen.playerStats.inventoryFull) {
                    // The image is loaded just for this draw and released right after it.
                    Image bagFullImage = DrawUtil.loadImage("bagfull");
                    DrawUtil.drawImageCentered(g, bagFullImage, GameScreen.hero.walkDown.x + 40, GameScreen.hero.walkDown.y + 20);
                    bagFullImage = null;
                    GameScreen.playerStats.inventoryFull = false;
                }
                break;
            case 1: // gold pickup effect
                if (goldPopupTimer > 0) {
                    // The get image is a strip of 25-pixel icons: gold uses source x 75,
                    // experience 0, hp 25 and mp 50. It is loaded again on every drawn frame.
                    DrawUtil.drawImageClipped(g, DrawUtil.loadImage("get"), GameScreen.hero.walkDown.x + 70, GameScreen.hero.walkDown.y + 50 + arcOffset(goldPopupTimer), 75, 0, 25, 25);
                    // Draws the first 15-pixel cell of the white number strip in front of the
                    // digits. The marker numbers skip this cell through their + 2.
                    DrawUtil.drawImageClipped(g, whiteNumberImage, GameScreen.hero.walkDown.x + 95, GameScreen.hero.walkDown.y + 55 + arcOffset(goldPopupTimer), 0, 0, 15, 16);
                    DrawUtil.drawDigits(g, whiteNumberImage, goldPopupValue, GameScreen.hero.walkDown.x + 105, GameScreen.hero.walkDown.y + 55 + arcOffset(goldPopupTimer), 15, 2, (short) 15, (short) 16);
                    // Timer value 10 still draws before it resets.
                    if (goldPopupTimer < 10) {
                        goldPopupTimer++;
                    } else {
                        goldPopupTimer = 0;
                        Image unusedGet = null;
                    }
                }
                break;
            case 2: // item pickup effect (getitem)
                if (itemPopupTimer > 0) {
                    DrawUtil.drawImageCentered(g, DrawUtil.loadImage("getitem"), GameScreen.hero.walkDown.x + 40, GameScreen.hero.walkDown.y + 20 + arcOffset(itemPopupTimer));
                    if (itemPopupTimer < 10) {
                        itemPopupTimer++;
                    } else {
                        itemPopupTimer = 0;
                        Image unusedItem3 = null;
                    }
                }
                break;
            case 3: // experience gain effect
                if (expPopupTimer > 0) {
                    // The experience icon sits 5 pixels left of where gold's sits, but its digits
                    // start at the same x + 105.
                    DrawUtil.drawImageClipped(g, DrawUtil.loadImage("get"), GameScreen.hero.walkDown.x + 65, GameScreen.hero.walkDown.y + 50 + arcOffset(expPopupTimer), 0, 0, 25, 25);
                    DrawUtil.drawImageClipped(g, whiteNumberImage, GameScreen.hero.walkDown.x + 90, GameScreen.hero.walkDown.y + 55 + arcOffset(expPopupTimer), 0, 0, 15, 16);
                    DrawUtil.drawDigits(g, whiteNumberImage, expPopupValue, GameScreen.hero.walkDown.x + 105, GameScreen.hero.walkDown.y + 55 + arcOffset(expPopupTimer), 15, 2, (short) 15, (short) 16);
                    if (expPopupTimer < 10) {
                        expPopupTimer++;
                    } else {
                        expPopupTimer = 0;
                        Image unusedItem4 = null;
                    }
                }
                break;
            case 4: // hp pickup effect
                if (hpPopupTimer > 0) {
                    DrawUtil.drawImageClipped(g, DrawUtil.loadImage("get"), GameScreen.hero.walkDown.x + 70, GameScreen.hero.walkDown.y + 40 + arcOffset(hpPopupTimer), 25, 0, 25, 25);
                    DrawUtil.drawImageClipped(g, whiteNumberImage, GameScreen.hero.walkDown.x + 95, GameScreen.hero.walkDown.y + 45 + arcOffset(hpPopupTimer), 0, 0, 15, 16);
                    DrawUtil.drawDigits(g, whiteNumberImage, hpPopupValue, GameScreen.hero.walkDown.x + 105, GameScreen.hero.walkDown.y + 45 + arcOffset(hpPopupTimer), 15, 2, (short) 15, (short) 16);
                    if (hpPopupTimer < 10) {
                        hpPopupTimer++;
                    } else {
                        hpPopupTimer = 0;
                        Image unusedItem5 = null;
                    }
                }
                break;
            case 5: // mp pickup effect
                if (mpPopupTimer > 0) {
                    DrawUtil.drawImageClipped(g, DrawUtil.loadImage("get"), GameScreen.hero.walkDown.x + 70, GameScreen.hero.walkDown.y + 42 + arcOffset(mpPopupTimer), 50, 0, 25, 25);
                    DrawUtil.drawImageClipped(g, whiteNumberImage, GameScreen.hero.walkDown.x + 95, GameScreen.hero.walkDown.y + 47 + arcOffset(mpPopupTimer), 0, 0, 15, 16);
                    DrawUtil.drawDigits(g, whiteNumberImage, mpPopupValue, GameScreen.hero.walkDown.x + 105, GameScreen.hero.walkDown.y + 47 + arcOffset(mpPopupTimer), 15, 2, (short) 15, (short) 16);
                    if (mpPopupTimer < 10) {
                        mpPopupTimer++;
                    } else {
                        mpPopupTimer = 0;
                        Image unusedItem6 = null;
                    }
                }
                break;
        }
    }

    // digit of n at place 1 (hundreds), 2 (tens) or 3 (ones)
    private byte digitAt(int n, int place) {
        // Example: n 345 gives 3, 4 and 5 for places 1, 2 and 3, and any other place gives 0.
        // render asks for place 2 only when the value is 10 or more, and for place 1 only when it
        // is 100 or more.
        byte digit = 0x00;
        if (place == 1) {
            digit = (byte) (n / 100);
        } else if (place == 2) {
            digit = (byte) (n % 100 / 10);
        } else if (place == 3) {
            digit = (byte) (n % 100 % 10);
        }
        return digit;
    }

    /**
     * Runs the per-tick logic. It reloads levelUpImage and reveals tiles around the last drawn
     * player tile. It then turns queued hit flags into number slots and, while a spell is active,
     * tests the spell's hit frames against live markers.
     */
    public void update() {
        // load level up image
        levelUpImage = DrawUtil.loadImage("levelup");
        // reveal tiles around player each frame
        if (firstFrame) {
            firstFrame = false;
        } else {
            revealAroundPlayer();
        }
        // process effect phase transitions per marker
        for (int i = 0; i < 20; i++) {
            // Each call takes at most one queued hit per marker. A spell hit in row 1 is handled
            // first, and a damage hit waiting in row 0 is left for the next call.
            if (effectPhases[1][i] == 1) {
                // spell hit
                effectPhases[1][i] = 0;
                // A spell hit takes the first idle slot of rows 2 to 4. If none is idle, it
                // restarts the first slot past phase 6 with a fresh spellHit value. If every slot
                // is at phase 6 or below, the hit is dropped, since row 1 has already been
                // cleared.
                if (effectPhases[2][i] == 0) {
                    effectPhases[2][i] = 1;
                    damageOffsets[0][i][0][5] = GameScreen.playerStats.spellHit((short) 0, (short) i);
                } else if (effectPhases[3][i] == 0) {
                    effectPhases[3][i] = 1;
                    damageOffsets[0][i][1][5] = GameScreen.playerStats.spellHit((short) 0, (short) i);
                } else if (effectPhases[4][i] == 0) {
                    effectPhases[4][i] = 1;
                    damageOffsets[0][i][2][5] = GameScreen.playerStats.spellHit((short) 0, (short) i);
                } else if (effectPhases[2][i] > 6) {
                    effectPhases[2][i] = 1;
                    damageOffsets[0][i][0][5] = GameScreen.playerStats.spellHit((short) 0, (short) i);
                } else if (effectPhases[3][i] > 6) {
                    effectPhases[3][i] = 1;
                    damageOffsets[0][i][1][5] = GameScreen.playerStats.spellHit((short) 0, (short) i);
                } else if (effectPhases[4][i] > 6) {
                    effectPhases[4][i] = 1;
                    damageOffsets[0][i][2][5] = GameScreen.playerStats.spellHit((short) 0, (short) i);
                }
            } else if (effectPhases[0][i] == 1) {
                // damage hit
                effectPhases[0][i] = 0;
                // Damage hits use the same slot search, but a busy slot is recycled only past
                // phase 10. A recycled slot keeps its earlier k 5 value and critical flag.
                // criticalPending is taken only when the hit lands in an idle slot.
                if (effectPhases[2][i] == 0) {
                    effectPhases[2][i] = 1;
                    damageOffsets[0][i][0][5] = GameScreen.playerStats.swordHit((short) 0, (short) i);
                    if (criticalPending) {
                        damageOffsets[0][i][0][6] = 1;
                        criticalPending = false;
                    }
                } else if (effectPhases[3][i] == 0) {
                    effectPhases[3][i] = 1;
                    damageOffsets[0][i][1][5] = GameScreen.playerStats.swordHit((short) 0, (short) i);
                    if (criticalPending) {
                        damageOffsets[0][i][1][6] = 1;
                        criticalPending = false;
                    }
                } else if (effectPhases[4][i] == 0) {
                    effectPhases[4][i] = 1;
                    damageOffsets[0][i][2][5] = GameScreen.playerStats.swordHit((short) 0, (short) i);
                    if (criticalPending) {
                        damageOffsets[0][i][2][6] = 1;
                        criticalPending = false;
                    }
                } else if (effectPhases[2][i] > 10) {
                    effectPhases[2][i] = 1;
                } else if (effectPhases[3][i] > 10) {
                    effectPhases[3][i] = 1;
                } else if (effectPhases[4][i] > 10) {
                    effectPhases[4][i] = 1;
                }
            }
            // Hero hits queued in row 0 take the first idle slot of rows 2 to 4. hitHero is called
            // only when slot 2 is idle, and its result goes to k 4 of slot 0, which all three
            // slots display. Slots 3 and 4 start with whatever value is already there. If all
            // three are busy, the hit is dropped.
            if (damageNumberPhases[0][i] == 1) {
                damageNumberPhases[0][i] = 0;
                if (damageNumberPhases[2][i] == 0) {
                    damageNumberPhases[2][i] = 1;
                    damageOffsets[0][i][0][4] = GameScreen.playerStats.hitHero((short) 0, (short) i);
                } else if (damageNumberPhases[3][i] == 0) {
                    damageNumberPhases[3][i] = 1;
                } else if (damageNumberPhases[4][i] == 0) {
                    damageNumberPhases[4][i] = 1;
                }
            }
        }
        // spell marker hit checks
        if (spellPhase > 0) {
            // Hits are checked only on the listed spellPhase values, and only against markers
            // whose health[0][i] is positive; a hit queues row 1. The effect objects are
            // created by renderSpellEffect at phase 1, and these checks rely on that for the
            // current spellType.
            switch (spellType) {
                // Fire keeps the hit box set when it was built and checks on phases 2, 5, 10 and
                // 16. A marker inside the area on several of those frames gets a hit queued on
                // each one.
                case 1: // fire
                    switch (spellPhase) {
                        case 2:
                        case 5:
                        case 10:
                        case 16:
                            for (int i = 0; i < GameScreen.level.monsterCount; i++) {
                                if (GameScreen.playerStats.health[0][i] > 0 && fireEffect.overlapsAnimation(GameScreen.level.idleActors[i])) {
                                    effectPhases[1][i] = 1;
                                }
                            }
                            break;
                    }
                    break;
                case 2: // ice
                    // Ice, thunder and light reset their hit box to (30, 105, 175, 160) on every
                    // update, replacing the box set when the effect was built.
                    iceEffect.setHitBox(30, 105, 175, 160);
                    switch (spellPhase) {
                        case 3:
                        case 6:
                        case 12:
                        case 16:
                            for (int i = 0; i < GameScreen.level.monsterCount; i++) {
                                if (GameScreen.playerStats.health[0][i] > 0 && iceEffect.overlapsAnimation(GameScreen.level.idleActors[i])) {
                                    effectPhases[1][i] = 1;
                                }
                            }
                            break;
                    }
                    break;
                case 3: // thunder
                    thunderEffect.setHitBox(30, 105, 175, 160);
                    switch (spellPhase) {
                        case 3:
                        case 6:
                        case 12:
                        case 16:
                            for (int i = 0; i < GameScreen.level.monsterCount; i++) {
                                if (GameScreen.playerStats.health[0][i] > 0 && thunderEffect.overlapsAnimation(GameScreen.level.idleActors[i])) {
                                    effectPhases[1][i] = 1;
                                }
                            }
                            break;
                    }
                    break;
                case 4: // light — push enemies in facing direction per phase
                    lightEffect.setHitBox(30, 105, 175, 160);
                    switch (spellPhase) {
                        // Light checks on three frames in a row, 5 to 7, and pushes each hit
                        // marker on every one of them, up to 45 pixels in total.
                        case 5:
                        case 6:
                        case 7:
                            for (int i = 0; i < GameScreen.level.monsterCount; i++) {
                                if (GameScreen.playerStats.health[0][i] > 0 && lightEffect.overlapsAnimation(GameScreen.level.idleActors[i])) {
                                    effectPhases[1][i] = 1;

                                    // mapY is the marker's vertical map position in pixels
                                    // and mapX its horizontal one; each is divided by 32 to
                                    // index tileGrid. On hit frames 5, 6 and 7 the marker moves 15
                                    // pixels along directions[i] if the tile under the moved
                                    // coordinate is 0. Otherwise it moves to the edge of its
                                    // current tile.
                                    switch (GameScreen.level.directions[i]) {
                                        case 0: // down
                                            // Example: mapY 70 moving down checks tile row (70 +
                                            // 15) / 32 = 2. If that tile is 0, mapY becomes 85.
                                            // Otherwise it becomes 70 + 30 - 6 = 94, two pixels
                                            // short of the next tile.
                                            if (GameScreen.tileGrid[(GameScreen.level.idleActors[i].mapY + 15) / 32][GameScreen.level.idleActors[i].mapX / 32] == 0) {
                                                GameScreen.level.idleActors[i].mapY += 15;
                                            } else {
                                                GameScreen.level.idleActors[i].mapY += 30 - GameScreen.level.idleActors[i].mapY % 32;
                                            }
                                            break;
                                        case 1: // up
                                            if (GameScreen.tileGrid[(GameScreen.level.idleActors[i].mapY - 15) / 32][GameScreen.level.idleActors[i].mapX / 32] == 0) {
                                                GameScreen.level.idleActors[i].mapY -= 15;
                                            } else {
                                                // Example: mapY 70 blocked while moving up drops to
                                                // 64, the top of its tile.
                                                GameScreen.level.idleActors[i].mapY -= GameScreen.level.idleActors[i].mapY % 32;
                                            }
                                            break;
                                        case 2: // right
                                            if (GameScreen.tileGrid[GameScreen.level.idleActors[i].mapY / 32][(GameScreen.level.idleActors[i].mapX + 15) / 32] == 0) {
                                                GameScreen.level.idleActors[i].mapX += 15;
                                            } else {
                                                // Same rule as moving down: a blocked push stops two
                                                // pixels before the next column's edge.
                                                GameScreen.level.idleActors[i].mapX += 30 - GameScreen.level.idleActors[i].mapX % 32;
                                            }
                                            break;
                                        case 3: // left
                                            if (GameScreen.tileGrid[GameScreen.level.idleActors[i].mapY / 32][(GameScreen.level.idleActors[i].mapX - 15) / 32] == 0) {
                                                GameScreen.level.idleActors[i].mapX -= 15;
                                            } else {
                                                GameScreen.level.idleActors[i].mapX -= GameScreen.level.idleActors[i].mapX % 32;
                                            }
                                            break;
                                    }
                                }
                            }
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Plays the active spell at one frame per call. At phase 1 it loads the strip, builds the
     * sprites and the SpriteAnimation from the matching j2frame file, and switches music. Each
     * later phase positions, advances and paints the animation. The end phase draws nothing; it
     * releases the spell's objects, frees keys 0 and 1 and restores track 1.
     */
    private void renderSpellEffect(Graphics g) {
        // spell intro: load assets
        if (spellPhase == 1) {
            switch (spellType) {
                case 1: // fire
                    spellImage = DrawUtil.loadImage("fire");
                    for (int i = 0; i < 4; i++) {
                        fireSprites[i] = new Sprite(spellImage, 45, 100);
                    }
                    // An IOException while reading the frame file is swallowed, which leaves the
                    // effect field as it was before this call.
                    try {
                        fireEffect = new SpriteAnimation(fireSprites, "/images/fire.j2frame");
                        fireEffect.setHitBox(70, 130, 100, 100);
                    } catch (IOException ioe) {
                    }
                    GameCanvas.sound.stop();
                    GameCanvas.playTrack(6, -1);
                    break;
                case 2: // ice
                    spellImage = DrawUtil.loadImage("ice");
                    for (int i = 0; i < 4; i++) {
                        iceSprites[i] = new Sprite(spellImage, 60, 140);
                    }
                    try {
                        iceEffect = new SpriteAnimation(iceSprites, "/images/ice.j2frame");
                        iceEffect.setHitBox(65, 130, 110, 100);
                    } catch (IOException ioe) {
                    }
                    GameCanvas.sound.stop();
                    GameCanvas.playTrack(7, -1);
                    break;
                case 3: // thunderbolt
                    spellImage = DrawUtil.loadImage("thunder");
                    for (int i = 0; i < 4; i++) {
                        thunderSprites[i] = new Sprite(spellImage, 47, 320);
                    }
                    try {
                        thunderEffect = new SpriteAnimation(thunderSprites, "/images/thunder.j2frame");
                        thunderEffect.setHitBox(70, 130, 100, 100);
                    } catch (IOException ioe) {
                    }
                    GameCanvas.sound.stop();
                    GameCanvas.playTrack(8, -1);
                    break;
                case 4: // line light
                    spellImage = DrawUtil.loadImage("linelight");
                    lightImage = DrawUtil.loadImage("light");
                    lightSprites[0] = new Sprite(spellImage, 30, 282);
                    lightSprites[1] = new Sprite(lightImage, 160, 160);
                    lightSprites[2] = new Sprite(spellImage, 30, 282);
                    lightSprites[3] = new Sprite(spellImage, 30, 282);
                    lightSprites[4] = new Sprite(spellImage, 30, 282);
                    try {
                        lightEffect = new SpriteAnimation(lightSprites, "/images/light.j2frame");
                        lightEffect.setHitBox(70, 130, 100, 100);
                    } catch (IOException ioe) {
                    }
                    GameCanvas.sound.stop();
                    GameCanvas.playTrack(9, -1);
                    break;
            }
        }
        // spell render and cleanup per type
        if (spellPhase == 1) {
            // The position is fixed in map terms at phase 1. Adding GameScreen.offsetX and offsetY
            // on each frame keeps the effect on that spot as the offsets change.
            effectX = (short) (GameScreen.playerPixelX - 110);
            effectY = (short) (GameScreen.playerPixelY - 182);
        }
        switch (spellType) {
            case 1:
                // Fire draws on phases 1 to 22 and is cleaned up at 23.
                if (spellPhase == 23) {
                    // fire complete, return to normal play
                    spellPhase = 0;
                    // Keys 0 and 1 are marked released before normal play resumes.
                    GameCanvas.setKeyHeld((byte) 0, false);
                    GameCanvas.setKeyHeld((byte) 1, false);
                    for (int i = 0; i < 4; i++) {
                        fireSprites[i] = null;
                    }
                    spellImage = null;
                    fireEffect = null;
                    // The sprites, image and effect are dropped before System.gc() so the
                    // collector can reclaim them.
                    System.gc();
                    GameCanvas.sound.stop();
                    GameCanvas.playTrack(1, -1);
                    break;
                }
                fireEffect.setPosition((short) (effectX + GameScreen.offsetX), (short) (effectY + GameScreen.offsetY));
                fireEffect.advanceAnimation(5L);
                fireEffect.play((byte) 0, (byte) 1);
                fireEffect.paint(g);
                spellPhase++;
                break;
            case 2:
                // ice uses 20-phase duration
                if (spellPhase == 21) {
                    spellPhase = 0;
                    GameCanvas.setKeyHeld((byte) 0, false);
                    GameCanvas.setKeyHeld((byte) 1, false);
                    for (int i = 0; i < 4; i++) {
                        iceSprites[i] = null;
                    }
                    spellImage = null;
                    iceEffect = null;
                    System.gc();
                    GameCanvas.sound.stop();
                    GameCanvas.playTrack(1, -1);
                    break;
                }
                iceEffect.setPosition((short) (effectX + GameScreen.offsetX), (short) (effectY + GameScreen.offsetY));
                iceEffect.advanceAnimation(5L);
                iceEffect.play((byte) 0, (byte) 1);
                iceEffect.paint(g);
                spellPhase++;
                break;
            case 3:
                // thunderbolt uses 18-phase duration
                if (spellPhase == 19) {
                    spellPhase = 0;
                    GameCanvas.setKeyHeld((byte) 0, false);
                    GameCanvas.setKeyHeld((byte) 1, false);
                    for (int i = 0; i < 4; i++) {
                        thunderSprites[i] = null;
                    }
                    spellImage = null;
                    thunderEffect = null;
                    System.gc();
                    GameCanvas.sound.stop();
                    GameCanvas.playTrack(1, -1);
                    break;
                }
                thunderEffect.setPosition((short) (effectX + GameScreen.offsetX), (short) (effectY + GameScreen.offsetY));
                thunderEffect.advanceAnimation(5L);
                thunderEffect.play((byte) 0, (byte) 1);
                thunderEffect.paint(g);
                spellPhase++;
                break;
            case 4:
                // line light uses 9-phase duration
                if (spellPhase == 10) {
                    spellPhase = 0;
                    GameCanvas.setKeyHeld((byte) 0, false);
                    GameCanvas.setKeyHeld((byte) 1, false);
                    // Light clears all five sprites and both of its images.
                    for (int i = 0; i < 5; i++) {
                        lightSprites[i] = null;
                    }
                    spellImage = null;
                    lightImage = null;
                    lightEffect = null;
                    System.gc();
                    GameCanvas.sound.stop();
                    GameCanvas.playTrack(1, -1);
                    break;
                }
                lightEffect.setPosition((short) (effectX + GameScreen.offsetX), (short) (effectY + GameScreen.offsetY));
                lightEffect.advanceAnimation(5L);
                lightEffect.play((byte) 0, (byte) 1);
                lightEffect.paint(g);
                spellPhase++;
                break;
        }
    }

    /**
     * Marks a window of tiles around the player as revealed for drawMap. The window runs from 3
     * columns left to 4 right and from 4 rows above to 4 below, clamped to the 30 by 40 grid.
     * Example: a player at tile (27, 2) reveals columns 24 to 29 and rows 0 to 6. Nothing here
     * clears a tile once revealed.
     */
    private void revealAroundPlayer() {
        int leftCol = 0;
        int topRow = 0;
        int rightCol = 29;
        int bottomRow = 39;
        if (playerTileX - 3 >= 0) {
            leftCol = playerTileX - 3;
        }
        if (playerTileX + 4 < 30) {
            rightCol = playerTileX + 4;
        }
        if (playerTileY - 4 >= 0) {
            topRow = playerTileY - 4;
        }
        if (playerTileY + 4 <= 39) {
            bottomRow = playerTileY + 4;
        }
        for (int j = leftCol; j <= rightCol; j++) {
            for (int i = topRow; i <= bottomRow; i++) {
                revealed[i][j] = true;
            }
        }
    }

    // vertical rise of floating numbers over the animation phase
    private int arcOffset(int phase) {
        // Returns a negative rise that grows fast and then slows: phase 1 gives -6, 7 gives -36,
        // 10 gives -45, and 14 gives -49, the highest point. Integer division truncates toward
        // zero. Adding the result to y moves the number up the screen.
        return (-28 * phase + phase * phase) / 4;
    }
}
