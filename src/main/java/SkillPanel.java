/*
 * Runs the skill screen: render draws the hero, a looping preview of the skill under the pointer,
 * four experience bars and four level numbers, while handleInput moves the pointer over four
 * 39-pixel rows, picks a skill for the HUD, or returns to play. loadImages must run before render,
 * which uses the images it fills; GameScreen2 calls them in that order each frame. animFrame links
 * the two: moving the pointer zeroes it, render turns 0 into 1, and animateSkill loads the effect
 * at 1, draws it from 11, then frees it and starts over.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class SkillPanel {

    private Image expImage;
    private Image smallNumImage;
    private Image effectImage;
    private Jim.Engine.SpriteAnimation lightEffect = null;
    private Jim.Engine.SpriteAnimation fireEffect = null;
    private Jim.Engine.SpriteAnimation iceEffect = null;
    private Jim.Engine.SpriteAnimation thunderEffect = null;
    private Sprite[] lightSprites = new Sprite[5];
    private Sprite[] fireSprites = new Sprite[4];
    private Sprite[] iceSprites = new Sprite[4];
    private Sprite[] thunderSprites = new Sprite[4];
    private Image skillImage = null;
    private Image pointerImage = null;
    private Image lightImage = null;
    public Image skillIconImage = null;
    /**
     * Experience needed per level, each five times the last, indexed by level - 1, so only levels
     * 1 to 6 have an entry.
     */
    public int[] expThresholds = {50, 250, 1250, 6250, 31250, 156250};
    /**
     * The constructor fills this from GameScreen2.skillLevelTable, and only there.
     */
    public int[] skillLevels = new int[4];
    /**
     * Pointer row in pixels: 0, 39, 78 or 117, one step of 39 per row.
     */
    private byte pointerOffset = 0;
    /**
     * Chosen skill, 0 to 3; it picks the icon cell in render and changes only on confirm.
     */
    public byte selectedSkill = 0;
    /**
     * Preview clock: 0 asks render to restart, 1 loads assets, 11 onward draws, and each skill's
     * end frame frees them.
     */
    private byte animFrame = 0;
    /**
     * Runs 1 to 4 in step with pointerOffset and chooses fire, ice, thunder or light in
     * animateSkill.
     */
    private byte skillIndex = 1;
    private short spareShortA;
    private short spareShortB;
   
    /**
     * Levels are copied once here, so later changes to GameScreen2.skillLevelTable do not reach
     * this panel.
     */
    public SkillPanel() {
        if (skillIconImage == null) {
            skillIconImage = Jim.Engine.DrawUtil.loadImage("skillicon");
        }
        for (int i = 0; i < 4; i++) {
            skillLevels[i] = GameScreen2.skillLevelTable[i];
        }
    }

    public void render(Graphics graphics) {
        graphics.fillRect(95, 175, 150, 120);
        if (animFrame == 0) {
            animFrame = 1;
        }
        GameScreen.hero.walkDown.setVisible(true);
        // A 240 by 320 content area puts the hero at (95, 145).
        GameScreen.hero.walkDown.setPosition((short) (Jim.Engine.GameCanvas.contentWidth / 2 - 25), (short) (Jim.Engine.GameCanvas.contentHeight / 2 - 15));
        GameScreen.hero.walkDown.advanceAnimation(5L);
        GameScreen.hero.walkDown.play((byte) 0, (byte) 1);
        GameScreen.hero.walkDown.paint(graphics);
        // The preview is drawn before the panel image, so the panel lies over it.
        animateSkill(graphics);
        Jim.Engine.DrawUtil.drawImageCentered(graphics, skillImage, 0, 0);
        // Bar width is experience * 100 / threshold, in integer division: 20 experience at level 1
        // gives 20 * 100 / 50 = 40.
        Jim.Engine.DrawUtil.drawImageClipped(graphics, expImage, 83, 40, 0, 0, GameScreen.playerStats.skillExp[0] * 100 / expThresholds[skillLevels[0] - 1], 5);
        Jim.Engine.DrawUtil.drawImageClipped(graphics, expImage, 83, 79, 0, 0, GameScreen.playerStats.skillExp[1] * 100 / expThresholds[skillLevels[1] - 1], 5);
        Jim.Engine.DrawUtil.drawImageClipped(graphics, expImage, 83, 117, 0, 0, GameScreen.playerStats.skillExp[2] * 100 / expThresholds[skillLevels[2] - 1], 5);
        Jim.Engine.DrawUtil.drawImageClipped(graphics, expImage, 83, 156, 0, 0, GameScreen.playerStats.skillExp[3] * 100 / expThresholds[skillLevels[3] - 1], 5);
        Jim.Engine.DrawUtil.drawImageCentered(graphics, pointerImage, 15, 14 + pointerOffset);
        // The source offset steps by 25 per skill, so selectedSkill 2 reads from 50.
        Jim.Engine.DrawUtil.drawImageClipped(graphics, skillIconImage, 65, 229, 25 * selectedSkill, 0, 25, 25);
        // These digits take levels from GameScreen.skillPanel, while the bars above use this
        // instance's skillLevels.
        Jim.Engine.DrawUtil.drawDigits(graphics, smallNumImage, GameScreen.skillPanel.skillLevels[0], 76, 19, 10, 3, (short) 10, (short) 11);
        Jim.Engine.DrawUtil.drawDigits(graphics, smallNumImage, GameScreen.skillPanel.skillLevels[1], 77, 58, 10, 3, (short) 10, (short) 11);
        Jim.Engine.DrawUtil.drawDigits(graphics, smallNumImage, GameScreen.skillPanel.skillLevels[2], 78, 96, 10, 3, (short) 10, (short) 11);
        Jim.Engine.DrawUtil.drawDigits(graphics, smallNumImage, GameScreen.skillPanel.skillLevels[3], 79, 135, 10, 3, (short) 10, (short) 11);
    }

    /**
     * Each image loads only while its field is null, so later calls cost nothing; skillImage is
     * dropped on leaving and so reloads on the next visit.
     */
    public void loadImages() {
        if (skillImage == null) {
            skillImage = Jim.Engine.DrawUtil.loadImage("skill");
        }
        if (expImage == null) {
            expImage = Jim.Engine.DrawUtil.loadImage("exp");
        }
        if (pointerImage == null) {
            pointerImage = Jim.Engine.DrawUtil.loadImage("skill_pointer");
        }
        if (smallNumImage == null) {
            smallNumImage = Jim.Engine.DrawUtil.loadImage("smallnum");
        }
    }

    /**
     * Keys 4 and 6 block all input here. Otherwise one key is acted on per call, checked in the
     * order 8, 2, 5, then 12 or 13 when keys 0, 1 and 3 are idle.
     */
    public void handleInput() {
        if (!Jim.Engine.GameCanvas.keyTriggered[4] && !Jim.Engine.GameCanvas.keyTriggered[6]) {
            // the pointer moves one row of 39 pixels per skill
            if (Jim.Engine.GameCanvas.keyTriggered[8]) {
                // 117 is the fourth row (3 * 39), so the pointer stops there; zeroing animFrame
                // restarts the preview for the new skill.
                if (pointerOffset < 117) {
                    pointerOffset += 39;
                    animFrame = 0;
                    skillIndex++;
                }
            } else if (Jim.Engine.GameCanvas.keyTriggered[2]) {
                if (pointerOffset > 0) {
                    pointerOffset -= 39;
                    animFrame = 0;
                    skillIndex--;
                }
            } else if (Jim.Engine.GameCanvas.keyTriggered[5]) {
                // spellType is always selectedSkill + 1. Any offset other than 0, 39 or 78
                // counts as the last row.
                if (pointerOffset == 0) {
                    selectedSkill = 0;
                    GameScreen.hud.spellType = 1;
                } else if (pointerOffset == 39) {
                    selectedSkill = 1;
                    GameScreen.hud.spellType = 2;
                } else if (pointerOffset == 78) {
                    selectedSkill = 2;
                    GameScreen.hud.spellType = 3;
                } else {
                    selectedSkill = 3;
                    GameScreen.hud.spellType = 4;
                }
            } else if (!Jim.Engine.GameCanvas.keyTriggered[0] && !Jim.Engine.GameCanvas.keyTriggered[1] && !Jim.Engine.GameCanvas.keyTriggered[3]) {
                // Key 12 confirms as key 5 does, but only when keys 0, 1 and 3 are not triggered.
                if (Jim.Engine.GameCanvas.keyTriggered[12]) {
                    if (pointerOffset == 0) {
                        selectedSkill = 0;
                        GameScreen.hud.spellType = 1;
                    } else if (pointerOffset == 39) {
                        selectedSkill = 1;
                        GameScreen.hud.spellType = 2;
                    } else if (pointerOffset == 78) {
                        selectedSkill = 2;
                        GameScreen.hud.spellType = 3;
                    } else {
                        selectedSkill = 3;
                        GameScreen.hud.spellType = 4;
                    }
                } else if (Jim.Engine.GameCanvas.keyTriggered[13]) {
                    // Leaving returns to state 4, swaps the preview music for track 1 and drops
                    // skillImage; the other images stay loaded.
                    Jim.Engine.GameCanvas.setState((byte) 4);
                    Jim.Engine.GameCanvas.sound.stop();
                    Jim.Engine.GameCanvas.playTrack(1, -1);
                    GameScreen.menuOpen = false;
                    this.skillImage = null;
                }
            }
        }
    }

    /**
     * Called once per render frame. At animFrame 1 it loads the chosen effect's image, sprites and
     * frame file and starts that skill's track; from frame 11 it draws until the skill's end
     * frame, then frees everything and resets, so the preview loops and its music restarts each
     * cycle.
     */
    public void animateSkill(Graphics graphics) {
        if (animFrame == 1) {
            switch (skillIndex) {
                case 1:
                    effectImage = Jim.Engine.DrawUtil.loadImage("fire");
                    for (int i = 0; i < 4; i++) {
                        fireSprites[i] = new Sprite(effectImage, 45, 100);
                    }
                    // If reading the frame file throws, the exception is swallowed and the effect
                    // field keeps its earlier value.
                    try {
                        fireEffect = new Jim.Engine.SpriteAnimation(fireSprites, "/images/fire.j2frame");
                        fireEffect.setHitBox(70, 130, 100, 100);
                    } catch (IOException ex) {
                    }
                    Jim.Engine.GameCanvas.sound.stop();
                    Jim.Engine.GameCanvas.playTrack(6, -1);
                    break;
                case 2:
                    effectImage = Jim.Engine.DrawUtil.loadImage("ice");
                    for (int i = 0; i < 4; i++) {
                        iceSprites[i] = new Sprite(effectImage, 60, 140);
                    }
                    try {
                        iceEffect = new Jim.Engine.SpriteAnimation(iceSprites, "/images/ice.j2frame");
                        iceEffect.setHitBox(65, 130, 110, 100);
                    } catch (IOException ex) {
                    }
                    Jim.Engine.GameCanvas.sound.stop();
                    Jim.Engine.GameCanvas.playTrack(7, -1);
                    break;
                case 3:
                    effectImage = Jim.Engine.DrawUtil.loadImage("thunder");
                    for (int i = 0; i < 4; i++) {
                        thunderSprites[i] = new Sprite(effectImage, 47, 320);
                    }
                    try {
                        thunderEffect = new Jim.Engine.SpriteAnimation(thunderSprites, "/images/thunder.j2frame");
                        thunderEffect.setHitBox(70, 130, 100, 100);
                    } catch (IOException ex) {
                    }
                    Jim.Engine.GameCanvas.sound.stop();
                    Jim.Engine.GameCanvas.playTrack(8, -1);
                    break;
                case 4:
                    effectImage = Jim.Engine.DrawUtil.loadImage("linelight");
                    lightImage = Jim.Engine.DrawUtil.loadImage("light");
                    // Light alone uses two images and five sprites, the second cut as 160 by 160,
                    // so its cleanup clears five slots.
                    lightSprites[0] = new Sprite(effectImage, 30, 282);
                    lightSprites[1] = new Sprite(lightImage, 160, 160);
                    lightSprites[2] = new Sprite(effectImage, 30, 282);
                    lightSprites[3] = new Sprite(effectImage, 30, 282);
                    lightSprites[4] = new Sprite(effectImage, 30, 282);
                    try {
                        lightEffect = new Jim.Engine.SpriteAnimation(lightSprites, "/images/light.j2frame");
                        lightEffect.setHitBox(70, 130, 100, 100);
                    } catch (IOException ex) {
                    }
                    Jim.Engine.GameCanvas.sound.stop();
                    Jim.Engine.GameCanvas.playTrack(9, -1);
                    break;
            }
        }
        // Frames 2 to 10 draw no effect. End frames 33, 31, 29 and 20 leave 22, 20, 18 and 9 drawn
        // frames for fire, ice, thunder and light.
        if (animFrame > 10) {
            switch (skillIndex) {
                case 1:
                    if (animFrame == 33) {
                        animFrame = 0;
                        Jim.Engine.GameCanvas.setKeyHeld((byte) 0, false);
                        Jim.Engine.GameCanvas.setKeyHeld((byte) 1, false);
                        for (int i = 0; i < 4; i++) {
                            fireSprites[i] = null;
                        }
                        effectImage = null;
                        fireEffect = null;
                        // References are dropped before the collector runs, so the effect image
                        // can be reclaimed before the next load.
                        System.gc();
                    } else {
                        fireEffect.setPosition((short) 50, (short) 60);
                        fireEffect.advanceAnimation(5L);
                        fireEffect.play((byte) 0, (byte) 1);
                        fireEffect.paint(graphics);
                    }
                    break;
                case 2:
                    if (animFrame == 31) {
                        animFrame = 0;
                        Jim.Engine.GameCanvas.setKeyHeld((byte) 0, false);
                        Jim.Engine.GameCanvas.setKeyHeld((byte) 1, false);
                        for (int i = 0; i < 4; i++) {
                            iceSprites[i] = null;
                        }
                        effectImage = null;
                        iceEffect = null;
                        System.gc();
                    } else {
                        iceEffect.setPosition((short) 47, (short) 40);
                        iceEffect.advanceAnimation(5L);
                        iceEffect.play((byte) 0, (byte) 1);
                        iceEffect.paint(graphics);
                    }
                    break;
                case 3:
                    if (animFrame == 29) {
                        animFrame = 0;
                        Jim.Engine.GameCanvas.setKeyHeld((byte) 0, false);
                        Jim.Engine.GameCanvas.setKeyHeld((byte) 1, false);
                        for (int i = 0; i < 4; i++) {
                            thunderSprites[i] = null;
                        }
                        effectImage = null;
                        thunderEffect = null;
                        System.gc();
                    } else {
                        thunderEffect.setPosition((short) 47, (short) 40);
                        thunderEffect.advanceAnimation(5L);
                        thunderEffect.play((byte) 0, (byte) 1);
                        thunderEffect.paint(graphics);
                    }
                    break;
                case 4:
                    if (animFrame == 20) {
                        animFrame = 0;
                        Jim.Engine.GameCanvas.setKeyHeld((byte) 0, false);
                        Jim.Engine.GameCanvas.setKeyHeld((byte) 1, false);
                        for (int i = 0; i < 5; i++) {
                            lightSprites[i] = null;
                        }
                        effectImage = null;
                        lightImage = null;
                        lightEffect = null;
                        System.gc();
                    } else {
                        lightEffect.setPosition((short) 47, (short) 40);
                        lightEffect.advanceAnimation(5L);
                        lightEffect.play((byte) 0, (byte) 1);
                        lightEffect.paint(graphics);
                    }
                    break;
            }
        }
        // This runs on every path, so a reset to 0 becomes 1 and the next call reloads.
        animFrame++;
    }
}
