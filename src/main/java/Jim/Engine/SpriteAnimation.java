package Jim.Engine;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A set of sequences, each a list of sprite parts drawn together, with advanceAnimation stepping
 * through them over time. Each part is {sprite index, x offset, y offset, frame}.
 */
public class SpriteAnimation {
    
    // State flags
    public static final byte MODE_NONE = 0, MODE_LOOP = 1, MODE_PING_PONG = 2;
    public static final byte PLAY_FROM_START = 0, PLAY_FROM_END = 1;
    
    // Public members
    public boolean ready;
    public short boundLeft, boundRight, boundTop, boundBottom;
    public boolean hidden = false;
    public int counter;
    public int loops;
    
    // Private members
    private byte frameOffset;
    private byte repeatCount;
    private int transformMode;
    private short[][][] sequences;
    private byte state;
    private short frameCount;
    private byte playMode;
    private short[] sequenceDurations;
    private long elapsedTime;
    private short unitWidth;
    private Sprite[] sprites;
    private boolean visible;
    private byte repeatLimit;
    private byte nextMode;
    public short x, y, mapX, mapY;
    private short offsetX;
    private short offsetY;
    private short hitWidth;
    private short hitHeight;
    
    /*
     * Loads a sprite sequence from a file and assigns the sprites to 
     * sequence frames
     */
    public SpriteAnimation(Sprite[] sprites, String filePath) throws IOException {
        ready = false;
        counter = 0;
        loops = 0;
        this.sprites = sprites;
        load(filePath);
        setVisible(true);
    }
    
    /*
     * Recomputes the collision box from the position and
     * the hit box offsets and size
     */
    private void updateBounds() {
        // Coordinates are cast to short, so sums beyond 32767 wrap. Bounds change only here, so
        // setPosition must follow setHitBox for a new box to take effect.
        boundLeft = (short)(x + offsetX);
        boundTop = (short)(y + offsetY);
        boundRight = (short)(x + offsetX + hitWidth);
        boundBottom = (short)(y + offsetY + hitHeight);
    }
    
    /*
     * Sets offset and size of the box within which
     * animation can collide with other animations
     */
    public void setHitBox(int x, int y, int width, int height) {
        offsetX = (short)x;
        offsetY = (short)y;
        hitWidth = (short)width;
        hitHeight = (short)height;
    }
    
    /*
     * Returns true if given image collides with clipping box
     */
    public boolean overlapsImage(Image img, int x, int y) {
        // Comparisons are strict, so boxes that only share an edge do not overlap, e.g. boundRight
        // 50 and x 50.
        return x < boundRight && y < boundBottom && x + img.getWidth() > boundLeft && y + img.getHeight() > boundTop;
    }
    
    /*
     * Returns true if given animation collides with clipping box
     */
    public boolean overlapsAnimation(SpriteAnimation anim) {
        return anim.boundLeft < boundRight && anim.boundTop < boundBottom && anim.boundRight > boundLeft && anim.boundBottom > boundTop;
    }
    
    /*
     * Returns true if given scaled image collides with clipping box
     */
    public boolean overlapsScaledImage(Image img, int x, int y, int unitWidth, int unitHeight) {
        // Image size is divided by the unit counts before testing, and a unit of 0 throws
        // ArithmeticException.
        return x < boundRight && y < boundBottom && x + img.getWidth() / unitWidth > boundLeft && y + img.getHeight() / unitHeight > boundTop;
    }
    
    /*
     * Returns true if animation collides with any of the given sprites
     */
    public boolean collidesWithAny(Sprite[] sprites) {
        short[][] sq = sequences[getState()];
        for (byte i = 0, j; i < sq.length; i++) {
            Sprite curr = this.sprites[sq[i][0]];
            if (curr != null) {
                switch (transformMode) {
                    case Sprite.TRANS_MIRROR:
                        curr.setFrame(sq[i][3]);
                        curr.setTransform(transformMode);
                        // Reflects the part across the centre of the unit width: x + 2 *
                        // (unitWidth / 2) - offset - partWidth. With unitWidth 40, offset 5 and
                        // width 10, the part moves from 5..15 to 25..35.
                        curr.setPosition(getX() + sq[i][1] + ((getX() + getUnitWidth() / 2 - (getX() + sq[i][1] + curr.getWidth())) * 2) + curr.getWidth(), getY() + sq[i][2]);
                        curr.setVisible(isVisible());
                        // check for pixel-level collision
                        for (j = 0; j < sprites.length; j++) {
                            // Pixel-level test. A sprite set invisible never collides, so a hidden
                            // animation reports no collision.
                            if (curr.collidesWith(sprites[j], true)) {
                                // The transform is reset before returning so the shared Sprite is
                                // not left mirrored for its next use.
                                curr.setTransform(Sprite.TRANS_NONE);
                                return true;
                            }
                        }
                        curr.setTransform(Sprite.TRANS_NONE);
                        break;
                    default: 
                        curr.setFrame(sq[i][3]);
                        curr.setPosition(getX() + sq[i][1], getY() + sq[i][2]);
                        curr.setVisible(isVisible());
                        // check for pixel-level collision
                        for (j = 0; j < sprites.length; j++) {
                            if (curr.collidesWith(sprites[j], true)) 
                                return true;
                        }
                        break;
                }
            }
        }
        return false;
    }

