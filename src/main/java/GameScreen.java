/*
 * Runs the in-game screen. It builds the shared world objects, generates a tile map, and paints
 * that map into an off-screen back buffer only when redrawNeeded is set. Each paint then copies
 * the buffer and draws the level, hero and HUD on top. handleInput turns key triggers into facing,
 * hero state, potion use, menu navigation, death-screen choices and progress saves. update moves
 * the hero by moveStep after checking tileGrid walls and live monsters. Most state is static so
 * other classes can read it, and the constructor must create every shared object before
 * restartGame and createBackBuffer run.
 */
import Jim.Engine.DrawUtil;
import Jim.Engine.GameCanvas;
import Jim.Engine.SoundPlayer;
import Jim.Engine.SpriteAnimation;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen {
  /**
   * Graphics of backBuffer. drawMap writes tiles through it, and paint copies the finished buffer
   * to the screen.
   */
  public static Graphics backGraphics;
  public static Image backBuffer;
  /**
   * Every use in this class reads only index 0 (32 pixels) as the side of a square tile.
   */
  public int[] tileSize;
  /**
   * Holds a MapGenerator only while a map is being generated. restartGame and loadLevel set it
   * back to null right after reading its results.
   */
  public MapGenerator mapBuilder = null;

  public static BagScreen inventory;
  public static PlayerStats playerStats;
  public static boolean paused;
  /**
   * Death-screen choice: 0 for the left option, 1 for the right one. It is read when fire is
   * pressed while deathPhase is 2.
   */
  private byte menuSelection;
  /**
   * While paused, handleInput treats 1 as waiting for key release and 2 as choosing an option. It
   * resets the value to 0 when play resumes.
   */
  public static byte deathPhase;
  public static GameHud hud;
  /**
   * Screen position of the exit tile without the shake shift, recorded each time drawMap draws it.
   */
  public static short exitX;
  public static short exitY;
  public static Image exitImage;
  private Image floorImage1;
  private Image floorImage2;
  private Image floorImage3;
  private Image floorImage4;
  private Image floorImage5;
  private Image floorImage6;
  private Image floorImage7;
  public boolean helpShown;
  private Image helpImage;
  public static boolean levelReset;
  /**
   * When true, drawMap animates the exit tile through frames chosen by hud.keyBlinkTimer.
   * restartGame and loadLevel clear it.
   */
  public static boolean exitActive;
  /**
   * Direction code matching the key index that set it: 2 up, 8 down, 4 left, 6 right. update uses
   * it to pick the wall and monster checks.
   */
  public static byte facing;
  public static boolean menuOpen;
  private Image menu2Image;
  private Image menuBackImage;
  private Image menuPointerImage;
  private Image menuImage;
  public static Level level;
  /**
   * Map scroll in pixels, never raised above 0 by update. offsetX only scrolls while it is above
   * -720, and offsetY while it is above -960 (30 tiles of 32).
   */
  public static int offsetX;
  public static int offsetY;
  /**
   * Pixel offset of the menu pointer, stepping by 59 through 0, 59, 118 and 177 for four entries.
   * Its value also selects the entry on fire.
   */
  private short menuCursor;
  public static PlayerAvatar hero = null;
  /**
   * Hero displacement from the scrolled position. update changes it instead of the offset when the
   * map is at a scroll limit or when it is already nonzero, so scrolling resumes only once it
   * returns to 0.
   */
  public static int heroX;
  public static int heroY;
  /**
   * Hero position in map pixels, recomputed by update before each move from the offsets,
   * heroX/heroY and the content size.
   */
  public static int playerPixelX;
  public static int playerPixelY;
  public int spareCounter;
  public int drawCounter;
  public BagShopScreen shopScreen = null;
  /**
   * Screen position of the shop tile, recorded by drawMap. handleInput tests the hero against it
   * with shopY shifted up by 30.
   */
  private short shopX;
  private short shopY;
  private Image shopImage;
  public static SkillPanel skillPanel;
  private Image soundOnImage;
  /**
   * Pixels moved per update while a direction is held. It is also the look-ahead distance for the
   * wall checks.
   */
  public byte moveStep;

  public static int levelNumber;
  public boolean submenuOpen;
  /**
   * Map indexed [row][column], 40 rows by 30 columns. Value 0 is the only tile update lets the
   * hero enter, and drawMap picks an image per value.
   */
  public static byte[][] tileGrid;
  /**
   * Set whenever the back buffer is stale. paint redraws the map once and clears it, so forgetting
   * to set it leaves the old tiles on screen.
   */
  public static boolean redrawNeeded;

  static {
    GameScreen.level = null;
    GameScreen.hud = null;
    GameScreen.inventory = null;
    GameScreen.playerStats = null;
    GameScreen.skillPanel = null;
    GameScreen.levelNumber = GameScreen2.currentLevel;
    GameScreen.exitImage = null;
    // Starts as an all-zero grid so code reading tileGrid has an array before the first map is
    // generated.
    GameScreen.tileGrid = new byte[40][30];
    GameScreen.facing = 8;
    GameScreen.menuOpen = false;
    GameScreen.paused = false;
    GameScreen.exitActive = false;
    GameScreen.levelReset = false;
    GameScreen.deathPhase = 0;
    GameScreen.redrawNeeded = true;
    GameScreen.backBuffer = null;
    GameScreen.backGraphics = null;
  }

  /**
   * Loads the tile images, starts music track 1, creates the shared world objects and then builds
   * the first map.
   */
  public GameScreen() {
    this.floorImage1 = null;
    this.floorImage2 = null;
    this.floorImage3 = null;
    this.floorImage4 = null;
    this.floorImage5 = null;
    this.floorImage6 = null;
    this.floorImage7 = null;
    this.shopImage = null;
    this.menuImage = null;
    this.menu2Image = null;
    this.menuBackImage = null;
    this.menuPointerImage = null;
    this.helpImage = null;
    this.soundOnImage = null;
    this.moveStep = 8;
    this.submenuOpen = false;
    this.helpShown = false;
    this.menuSelection = 0;
    this.menuCursor = 0;
    // 32-pixel tiles give 30 × 32 = 960 and 40 × 32 = 1280, matching the last two arguments of
    // generateMap.
    this.tileSize = new int[] { 32, 32 };
    this.floorImage1 = DrawUtil.loadImage("floor1");
    this.floorImage2 = DrawUtil.loadImage("floor2");
    this.floorImage3 = DrawUtil.loadImage("floor3");
    this.floorImage4 = DrawUtil.loadImage("floor4");
    this.floorImage5 = DrawUtil.loadImage("floor5");
    this.floorImage6 = DrawUtil.loadImage("floor6");
    this.floorImage7 = DrawUtil.loadImage("floor7");
    GameScreen.exitImage = DrawUtil.loadImage("exit");
    this.shopImage = DrawUtil.loadImage("shop");
    GameCanvas.sound.stopIfDisabled();
    GameCanvas.playTrack(1, -1);
    // Each game starts at the saved level; the static initializer runs only for the first one.
    GameScreen.levelNumber = GameScreen2.currentLevel;
    // restartGame reads hero, level, hud, playerStats, inventory and skillPanel, so all of them
    // must exist before it is called.
    GameScreen.hero = new PlayerAvatar();
    GameScreen.level = new Level(10, 0);
    GameScreen.hud = new GameHud();
    GameScreen.playerStats = new PlayerStats();
    GameScreen.inventory = new BagScreen();
    GameScreen.skillPanel = new SkillPanel();
    GameScreen.offsetY = 0;
    GameScreen.offsetX = 0;
    // restartGame first copies the fresh objects' values into the GameScreen2 save tables and
    // writes the record, then generates a map and places the monsters.
    this.restartGame();
    GameScreen.redrawNeeded = true;
    // paint draws backBuffer, so the buffer must exist before the first paint. drawMap runs on
    // that paint because redrawNeeded was just set.
    this.createBackBuffer();
  }

  /**
   * Creates a screen-sized image and clears it to black. drawMap never clears it, so any tile
   * value it skips keeps whatever pixels were already there.
   */
  public void createBackBuffer() {
    GameScreen.backBuffer = Image.createImage(GameScreen2.screenWidth,
                                              GameScreen2.screenHeight);
    GameScreen.backGraphics = GameScreen.backBuffer.getGraphics();
    GameScreen.backGraphics.setColor(0);
    GameScreen.backGraphics.fillRect(0, 0, GameScreen2.screenWidth,
                                     GameScreen2.screenHeight);
  }

  /**
   * Clears a fixed 240 × 320 area, then copies the back buffer, rebuilding it first if
   * redrawNeeded is set. Game logic (attacks, HUD, hero) advances only when neither menuOpen nor
   * paused is set.
   */
  public void paint(final Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, 240, 320);
    if (GameScreen.redrawNeeded) {
      this.drawMap();
      GameScreen.redrawNeeded = false;
    }
    g.drawImage(GameScreen.backBuffer, 0, 0, 0);
    // During play the updates run before drawing, so each frame shows the results of this frame's
    // update.
    if (!GameScreen.menuOpen && !GameScreen.paused) {
      GameScreen.level.updateAttacks();
      GameScreen.hud.update();
      GameScreen.hero.update();
      GameScreen.playerStats.drawSlots(g);
      GameScreen.level.updateAndDraw(g);
      GameScreen.hero.render(g);
      GameScreen.hud.render(g);
    } else if (this.helpShown) {
      DrawUtil.drawImageCentered(g, this.helpImage, 0, 0);
    } else {
      GameScreen.level.updateAndDraw(g);
      GameScreen.hero.render(g);
      GameScreen.hud.render(g);
      if (this.submenuOpen) {
        this.drawOptionsMenu(g);
      } else if (GameScreen.menuOpen) {
        this.drawMenu(g);
      }
    }
  }

  /**
   * Reloads the three menu images on every call, since handleInput sets them to null when leaving
   * the menu.
   */
  public void drawMenu(final Graphics g) {
    this.menuImage = DrawUtil.loadImage("menu");
    this.menuPointerImage = DrawUtil.loadImage("menu_pointer");
    this.menuBackImage = DrawUtil.loadImage("menu_back");
    DrawUtil.drawImageCentered(g, this.menuBackImage, 0, 200);
    // The pointer's x position is 9 plus the cursor, so the second entry (cursor 59) puts it at x
    // 68.
    DrawUtil.drawImageCentered(g, this.menuPointerImage, 9 + this.menuCursor,
                               210);
    DrawUtil.drawImageCentered(g, this.menuImage, 0, 222);
  }

  /**
   * Same layout as drawMenu with the options image. soundOnImage is loaded and drawn at x 105 only
   * while sound is enabled.
   */
  public void drawOptionsMenu(final Graphics g) {
    this.menu2Image = DrawUtil.loadImage("menu2");
    this.menuPointerImage = DrawUtil.loadImage("menu_pointer");
    this.menuBackImage = DrawUtil.loadImage("menu_back");
    DrawUtil.drawImageCentered(g, this.menuBackImage, 0, 200);
    DrawUtil.drawImageCentered(g, this.menuPointerImage, 9 + this.menuCursor,
                               210);
    DrawUtil.drawImageCentered(g, this.menu2Image, 0, 222);
    if (GameCanvas.sound.enabled) {
      this.soundOnImage = DrawUtil.loadImage("soundon");
      DrawUtil.drawImageCentered(g, this.soundOnImage, 105, 222);
    } else {
      this.soundOnImage = null;
    }
  }

  /**
   * Drops every shared world object and resets levelNumber to the saved level. A new GameScreen
   * must be constructed before paint or update is used again, because both dereference these
   * objects.
   */
  public void releaseResources() {
    this.mapBuilder = null;
    GameScreen.hero = null;
    GameScreen.level = null;
    GameScreen.hud = null;
    GameScreen.inventory = null;
    GameScreen.playerStats = null;
    GameScreen.skillPanel = null;
    this.shopScreen = null;
    System.gc();
    GameScreen.levelNumber = GameScreen2.currentLevel;
  }

  /**
   * Runs a pending level change first, then moves the hero one step in the facing direction while
   * a move key is held and no menu or pause is active.
   */
  public void update() {
    // levelReset is cleared by loadLevel, so the next level is built only once.
    if (GameScreen.levelReset) {
      this.loadLevel();
    }
    if (GameCanvas.moveHeld && !GameScreen.menuOpen && !GameScreen.paused) {
      // For example, with offsetX −64, heroX 0 and contentWidth 240, the result is 64 + 120 − 10 =
      // 174. restartGame subtracts the same 10 from the start X.
      GameScreen.playerPixelX = -GameScreen.offsetX + GameScreen.heroX +
          GameCanvas.contentWidth / 2 - 10;
      GameScreen.playerPixelY = -GameScreen.offsetY + GameScreen.heroY +
          GameCanvas.contentHeight / 2;
      switch (GameScreen.facing) {
        case 2: {
          // Moving up is blocked if the tile 8 pixels above is nonzero at either the hero's left x
          // or its x plus half a tile (16).
          if ((GameScreen.tileGrid[(GameScreen.playerPixelY - this.moveStep) /
              this.tileSize[0]][GameScreen.playerPixelX / this.tileSize[0]] !=
              0) ||
              (GameScreen.tileGrid[(GameScreen.playerPixelY - this.moveStep) /
                  this.tileSize[0]][(GameScreen.playerPixelX +
                                     this.tileSize[0] / 2) / this.tileSize[0]] !=
               0)) {
            break;
          }
          // Marks the buffer stale before the monster check, so it is redrawn even when a monster
          // stops the move.
          GameScreen.redrawNeeded = true;
          final boolean moveOk = this.isPathClear(GameScreen.level.idleActors,
                                                  (byte) 0,
                                                  GameScreen.level.monsterCount,
                                                  (byte) 2);
          if (moveOk) {
            // At offsetY −8 with heroY 0, one step scrolls to 0. The next step finds offsetY not
            // below 0 and moves heroY to −8 instead.
            if (GameScreen.offsetY < 0) {
              if (GameScreen.heroY == 0) {
                GameScreen.offsetY += this.moveStep;
              } else {
                GameScreen.heroY -= this.moveStep;
              }
            } else {
              GameScreen.heroY -= this.moveStep;
            }
          }
          break;
        }
        case 8: {
          if ((GameScreen.tileGrid[(GameScreen.playerPixelY + this.moveStep) /
              this.tileSize[0]][GameScreen.playerPixelX / this.tileSize[0]] !=
              0) ||
              (GameScreen.tileGrid[(GameScreen.playerPixelY + this.moveStep) /
                  this.tileSize[0]][(GameScreen.playerPixelX +
                                     this.tileSize[0] / 2) / this.tileSize[0]] !=
               0)) {
            break;
          }
          GameScreen.redrawNeeded = true;
          final boolean moveOk = this.isPathClear(GameScreen.level.idleActors,
                                                  (byte) 0,
                                                  GameScreen.level.monsterCount,
                                                  (byte) 8);
          if (moveOk) {
            // The lower scroll limit is −32 × 30 = −960. Past it the hero itself moves down.
            if (GameScreen.offsetY > -this.tileSize[0] * 30) {
              if (GameScreen.heroY == 0) {
                GameScreen.offsetY -= this.moveStep;
              } else {
                GameScreen.heroY += this.moveStep;
              }
            } else {
              GameScreen.heroY += this.moveStep;
            }
          }
          break;
        }
        case 6: {
          // The right check looks at a single point: the x 8 pixels ahead plus half a tile, on the
          // hero's current row.
          if (GameScreen.tileGrid[GameScreen.playerPixelY / this.tileSize[0]][
              (GameScreen.playerPixelX + this.moveStep + this.tileSize[0] / 2) /
              this.tileSize[0]] ==
              0) {
            GameScreen.redrawNeeded = true;
            final boolean moveOk = this.isPathClear(GameScreen.level.idleActors,
                                                    (byte) 0,
                                                    GameScreen.level.monsterCount,
                                                    (byte) 6);
            if (moveOk) {
              // At the right scroll limit heroX grows. For example, heroX −16 moving back toward
              // the map's interior becomes −8 and then 0, after which offsetX scrolls again.
              if (GameScreen.offsetX > -720) {
                if (GameScreen.heroX == 0) {
                  GameScreen.offsetX -= this.moveStep;
                } else {
                  GameScreen.heroX += this.moveStep;
                }
              } else {
                GameScreen.heroX += this.moveStep;
              }
            }
          }
          break;
        }
        case 4: {
          // The left check uses the x 8 pixels to the left, with no half-tile adjustment.
          if (GameScreen.tileGrid[GameScreen.playerPixelY / this.tileSize[0]][
              (GameScreen.playerPixelX - this.moveStep) /
              this.tileSize[0]] ==
              0) {
            GameScreen.redrawNeeded = true;
            final boolean moveOk = this.isPathClear(GameScreen.level.idleActors,
                                                    (byte) 0,
                                                    GameScreen.level.monsterCount,
                                                    (byte) 4);
            if (moveOk) {
              if (GameScreen.offsetX < 0) {
                if (GameScreen.heroX == 0) {
                  GameScreen.offsetX += this.moveStep;
                } else {
                  GameScreen.heroX -= this.moveStep;
                }
              } else {
                GameScreen.heroX -= this.moveStep;
              }
            }
          }
        }
      }
    }
  }

  /**
   * Saves progress, then rebuilds the current level without advancing levelNumber. Its second half
   * matches loadLevel step for step.
   */
  public void restartGame() {
    GameScreen2.savedGold = GameScreen.playerStats.gold;
    GameScreen2.currentLevel = GameScreen.levelNumber;
    GameScreen2.bagCount = GameScreen.inventory.slotCount;
    GameScreen2.hpPotions = GameScreen.inventory.slotData[0][5];
    GameScreen2.mpPotions = GameScreen.inventory.slotData[1][5];
    // Copies the 24 × 6 bag table, the 5 × 5 hero grid and the four skill levels and experience
    // values into GameScreen2 before writing the record.
    for (int i = 0; i < 24; ++i) {
      for (int j = 0; j < 6; ++j) {
        GameScreen2.bagTable[i][j] = GameScreen.inventory.slotData[i][j];
      }
    }
    for (int i = 0; i < 5; ++i) {
      for (int j = 0; j < 5; ++j) {
        GameScreen2.gridTable[i][j] = GameScreen.hero.grid[i][j];
      }
    }
    for (int i = 0; i < 4; ++i) {
      GameScreen2.skillLevelTable[i] = GameScreen.skillPanel.skillLevels[i];
    }
    for (int i = 0; i < 4; ++i) {
      GameScreen2.skillExpTable[i] = GameScreen.playerStats.skillExp[i];
    }
    // Writes under the first record name. Everything copied above must be up to date before this
    // call.
    GameScreen2.saveRecords(GameScreen2.recordNames[0]);
    System.out.println("x");
    // Restores per-level state: timer, first-frame flag, visible hero sprite facing down, and full
    // hp and mana.
    GameScreen.level.timer = 0;
    GameScreen.hud.firstFrame = true;
    GameScreen.hero.walkDown.setVisible(true);
    GameScreen.facing = 8;
    GameScreen.playerStats.hp = GameScreen.playerStats.maxHp;
    GameScreen.playerStats.mana = GameScreen.playerStats.maxMana;
    this.mapBuilder = new MapGenerator();
    // Replaces tileGrid with a fresh map. The scroll offsets and start position are then read from
    // the same generator before it is dropped.
    GameScreen.tileGrid = this.mapBuilder.generateMap(4, 2, 50, 100, 960, 1280);
    GameScreen.offsetX = this.mapBuilder.getOffsetX();
    GameScreen.offsetY = this.mapBuilder.getOffsetY();
    // Subtracts 10 to match the −10 that update applies when it recomputes playerPixelX.
    GameScreen.playerPixelX = this.mapBuilder.getStartX() - 10;
    GameScreen.playerPixelY = this.mapBuilder.getStartY();
    this.mapBuilder = null;
    System.gc();
    GameScreen.level.loadSprites();
    // Slots 0 to 8 are placed with 9 and slot 9 with 20. Sprites are loaded first so placement has
    // them.
    for (int i = 0; i < 9; ++i) {
      GameScreen.level.placeAtRandom(i, 9);
    }
    GameScreen.level.placeAtRandom(9, 20);
    // Sets monster slot 9's health from a tier that rises every six levels: level 1 uses index 4,
    // level 7 index 5, level 13 index 6.
    GameScreen.playerStats.health[0][9] = (short)GameScreen.playerStats.healthTiers[(
        GameScreen.levelNumber - 1) / 6 + 4];
    // Clears all 40 × 30 entries of hud.revealed, indexed [row][column] like tileGrid.
    for (int i = 0; i <= 29; ++i) {
      for (int j = 0; j <= 39; ++j) {
        GameScreen.hud.revealed[j][i] = false;
      }
    }
    GameScreen.redrawNeeded = true;
    GameScreen.exitActive = false;
    GameScreen.menuOpen = false;
    // Clearing levelReset stops update from calling loadLevel on the next frame.
    GameScreen.levelReset = false;
    GameScreen.hud.winPhase = 0;
  }

  /**
   * Handles at most one key per call. The help overlay is checked first, then play or death-screen
   * keys, then the main menu, then the options submenu.
   */
  public void handleInput() {
    // The help overlay closes once keyAccepted is false, and its image is released.
    if (this.helpShown && !GameCanvas.keyAccepted) {
      this.helpImage = null;
      this.helpShown = false;
    } else if (!GameScreen.menuOpen) {
      if (!GameScreen.paused) {
        // Direction keys are tested in the order 4, 6, 8, 2, so when several are triggered only
        // the first one sets facing.
        if (GameCanvas.keyTriggered[4]) {
          GameScreen.facing = 4;
          GameScreen.hero.state = PlayerAvatar.MOVE_STATE;
        } else if (GameCanvas.keyTriggered[6]) {
          GameScreen.facing = 6;
          GameScreen.hero.state = PlayerAvatar.MOVE_STATE;
        } else if (GameCanvas.keyTriggered[8]) {
          GameScreen.facing = 8;
          GameScreen.hero.state = PlayerAvatar.MOVE_STATE;
        } else if (GameCanvas.keyTriggered[2]) {
          GameScreen.facing = 2;
          GameScreen.hero.state = PlayerAvatar.MOVE_STATE;
        } else if (GameCanvas.keyTriggered[5]) {
          // Fire opens the shop only when the hero sprite overlaps the shop image drawn at shopX
          // and shopY − 30. It switches to state 9 with music track 3.
          if (GameScreen.hero.walkDown.overlapsImage(this.shopImage, this.shopX,
                                                     this.shopY - 30) &&
              GameCanvas.keyTriggered[5]) {
            this.shopScreen = new BagShopScreen();
            GameCanvas.setState((byte)9);
            GameCanvas.sound.stopIfDisabled();
            GameCanvas.playTrack(3, -1);
          }
          // Fire always starts an attack and marks key 5 as held, whether or not the shop opened.
          GameScreen.hero.state = PlayerAvatar.ATTACK_STATE;
          GameCanvas.setKeyHeld((byte)5, true);
        } else if (GameCanvas.keyTriggered[0]) {
          // Casting marks keys 0 and 1 as held and forces a map redraw.
          GameScreen.hero.state = PlayerAvatar.CAST_STATE;
          GameCanvas.setKeyHeld((byte)0, true);
          GameCanvas.setKeyHeld((byte)1, true);
          GameScreen.redrawNeeded = true;
        } else if (GameCanvas.keyTriggered[1]) {
          // Each use spends one potion from slotData[0][5] to refill hp. Nothing happens
          // when no potions are left.
          if (GameScreen.inventory.slotData[0][5] > 0) {
            GameScreen.playerStats.hp = GameScreen.playerStats.maxHp;
            --GameScreen.inventory.slotData[0][5];
          }
        } else if (GameCanvas.keyTriggered[3]) {
          // Same as above, using slotData[1][5] and mana.
          if (GameScreen.inventory.slotData[1][5] > 0) {
            GameScreen.playerStats.mana = GameScreen.playerStats.maxMana;
            --GameScreen.inventory.slotData[1][5];
          }
        } else if (GameCanvas.keyTriggered[10]) {
          // Keys 10 and 12 both switch the canvas to state 7.
          GameCanvas.setState((byte)7);
        } else if (GameCanvas.keyTriggered[12]) {
          GameCanvas.setState((byte)7);
        } else if (GameCanvas.keyTriggered[11] ||
                   GameCanvas.keyTriggered[13]) {
          // Keys 11 and 13 open the main menu. paint then draws it and handleInput routes keys to
          // the menu branch.
          if (!GameScreen.menuOpen) {
            GameScreen.menuOpen = true;
          } else {
            this.menuImage = null;
            this.menu2Image = null;
            this.menuBackImage = null;
            this.menuPointerImage = null;
            System.gc();
          }
        }
      } else if (GameScreen.deathPhase == 1) {
        // Phase 1 waits for keyAccepted to go false before the choice becomes active.
        if (!GameCanvas.keyAccepted) {
          GameScreen.deathPhase = 2;
        }
      } else if (GameScreen.deathPhase == 2) {
        // Left and right move the HUD pointer to x 70 or 127 and store choice 0 or 1.
        if (GameCanvas.keyTriggered[4]) {
          GameScreen.hud.pointerX = 70;
          this.menuSelection = 0;
        } else if (GameCanvas.keyTriggered[6]) {
          GameScreen.hud.pointerX = 127;
          this.menuSelection = 1;
        } else if (GameCanvas.keyTriggered[5]) {
          // Choice 0 resumes with a penalty: monster health is cleared, gold is cut, and hp and
          // mana are refilled.
          if (this.menuSelection == 0) {
            GameScreen.paused = false;
            // Clears the health of every monster slot except the last one, monsterCount - 1, before
            // play resumes.
            for (int i = 0; i < GameScreen.level.monsterCount - 1; ++i) {
              GameScreen.playerStats.health[0][i] = 0;
            }
            // Integer math: 47 gold becomes 47 × 80 / 100 = 37. Any amount of 5 or less drops to
            // 0.
            if (GameScreen.playerStats.gold > 5) {
              GameScreen.playerStats.gold = GameScreen.playerStats.gold * 80 / 100;
            } else {
              GameScreen.playerStats.gold = 0;
            }
            GameScreen.playerStats.hp = GameScreen.playerStats.maxHp;
            GameScreen.playerStats.mana = GameScreen.playerStats.maxMana;
            GameScreen.hero.deathFrame = 0;
            GameScreen.deathPhase = 0;
            GameScreen.hero.state = PlayerAvatar.WALK_STATE;
            GameCanvas.sound.stopIfDisabled();
            GameCanvas.playTrack(1, -1);
          } else {
            // Choice 1 refills hp and mana and resumes play without touching gold or monster
            // health.
            GameScreen.playerStats.hp = GameScreen.playerStats.maxHp;
            GameScreen.playerStats.mana = GameScreen.playerStats.maxMana;
            GameScreen.hero.deathFrame = 0;
            GameScreen.deathPhase = 0;
            GameScreen.paused = false;
            GameScreen.hero.state = PlayerAvatar.WALK_STATE;
            GameCanvas.sound.stopIfDisabled();
            GameCanvas.playTrack(1, -1);
          }
        }
      }
    } else if (!this.submenuOpen) {
      // The cursor stays within 0 to 177. Left is ignored at 0 and right at 177.
      if (GameCanvas.keyTriggered[4]) {
        if (this.menuCursor > 0) {
          this.menuCursor -= 59;
        }
      } else if (GameCanvas.keyTriggered[6]) {
        if (this.menuCursor < 177) {
          this.menuCursor += 59;
        }
      } else if (GameCanvas.keyTriggered[5]) {
        // Cursor 0 goes to state 6 and cursor 59 to state 5, both with track 3. Cursor 118 goes to
        // state 7, and cursor 177 opens the options submenu with the cursor reset.
        if (this.menuCursor == 0) {
          GameCanvas.setState((byte)6);
          GameCanvas.sound.stopIfDisabled();
          GameCanvas.playTrack(3, -1);
          this.menuBackImage = null;
          this.menuPointerImage = null;
        } else if (this.menuCursor == 59) {
          GameCanvas.setState((byte)5);
          GameCanvas.sound.stopIfDisabled();
          GameCanvas.playTrack(3, -1);
          this.menuCursor = 0;
          this.menuBackImage = null;
          this.menuPointerImage = null;
        } else if (this.menuCursor == 118) {
          GameCanvas.setState((byte)7);
          this.menuCursor = 0;
          this.menuBackImage = null;
          this.menuPointerImage = null;
        } else if (this.menuCursor == 177) {
          this.submenuOpen = true;
          this.menuCursor = 0;
        }
        // The menu image is released after any fire press. drawMenu reloads it if the menu is
        // drawn again.
        this.menuImage = null;
      } else if (GameCanvas.keyTriggered[13] || GameCanvas.keyTriggered[11]) {
        // Keys 13 or 11 close the menu and reset the cursor for the next opening.
        this.menuCursor = 0;
        GameScreen.menuOpen = false;
      }
    } else if (GameCanvas.keyTriggered[4]) {
      // The options submenu reuses the same cursor and 59-pixel steps.
      if (this.menuCursor > 0) {
        this.menuCursor -= 59;
      }
    } else if (GameCanvas.keyTriggered[6]) {
      if (this.menuCursor < 177) {
        this.menuCursor += 59;
      }
    } else if (GameCanvas.keyTriggered[5]) {
      // Entry 0 closes both menus and drops all menu images before returning to play.
      if (this.menuCursor == 0) {
        this.submenuOpen = false;
        GameScreen.menuOpen = false;
        this.menuImage = null;
        this.menu2Image = null;
        this.menuBackImage = null;
        this.menuPointerImage = null;
        System.gc();
      } else if (this.menuCursor == 59) {
        // Toggles SoundPlayer.enabled. It then restarts track 1 or stops playback depending on
        // GameCanvas.sound.enabled.
        SoundPlayer.enabled = !SoundPlayer.enabled;
        if (GameCanvas.sound.enabled) {
          GameCanvas.sound.stopIfDisabled();
          GameCanvas.playTrack(1, -1);
        } else {
          GameCanvas.sound.enabled = false;
          GameCanvas.sound.stopIfDisabled();
        }
      } else if (this.menuCursor == 118 && !GameCanvas.keyAccepted) {
        // Help loads only while keyAccepted is false. The cursor resets and paint shows the help
        // image until the next dismissal.
        System.gc();
        this.helpImage = DrawUtil.loadImage("help");
        this.menuCursor = 0;
        this.helpShown = true;
      } else if (this.menuCursor == 177) {
        // Saves the same progress fields as restartGame without rebuilding the map.
        GameScreen2.savedGold = GameScreen.playerStats.gold;
        GameScreen2.currentLevel = GameScreen.levelNumber;
        GameScreen2.bagCount = GameScreen.inventory.slotCount;
        GameScreen2.hpPotions = GameScreen.inventory.slotData[0][5];
        GameScreen2.mpPotions = GameScreen.inventory.slotData[1][5];
        for (int i = 0; i < 24; ++i) {
          for (int j = 0; j < 6; ++j) {
            GameScreen2.bagTable[i][j] = GameScreen.inventory.slotData[i][j];
          }
        }
        for (int i = 0; i < 5; ++i) {
          for (int j = 0; j < 5; ++j) {
            GameScreen2.gridTable[i][j] = GameScreen.hero.grid[i][j];
          }
        }
        for (int i = 0; i < 4; ++i) {
          GameScreen2.skillLevelTable[i] = GameScreen.skillPanel.skillLevels[i];
        }
        for (int i = 0; i < 4; ++i) {
          GameScreen2.skillExpTable[i] = GameScreen.playerStats.skillExp[i];
        }
        GameScreen2.saveRecords(GameScreen2.recordNames[0]);
        this.submenuOpen = false;
        GameScreen.menuOpen = false;
        // screenNeedsInit is set before setState so the next screen can see the flag when it starts.
        GameScreen2.screenNeedsInit = true;
        // Switches through GameScreen2 rather than GameCanvas, with the init flag already set.
        GameScreen2.setState((byte)10);
      }
    } else if (GameCanvas.keyTriggered[13] || GameCanvas.keyTriggered[11]) {
      // Keys 13 or 11 close the submenu and the main menu together.
      GameScreen.menuOpen = false;
      this.submenuOpen = false;
    }
  }

  // Returns false when an active monster blocks the player in the given direction.
  private boolean isPathClear(final SpriteAnimation[] monsters, byte layer,
                              final int count, final byte direction) {
    // clear is set back to true after each live monster that does not block. The loop stops at the
    // first monster that blocks, so the result reflects only blockers.
    boolean clear = true;
    switch (direction) {
      case 2: {
        for (int i = 0; i < count; ++i) {
          // Only monsters with positive health in health[layer] can block. Inactive slots are
          // skipped, and a count of 0 returns true.
          if (GameScreen.playerStats.health[layer][i] > 0) {
            // A monster blocks upward movement only when it overlaps the hero, lies above
            // playerPixelY, and falls within the hero's column band.
            if (GameScreen.hero.walkDown.overlapsAnimation(monsters[i]) &&
                (monsters[i].mapY < GameScreen.playerPixelY &&
                 monsters[i].mapX < GameScreen.playerPixelX + 16) &&
                monsters[i].mapX + 30 > GameScreen.playerPixelX) {
              clear = false;
              break;
            }
            clear = true;
          }
        }
        break;
      }
      case 4: {
        for (int i = 0; i < count; ++i) {
          if (GameScreen.playerStats.health[layer][i] > 0) {
            // A monster blocks a left move when it overlaps the hero, lies left of playerPixelX,
            // and its mapY is within the band above 12 pixels under playerPixelY and below 28
            // pixels past it. For playerPixelY 200 that is mapY 189 to 227.
            if (GameScreen.hero.walkDown.overlapsAnimation(monsters[i]) &&
                monsters[i].mapX < GameScreen.playerPixelX &&
                monsters[i].mapY - 28 < GameScreen.playerPixelY &&
                monsters[i].mapY > GameScreen.playerPixelY - 12) {
              clear = false;
              break;
            }
            clear = true;
          }
        }
        break;
      }
      case 6: {
        for (int i = 0; i < count; ++i) {
          if (GameScreen.playerStats.health[layer][i] > 0) {
            // Same vertical band as the left case, but for monsters to the right of playerPixelX.
            if (GameScreen.hero.walkDown.overlapsAnimation(monsters[i]) &&
                monsters[i].mapX > GameScreen.playerPixelX &&
                monsters[i].mapY - 28 < GameScreen.playerPixelY &&
                monsters[i].mapY > GameScreen.playerPixelY - 12) {
              clear = false;
              break;
            }
            clear = true;
          }
        }
        break;
      }
      case 8: {
        for (int i = 0; i < count; ++i) {
          if (GameScreen.playerStats.health[layer][i] > 0) {
            // Downward mirror of the up case. With playerPixelX 100, an overlapping monster below
            // the hero blocks when its mapX is 71 to 115.
            if (GameScreen.hero.walkDown.overlapsAnimation(monsters[i]) &&
                (monsters[i].mapY > GameScreen.playerPixelY &&
                 monsters[i].mapX < GameScreen.playerPixelX + 16) &&
                monsters[i].mapX + 30 > GameScreen.playerPixelX) {
              clear = false;
              break;
            }
            clear = true;
          }
        }
        break;
      }
    }
    return clear;
  }

  /**
   * Advances to the next level, capped at 999, and rebuilds the map and monsters. Unlike
   * restartGame, it does not save progress first.
   */
  public void loadLevel() {
    System.out.println("o");
    GameScreen.level.timer = 0;
    GameScreen.hud.firstFrame = true;
    GameScreen.hero.walkDown.setVisible(true);
    // healthTiers is indexed from levelNumber, so the cap also limits the largest tier index used
    // below.
    if (GameScreen.levelNumber < 999) {
      ++GameScreen.levelNumber;
    }
    GameScreen.facing = 8;
    GameScreen.playerStats.hp = GameScreen.playerStats.maxHp;
    GameScreen.playerStats.mana = GameScreen.playerStats.maxMana;
    // From here on the steps match restartGame's rebuild, so both must be changed together.
    this.mapBuilder = new MapGenerator();
    GameScreen.tileGrid = this.mapBuilder.generateMap(4, 2, 50, 100, 960, 1280);
    GameScreen.offsetX = this.mapBuilder.getOffsetX();
    GameScreen.offsetY = this.mapBuilder.getOffsetY();
    GameScreen.playerPixelX = this.mapBuilder.getStartX() - 10;
    GameScreen.playerPixelY = this.mapBuilder.getStartY();
    this.mapBuilder = null;
    System.gc();
    GameScreen.level.loadSprites();
    for (int i = 0; i < 9; ++i) {
      GameScreen.level.placeAtRandom(i, 9);
    }
    GameScreen.level.placeAtRandom(9, 20);
    GameScreen.playerStats.health[0][9] = (short)GameScreen.playerStats.healthTiers[(
        GameScreen.levelNumber - 1) / 6 + 4];
    for (int i = 0; i <= 29; ++i) {
      for (int j = 0; j <= 39; ++j) {
        GameScreen.hud.revealed[j][i] = false;
      }
    }
    GameScreen.redrawNeeded = true;
    GameScreen.exitActive = false;
    GameScreen.menuOpen = false;
    GameScreen.levelReset = false;
    GameScreen.hud.winPhase = 0;
  }

  /**
   * Redraws the whole 40 × 30 grid into backBuffer, positioned by the scroll offsets plus a shake
   * shift.
   */
  public void drawMap() {
    // Small shake offset applied to the tiles while a spell is active.
    int shiftX = GameScreen.hud.spellPhase % 3;
    int shiftY = GameScreen.hud.spellPhase % 3;
    // Traced in order: remainder 1 becomes 2 and then −2, remainder 2 becomes −2, and 0 stays 0.
    // So spellPhase 4 and 5 both shift by −2.
    if (shiftX == 1) {
      shiftX = 2;
    }
    if (shiftY == 1) {
      shiftY = 2;
    }
    if (shiftX == 2) {
      shiftX = -2;
    }
    if (shiftY == 2) {
      shiftY = -2;
    }
    // Rows run over the outer loop and columns over the inner, matching tileGrid[row][column].
    for (int y = 0; y < 40; ++y) {
      for (int x = 0; x < 30; ++x) {
        // For column 3 with offsetX −64 and no shift, the tile lands at x 32.
        final int screenX = this.tileSize[0] * x + GameScreen.offsetX + shiftX;
        final int screenY = this.tileSize[0] * y + GameScreen.offsetY + shiftY;
        switch (GameScreen.tileGrid[y][x]) {
          // Unlisted values draw nothing, so the buffer keeps its earlier pixels there.
          default: {
            continue;
          }
          // The exit tile is drawn from frame 0 of the exit strip first. The animation below may
          // draw a later frame over it.
          case -8: {
            DrawUtil.drawImageClipped(GameScreen.backGraphics,
                                      GameScreen.exitImage, screenX, screenY, 0,
                                      0, this.tileSize[0], this.tileSize[0]);
            // The shake shift is left out, so exitX and exitY stay steady while tiles shake.
            GameScreen.exitX = (short)(this.tileSize[0] * x + GameScreen.offsetX);
            GameScreen.exitY = (short)(this.tileSize[0] * y + GameScreen.offsetY);
            // While active, keyBlinkTimer 11 to 14 shows the frame at x 32, above 14 the frame at
            // x 64, and otherwise frame 0.
            if (GameScreen.exitActive) {
              if (GameScreen.hud.keyBlinkTimer > 10 &&
                  GameScreen.hud.keyBlinkTimer <= 14) {
                DrawUtil.drawImageClipped(GameScreen.backGraphics,
                                          GameScreen.exitImage, screenX,
                                          screenY, this.tileSize[0], 0,
                                          this.tileSize[0], this.tileSize[0]);
                continue;
              }
              if (GameScreen.hud.keyBlinkTimer > 14) {
                DrawUtil.drawImageClipped(GameScreen.backGraphics,
                                          GameScreen.exitImage, screenX,
                                          screenY, this.tileSize[0] * 2, 0,
                                          this.tileSize[0], this.tileSize[0]);
                continue;
              }
              DrawUtil.drawImageClipped(GameScreen.backGraphics,
                                        GameScreen.exitImage, screenX, screenY,
                                        0, 0, this.tileSize[0],
                                        this.tileSize[0]);
              continue;
            } else {
              continue;
            }
          }
          case -7: {
            DrawUtil.drawImageCentered(GameScreen.backGraphics, this.floorImage7,
                                       screenX, screenY);
            continue;
          }
          case -6: {
            DrawUtil.drawImageCentered(GameScreen.backGraphics, this.floorImage6,
                                       screenX, screenY);
            continue;
          }
          case -5: {
            DrawUtil.drawImageCentered(GameScreen.backGraphics, this.floorImage5,
                                       screenX, screenY);
            continue;
          }
          // Only the top-left 32 × 32 part of floorImage4 is drawn.
          case -4: {
            DrawUtil.drawImageClipped(GameScreen.backGraphics, this.floorImage4,
                                      screenX, screenY, 0, 0, this.tileSize[0],
                                      this.tileSize[0]);
            continue;
          }
          // shopX and shopY are refreshed on every redraw so handleInput's overlap test follows
          // scrolling.
          case -3: {
            DrawUtil.drawImageCentered(GameScreen.backGraphics, this.shopImage,
                                       screenX, screenY);
            this.shopX = (short)(this.tileSize[0] * x + GameScreen.offsetX);
            this.shopY = (short)(this.tileSize[0] * y + GameScreen.offsetY);
            continue;
          }
          case -2: {
            DrawUtil.drawImageCentered(GameScreen.backGraphics, this.floorImage3,
                                       screenX, screenY);
            continue;
          }
          // Draws nothing for this value. It only prints a console message.
          case -1: {
            System.out.println("\u5b69\u6709\u5176\u9ede\u5537");
            continue;
          }
          // Value 0 is the only tile update allows the hero to walk onto.
          case 0: {
            DrawUtil.drawImageCentered(GameScreen.backGraphics, this.floorImage2,
                                       screenX, screenY);
            continue;
          }
          // Values 1 to 9 index a 3 × 3 sheet of 32-pixel cells in floorImage1: column (v − 1) % 3
          // and row (v − 1) / 3. Value 5 uses source (32, 32), and 9 uses (64, 64).
          case 1: {
            DrawUtil.drawImageClipped(GameScreen.backGraphics, this.floorImage1,
                                      screenX, screenY, 0, 0, this.tileSize[0],
                                      this.tileSize[0]);
            continue;
          }
          case 2: {
            DrawUtil.drawImageClipped(GameScreen.backGraphics, this.floorImage1,
                                      screenX, screenY, this.tileSize[0], 0,
                                      this.tileSize[0], this.tileSize[0]);
            continue;
          }
          case 3: {
            DrawUtil.drawImageClipped(GameScreen.backGraphics, this.floorImage1,
                                      screenX, screenY, this.tileSize[0] * 2, 0,
                                      this.tileSize[0], this.tileSize[0]);
            continue;
          }
          case 4: {
            DrawUtil.drawImageClipped(GameScreen.backGraphics, this.floorImage1,
                                      screenX, screenY, 0, this.tileSize[0],
                                      this.tileSize[0], this.tileSize[0]);
            continue;
          }
          case 5: {
            DrawUtil.drawImageClipped(GameScreen.backGraphics, this.floorImage1,
                                      screenX, screenY, this.tileSize[0],
                                      this.tileSize[0], this.tileSize[0],
                                      this.tileSize[0]);
            continue;
          }
          case 6: {
            DrawUtil.drawImageClipped(GameScreen.backGraphics, this.floorImage1,
                                      screenX, screenY, this.tileSize[0] * 2,
                                      this.tileSize[0], this.tileSize[0],
                                      this.tileSize[0]);
            continue;
          }
          case 7: {
            DrawUtil.drawImageClipped(GameScreen.backGraphics, this.floorImage1,
                                      screenX, screenY, 0, this.tileSize[0] * 2,
                                      this.tileSize[0], this.tileSize[0]);
            continue;
          }
          case 8: {
            DrawUtil.drawImageClipped(GameScreen.backGraphics, this.floorImage1,
                                      screenX, screenY, this.tileSize[0],
                                      this.tileSize[0] * 2, this.tileSize[0],
                                      this.tileSize[0]);
            continue;
          }
          case 9: {
            DrawUtil.drawImageClipped(GameScreen.backGraphics, this.floorImage1,
                                      screenX, screenY, this.tileSize[0] * 2,
                                      this.tileSize[0] * 2, this.tileSize[0],
                                      this.tileSize[0]);
            continue;
          }
        }
      }
    }
  }
}
