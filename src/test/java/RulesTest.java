/*
 * Checks game rules by calling them directly while the game loop is paused, so no frame changes
 * fields between calls. DrawUtil's private static Random is swapped through reflection for a
 * rolls() source that returns fixed nextInt() values, which makes damage, drops and placement
 * exact. After each test the game's own source is put back, and the loop resumes when the class
 * ends. Each test sets up the fields it reads and restores the shared ones it changes, such as the
 * hero's grid and the level number.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import Jim.Engine.DrawUtil;
import Jim.Engine.GameCanvas;
import Jim.Engine.ScrollText;
import Jim.Engine.Sprite2;
import Jim.Engine.SpriteAnimation;
import Jim.Engine.TextBox;

/**
 * Job 23 and the rules the jobs rest on, called directly while the phone's game loop is paused on
 * a new game, so that no frame runs in between.
 */
public class RulesTest {

    /**
     * Holds the game's own random source, so that it can be restored after each test.
     */
    private static Random random;

    @BeforeClass
    public static void start() throws Exception {
        Phone.newGame();
        Phone.quietMonsters();
        // Three frames pass after the pause before any test reads game state.
        GameCanvas.pauseLoop();
        Phone.frames(3);
        java.lang.reflect.Field f = DrawUtil.class.getDeclaredField("random");
        f.setAccessible(true);
        random = (Random) f.get(null);
    }

    @AfterClass
    public static void resume() {
        GameCanvas.resumeLoop();
    }

    @After
    public void trueRandom() throws Exception {
        // @After runs even after a failed test, so a rigged source never leaks into the next test.
        rig(random);
    }

    /** Makes DrawUtil's random numbers come from the given source. */
    static void rig(Random source) throws Exception {
        java.lang.reflect.Field f = DrawUtil.class.getDeclaredField("random");
        f.setAccessible(true);
        // The field is static, so the instance passed to set is null.
        f.set(null, source);
    }

    /** A source whose nextInt() gives the values in turn, then repeats the last. */
    static Random rolls(final int... values) {
        // Only nextInt() is overridden, so only game code that calls nextInt() sees the fixed
        // values.
        return new Random() {
            int next;

            public int nextInt() {
                // The index is clamped at the last value: rolls(19, 5) gives 19, then 5, then 5
                // again on every call after.
                return values[Math.min(next++, values.length - 1)];
            }
        };
    }

    @Test
    public void job23TextBoxScrollTextAndSprite2() {
        TextBox box = new TextBox();
        box.setup("abcdefghijklmnopqrstuvwxyz0123456789", 0, 0, 40, 20, 9, false, 0, false);
        // 10-pixel cells: 4 columns leave a second page, so the grid narrows to 3 columns.
        assertEquals(3, box.columns);
        // A 20-pixel height holds 2 rows of 10 pixels, so each page holds 3 × 2 = 6 characters,
        // and 36 characters make 6 pages.
        assertEquals(6, box.pageCount);
        // Five calls move from page 0 to page 5, the last. One more call wraps to page 0 and sets
        // finished.
        for (int i = 0; i < 5; i++) {
            box.nextPage();
        }
        assertEquals(5, box.pageIndex);
        assertFalse(box.finished);
        box.nextPage();
        assertTrue("the last page wraps to the first", box.finished);
        assertEquals(0, box.pageIndex);
        // 4 columns give two pages, so the text as given is wrapped again for 3 columns.
        box.setup("xab\ncdefgh", 0, 0, 40, 20, 9, false, TextBox.MODE_SCROLLBAR, true);
        // The expected text drops the leading x and has an ideographic space (U+3000) where the
        // newline was.
        assertEquals("ab\u3000cdefgh", box.text);
        box.setup("", 0, 0, 40, 20, 9, false, TextBox.MODE_SCROLLBAR, false);
        assertEquals(0, box.pageCount);

        ScrollText scroll = new ScrollText();
        // An empty text is set first, so the counts below must come from the second call alone.
        scroll.setText("", 0, 0, 100, 50, 5, false, 0, false);
        scroll.setText("ab\ncdefghijklmnopqrstuvwxyz", 0, 0, 100, 50, 5, false, 0, false);
        // 25-pixel cells: 4 columns, 2 rows; the newline pads its row to 4 cells.
        assertEquals(4, scroll.columns);
        // 28 = 2 letters + 2 padding cells + 24 letters. At 4 × 2 = 8 cells a page, that makes 4
        // pages.
        assertEquals(28, scroll.textLength);
        assertEquals(4, scroll.pageCount);
        // Going back from the first page stays there, but four forward steps over 4 pages wrap
        // around to page 0.
        scroll.previousPage();
        assertEquals(0, scroll.pageIndex);
        for (int i = 0; i < 4; i++) {
            scroll.nextPage();
        }
        assertEquals(0, scroll.pageIndex);

        Sprite2 sprite = new Sprite2();
        sprite.init(0, 0, 10, 10, 0, 3);
        sprite.setFrameRange(0, 3);
        sprite.setDelay(0);
        // The frames are 0, 1 and 2. The third advance reports one full pass and stays on frame 2.
        assertFalse(sprite.advance(1));
        assertFalse(sprite.advance(1));
        assertTrue("one pass ends on the last frame", sprite.advance(1));
        assertEquals(2, Phone.field(sprite, "frame"));
        sprite.advance(-1);
        assertEquals("-1 loops back to the first frame", 0, Phone.field(sprite, "frame"));
    }

