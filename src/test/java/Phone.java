import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;

import Jim.Engine.GameCanvas;

/**
 * Test helper: starts the MIDlet once per test JVM on MicroEmulator's headless phone, as the
 * phone does, and presses keys through the emulator's event queue, which serialises them with the
 * game's painting.
 */
final class Phone {
    static final int KEY_STAR = 42, KEY_POUND = 35, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    private static boolean started;

    private Phone() {
    }

    /** Starts the MIDlet and waits for the title's sound prompt. */
    static synchronized void boot() {
        if (started) {
            return;
        }
        started = true;
        Thread phone = new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                        "--resizableDevice", "240", "320", "Adventurer"});
            }
        }, "phone");
        phone.setDaemon(true);
        phone.start();
        waitFor("the title menu", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return GameCanvas.state == 10 && GameScreen2.menuScreen != null;
            }
        });
    }

    /** From the sound prompt (sound off), through the title, into a new game. */
    static void newGame() {
        boot();
        Phone.keys("65");
        waitForTitle(2);
        press('5');
        waitForPlay();
    }

    /** Waits for the title screen's state: 4 the sound prompt, 2 the main menu, 3 help. */
    static void waitForTitle(final int state) {
        waitFor("title state " + state, new BooleanSupplier() {
            public boolean getAsBoolean() {
                return GameCanvas.state == 10 && GameScreen2.menuScreen != null
                        && ((Byte) field(GameScreen2.menuScreen, "state")).intValue() == state;
            }
        });
    }

    static void waitForPlay() {
        waitFor("play", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return GameCanvas.state == 4 && GameScreen2.gameStage != null
                        && GameScreen.hero != null && !GameScreen.levelReset;
            }
        });
        frames(3);
    }

    /** Sends every monster into its wait after death, which only a respawn at phase 119 ends. */
    static void quietMonsters() {
        for (int i = 0; i < GameScreen.level.monsterCount; i++) {
            GameScreen.playerStats.health[0][i] = 0;
            GameScreen.level.phases[0][i] = 1000;
        }
    }

    /** Brings monster i back to life with the given health, dx and dy map pixels from the hero. */
    static void putMonster(int i, int health, int dx, int dy) {
        GameScreen.level.idleActors[i].mapX = (short) (GameScreen.playerPixelX + dx);
        GameScreen.level.idleActors[i].mapY = (short) (GameScreen.playerPixelY + dy);
        GameScreen.level.phases[0][i] = 0;
        GameScreen.playerStats.health[0][i] = (short) health;
    }

    /** Sets monster i to stand still: a mode that stepActor neither walks nor attacks in. */
    static void standStill(int i) {
        ((byte[][]) field(GameScreen.level, "states"))[0][i] = 0;
    }

    /** Scrolls the map so that tile (row, col) lies under the hero, as walking there would. */
    static void standOn(int row, int col, int dy) {
        GameScreen.heroX = 0;
        GameScreen.heroY = 0;
        GameScreen.offsetX = 110 - 32 * col;
        GameScreen.offsetY = 160 - 32 * row - dy;
        GameScreen.playerPixelX = 32 * col;
        GameScreen.playerPixelY = 32 * row + dy;
        GameScreen.redrawNeeded = true;
    }

    /** Stands the hero on a free tile with free tiles to its right and below it. */
    static void standOnFreeTile() {
        for (int row = 2; row < 36; row++) {
            for (int col = 2; col < 20; col++) {
                if (GameScreen.tileGrid[row][col] == 0 && GameScreen.tileGrid[row][col + 1] == 0
                        && GameScreen.tileGrid[row + 1][col] == 0) {
                    standOn(row, col, 0);
                    return;
                }
            }
        }
        throw new AssertionError("no free tile");
    }

    /** The first tile of the map that holds the code, as {row, col}. */
    static int[] find(int code) {
        for (int row = 0; row < 40; row++) {
            for (int col = 0; col < 30; col++) {
                if (GameScreen.tileGrid[row][col] == code) {
                    return new int[] {row, col};
                }
            }
        }
        throw new AssertionError("no tile " + code);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /**
     * Presses and releases a key (a MIDP key code: '0' to '9', '*', '#' or a soft key), waiting
     * for the press to reach the canvas and for a frame to read it.
     */
    static void press(int key) {
        display().keyPressed(key);
        waitFor("the press of key " + key, new BooleanSupplier() {
            public boolean getAsBoolean() {
                return !GameCanvas.keyAccepted;
            }
        });
        frames(2);
        waitFor("a frame to read key " + key, new BooleanSupplier() {
            public boolean getAsBoolean() {
                return GameCanvas.keyCode == -1;
            }
        });
        display().keyReleased(key);
        frames(2);
    }

    /**
     * The colour (0xRRGGBB) of a pixel of the phone's screen, read through Display.callSerially,
     * which runs between two paints, so that no frame is half drawn.
     */
    static int pixel(final int x, final int y) {
        final int[] rgb = {-1};
        display().getDisplay().callSerially(new Runnable() {
            public void run() {
                int[] read = new int[1];
                ((MutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage())
                        .getRGB(read, 0, 1, x, y, 1, 1);
                rgb[0] = read[0] & 0xffffff;
            }
        });
        waitFor("the screen", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return rgb[0] != -1;
            }
        });
        return rgb[0];
    }

    /** Reads a private field of the game, for state that no public member shows. */
    static Object field(Object owner, String name) {
        try {
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Presses each digit in turn. */
    static void keys(String digits) {
        for (int i = 0; i < digits.length(); i++) {
            press(digits.charAt(i));
        }
    }

    /** Holds a key down for the given number of frames. */
    static void hold(int key, int count) {
        display().keyPressed(key);
        frames(count);
        display().keyReleased(key);
        frames(2);
    }

    /** Waits for a number of frames (the game draws 15 a second). */
    static void frames(int count) {
        try {
            Thread.sleep(count * 70L);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits, at most 30 seconds, until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            frames(1);
        }
    }
}