    /**
    * Set the parameters to the initial values
    */
    public void reset() {
        setStateValue((byte) 0);
    }

    /**
    * Get the index of the current sequence
    */
    public byte getState() {
        return state;
    }

    /**
    * Get the frame count
    */
    public short getFrameCount() {
        return frameCount;
    }

    /**
    * Get current play mode
    */
    public byte getPlayMode() {
        return playMode;
    }

    /**
    * Get number of sequences
    */
    public byte getSequenceCount() {
        return (byte) sequences.length;
    }

    public byte getSpriteCount() {
        return (byte)sprites.length;
    }
    
    public Sprite getSprite(byte index) {
        return sprites[index];
    }
    
    public byte getNextMode() {
        return nextMode;
    }
    
    public short getUnitWidth() {
        return unitWidth;
    }
    
    public short getX() {
        return x;
    }
    
    public short getY() {
        return y;
    }
    
    public boolean isVisible() {
        return visible;
    }
    
    /**
    * Set an index to the last one
    */
    public void setLastSequence() {
        setStateValue((byte)(getSequenceCount() - 1));
    }

    /**
    * Set current sequence to the next one and reset elapsed time
    */
    public void nextSequence() {
        // Wraps to 0 after the last sequence.
        if (getState() + 1 < sequences.length) {
            setStateValue((byte)(getState() + 1));
        } else {
            setStateValue((byte) 0);
        }
    }

    /**
    * Paint current frame in given sequence at given location
    */
    public void paint(Graphics g) {
        // store reference to current sequence
        short[][] sq = sequences[getState()];
        // paint sprites of currently selected sequence frame
        for (byte i = 0; i < sq.length; i++) {
            // store reference to current sprite
            Sprite curr = sprites[sq[i][0]];

            // skip empty sprite slots
            if (curr != null) {
                switch (transformMode) {
                    case Sprite.TRANS_MIRROR: 
                        curr.setFrame(sq[i][3] + frameOffset * 4);
                        curr.setTransform(transformMode);
                        curr.setPosition(getX() + sq[i][1] + ((getX() + getUnitWidth() / 2 - (getX() + sq[i][1] + curr.getWidth())) * 2) + curr.getWidth(), getY() + sq[i][2]);
                        curr.setVisible(isVisible());
                        curr.paint(g);
                        curr.setTransform(Sprite.TRANS_NONE);
                    break;
                    default:  
                        curr.setFrame(sq[i][3]);
                        curr.setPosition(getX() + sq[i][1], getY() + sq[i][2]);
                        curr.setVisible(isVisible());
                        curr.paint(g);
                    break;
                }
            }
        }
    }

    /**
     * Switches between running (MODE_LOOP) and paused (MODE_PING_PONG), and does nothing when
     * stopped.
     */
    public void toggleMode() {
        switch (getNextMode()) {
            case MODE_LOOP: setNextMode(MODE_PING_PONG); break;
            case MODE_PING_PONG: setNextMode(MODE_LOOP); break;
        }
    }
    
    /**
    * Set current sequence to the previous one and reset elapsed time
    */
    public void previousSequence() {
        // Wraps to the last sequence before 0.
        if (getState() - 1 >= 0) {
            setStateValue((byte)(getState() - 1));
        } else {
            setStateValue((byte)(getSequenceCount() - 1));
        }
    }

    /**
    * Advance animation by interval since last paint (measured in milliseconds).
    * Returns true if animation has changed to the next frame.
    */
    public boolean advanceAnimation(long timeElapsed) {
        boolean changed = false;
        // Only MODE_LOOP advances time. MODE_PING_PONG holds the current sequence, and MODE_NONE
        // is stopped.
        switch (getNextMode()) {
            case MODE_LOOP:
                elapsedTime += timeElapsed;
                // if global elapsed exceeds current frame frame time
                if (elapsedTime >= sequenceDurations[getState()]) {
                    // Time past the duration is dropped, and a duration of 0 changes sequence on
                    // every call.
                    elapsedTime = 0;
                    changed = true;
                    // without a repeat limit the animation cycles endlessly
                    if (this.repeatLimit < 1) {
                        switch (getPlayMode()) {
                            case PLAY_FROM_END: previousSequence();    break;
                            default: nextSequence(); break;
                        }
                    } else {
                        // With repeatLimit 2 and three sequences, play runs 0, 1, 2, wraps once,
                        // runs 0, 1, 2 again and stops on 2.
                        switch (getPlayMode()) {
                            case PLAY_FROM_END: 
                                if (getState() - 1 >= 0) {
                                    previousSequence();
                                }  else {
                                    if (++repeatCount < this.repeatLimit)
                                        previousSequence();
                                    else
                                        stopPlay();
                                }
                                break;
                            default:
                                if (getState() + 1 < getSequenceCount()) {
                                    nextSequence();
                                } else {
                                    if (++repeatCount < this.repeatLimit)
                                        nextSequence();
                                    else
                                        stopPlay();
                                }
                                break;
                        }
                    }
                }
                break;
            default:
                break;
        }
        return changed;
    }