    /**
     * The timeout fails the test if map generation does not finish within 20 seconds.
     */
    @Test(timeout = 20000)
    public void mapIsWalledWithOneExitOneShopAndAFreeStart() throws Exception {
        // One generator makes every map, as a later call must start afresh; the last run takes six
        // edge points a path.
        MapGenerator generator = new MapGenerator();
        for (int run = 0; run < 5; run++) {
            // Seeds 0 to 4 make each run repeatable.
            rig(new Random(run));
            // 960 by 1280 pixels is 30 by 40 tiles of 32 pixels, matching the size asserted below.
            byte[][] map = generator.generateMap(run < 4 ? 4 : 6, 2, 50, 100, 960, 1280);
            assertEquals(40, map.length);
            int exits = 0;
            int shops = 0;
            for (int row = 0; row < 40; row++) {
                assertEquals(30, map[row].length);
                for (int col = 0; col < 30; col++) {
                    if (row == 0 || row == 39 || col == 0 || col == 29) {
                        assertEquals("the border is wall", -2, map[row][col]);
                    }
                    exits += map[row][col] == -8 ? 1 : 0;
                    shops += map[row][col] == -3 ? 1 : 0;
                }
            }
            assertEquals(1, exits);
            assertEquals(1, shops);
            // Dividing the start pixel by 32 gives its tile.
            assertEquals("the hero starts on floor", 0,
                    map[generator.getStartY() / 32][generator.getStartX() / 32]);
        }
    }

