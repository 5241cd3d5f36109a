/*
 * Static drawing and utility helpers for a MIDP game screen. setViewport must run first: it stores
 * the screen offset that most helpers add to draw coordinates, the clip size that drawImageClipped
 * restores, and defaultFont with its cached metrics, which the text helpers measure with. Many
 * helpers accept -1000 for x or y to centre an item within GameCanvas.contentWidth or
 * contentHeight, and several record the final position in lastX and lastY. The rest provide random
 * numbers, bubble sorts for draw order, image scaling and byte decoding.
 */
package Jim.Engine;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawUtil {

	/**
	 * Shared generator behind randomInRange, randomBelow and shuffleBytes.
	 */
	private static Random random = new Random();

	public static final byte TWO = (byte) 2, ONE = (byte) 1;

	/**
	 * Style values match drawLabel's style argument, and sort values match the desc argument of
	 * the sorts, where 1 is ascending and 0 descending.
	 */
	public static final byte STYLE_BOX = 1, SORT_ASCENDING = 1;

	public static final byte STYLE_NONE = -1, STYLE_SHADOW = 0, SORT_DESCENDING = 0;

	public static final int MAX_CHANNEL = 255, ZERO = 0;

	public static final int COLOR_GRAY = 0xaaaaaa, COLOR_ORANGE = 0xff5a00, COLOR_GRAY_DARK = 0x886666, COLOR_WHITE = 0xffffff, COLOR_MAGENTA = 0xFF00FF, COLOR_RED = 0xFF0000, COLOR_YELLOW = 0xffff00;

	/**
	 * Set by setViewport; offsetX and offsetY shift draw coordinates, and clipWidth and clipHeight
	 * give the clip restored after clipped drawing.
	 */
	public static int offsetX, clipWidth, clipHeight, offsetY;

	/**
	 * Position of the last item placed by drawImageCentered or a text helper; drawStringOutlined
	 * stores it with the offset added, the others without.
	 */
	public static int lastX, lastY;

	public static int getUnicode;

	public static Font defaultFont;
	/**
	 * Metrics of defaultFont cached by setViewport: a Latin letter width, a CJK ideograph width
	 * and the line height.
	 */
	public static short charWidthLatin, fontHeight, charWidthCjk;

	public static final byte lastGraphic = 0, soundPausedBuffer = 0;

	public static int unusedCounter;

	/**
	 * Loads /images/<name>.png; on any failure it prints a message and returns null, so callers
	 * must check the result.
	 */
	public static Image loadImage(String name) {
		Image image = null;

		try {
			image = Image.createImage("/images/" + name + ".png");
		} catch (Exception e) {
			System.out.println("image file " + name + " not found!");
		}

		return image;
	}

	/**
	 * Unlike the rect helpers, the arc helpers pass coordinates through without adding offsetX and
	 * offsetY.
	 */
	public static void drawArc(Graphics g, int x, int y, int width, int height, int startAngle, int arcAngle) {
		g.drawArc(x, y, width, height, startAngle, arcAngle);
	}

	public static void drawTextDefault(Graphics g, String message, int x1, int y1) {
		// Leaves the graphics set to a large bold system font, which later drawString calls on the
		// same graphics inherit.
		g.setFont(Font.getFont(0, 1, 16));

		g.drawString(message, x1 + offsetX, y1 + offsetY, 0);
	}

	/**
	 * Draws the width by height window of image whose top-left is at (srcX, srcY) in the image, at
	 * screen (x, y). Passing -1000 for x or y centres the window on that axis.
	 */
	public static void drawImageClipped(Graphics g, Image image, int x, int y, int srcX, int srcY, int width, int height) {
		if (x == -1000) {
			x = (GameCanvas.contentWidth - width) / 2;
		}

		if (y == -1000) {
			y = (GameCanvas.contentHeight - height) / 2;
		}

		// The clip limits drawing to the window, and shifting the image by -srcX, -srcY lands
		// source pixel (srcX, srcY) on the window's top-left. Example: a glyph at srcX 32 is drawn
		// with the whole image 32 pixels left of x.
		g.setClip(x + offsetX, y + offsetY, width, height);

		g.drawImage(image, (x + offsetX) - srcX, (y + offsetY) - srcY, 0);

		// Restores the full viewport clip, which starts at 0,0 without the offset; any clip the
		// caller set beforehand is not kept.
		g.setClip(0, 0, clipWidth, clipHeight);
	}

	public static void drawImageCentered(Graphics g, Image image, int x, int y) {
		if (x == -1000) {
			x = (GameCanvas.contentWidth - image.getWidth()) / 2;
		}

		if (y == -1000) {
			y = (GameCanvas.contentHeight - image.getHeight()) / 2;
		}

		g.drawImage(image, x + offsetX, y + offsetY, 0);

		lastY = y;
		lastX = x;
	}

	/**
	 * Draws value as glyphs from a strip of equal-width digits, reading glyph d at x
	 * charWidth*(row+d). Example: charWidth 8, row 10, digit 3 reads from x 104. value must be
	 * non-negative, since Integer.parseInt throws on a '-' sign.
	 */
	public static void drawDigits(Graphics graphics, Image image, int value, int x, int y, int spacing, int row, short charWidth, short charHeight) {
		String valueText;
		int length = (valueText = value + "").length();

		for (int i = 0; i < length; ++i) {
			String digit = valueText.charAt(i) + "";

			drawImageClipped(graphics, image, x + i * spacing, y, charWidth * row + charWidth * Integer.parseInt(digit), 0, charWidth, charHeight);

		}
	}

	public static void drawDigitsPadded(Graphics graphics, Image image, int value, int x, int y, int spacing, int row, int length, short charWidth, short charHeight) {
		String valueText = value + "";

		// Left-pads with zeros, so 42 with length 4 becomes 0042; a value with more digits than
		// length has only its first length digits drawn.
		for (int i = valueText.length(); i < length; ++i) {
			valueText = "0" + valueText;
		}

		for (int i = 0; i < length; ++i) {
			String digit = valueText.charAt(i) + "";

			drawImageClipped(graphics, image, x + i * spacing, y, charWidth * row + charWidth * Integer.parseInt(digit), 0, charWidth, charHeight);
		}
	}

	/** Draws a string in the current color with a black outline */
	public static void drawStringOutlined(Graphics g, String s, int x1, int y1) {
		int charW = 0, charH;
		charW = defaultFont.stringWidth(s);
		charH = defaultFont.getHeight();

		if (x1 == -1000) {
			x1 = (GameCanvas.contentWidth - charW ) / 2 ;
		}

		if (y1 == -1000) {
			y1 = (GameCanvas.contentHeight - charH) / 2;
		}

		x1 += offsetX;
		y1 += offsetY;

		// Keeps the caller's colour so the centre copy is drawn in it after the black outline
		// copies.
		int color2 = g.getColor();

		g.setColor(0);

		// Four black copies at the diagonal one-pixel offsets form the outline beneath the text.
		g.drawString(s, x1 - 1, y1 - 1, 0);
		g.drawString(s, x1 + 1, y1 - 1, 0);
		g.drawString(s, x1 - 1, y1 + 1, 0);
		g.drawString(s, x1 + 1, y1 + 1, 0);

		g.setColor(color2);
		g.drawString(s, x1, y1, 0);

		lastY = y1;
		lastX = x1;
	}

	public static void drawRectOffset(Graphics g, int x, int y, int w, int h) {
		g.drawRect(x + offsetX, y + offsetY, w, h);
	}

	public static void drawRectFrame(Graphics g, int x, int y, int w, int h, int framesize) {
		for (int i = 0; i < framesize; ++i) {
			g.drawRect(x + i + offsetX, y + i + offsetY, w - i * 2, h - i * 2);
		}

	}

	/** Draws a label with an optional shadow (style 0) or boxed background (style 1) */
	public static void drawLabel(Graphics g, String s, int x, int y, byte style, Image buttonbg) 
	{
		int stringWidth = 0, stringH = 0;
		
		if (x == -1000) {
			stringWidth = measureStringWidth(s, defaultFont);
			x = (GameCanvas.contentWidth - stringWidth) / 2;
		}

		if (y == -1000) {
			stringH = defaultFont.getHeight();
			y = (GameCanvas.contentHeight - stringH) / 2;
		}

		// Frame around the text when a background image is given
		if (buttonbg != null) {
			// Only a white frame 3 pixels outside the text is drawn for buttonbg; the image itself
			// is not drawn.
			g.setColor(MAX_CHANNEL, MAX_CHANNEL, MAX_CHANNEL);
			drawRectOffset(g, x - 3, y - 3, measureStringWidth(s, defaultFont) + 6, defaultFont.getHeight() + 6); 
		}

		// Negative styles skip decoration. Style 0 draws a white copy one pixel down and right as
		// a shadow; style 1 draws a black box with a white border 3 pixels around the text. The
		// caller's colour is restored before the text itself is drawn.
		if (style >= ZERO) {
			int color = g.getColor();

			if (style == ZERO) {
				g.setColor(MAX_CHANNEL, MAX_CHANNEL, MAX_CHANNEL);
				drawString(g, s, x + ONE, y + ONE);
			} else if (style == ONE) {
				int stringSize2 = measureStringWidth(s, defaultFont);
				int stringH2 = defaultFont.getHeight();

				g.setColor(0);

				fillRectOffset(g, x - 3, y - 3, stringSize2 + 6, stringH2 + 6);
				g.setColor(MAX_CHANNEL, MAX_CHANNEL, MAX_CHANNEL);
				drawRectOffset(g, x - 3, y - 3, stringSize2 + 6, stringH2 + 6);
			}

			g.setColor(color);
		}
		
		drawString(g, s, x, y);

		lastY = y;
		lastX = x;
	}

	public static void drawStringOutlineColor(Graphics g, String s, int x, int y, int textColor, int outlineColor, byte mode) {
		if (x == -1000) {
			int stringSize = measureStringWidth(s, defaultFont);
			x = (GameCanvas.contentWidth - stringSize) / 2;
		}

		if (y == -1000) {
			int stringH2 = defaultFont.getHeight();
			y = (GameCanvas.contentHeight - stringH2) / 2;
		}

		// Stores the centred position before the offset is applied.
		lastY = y;
		lastX = x;

		x += offsetX;
		y += offsetY;

		// Draw outline only in mode=0
		if (mode == 0) {
			// Six copies in the rows above and below the text form the outline; there is no copy
			// directly left or right.
			g.setColor(outlineColor);
			g.drawString(s, x - 1, y - 1, 0);
			g.drawString(s, x, y - 1, 0);
			g.drawString(s, x + 1, y - 1, 0);
			g.drawString(s, x - 1, y + 1, 0);
			g.drawString(s, x + 1, y + 1, 0);
			g.drawString(s, x, y + 1, 0);
		}

		g.setColor(textColor);
		g.drawString(s, x, y, 0);
	}

	/**
	 * Centres with defaultFont metrics but draws with whatever font the graphics currently holds.
	 */
	public static void drawString(Graphics g, String s, int x, int y) {
		if (x == -1000) {
			int stringSize2 = measureStringWidth(s, defaultFont);
			x = (GameCanvas.contentWidth - stringSize2) / 2;
		}

		if (y == -1000) {
			int stringSize3 = defaultFont.getHeight();
			y = (GameCanvas.contentHeight - stringSize3) / 2;
		}

		g.drawString(s, x + offsetX, y + offsetY, 0);
	}

	public static void fillArc(Graphics g, int x, int y, int width, int height, int startAngle, int arcAngle) {
		g.fillArc(x, y, width, height, startAngle, arcAngle);

	}

	public static void fillRectOffset(Graphics g, int x, int y, int w, int h) {
		g.fillRect(x + offsetX, y + offsetY, w, h);

	}

	/** Returns the text between startChar and the next endChar, after skipping index endChars */
	public static String getDelimitedField(String heading, char startChar, char endChar, int index) {
		String field = "";
		int start = 0;
		int end = 0;

		// Skips index occurrences of endChar. Example: heading [a][b] with index 1 finds the first
		// ] at 2, then [ at 3 and ] at 5, giving b.
		for (int i = 0; i < index; ++i) {
			end = heading.indexOf(endChar, end + 1);
		}

		// With index 0 the loop has not run; -1 makes the next search start at position 0, so a
		// startChar at the very start is found.
		if (index == 0) {
			end = -1;
		}

		start = heading.indexOf(startChar, end + 1);
		end = heading.indexOf(endChar, start + 1);
		field = heading.substring(start + 1, end);
		return field;
	}

	/**
	 * Takes nextInt modulo y and retries until the magnitude falls in [x, y), swapping the bounds
	 * first when x is not below y. Example: x 3, y 7 retries until the remainder's magnitude is 3
	 * to 6.
	 */
	public static int randomInRange(int x, int y) {
		int found = ZERO;
		int value = ZERO;

		if (x >= y) {
			int temp = y;
			y = x;
			x = temp;
		}

		while (found == 0) {
			value = random.nextInt() % y;
			value = Math.abs(value);

			if (value >= x && value < y) {
				found = 1;
			}
		}

		return value;
	}

	/**
	 * Returns the magnitude of nextInt modulo y, so results run from 0 to |y| - 1; y 0 returns 0
	 * rather than dividing by zero. Example: nextInt -7 with y 5 gives -2, returned as 2.
	 */
	public static int randomBelow(int y) {
		if (y == 0) {
			return 0;
		} else {
			int value = random.nextInt();
			value %= y;
			return Math.abs(value);
		}
	}

	/**
	 * Sums per-character widths from the given font.
	 */
	public static int measureStringWidth(String s, Font font) {
		int strLength = s.length();
		int width = 0;
		int i = 0;

		for (i = 0; i < strLength; ++i) 
		{
			char currentChar = s.charAt(i);
			
			width += font.charWidth(currentChar);
		}

		return width;
	}

	/** Nearest-neighbour scaling, first horizontally then vertically, in 16.16 fixed point */
	public static Image scaleImage(Image rawImage, int newWidth, int newHeight) {
		int width = rawImage.getWidth();
		int height = rawImage.getHeight();

		Image tmpImage = Image.createImage(newWidth, height);
		Graphics tmpGraphics = tmpImage.getGraphics();

		// Fixed-point source step per destination column. Example: width 10 to newWidth 5 gives
		// 2<<16; starting half a step in, columns 1, 3, 5, 7 and 9 are sampled.
		int ratioX = (width << 16) / newWidth;
		int unscaledX = ratioX / 2;

		for (int i = 0; i < newWidth; i++) {
			// A one-pixel clip at column i, with the source shifted left by the sampled column,
			// copies just that column.
			tmpGraphics.setClip(i, 0, 1, height);

			tmpGraphics.drawImage(rawImage, i - (unscaledX >> 16), 0, 0);
			unscaledX += ratioX;
		}

		// The second pass reads the horizontally scaled temp image and repeats the process row by
		// row.
		rawImage = Image.createImage(newWidth, newHeight);
		tmpGraphics = rawImage.getGraphics();

		int ratioY = (height << 16) / newHeight;
		int unscaledY = ratioY / 2;

		for (int i = 0; i < newHeight; i++) {
			tmpGraphics.setClip(0, i, newWidth, 1);
			tmpGraphics.drawImage(tmpImage, 0, i - (unscaledY >> 16), 0);
			unscaledY += ratioY;
		}

		return rawImage;
	}

	/**
	 * Must run before any text helper, since they read defaultFont; it also refreshes the cached
	 * font metrics.
	 */
	public static void setViewport(int newX, int newY, int newWidth, int newHeight) {
		offsetX = newX;
		offsetY = newY;
		clipWidth = newWidth;
		clipHeight = newHeight;
		Font oldfont = defaultFont;
		defaultFont = Font.getDefaultFont();
		charWidthCjk = (short) defaultFont.charWidth('我');
		charWidthLatin = (short) defaultFont.charWidth('A');
		fontHeight = (short) defaultFont.getHeight();
	}

	public static void shuffleBytes(byte[] bytes) {
		int swapIndex = 0;

		// Swaps each position in place with a random index anywhere in the array.
		for (int i = 0; i < bytes.length; ++i) {
			swapIndex = random.nextInt(bytes.length);
			byte temp = bytes[i];
			bytes[i] = bytes[swapIndex];
			bytes[swapIndex] = temp;
		}

	}

	/** Bubble-sorts the sprites in place by y (ascending when desc is 1) */
	public static SpriteAnimation[] sortByY(SpriteAnimation[] inputArray, int length, byte desc) {
		// -1 means the whole array.
		if (length == -1) {
			length = inputArray.length;
		}

		int n = 0;
		SpriteAnimation[] newInputArray = new SpriteAnimation[length];

		// Copy input to temp array
		for (int i = 0; i < length; ++i) {
			newInputArray[i] = inputArray[i];
		}

		boolean sorted;

		// Bubble sort: passes repeat until one makes no swap. Swaps are made in inputArray itself,
		// which is returned; with desc other than 1 the first pass swaps nothing and the array
		// comes back unchanged.
		while (true) {
			SpriteAnimation temp;

			sorted = true;

			// 1 = lowest first

			if (desc == 1) {
				for (n = 0; n < length - 1; ++n) {
					if (inputArray[n].y > inputArray[n + 1].y) {
						temp = inputArray[n + 1];
						inputArray[n + 1] = inputArray[n];
						inputArray[n] = temp;
						sorted = false;
					}
				}
			}

			if (sorted) {
				return inputArray;
			}

		}
	}

	/** Sort sprites according to Y position, also receiving an index array for further adjustments
	 * @param depths the physical Y positions of the sprites to be sorted
	 * @param size the number of items from array to sort
	 * @param desc the direction of sorting
	 * @return returns the sorted indexes */
	public static int[] sortIndices(int[] depths, int size, byte desc) {
		// Handle special size case beforehand
		if (size == -1) {
			size = depths.length;
		}

		int n = 0;
		// indexes moves with depths through each swap, so the result maps each sorted position to
		// an original index. Example: depths 30, 10, 20 ascending become 10, 20, 30 with indexes
		// 1, 2, 0. depths itself is reordered in place.
		int[] indexes = new int[size];

		// Set each index equal to their original index
		for (int i = 0; i < size; ++i) {
			indexes[i] = i;
		}

		boolean sorted;
		sorted = true;

		// Passes repeat until one makes no swap; a desc other than 0 or 1 returns the identity
		// indexes after one pass.
		while (true) {
			int temp;

			sorted = true;

			// desc 1 = lowest first, 0 = highest first

			if (desc == 1) {
				for (n = 0; n < size - 1; ++n) {
					if (depths[n] > depths[n + 1]) {
						temp = depths[n + 1];
						int temp2 = indexes[n + 1];
						depths[n + 1] = depths[n];
						indexes[n + 1] = indexes[n];
						depths[n] = temp;
						indexes[n] = temp2;
						sorted = false;
					}
				}
			} else if (desc == 0) {
				for (n = 0; n < size - 1; ++n) {
					if (depths[n + 1] > depths[n]) {
						temp = depths[n + 1];
						int temp2 = indexes[n + 1];
						depths[n + 1] = depths[n];
						indexes[n + 1] = indexes[n];
						depths[n] = temp;
						indexes[n] = temp2;
						sorted = false;
					}
				}
			}

			if (sorted) {
				return indexes;
			}

		}
	}

	/** Reads a little-endian short from the first two bytes */
	public static short readShort(byte[] bytes) {
		int low = bytes[0];
		int high = bytes[1];

		// Undoes sign extension so each byte contributes 0 to 255. Example: bytes 0x34, 0x12 give
		// 0x1234; results of 0x8000 or more come out negative after the short cast.
		if (low < 0) {
			low += 256;
		}

		if (high < 0) {
			high += 256;
		}

		short result = (short) (low + (high << 8));
		return result;
	}

	/**
	 * Reads big-endian, the opposite byte order to readShort; masking each byte with 255 keeps
	 * sign extension out of the upper bits. Example: 0, 0, 1, 2 gives 258.
	 */
	public static int readInt(byte[] input) {
		int i = 255; // Byte mask
		int unused = 0;
		
		int packed = 0;

		// Pack the first 4 bytes of the input, most significant first
		for (int n = 0; n < 4; ++n) 
		{
			packed = packed << 8;			// Shift next input byte
			packed = packed | (input[n] & i);	// Append next input byte's bits to pack
		}

		return packed;
	}

}
