/*
 * Lays out and paints text in a grid of square cells, one character per cell, split into pages.
 * setup places the box and calls layout, which sizes the grid from the font size, wraps the text
 * with wrapText and counts pages. paintBox then draws the border, a scrollbar or a timed advance
 * depending on mode, and the current page through drawPage. nextPage and prevPage turn pages by
 * hand, and the dirty flag decides whether paintBox draws at all.
 */
package Jim.Engine;

import javax.microedition.lcdui.Graphics;

public class TextBox {

    public static final byte FLAG_NONE = -1;
    public static final byte MODE_AUTO = 0;
    public static final byte MODE_CHAR = 1;
    public static final byte MODE_SCROLLBAR = 2;
    public static final byte MODE_INSTANT = 3;
    public String text;
    public int margin;
    public int scrollOffset;
    public int trackX;
    public int rowCount;
    public int columns;
    public int charsPerPage;
    public int pageGap;
    public int charIndex;
    public int mode;
    public int width;
    public int height;
    public boolean looping;
    public boolean atEnd;
    public int spare;
    public int posX;
    public int posY;
    public int textColor;
    public int borderColor;
    public int trackColor;
    public int thumbColor;
    public int pageCount;
    public int pageIndex;
    public int delay;
    public int timer;
    public int textLength;
    public int textOffset;
    public boolean finished;
    public int thumbHeight;
    public boolean hasIcon;
    public int lineHeight;
    public int trackHeight;
    public int trackY;
    public boolean indentFirst;
    public boolean dirty;
    public TextBox() {
        margin = 5;
        thumbHeight = 5;
        delay = 100;
    }

    /**
     * str must not be null, as its length is read. The position, mode and text are stored before
     * layout runs, since layout reads posX for the track, checks mode for a left scrollbar and
     * wraps this.text.
     */
    public void setup(String str, int x, int y, int width, int height, int fontSize, boolean iconFlag, int mode, boolean indentFirst) {
        // -1000 centres the box on that axis within GameCanvas.contentWidth and contentHeight.
        if (x == -1000) {
            x = (GameCanvas.contentWidth - width) / 2;
        }
        if (y == -1000) {
            y = (GameCanvas.contentHeight - height) / 2;
        }
        setPosition(x, y);
        this.timer = 0;
        this.indentFirst = indentFirst;
        this.dirty = true;
        this.pageIndex = 0;
        this.rowCount = -1;
        this.columns = -1;
        this.text = str;
        this.delay = 0;
        this.charIndex = 0;
        this.atEnd = false;
        this.looping = false;
        this.textLength = this.text.length();
        this.hasIcon = iconFlag;
        this.mode = mode;
        // The cell pitch is fontSize plus 3 with the icon flag and plus 1 without, so fontSize 12
        // gives 15- or 13-pixel cells.
        if (this.hasIcon) {
            fontSize += 3;
        } else {
            fontSize++;
        }
        layout(width, height, fontSize);
        this.scrollOffset = 0;
        this.borderColor = 16734720;
        this.textColor = 16777215;
        this.trackColor = 11184810;
        this.thumbColor = 16776960;
    }

    public void prevPage() {
        this.dirty = true;
        this.pageIndex--;
        if (this.pageIndex < 0) {
            this.pageIndex = 0;
        }
    }

    /**
     * Rebuilds text so that each newline becomes full-width spaces filling the rest of its row,
     * which lets the grid treat the result as a flat run of cells. The newline itself takes no
     * cell, and when indentFirst is set the first character is dropped.
     */
    public void wrapText() {
        int col = 0;
        int line = 1;
        String result = "";
        for (int i = 0; i < this.textLength; i++) {
            char ch = this.text.charAt(i);
            if (!this.indentFirst || i != 0) {
                if (ch == '\n') {
                    // pad the rest of the row with full-width spaces
                    int spaces = this.columns - col % this.columns;
                    for (int j = 0; j < spaces; j++) {
                        result = new StringBuffer().append(result).append('　').toString();
                    }
                    col += spaces;
                } else {
                    result = new StringBuffer().append(result).append(ch).toString();
                    col++;
                }
            }
        }
        this.text = result;
        this.textLength = this.text.length();
    }