    @Test
    public void swordArmourAndSpellDamage() throws Exception {
        PlayerStats stats = GameScreen.playerStats;
        stats.baseAttack = 100;
        stats.armor = 0;
        stats.defense[0][4] = 40;
        stats.health[0][4] = 500;
        // Clearing the flag first means that only the critical roll can set it.
        GameScreen.hud.criticalPending = false;
        rig(rolls(0, 50));
        // Attack 100 minus defence 40 gives 60, and 60 at 90 percent gives 54, which leaves 500 −
        // 54 = 446 health.
        assertEquals("60 at 90 percent", 54, stats.swordHit((short) 0, (short) 4));
        assertFalse(GameScreen.hud.criticalPending);
        assertEquals(446, stats.health[0][4]);
        rig(rolls(19, 5));
        // 60 at 109 percent gives 65 (the fraction is dropped), and the critical doubles it to
        // 130.
        assertEquals("a critical doubles 60 at 109 percent", 130, stats.swordHit((short) 0, (short) 4));
        assertTrue(GameScreen.hud.criticalPending);
        stats.defense[0][4] = 500;
        assertEquals("a hit does at least 1", 1, stats.swordHit((short) 0, (short) 4));

        stats.monsterAttack[0][4] = 89;
        stats.hp = 250;
        rig(rolls(0));
        // 89 at 90 percent is 80.1, kept as 80, and 250 − 80 leaves 170 hp.
        assertEquals(80, stats.hitHero((short) 0, (short) 4));
        assertEquals(170, stats.hp);
        stats.armor = 200;
        assertEquals("armour leaves at least 1", 1, stats.hitHero((short) 0, (short) 4));

        // The defence is cleared and the health reset, so the spell damage is measured alone.
        stats.defense[0][4] = 0;
        stats.health[0][4] = 500;
        GameScreen.skillPanel.skillLevels[1] = 1;
        GameScreen.hud.spellType = 2;
        stats.armor = 0;
        rig(rolls(10));
        assertEquals("ice: 100 * 0.8 * 2 at 100 percent", 160, stats.spellHit((short) 0, (short) 4));
        assertEquals(340, stats.health[0][4]);
        GameScreen.hud.spellType = 0;
        // Spell type 0 does no damage.
        assertEquals(0, stats.spellHit((short) 0, (short) 4));
        GameScreen.hud.spellType = 2;
        stats.defense[0][4] = 500;
        // Unlike a sword hit, a spell can do 0, and the health stays at 340.
        assertEquals("a spell below the defense does nothing", 0, stats.spellHit((short) 0, (short) 4));
        assertEquals(340, stats.health[0][4]);
    }

    @Test
    public void dropsAndPickups() throws Exception {
        PlayerStats stats = GameScreen.playerStats;
        BagScreen bag = GameScreen.inventory;
        int x = GameScreen.playerPixelX;
        // Drops appear 10 pixels below the hero, and slotOf finds a drop by that exact point.
        int y = GameScreen.playerPixelY + 10;
        // roll 1 of 100: an hp refill, the first of its three sizes
        rig(rolls(0, 0));
        stats.spawnItem((short) x, (short) y);
        int slot = slotOf(stats, x, y);
        assertEquals(12, stats.slotState[slot][0]);
        assertEquals(7, stats.slotState[slot][1]);
        stats.hp = (short) (stats.maxHp - 5);
        // From maxHp − 5, the refill is capped at the maximum.
        stats.pickUpDrop(slot, null);
        assertEquals("refills stop at the maximum", stats.maxHp, stats.hp);
        assertNull(stats.slotImages[slot]);

        // roll 61 of 100: a potion of the second size stacks on bag slot 1
        rig(rolls(60, 1));
        stats.spawnItem((short) x, (short) y);
        slot = slotOf(stats, x, y);
        assertEquals(10, stats.slotState[slot][0]);
        bag.slotData[1][5] = 99;
        stats.pickUpDrop(slot, null);
        assertEquals("a stack holds 99", 99, bag.slotData[1][5]);
        assertNull("the potion is taken anyway", stats.slotImages[slot]);

        // roll 51 of 100: gear, which goes into the bag unless it is full
        rig(rolls(50, 0, 2, 0, 0));
        stats.spawnItem((short) x, (short) y);
        slot = slotOf(stats, x, y);
        assertEquals(1, stats.slotState[slot][0]);
        int count = bag.slotCount;
        // Setting the count to 24 makes the bag full without filling real slots, and the old count
        // is restored before the second pickup.
        bag.slotCount = 24;
        stats.pickUpDrop(slot, null);
        assertTrue(stats.inventoryFull);
        assertTrue("a full bag leaves the drop", stats.slotImages[slot] != null);
        bag.slotCount = (byte) count;
        stats.pickUpDrop(slot, null);
        assertEquals(count + 1, bag.slotCount);
        // The item goes into the first free slot, whose index is the old count.
        assertEquals(1, bag.slotData[count][0]);

        // rolls above 75 drop nothing
        rig(rolls(80));
        stats.spawnItem((short) x, (short) y);
        // No drop slot holds an image at the hero's point, so nothing was spawned.
        assertEquals(-1, slotOfOrNone(stats, x, y));
    }

