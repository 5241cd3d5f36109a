/*
 * Drives the shop and the in-game menu of one running game through emulated key presses, and
 * checks the results by reading the game's static fields and, through Phone.field, its private
 * ones. The game is started once for the class, so gold, bag slots and the chosen spell carry from
 * one test into the next. Name order is fixed because job20 ends by saving and quitting to the
 * title, which leaves no game stage behind it. Before each test, calm() forces play back if an
 * earlier test left another screen up, then silences the monsters and refills hp.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import Jim.Engine.GameCanvas;

/** Jobs 15 to 20: the shop and the in-game menu; Options ends with quitting to the title. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {

    @BeforeClass
    public static void start() {
        // Phone.boot starts the MIDlet only once per JVM, and newGame then walks from the sound
        // prompt into a new game that every test here shares.
        Phone.newGame();
    }

    @Before
    public void calm() {
        // This forces state 4 (the state waitForPlay waits for) when a failed test left a menu or
        // screen open. The null check skips it on the title, where there is no stage to return to.
        if (GameCanvas.state != 4 && GameScreen2.gameStage != null) {
            GameScreen.menuOpen = false;
            GameCanvas.setState((byte) 4);
        }
        Phone.waitForPlay();
        // Dead monsters stay in their wait, so none can strike the hero while menus are open.
        Phone.quietMonsters();
        GameScreen.playerStats.hp = GameScreen.playerStats.maxHp;
    }

    /**
     * Going through Number lets one helper read a private byte, short or int field as an int.
     */
    static int number(Object owner, String name) {
        return ((Number) Phone.field(owner, name)).intValue();
    }

    /**
     * Pound opens the menu and '5' picks the entry that the moves reach, as the tests show: ""
     * reaches the skills panel (state 6), "6" the bag (state 5), "66" the map (state 7) and "666"
     * the options submenu.
     */
    static void openMenuEntry(String moves) {
        Phone.press(Phone.KEY_POUND);
        assertTrue(GameScreen.menuOpen);
        Phone.keys(moves + "5");
    }

    @Test
    public void job15ShopBuysAndSells() {
        // Phone.find(-3) gives the first shop tile. Three frames let the game see the hero
        // standing there before '5' opens the shop in state 9.
        int[] shop = Phone.find(-3);
        Phone.standOn(shop[0], shop[1], 0);
        Phone.frames(3);
        Phone.press('5');
        assertEquals(9, GameCanvas.state);
        BagShopScreen screen = GameScreen2.gameStage.shopScreen;
        int tab = number(screen, "selectedTab");
        Phone.press('6');
        // The tab wraps modulo 5, so tab 4 goes back to 0.
        assertEquals("6 browses the hero's parts", (tab + 1) % 5, number(screen, "selectedTab"));
        // With this much gold any price is affordable, and the amount paid can be measured from
        // 100000.
        GameScreen.playerStats.gold = 100000;
        int bag = GameScreen.inventory.slotCount;
        Phone.keys("166");
        assertEquals(2, number(screen, "column"));
        Phone.press('5');
        int paid = 100000 - GameScreen.playerStats.gold;
        assertTrue("gold falls", paid > 0);
        assertEquals(bag + 1, GameScreen.inventory.slotCount);
        // Gold back at exactly 100000 means the sale refunds the full price paid, and the slot
        // count falls back by one.
        Phone.keys("05");
        assertEquals("the bag view sells it back", 100000, GameScreen.playerStats.gold);
        assertEquals(bag, GameScreen.inventory.slotCount);
        Phone.press(Phone.KEY_POUND);
        assertEquals(4, GameCanvas.state);
        // Closing the shop also drops the stage's shop screen, so the next visit builds a new one.
        assertNull(GameScreen2.gameStage.shopScreen);
    }

    @Test
    public void job16GameMenuHasFourEntriesAndCloses() {
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue(GameScreen.menuOpen);
        // Four presses on a four-entry menu leave the cursor on the last entry instead of wrapping
        // it.
        Phone.keys("6666");
        assertEquals("the pointer stops on Options", 177,
                number(GameScreen2.gameStage, "menuCursor"));
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse(GameScreen.menuOpen);
    }

    @Test
    public void job17SkillsPanelPicksTheSpell() {
        openMenuEntry("");
        assertEquals(6, GameCanvas.state);
        // The chosen spell type here is one more than the selected skill: selecting skill 1 gives
        // spellType 2.
        Phone.press('8');
        assertEquals(2, number(GameScreen.skillPanel, "skillIndex"));
        Phone.press('5');
        assertEquals(1, GameScreen.skillPanel.selectedSkill);
        assertEquals(2, GameScreen.hud.spellType);
        Phone.keys("88");
        // Soft left confirms as well as '5': after two more presses of 8 the spell type becomes 4.
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(4, GameScreen.hud.spellType);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(4, GameCanvas.state);
        assertFalse(GameScreen.menuOpen);
    }

    @Test
    public void job18BagEquipsDrinksAndSells() {
        BagScreen bag = GameScreen.inventory;
        // Slot 2 gets a part whose second byte, 3, is the value later asserted in hero.grid[1][1].
        // slotCount is raised so that the bag shows the slot.
        bag.slotData[2] = new byte[] {1, 3, 5, 1, 0, 0};
        bag.slotImages[2] = Jim.Engine.DrawUtil.loadImage("A003");
        if (bag.slotCount < 3) {
            bag.slotCount = 3;
        }
        // Two potions in slot 0 and 10 hp make the drink later in the test visible: the count
        // falls to 1 and hp reaches the maximum.
        bag.slotData[0][5] = 2;
        GameScreen.playerStats.hp = 10;
        // This keeps the old body sprite so that the test can prove equipping replaced it.
        Sprite body = GameScreen.hero.frontSprites[1];
        openMenuEntry("6");
        assertEquals(5, GameCanvas.state);
        int part = number(bag, "skillIndex");
        Phone.press('6');
        assertEquals("6 browses the equipped parts", (part + 1) % 5, number(bag, "skillIndex"));
        final int attack = GameScreen.playerStats.baseAttack;
        Phone.keys("1665");
        assertEquals(3, GameScreen.hero.grid[1][1]);
        assertNotSame(body, GameScreen.hero.frontSprites[1]);
        // The attack is recalculated during a later frame, so the test polls for it instead of
        // asserting at once.
        Phone.waitFor("the new attack", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return GameScreen.playerStats.baseAttack > attack;
            }
        });
        int goldBefore = GameScreen.playerStats.gold;
        // After the swap, slot 2 holds the part taken off. Selling it pays gold and leaves the
        // slot's first byte at 0.
        Phone.press('0');
        assertTrue("selling the old part pays", GameScreen.playerStats.gold > goldBefore);
        assertEquals(0, bag.slotData[2][0]);
        Phone.keys("445");
        assertEquals(GameScreen.playerStats.maxHp, GameScreen.playerStats.hp);
        assertEquals(1, bag.slotData[0][5]);
        Phone.press(Phone.KEY_POUND);
        assertEquals(4, GameCanvas.state);
    }

    @Test
    public void job19MapShowsAndAnyKeyReturns() {
        // Star and soft left both open the map, and the presses of 1, 5 and 9 show that any key
        // returns to play.
        Phone.press(Phone.KEY_STAR);
        assertEquals(7, GameCanvas.state);
        Phone.press('1');
        assertEquals(4, GameCanvas.state);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(7, GameCanvas.state);
        Phone.press('5');
        assertEquals(4, GameCanvas.state);
        openMenuEntry("66");
        assertEquals(7, GameCanvas.state);
        int[] exit = Phone.find(-8);
        // Each map tile is drawn as an 8-pixel cell, so the pixel at 8 * col + 2, 8 * row + 2 lies
        // inside the exit's cell. For example, an exit at row 5, col 3 is read at (26, 42).
        GameScreen.hud.revealed[exit[0]][exit[1]] = true;
        Phone.frames(3);
        assertEquals("the revealed exit on the map", 0xdcdc50, Phone.pixel(8 * exit[1] + 2,
                8 * exit[0] + 2));
        Phone.press('9');
        assertEquals(4, GameCanvas.state);
    }

    @Test
    public void job20OptionsResumeSoundHelpAndSaveQuit() {
        openMenuEntry("666");
        assertTrue((Boolean) Phone.field(GameScreen2.gameStage, "submenuOpen"));
        boolean sound = Jim.Engine.SoundPlayer.enabled;
        // Each "65" moves one entry down and picks it: the first toggles sound, and the second
        // shows the help picture, which '7' then closes.
        Phone.keys("65");
        assertEquals(!sound, Jim.Engine.SoundPlayer.enabled);
        Phone.keys("65");
        assertTrue("the help picture", GameScreen2.gameStage.helpShown);
        Phone.press('7');
        assertFalse(GameScreen2.gameStage.helpShown);
        Phone.press('5');
        assertFalse("resume", GameScreen.menuOpen);
        // The odd gold value shows whether quitting saved the current gold.
        GameScreen.playerStats.gold = 777;
        openMenuEntry("666");
        // In the reopened submenu, "6665" picks save-and-quit. The wait asks for both the title
        // state 10 and a null stage, so that the quit has fully finished.
        Phone.keys("6665");
        Phone.waitFor("the title", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return GameCanvas.state == 10 && GameScreen2.gameStage == null;
            }
        });
        assertEquals(777, GameScreen2.savedGold);
    }
}
