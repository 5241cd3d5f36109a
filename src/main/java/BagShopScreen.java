/*
 * Runs a shop screen where the player buys items from a randomly rolled stock grid and sells items
 * from the shared bag in GameScreen.inventory. loadImages runs first: it rolls the stock once,
 * guarded by needsInit, and caches sprites. After that, handleInput reads keys and render draws
 * the screen on each frame. The detail-box methods called from render set selectedIndex, and
 * handleInput then buys or sells at that index. Buying and selling move gold in
 * GameScreen.playerStats and move rows between slotData and the inventory, and compactBag closes
 * the gap that a sale leaves.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Jim.Engine.GameCanvas;
import Jim.Engine.DrawUtil;

/**
 * Shop screen with two 8 x 3 grids of 24 slots: shop stock in slotData and the player's bag in
 * GameScreen.inventory. Each slot row holds [0] category type (0 means empty), [1] 1-based sub
 * index into itemPrices and itemValues, [2] ability, [3] level frame and [4] variant digit used in
 * image names. In mode 0 the five hero tabs are cycled; in mode 1 a cursor moves over the grid.
 * bagOpen decides which grid is shown and whether the action key buys or sells.
 */
public class BagShopScreen {
    /**
     * Starts true. handleInput sets it false when key 13 or 11 switches the canvas to state 4, and
     * no shown code sets it back to true.
     */
    public boolean active = true;
    /**
     * Stays 0 until generateStock runs or setNeedsInit is called. While it is nonzero, loadImages
     * keeps the current stock instead of rolling a new one.
     */
    private int needsInit;
    /**
     * Holds grid slot 8 * row + column and is written only by the four detail-box methods during
     * render. handleInput buys or sells at this index. If the cursor cell is empty, no detail is
     * drawn and the value keeps the last slot that was shown.
     */
    private int selectedIndex;
    /**
     * Pixel step between cursor columns and between bag grid columns. With 29, column c sits at 8
     * + 29 * c, so column 7 is at 211.
     */
    public byte colStep = 29;
    /**
     * Pixel step between grid rows for the cursor and the bag grid. Bag row 2 is drawn at 208 + 58
     * = 266.
     */
    public byte rowStep = 29;
    /**
     * Sets which side of the cursor the detail box appears on: 0 uses the Left methods (box to the
     * right), 1 uses the Right methods (box to the left). render switches it with a gap so the box
     * does not flip on every move: from 0 it flips at column 5, and from 1 it flips back only at
     * column 2.
     */
    private byte animPhase;
    /**
     * Cursor cell in mode 1. handleInput clamps column to 0..7 and row to 0..2, so 8 * row +
     * column stays within the 24 slots.
     */
    private byte row = 0, column = 0;
    /**
     * Filled by generateStock. purchase zeroes a bought row only from index 2 up, so rows 0 and 1
     * keep type 10.
     */
    private byte[][] slotData = new byte[24][5];
    /**
     * Shuffled in place by generateStock, so the category order changes with each roll, and with
     * it which types get five items.
     */
    private byte[] categoryTypes = new byte[]{1, 2, 3, 8, 9};
    /**
     * Number of shop rows written by generateStock, which always ends at 24. categoryLetter treats
     * it as the row being written, and render draws rows 0 to slotCount - 1. purchase does not
     * lower it, so a bought slot stays as an empty cell.
     */
    private byte slotCount = 0;
    /**
     * Maps a tab to a hero grid row: tab 0 reads grid[4] and tab 4 reads grid[0]. Each pointer
     * in render is drawn 7 px up and left of the icon for grid[tabOrder[tab]].
     */
    byte[] tabOrder = new byte[]{4, 3, 2, 1, 0};
    /**
     * 0 selects a hero tab and 1 moves the grid cursor. Key 1 switches between them in
     * handleInput.
     */
    private byte mode;
    /**
     * Tab index 0..4, starting at 2. handleInput wraps it at both ends, and render maps it through
     * tabOrder.
     */
    private byte selectedTab = 2;
    /**
     * Toggled by key 0 on every handleInput call, in either mode. When true, the grid shows
     * GameScreen.inventory and the action key sells. When false, it shows shop stock and the
     * action key buys.
     */
    private boolean bagOpen;
    private Image shopBackground = null;
    /**
     * Sprite sheets loaded once by loadImages and reused every frame. render and the detail
     * methods clip fixed cells out of them: levelImage frames are 21 px wide, and the word sheets
     * use 15 px rows.
     */
    private Image redPointer = null, skillPointer = null, bagLabel = null, levelImage = null, smallNumImage = null,
            sellLabel = null, wordImage = null, wordHighlight = null, wordYellow2Image = null, prefixImage = null,
            detailBox = null, abilityWordImage = null, abilitySheet = null, itemImage = null;
    /**
     * Item sprite for each shop slot, parallel to slotData. purchase moves the reference into
     * GameScreen.inventory.slotImages and nulls it here.
     */
    private Image[] itemImages = new Image[24];

    /**
     * Draws the bottom line of a detail box for items[selectedIndex]: its itemValues number at
     * (x2, y2) and a label at (x, y) chosen by category type. Types 1, 2, 8 and 9 take the
     * abilitySheet cell at x 60, and types 3 to 7 take the cell at x 90; both are followed by
     * drawAbilityLabel one line lower. Type 10 takes cell 0 or 30 by sub index. Type 0 would index
     * itemValues at -1, so only the non-empty-slot path in render reaches this method.
     */
    private void drawSlotItem(Graphics g, byte[][] items, int x, int y, int x2, int y2) {
        int labelWidth = 30;
        int labelHeight = 12;
        // Values and prices are indexed by 1-based type and sub index, so type 3 with sub 4 reads
        // itemValues[2][3].
        DrawUtil.drawDigits(g, this.smallNumImage, GameScreen.playerStats.itemValues[(items[this.selectedIndex][0] - 1)][(items[this.selectedIndex][1] - 1)], x2, y2, 10, 3, (short) 10, (short) 11);
        int srcX;
        int wordWidth;
        switch (items[this.selectedIndex][0]) {
            case 10:
                if (items[this.selectedIndex][1] == 1) {
                    srcX = 0;
                } else {
                    srcX = 30;
                }
                DrawUtil.drawImageClipped(g, abilitySheet, x, y, srcX, 0, labelWidth, labelHeight);
                break;
            case 11:
                // For type 11, the sub index picks the word column. In the first group the column
                // comes from the ability byte: ability 5 gives (5 - 1) / 2 = 2, so source x 70.
                // Sub indexes 5 and 6 fix column 3, and 7 and 8 fix column 2. Any other sub index
                // draws no label.
                switch (items[this.selectedIndex][1]) {
                    case 12:
                    case 13:
                    case 14:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 9:
                    case 10:
                    case 11:
                        wordWidth = 35;
                        DrawUtil.drawImageClipped(g, abilityWordImage, x - 3, y, (items[this.selectedIndex][2] - 1) / 2 * wordWidth, 0, wordWidth, labelHeight);
                        return;
                    case 5:
                    case 6:
                        wordWidth = 35;
                        DrawUtil.drawImageClipped(g, abilityWordImage, x - 3, y, 3 * wordWidth, 0, wordWidth, labelHeight);
                        return;
                    case 7:
                    case 8:
                        wordWidth = 35;
                        DrawUtil.drawImageClipped(g, abilityWordImage, x - 3, y, 2 * wordWidth, 0, wordWidth, labelHeight);
                        break;
                }
                break;
            case 1:
            case 2:
            case 8:
            case 9:
                srcX = 60;
                DrawUtil.drawImageClipped(g, abilitySheet, x, y, srcX, 0, labelWidth, labelHeight);
                drawAbilityLabel(g, items[this.selectedIndex][2], x, y + 11, x2 + 5, y2 + 11);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                srcX = 90;
                DrawUtil.drawImageClipped(g, abilitySheet, x, y, srcX, 0, labelWidth, labelHeight);
                drawAbilityLabel(g, items[this.selectedIndex][2], x, y + 11, x2 + 5, y2 + 11);
                break;
        }
    }

