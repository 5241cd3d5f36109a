import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Main game screen class that manages the state machine for the entire game.
// Extends Jim.Engine.GameCanvas and handles rendering and updating based on the current game state.
public class GameScreen2 extends Jim.Engine.GameCanvas
{

	public static boolean spareFlag;
  public static Image spareImageB = null;
  public static byte spareByte;
  public static Image spareImageO = null;
  public static Image backgroundImage = null;
  public static GameScreen gameStage;
  public static TitleMenu menuScreen;
  /**
   * Saved and loaded as 144 ints, each cast back to byte on load.
   */
  public static byte[][] bagTable;
  public static byte[][] gridTable;
  public static byte selectedCol;
  public static byte selectedRow;
	public static byte bagCount;
  private static byte frameCounter;
  public static int savedGold;
  public static int currentLevel;
  public static boolean spareFlagC;
  public static boolean spareFlagF;
  public static boolean spareFlagY;
  public static Image spareImageN = null;
  public static Image spareImageL = null;
  /**
   * Every skill level starts at 1. SkillPanel reads expThresholds[level - 1], so a level of 0 would
   * index -1.
   */
  public static int[] skillLevelTable;
  public static int[] skillExpTable;
  /**
   * loadRecords and saveRecords compare names with ==, so callers must pass recordNames[0] itself,
   * not an equal string.
   */
  public static final String[] recordNames;
  public static boolean screenNeedsInit;
  public static byte mpPotions;
  public static byte hpPotions;

  static {
  	bagTable = new byte[24][6];
  	gridTable = new byte[5][5];
  	for (int i = 0; i < 5; i++) {
  		System.arraycopy(GameConfig.stageConfigs[i], 0, gridTable[i], 0, 5);
  	}
  	frameCounter = (byte)0;
  	savedGold = 1000;
  	bagCount = 2;
  	currentLevel = 1;
  	hpPotions = (byte)10;
  	spareFlagC = true;
  	screenNeedsInit = true;
  	skillLevelTable = new int[] {1, 1, 1, 1};
  	skillExpTable = new int[4];
  	mpPotions = (byte)10;
  	gameStage = null;
  	menuScreen = null;
  	backgroundImage = null;
  }

  static
  {
  	recordNames = new String[] {"SCORE2"};
  }

  /**
   * Constructs the game screen and loads saved records.
   * @param screenWidth Canvas width
   * @param screenHeight Canvas height
   * @param contentWidth Width of the centred content area
   * @param contentHeight Height of the centred content area
   */
  public GameScreen2(int screenWidth, int screenHeight, int contentWidth, int contentHeight)
  {
  	super(screenWidth, screenHeight, contentWidth, contentHeight);
  	System.out.println("Gamescreen");
  	loadRecords(recordNames[0]);
  }

  /**
   * Updates input handling based on the current state.
   */
  public void update() {
		// With no key code, nothing is dispatched and the key state is not reset.
		if (keyCode == -1) {
			return;
		}

		switch (Jim.Engine.GameCanvas.state) {
			case (byte)10: {
				menuScreen.handleInput();
				break;
			}
			case (byte)4: {
				if (gameStage != null) {
					gameStage.handleInput();
				}
				break;
			}
			default: {
				if (Jim.Engine.GameCanvas.state == (byte)7) {
						// In state 7, any of these keys returns play to state 4. Keys 2, 4, 6 and
						// 8 are not in the list.
						if (Jim.Engine.GameCanvas.keyTriggered[1]
								|| Jim.Engine.GameCanvas.keyTriggered[3]
								|| Jim.Engine.GameCanvas.keyTriggered[5]
								|| Jim.Engine.GameCanvas.keyTriggered[7]
								|| Jim.Engine.GameCanvas.keyTriggered[9]
								|| Jim.Engine.GameCanvas.keyTriggered[10]
								|| Jim.Engine.GameCanvas.keyTriggered[11]
								|| Jim.Engine.GameCanvas.keyTriggered[12]
								|| Jim.Engine.GameCanvas.keyTriggered[13]
								|| Jim.Engine.GameCanvas.keyTriggered[0]) {
							Jim.Engine.GameCanvas.setState((byte)4);
							gameStage.menuOpen = false;
						}
					}
					else if (Jim.Engine.GameCanvas.state == (byte)6) {
						gameStage.skillPanel.handleInput();
					}
					else if (Jim.Engine.GameCanvas.state == (byte)5) {
						gameStage.inventory.handleInput();
					}
					else if (Jim.Engine.GameCanvas.state == (byte)9) {
						gameStage.shopScreen.handleInput();
						// An inactive shop is discarded. State 9 drawing assumes a shop exists, so
						// the state must change before the next paint.
						if (!gameStage.shopScreen.active) {
							gameStage.shopScreen = null;
						}
					}
				}
		}
		// Keys are cleared after dispatch so one trigger is handled only once.
		Jim.Engine.GameCanvas.resetKeys();
	}

  /**
   * Advances the logo timer; at tick 10 the selection is cleared.
   */
  public void render()
  {
    switch (logoTimer) {
      case (byte)10: {
        selectedCol = (byte)-1;
          selectedRow = (byte)-1;
        break;
      }
    }
    logoTimer += (byte)1;
  }

  /**
   * Paints the current screen and resets input.
   * @param g Graphics context
   */
  public void paint(Graphics g)
  {
    drawScreen(g);
    Jim.Engine.GameCanvas.resetKeys();
  }

  /**
   * Releases the game stage, if play has built one, and stops the sound. Adventurer.cleanup calls
   * it when the MIDlet is destroyed.
   */
  public static void dispose()
  {
    if (gameStage != null) {
      gameStage.releaseResources();
    }
    stopSound();
  }

