/*
 * Animates and moves a sprite whose frames sit side by side in one row of a strip image. init sets
 * the frame size and count, a 300 delay and the frame range 0 to 2. advance then steps frames
 * within startFrame up to endFrame at a pace set by delay and GameCanvas.frameDelay, move shifts
 * the sprite by step, and the draw methods blit the current frame or its text. The position,
 * direction and anchor setters keep the old value in the matching prev field.
 */
package Jim.Engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite2 {

    public static final byte NONE = -1;
    private int timer;
    private static int instanceCount = 0;
    protected byte anchor;
    protected int posX;
    protected int posY;
    public int prevX;
    public int prevY;
    public byte prevAnchor;
    protected int frame;
    protected int frameCount;
    protected int startFrame;
    protected int endFrame;
    protected boolean visible;
    protected byte direction;
    protected byte prevDirection;
    protected int frameWidth;
    protected int frameHeight;
    protected short loopCount;
    public short step;
    public String text = null;
    private int delay;

    public Sprite2() {
        this.prevX = -1;
        this.prevY = -1;
        this.visible = false;
        instanceCount++;
    }

    /**
     * Returns true only on the tick a counted animation finishes. With range 0 to 2 and loops 1,
     * frames go 0, then 1, then reaching 2 bumps loopCount to 1, holds frame 1 and returns true,
     * resetting loopCount for the next run. A loops value of -1 wraps to startFrame forever.
     */
    public boolean advance(int loops) {
        boolean finished = false;
        if (tickDelay()) {
            this.frame++;
            if (this.frame >= this.endFrame) {
                if (loops == -1) {
                    this.frame = this.startFrame;
                } else {
                    this.loopCount++;
                    if (this.loopCount >= loops) {
                        this.frame = this.endFrame - 1;
                        finished = true;
                        this.loopCount = 0;
                    } else {
                        this.frame = this.startFrame;
                    }
                }
            }
            // setFrame clamps to frameCount - 1, so an endFrame past the strip cannot cut outside
            // it.
            setFrame(this.frame);
        }
        return finished;
    }

    public void drawFrame(Graphics g, Image img, int x, int y) {
        if (this.visible) {
            // The source x is frameWidth times frame: frame 2 of 16-pixel frames is cut from x 32,
            // row 0.
            DrawUtil.drawImageClipped(g, img, x, y, this.frameWidth * this.frame, 0, this.frameWidth, this.frameHeight);
        }
    }

    public void drawAt(Graphics g, Image img) {
        if (this.visible) {
            DrawUtil.drawImageClipped(g, img, this.posX, this.posY, this.frameWidth * this.frame, 0, this.frameWidth, this.frameHeight);
        }
    }

    public void drawText(Graphics g) {
        // The colour is set to white even when nothing is drawn, so it stays on the Graphics for
        // later draws.
        g.setColor(255, 255, 255);
        if (this.visible && this.text != null) {
            DrawUtil.drawLabel(g, this.text, this.posX, this.posY, (byte) 0, null);
        }
    }

    public boolean isVisible() {
        return this.visible;
    }

    public int getFrameHeight() {
        return this.frameHeight;
    }

    public int getPosX() {
        return this.posX;
    }

    public int getPosY() {
        return this.posY;
    }

    public int getStringWidth() {
        return this.text != null ? DrawUtil.defaultFont.stringWidth(this.text) : 0;
    }

    public int getFrameWidth() {
        return this.frameWidth;
    }

    public byte getAnchor() {
        return this.anchor;
    }

    /**
     * Direction 0 moves up, 1 down, 2 left and 3 right by step pixels; any other value, NONE
     * included, only records the direction.
     */
    public void move(byte dir) {
        setDirection(dir);
        switch (this.direction) {
            case 0:
                this.posY -= this.step;
                break;
            case 1:
                this.posY += this.step;
                break;
            case 2:
                this.posX -= this.step;
                break;
            case 3:
                this.posX += this.step;
                break;
        }
    }

    /**
     * Accumulates GameCanvas.frameDelay on each call and reports true once the sum reaches delay,
     * then restarts from 0: with delay 300 and frameDelay 100, every third call is true.
     */
    public boolean tickDelay() {
        this.timer += GameCanvas.frameDelay;
        if (this.timer >= this.delay) {
            this.timer = 0;
            return true;
        }
        return false;
    }

    public void init(int x, int y, int frameWidth, int frameHeight, int frame, int frameCount) {
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.timer = 0;
        this.frameCount = frameCount;
        // A zero count becomes 1 so setFrame never clamps to frame -1.
        if (frameCount == 0) {
            this.frameCount = 1;
        }
        this.frame = frame;
        setDelay(300);
        setFrameRange(0, 2);
        setAnchor(NONE);
        setDirection(NONE);
        setVisible(true);
        setPosition(x, y);
        this.loopCount = 0;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setDirection(byte dir) {
        this.prevDirection = this.direction;
        this.direction = dir;
    }

    public void setFrame(int frame) {
        if (frame < this.frameCount) {
            this.frame = frame;
        } else {
            this.frame = this.frameCount - 1;
        }
    }

    public void setFrameRange(int start, int end) {
        this.startFrame = start;
        this.endFrame = end;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setStep(short step) {
        this.step = step;
    }

    public void setPosition(int x, int y) {
        this.prevX = this.posX;
        this.prevY = this.posY;
        this.posX = x;
        this.posY = y;
    }

    public void setAnchor(byte anchor) {
        this.prevAnchor = this.anchor;
        this.anchor = anchor;
    }

    public void setText(String text) {
        this.text = text;
    }
}
