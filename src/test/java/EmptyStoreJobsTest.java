import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 4 on a new phone, whose RMS store "SCORE2" holds no record yet: a JVM of its own. */
public class EmptyStoreJobsTest {

    @Test
    public void job04ContinueBeforeAnySaveStartsFromTheNewGameDefaults() {
        Phone.boot();
        Phone.keys("65");
        Phone.waitForTitle(2);
        Phone.keys("65");
        Phone.waitForPlay();
        assertEquals(1, GameScreen.levelNumber);
        assertEquals(1000, GameScreen.playerStats.gold);
        for (int i = 0; i < 5; i++) {
            assertArrayEquals(GameConfig.stageConfigs[i], GameScreen.hero.grid[i]);
        }
    }
}