    /**
     * Closes the gap at selectedIndex after a sale. Each entry from selectedIndex + 1 to count - 1
     * moves down one slot with its image, slot count - 1 is zeroed, and slotCount drops by one.
     * Example: count 5 and selectedIndex 2 copies slot 3 to 2 and slot 4 to 3, clears slot 4 and
     * leaves slotCount at 4. Only bytes 0 to 4 move. If selectedIndex is at or past count, nothing
     * moves but slotCount still falls.
     */
    public void compactBag(byte count) {
        // shift the entries after the removed one down by one slot
        for (int i = this.selectedIndex; i < count; i++) {
            if (i + 1 < count) {
                GameScreen.inventory.slotData[i][0] = GameScreen.inventory.slotData[(i + 1)][0];
                GameScreen.inventory.slotData[i][1] = GameScreen.inventory.slotData[(i + 1)][1];
                GameScreen.inventory.slotData[i][2] = GameScreen.inventory.slotData[(i + 1)][2];
                GameScreen.inventory.slotData[i][3] = GameScreen.inventory.slotData[(i + 1)][3];
                GameScreen.inventory.slotData[i][4] = GameScreen.inventory.slotData[(i + 1)][4];

                GameScreen.inventory.slotImages[i] = GameScreen.inventory.slotImages[(i + 1)];
            } else if (i + 1 == count) {
                GameScreen.inventory.slotData[i][0] = 0;
                GameScreen.inventory.slotData[i][1] = 0;
                GameScreen.inventory.slotData[i][2] = 0;
                GameScreen.inventory.slotData[i][3] = 0;
                GameScreen.inventory.slotData[i][4] = 0;
                GameScreen.inventory.slotImages[i] = null;
            }
        }
        System.out.println("Game_Title.bag.bagPtr" + GameScreen.inventory.slotCount);
        GameScreen.inventory.slotCount = (byte) (GameScreen.inventory.slotCount - 1);
    }

    /**
     * Buys at selectedIndex, but only while the bag holds fewer than 24 entries. Slots 0 and 1 are
     * stacks: the bag's own row at that index sets the price, and its byte 5 count grows by one,
     * up to 99. Any other slot appends the shop row and its image to the bag, charges the shop
     * row's price and empties the shop row. If gold is below the price, nothing changes.
     */
    private void purchase(byte itemType) {
        // The 24-entry check also applies to slots 0 and 1, even though their purchases add no
        // entry.
        if (GameScreen.inventory.slotCount < 24) {
            if (this.selectedIndex == 0) {
                if ((GameScreen.inventory.slotData[0][5] < 99) && (GameScreen.playerStats.gold >= GameScreen.playerStats.itemPrices[(GameScreen.inventory.slotData[this.selectedIndex][0] - 1)][(GameScreen.inventory.slotData[this.selectedIndex][1] - 1)])) {
                    GameScreen.inventory.slotData[0][5] = (byte) (GameScreen.inventory.slotData[0][5] + 1);
                    GameScreen.playerStats.gold -= GameScreen.playerStats.itemPrices[(GameScreen.inventory.slotData[this.selectedIndex][0] - 1)][(GameScreen.inventory.slotData[this.selectedIndex][1] - 1)];
                }
            } else if (this.selectedIndex == 1) {
                if ((GameScreen.inventory.slotData[1][5] < 99) && (GameScreen.playerStats.gold >= GameScreen.playerStats.itemPrices[(GameScreen.inventory.slotData[this.selectedIndex][0] - 1)][(GameScreen.inventory.slotData[this.selectedIndex][1] - 1)])) {
                    GameScreen.inventory.slotData[1][5] = (byte) (GameScreen.inventory.slotData[1][5] + 1);
                    GameScreen.playerStats.gold -= GameScreen.playerStats.itemPrices[(GameScreen.inventory.slotData[this.selectedIndex][0] - 1)][(GameScreen.inventory.slotData[this.selectedIndex][1] - 1)];
                }
            } else if ((this.slotData[this.selectedIndex][0] != 0) && (GameScreen.playerStats.gold >= GameScreen.playerStats.itemPrices[(this.slotData[this.selectedIndex][0] - 1)][(this.slotData[this.selectedIndex][1] - 1)])) {
                // Appends at index slotCount, which is the first free bag slot because compactBag
                // keeps the bag packed. For example, with 10 entries the item lands in slot 10 and
                // the count becomes 11.
                GameScreen.inventory.slotData[(GameScreen.inventory.slotCount)][0] = this.slotData[this.selectedIndex][0];
                GameScreen.inventory.slotData[(GameScreen.inventory.slotCount)][1] = this.slotData[this.selectedIndex][1];
                GameScreen.inventory.slotData[(GameScreen.inventory.slotCount)][2] = this.slotData[this.selectedIndex][2];
                GameScreen.inventory.slotData[(GameScreen.inventory.slotCount)][3] = this.slotData[this.selectedIndex][3];
                GameScreen.inventory.slotData[(GameScreen.inventory.slotCount)][4] = this.slotData[this.selectedIndex][4];

                GameScreen.inventory.slotImages[(GameScreen.inventory.slotCount)] = this.itemImages[this.selectedIndex];

                GameScreen.playerStats.gold -= GameScreen.playerStats.itemPrices[(this.slotData[this.selectedIndex][0] - 1)][(this.slotData[this.selectedIndex][1] - 1)];
                GameScreen.inventory.slotCount = (byte) (GameScreen.inventory.slotCount + 1);
                // The shop row is zeroed, so render skips its null image and the detail box no
                // longer opens on that cell.
                this.itemImages[this.selectedIndex] = null;
                this.slotData[this.selectedIndex][0] = 0;
                this.slotData[this.selectedIndex][1] = 0;
                this.slotData[this.selectedIndex][2] = 0;
                this.slotData[this.selectedIndex][3] = 0;
                this.slotData[this.selectedIndex][4] = 0;
            }
        }
    }


