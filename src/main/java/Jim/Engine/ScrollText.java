/*
 * Each character takes one square cell of charHeight pixels. setText centres the origin if asked,
 * resets paging and typing state and calls layout, which derives the cell grid, pads newlines into
 * full rows, counts pages and places a page-indicator track beside the text. Each frame the caller
 * invokes drawAndUpdate, which by mode advances pages on a timer, types one more character or
 * draws the track, then renders through drawPage. nextPage and previousPage change pages by hand
 * and mark the box dirty for the next draw.
 */
package Jim.Engine;

import javax.microedition.lcdui.Graphics;

/**
 * Paged text box that lays text out character by character in a grid.
 */
public class ScrollText {
	
	/**
	 * mode selects drawAndUpdate's behaviour: MODE_NONE pages automatically, MODE_ONE types
	 * characters, and MODE_LINE and above draw the page track.
	 */
	public static final byte MODE_ONE = 1, MODE_NONE = 0, MODE_INVALID = -1, MODE_LINE = 2, MODE_THREE = 3;
	
	public int mode, trackStep;
	
	public int timerAccum;
	
	public int paddingLeft;
	
	public int indicatorMargin = 5, indicatorSize = 5;
	
	public int trackHeight, trackX, trackY, areaHeight;
	
	// Common Variables
	public int rows, columns, pageLength, charHeight, width;
	
	public int textLength;
	
	// Text Display Variables
	public int scrollOffset, cursor;

	public int tick = 0;
	
	public int pageCount, pageIndex;
	
	public int pauseTicks;
	
	public String text;
	
	/**
	 * Cleared on every setText and page change.
	 */
	public boolean[] flags = new boolean[15];
	
	public boolean dirty, finished, loop, autoRun, skipFirstNewline;
	
	public int originX, originY;
	
	public int spare;

	public byte type;

	public ScrollText() {
		pauseTicks = 100;
	}

	public void setText(String text, int x, int y, int width, int height, int row, boolean isAutostart, int move, boolean isNewline) {
		if (x == -1000) {
			x = (GameCanvas.contentWidth - width) / 2;
		}

		if (y == -1000) {
			y = (GameCanvas.contentHeight - height) / 2;
		}

		setOrigin(x, y);

		timerAccum = 0;

		for (int i = 0; i < 15; ++i) {
			flags[i] = false;
		}

		skipFirstNewline = isNewline;

		dirty = true;

		pageIndex = 0;

		rows = -1;

		columns = -1;

		this.text = text;

		pauseTicks = 0;

		cursor = 0;

		finished = false;

		loop = false;

		textLength = this.text.length();
		autoRun = isAutostart;
		mode = move;

		if (isAutostart) {
			// Both branches add 20, so the cell size is always row + 20. Example: width 200,
			// height 100 and row 0 give 10 columns, 5 rows and 50 cells per page.
			row += 20;
		} else {
			row += 20;
		}

		// layout reads mode and originX, so setOrigin and the mode assignment must come first.
		layout(width, height, row);

		scrollOffset = 0;
	}

	public void previousPage() {
		dirty = true;

		for (int i = 0; i < 15; ++i) {
			flags[i] = false;
		}

		--pageIndex;

		// Stops at the first page, whereas nextPage wraps around.
		if (pageIndex < 0) {
			pageIndex = 0;
		}

	}

	/** Replaces each newline with ideographic spaces up to the end of the row */
	public void wrapText() {
		int paddingLength = 0;
		String wrapText = "";

		char paddedBlock = '\u3000';

		for (int i = 0; i < textLength; ++i) {
			char curChar = text.charAt(i);

			// With skipFirstNewline, the character at index 0 is dropped whatever it is.
			if (!skipFirstNewline || i != 0) {
				if (curChar == '\n') {
					// Pads to the end of the current row. Example: 10 columns and text ab,
					// newline, cd give ab plus 8 padding spaces, so cd starts at cell 10; a
					// newline at a row start pads a whole row.
					int paddedLength = columns - (paddingLength % columns);
					for (int j = 0; j < paddedLength; ++j) {
						wrapText = wrapText + paddedBlock;
					}

					paddingLength += paddedLength;
				} else {
					wrapText = wrapText + curChar;
					++paddingLength;
				}
			}
		}

		text = wrapText;

		textLength = text.length();
	}

	public boolean tickAndCheck(long interval) {
		// All timers share timerAccum, which grows by GameCanvas.frameDelay per call and resets
		// once the interval is reached.
		if ((timerAccum += GameCanvas.frameDelay) >= interval) {
			timerAccum = 0;
			return true;
		}

		return false;
	}