    /**
     * Adds GameCanvas.frameDelay on each call and returns true when the sum reaches the given
     * threshold, then restarts from 0.
     */
    public boolean tick(long delay) {
        this.timer += GameCanvas.frameDelay;
        if (this.timer >= delay) {
            this.timer = 0;
            return true;
        }
        return false;
    }

    /**
     * Returns atEnd. Without force or dirty it returns false and draws nothing, and the mode 0 and
     * 1 timers do not advance either, so timed text only moves on calls that get past this check.
     */
    public boolean paintBox(Graphics g, boolean fill, boolean force) {
        int i = 0;
        if (!force && !this.dirty) {
            return false;
        }
        if (fill) {
            g.setColor(this.borderColor);
            DrawUtil.fillRectOffset(g, this.posX, this.posY, this.width, this.height);
            DrawUtil.drawRectOffset(g, this.posX, this.posY, this.width - 1, this.height - 1);
        }
        // Modes 2 and 3 draw a margin-wide scrollbar when there is more than one page. The thumb
        // sits at trackY on page 0, ends at posY + trackHeight on the last page, and otherwise
        // ends at trackY + pageIndex * pageGap: a 60-pixel track over 4 pages gives pageGap 20, so
        // page 1's 5-pixel thumb spans trackY + 15 to + 20.
        if (this.mode >= 2) {
            if (this.pageCount > 1) {
                int thumbY;
                if (this.pageIndex == this.pageCount - 1) {
                    thumbY = this.posY + this.trackHeight - this.thumbHeight;
                } else if (this.pageIndex >= 1) {
                    thumbY = (this.trackY + (this.pageIndex * this.pageGap)) - this.thumbHeight;
                } else {
                    thumbY = this.trackY;
                }
                g.setColor(this.trackColor);
                DrawUtil.fillRectOffset(g, this.trackX, this.trackY, this.margin, this.trackHeight);
                g.setColor(this.thumbColor);
                DrawUtil.fillRectOffset(g, this.trackX, thumbY, this.margin, this.thumbHeight);
            }
        } else if (this.mode == 0) {
            if (this.pageCount <= 1) {
                if (tick(1000L)) {
                    this.atEnd = true;
                }
            } else if (tick(500L)) {
                this.pageIndex++;
                if (this.pageIndex >= this.pageCount) {
                    if (this.looping) {
                        this.pageIndex = 0;
                    } else {
                        this.pageIndex = this.pageCount - 1;
                        this.atEnd = true;
                    }
                }
            }
        } else if (this.mode == 1) {
            if (!this.atEnd) {
                if (tick(100L)) {
                    if (this.charIndex++ >= this.textLength) {
                        this.atEnd = true;
                        this.charIndex = this.textLength - 1;
                    }
                }
            } else if (this.looping && tick(2000L)) {
                this.atEnd = false;
                this.charIndex = 0;
            }
        }
        drawPage(g, this.pageIndex, this.hasIcon);
        this.dirty = false;
        return this.atEnd;
    }

    /**
     * In mode 1 only the page holding charIndex is drawn, up to and including that character: with
     * 28 cells per page and charIndex 30, cells 0 to 2 show characters 28 to 30. Cell i sits at
     * column i % columns and row i / columns, lineHeight apart and shifted right by textOffset.
     */
    public void drawPage(Graphics g, int page, boolean hasIcon) {
        int base = 48;
        if (this.mode == 1) {
            int pageNo = this.charIndex / this.charsPerPage;
            int shown = (this.charIndex % this.charsPerPage) + 1;
            int start = pageNo * this.charsPerPage;
            int i = 0;
            while (i < shown && i + start < this.textLength) {
                DrawUtil.drawString(g, String.valueOf(this.text.charAt(i + start)), this.posX + this.textOffset + ((i % this.columns) * this.lineHeight), this.posY + ((i / this.columns) * this.lineHeight));
                i++;
            }
            return;
        }
        for (int i2 = 0; i2 < this.charsPerPage; i2++) {
            if (((page * this.charsPerPage) + i2) < this.text.length()) {
                char ch = this.text.charAt((this.pageIndex * this.charsPerPage) + i2);
                if (hasIcon) {
                    DrawUtil.drawStringOutlineColor(g, String.valueOf(ch), this.posX + this.textOffset + ((i2 % this.columns) * this.lineHeight), this.posY + ((i2 / this.columns) * this.lineHeight), 0, 16777215, (byte) 0);
                } else {
                    DrawUtil.drawStringOutlineColor(g, String.valueOf(ch), this.posX + this.textOffset + ((i2 % this.columns) * this.lineHeight), this.posY + ((i2 / this.columns) * this.lineHeight), this.textColor, this.textColor, FLAG_NONE);
                }
            } else {
                return;
            }
        }
    }