    /**
     * Loads the word sheet for a category type from 1 to 11, named "word" plus the number; any
     * other type leaves wordImage null. Callers then clip a 55 x 15 row at (sub index - 1) * 15,
     * so sub 3 reads y 30. It loads again on every call, including each render.
     */
    private void loadWordImage(int type) {
        this.wordImage = null;
        switch (type) {
            case 1:
                this.wordImage = DrawUtil.loadImage("word1");
                break;
            case 2:
                this.wordImage = DrawUtil.loadImage("word2");
                break;
            case 3:
                this.wordImage = DrawUtil.loadImage("word3");
                break;
            case 4:
                this.wordImage = DrawUtil.loadImage("word4");
                break;
            case 5:
                this.wordImage = DrawUtil.loadImage("word5");
                break;
            case 6:
                this.wordImage = DrawUtil.loadImage("word6");
                break;
            case 7:
                this.wordImage = DrawUtil.loadImage("word7");
                break;
            case 8:
                this.wordImage = DrawUtil.loadImage("word8");
                break;
            case 9:
                this.wordImage = DrawUtil.loadImage("word9");
                break;
            case 10:
                this.wordImage = DrawUtil.loadImage("word10");
                break;
            case 11:
                this.wordImage = DrawUtil.loadImage("word11");
                break;
        }
    }

    /**
     * Rolls a new stock of exactly 24 rows. Rows 0 and 1 are fixed at type 10 with sub 1 and 2.
     * With five categories the item counts are 5, 5, 4, 4, 4, and with six they are 5, 5, 5, 5, 1,
     * 1; both add up to 22. Together with the two fixed rows this fills the 24-row arrays, so
     * raising any count would write past them.
     */
    private void generateStock() {
        DrawUtil.shuffleBytes(this.categoryTypes);
        int categoryCount;
        this.slotData[0][0] = 10;
        this.slotData[0][1] = 1;

        this.slotData[1][0] = 10;
        this.slotData[1][1] = 2;

        this.itemImages[0] = null;
        this.itemImages[1] = null;
        this.itemImages[0] = DrawUtil.loadImage("H001");
        this.itemImages[1] = DrawUtil.loadImage("H002");

        this.slotCount = 2;
        // Below level 49 the stock uses five categories. From level 49 a sixth category takes
        // the first shuffled type again, since categoryTypes holds five.
        if (GameScreen.levelNumber < 49) {
            categoryCount = 5;
        } else {
            categoryCount = 6;
        }

        for (int category = 0; category < categoryCount; category++) {
            int itemsPerCategory;
            if (categoryCount == 5) {
                itemsPerCategory = category < 2 ? 5 : 4;
            } else {
                itemsPerCategory = category < 4 ? 5 : 1;
            }

            for (int item = 0; item < itemsPerCategory; item++) {
                // roll only sets the level frame: a roll of 1 or 2 gives frame 1, and a higher
                // roll gives frame 2.
                int roll = DrawUtil.randomBelow(3) + 1;
                this.slotData[this.slotCount][0] = this.categoryTypes[category % this.categoryTypes.length];
                // Below level 49, (levelNumber - 1) / 6 is added to the random part, so the sub
                // index rises by one every six levels: level 13 adds 2 and level 48 adds 7. From
                // level 49 on, both branches draw the same random range.
                if (GameScreen.levelNumber < 49) {
                    this.slotData[this.slotCount][1] = (byte) (DrawUtil.randomBelow(2) + 1 + (GameScreen.levelNumber - 1) / 6);
                } else if (category < 4) {
                    this.slotData[this.slotCount][1] = (byte) (DrawUtil.randomBelow(10) + 1);
                } else {
                    this.slotData[this.slotCount][1] = (byte) (DrawUtil.randomBelow(10) + 1);
                }
                // Ability byte, randomBelow(21) + 1, matching the 1..21 cases in drawAbilityLabel.
                this.slotData[this.slotCount][2] = (byte) (DrawUtil.randomBelow(21) + 1);
                if (roll <= 2) {
                    this.slotData[this.slotCount][3] = 1;
                } else {
                    this.slotData[this.slotCount][3] = 2;
                }
                // categoryLetter also writes variant byte 4 of row slotCount. It must run before
                // the image name below reads that byte and before slotCount is advanced.
                char letter = categoryLetter(this.categoryTypes[category % this.categoryTypes.length]);

                this.itemImages[this.slotCount] = null;
                // The image name is the letter, "0", the variant and the sub index. Type 3 gives
                // 'C' with variant 1, so sub 4 loads "C014"; types 1, 2, 8 and 9 have variant 0,
                // giving names like "A003".
                this.itemImages[this.slotCount] = DrawUtil.loadImage(letter + "0" + this.slotData[this.slotCount][4] + this.slotData[this.slotCount][1]);
                this.slotCount = (byte) (this.slotCount + 1);
            }
        }
        // Marks the stock as generated, so loadImages does not roll it again.
        this.needsInit = 1;
    }