  /**
   * Loads saved game data by name.
   * @param recordName The record to load
   * @return true if loaded successfully
   */
	public static boolean loadRecords(String recordName) {
		try {
			Jim.Engine.SaveSlot recordStore = new Jim.Engine.SaveSlot(recordName);

			if (!recordStore.isEmpty()) {
				// create in Stream reader to read from the byte array
				byte[] data = recordStore.read();
				ByteArrayInputStream mybyteArrayInputStream	= new ByteArrayInputStream(data);
				DataInputStream in = new DataInputStream(mybyteArrayInputStream);
				if (recordName == recordNames[0]) {
					savedGold = in.readInt();
					currentLevel = in.readInt();
					bagCount = (byte)in.readInt();

					for (int y = 0; y < 24; y++) {
						int x = 0;
						while (x < 6) {
							bagTable[y][x] = (byte)in.readInt();
							x += 1;
						}
					}
					for (int i = 0; i < 5; i++) {
						for (int j = 0; j < 5; j++) {
							gridTable[i][j] = (byte)in.readInt();
						}
					}
					for (int i = 0; i < 4; i++) {
							// Each value is narrowed to byte even though the array holds ints.
							skillLevelTable[i] = (byte)in.readInt();
					}
					for (int i = 0; i < 4; i++) {
							skillExpTable[i] = in.readInt();
					}
					hpPotions = (byte)in.readInt();
					mpPotions = (byte)in.readInt();
				}
				mybyteArrayInputStream.close();
				in.close();
				recordStore.close();
				return true;
			} else {
				// On first run the defaults are written and read back, but this call still returns
				// false. If the write fails, the store stays empty and nothing is read back.
				if (recordName == recordNames[0]) {
					saveRecords(recordName);
					// saveRecords closed the store, so it is opened again to see what was written.
					recordStore = new Jim.Engine.SaveSlot(recordName);
					if (!recordStore.isEmpty()) loadRecords(recordName);
				}
			}
		} catch (Exception e) {
			// Any read error is printed only, and the method returns false.
			System.out.print(e);
		}
		return false;
	}

  /**
   * Saves current game data to persistent storage.
   * @param recordName The record to save
   */
	public static void saveRecords(String recordName) {
		ByteArrayOutputStream myByteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(myByteArrayOutputStream);
		try {
			Jim.Engine.SaveSlot recordStore = new Jim.Engine.SaveSlot(recordName);
			// Any name other than recordNames[0] stores an empty record.
			if (recordName == recordNames[0]) {
				os.writeInt(savedGold);
				os.writeInt(currentLevel);
				os.writeInt(bagCount);

				for (int y = 0; y < 24; y++) {
					int x = 0;
					while (x < 6) {
						os.writeInt(bagTable[y][x]);
						x += 1;
					}
				}
				for (int i = 0; i < 5; i++) {
					for (int j = 0; j < 5; j++) {
						os.writeInt(gridTable[i][j]);
					}
				}
				for (int i = 0; i < 4; i++) {
						os.writeInt(skillLevelTable[i]);
				}
				for (int i = 0; i < 4; i++) {
						os.writeInt(skillExpTable[i]);
				}
				os.writeInt(hpPotions);
				os.writeInt(mpPotions);
			}

			recordStore.write(myByteArrayOutputStream.toByteArray());
			myByteArrayOutputStream.close();
			os.close();
			recordStore.close();
		} catch (Exception e) {
			System.out.print(e);
		}
	}

  /**
   * Orchestrates drawing for the current screen state.
   * @param g Graphics context
   */
  public void drawScreen(Graphics g)
  {
  	super.drawScreen(g);
  	// The counter runs 1..25 and triggers gc on the 25th frame, then starts over.
  	frameCounter += (byte)1;

  	if (frameCounter > 24) {
  		System.gc();
  		frameCounter = (byte)0;
  	}

		switch (Jim.Engine.GameCanvas.state) {
			case (byte)10: {
				// Each screen is built only once per screenNeedsInit flag. When returning from state
				// 4, the game stage is released before the menu is built.
				if (screenNeedsInit) {
					if (Jim.Engine.GameCanvas.prevState == (byte)4) {
						gameStage = null;
						System.gc();
						menuScreen = new TitleMenu((byte)1);
					}
					else {
						menuScreen = new TitleMenu((byte)0);
					}
					screenNeedsInit = false;
				}
				menuScreen.update();
				menuScreen.paint(g);
				break;
			}
			case (byte)4: {
				if (screenNeedsInit) {
					// The menu is dropped and collected before GameScreen is built, so both never
					// hold memory at once.
					menuScreen = null;
					System.gc();
					gameStage = new GameScreen();
					screenNeedsInit = false;
				}
				gameStage.update();
				gameStage.paint(g);
				break;
			}
			// States 5, 6, 9 and 7 dereference gameStage without a null check, so they are only
			// valid after state 4 has built it.
			case (byte)5: {
				gameStage.inventory.loadImages();
				gameStage.inventory.draw(g);
				break;
			}
			case (byte)6: {
				gameStage.skillPanel.loadImages();
				gameStage.skillPanel.render(g);
				break;
			}
			case (byte)9: {
				gameStage.shopScreen.loadImages();
				gameStage.shopScreen.render(g);
				break;
			}
			case (byte)7: {
				gameStage.hud.drawMap(g);
				break;
			}
			case (byte)8: {
				Adventurer.instance.quit();
				break;
			}
		}
  }
}
