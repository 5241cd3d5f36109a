/*
 * Checks the saved record in the store "SCORE2": its values are written when the game quits to the
 * title and when a new game starts, and Continue reads them back. Name order matters. job04
 * continues into level 3, which job22's quit then saves before its new game overwrites the record
 * with level 1 and 1000 gold. record() reads the stored bytes as two ints, gold then level.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import Jim.Engine.SaveSlot;

/** Jobs 4 and 22: the record in the RMS store "SCORE2", played in order on one phone. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RecordsJobsTest {

    @BeforeClass
    public static void start() {
        Phone.newGame();
    }

    /** The saved gold and level, read from the store as the game wrote them. */
    static int[] record() throws IOException {
        SaveSlot slot = new SaveSlot("SCORE2");
        // The whole record is read into memory before close, so parsing it afterwards is
        // unaffected.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(slot.read()));
        slot.close();
        return new int[] {in.readInt(), in.readInt()};
    }

    static void quitToTitle() {
        // Pound opens the menu, the first "6665" opens Options, and the second picks
        // save-and-quit, as in MenuJobsTest's job20.
        Phone.press(Phone.KEY_POUND);
        Phone.keys("6665" + "6665");
        Phone.waitForTitle(2);
    }

    @Test
    public void job04ContinueResumesTheSavedRecord() {
        Phone.quietMonsters();
        GameScreen.playerStats.gold = 4321;
        GameScreen.levelNumber = 3;
        GameScreen.inventory.slotData[2] = new byte[] {9, 4, 2, 1, 0, 0};
        GameScreen.inventory.slotCount = 3;
        GameScreen.hero.grid[1][1] = 5;
        GameScreen.skillPanel.skillLevels[2] = 3;
        GameScreen.playerStats.skillExp[1] = 40;
        quitToTitle();
        // What the MIDlet's start does: the record store is read into the saved fields.
        GameScreen2.savedGold = 0;
        // Defaults are written first, so the assertions can only pass if loadRecords really
        // refills these fields from the store.
        GameScreen2.currentLevel = 1;
        GameScreen2.bagTable = new byte[24][6];
        GameScreen2.gridTable = new byte[5][5];
        GameScreen2.skillLevelTable = new int[] {1, 1, 1, 1};
        GameScreen2.skillExpTable = new int[4];
        GameScreen2.loadRecords(GameScreen2.recordNames[0]);
        // "65" at the title picks Continue, the same keys EmptyStoreJobsTest uses.
        Phone.keys("65");
        Phone.waitForPlay();
        assertEquals(4321, GameScreen.playerStats.gold);
        assertEquals(3, GameScreen.levelNumber);
        assertEquals(9, GameScreen.inventory.slotData[2][0]);
        assertEquals(4, GameScreen.inventory.slotData[2][1]);
        assertEquals(5, GameScreen.hero.grid[1][1]);
        assertEquals(3, GameScreen.skillPanel.skillLevels[2]);
        assertEquals(40, GameScreen.playerStats.skillExp[1]);
    }

    @Test
    public void job22RecordsSavedOnQuitAndWhenPlayStarts() throws IOException {
        Phone.quietMonsters();
        GameScreen.playerStats.gold = 2500;
        quitToTitle();
        assertEquals(2500, record()[0]);
        assertEquals(3, record()[1]);
        // '5' on the main menu starts a new game, and starting play writes the new game's gold and
        // level.
        Phone.press('5');
        Phone.waitForPlay();
        assertEquals("a new game starts at level 1", 1, GameScreen.levelNumber);
        assertEquals(1000, record()[0]);
        assertEquals(1, record()[1]);
    }
}