    static int slotOf(PlayerStats stats, int x, int y) {
        int slot = slotOfOrNone(stats, x, y);
        assertTrue("a drop at the hero's feet", slot >= 0);
        return slot;
    }

    static int slotOfOrNone(PlayerStats stats, int x, int y) {
        // Only the 20 drop slots are scanned; -1 means that no drop lies at that point.
        for (int i = 0; i < 20; i++) {
            if (stats.slotImages[i] != null && stats.slotX[i] == x && stats.slotY[i] == y) {
                return i;
            }
        }
        return -1;
    }

    @Test(timeout = 20000)
    public void levelBagAndShopRules() throws Exception {
        // A fixed roll makes the monster placement repeatable.
        rig(rolls(0));
        Level level = new Level(1, 1);
        // 3 pixels into a tile row means that mapY % 32 is 3.
        assertEquals("the monster stands 3 px into a tile row", 3, level.idleActors[0].mapY % 32);

        // An attack bonus on the ring row counts once.
        java.lang.reflect.Method recalc = BagScreen.class.getDeclaredMethod("recalcStats");
        recalc.setAccessible(true);
        // The hero's value is saved and restored, so later tests see the hero unchanged.
        byte bonusType = GameScreen.hero.grid[3][2];
        GameScreen.hero.grid[3][2] = 0;
        recalc.invoke(GameScreen.inventory);
        int attack = GameScreen.playerStats.baseAttack;
        GameScreen.hero.grid[3][2] = 12;
        recalc.invoke(GameScreen.inventory);
        // Exactly 25 more, not a multiple of it, shows that the bonus is counted once.
        assertEquals(attack + 25, GameScreen.playerStats.baseAttack);
        GameScreen.hero.grid[3][2] = bonusType;
        recalc.invoke(GameScreen.inventory);

        // From level 49 the shop stocks six categories, each item with a 1-based sub index.
        int levelNumber = GameScreen.levelNumber;
        GameScreen.levelNumber = 49;
        // finally puts the level number back even when an assertion fails.
        try {
            BagShopScreen shop = new BagShopScreen();
            shop.loadImages();
            byte[][] stock = (byte[][]) Phone.field(shop, "slotData");
            assertEquals(24, ((Number) Phone.field(shop, "slotCount")).intValue());
            for (int i = 0; i < 24; i++) {
                assertTrue("slot " + i, stock[i][1] >= 1);
            }
        } finally {
            GameScreen.levelNumber = levelNumber;
        }
    }

    @Test
    public void recordRoundTrip() {
        // 123456 and 99999 do not fit in a short, so they come back only if they were stored with
        // wider fields. The last index of each table is set as well.
        GameScreen2.savedGold = 123456;
        GameScreen2.currentLevel = 7;
        GameScreen2.bagTable[23][5] = 42;
        GameScreen2.gridTable[4][4] = 3;
        GameScreen2.skillLevelTable[3] = 5;
        GameScreen2.skillExpTable[2] = 99999;
        // This writes under the same record name that RecordsJobsTest's job04 loads.
        GameScreen2.saveRecords(GameScreen2.recordNames[0]);
        GameScreen2.savedGold = 0;
        GameScreen2.currentLevel = 0;
        GameScreen2.bagTable[23][5] = 0;
        GameScreen2.gridTable[4][4] = 0;
        GameScreen2.skillLevelTable[3] = 0;
        GameScreen2.skillExpTable[2] = 0;
        assertTrue(GameScreen2.loadRecords(GameScreen2.recordNames[0]));
        assertEquals(123456, GameScreen2.savedGold);
        assertEquals(7, GameScreen2.currentLevel);
        assertEquals(42, GameScreen2.bagTable[23][5]);
        assertEquals(3, GameScreen2.gridTable[4][4]);
        assertEquals(5, GameScreen2.skillLevelTable[3]);
        assertEquals(99999, GameScreen2.skillExpTable[2]);
    }