    /**
     * Draws the whole screen each frame in layers: background and bag labels, the walking hero
     * sprite, gold, the five hero icons with their level frames, the pointer, the active grid with
     * an optional detail box, and the bottom panel for the selected tab. It also changes state:
     * gold is capped, animPhase may flip, the detail methods set selectedIndex and the bottom
     * panel reloads wordImage.
     */
    public void render(Graphics g) {
        DrawUtil.drawImageCentered(g, this.shopBackground, 0, 0);
        if (this.bagOpen) {
            DrawUtil.drawImageCentered(g, this.bagLabel, 185, 183);
            DrawUtil.drawImageCentered(g, this.sellLabel, 7, 293);
        }
        GameScreen.hero.walkDown.setVisible(true);
        GameScreen.hero.walkDown.setPosition((short) (GameCanvas.contentWidth / 2 - 25), (short) (GameCanvas.contentHeight / 2 - 115));
        // The hero sprite is placed 25 px left of and 115 px above the content centre and is
        // advanced by 5 on every frame.
        GameScreen.hero.walkDown.advanceAnimation(5L);
        GameScreen.hero.walkDown.play((byte) 0, (byte) 1);
        GameScreen.hero.walkDown.paint(g);

        DrawUtil.drawImageCentered(g, this.itemImage, 104, 46);
        // Caps gold at 999999, the largest six-digit value. The cap is written back to
        // playerStats, so gold above it is lost, not just hidden.
        if (GameScreen.playerStats.gold > 999999) {
            GameScreen.playerStats.gold = 999999;
        }
        DrawUtil.drawDigits(g, this.smallNumImage, GameScreen.playerStats.gold, 160, 16, 10, 3, (short) 10, (short) 11);

        // A zero sub index marks an empty hero slot, and no level frame is drawn. Otherwise the
        // frame column is (grid[i][3] - 1) * 21, so level 2 reads x 21.
        if (GameScreen.hero.grid[0][1] != 0) {
            DrawUtil.drawImageClipped(g, this.levelImage, 210, 100, (GameScreen.hero.grid[0][3] - 1) * 21, 0, 21, 21);
        }
        if (GameScreen.hero.grid[1][1] != 0) {
            DrawUtil.drawImageClipped(g, this.levelImage, 160, 49, (GameScreen.hero.grid[1][3] - 1) * 21, 0, 21, 21);
        }
        if (GameScreen.hero.grid[2][1] != 0) {
            DrawUtil.drawImageClipped(g, this.levelImage, 107, 83, (GameScreen.hero.grid[2][3] - 1) * 21, 0, 21, 21);
        }
        if (GameScreen.hero.grid[3][1] != 0) {
            DrawUtil.drawImageClipped(g, this.levelImage, 118, 139, (GameScreen.hero.grid[3][3] - 1) * 21, 0, 21, 21);
        }
        if (GameScreen.hero.grid[4][1] != 0) {
            DrawUtil.drawImageClipped(g, this.levelImage, 176, 148, (GameScreen.hero.grid[4][3] - 1) * 21, 0, 21, 21);
        }
        DrawUtil.drawImageCentered(g, GameScreen.inventory.skillIcons[0], 210, 100);
        DrawUtil.drawImageCentered(g, GameScreen.inventory.skillIcons[1], 160, 49);
        DrawUtil.drawImageCentered(g, GameScreen.inventory.skillIcons[2], 107, 83);
        DrawUtil.drawImageCentered(g, GameScreen.inventory.skillIcons[3], 118, 139);
        DrawUtil.drawImageCentered(g, GameScreen.inventory.skillIcons[4], 176, 148);
        if (this.mode == 0) {
            if (this.selectedTab == 2) {
                DrawUtil.drawImageCentered(g, this.skillPointer, 100, 76);
            } else if (this.selectedTab == 4) {
                DrawUtil.drawImageCentered(g, this.skillPointer, 203, 93);
            } else if (this.selectedTab == 3) {
                DrawUtil.drawImageCentered(g, this.skillPointer, 153, 42);
            } else if (this.selectedTab == 1) {
                DrawUtil.drawImageCentered(g, this.skillPointer, 111, 132);
            } else if (this.selectedTab == 0) {
                DrawUtil.drawImageCentered(g, this.skillPointer, 169, 141);
            }
        } else if (this.mode == 1) {
            // In mode 1 the pointer follows the cursor: column 3, row 1 puts it at (1 + 87, 201 +
            // 29) = (88, 230).
            DrawUtil.drawImageCentered(g, this.skillPointer, 1 + this.column * this.colStep, 201 + this.row * this.rowStep);
        }
        if (this.bagOpen) {
            // Bag slots from index 2 on are laid out 8 per row, with slot i at column i % 8 and
            // row i / 8. Slot 10 lands at (8 + 58, 208 + 29) = (66, 237). Slots 0 and 1 are drawn
            // afterwards with their stack counts.
            for (int i = 2; i < GameScreen.inventory.slotCount; i++) {
                if (GameScreen.inventory.slotImages[i] != null) {
                    if (i < 8) {
                        if (GameScreen.inventory.slotData[i][3] != 0) {
                            DrawUtil.drawImageClipped(g, this.levelImage, 8 + this.colStep * i, 208, (GameScreen.inventory.slotData[i][3] - 1) * 21, 0, 21, 21);
                        }
                        DrawUtil.drawImageCentered(g, GameScreen.inventory.slotImages[i], 8 + this.colStep * i, 208);
                    } else if (i < 16) {
                        if (GameScreen.inventory.slotData[i][3] != 0) {
                            DrawUtil.drawImageClipped(g, this.levelImage, 8 + this.colStep * (i - 8), 208 + this.rowStep, (GameScreen.inventory.slotData[i][3] - 1) * 21, 0, 21, 21);
                        }
                        DrawUtil.drawImageCentered(g, GameScreen.inventory.slotImages[i], 8 + this.colStep * (i - 8), 208 + this.rowStep);
                    } else {
                        if (GameScreen.inventory.slotData[i][3] != 0) {
                            DrawUtil.drawImageClipped(g, this.levelImage, 8 + this.colStep * (i - 16), 208 + 2 * this.rowStep, (GameScreen.inventory.slotData[i][3] - 1) * 21, 0, 21, 21);
                        }
                        DrawUtil.drawImageCentered(g, GameScreen.inventory.slotImages[i], 8 + this.colStep * (i - 16), 208 + 2 * this.rowStep);
                    }
                }
            }
            // The two stack slots always occupy the first two cells, with their byte 5 counts
            // drawn below them at x 13 and 42.
            DrawUtil.drawImageCentered(g, GameScreen.inventory.slotImages[0], 8, 208);
            DrawUtil.drawImageCentered(g, GameScreen.inventory.slotImages[1], 8 + this.colStep, 208);
            DrawUtil.drawDigits(g, this.smallNumImage, GameScreen.inventory.slotData[0][5], 13, 217, 10, 3, (short) 10, (short) 11);
            DrawUtil.drawDigits(g, this.smallNumImage, GameScreen.inventory.slotData[1][5], 42, 217, 10, 3, (short) 10, (short) 11);
            // A detail box opens only in mode 1 on a non-empty cell, and its side follows
            // animPhase. Moving right from column 4 to 5 puts the box left of the cursor, and
            // moving back keeps it there until column 2.
            if ((this.mode == 1) && (GameScreen.inventory.slotData[(8 * this.row + this.column)][0] != 0)) {
                if (this.animPhase == 0) {
                    if (this.column < 5) {
                        drawBagDetailLeft(g);
                    } else {
                        drawBagDetailRight(g);
                        this.animPhase = 1;
                    }
                } else if (this.column > 2) {
                    drawBagDetailRight(g);
                } else {
                    drawBagDetailLeft(g);
                    this.animPhase = 0;
                }
            }
        } else {
            // Shop stock uses the same 8-per-row layout for all slotCount rows, including fixed
            // rows 0 and 1. Bought rows have null images and are skipped.
            for (int j = 0; j < this.slotCount; j++) {
                if (this.itemImages[j] != null) {
                    if (j < 8) {
                        if (this.slotData[j][3] != 0) {
                            // Shop grid spacing comes from GameScreen.inventory.colWidth and
                            // rowHeight, while the cursor uses colStep and rowStep.
                            DrawUtil.drawImageClipped(g, this.levelImage, 8 + GameScreen.inventory.colWidth * j, 208, (this.slotData[j][3] - 1) * 21, 0, 21, 21);
                        }
                        DrawUtil.drawImageCentered(g, this.itemImages[j], 8 + GameScreen.inventory.colWidth * j, 208);
                    } else if (j < 16) {
                        if (this.slotData[j][3] != 0) {
                            DrawUtil.drawImageClipped(g, this.levelImage, 8 + GameScreen.inventory.colWidth * (j - 8), 208 + GameScreen.inventory.rowHeight, (this.slotData[j][3] - 1) * 21, 0, 21, 21);
                        }
                        DrawUtil.drawImageCentered(g, this.itemImages[j], 8 + GameScreen.inventory.colWidth * (j - 8), 208 + GameScreen.inventory.rowHeight);
                    } else {
                        if (this.slotData[j][3] != 0) {
                            DrawUtil.drawImageClipped(g, this.levelImage, 8 + GameScreen.inventory.colWidth * (j - 16), 208 + 2 * GameScreen.inventory.rowHeight, (this.slotData[j][3] - 1) * 21, 0, 21, 21);
                        }
                        DrawUtil.drawImageCentered(g, this.itemImages[j], 8 + GameScreen.inventory.colWidth * (j - 16), 208 + 2 * GameScreen.inventory.rowHeight);
                    }
                }
            }
            if ((this.mode == 1) && (this.slotData[(8 * this.row + this.column)][0] != 0)) {
                if (this.animPhase == 0) {
                    if (this.column < 5) {
                        drawShopDetailLeft(g);
                    } else {
                        drawShopDetailRight(g);
                        this.animPhase = 1;
                    }
                } else if (this.column > 2) {
                    drawShopDetailRight(g);
                } else {
                    drawShopDetailLeft(g);
                    this.animPhase = 0;
                }
            }
        }
        // The bottom panel describes hero grid row tabOrder[selectedTab]. Byte 0 picks the yellow
        // type row and the word sheet, byte 1 the word row within that sheet, and byte 2 the
        // prefix row and ability. Each row is 15 px, so type 4 reads y 45.
        DrawUtil.drawImageClipped(g, this.wordYellow2Image, 6, 124, 0, (GameScreen.hero.grid[this.tabOrder[this.selectedTab]][0] - 1) * 15, 40, 15);

        DrawUtil.drawImageClipped(g, this.wordHighlight, 7, 95, 0, 0, 36, 13);

        loadWordImage(GameScreen.hero.grid[this.tabOrder[this.selectedTab]][0]);
        DrawUtil.drawImageClipped(g, this.wordImage, 42, 109, 0, (GameScreen.hero.grid[this.tabOrder[this.selectedTab]][1] - 1) * 15, 55, 15);
        DrawUtil.drawImageClipped(g, this.prefixImage, 6, 109, 0, (GameScreen.hero.grid[this.tabOrder[this.selectedTab]][2] - 1) * 15, 40, 15);

        // skillValue is indexed by the mapped grid row, not by the tab number.
        DrawUtil.drawDigits(g, this.smallNumImage, GameScreen.inventory.skillValue[this.tabOrder[this.selectedTab]], 50, 139, 10, 3, (short) 10, (short) 11);

        int labelWidth;
        // Tab 2 draws the abilitySheet cell at source x 90 at screen x 5; every other tab draws
        // the cell at source x 60 at screen x 8.
        if (this.selectedTab == 2) {
            labelWidth = 30;
            DrawUtil.drawImageClipped(g, this.abilitySheet, 5, 139, 90, 0, labelWidth, 12);
        } else if (this.selectedTab == 4) {
            labelWidth = 30;
            DrawUtil.drawImageClipped(g, this.abilitySheet, 8, 139, 60, 0, labelWidth, 12);
        } else if (this.selectedTab == 3) {
            labelWidth = 30;
            DrawUtil.drawImageClipped(g, this.abilitySheet, 8, 139, 60, 0, labelWidth, 12);
        } else if (this.selectedTab == 1) {
            labelWidth = 30;
            DrawUtil.drawImageClipped(g, this.abilitySheet, 8, 139, 60, 0, labelWidth, 12);
        } else if (this.selectedTab == 0) {
            labelWidth = 30;
            DrawUtil.drawImageClipped(g, this.abilitySheet, 8, 139, 60, 0, labelWidth, 12);
        }

        drawAbilityLabel(g, GameScreen.hero.grid[this.tabOrder[this.selectedTab]][2], 9, 155, 50, 155);
    }