	public boolean drawAndUpdate(Graphics g, boolean attachBox/* Attach rectangle */, boolean forceAnim/* Draw even when not dirty */) {
		boolean isAttachBox = false;
		// dirty is cleared after each draw, so the timed modes only keep advancing while the
		// caller passes forceAnim true.
		if (!forceAnim && !dirty) {
			return false;
		}

		if (attachBox) {
			g.setColor(DrawUtil.MAX_CHANNEL, DrawUtil.MAX_CHANNEL, DrawUtil.MAX_CHANNEL);
			DrawUtil.fillRectOffset(g, originX, originY, width + 1, areaHeight + 1);

			g.setColor(0);

			// Border around the text area
			DrawUtil.drawRectOffset(g, originX, originY, width, areaHeight);
		}

		if (mode >= MODE_LINE) {
			// Draw paging indicator
			int currentY = 0;

			// The first page sits at the track top, the last page's indicator is bottom-aligned
			// and the others step down by trackStep. Example: trackHeight 100 and 3 pages give
			// trackStep 50, so page 1 is drawn 45 pixels down with the default indicatorSize 5.
			if (pageCount > 1) {
				if (pageIndex == pageCount - 1) {
					currentY = originY + trackHeight - indicatorSize;
				} // Substract to align indicator bottom side to trackHeight
				else if (pageIndex < 1) {
					currentY = trackY;
				} else {
					currentY = trackY + pageIndex * trackStep - indicatorSize;
				}

				g.setColor(0);

				DrawUtil.fillRectOffset(g, trackX + 4, trackY, indicatorMargin, trackHeight);

				g.setColor(25, 252, 95);
				DrawUtil.fillRectOffset(g, trackX + 4, currentY, indicatorMargin, indicatorSize);
			}
		}

		else if (mode == MODE_NONE) {
			// Proceed to next page after a delay
			if (pageCount <= 1) {
				if (tickAndCheck(1000)) {
					finished = true;
				}
			} else if (tickAndCheck(500)) {
				// Past the last page, loop returns to page 0; otherwise the last page stays and
				// finished is set.
				if (++pageIndex >= pageCount) {
					if (loop) {
						pageIndex = 0;
					} else {
						pageIndex = pageCount - 1;
						finished = true;
					}
				}
			}
		} else if (mode == MODE_ONE) {
			if (finished) {
				if (loop) {
					if (tickAndCheck(2000)) {
						finished = false;
						cursor = 0;
					}
				}
			} else if (tickAndCheck(500)) {
				// Compares the value before the increment. Example: with textLength 5 the cursor
				// reaches 5, and the next tick sets finished and moves it back to 4.
				if (cursor++ >= textLength) {
					finished = true;
					cursor = textLength - 1;
				}
			}
		}

		drawPage(g, pageIndex, true);

		dirty = false;

		return finished;
	}

	public void drawPage(Graphics g, int index, boolean attachbox) {
		int leftBorderX = 48;

		if (mode == MODE_ONE) {
			g.setColor(0);

			// The page follows the cursor rather than index. Example: pageLength 50 and cursor 57
			// draw characters 50 to 57, the start of the second page.
			int currentPage = cursor / pageLength;
			int currentTyped = cursor % pageLength + 1;

			int offset = currentPage * pageLength;

			// Draw the typed characters until the cursor or the end of the text
			for (int m = 0; m < currentTyped && m + offset < textLength; ++m) {
				
				DrawUtil.drawString(g, (text.charAt(m + offset) + ""), originX + paddingLeft + m % columns * charHeight, originY + m / columns * charHeight);
			}
		} else {
			// Adjust each character's slot position
			for (int screenColumn = 0; screenColumn < pageLength; ++screenColumn) {
				// Stops at the end of the text, leaving the rest of a short last page blank.
				if (index * pageLength + screenColumn >= text.length()) {
					return;
				}

				char currentChar = text.charAt(pageIndex * pageLength + screenColumn);

				g.setColor(0);
				// Style 0 gives each character a white shadow; -1 draws it plain.
				if (attachbox) {
					DrawUtil.drawLabel(g, currentChar + "", originX + paddingLeft + screenColumn%columns*charHeight, originY + screenColumn/columns*charHeight, (byte) 0, null);
				} else {
					DrawUtil.drawLabel(g, currentChar + "", originX + paddingLeft + screenColumn%columns*charHeight, originY + screenColumn/columns*charHeight, (byte) -1, null);
				}
			}
		}

	}

	public void nextPage() {
		dirty = true;

		for (int i = 0; i < 15; ++i) {
			flags[i] = false;
		}

		++pageIndex;

		if (pageIndex >= pageCount) {
			pageIndex = 0;
		}

	}

	public void reset() {
		dirty = true;

		cursor = 0;

		finished = false;
	}

	public void layout(int width, int height, int row) {
		// row is the cell size in both directions; counts of 0 are raised to 1.
		rows = height / row;

		if (rows == 0) {
			rows = 1; // Utility scroller must have at least 1 row
		}

		columns = width / row;

		if (columns == 0) {
			columns = 1; // Utility scroller must have at least 1 column
		}

		pageLength = rows * columns;
		
		// Horizontal space left for padding
		paddingLeft = (width - columns * row)/2;

		charHeight = row;

		wrapText();

		// wrapText must run before this, because its padding changes textLength; the count is
		// rounded up just below.
		pageCount = textLength / pageLength; // number of pages needed for the text

		if (textLength % pageLength > 0) {
			++pageCount;
		}
		
		this.width = width;
		// Modes that draw the track give up indicatorMargin of width for it.
		if ((mode != MODE_NONE) && (mode != MODE_ONE)) {
			this.width -= indicatorMargin;
		}
		
		areaHeight = height;

		if (mode == MODE_LINE) // Track on the left, text shifted right
		{
			// MODE_LINE moves originX right by indicatorMargin, and each further layout call moves
			// it again.
			trackX = originX;
			originX += indicatorMargin;
		} else {
			trackX = originX + this.width;
		}

		trackY = originY;

		trackHeight = areaHeight;
		
		// Specify the height of an indicator for a page
		if (pageCount >= 2) {
			// Using pageCount - 1 steps puts the last page's position at the bottom of the track.
			trackStep = trackHeight / (pageCount - 1);
		} else if (pageCount == 1) {
			// A single page uses the whole track height; an empty text gives 0 pages and leaves
			// trackStep unchanged.
			trackStep = trackHeight / pageCount;
		}

	}

	/**
	 * Restarts the shared timer along with setting the new pause value.
	 */
	public void setPauseTicks(int time) {
		timerAccum = 0;

		pauseTicks = time;
	}

	public void setLoop(boolean setLoop) {
		loop = setLoop;
	}

	public void setOrigin(int x, int y) {
		this.originX = x;
		this.originY = y;
	}

	public void setDirty(boolean setDirty) {
		this.dirty = setDirty;
	}
}