    @Test
    public void keysTranslateToTheGamesCodes() {
        GameScreen2 canvas = Adventurer.game;
        // Each pair maps a MIDP key code to the game's code: for example '#' gives 11, and soft
        // left (-6) gives 12.
        int[][] codes = {{'0', 0}, {'7', 7}, {'#', 11}, {'*', 10}, {-6, 12}, {-7, 13}};
        for (int[] code : codes) {
            // The keys are reset between presses, so no earlier press lingers.
            GameCanvas.resetKeys();
            canvas.keyPressed(code[0]);
            assertEquals(code[1], GameCanvas.keyCode);
            assertTrue(GameCanvas.keyTriggered[code[1]]);
            // A press stays unaccepted until its release.
            assertFalse(GameCanvas.keyAccepted);
            canvas.keyReleased(code[0]);
        }
        GameCanvas.resetKeys();
        canvas.keyPressed('6');
        assertTrue("a walking key holds movement", GameCanvas.moveHeld);
        canvas.keyReleased('6');
        assertTrue(GameCanvas.keyAccepted);
        assertFalse(GameCanvas.moveHeld);
        GameCanvas.resetKeys();
        // A key that is already held does not trigger again when it is pressed.
        GameCanvas.setKeyHeld((byte) 5, true);
        canvas.keyPressed('5');
        assertFalse("a held key does not trigger again", GameCanvas.keyTriggered[5]);
        canvas.keyReleased('5');
        GameCanvas.setKeyHeld((byte) 5, false);
        GameCanvas.resetKeys();
    }

    @Test
    public void animationsLoadAndPlay() throws IOException {
        // The walking file has a single sequence with a unit width of 150.
        SpriteAnimation walk = new SpriteAnimation(GameScreen.hero.frontSprites, "/images/walk_down.j2frame");
        assertEquals(150, walk.getUnitWidth());
        assertEquals(1, walk.getSequenceCount());

        Sprite[] one = {new Sprite(Image.createImage(10, 10))};
        SpriteAnimation anim = new SpriteAnimation(one, "/images/three.j2frame");
        assertEquals(3, anim.getSequenceCount());
        // Two repeats play states 1, 2, 0, 1, 2, then hold on 2 and set the next mode to none.
        anim.play(SpriteAnimation.PLAY_FROM_START, (byte) 2);
        int[] seen = new int[6];
        for (int i = 0; i < 6; i++) {
            anim.advanceAnimation(10);
            seen[i] = anim.getState();
        }
        assertArrayEquals("two passes, then it holds the last", new int[] {1, 2, 0, 1, 2, 2}, seen);
        assertEquals(SpriteAnimation.MODE_NONE, anim.getNextMode());

        // Playing from the end starts on state 2 and steps backwards. With a repeat count of 0, it
        // wraps from 0 round to 2.
        anim.play(SpriteAnimation.PLAY_FROM_END, (byte) 0);
        assertEquals(2, anim.getState());
        // toggleMode pauses the animation, so advanceAnimation returns false until a second
        // toggle.
        anim.toggleMode();
        assertFalse("paused", anim.advanceAnimation(10));
        anim.toggleMode();
        anim.advanceAnimation(10);
        assertEquals(1, anim.getState());
        anim.advanceAnimation(10);
        anim.advanceAnimation(10);
        assertEquals("no repeat limit wraps backwards", 2, anim.getState());

        anim.loops = 1;
        // With one loop left, the ticks hide the sprite, show it again, and then run the count
        // down to 0.
        anim.tickRepeat(2);
        assertFalse("a blink hides first", anim.isVisible());
        anim.tickRepeat(2);
        assertTrue(anim.isVisible());
        anim.tickRepeat(2);
        assertEquals(0, anim.loops);
    }