    /**
     * Sets selectedIndex from the cursor and draws the shop row's detail box to the left of the
     * cursor, 125 px left of drawShopDetailLeft and 10 px lower per cursor row. From the top it
     * shows price, type word, prefix by ability, sub-index word, then drawSlotItem. Column 6, row
     * 0 puts the box at x -85 + 174 = 89.
     */
    private void drawShopDetailRight(Graphics g) {
        this.selectedIndex = (8 * this.row + this.column);
        DrawUtil.drawImageCentered(g, this.detailBox, -85 + this.column * this.colStep, 190 + this.row * 10);
        DrawUtil.drawImageClipped(g, this.wordHighlight, -83 + this.column * this.colStep, 191 + this.row * 10, 153, 0, 35, 13);
        DrawUtil.drawDigits(g, this.smallNumImage, GameScreen.playerStats.itemPrices[(this.slotData[this.selectedIndex][0] - 1)][(this.slotData[this.selectedIndex][1] - 1)], -75 + this.column * this.colStep, 204 + this.row * 10, 10, 3, (short) 10, (short) 11);
        DrawUtil.drawImageClipped(g, this.wordYellow2Image, -83 + this.column * this.colStep, 215 + this.row * 10, 0, (this.slotData[this.selectedIndex][0] - 1) * 15, 40, 15);
        DrawUtil.drawImageClipped(g, this.prefixImage, -83 + this.column * this.colStep, 228 + this.row * 10, 0, (this.slotData[this.selectedIndex][2] - 1) * 15, 40, 15);
        // The word sheet for this type must be loaded before its sub-index row is clipped.
        loadWordImage(this.slotData[(8 * this.row + this.column)][0]);
        DrawUtil.drawImageClipped(g, this.wordImage, -83 + this.column * this.colStep, 241 + this.row * 10, 0, (this.slotData[this.selectedIndex][1] - 1) * 15, 55, 15);
        drawSlotItem(g, this.slotData, -76 + this.column * this.colStep, 255 + this.row * 10, -40 + this.column * this.colStep, 255 + this.row * 10);
    }