    /**
    * Initializes animation from file using byte data input stream
    */
    public void load(String filePath) throws IOException {
        // A missing resource gives a null stream, which fails with NullPointerException on the
        // first read rather than IOException.
        DataInputStream dis = new DataInputStream(super.getClass().getResourceAsStream(filePath));
        byte[] b = new byte[2];
        // Layout, all shorts little-endian: unitWidth, frameCount, a sequence count byte, then per
        // sequence a duration short, a part count byte and 11 bytes per part.
        b[0] = dis.readByte();
        b[1] = dis.readByte();
        this.unitWidth = readShort(b);
        b[0] = dis.readByte();
        b[1] = dis.readByte();
        this.frameCount = readShort(b);
        // Counts are signed bytes: values above 127 read as negative and the allocation throws
        // NegativeArraySizeException.
        this.sequences = new short[dis.readByte()][][];
        this.sequenceDurations = new short[this.sequences.length];
        for (byte i = 0, j; i < sequences.length; i++) {
            b[0] = dis.readByte();
            b[1] = dis.readByte();
            this.sequenceDurations[i] = readShort(b);
            this.sequences[i] = new short[dis.readByte()][4];
            // Parts fill from the end, so the first part in the file lands last in the array and
            // paint draws it last.
            for (j = (byte)(sequences[i].length - 1); j >= 0; j--) {
                b[0] = dis.readByte();
                b[1] = dis.readByte();
                this.sequences[i][j][0] = readShort(b);
                // The two shorts after the sprite index are read and discarded.
                b[0] = dis.readByte();
                b[1] = dis.readByte();
                b[0] = dis.readByte();
                b[1] = dis.readByte();
                b[0] = dis.readByte();
                b[1] = dis.readByte();
                this.sequences[i][j][1] = readShort(b);
                b[0] = dis.readByte();
                b[1] = dis.readByte();
                this.sequences[i][j][2] = readShort(b);
                this.sequences[i][j][3] = dis.readByte();
                // A negative frame byte is clamped to frame 0.
                if (this.sequences[i][j][3] < 0) {
                    this.sequences[i][j][3] = 0;
                }
            }
        }       
        dis.close();
    }
    
    /**
    * Sets the current state of animation by state index
    */
    public void setStateValue(byte state) {
        // Changing sequence always restarts its duration.
        this.state = state;
        elapsedTime = 0;
    }
    
    /**
    * Set position and update the collision box
    */
    public void setPosition(short x, short y) {
        this.x = x;
        this.y = y;
        updateBounds();
    }
    
    /**
    * Replaces the sprite at the given index
    */
    public void setSprite(byte index, Sprite sprite) {
        sprites[index] = sprite;
    }
    
    /**
    * Sets the next mode
    */
    private void setNextMode(byte playMode) {
            this.nextMode = playMode;
    }
    
    public void setTransform(int transform) {
        transformMode = transform;
    }
    
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    
    public void play(byte playMode, byte loops) {
        // Ignored while playing or paused; call stopPlay first to restart.
        switch (getNextMode()) {
            case MODE_NONE: 
                this.playMode = playMode;
                // A repeatLimit below 1 means looping forever.
                this.repeatLimit = loops;
                repeatCount = 0;
                elapsedTime = 0;
                switch (playMode) {
                    // Playing from the end starts on the last sequence and walks backwards.
                    case PLAY_FROM_END: setLastSequence(); break;
                    default: reset(); break;
                }
                setNextMode(MODE_LOOP);
                break;
            default: break;
        }
    }
    
    public void resumePlay() {
        switch (getNextMode()) {
            case MODE_PING_PONG: setNextMode(MODE_LOOP); break;
        }
    }
    
    public void stopPlay() {
        switch (getNextMode()) {
            case MODE_LOOP: 
            case MODE_PING_PONG: setNextMode(MODE_NONE); break;
        }
    }

    /**
    * Utility method reading 16 bit little-endian short value from byte array
    */
    public static short readShort(byte[] b){
        // Bytes are widened as unsigned: {0x34, 0x12} gives 0x1234 = 4660, and {-1, 0} gives 255.
        int lo = b[0];
        int hi = b[1];
        if (lo < 0) lo += 256;
        if (hi < 0) hi += 256;
        return (short)(lo + (hi << 8)); 
    }
    
    public void tickRepeat(int iterations) {
        // Each loop takes iterations + 1 calls: hidden on the first, shown on the rest, then loops
        // drops by one. With iterations 3 that is hide, show, show, count.
        if (loops <= 0)
            return;
        if (counter < iterations) {
            if (counter == 0)
                setVisible(false);
            else
                setVisible(true);
            counter++;
        } else {
            loops--;
            counter = 0;
        }
    }
}
