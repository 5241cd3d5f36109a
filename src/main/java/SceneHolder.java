/*
 * Holds one Level, built by the first update call; update must precede render, which draws and
 * updates it.
 */
import javax.microedition.lcdui.Graphics;

public class SceneHolder {

    public Level scene;
    private boolean needsInit = true;

    public void render(Graphics graphics) {
        scene.updateAndDraw(graphics);
    }

    public void update() {
        if (needsInit) {
            scene = new Level(20, 0);
            needsInit = false;
        }
        scene.updateAttacks();
    }
}
