/*
 * Runs the title screen as a small state machine: update advances timers and the slide,
 * handleInput reacts to keys, and paint draws the current state. State 4 asks whether to turn
 * sound on, state 0 slides the title in from the left, state 1 flashes white, state 2 is the
 * five-item menu, state 3 shows help, and state 5 draws a loading screen and hands control to
 * GameCanvas state 4. Images are loaded and dropped as states change, so the menu background and
 * title are not held alongside the help art.
 */
import Jim.Engine.DrawUtil;
import Jim.Engine.GameCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TitleMenu {

    private byte state;
    private Image menuBackground = null;
    private Image titleImage = null;
    private Image titleLightImage = null;
    private Image arrowImage = null;
    private Image titleWordImage = null;
    private Image helpImage = null;
    private Image headImage = null;
    private Image loadImage = null;
    /**
     * positions[0] holds the title's current x, target x and y; positions[1][0] is the y of the
     * menu row; positions[2] holds the load image y and text y, filled just before state 5.
     */
    private int[][] positions;
    /**
     * Source cut sizes in pixels, as paint uses them: title frame 210x110, light frame 55x55,
     * arrow 25x30, menu word 80x25 and head frame 80x80.
     */
    private int[] sizes;
    private byte selected;
    private int frame;

    public TitleMenu(byte menuType) {
        positions = new int[3][3];
        sizes = new int[10];
        sizes[0] = 210;
        sizes[1] = 110;
        sizes[2] = 55;
        sizes[3] = 55;
        sizes[4] = 25;
        sizes[5] = 30;
        sizes[6] = 80;
        sizes[7] = 25;
        sizes[8] = 80;
        sizes[9] = 80;
        frame = 0;
        // Menu type 0 opens on the sound prompt with sound off; any other value starts the
        // slide-in at state 0.
        if (menuType == 0) {
            state = 4;
            GameCanvas.sound.enabled = false;
        } else {
            state = 0;
        }
        GameCanvas.sound.stopIfDisabled();
        GameCanvas.playTrack(0, -1);
        selected = 0;
        // The title starts one full width off the left edge and slides to the centred x
        // (logicalWidth - 210) / 2, at y 10 pixels above mid-height.
        positions[0][0] = -sizes[0];
        positions[0][1] = (GameConfig.logicalWidth - sizes[0]) / 2;
        positions[0][2] = (GameConfig.logicalHeight / 2) - 10;
        positions[1][0] = 263;
        menuBackground = DrawUtil.loadImage("menubk");
        titleImage = DrawUtil.loadImage("title");
        titleLightImage = DrawUtil.loadImage("title_light");
        arrowImage = DrawUtil.loadImage("arrow");
        titleWordImage = DrawUtil.loadImage("title_word");
    }

    public void paint(Graphics g) {
        switch (state) {
            case 0:
                DrawUtil.drawImageCentered(g, menuBackground, 0, 0);
                DrawUtil.drawImageClipped(g, titleImage, positions[0][0], positions[0][2], 0, 0, sizes[0], sizes[1]);
                break;
            case 1:
                g.setColor(255, 255, 255);
                DrawUtil.fillRectOffset(g, 0, 0, GameConfig.logicalWidth, GameConfig.logicalHeight);
                break;
            case 2: {
                DrawUtil.drawImageCentered(g, menuBackground, 0, 0);
                // The title alternates between its two 110-pixel rows every 6 frames, and the
                // light cycles through 4 cells of 55 pixels, one per 3 frames.
                if (frame % 12 < 6) {
                    DrawUtil.drawImageClipped(g, titleImage, -1000, positions[0][2], 0, sizes[1], sizes[0], sizes[1]);
                } else {
                    DrawUtil.drawImageClipped(g, titleImage, -1000, positions[0][2], 0, 0, sizes[0], sizes[1]);
                }
                DrawUtil.drawImageClipped(g, titleLightImage, -5, positions[0][2], (frame % 12 / 3) * sizes[2], 0, sizes[2], sizes[3]);
                // Choices 0 to 2 show word rows 0 to 2; choice 3 shows row 4 while sound is on and
                // row 3 while it is off; choice 4 shows row 5.
                if (selected < 3) {
                    DrawUtil.drawImageClipped(g, titleWordImage, -1000, positions[1][0], 0, selected * sizes[7], sizes[6], sizes[7]);
                } else if (selected == 3) {
                    if (GameCanvas.sound.enabled) {
                        DrawUtil.drawImageClipped(g, titleWordImage, -1000, positions[1][0], 0, 4 * sizes[7], sizes[6], sizes[7]);
                    } else {
                        DrawUtil.drawImageClipped(g, titleWordImage, -1000, positions[1][0], 0, 3 * sizes[7], sizes[6], sizes[7]);
                    }
                } else {
                    DrawUtil.drawImageClipped(g, titleWordImage, -1000, positions[1][0], 0, 5 * sizes[7], sizes[6], sizes[7]);
                }
                int offset;
                // The arrows move 2 pixels inward for 4 frames out of every 8; the left one is cut
                // from x 0 of the strip and the right one from x 25.
                if (frame % 8 < 4) {
                    offset = 0;
                } else {
                    offset = 2;
                }
                DrawUtil.drawImageClipped(g, arrowImage, (GameConfig.logicalWidth / 4) - sizes[4] + offset, positions[1][0], 0, 0, sizes[4], sizes[5]);
                DrawUtil.drawImageClipped(g, arrowImage, (GameConfig.logicalWidth / 4 * 3) - offset, positions[1][0], sizes[4], 0, sizes[4], sizes[5]);
                break;
            }
            case 3:
                DrawUtil.drawImageCentered(g, helpImage, 0, 0);
                // The head frame changes every 7 frames, and its x shifts by one pixel with it.
                if (frame % 14 < 7) {
                    DrawUtil.drawImageClipped(g, headImage, GameConfig.logicalWidth - 4 - sizes[8], 5, 0, 0, sizes[8], sizes[9]);
                } else {
                    DrawUtil.drawImageClipped(g, headImage, GameConfig.logicalWidth - 5 - sizes[8], 5, sizes[8], 0, sizes[8], sizes[9]);
                }
                break;
            case 4: {
                g.setColor(0, 0, 0);
                DrawUtil.fillRectOffset(g, 0, 0, GameConfig.logicalWidth, GameConfig.logicalHeight);
                g.setColor(255, 255, 255);
                // A white band two word rows tall, 50 pixels, is centred vertically behind the
                // choice: row 3 for choice 0 and row 4 for choice 1.
                DrawUtil.fillRectOffset(g, 0, (GameConfig.logicalHeight / 2) - sizes[7], GameConfig.logicalWidth, sizes[7] * 2);
                if (selected == 0) {
                    DrawUtil.drawImageClipped(g, titleWordImage, -1000, -1000, 0, 3 * sizes[7], sizes[6], sizes[7]);
                } else {
                    DrawUtil.drawImageClipped(g, titleWordImage, -1000, -1000, 0, 4 * sizes[7], sizes[6], sizes[7]);
                }
                int offset;
                if (frame % 8 < 4) {
                    offset = 0;
                } else {
                    offset = 2;
                }
                DrawUtil.drawImageClipped(g, arrowImage, (GameConfig.logicalWidth / 4) - sizes[4] + offset, -1000, 0, 0, sizes[4], sizes[5]);
                DrawUtil.drawImageClipped(g, arrowImage, (GameConfig.logicalWidth / 4 * 3) - offset, -1000, sizes[4], 0, sizes[4], sizes[5]);
                break;
            }
            case 5:
                g.setColor(0, 0, 0);
                DrawUtil.fillRectOffset(g, 0, 0, GameConfig.logicalWidth, GameConfig.logicalHeight);
                // The head sits 10 pixels above the load image and the text sits below it, using
                // the values set when the menu chose to load.
                DrawUtil.drawImageClipped(g, headImage, -1000, positions[2][0] - 10 - sizes[9], 0, 0, sizes[8], sizes[9]);
                DrawUtil.drawImageCentered(g, loadImage, -1000, positions[2][0]);
                g.setColor(255, 255, 255);
                DrawUtil.drawString(g, "讀取中", -1000, positions[2][1]);
                // Painting this state flags GameScreen2 for initialisation and switches GameCanvas
                // to state 4.
                GameScreen2.screenNeedsInit = true;
                GameCanvas.setState((byte) 4);
                break;
        }
    }

    public void update() {
        switch (state) {
            case 0:
                // Before arrival the title advances 10 here and 10 more below, 20 per update; on
                // arrival it is clamped to the target and the flash starts.
                positions[0][0] += 10;
                if (positions[0][0] >= positions[0][1]) {
                    positions[0][0] = positions[0][1];
                    frame = 0;
                    state = 1;
                    break;
                } else {
                    positions[0][0] += 10;
                    return;
                }
            case 1:
                frame++;
                // The white flash lasts 5 updates, then the menu appears with its frame counter
                // restarted.
                if (frame == 5) {
                    state = 2;
                    frame = 0;
                }
                break;
            case 2:
                frame++;
                break;
            case 3:
                frame++;
                break;
            case 4:
                frame++;
                break;
        }
    }

    public void handleInput() {
        switch (state) {
            case 2:
                // Index 4 steps the choice back and index 6 steps it forward, wrapping across
                // choices 0 to 4; indices 5, 10 and 12 all confirm.
                if (GameCanvas.keyTriggered[4]) {
                    selected--;
                    if (selected < 0) {
                        selected = 4;
                    }
                } else if (GameCanvas.keyTriggered[6]) {
                    selected++;
                    if (selected > 4) {
                        selected = 0;
                    }
                } else if (GameCanvas.keyTriggered[5] || GameCanvas.keyTriggered[10] || GameCanvas.keyTriggered[12]) {
                    switch (selected) {
                        case 0:
                            // New game: sets the gold, the level and the bag count, clears the
                            // 24x6 bag table, copies the 5x5 grid from GameConfig.stageConfigs and
                            // sets the 4 skill levels to 1 with zero experience, then goes on to
                            // loading.
                            GameScreen2.savedGold = 1000;
                            GameScreen2.currentLevel = 1;
                            GameScreen2.bagCount = 2;
                            for (int i = 0; i < 24; i++) {
                                for (int j = 0; j < 6; j++) {
                                    GameScreen2.bagTable[i][j] = 0;
                                }
                            }
                            for (int i = 0; i < 5; i++) {
                                for (int j = 0; j < 5; j++) {
                                    GameScreen2.gridTable[i][j] = GameConfig.stageConfigs[i][j];
                                }
                            }
                            for (int i = 0; i < 4; i++) {
                                GameScreen2.skillLevelTable[i] = 1;
                                GameScreen2.skillExpTable[i] = 0;
                            }
                            break;
                        // Choice 1 leaves the GameScreen2 values as they are and goes straight to
                        // loading.
                        case 1:
                            break;
                        case 2:
                            // The background and title are dropped and collected before the help
                            // art loads, and leaving help reverses this.
                            menuBackground = null;
                            titleImage = null;
                            System.gc();
                            helpImage = DrawUtil.loadImage("help");
                            headImage = DrawUtil.loadImage("head");
                            frame = 0;
                            state = 3;
                            return;
                        case 3:
                            // Turning sound on calls stopIfDisabled and restarts track 0; turning
                            // it off calls only stopIfDisabled.
                            GameCanvas.sound.enabled = !GameCanvas.sound.enabled;
                            if (GameCanvas.sound.enabled) {
                                GameCanvas.sound.stopIfDisabled();
                                GameCanvas.playTrack(0, -1);
                            } else {
                                GameCanvas.sound.enabled = false;
                                GameCanvas.sound.stopIfDisabled();
                            }
                            return;
                        case 4:
                            // Choice 4 switches GameCanvas to state 8 without loading.
                            GameCanvas.setState((byte) 8);
                            return;
                        default:
                            return;
                    }
                    // These images and positions[2] must exist before state 5 is painted. The load
                    // image is centred in logicalHeight with the text 10 pixels below it.
                    headImage = DrawUtil.loadImage("head");
                    loadImage = DrawUtil.loadImage("load");
                    positions[2][0] = (GameConfig.logicalHeight - loadImage.getHeight()) / 2;
                    positions[2][1] = positions[2][0] + 10 + loadImage.getHeight();
                    state = 5;
                    return;
                }
                return;
            case 3:
                // Help closes once GameCanvas.keyAccepted reads false.
                if (!GameCanvas.keyAccepted) {
                    helpImage = null;
                    headImage = null;
                    System.gc();
                    menuBackground = DrawUtil.loadImage("menubk");
                    titleImage = DrawUtil.loadImage("title");
                    state = 2;
                    frame = 0;
                    return;
                }
                return;
            case 4:
                // The sound prompt has two choices: 0 turns sound on and 1 turns it off. Either
                // way track 0 is started and the slide-in begins with the selection reset.
                if (GameCanvas.keyTriggered[4]) {
                    selected--;
                    if (selected < 0) {
                        selected = 1;
                    }
                } else if (GameCanvas.keyTriggered[6]) {
                    selected++;
                    if (selected > 1) {
                        selected = 0;
                    }
                } else if (GameCanvas.keyTriggered[5] || GameCanvas.keyTriggered[10] || GameCanvas.keyTriggered[12]) {
                    switch (selected) {
                        case 0:
                            GameCanvas.sound.enabled = true;
                            break;
                        case 1:
                            GameCanvas.sound.enabled = false;
                            break;
                    }
                    GameCanvas.sound.stopIfDisabled();
                    GameCanvas.playTrack(0, -1);
                    selected = 0;
                    state = 0;
                    return;
                }
                return;
        }
    }
}