    /**
     * Same layout as drawShopDetailRight, but it reads GameScreen.inventory.slotData, so the price
     * shown is the amount a sale credits in handleInput.
     */
    public void drawBagDetailRight(Graphics g) {
        this.selectedIndex = (8 * this.row + this.column);
        DrawUtil.drawImageCentered(g, this.detailBox, -85 + this.column * this.colStep, 190 + this.row * 10);
        DrawUtil.drawImageClipped(g, this.wordHighlight, -83 + this.column * this.colStep, 191 + this.row * 10, 153, 0, 35, 13);
        DrawUtil.drawDigits(g, this.smallNumImage, GameScreen.playerStats.itemPrices[(GameScreen.inventory.slotData[this.selectedIndex][0] - 1)][(GameScreen.inventory.slotData[this.selectedIndex][1] - 1)], -75 + this.column * this.colStep, 204 + this.row * 10, 10, 3, (short) 10, (short) 11);
        DrawUtil.drawImageClipped(g, this.wordYellow2Image, -83 + this.column * this.colStep, 215 + this.row * 10, 0, (GameScreen.inventory.slotData[this.selectedIndex][0] - 1) * 15, 40, 15);
        DrawUtil.drawImageClipped(g, this.prefixImage, -83 + this.column * this.colStep, 228 + this.row * 10, 0, (GameScreen.inventory.slotData[this.selectedIndex][2] - 1) * 15, 40, 15);
        loadWordImage(GameScreen.inventory.slotData[(8 * this.row + this.column)][0]);
        DrawUtil.drawImageClipped(g, this.wordImage, -83 + this.column * this.colStep, 241 + this.row * 10, 0, (GameScreen.inventory.slotData[this.selectedIndex][1] - 1) * 15, 55, 15);
        drawSlotItem(g, GameScreen.inventory.slotData, -76 + this.column * this.colStep, 255 + this.row * 10, -40 + this.column * this.colStep, 255 + this.row * 10);
    }

    /**
     * Draws the box to the right of the cursor at x 40 + column * colStep: column 0 puts it at 40
     * and column 4 at 156. Like the other detail methods, it sets the selectedIndex that the next
     * buy uses.
     */
    private void drawShopDetailLeft(Graphics g) {
        this.selectedIndex = (8 * this.row + this.column);
        DrawUtil.drawImageCentered(g, this.detailBox, 40 + this.column * this.colStep, 190 + this.row * 10);
        DrawUtil.drawImageClipped(g, this.wordHighlight, 40 + this.column * this.colStep, 191 + this.row * 10, 153, 0, 35, 13);
        DrawUtil.drawDigits(g, this.smallNumImage, GameScreen.playerStats.itemPrices[(this.slotData[this.selectedIndex][0] - 1)][(this.slotData[this.selectedIndex][1] - 1)], 50 + this.column * this.colStep, 204 + this.row * 10, 10, 3, (short) 10, (short) 11);
        DrawUtil.drawImageClipped(g, this.wordYellow2Image, 40 + this.column * this.colStep, 215 + this.row * 10, 0, (this.slotData[this.selectedIndex][0] - 1) * 15, 40, 15);
        DrawUtil.drawImageClipped(g, this.prefixImage, 40 + this.column * this.colStep, 228 + this.row * 10, 0, (this.slotData[this.selectedIndex][2] - 1) * 15, 40, 15);
        loadWordImage(this.slotData[this.selectedIndex][0]);
        DrawUtil.drawImageClipped(g, this.wordImage, 40 + this.column * this.colStep, 241 + this.row * 10, 0, (this.slotData[this.selectedIndex][1] - 1) * 15, 55, 15);
        drawSlotItem(g, this.slotData, 47 + this.column * this.colStep, 255 + this.row * 10, 83 + this.column * this.colStep, 255 + this.row * 10);
    }

    /**
     * Bag version of drawShopDetailLeft, used while the box sits right of the cursor. The price is
     * read from the bag row at selectedIndex.
     */
    private void drawBagDetailLeft(Graphics g) {
        this.selectedIndex = (8 * this.row + this.column);
        DrawUtil.drawImageCentered(g, this.detailBox, 40 + this.column * this.colStep, 190 + this.row * 10);
        DrawUtil.drawImageClipped(g, this.wordHighlight, 40 + this.column * this.colStep, 191 + this.row * 10, 153, 0, 35, 13);
        DrawUtil.drawDigits(g, this.smallNumImage, GameScreen.playerStats.itemPrices[(GameScreen.inventory.slotData[this.selectedIndex][0] - 1)][(GameScreen.inventory.slotData[this.selectedIndex][1] - 1)], 50 + this.column * this.colStep, 204 + this.row * 10, 10, 3, (short) 10, (short) 11);
        DrawUtil.drawImageClipped(g, this.wordYellow2Image, 40 + this.column * this.colStep, 215 + this.row * 10, 0, (GameScreen.inventory.slotData[this.selectedIndex][0] - 1) * 15, 40, 15);
        DrawUtil.drawImageClipped(g, this.prefixImage, 40 + this.column * this.colStep, 228 + this.row * 10, 0, (GameScreen.inventory.slotData[this.selectedIndex][2] - 1) * 15, 40, 15);
        loadWordImage(GameScreen.inventory.slotData[this.selectedIndex][0]);
        DrawUtil.drawImageClipped(g, this.wordImage, 40 + this.column * this.colStep, 241 + this.row * 10, 0, (GameScreen.inventory.slotData[this.selectedIndex][1] - 1) * 15, 55, 15);
        drawSlotItem(g, GameScreen.inventory.slotData, 47 + this.column * this.colStep, 255 + this.row * 10, 83 + this.column * this.colStep, 255 + this.row * 10);
    }

