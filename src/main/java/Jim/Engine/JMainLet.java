/*
 * Ties the MIDlet lifecycle to the game: the constructor publishes the instance and its Display in
 * static fields, startApp runs the subclass init and resumes the GameCanvas loop, pauseApp pauses
 * it, and destroyApp or quit runs cleanup, clears the screen and ends the app.
 */
package Jim.Engine;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class JMainLet extends MIDlet {

    public static Display display = null;
    public static JMainLet instance = null;

    public JMainLet() {
        instance = this;
        display = Display.getDisplay(this);
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        cleanup();
        Display.getDisplay(this).setCurrent(null);
        notifyDestroyed();
    }

    protected void pauseApp() {
        GameCanvas.pauseLoop();
    }

    public void quit() {
        try {
            destroyApp(true);
        } catch (MIDletStateChangeException ex) {
        }
    }

    public abstract void cleanup();

    protected void startApp() throws MIDletStateChangeException {
        init();
        GameCanvas.resumeLoop();
    }

    public abstract void init();
}