    /**
     * Moving past the last page wraps to page 0 and sets finished, which stays set until the next
     * call.
     */
    public void nextPage() {
        this.finished = false;
        this.dirty = true;
        this.pageIndex++;
        if (this.pageIndex >= this.pageCount) {
            this.finished = true;
            this.pageIndex = 0;
        }
    }

    public void reset() {
        this.dirty = true;
        this.charIndex = 0;
        this.atEnd = false;
    }

    public void setLooping(boolean loop) {
        this.looping = loop;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setDelay(int delay) {
        this.timer = 0;
        this.delay = delay;
    }

    public void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    public void setColors(int border, int text, int track, int thumb) {
        this.borderColor = border;
        this.textColor = text;
        this.trackColor = track;
        this.thumbColor = thumb;
    }

    /**
     * The grid has height / fontSize rows and width / fontSize columns, each at least 1, and
     * textOffset centres the leftover width: width 100 and cell 13 give 7 columns over 91 pixels
     * and an offset of 4. pageCount is textLength / charsPerPage rounded up.
     */
    public void layout(int width, int height, int fontSize) {
        this.width = width;
        this.rowCount = height / fontSize;
        if (this.rowCount == 0) {
            this.rowCount = 1;
        }
        this.columns = this.width / fontSize;
        if (this.columns == 0) {
            this.columns = 1;
        }
        this.charsPerPage = this.rowCount * this.columns;
        this.textOffset = (width - (this.columns * fontSize)) / 2;
        this.lineHeight = fontSize;
        String unwrapped = this.text;
        wrapText();
        this.pageCount = this.textLength / this.charsPerPage;
        if (this.textLength % this.charsPerPage > 0) {
            this.pageCount++;
        }
        // With more than one page, the grid is recomputed for a width narrowed by margin to leave
        // room for the scrollbar, and the text as given is wrapped again for it.
        if (this.pageCount > 1) {
            this.text = unwrapped;
            this.textLength = unwrapped.length();
            this.pageCount = 0;
            this.width -= this.margin;
            this.rowCount = height / fontSize;
            if (this.rowCount == 0) {
                this.rowCount = 1;
            }
            this.columns = this.width / fontSize;
            if (this.columns == 0) {
                this.columns = 1;
            }
            this.charsPerPage = this.rowCount * this.columns;
            this.textOffset = (this.width - (this.columns * fontSize)) / 2;
            this.lineHeight = fontSize;
            wrapText();
            this.pageCount = this.textLength / this.charsPerPage;
            if (this.textLength % this.charsPerPage > 0) {
                this.pageCount++;
            }
        }
        this.height = height;
        // Mode 2 puts the track at the left edge and moves the text right by margin; other modes
        // put it just right of the final width.
        if (this.mode == 2) {
            this.trackX = this.posX;
            this.posX += this.margin;
        } else {
            this.trackX = this.posX + this.width;
        }
        this.trackY = this.posY;
        this.trackHeight = height;
        // pageGap spaces page positions so that pageCount - 1 gaps span the track; a single page
        // gets the whole height, and zero pages from empty text leave pageGap unchanged.
        if (this.pageCount >= 2) {
            this.pageGap = this.trackHeight / (this.pageCount - 1);
        } else if (this.pageCount == 1) {
            this.pageGap = this.trackHeight / this.pageCount;
        }
    }
}
