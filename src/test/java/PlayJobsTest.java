/*
 * Plays jobs on a single running game. Each test sets up its situation by writing the game's
 * static fields directly: monster places and health, drop slots, potions and spells. Because the
 * game loop runs on its own thread, results are polled with Phone.waitFor instead of being
 * asserted at once. Before each test, calm() waits for play, kills off all monsters, fills hp and
 * mana, resets the facing and stands the hero on a free tile. Name order matters: job14 moves the
 * game to level 2, and the pause test runs last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import Jim.Engine.GameCanvas;

/** Jobs 3 and 7 to 14 and 21: play on one phone, each test setting up its own situation. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayJobsTest {

    @BeforeClass
    public static void start() {
        // One new game serves every test in the class.
        Phone.newGame();
    }

    @Before
    public void calm() {
        Phone.waitForPlay();
        Phone.quietMonsters();
        GameScreen.playerStats.hp = GameScreen.playerStats.maxHp;
        GameScreen.playerStats.mana = GameScreen.playerStats.maxMana;
        // The facing holds the digit of the last walking key (job07 expects 6 after walking with
        // 6), so every test starts out facing the same way.
        GameScreen.facing = 8;
        // The free tiles to the right and below give job07 room to walk right, and give monsters
        // that are placed 30 pixels below the hero floor to stand on.
        Phone.standOnFreeTile();
        Phone.frames(3);
    }

    @Test
    public void job03NewGameBuildsMapHeroMonstersShopAndHud() {
        // The map is 40 rows by 30 columns. Phone.find throws if a code is missing, so the two
        // find calls below are the checks for a shop tile and an exit tile.
        assertEquals(40, GameScreen.tileGrid.length);
        assertEquals(30, GameScreen.tileGrid[0].length);
        assertEquals(10, GameScreen.level.monsterCount);
        Phone.find(-3);
        Phone.find(-8);
        assertEquals(1, GameScreen.levelNumber);
        assertEquals(1000, GameScreen.playerStats.gold);
        assertTrue(GameScreen.hud != null && GameScreen.inventory != null);
    }

    @Test
    public void job07WalkingTurnsTheHeroAndScrollsTheMap() {
        final int offsetX = GameScreen.offsetX;
        // The map scrolls instead of the hero, so walking right makes offsetX fall.
        Phone.hold('6', 3);
        assertEquals(6, GameScreen.facing);
        assertTrue("the map scrolled left", GameScreen.offsetX < offsetX);
    }

    @Test
    public void job08SwordHitsKillsAndTheMonsterComesBack() {
        final int exp = GameScreen.playerStats.skillExp[0];
        // 30000 health means that no hit can kill monster 0, and standStill keeps it from
        // wandering out of reach while the test swings.
        Phone.putMonster(0, 30000, 0, 30);
        Phone.standStill(0);
        Phone.press('5');
        Phone.waitFor("a first hit", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return GameScreen.playerStats.health[0][0] < 30000;
            }
        });
        final int health = GameScreen.playerStats.health[0][0];
        // Six frames let the first swing finish, so that the next press starts a new swing.
        Phone.frames(6);
        Phone.press('5');
        Phone.waitFor("the next swing to hit again", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return GameScreen.playerStats.health[0][0] < health;
            }
        });
        // With 1 health left, the next hit is a kill.
        GameScreen.playerStats.health[0][0] = 1;
        Phone.frames(6);
        Phone.press('5');
        Phone.waitFor("the kill", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return GameScreen.playerStats.health[0][0] <= 0;
            }
        });
        // The test accepts either of the two effect rows for monster 0.
        Phone.waitFor("the number", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return GameHud.effectPhases[2][0] > 0 || GameHud.effectPhases[3][0] > 0;
            }
        });
        Phone.waitFor("experience", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return GameScreen.playerStats.skillExp[0] > exp;
            }
        });
        // The monster lies dead until its respawn, which quietMonsters's note puts at phase 119,
        // so this wait spans the whole death.
        Phone.waitFor("the respawn", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return GameScreen.playerStats.health[0][0] > 0;
            }
        });
    }

    @Test
    public void job09MonstersStrikeTheHero() {
        final int hp = GameScreen.playerStats.hp;
        // Two steps away: a step that comes before the next paint still sees the old place.
        Phone.putMonster(1, 500, 24, 0);
        Phone.waitFor("a hit on the hero", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return GameScreen.playerStats.hp < hp;
            }
        });
        // A positive loop count is the blink that the hit starts. RulesTest shows that tickRepeat
        // hides the sprite first.
        assertTrue("the hero blinks", GameScreen.hero.walkDown.loops > 0);
        assertTrue("a red number rises", GameHud.damageNumberPhases[2][1] > 0);
        // Monster 1 would otherwise keep hitting the hero in the tests that follow.
        Phone.quietMonsters();
    }

    @Test
    public void job10WalkingOverGoldPicksItUp() {
        final int goldBefore = GameScreen.playerStats.gold;
        PlayerStats stats = GameScreen.playerStats;
        // Drop slot 0 is built by hand 10 pixels below the hero, the same offset RulesTest uses
        // for spawnItem. With these slot values, walking over the drop is asserted to add exactly
        // 50 gold.
        stats.slotState[0][0] = 12;
        stats.slotState[0][1] = 1;
        stats.slotState[0][5] = 0;
        stats.slotX[0] = (short) GameScreen.playerPixelX;
        stats.slotY[0] = (short) (GameScreen.playerPixelY + 10);
        stats.slotImages[0] = Jim.Engine.DrawUtil.loadImage("Z001");
        Phone.waitFor("the gold", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return GameScreen.playerStats.gold == goldBefore + 50;
            }
        });
        // A null image marks the drop as taken.
        assertEquals(null, stats.slotImages[0]);
    }

    @Test
    public void job11PotionsRefillHpAndMp() {
        // '1' drinks from bag slot 0 and '3' from slot 1. Each press uses up one potion.
        GameScreen.inventory.slotData[0][5] = 2;
        GameScreen.inventory.slotData[1][5] = 1;
        GameScreen.playerStats.hp = 10;
        GameScreen.playerStats.mana = 10;
        Phone.press('1');
        assertEquals(GameScreen.playerStats.maxHp, GameScreen.playerStats.hp);
        assertEquals(1, GameScreen.inventory.slotData[0][5]);
        Phone.press('3');
        assertEquals(GameScreen.playerStats.maxMana, GameScreen.playerStats.mana);
        assertEquals(0, GameScreen.inventory.slotData[1][5]);
    }

    @Test
    public void job12SpellSpendsManaHitsAndLevelsTheSkill() {
        GameScreen.hud.spellType = 1;
        // Mana equal to the cost is still too little: the press casts nothing and spends no mana.
        GameScreen.playerStats.mana = GameScreen.playerStats.chargeCost;
        Phone.press('0');
        assertEquals("too little mana casts nothing", 0, GameScreen.hud.spellPhase);
        assertEquals(GameScreen.playerStats.chargeCost, GameScreen.playerStats.mana);
        GameScreen.playerStats.mana = GameScreen.playerStats.maxMana;
        Phone.frames(2);
        // Experience set to the threshold makes the hit on monster 2 (1 health, right at the hero)
        // level the skill, which then resets the experience to 0.
        GameScreen.playerStats.skillExp[0] = GameScreen.skillPanel.expThresholds[0];
        final int level = GameScreen.skillPanel.skillLevels[0];
        Phone.putMonster(2, 1, 0, 0);
        Phone.press('0');
        // A cast costs exactly chargeCost, taken from full mana.
        assertEquals(GameScreen.playerStats.maxMana - GameScreen.playerStats.chargeCost,
                GameScreen.playerStats.mana);
        Phone.waitFor("the skill's level-up", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return GameScreen.skillPanel.skillLevels[0] == level + 1;
            }
        });
        assertEquals(0, GameScreen.playerStats.skillExp[0]);
        // Each pass waits for the running spell to end before it casts the next type. Types 2, 3
        // and 4 are cast, and pass 5 only waits for type 4 to end.
        for (int type = 2; type <= 5; type++) {
            Phone.waitFor("the spell's end", new BooleanSupplier() {
                public boolean getAsBoolean() {
                    return GameScreen.hud.spellPhase == 0;
                }
            });
            if (type == 5) {
                break;
            }
            GameScreen.hud.spellType = (byte) type;
            GameScreen.playerStats.mana = GameScreen.playerStats.maxMana;
            Phone.press('0');
            assertTrue("ice, thunder and light play too", GameScreen.hud.spellPhase > 0);
        }
    }

    @Test
    public void job13DeathPromptFirstAnswerKeepsEightyPercentOfTheGold() {
        // Monster 3 is alive and far off (200 pixels right) when the hero dies. The first answer
        // is asserted to clear its health, keep 800 of the 1000 gold and restore full hp.
        GameScreen.playerStats.gold = 1000;
        Phone.putMonster(3, 100, 200, 0);
        GameScreen.playerStats.hp = 0;
        Phone.waitFor("the game-over prompt", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return GameScreen.deathPhase == 2;
            }
        });
        // '6' then '4' move away and come back, so '5' picks the first answer.
        Phone.press('6');
        Phone.press('4');
        Phone.press('5');
        assertFalse(GameScreen.paused);
        assertEquals(800, GameScreen.playerStats.gold);
        assertEquals(0, GameScreen.playerStats.health[0][3]);
        assertEquals(GameScreen.playerStats.maxHp, GameScreen.playerStats.hp);
    }

    @Test
    public void job14BossOpensTheExitWhichLoadsTheNextLevel() {
        // Keeping the old map array lets the test check afterwards that the next level built a new
        // one.
        final byte[][] map = GameScreen.tileGrid;
        // Killing monster 9 opens the exit. Standing on the exit tile (30 pixels into it) loads
        // level 2, and the wait also needs levelReset to have cleared.
        Phone.putMonster(9, 1, 0, 30);
        Phone.standStill(9);
        Phone.press('5');
        Phone.waitFor("the exit to open", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return GameScreen.exitActive;
            }
        });
        int[] exit = Phone.find(-8);
        Phone.standOn(exit[0], exit[1], 30);
        Phone.waitFor("the next level", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return GameScreen.levelNumber == 2 && !GameScreen.levelReset;
            }
        });
        assertNotSame(map, GameScreen.tileGrid);
        assertFalse(GameScreen.exitActive);
    }

    @Test
    public void job21HudShowsGaugesMinimapAndPotions() {
        GameScreen.inventory.slotData[0][5] = 3;
        Phone.frames(3);
        // Pixels are read after the frames have painted the HUD. At half hp, the gauge's upper
        // pixel at y 282 changes while y 310 keeps its colour, so the gauge empties from the top.
        assertEquals("the hero's cell of the minimap", 0xffffff, Phone.pixel(181 + 24, 6 + 24));
        assertEquals("a full hp gauge", 0xc82828, Phone.pixel(110, 282));
        GameScreen.playerStats.hp = (short) (GameScreen.playerStats.maxHp / 2);
        Phone.frames(3);
        assertTrue("half the gauge empties from the top", Phone.pixel(110, 282) != 0xc82828);
        assertEquals(0xc82828, Phone.pixel(110, 310));
        // Slot 0 holds 3 potions, so its icon is drawn.
        assertEquals("the hp potion icon", 0xdc3c3c, Phone.pixel(13, 283));
    }

    /** The phone pauses the MIDlet, as for a call, and starts it again: walking goes on. */
    @Test
    public void phonePauseAndResumeKeepPlayGoing() throws Exception {
        MIDletBridge.getMIDletAccess().pauseApp();
        // At 70 ms a frame, 30 frames is about 2.1 seconds.
        Phone.frames(30);
        MIDletBridge.getMIDletAccess().startApp();
        // The paints that the resume itself asks for are spent before the walk.
        Phone.frames(30);
        final int offsetX = GameScreen.offsetX;
        Phone.hold('6', 3);
        assertTrue("the map scrolled after the resume", GameScreen.offsetX < offsetX);
    }
}
