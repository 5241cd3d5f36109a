/*
 * Draws and drives an inventory screen that pairs a 24-slot bag grid with five equipped ability
 * rows kept in GameScreen.hero.grid. The constructor copies GameScreen2.bagTable into slotData,
 * builds each slot's image name and sets the two consumable counts. handleInput moves a selector
 * in mode 0, which picks an equipped row, or in mode 1, which moves a grid cursor. In mode 1 it
 * equips items by swapping columns 0 to 4 between a slot and a hero row, and it sells items
 * through GameScreen.inventory. draw reruns recalcStats on every frame, so the stats it shows
 * follow the equipped rows. draw loads only the item, bag and number images itself; the cursor,
 * level and word images come from loadImages.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import Jim.Engine.DrawUtil;
import Jim.Engine.GameCanvas;

public class BagScreen
 {
  private Image bagImage = null;
  private Image itemImage = null;
  private Image wordImage;
  private Image wordYellowImage;
  private Image wordYellow2Image;
  private Image prefixImage;
  private Image cursorImage;
  private Image levelImage;
  private Image detailImage;
  private Image abilityStrip;
  private Image abilityLabels;
  /**
   * Icons for hero.grid rows 0 to 4, drawn at the five fixed ability positions in draw; loadImages
   * fills any that are null.
   */
  public Image skillIcons[];
  /**
   * One image per bag slot. Entries 0 and 1 hold the fixed consumable images, and the rest are
   * loaded by name in the constructor or by equipItem.
   */
  public Image slotImages[];
  /**
   * Exclusive upper bound of the slot indices that the constructor and draw walk from 2;
   * removeSlot lowers it by one.
   */
  public byte slotCount;
  private Image numberFont = null;

  /**
   * Rows are slots in an 8 by 3 grid, indexed row * 8 + col. Columns hold [0] category, [1] id,
   * [2] bonus type, [3] level, [4] image variant digit and [5] count, where the count is used only
   * by slots 0 and 1. Columns 0..4 swap with GameScreen.hero.grid rows in equipItem.
   */
  public byte slotData[][];
  /**
   * Holds one hero.grid row of five columns during an equip swap; afterwards it holds the row that
   * was equipped before, whose column 1 names the slot's new image.
   */
  private byte swapBuffer[];
  private byte maxHp;
  private byte attackStat;
  /**
   * Set only by drawDetailLeft and drawDetailRight to cursorRow * 8 + cursorCol. Selling and
   * removeSlot read it, so it names the slot whose detail panel was drawn last, which happens only
   * in mode 1 on a slot with a nonzero category.
   */
  private int selectedIndex;
  private byte gold;
  /**
   * 0 while choosing among the equipped rows and 1 while moving the bag grid cursor; handleInput
   * and draw branch on it.
   */
  private byte mode;
  /**
   * Pixel pitch of the bag grid: a slot in column c and row r is centred at 8 + c * 29, 208 + r *
   * 29.
   */
  public byte rowHeight;
  public byte colWidth;
  /**
   * Position 0 to 4 in skillOrder. Because skillOrder is {4, 3, 2, 1, 0}, the selected hero row is
   * 4 - skillIndex, so the starting value 2 selects row 2.
   */
  private byte skillIndex;
  /**
   * Side of the detail panel: 0 draws it right of the cursor, 1 draws it left. draw flips it with
   * a gap, so columns 3 and 4 keep whichever side was used last.
   */
  private byte pageFlip;
  /**
   * Grid cursor, clamped by handleInput to columns 0 to 7 and rows 0 to 2.
   */
  private byte cursorCol;
  private byte cursorRow;
  
  /**
   * Derived value per hero row, rebuilt by recalcStats and shown for the selected row in draw.
   */
  public short skillValue[];
  private short baseY;
  private short startLevel;
  /**
   * Per hero row bonus amounts. resetSkillBonus zeroes all seven columns and addSkillBonus writes
   * only columns 0 to 3, which recalcStats sums into maxHp, maxMana, armor and attack.
   */
  public short skillBonus[][];
  
  byte skillOrder[];
  
  /**
   * Reads GameScreen.hero.grid, GameScreen.playerStats and the GameScreen2 bag fields, so those
   * must be filled before construction.
   */
  public BagScreen()
  {
   bagImage = null;
   levelImage = null;
   cursorImage = null;
   wordYellowImage = null;
   wordYellow2Image = null;
   prefixImage = null;
   detailImage = null;
   abilityStrip = null;
   abilityLabels = null;
   wordImage = null;
   skillIcons = new Image[5];
   slotImages = new Image[24];
   slotData = new byte [24][6];
   swapBuffer = new byte[5];
   slotCount = GameScreen2.bagCount;
   maxHp = 8;
   attackStat = 3;
   gold = 24;
   rowHeight = 29;
   colWidth = 29;
   mode = 0;
   skillIndex = 2;
   pageFlip = 0;
   skillOrder = new byte[]{4, 3, 2, 1, 0};
   cursorCol = 0;
   cursorRow = 0;
   skillValue = new short[5];
   skillBonus = new short[5][7];
   startLevel = 1;
   baseY = 201;
   selectedIndex = 0;
   
   // Loads the word strip for hero row 2's category (skillOrder[2] is 2) and fills playerStats;
   // neither step reads slotData, so running them before the copy below is harmless.
   loadWordImage(GameScreen.hero.grid[skillOrder[skillIndex]][0]);
   recalcStats();
   
   // Copies all six byte columns of the 24 rows by value, so edits to slotData here leave
   // GameScreen2.bagTable as it was.
   for (int k = 0; k < 24; k++)
   {
    for (int m = 0; m < 6; m++)
    {
     slotData[k][m] = GameScreen2.bagTable[k][m];
    }
   }
   
   char c;
   // Slots 0 and 1 are the two consumables loaded below under fixed names, so the loop starts at
   // 2. slotCount comes from GameScreen2.bagCount and must not exceed 24.
   for (int i = 2; i < slotCount; i++)
   {
    // slotLetter returns the category letter and also overwrites column 4 of this slot, so the
    // name built next uses the new variant digit. For category 3 and id 5 it returns C, sets
    // column 4 to 1, and the name becomes "C0" + 1 + 5, that is "C015".
    c = slotLetter(slotData[i][0], i);
    
    // All three row branches build the same name, so a slot's row does not change which image is
    // loaded.
    if (i < 8)
    {
     slotImages[i] = DrawUtil.loadImage(c + "0" + slotData[i][4] + slotData[i][1]);
    }
    else if (i < 16)
    {
     slotImages[i] = DrawUtil.loadImage(c + "0" + slotData[i][4] + slotData[i][1]);
    }
    else
    {
     slotImages[i] = DrawUtil.loadImage(c + "0" + slotData[i][4] + slotData[i][1]);
    }
   }
   
   // The loop above starts at slot 2, so both checks pass here and the consumable slots get their
   // fixed images.
   if (slotImages[0] == null)
   {
    slotImages[0] = DrawUtil.loadImage("H001");
   }
   
   if (slotImages[1] == null)
   {
    slotImages[1] = DrawUtil.loadImage("H002");
   }
   
   // Category 10 routes slots 0 and 1 to the consumable branch in equipItem and drawSlotDetail.
   // Ids 1 and 2 pick the label frame and the itemValues and itemPrices column.
   slotData[0][0] = 10;
   slotData[0][1] = 1;
   // Only column 5 of slots 0 and 1 carries a count; removeSlot never moves column 5.
   slotData[0][5] = GameScreen2.hpPotions;
   
   slotData[1][0] = 10;
   slotData[1][1] = 2;
   slotData[1][5] = GameScreen2.mpPotions;
  }

  /**
   * Shows the slot's itemValues entry and a label chosen by category. Categories 1..9 add the
   * column 2 bonus through drawStatIcon, category 10 picks a label by id, and category 11 picks a
   * strip frame by id.
   */
  private void drawSlotDetail(Graphics g, byte category, int anchorX, int anchorY, int drawX, int drawY)
  {
   // Both lookups subtract one, so the slot's category and id must be at least 1. draw shows a
   // panel only when the category is nonzero; the id is not checked.
   DrawUtil.drawDigits(g, numberFont, GameScreen.playerStats.itemValues[slotData[selectedIndex][0] - 1][slotData[selectedIndex][1] - 1], drawX, drawY, 10, 3, (short)10, (short)11);
      
   switch (category)
   {
    case 1:
    case 2:
    case 8:
    case 9:
     // abilityLabels frames are 30 pixels wide. Categories 1, 2, 8 and 9 use the frame at x 60 and
     // categories 3 to 7 the frame at x 90, the same split draw uses for hero row 2 against the
     // other rows.
     DrawUtil.drawImageClipped(g, abilityLabels, anchorX, anchorY, 60, 0, 30, 12);
     drawStatIcon(g, slotData[selectedIndex][2], anchorX, anchorY + 11, drawX + 5, drawY + 11);
     break;
     
    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
     DrawUtil.drawImageClipped(g, abilityLabels, anchorX, anchorY, 90, 0, 30, 12);
     drawStatIcon(g, slotData[selectedIndex][2], anchorX, anchorY + 11, drawX + 5, drawY + 11);
     break;
    
    case 10:
     // Id 1, the first consumable, uses the frame at x 0; any other id uses the frame at x 30.
     if (slotData[selectedIndex][1] == 1)
     {
      DrawUtil.drawImageClipped(g, abilityLabels, anchorX, anchorY, 0, 0, 30, 12);
     }
     else
     {
      DrawUtil.drawImageClipped(g, abilityLabels, anchorX, anchorY, 30, 0, 30, 12);
     }
     break;
     
    case 11:
     switch (slotData[selectedIndex][1])
     {
      case 1:
      case 2:
      case 3:
      case 4:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
       // The frame x is ((bonus - 1) / 2) * 35 with integer division, so bonus 3 gives 35 and
       // bonus 5 gives 70. Ids not listed in this switch draw no frame.
       DrawUtil.drawImageClipped(g, abilityStrip, anchorX - 3, anchorY, (((slotData[selectedIndex][2] - 1) / 2) * 35), 0, 35, 12);
       break;
       
      case 5:
      case 6:
       DrawUtil.drawImageClipped(g, abilityStrip, anchorX - 3, anchorY, 105, 0, 35, 12);
       break;      
       
      case 7:
      case 8:
       DrawUtil.drawImageClipped(g, abilityStrip, anchorX - 3, anchorY, 70, 0, 35, 12);
       break; 
     }
     
    // Case 11 has no break and falls into default, which only breaks.
    default:
     break;
   }   
  }
  
  /**
   * Closes the gap at selectedIndex by shifting later slots down one place, up to index bgPtr.
   * With bgPtr 5 and selectedIndex 2, slot 2 takes slot 3 and slot 3 takes slot 4, then slot 4 is
   * zeroed and its image dropped. bgPtr must be at most 24. If selectedIndex is not below bgPtr,
   * nothing moves but slotCount still drops.
   */
  public void removeSlot(byte bgPtr)
  {
   // Only columns 0 to 4 and the image shift; column 5, the count, stays with its index.
   for (int i = selectedIndex; i < bgPtr; i++)
   {
    if (i + 1 < bgPtr)
    {
     System.out.println("i=" + i);
     System.out.println("bgPtr=" + bgPtr);
     slotData[i][0] = slotData[i + 1][0];
     slotData[i][1] = slotData[i + 1][1];
     slotData[i][2] = slotData[i + 1][2];
     slotData[i][3] = slotData[i + 1][3];
     slotData[i][4] = slotData[i + 1][4];
     slotImages[i] = slotImages[i + 1];
    }
    else if (i + 1 == bgPtr)
    {
     slotData[i][0] = 0;
     slotData[i][1] = 0;
     slotData[i][2] = 0;
     slotData[i][3] = 0;
     slotData[i][4] = 0;
     slotImages[i] = null;
    }
   }
   
   // slotCount falls by one on every call, whatever the loop did.
   slotCount--;
  }
  
  /**
   * Ids 1 to 11 load "word" followed by the id. Any other id leaves wordImage null, and the later
   * clipped draw then gets a null image.
   */
  private void loadWordImage(int idx)
  {
   wordImage = null;
   
   switch (idx)
   {
    case 1:
     wordImage = DrawUtil.loadImage("word1");
     break;
     
    case 2:
     wordImage = DrawUtil.loadImage("word2");
     break;
     
    case 3:
     wordImage = DrawUtil.loadImage("word3");
     break;
     
    case 4:
     wordImage = DrawUtil.loadImage("word4");
     break;
     
    case 5:
     wordImage = DrawUtil.loadImage("word5");
     break;
     
    case 6:
     wordImage = DrawUtil.loadImage("word6");
     break;      
     
    case 7:
     wordImage = DrawUtil.loadImage("word7");
     break;
     
    case 8:
     wordImage = DrawUtil.loadImage("word8");
     break;
    
    case 9:
     wordImage = DrawUtil.loadImage("word9");
     break;
     
    case 10:
     wordImage = DrawUtil.loadImage("word10");
     break;
     
    case 11:
     wordImage = DrawUtil.loadImage("word11");
     break;
   }
  }
 
  /**
   * Runs once per frame and changes state as it draws: it clamps gold, flips pageFlip, sets
   * selectedIndex through the detail panels and rewrites playerStats through recalcStats.
   */
  public void draw(Graphics g)
  {
   if (itemImage == null)
   {
    itemImage = DrawUtil.loadImage("item");
   }
   
   if (bagImage == null)
   {
    bagImage = DrawUtil.loadImage("bag");
   }

   if (numberFont == null)
   {
    numberFont = DrawUtil.loadImage("smallnum");
   }
   
   DrawUtil.drawImageCentered(g, bagImage, 0, 0);
   
   // Shows the hero's walking sprite as a preview, 25 pixels left of and 115 pixels above the
   // centre of the content area.
   GameScreen.hero.walkDown.setVisible(true);
   GameScreen.hero.walkDown.setPosition((short)((GameCanvas.contentWidth/2) - 25), (short)((GameCanvas.contentHeight/2) - 115));
   GameScreen.hero.walkDown.advanceAnimation(5L);
   GameScreen.hero.walkDown.play((byte)0, (byte)1);
   GameScreen.hero.walkDown.paint(g);
   
   
   //draw atb items
   DrawUtil.drawImageCentered(g, itemImage, 104, 46);
   
   
   // A level badge is drawn under each equipped icon whose id is nonzero. Badge frames are 21
   // pixels wide at x = (level - 1) * 21, so level 3 uses x 42. The five positions match the icon
   // positions below, so each icon draws over its badge.
   if (GameScreen.hero.grid[0][1] != 0)
   {
    DrawUtil.drawImageClipped(g, levelImage, 210, 100, (GameScreen.hero.grid[0][3] - 1) * 21, 0, 21, 21);
   }
   
   if (GameScreen.hero.grid[1][1] != 0)
   {
    DrawUtil.drawImageClipped(g, levelImage, 160, 49, (GameScreen.hero.grid[1][3] - 1) * 21, 0, 21, 21);
   }
   
   if (GameScreen.hero.grid[2][1] != 0)
   {
    DrawUtil.drawImageClipped(g, levelImage, 107, 83, (GameScreen.hero.grid[2][3] - 1) * 21, 0, 21, 21);
   }
   
   if (GameScreen.hero.grid[3][1] != 0)
   {
    DrawUtil.drawImageClipped(g, levelImage, 118, 139, (GameScreen.hero.grid[3][3] - 1) * 21, 0, 21, 21);
   }
   
   if (GameScreen.hero.grid[4][1] != 0)
   {
    DrawUtil.drawImageClipped(g, levelImage, 176, 148, (GameScreen.hero.grid[4][3] - 1) * 21, 0, 21, 21);
   }


   // Icon i belongs to hero row i; row 2's icon sits at 107, 83.
   DrawUtil.drawImageCentered(g, skillIcons[0], 210, 100);
   DrawUtil.drawImageCentered(g, skillIcons[1], 160, 49);
   DrawUtil.drawImageCentered(g, skillIcons[2], 107, 83);
   DrawUtil.drawImageCentered(g, skillIcons[3], 118, 139);
   DrawUtil.drawImageCentered(g, skillIcons[4], 176, 148);

   // Each cursor is placed 7 pixels left of and above the icon of row skillOrder[skillIndex].
   // skillIndex 4 selects row 0, whose icon is at 210, 100, so the cursor goes to 203, 93.
   if (mode == 0)
   {
    if (skillIndex == 2)
    {
     DrawUtil.drawImageCentered(g, cursorImage, 100, 76);
    }
    else if (skillIndex == 4)
    {
     DrawUtil.drawImageCentered(g, cursorImage, 203, 93);
    }
    else if (skillIndex == 3)
    {
     DrawUtil.drawImageCentered(g, cursorImage, 153, 42);
    }
    else if (skillIndex == 1)
    {
     DrawUtil.drawImageCentered(g, cursorImage, 111, 132);
    }
    else if (skillIndex == 0)
    {
     DrawUtil.drawImageCentered(g, cursorImage, 169, 141);
    }
   }
   else if (mode == 1)
   {
    // The same 7 pixel offset from the slot centre: column 2 and row 1 put the cursor at 1 + 58,
    // 201 + 29, which is 59, 230.
    DrawUtil.drawImageCentered(g, cursorImage, 1 + (cursorCol * colWidth), 201 + (cursorRow * rowHeight));
   }

   // Starts at 2 because slots 0 and 1 are drawn with their counts further down. Indices 0 to 7, 8
   // to 15 and 16 to 23 map to grid rows 0, 1 and 2.
   for (int idx = 2; idx < slotCount; idx++)
   {
    if (slotImages[idx] != null)
    {
     if (idx < 8)
     {
      if (slotData[idx][3] != 0)
      {
       // Slot 5 is centred at x 8 + 29 * 5 = 153. As with the equipped icons, the level badge is
       // drawn first when column 3 is nonzero.
       DrawUtil.drawImageClipped(g, levelImage, 8 + (colWidth * (idx)), 208, (slotData[idx][3] - 1) * 21, 0, 21, 21);
      }
      DrawUtil.drawImageCentered(g, slotImages[idx], 8 + (colWidth * (idx)), 208);
     }
     else if (idx < 16)
     {
      if (slotData[idx][3] != 0)
      {
       DrawUtil.drawImageClipped(g, levelImage, 8 + (colWidth * (idx - 8)), 208 + rowHeight, (slotData[idx][3] - 1) * 21, 0, 21, 21);
      }
      DrawUtil.drawImageCentered(g, slotImages[idx], 8 + (colWidth * (idx - 8)), 208 + rowHeight);
     }
     else
     {
      if (slotData[idx][3] != 0)
      {
       DrawUtil.drawImageClipped(g, levelImage, 8 + (colWidth * (idx - 16)), 208 + (rowHeight * 2), (slotData[idx][3] - 1) * 21, 0, 21, 21);
      }
      DrawUtil.drawImageCentered(g, slotImages[idx], 8 + (colWidth * (idx - 16)), 208 + (rowHeight * 2));
     }
    }
   }
   
   
   // The clamp writes back into playerStats, so gold stays capped after the screen closes, not
   // only on display.
   if (GameScreen.playerStats.gold > 999999)
   {
    GameScreen.playerStats.gold = 999999;
   }
   DrawUtil.drawDigits(g, numberFont, GameScreen.playerStats.gold, 160, 16, 10, 3, (short)10, (short)11);

   
   //draw item screen consumables
   DrawUtil.drawImageCentered(g, slotImages[0], 8, 208);
   DrawUtil.drawImageCentered(g, slotImages[1], 8 + colWidth, 208);
   DrawUtil.drawDigits(g, numberFont, slotData[0][5], 13, 217, 10, 3, (short)10, (short)11);
   DrawUtil.drawDigits(g, numberFont, slotData[1][5], 42, 217, 10, 3, (short)10, (short)11);
   

   //draw player stats
   DrawUtil.drawDigits(g, numberFont, GameScreen.playerStats.hp, 48, 12, 10, 3, (short)10, (short)11);
   DrawUtil.drawDigits(g, numberFont, GameScreen.playerStats.mana, 48, 28, 10, 3, (short)10, (short)11);
   DrawUtil.drawDigits(g, numberFont, GameScreen.playerStats.armor, 48, 60, 10, 3, (short)10, (short)11);
   DrawUtil.drawDigits(g, numberFont, GameScreen.playerStats.baseAttack, 48, 44, 10, 3, (short)10, (short)11);
  
   //draw detail screens
   if (mode == 1)
   {
    if (slotData[(cursorRow * 8) + (cursorCol)][0] != 0)
    {
     // Starting on the right, the panel stays right while the column is below 5. At column 5 or
     // more it is drawn left and pageFlip becomes 1, and it returns right only when the column is
     // 2 or less.
     if (pageFlip == 0)
     {
      if (cursorCol < 5)
      {
       drawDetailRight(g);
      }
      else
      {
       drawDetailLeft(g);
       pageFlip = 1;
      }
     }
     else
     {
      if (cursorCol > 2)
      {
       drawDetailLeft(g);
      }
      else
      {
       drawDetailRight(g);
       pageFlip = 0;
      }
     }
    }
   }

   //draw ability detail
   DrawUtil.drawImageClipped(g, wordYellow2Image, 6, 124, 0, (GameScreen.hero.grid[skillOrder[skillIndex]][0] - 1) * 15, 40, 15);
   DrawUtil.drawImageClipped(g, wordYellowImage, 7, 95, 0, 0, 36, 13);
   // The detail panel earlier in this frame may have loaded a word strip for a slot's category, so
   // the strip for the selected row is loaded again before use. recalcStats runs here so that
   // swaps made by equipItem show up in the values drawn next.
   loadWordImage(GameScreen.hero.grid[skillOrder[skillIndex]][0]);
   recalcStats();
   // The id selects the strip row, so id 4 reads y 45; column 2 selects the prefix row in the same
   // way.
   DrawUtil.drawImageClipped(g, wordImage, 42, 109, 0, (GameScreen.hero.grid[skillOrder[skillIndex]][1] - 1) * 15, 55, 15);
   DrawUtil.drawImageClipped(g, prefixImage, 6, 109, 0, (GameScreen.hero.grid[skillOrder[skillIndex]][2] - 1) * 15, 40, 15);
   DrawUtil.drawDigits(g, numberFont, skillValue[skillOrder[skillIndex]], 50, 139, 10, 3, (short)10, (short)11);

   // Row 2, selected by skillIndex 2, uses the label at x 90 and the other rows use the label at x
   // 60, matching the split in drawSlotDetail.
   if (skillIndex == 2)
   {
    DrawUtil.drawImageClipped(g, abilityLabels, 5, 139, 90, 0, 30, 12);
   }
   else if (skillIndex == 4)
   {
    DrawUtil.drawImageClipped(g, abilityLabels, 8, 139, 60, 0, 30, 12);    
   }
   else if (skillIndex == 3)
   {
    DrawUtil.drawImageClipped(g, abilityLabels, 8, 139, 60, 0, 30, 12);
   }
   else if (skillIndex == 1)
   {
    DrawUtil.drawImageClipped(g, abilityLabels, 8, 139, 60, 0, 30, 12);
   }
   else if (skillIndex == 0)
   {
    DrawUtil.drawImageClipped(g, abilityLabels, 8, 139, 60, 0, 30, 12);
   }
   
   // Draws the selected row's bonus type with its amount, using the same layout as the bag detail
   // panel.
   drawStatIcon(g, GameScreen.hero.grid[skillOrder[skillIndex]][2], 9, 155, 50, 155);
  }
  
  public void drawDetailLeft(Graphics g)
  {
   /**
   * Purpose: to draw detail screen to a specified location when positioned to the far right
   */
   selectedIndex = (cursorRow * 8) + (cursorCol);
   
   // The panel sits 85 pixels left of the cursor column, so column 6 gives x -85 + 174 = 89. Rows
   // move the panel by only 10 pixels rather than rowHeight.
   DrawUtil.drawImageCentered(g, detailImage, -85 + (cursorCol * colWidth), 190 + (cursorRow * 10));
   DrawUtil.drawImageClipped(g, wordYellowImage, -83 + (cursorCol * colWidth), 191 + (cursorRow * 10), 153, 0, 35, 13);
   DrawUtil.drawDigits(g, numberFont, GameScreen.playerStats.itemPrices[slotData[selectedIndex][0] - 1][slotData[selectedIndex][1] - 1], -75 + (cursorCol * colWidth), 204 + (cursorRow * 10), 10, 3, (short)10, (short)11);
   DrawUtil.drawImageClipped(g, wordYellow2Image, -83 + (cursorCol * colWidth), 215 + (cursorRow * 10), 0, (slotData[selectedIndex][0] - 1) * 15, 40, 15);
   DrawUtil.drawImageClipped(g, prefixImage, -83 + (cursorCol * colWidth), 228 + (cursorRow * 10), 0, (slotData[selectedIndex][2] - 1) * 15, 40, 15);
   // 8 * cursorRow + cursorCol equals selectedIndex, so this loads the strip for the same slot's
   // category.
   loadWordImage(slotData[8 * cursorRow + cursorCol][0]);
   DrawUtil.drawImageClipped(g, wordImage, -83 + (cursorCol * colWidth), 241 + (cursorRow * 10), 0, (slotData[selectedIndex][1] - 1) * 15, 55, 15);
   
   drawSlotDetail(g, slotData[selectedIndex][0], -76 + (cursorCol * colWidth), 255 + (cursorRow * 10), -40 + (cursorCol * colWidth), 255 + (cursorRow * 10));
  }
  
  /**
   * Sets selectedIndex the same way as drawDetailLeft; the two differ only in x offsets.
   */
  public void drawDetailRight(Graphics g)
  {
   /**
   * Purpose: to draw detail screen to a specified location when positioned to the left
   */
   selectedIndex = (cursorRow * 8) + (cursorCol);
   
   // The panel starts 40 pixels right of the column origin, so column 2 gives x 98.
   DrawUtil.drawImageCentered(g, detailImage, 40 + (cursorCol * colWidth), 190 + (cursorRow * 10));
   DrawUtil.drawImageClipped(g, wordYellowImage, 40 + (cursorCol * colWidth), 191 + (cursorRow * 10), 153, 0, 35, 13);
   DrawUtil.drawDigits(g, numberFont, GameScreen.playerStats.itemPrices[slotData[selectedIndex][0] - 1][slotData[selectedIndex][1] - 1], 50 + (cursorCol * colWidth), 204 + (cursorRow * 10), 10, 3, (short)10, (short)11);
   DrawUtil.drawImageClipped(g, wordYellow2Image, 40 + (cursorCol * colWidth), 215 + (cursorRow * 10), 0, (slotData[selectedIndex][0] - 1) * 15, 40, 15);
   DrawUtil.drawImageClipped(g, prefixImage, 40 + (cursorCol * colWidth), 228 + (cursorRow * 10), 0, (slotData[selectedIndex][2] - 1) * 15, 40, 15);
   loadWordImage(slotData[selectedIndex][0]);
   DrawUtil.drawImageClipped(g, wordImage, 40 + (cursorCol * colWidth), 241 + (cursorRow * 10), 0, (slotData[selectedIndex][1] - 1) * 15, 55, 15);

   drawSlotDetail(g, slotData[selectedIndex][0], 47 + (cursorCol * colWidth), 255 + (cursorRow * 10), 83 + (cursorCol * colWidth), 255 + (cursorRow * 10));
  }
    
  /**
   * Draws one 10 by 12 frame from the number image just left of the digits, then a strip frame at
   * ((type - 1) / 3) * 35, so type 7 uses x 70. Type 0 also gives x 0, because Java truncates -1 /
   * 3 to 0.
   */
  private void drawStatIcon(Graphics g, int categoryType, int anchorX, int anchorY, int drawX, int drawY)
  {
   DrawUtil.drawImageClipped(g, numberFont, drawX - 7, drawY, 10, 0, 10, 12);
   DrawUtil.drawImageClipped(g, abilityStrip, anchorX, anchorY, (((categoryType - 1) / 3) * 35), 0, 35, 12);
   
   // The amount depends on the type's place in its group of three: 5, 12 or 25 for types 1 to 12,
   // and 1, 2 or 3 for types 13 to 21. Other types draw no digits.
   switch (categoryType)
   {
    case 1:
    case 2:
    case 3:
     if (categoryType == 1)
     {
      DrawUtil.drawDigits(g, numberFont, 5, drawX, drawY, 10, 3, (short)10, (short)11);
     }
     else if (categoryType == 2)
     {
      DrawUtil.drawDigits(g, numberFont, 12, drawX, drawY, 10, 3, (short)10, (short)11);
     }
     else
     {
      DrawUtil.drawDigits(g, numberFont, 25, drawX, drawY, 10, 3, (short)10, (short)11);
     }
     break;
     
    case 4:
    case 5:
    case 6:
     if (categoryType == 4)
     {
      DrawUtil.drawDigits(g, numberFont, 5, drawX, drawY, 10, 3, (short)10, (short)11);
     }
     else if (categoryType == 5)
     {
      DrawUtil.drawDigits(g, numberFont, 12, drawX, drawY, 10, 3, (short)10, (short)11);
     }
     else
     {
      DrawUtil.drawDigits(g, numberFont, 25, drawX, drawY, 10, 3, (short)10, (short)11);
     }
     break;
     
    case 7:
    case 8:
    case 9:
     if (categoryType == 7)
     {
      DrawUtil.drawDigits(g, numberFont, 5, drawX, drawY, 10, 3, (short)10, (short)11);
     }
     else if (categoryType == 8)
     {
      DrawUtil.drawDigits(g, numberFont, 12, drawX, drawY, 10, 3, (short)10, (short)11);
     }
     else
     {
      DrawUtil.drawDigits(g, numberFont, 25, drawX, drawY, 10, 3, (short)10, (short)11);
     }
     break;
     
    case 10:
    case 11:
    case 12:
     if (categoryType == 10)
     {
      DrawUtil.drawDigits(g, numberFont, 5, drawX, drawY, 10, 3, (short)10, (short)11);
     }
     else if (categoryType == 11)
     {
      DrawUtil.drawDigits(g, numberFont, 12, drawX, drawY, 10, 3, (short)10, (short)11);
     }
     else
     {
      DrawUtil.drawDigits(g, numberFont, 25, drawX, drawY, 10, 3, (short)10, (short)11);
     }
     break; 
     
    case 13:
    case 14:
    case 15:
     if (categoryType == 13)
     {
      DrawUtil.drawDigits(g, numberFont, 1, drawX, drawY, 10, 3, (short)10, (short)11);
     }
     else if (categoryType == 14)
     {
      DrawUtil.drawDigits(g, numberFont, 2, drawX, drawY, 10, 3, (short)10, (short)11);
     }
     else
     {
      DrawUtil.drawDigits(g, numberFont, 3, drawX, drawY, 10, 3, (short)10, (short)11);
     }
     break;    
     
    case 16:
    case 17:
    case 18:
     if (categoryType == 16)
     {
      DrawUtil.drawDigits(g, numberFont, 1, drawX, drawY, 10, 3, (short)10, (short)11);
     }
     else if (categoryType == 17)
     {
      DrawUtil.drawDigits(g, numberFont, 2, drawX, drawY, 10, 3, (short)10, (short)11);
     }
     else
     {
      DrawUtil.drawDigits(g, numberFont, 3, drawX, drawY, 10, 3, (short)10, (short)11);
     }
     break;
     
    case 19:
    case 20:
    case 21:
     if (categoryType == 19)
     {
      DrawUtil.drawDigits(g, numberFont, 1, drawX, drawY, 10, 3, (short)10, (short)11);
     }
     else if (categoryType == 20)
     {
      DrawUtil.drawDigits(g, numberFont, 2, drawX, drawY, 10, 3, (short)10, (short)11);
     }
     else
     {
      DrawUtil.drawDigits(g, numberFont, 3, drawX, drawY, 10, 3, (short)10, (short)11);
     }
     break;
    
    default:
     break;
   }
  }
  
  /**
   * Each image loads only while its field is null, so equipItem can null an icon to have the next
   * call reload it under the newly equipped id.
   */
  public void loadImages()
  {
   if (cursorImage == null)
   {
    cursorImage = DrawUtil.loadImage("skill_pointer");
   }
  
   if (wordYellowImage == null)
   {
    wordYellowImage = DrawUtil.loadImage("word_yellow");
   }
   
   if (wordYellow2Image == null)
   {
    wordYellow2Image = DrawUtil.loadImage("word_yellow2");
   }
   
   if (levelImage == null)
   {
    levelImage = DrawUtil.loadImage("level");
   }
   
   if (skillIcons[0] == null)
   {
    skillIcons[0] = DrawUtil.loadImage("F00" + GameScreen.hero.grid[0][1]);
   }
   
   if (skillIcons[1] == null)
   {
    skillIcons[1] = DrawUtil.loadImage("A00" + GameScreen.hero.grid[1][1]);
   }
   
   if (skillIcons[2] == null)
   {
    // Row 2's name adds its column 4 variant digit, the same digit slotLetter writes for
    // categories 3 to 7.
    skillIcons[2] = DrawUtil.loadImage("C0" + GameScreen.hero.grid[2][4] + GameScreen.hero.grid[2][1]);
   }
   
   if (skillIcons[3] == null)
   {
    skillIcons[3] = DrawUtil.loadImage("B00" + GameScreen.hero.grid[3][1]);
   }
   
   if (skillIcons[4] == null)
   {
    skillIcons[4] = DrawUtil.loadImage("E00" + GameScreen.hero.grid[4][1]);
   }
   
   if (prefixImage == null)
   {
    prefixImage = DrawUtil.loadImage("word_prefix");
   }
   
   if (detailImage == null)
   {
    detailImage = DrawUtil.loadImage("detail");
   }
  
   if (abilityStrip == null)
   {
    abilityStrip = DrawUtil.loadImage("word_ability");
   }
   
   if (abilityLabels == null)
   {
    abilityLabels = DrawUtil.loadImage("word_ability3");
   }
  }
  
  /**
   * Reads keys from the GameCanvas.keyTriggered array. Within a mode, only the first matching key
   * in the chain acts on each call, and the exit check at the end runs in both modes.
   */
  public void handleInput()
  {
   // Keys 4 and 6 step skillIndex down and up with wraparound, so pressing 4 at 0 gives 4.
   if (mode == 0)
   {
    if (GameCanvas.keyTriggered[4])
    {
     if (skillIndex > 0)
     {
      skillIndex--;
     }
     else
     {
      skillIndex = 4;
     }
    }
    else if (GameCanvas.keyTriggered[6])
    {
     if (skillIndex < 4)
     {
      skillIndex++;
     }
     else
     {
      skillIndex = 0;
     }
    }
    else if (GameCanvas.keyTriggered[1])
    {
     mode = 1;
    }
    // Runs after every mode 0 call, even when no key was pressed.
    loadWordImage(GameScreen.hero.grid[skillOrder[skillIndex]][0]);
   }
   else
   {
    // Cursor moves clamp at the grid edges instead of wrapping.
    if (GameCanvas.keyTriggered[4])
    {
     if (cursorCol > 0)
     {
      cursorCol--;
     }
    }
    else if (GameCanvas.keyTriggered[6])
    {
     if (cursorCol < 7)
     {
      cursorCol++;
     }
    }
    else if (GameCanvas.keyTriggered[8])
    {
     if (cursorRow < 2)
     {
      cursorRow++;
     }
    }
    else if (GameCanvas.keyTriggered[2])
    {
     if (cursorRow > 0)
     {
      cursorRow--;
     }
    }
    else if (GameCanvas.keyTriggered[5])
    {
     // The slot's category chooses which hero row to swap with in equipItem.
     equipItem(slotData[(cursorRow * 8) + (cursorCol)][0]);
    }
    else if (GameCanvas.keyTriggered[0] && GameScreen.inventory.slotData[selectedIndex][0] != 0)
    {
     // Slots 0 and 1 are consumables: selling one keeps the slot and takes one from its count.
     if (selectedIndex != 0 && selectedIndex != 1)
     {
      // Selling acts on GameScreen.inventory. It credits the slot's itemPrices entry, which is
      // the value the detail panel shows, clears the slot and compacts the list through
      // removeSlot.
      GameScreen.playerStats.gold += GameScreen.playerStats.itemPrices[GameScreen.inventory.slotData[selectedIndex][0] - 1][GameScreen.inventory.slotData[selectedIndex][1] - 1];  
      GameScreen.inventory.slotData[selectedIndex][0] = 0;
      GameScreen.inventory.slotData[selectedIndex][1] = 0;
      GameScreen.inventory.slotData[selectedIndex][2] = 0;
      GameScreen.inventory.slotData[selectedIndex][3] = 0;
      GameScreen.inventory.slotData[selectedIndex][4] = 0;
      GameScreen.inventory.slotImages[selectedIndex] = null;
      removeSlot(slotCount);
     }
     else
     {
      // Each sale credits one price and lowers the count by one, and stops once the count reaches
      // 0.
      if (GameScreen.inventory.slotData[selectedIndex][5] > 0)
      {
       GameScreen.playerStats.gold += GameScreen.playerStats.itemPrices[GameScreen.inventory.slotData[selectedIndex][0] - 1][GameScreen.inventory.slotData[selectedIndex][1] - 1];
       GameScreen.inventory.slotData[selectedIndex][5] -= 1;
      }
     }
    }
    else if (GameCanvas.keyTriggered[1])
    {
     // The grid cursor position is kept, so returning to mode 1 resumes where it left off.
     mode = 0;
    }
    else if (!GameCanvas.keyTriggered[3])
    {
     // Keys 12 and 10 equip the same way as key 5, but only when key 3 is not triggered in the
     // same call.
     if (GameCanvas.keyTriggered[12] || GameCanvas.keyTriggered[10])
     {
      equipItem(slotData[(cursorRow * 8) + (cursorCol)][0]);
     }
    }
   }
    
    
   // Leaving the screen sets canvas state 4, stops the sound and starts track 1 with -1, then
   // clears the menu flag.
   if (GameCanvas.keyTriggered[13] || GameCanvas.keyTriggered[11])
   {
    GameCanvas.setState((byte)4);
    GameCanvas.sound.stop();
    GameCanvas.playTrack(1, -1);
    GameScreen.menuOpen = false;
    // Only the item and bag images are dropped; draw reloads them next time, while the images from
    // loadImages are kept.
    itemImage = null;
    bagImage = null;
   }
  }

  /**
   * Returns an ASCII letter code for the category and also writes column 4 of slot idx. Categories
   * 3 and 4 share C with variants 1 and 2, and 5 to 7 share D with variants 1 to 3. Category 10
   * keeps the space (32) and leaves column 4 as it was, and any unlisted category also returns 32.
   */
  public char slotLetter(byte category, int idx)
  {
   int ascii = 32;
   switch (category)
   {
    case 0:
     ascii = 32;
     break;
     
    case 1:
     ascii = 65;
     slotData[idx][4] = 0;
     break;
     
    case 2:
     ascii = 66;
     slotData[idx][4] = 0;
     break;
     
    case 3:
     ascii = 67;
     slotData[idx][4] = 1;
     break;
    
    case 4:
     ascii = 67;
     slotData[idx][4] = 2;
     break;
     
    case 5:
     ascii = 68;
     slotData[idx][4] = 1;
     break;
     
    case 6:
     ascii = 68;
     slotData[idx][4] = 2;
     break;  
    
    case 7:
     ascii = 68;
     slotData[idx][4] = 3;
     break;
     
    case 8:
     ascii = 69;
     slotData[idx][4] = 0;
     break;
     
    case 9:
     ascii = 70;
     slotData[idx][4] = 0;
     break;
     
    // Category 10 falls out of the switch with the space code and no variant write.
    case 10:
     break;
     
    case 11:
     ascii = 73;
     break;    
   }
   
   return (char)ascii;
  }
  
  /**
   * Zeroes all five rows of the table, then applies each hero row's column 2 bonus type, so a
   * removed bonus does not linger from an earlier call.
   */
  private void resetSkillBonus()
  {
   for (int r = 0; r < 5; r++)
   {
    for (int s = 0; s < 7; s++)
    {
     skillBonus[r][s] = 0;
    }
   }
   
   addSkillBonus(0, GameScreen.hero.grid[0][2]);
   addSkillBonus(1, GameScreen.hero.grid[1][2]);
   addSkillBonus(2, GameScreen.hero.grid[2][2]);
   addSkillBonus(3, GameScreen.hero.grid[3][2]);
   addSkillBonus(4, GameScreen.hero.grid[4][2]);
  }
  
  /**
   * Types come in groups of three that select column 0, 1, 2 or 3, and the type's place in its
   * group gives 5, 12 or 25. Type 8 sets column 2 to 12. The value is assigned, not added, so each
   * row contributes one bonus. Types above 12, which drawStatIcon can still display, add nothing
   * here.
   */
  private void addSkillBonus(int abilityRow, short bonusType)
  {
   switch (bonusType)
   {
    case 1:
    case 2:
    case 3:
     if (bonusType == 1)
     {
      skillBonus[abilityRow][0] = 5;
     }
     else if (bonusType == 2)
     {
      skillBonus[abilityRow][0] = 12;
     }
     else
     {
      skillBonus[abilityRow][0] = 25;
     }
     break;
     
    case 4:
    case 5:
    case 6:
     if (bonusType == 4)
     {
      skillBonus[abilityRow][1] = 5;
     }
     else if (bonusType == 5)
     {
      skillBonus[abilityRow][1] = 12;
     }
     else
     {
      skillBonus[abilityRow][1] = 25;
     }
     break;
     
    case 7:
    case 8:
    case 9:
     if (bonusType == 7)
     {
      skillBonus[abilityRow][2] = 5;
     }
     else if (bonusType == 8)
     {
      skillBonus[abilityRow][2] = 12;
     }
     else
     {
      skillBonus[abilityRow][2] = 25;
     }
     break;
     
    case 10:
    case 11:
    case 12:
     if (bonusType == 10)
     {
      skillBonus[abilityRow][3] = 5;
     }
     else if (bonusType == 11)
     {
      skillBonus[abilityRow][3] = 12;
     }
     else
     {
      skillBonus[abilityRow][3] = 25;
     }
     break;
   }
  }
  
  /**
   * Rebuilds the bonus table and skill values from GameScreen.hero.grid and writes maxHp,
   * maxMana, baseAttack and armor into GameScreen.playerStats. It runs from the constructor and on
   * every draw, so those stats follow the equipped rows.
   */
  private void recalcStats()
  {
   resetSkillBonus();
   // Each skill value scales its base entry by 5% per level above 1, truncated: base 40 at level 3
   // gives 40 * 110 / 100 = 44. The itemValues row is the slot category minus one, as in
   // drawSlotDetail. Columns [1] and [3] of the ability row must be at least 1, because a zero in
   // [1] indexes -1 and throws.
   skillValue[0] = (short)((GameScreen.playerStats.itemValues[8][GameScreen.hero.grid[0][1] - 1] * (100 + ((GameScreen.hero.grid[0][3] - 1) * 5))) / 100);
   skillValue[1] = (short)((GameScreen.playerStats.itemValues[0][GameScreen.hero.grid[1][1] - 1] * (100 + ((GameScreen.hero.grid[1][3] - 1) * 5))) / 100);
   skillValue[3] = (short)((GameScreen.playerStats.itemValues[1][GameScreen.hero.grid[3][1] - 1] * (100 + ((GameScreen.hero.grid[3][3] - 1) * 5))) / 100);
   skillValue[4] = (short)((GameScreen.playerStats.itemValues[7][GameScreen.hero.grid[4][1] - 1] * (100 + ((GameScreen.hero.grid[4][3] - 1) * 5))) / 100);
   // Row 2's formula depends on its category. Category 3 uses 5% per level, and categories 4 to 7
   // use 20% per level plus that row's column 3 bonus. Any other category leaves skillValue[2] as
   // the last call set it, or 0 before any call.
   switch (GameScreen.hero.grid[2][0])
   {
    case 3:
     skillValue[2] = (short)((GameScreen.playerStats.itemValues[2][GameScreen.hero.grid[2][1] - 1] * (100 + ((GameScreen.hero.grid[2][3] - 1) * 5))) / 100);
     break;
     
    case 4:
     // Base 30 at level 2 with bonus type 11 gives 30 * 120 / 100 + 12 = 48.
     skillValue[2] = (short)(((GameScreen.playerStats.itemValues[3][GameScreen.hero.grid[2][1] - 1] * (100 + ((GameScreen.hero.grid[2][3] - 1) * 20))) / 100) + skillBonus[2][3]);
     break;
     
    case 5:
     skillValue[2] = (short)(((GameScreen.playerStats.itemValues[4][GameScreen.hero.grid[2][1] - 1] * (100 + ((GameScreen.hero.grid[2][3] - 1) * 20))) / 100) + skillBonus[2][3]);
     break;
     
    case 6:
     skillValue[2] = (short)(((GameScreen.playerStats.itemValues[5][GameScreen.hero.grid[2][1] - 1] * (100 + ((GameScreen.hero.grid[2][3] - 1) * 20))) / 100) + skillBonus[2][3]);
     break;
    
    case 7:
     skillValue[2] = (short)(((GameScreen.playerStats.itemValues[6][GameScreen.hero.grid[2][1] - 1] * (100 + ((GameScreen.hero.grid[2][3] - 1) * 20))) / 100) + skillBonus[2][3]);
     break;
   }
   
   // With five rows adding at most 25 each, maxHp and maxMana range from 250 to 375.
   GameScreen.playerStats.maxHp = (short)(250 + (skillBonus[0][0] + skillBonus[1][0] + skillBonus[2][0] + skillBonus[3][0] + skillBonus[4][0]));
   GameScreen.playerStats.maxMana = (short)(250 + (skillBonus[0][1] + skillBonus[1][1] + skillBonus[2][1] + skillBonus[3][1] + skillBonus[4][1]));
   // Row 2's column 3 bonus goes into skillValue[2] only for categories 4 to 7, so it is left out
   // of this sum.
   GameScreen.playerStats.baseAttack = (short)(skillValue[0] + skillValue[1] + skillValue[3] + skillValue[4] + skillBonus[0][3] + skillBonus[1][3] + skillBonus[3][3] + skillBonus[4][3]);
   // Row 2's column 2 bonus is added here like the other rows' column 2 bonuses.
   GameScreen.playerStats.armor = (short)(skillValue[2] + skillBonus[0][2] + skillBonus[1][2] + skillBonus[3][2] + skillBonus[4][2] + skillBonus[2][2]);
  }
  
  /**
   * Works on the slot under the cursor, with itemType being that slot's category. Category 1 swaps
   * with hero row 1, 2 with row 3, 3 with row 2, 8 with row 4, and 9 with row 0. Column 5 stays
   * with the slot. If category 2 with id 4 sits in slot 10, hero row 3 takes id 4, the slot takes
   * the old row 3, its image becomes "B00" plus the old id, and the icon and sprites load "B004",
   * "B104", "B204" and "B304".
   */
  private void equipItem(byte itemType)
  {
   switch (itemType)
   {
    case 1:
    
     // Each column is saved to swapBuffer before being overwritten, so the slot ends up with the
     // exact old hero row.
     for (int t = 0; t < 5; t++)
     {
      swapBuffer[t] = GameScreen.hero.grid[1][t];
      GameScreen.hero.grid[1][t] = slotData[(cursorRow * 8) + (cursorCol)][t];
      slotData[(cursorRow * 8) + (cursorCol)][t] = swapBuffer[t];
     }
     
     // The slot reuses the old icon object, and skillIcons[1] is nulled so that the next
     // loadImages call loads "A00" plus the new id.
     slotImages[(cursorRow * 8) + (cursorCol)] = skillIcons[1];
     skillIcons[1] = null;
     GameScreen.hero.frontSprites[1] = new Sprite(DrawUtil.loadImage("A10" + GameScreen.hero.grid[1][1]), 60, 50);
     GameScreen.hero.backSprites[1] = new Sprite(DrawUtil.loadImage("A20" + GameScreen.hero.grid[1][1]), 60, 50);
     GameScreen.hero.sideSprites[1] = new Sprite(DrawUtil.loadImage("A30" + GameScreen.hero.grid[1][1]), 60, 50);
     break;
     
    case 2:
     
     for (int t = 0; t < 5; t++)
     {
      swapBuffer[t] = GameScreen.hero.grid[3][t];
      GameScreen.hero.grid[3][t] = slotData[(cursorRow * 8) + (cursorCol)][t];
      slotData[(cursorRow * 8) + (cursorCol)][t] = swapBuffer[t];
     }
     
     // The slot image is rebuilt from swapBuffer[1], the id of the row that was just unequipped.
     slotImages[(cursorRow * 8) + (cursorCol)] = null;
     slotImages[(cursorRow * 8) + (cursorCol)] = DrawUtil.loadImage("B00" + swapBuffer[1]);
     skillIcons[3] = null;
     skillIcons[3] = DrawUtil.loadImage("B00" + GameScreen.hero.grid[3][1]);
     // Frame sizes passed to Sprite differ by view, so the front, back and side images must be
     // laid out in those frame sizes.
     GameScreen.hero.frontSprites[3] = new Sprite(DrawUtil.loadImage("B10" + GameScreen.hero.grid[3][1]), 18, 10);
     GameScreen.hero.backSprites[3] = new Sprite(DrawUtil.loadImage("B20" + GameScreen.hero.grid[3][1]), 32, 15);
     GameScreen.hero.sideSprites[3] = new Sprite(DrawUtil.loadImage("B30" + GameScreen.hero.grid[3][1]), 30, 20);
     
     break;
     
    case 3:
     
     for (int t = 0; t < 5; t++)
     {
      swapBuffer[t] = GameScreen.hero.grid[2][t];
      GameScreen.hero.grid[2][t] = slotData[(cursorRow * 8) + (cursorCol)][t];
      slotData[(cursorRow * 8) + (cursorCol)][t] = swapBuffer[t];
     }
     
     slotImages[(cursorRow * 8) + (cursorCol)] = null;
     slotImages[(cursorRow * 8) + (cursorCol)] = DrawUtil.loadImage("C01" + swapBuffer[1]);
     skillIcons[2] = null;
     skillIcons[2] = DrawUtil.loadImage("C01" + GameScreen.hero.grid[2][1]);
     
     GameScreen.hero.frontSprites[2] = new Sprite(DrawUtil.loadImage("C11" + GameScreen.hero.grid[2][1]), 50, 65);
     GameScreen.hero.backSprites[2] = new Sprite(DrawUtil.loadImage("C21" + GameScreen.hero.grid[2][1]), 50, 60);
     GameScreen.hero.sideSprites[2] = new Sprite(DrawUtil.loadImage("C31" + GameScreen.hero.grid[2][1]), 100, 60);
     break;
     
    case 4:
     for (int t = 0; t < 5; t++)
     {
      swapBuffer[t] = GameScreen.hero.grid[2][t];
     }
     break;
     
    case 5:
     for (int t = 0; t < 5; t++)
     {
      swapBuffer[t] = GameScreen.hero.grid[2][t];
     }
     break;
     
    case 6:
     for (int t = 0; t < 5; t++)
     {
      swapBuffer[t] = GameScreen.hero.grid[2][t];
     }
     break;
     
    case 7:
     for (int t = 0; t < 5; t++)
     {
      swapBuffer[t] = GameScreen.hero.grid[2][t];
     }
     break;
     
    case 8:
     for (int t = 0; t < 5; t++)
     {
      swapBuffer[t] = GameScreen.hero.grid[4][t];
      GameScreen.hero.grid[4][t] = slotData[(cursorRow * 8) + (cursorCol)][t];
      slotData[(cursorRow * 8) + (cursorCol)][t] = swapBuffer[t];
     }
     
     slotImages[(cursorRow * 8) + (cursorCol)] = null;
     slotImages[(cursorRow * 8) + (cursorCol)] = DrawUtil.loadImage("E00" + swapBuffer[1]);
     skillIcons[4] = null;
     skillIcons[4] = DrawUtil.loadImage("E00" + GameScreen.hero.grid[4][1]);
     
     GameScreen.hero.frontSprites[4] = new Sprite(DrawUtil.loadImage("E10" + GameScreen.hero.grid[4][1]), 18, 7);
     GameScreen.hero.backSprites[4] = new Sprite(DrawUtil.loadImage("E20" + GameScreen.hero.grid[4][1]), 18, 7);
     GameScreen.hero.sideSprites[4] = new Sprite(DrawUtil.loadImage("E30" + GameScreen.hero.grid[4][1]), 14, 7);
     break;
     
    case 9:
     for (int t = 0; t < 5; t++)
     {
      swapBuffer[t] = GameScreen.hero.grid[0][t];
      GameScreen.hero.grid[0][t] = slotData[(cursorRow * 8) + (cursorCol)][t];
      slotData[(cursorRow * 8) + (cursorCol)][t] = swapBuffer[t];
     }
     
     slotImages[(cursorRow * 8) + (cursorCol)] = null;
     slotImages[(cursorRow * 8) + (cursorCol)] = DrawUtil.loadImage("F00" + swapBuffer[1]);
     skillIcons[0] = null;
     skillIcons[0] = DrawUtil.loadImage("F00" + GameScreen.hero.grid[0][1]);
     
     GameScreen.hero.frontSprites[0] = new Sprite(DrawUtil.loadImage("F10" + GameScreen.hero.grid[0][1]), 25, 30);
     GameScreen.hero.backSprites[0] = new Sprite(DrawUtil.loadImage("F20" + GameScreen.hero.grid[0][1]), 25, 30);
     GameScreen.hero.sideSprites[0] = new Sprite(DrawUtil.loadImage("F30" + GameScreen.hero.grid[0][1]), 30, 30);
     break;
     
    // Cursor slot 0 restores hp to maxHp, and any other slot restores mana to maxMana. The count is
    // read from this instance's slotData but decremented in GameScreen.inventory.
    case 10:
     if ((cursorRow * 8) + (cursorCol) == 0)
     {
      if (slotData[(cursorRow * 8) + (cursorCol)][5] > 0)
      {
       GameScreen.inventory.slotData[0][5]--;
       GameScreen.playerStats.hp = GameScreen.playerStats.maxHp;
      }
     }
     else
     {
      if (slotData[(cursorRow * 8) + (cursorCol)][5] > 0)
      {
       GameScreen.inventory.slotData[1][5]--;
       GameScreen.playerStats.mana = GameScreen.playerStats.maxMana;
      }
     }
     
     break;
   }
  }
}