    /**
     * Draws one ability line: the smallNumImage cell at x 10 just left of the value, the ability
     * word from a 35 px column chosen in groups of three, and a number at (valueX, valueY).
     * Abilities 1 to 3 read column 0, 4 to 6 read x 35, and so on up to 19 to 21 at x 210.
     */
    private void drawAbilityLabel(Graphics g, int ability, int x, int y, int valueX, int valueY) {
        int wordWidth = 35;
        int wordHeight = 12;
        DrawUtil.drawImageClipped(g, this.smallNumImage, valueX - 7, valueY, 10, 0, 10, 12);

        DrawUtil.drawImageClipped(g, this.abilityWordImage, x, y, (ability - 1) / 3 * wordWidth, 0, wordWidth, wordHeight);
        // Each ability from 1 to 21 draws the number 2. Any other value draws no number; ability 0
        // gives (0 - 1) / 3 = 0 in Java integer division, so it still shows the first word cell.
        switch (ability) {
            case 1:
            case 2:
            case 3:
                if (ability == 1) {
                    DrawUtil.drawDigits(g, this.smallNumImage, 2, valueX, valueY, 10, 3, (short) 10, (short) 11);
                } else if (ability == 2) {
                    DrawUtil.drawDigits(g, this.smallNumImage, 2, valueX, valueY, 10, 3, (short) 10, (short) 11);
                } else {
                    DrawUtil.drawDigits(g, this.smallNumImage, 2, valueX, valueY, 10, 3, (short) 10, (short) 11);
                }
                break;
            case 4:
            case 5:
            case 6:
                if (ability == 4) {
                    DrawUtil.drawDigits(g, this.smallNumImage, 2, valueX, valueY, 10, 3, (short) 10, (short) 11);
                } else if (ability == 5) {
                    DrawUtil.drawDigits(g, this.smallNumImage, 2, valueX, valueY, 10, 3, (short) 10, (short) 11);
                } else {
                    DrawUtil.drawDigits(g, this.smallNumImage, 2, valueX, valueY, 10, 3, (short) 10, (short) 11);
                }
                break;
            case 7:
            case 8:
            case 9:
                if (ability == 7) {
                    DrawUtil.drawDigits(g, this.smallNumImage, 2, valueX, valueY, 10, 3, (short) 10, (short) 11);
                } else if (ability == 8) {
                    DrawUtil.drawDigits(g, this.smallNumImage, 2, valueX, valueY, 10, 3, (short) 10, (short) 11);
                } else {
                    DrawUtil.drawDigits(g, this.smallNumImage, 2, valueX, valueY, 10, 3, (short) 10, (short) 11);
                }
                break;
            case 10:
            case 11:
            case 12:
                if (ability == 10) {
                    DrawUtil.drawDigits(g, this.smallNumImage, 2, valueX, valueY, 10, 3, (short) 10, (short) 11);
                } else if (ability == 11) {
                    DrawUtil.drawDigits(g, this.smallNumImage, 2, valueX, valueY, 10, 3, (short) 10, (short) 11);
                } else {
                    DrawUtil.drawDigits(g, this.smallNumImage, 2, valueX, valueY, 10, 3, (short) 10, (short) 11);
                }
                break;
            case 13:
            case 14:
            case 15:
                if (ability == 13) {
                    DrawUtil.drawDigits(g, this.smallNumImage, 2, valueX, valueY, 10, 3, (short) 10, (short) 11);
                } else if (ability == 14) {
                    DrawUtil.drawDigits(g, this.smallNumImage, 2, valueX, valueY, 10, 3, (short) 10, (short) 11);
                } else {
                    DrawUtil.drawDigits(g, this.smallNumImage, 2, valueX, valueY, 10, 3, (short) 10, (short) 11);
                }
                break;
            case 16:
            case 17:
            case 18:
                if (ability == 16) {
                    DrawUtil.drawDigits(g, this.smallNumImage, 2, valueX, valueY, 10, 3, (short) 10, (short) 11);
                } else if (ability == 17) {
                    DrawUtil.drawDigits(g, this.smallNumImage, 2, valueX, valueY, 10, 3, (short) 10, (short) 11);
                } else {
                    DrawUtil.drawDigits(g, this.smallNumImage, 2, valueX, valueY, 10, 3, (short) 10, (short) 11);
                }
                break;
            case 19:
            case 20:
            case 21:
                if (ability == 19) {
                    DrawUtil.drawDigits(g, this.smallNumImage, 2, valueX, valueY, 10, 3, (short) 10, (short) 11);
                } else if (ability == 20) {
                    DrawUtil.drawDigits(g, this.smallNumImage, 2, valueX, valueY, 10, 3, (short) 10, (short) 11);
                } else {
                    DrawUtil.drawDigits(g, this.smallNumImage, 2, valueX, valueY, 10, 3, (short) 10, (short) 11);
                }
                break;
        }
    }

    /**
     * Prepares the screen before rendering. It rolls stock through generateStock unless needsInit
     * is already set, then loads each sprite that is still null. Loaded images are kept, so
     * repeated calls cost only the null checks.
     */
    public void loadImages() {
        // Clears the held flag of key 5, which is one of the three action keys in handleInput.
        GameCanvas.setKeyHeld((byte) 5, false);
        if (this.needsInit == 0) {
            generateStock();
        }
        if (GameScreen.inventory.skillIcons[0] == null) {
            // Icons are cached in the inventory, so they keep the hero stats they were built from.
            // For example, sub index 3 gives "F003". Slot 2 also includes the variant from
            // grid[2][4].
            GameScreen.inventory.skillIcons[0] = DrawUtil.loadImage("F00" + GameScreen.hero.grid[0][1]);
        }
        if (GameScreen.inventory.skillIcons[1] == null) {
            GameScreen.inventory.skillIcons[1] = DrawUtil.loadImage("A00" + GameScreen.hero.grid[1][1]);
        }
        if (GameScreen.inventory.skillIcons[2] == null) {
            GameScreen.inventory.skillIcons[2] = DrawUtil.loadImage("C0" + GameScreen.hero.grid[2][4] + GameScreen.hero.grid[2][1]);
        }
        if (GameScreen.inventory.skillIcons[3] == null) {
            GameScreen.inventory.skillIcons[3] = DrawUtil.loadImage("B00" + GameScreen.hero.grid[3][1]);
        }
        if (GameScreen.inventory.skillIcons[4] == null) {
            GameScreen.inventory.skillIcons[4] = DrawUtil.loadImage("E00" + GameScreen.hero.grid[4][1]);
        }
        if (this.skillPointer == null) {
            this.skillPointer = DrawUtil.loadImage("skill_pointer");
        }
        if (this.wordHighlight == null) {
            this.wordHighlight = DrawUtil.loadImage("word_yellow");
        }
        if (this.wordYellow2Image == null) {
            this.wordYellow2Image = DrawUtil.loadImage("word_yellow2");
        }
        if (this.levelImage == null) {
            this.levelImage = DrawUtil.loadImage("level");
        }
        if (this.prefixImage == null) {
            this.prefixImage = DrawUtil.loadImage("word_prefix");
        }
        if (this.detailBox == null) {
            this.detailBox = DrawUtil.loadImage("detail");
        }
        if (this.abilityWordImage == null) {
            this.abilityWordImage = DrawUtil.loadImage("word_ability");
        }
        if (this.abilitySheet == null) {
            this.abilitySheet = DrawUtil.loadImage("word_ability3");
        }
        if (this.itemImage == null) {
            this.itemImage = DrawUtil.loadImage("item");
        }
        if (this.shopBackground == null) {
            this.shopBackground = DrawUtil.loadImage("shop_ui");
        }
        if (this.redPointer == null) {
            this.redPointer = DrawUtil.loadImage("red_pointer");
        }
        if (this.skillPointer == null) {
            this.skillPointer = DrawUtil.loadImage("skill_pointer");
        }
        if (this.levelImage == null) {
            this.levelImage = DrawUtil.loadImage("level");
        }
        if (this.smallNumImage == null) {
            this.smallNumImage = DrawUtil.loadImage("smallnum");
        }
        if (this.sellLabel == null) {
            this.sellLabel = DrawUtil.loadImage("selllab");
        }
        if (this.bagLabel == null) {
            this.bagLabel = DrawUtil.loadImage("baglab");
        }
    }