    @Test
    public void drawUtilSortsRandomisesPadsAndPlacesText() throws IOException {
        SpriteAnimation[] queue = new SpriteAnimation[3];
        for (int i = 0; i < 3; i++) {
            queue[i] = new SpriteAnimation(new Sprite[1], "/images/three.j2frame");
            // The y values are 30, 20 and 10, so the last element has the lowest y.
            queue[i].setPosition((short) 0, (short) (30 - 10 * i));
        }
        SpriteAnimation lowest = queue[2];
        // The sort works in place and returns the same array, putting the lowest y first.
        assertSame(queue, DrawUtil.sortByY(queue, -1, (byte) 1));
        assertSame(lowest, queue[0]);
        assertTrue(queue[1].y < queue[2].y);

        for (int i = 0; i < 50; i++) {
            // The result is from 3 up to but not including 9.
            int value = DrawUtil.randomInRange(9, 3);
            assertTrue(value >= 3 && value < 9);
        }

        // ten 2-pixel cells, digit d in the colour 0x10 * (d + 1)
        int[] strip = new int[20];
        for (int i = 0; i < 20; i++) {
            // Cell d covers pixels 2d and 2d + 1, coloured 0x10 * (d + 1). So 0 is 0x10, 4 is 0x50
            // and 2 is 0x30.
            strip[i] = 0xff000000 | (0x10 * (i / 2 + 1));
        }
        Image digits = Image.createRGBImage(strip, 20, 1, false);
        Image target = Image.createImage(10, 1);
        Graphics g = target.getGraphics();
        DrawUtil.drawDigitsPadded(g, digits, 42, 0, 0, 2, 0, 3, (short) 2, (short) 1);
        int[] out = new int[6];
        target.getRGB(out, 0, 6, 0, 0, 6, 1);
        assertArrayEquals("42 padded to 042", new int[] {0x10, 0x10, 0x50, 0x50, 0x30, 0x30},
                new int[] {out[0] & 0xffffff, out[1] & 0xffffff, out[2] & 0xffffff,
                        out[3] & 0xffffff, out[4] & 0xffffff, out[5] & 0xffffff});

        // -1000 centres text on the content height; a label's frame spans its text.
        Recorder recorder = new Recorder();
        int height = DrawUtil.defaultFont.getHeight();
        // The expected y is (contentHeight − font height) / 2 + offsetY. For example, a height of
        // 300 and a 16-pixel font give 142 plus the offset.
        int middle = (GameCanvas.contentHeight - height) / 2 + DrawUtil.offsetY;
        DrawUtil.drawString(recorder, "A", 0, -1000);
        assertEquals(middle, recorder.y);
        DrawUtil.drawStringOutlined(recorder, "A", 0, -1000);
        assertEquals(middle, recorder.y);
        DrawUtil.drawStringOutlineColor(recorder, "A", 0, -1000, 0, 0, (byte) 0);
        assertEquals(middle, recorder.y);
        DrawUtil.drawLabel(recorder, "Hello", 10, 10, (byte) -1, target);
        // The frame is 6 pixels wider and 6 pixels taller than the text it spans.
        assertEquals(DrawUtil.measureStringWidth("Hello", DrawUtil.defaultFont) + 6, recorder.width);
        assertEquals(height + 6, recorder.height);
    }

    /** Keeps where the last string and rectangle were drawn; colours are not kept. */
    static class Recorder extends Graphics {
        /**
         * The y of the last drawString call; the width and height below come from the last
         * drawRect call.
         */
        int y;
        int width;
        int height;

        /**
         * The colour methods do nothing, so drawing code that sets and reads back colours still
         * runs.
         */
        public int getColor() {
            return 0;
        }

        public void setColor(int rgb) {
        }

        public void setColor(int red, int green, int blue) {
        }

        public void drawString(String s, int x, int y, int anchor) {
            this.y = y;
        }

        public void drawRect(int x, int y, int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
