/*
 * Drives one booted phone through the title screen with key presses, then checks the menu's state
 * and selection, read from fields of the menu screen. The tests run in name order and share that
 * one boot, so each starts from the screen the previous one left. Job01 answers the sound prompt,
 * jobs 02 and 05 leave the title idle, and job06 exits, so it must stay last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import Jim.Engine.GameCanvas;

/** Jobs 1, 2, 5 and 6: the title screen, played in order on one phone; Exit comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleJobsTest {

    /**
     * Runs once for the whole class, which is why state carries from one test to the next.
     */
    @BeforeClass
    public static void start() {
        Phone.boot();
    }

    static int titleState() {
        // The field value is unboxed from Byte, so the field must hold a byte.
        return ((Byte) Phone.field(GameScreen2.menuScreen, "state")).intValue();
    }

    static int selected() {
        return ((Byte) Phone.field(GameScreen2.menuScreen, "selected")).intValue();
    }

    @Test
    public void job01LaunchShowsLogoThenSoundPromptThenMenu() {
        assertTrue("the logo screen ran first", GameCanvas.logoDone);
        Phone.waitForTitle(4);
        // '6' moves the prompt's selection from 0 to 1 before '5' confirms it.
        Phone.press('6');
        assertEquals(1, selected());
        Phone.press('5');
        assertFalse("the prompt's second answer turns sound off", GameCanvas.sound.enabled);
        Phone.waitForTitle(2);
        assertEquals(0, selected());
    }

    @Test
    public void job02MainMenuCyclesFiveEntries() {
        Phone.waitForTitle(2);
        // Three presses from entry 0 land on 3, and two more step to 4 and then wrap back to 0.
        Phone.keys("666");
        assertEquals(3, selected());
        Phone.keys("66");
        assertEquals("6 wraps from Exit to New game", 0, selected());
        Phone.press('4');
        assertEquals("4 wraps from New game to Exit", 4, selected());
        // Wraps from 4 back to 0, so the next test starts on New game.
        Phone.press('6');
    }

    @Test
    public void job05HelpAndSoundFromTheTitle() {
        Phone.waitForTitle(2);
        Phone.keys("66");
        Phone.press('5');
        assertEquals("Help opens", 3, titleState());
        Phone.press('7');
        Phone.waitForTitle(2);
        Phone.press('6');
        boolean before = GameCanvas.sound.enabled;
        Phone.press('5');
        assertEquals(!before, GameCanvas.sound.enabled);
        Phone.press('5');
        assertEquals(before, GameCanvas.sound.enabled);
    }

    @Test
    public void job06ExitDestroysTheMidlet() {
        Phone.waitForTitle(2);
        Phone.keys("66666");
        Phone.press('6');
        assertEquals(4, selected());
        Phone.display().keyPressed('5');
        // Polls until the game reference is cleared.
        Phone.waitFor("the MIDlet to be destroyed", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return Adventurer.game == null;
            }
        });
        assertEquals(8, GameCanvas.state);
        assertNull(GameScreen2.gameStage);
    }
}
