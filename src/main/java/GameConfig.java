/**
 * Holds static settings shared across the game: a sound switch, logical and canvas sizes of 240
 * wide by 320 high, a flat table of number pairs, five stage rows and twelve MIDI file names.
 */
public class GameConfig {
    public static boolean soundOn = false;
    public static final String newline = "\n";
    public static short logicalHeight = (short) 320;
    public static short logicalWidth = (short) 240;
    public static short canvasHeight = (short) 320;
    public static short canvasWidth = (short) 240;
    
    public static final int[] spriteSizes = new int[] {
        32,32,
        26,26,
        20,20,
        25,25,
        47,42,
        15,15,
        12,12,
        -1000,-1000,
        38,38,
        120,-1,
        50,7,
        35,30,
        30,30,
        -1,-1,
        90,90,
        59,8,
        25,25,
        30,282,
        282,30,
        78,78,
        20,20,
        47,284,
        50,50,
        220,75
    };
    
    /**
     * GameScreen2's static initializer copies the first five bytes of each of these five rows into
     * its gridTable, so each row needs at least five bytes.
     */
    public static final byte[][] stageConfigs = new byte[][]{new byte[]{(byte)9, (byte)1, (byte)2, (byte)1, (byte)0}, new byte[]{(byte)1, (byte)1, (byte)3, (byte)1, (byte)0}, new byte[]{(byte)3, (byte)1, (byte)1, (byte)1, (byte)1}, new byte[]{(byte)2, (byte)1, (byte)13, (byte)1, (byte)0}, new byte[]{(byte)8, (byte)1, (byte)17, (byte)1, (byte)0}};

    public static final String[] musicFiles = new String[]{"1.mid", "2.mid", "3.mid", "4.mid", "5.mid", "6.mid", "7.mid", "8.mid", "9.mid", "10.mid", "11.mid", "12.mid"};
}
