/*
 * Abstract full-screen MIDP canvas that drives a game through static shared state. The constructor
 * sets the viewport and a 15 fps frame rate, creates the shared SoundPlayer, loads the logo,
 * enters state 1 and starts a thread whose run loop requests a repaint once per frame while
 * loopState is 0. drawScreen calls the subclass's update and then, in state 1, draws the logo
 * screen and calls render until logoTimer passes 11, when it switches to state 10. keyPressed and
 * keyReleased translate raw key codes into indices 0 to 13, which the subclass reads from
 * keyTriggered and keyHeld. setState clears the triggered flags so each state starts with no
 * pending presses.
 */
package Jim.Engine;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameCanvas extends Canvas implements Runnable {

    private byte fps;
    /**
     * frameDelay is milliseconds per frame; elapsed is the time that advanceFrame has accumulated
     * since it last fired.
     */
    public static int elapsed, pending, frameDelay;
    public static boolean running;
    /**
     * Key indices double as digit values, so KEY_UP, KEY_LEFT, KEY_FIRE, KEY_RIGHT and KEY_DOWN
     * share the indices of digits 2, 4, 5, 6 and 8; index 11 is '#', 12 and 13 are the primary and
     * secondary soft-key groups.
     */
    public static final byte DEFAULT_STATE = 1, 
                              KEY_0 = 0, 
                              KEY_UP = 2, 
                              KEY_LEFT = 4, 
                              KEY_FIRE = 5, 
                              KEY_RIGHT = 6, 
                              KEY_DOWN = 8, 
                              KEY_7 = 7, 
                              KEY_9 = 9, 
                              KEY_STAR = 10,
                              KEY_3 = 3;
    private Thread gameThread;
    public static boolean logoDone;
    public static byte keyCode;
    /**
     * Length 14 covers every index keyPressed can produce, 0 through 13.
     */
    public static boolean[] keyHeld = new boolean[14], keyTriggered = new boolean[14];
    private int lastPressedKey, lastReleasedKey;
    protected short logoTimer;
    public static byte state, prevState;
    public static int screenWidth, screenHeight;
    public static SoundPlayer sound = null;
    public static final String[] melodies = new String[] {"1.mid", "2.mid", "3.mid", "4.mid", "5.mid", "6.mid", "7.mid", "8.mid", "9.mid", "10.mid"};
    /**
     * Volatile because the game thread's run loop reads it while pauseLoop and resumeLoop may
     * write it from other threads.
     */
    public static volatile byte loopState;
    public static int contentWidth, contentHeight;
    public static boolean needsInit;
    protected Image logo = null;
    public static boolean keyAccepted = true;
    public static boolean moveHeld = false;
    
    public GameCanvas(int screenWidth, int screenHeight, int contentWidth, int contentHeight) {
        setFullScreenMode(true);
        setViewport(screenWidth, screenHeight, contentWidth, contentHeight);
        // Integer division makes frameDelay 1000 / 15 = 66 ms.
        setFrameRate((byte)15);
        sound = new SoundPlayer(melodies);
        logo = DrawUtil.loadImage("logo");
        setState(DEFAULT_STATE);
        reset();
    }
    
    public static void resetKeys() {
        keyCode = -1;
        for (int i = 0; i < keyTriggered.length; i++)
            keyTriggered[i] = false;
    }
    
    public static void clearHeldKeys() {
        for (int i = 0; i < keyHeld.length; i++)
            keyHeld[i] = false;
    }
    
    /**
     * Each call counts one frame of time. With frameDelay 66 and period 200, the fourth call
     * reaches 264 and returns true; the 64 ms overshoot is dropped when elapsed resets to 0.
     */
    public static boolean advanceFrame(long period) {
        elapsed += frameDelay; 
        if (elapsed >= period) {
            elapsed = 0;
            return true;
        }

        return false;
    }
    
    public void reset() {
        logoTimer = 0;
        keyCode = -1;
        clearHeldKeys();
        needsInit = true;
        running = true;
        startThread();
    }
    
    public void startThread() {
        gameThread = new Thread(this);
        gameThread.start();
    }
    
    public static int getState() {
        return state;
    }
    
    public abstract void update();
        
    public void keyPressed(int key) {
        try {
            // store pressed key
            lastPressedKey = key;
            
            // if numeric or primary function key is pressed, translate
            int length = KeyCodes.primaryCodes.length;
            
            // A key that matches none of the checks below leaves keyCode at -1, so the finally
            // block marks nothing.
            keyCode = -1;
            // Further presses stay unaccepted until keyReleased sees a translated key.
            keyAccepted = false;
            // The checks run in sequence and later matches overwrite earlier ones, so a game
            // action assigned to a key wins over its digit or soft-key translation.
            for (int i = 0; i < length; i++) {
                if (lastPressedKey == KeyCodes.primaryCodes[i]) {
                    keyCode = 12;
                    break;
                }
            }
            for (int i = 0; i < length; i++) {
                if (lastPressedKey == KeyCodes.secondaryCodes[i]) {
                    keyCode = 13;
                    break;
                }
            }
            switch (lastPressedKey) {
                case 48:
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                // Codes 48 to 57 are the characters '0' to '9', giving indices 0 to 9.
                case 57:    keyCode = (byte)(lastPressedKey - 48); break;
                case 35:    keyCode = 11;   break;
                case 42:    keyCode = KEY_STAR;    break;
            }
            
            // if any key is pressed that has a game action assigned to it, translate
            switch (getGameAction(key)) {
                case Canvas.FIRE:   keyCode = KEY_FIRE; break;
                case Canvas.UP:     keyCode = KEY_UP; break;
                case Canvas.LEFT:   keyCode = KEY_LEFT; break;
                case Canvas.RIGHT:  keyCode = KEY_RIGHT; break;
                case Canvas.DOWN:   keyCode = KEY_DOWN; break;
            }
        } catch(Exception ex) {
        } finally {
            // mark the translated key as triggered unless it is held
            if (keyCode != -1) {
                // A key whose held flag is set does not retrigger, so only a fresh press
                // registers.
                if (!keyHeld[keyCode])
                    keyTriggered[keyCode] = true;

                if (keyCode == KEY_UP ||
                    keyCode == KEY_DOWN ||
                    keyCode == KEY_LEFT ||
                    keyCode == KEY_RIGHT) {
                    moveHeld = true;
                }
            }
        }
    }
    
    public void keyReleased(int key) {
        try {
            // store released key
            lastReleasedKey = key;
            
            // if numeric or primary function key is released
            int length = KeyCodes.primaryCodes.length;
            if (lastReleasedKey >= 48 && lastReleasedKey <= 57) 
                keyCode = (byte)(lastReleasedKey - 48);
            if (lastReleasedKey == 53) 
                keyCode = KEY_FIRE;
            else if (lastReleasedKey == 42)
                keyCode = KEY_STAR;
            else if (lastReleasedKey == 35)
                keyCode = 11;

            // As in keyPressed, a game action overrides the digit translation above.
            int action = getGameAction(key);
            // if any key is released that has a game action assigned to it, translate
            if (action == Canvas.UP)    keyCode = KEY_UP;
            else if (action == Canvas.DOWN) keyCode = KEY_DOWN;
            else if (action == Canvas.LEFT) keyCode = KEY_LEFT;
            else if (action == Canvas.RIGHT)    keyCode = KEY_RIGHT;
            else if (action == Canvas.FIRE) keyCode = KEY_FIRE;
        } catch (Exception ex) { }
        finally {
            // accept the next key and stop movement
            if (keyCode != -1) {
                // Any translated release reopens input and clears moveHeld, not only direction
                // keys.
                keyAccepted = true;
                moveHeld = false;
            }
        }
    }
    
    public abstract void render();
    
    public static void pauseLoop() {
        loopState = 1;
    }
    
    public static void playTrack(int index, int loops) {
        if (sound != null)
            sound.playTrack(index, loops);
    }
    
    public static void resumeLoop() {
        loopState = 0;
    }
    
    /**
     * The loop never exits. It repaints only while loopState is 0, and sleeps for whatever part of
     * frameDelay the repaint request did not use. For example, a 6 ms request with a 66 ms delay
     * sleeps 60 ms.
     */
    public void run() {
        long startTime, sleepTime;
        while (true) {
            if (loopState == 0) {
                sleepTime = 0;
                startTime = System.currentTimeMillis();
                repaint(0, 0, screenWidth, screenHeight);
                sleepTime = System.currentTimeMillis() - startTime;
                if (sleepTime < frameDelay) {
                    try {
                        Thread.sleep(frameDelay - sleepTime);
                    } catch (Exception ex) { }
                }
            }
        }
    }
    
    public void setFrameRate(byte rate) {
        if (fps <= 0)
            fps = 1;
        fps = rate;
        // frameDelay follows the rate passed in: 15 gives 66, 30 gives 33.
        frameDelay = 1000 / fps;
    }
    
    /**
     * prevState keeps the state being left. The init flag signals the new state to set itself up,
     * and clearing triggered keys stops a press from the old state leaking into it.
     */
    public static void setState(byte newState) {
        prevState = state;
        state = newState;        
        setNeedsInit(true);
        resetKeys();
    }
    
    public static void setKeyHeld(byte code, boolean value) {
        keyHeld[code] = value;
    }
    
    public void setViewport(int screenWidth, int screenHeight, int contentWidth, int contentHeight) {
        GameCanvas.screenWidth = screenWidth;
        GameCanvas.screenHeight = screenHeight;
        GameCanvas.contentWidth = contentWidth;
        GameCanvas.contentHeight = contentHeight;
        // Centres the content area. A 240 wide screen with contentWidth 176 gives a left offset
        // of (240 - 176) / 2 = 32.
        DrawUtil.setViewport((GameCanvas.screenWidth - contentWidth) / 2, 
                             (GameCanvas.screenHeight - contentHeight) / 2, 
                              GameCanvas.screenWidth + 100, 
                              GameCanvas.screenHeight + 100);
    }
    
    public static void setNeedsInit(boolean value) {
        needsInit = value;
    }
    
    public static void stopSound() {
        if (sound != null)
            sound.stop();
    }
    
    /**
     * update runs before any drawing, so render sees this frame's logic. Within this class
     * logoTimer is only reset to 0, so leaving the logo screen depends on it being advanced
     * elsewhere.
     */
    public void drawScreen(Graphics g) {
        update();
        switch (state) {
            case DEFAULT_STATE:
                g.setColor(255, 255, 255);
                // Paints the content area white before the logo and render draw over it.
                DrawUtil.fillRectOffset(g, 0, 0, contentWidth, contentHeight);
                if (logo != null) {
                    DrawUtil.drawImageCentered(g, logo, -1000, -1000);
                }
                render();
                if (logoTimer > 11) {
                    // Dropping the reference lets System.gc reclaim the logo image. The one-second
                    // sleep blocks the painting thread, so the logo stays on screen for that time.
                    logo = null;
                    try {
                        Thread.sleep(1000);
                    } catch (Exception ex) { }
                    System.gc();
                    logoDone = true;
                    // Setting logoDone together with a new state marks the logo screen as finished
                    // for good.
                    setState((byte)10);
                }
                break;
            default:
                break;
        }
    }
}
