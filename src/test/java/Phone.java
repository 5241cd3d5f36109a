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

    /** The colour (0xRRGGBB) of a pixel of the phone's screen. */
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        ((MutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage())
                .getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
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

    /** Waits, at most 15 seconds, until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            frames(1);
        }
    }
}