    /**
     * Handles one key per call; in each branch the first matching key in the else-if chain wins.
     * In mode 0 it cycles tabs, and in mode 1 it moves the cursor or buys or sells at
     * selectedIndex. Key 0 (bag toggle) and keys 13 and 11 (exit) are checked afterwards in both
     * modes.
     */
    public void handleInput() {
        if (this.mode == 0) {
            if (GameCanvas.keyTriggered[4]) {
                // Key 4 moves left through the tabs and key 6 moves right, wrapping from 0 to 4
                // and from 4 to 0.
                if (this.selectedTab > 0) {
                    this.selectedTab = (byte) (this.selectedTab - 1);
                } else {
                    this.selectedTab = 4;
                }
            } else if (GameCanvas.keyTriggered[6]) {
                if (this.selectedTab < 4) {
                    this.selectedTab = (byte) (this.selectedTab + 1);
                } else {
                    this.selectedTab = 0;
                }
            } else if (GameCanvas.keyTriggered[1]) {
                this.mode = 1;
            }
            // Reloads the word sheet for the tab's hero row after any mode-0 call.
            loadWordImage(GameScreen.hero.grid[this.tabOrder[this.selectedTab]][0]);
        } else if (GameCanvas.keyTriggered[4]) {
            if (this.column > 0) {
                this.column = (byte) (this.column - 1);
            }
        } else if (GameCanvas.keyTriggered[6]) {
            if (this.column < 7) {
                this.column = (byte) (this.column + 1);
            }
        } else if (GameCanvas.keyTriggered[8]) {
            if (this.row < 2) {
                this.row = (byte) (this.row + 1);
            }
        } else if (GameCanvas.keyTriggered[2]) {
            if (this.row > 0) {
                this.row = (byte) (this.row - 1);
            }
        } else if (GameCanvas.keyTriggered[1]) {
            this.mode = 0;
        } else if ((GameCanvas.keyTriggered[12]) | (GameCanvas.keyTriggered[10]) | (GameCanvas.keyTriggered[5])) {
            if (!this.bagOpen) {
                purchase(this.slotData[this.selectedIndex][0]);
            } else if (GameScreen.inventory.slotData[this.selectedIndex][0] != 0) {
                // the first two bag slots hold stackable items and are sold one at a time
                if ((this.selectedIndex == 0) || (this.selectedIndex == 1)) {
                    // A stack at zero cannot be sold. Otherwise the full item price is credited
                    // for each unit.
                    if (GameScreen.inventory.slotData[this.selectedIndex][5] > 0) {
                        GameScreen.playerStats.gold += GameScreen.playerStats.itemPrices[(GameScreen.inventory.slotData[this.selectedIndex][0] - 1)][(GameScreen.inventory.slotData[this.selectedIndex][1] - 1)];
                        GameScreen.inventory.slotData[this.selectedIndex][5] = (byte) (GameScreen.inventory.slotData[this.selectedIndex][5] - 1);
                    }
                } else {
                    // Selling credits the same itemPrices value that buying charges. It then
                    // clears the row and its image before compactBag shifts later entries down,
                    // which keeps the bag packed for the next append in purchase.
                    GameScreen.playerStats.gold += GameScreen.playerStats.itemPrices[(GameScreen.inventory.slotData[this.selectedIndex][0] - 1)][(GameScreen.inventory.slotData[this.selectedIndex][1] - 1)];
                    GameScreen.inventory.slotData[this.selectedIndex][0] = 0;
                    GameScreen.inventory.slotData[this.selectedIndex][1] = 0;
                    GameScreen.inventory.slotData[this.selectedIndex][2] = 0;
                    GameScreen.inventory.slotData[this.selectedIndex][3] = 0;
                    GameScreen.inventory.slotData[this.selectedIndex][4] = 0;
                    GameScreen.inventory.slotImages[this.selectedIndex] = null;

                    compactBag(GameScreen.inventory.slotCount);
                }
            }
        }
        // Key 0 switches between the shop and bag views. row, column and selectedIndex are kept,
        // so the cursor stays on the same cell in the other grid.
        if (GameCanvas.keyTriggered[0]) {
            if (!this.bagOpen) {
                this.bagOpen = true;
            } else {
                this.bagOpen = false;
            }
        } else if ((GameCanvas.keyTriggered[13]) || (GameCanvas.keyTriggered[11])) {
            // Leaving switches the canvas to state 4, stops the current sound, plays track 1 and
            // marks this screen inactive.
            GameCanvas.setState((byte) 4);
            GameCanvas.sound.stop();
            GameCanvas.playTrack(1, -1);
            this.active = false;
        }
    }

    /**
     * Maps a category type to an image letter by ASCII code (65 'A' up to 70 'F'). As a side
     * effect, it writes the variant digit into byte 4 of shop row slotCount. Types 3 and 4 share
     * 'C' with variants 1 and 2, and types 5 to 7 share 'D' with variants 1 to 3. Any other type
     * returns a space and leaves byte 4 unchanged.
     */
    public char categoryLetter(int type) {
        int code = 32;
        switch (type) {
            case 1:
                code = 65;
                this.slotData[this.slotCount][4] = 0;
                break;
            case 2:
                code = 66;
                this.slotData[this.slotCount][4] = 0;
                break;
            case 3:
                code = 67;

                this.slotData[this.slotCount][4] = 1;
                break;
            case 4:
                code = 67;

                this.slotData[this.slotCount][4] = 2;
                break;
            case 5:
                code = 68;

                this.slotData[this.slotCount][4] = 1;
                break;
            case 6:
                code = 68;

                this.slotData[this.slotCount][4] = 2;
                break;
            case 7:
                code = 68;

                this.slotData[this.slotCount][4] = 3;
                break;
            case 8:
                code = 69;

                this.slotData[this.slotCount][4] = 0;
                break;
            case 9:
                code = 70;

                this.slotData[this.slotCount][4] = 0;
        }
        return (char) code;
    }

    /**
     * Sets needsInit to 1 on every call, so the next loadImages keeps the current stock instead of
     * generating a new one.
     */
    public void setNeedsInit(boolean value) {
        this.needsInit = 1;
    }

    /**
     * Builds an empty screen. loadImages creates the stock and loads the sprites that render
     * draws.
     */
    public BagShopScreen() {
    }
}
