/*
 * Provides static drawing helpers for the views: bevelled borders, filled boxes, single-line text
 * cut off with "..." when too wide, a single line with a caret that scrolls to keep the caret
 * visible, and multi-line wrapped text. Borders use two fixed edge colors. Each helper that
 * changes the clip saves the caller's clip first and restores it before returning. The border and
 * box helpers leave the color set to 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Borders
{
    private Borders() {
    }
    /**
     * The first color goes on the bottom and right edges and the second on the top and left. Edges
     * sit at x+width-1 and y+height-1, so the border stays inside the box; for example, x 0 and
     * width 10 put the right edge at column 9.
     */
    public static void drawRaisedBorder(final Graphics graphics, final int x, final int y, final int width, final int height) {
        graphics.setColor(4210752);
        graphics.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
        graphics.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
        graphics.setColor(13684944);
        graphics.drawLine(x, y, x + width - 1, y);
        graphics.drawLine(x, y, x, y + height - 1);
        graphics.setColor(0);
    }
    /**
     * Draws the same edges as drawRaisedBorder with the two colors swapped.
     */
    public static void drawSunkenBorder(final Graphics graphics, final int x, final int y, final int width, final int height) {
        graphics.setColor(4210752);
        graphics.drawLine(x, y, x + width - 1, y);
        graphics.drawLine(x, y, x, y + height - 1);
        graphics.setColor(13684944);
        graphics.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
        graphics.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
        graphics.setColor(0);
    }
    /**
     * Fills the whole box with color, then draws the drawRaisedBorder edges over it; fillSunkenBox
     * does the same with the sunken edges.
     */
    public static void fillRaisedBox(final Graphics graphics, final int color, final int x, final int y, final int width, final int height) {
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(4210752);
        graphics.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
        graphics.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
        graphics.setColor(13684944);
        graphics.drawLine(x, y, x + width - 1, y);
        graphics.drawLine(x, y, x, y + height - 1);
        graphics.setColor(0);
    }
    public static void fillSunkenBox(final Graphics graphics, final int color, final int x, final int y, final int width, final int height) {
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(4210752);
        graphics.drawLine(x, y, x + width - 1, y);
        graphics.drawLine(x, y, x, y + height - 1);
        graphics.setColor(13684944);
        graphics.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
        graphics.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
        graphics.setColor(0);
    }
    public static void drawTruncatedText(final Graphics graphics, final String s, final int x, final int y, final int width, final int height) {
        if (TextUtils.isEmpty(s)) {
            return;
        }
        // When the text is too wide, it is clipped short by the width of "..." and the ellipsis is
        // drawn flush right. Example: a width of 100 and an ellipsis 12 pixels wide clip the text
        // at 88 pixels and draw "..." at x+88.
        final boolean tooWide = graphics.getFont().stringWidth(s) > width;
        final String ellipsis = "...";
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        if (tooWide) {
            graphics.setClip(x, y, width - graphics.getFont().stringWidth(ellipsis), height);
        }
        else {
            graphics.setClip(x, y, width, height);
        }
        graphics.drawString(s, x, y, 0);
        if (tooWide) {
            // The clip is widened back to the full box so the ellipsis is not cut off.
            graphics.setClip(x, y, width, height);
            graphics.drawString(ellipsis, x + width - graphics.getFont().stringWidth(ellipsis), y, 0);
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    // Used by drawWrappedText for a single line of text with a caret
    private static int drawCaretText(final Graphics graphics, final String s, final int x, final int y, final int width, final int height, int start, final int caret) {
        if (TextUtils.isEmpty(s)) {
            return 0;
        }
        final int stringWidth = graphics.getFont().stringWidth(s);
        // Returns the index of the first character drawn. Text that fits always starts at 0.
        // Otherwise, a caret at or after start pushes start forward until the text between them
        // fits, and a caret before start sets start to the caret. Example: with 10-pixel
        // characters, width 40, start 0 and caret 6, 60 is over 40, so start moves to 1, then to
        // 2, where 40 fits; the caret line lands at x+40.
        final boolean b = stringWidth > width;
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        graphics.setClip(x, y, width, height);
        if (b) {
            if (caret >= start) {
                // move the start of the text on until the part before the caret fits
                while (graphics.getFont().substringWidth(s, start, caret - start) > width) {
                    ++start;
                }
            }
            else {
                start = caret;
            }
        }
        else {
            start = 0;
        }
        // Draws from start to the end of the string and lets the clip hide whatever passes the
        // right edge.
        graphics.drawSubstring(s, start, s.length() - start, x, y, 0);
        final int caretX = x + graphics.getFont().substringWidth(s, start, caret - start);
        graphics.drawLine(caretX, y, caretX, y + height);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        // A later call given this start keeps the same window for as long as the caret stays
        // inside it.
        return start;
    }
    public static int drawWrappedText(final Graphics graphics, final String s, final int x, final int y, final int width, final int height, final int start, final int caret) {
        if (TextUtils.isEmpty(s)) {
            return 0;
        }
        // A box no taller than one line gets the scrolling caret form, with start as the first
        // visible character.
        if (height <= Palette.fontHeight) {
            return drawCaretText(graphics, s, x, y, width, height, start, caret);
        }
        final String[] wrapText = TextUtils.wrapText(s, graphics.getFont(), width);
        int indexInInputString = caret;
        for (int i = 0; i < wrapText.length && indexInInputString > wrapText[i].length(); ++i) {
            if (indexInInputString > wrapText[i].length()) {
                indexInInputString -= wrapText[i].length();
            }
        }
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        graphics.setClip(x, y, width, height);
        int lineY = y;
        // Lines from index start onward are drawn one font height apart, and any below the box are
        // clipped; start is returned unchanged.
        for (int j = start; j < wrapText.length; ++j) {
            graphics.drawString(wrapText[j], x, lineY, 0);
            lineY += Palette.fontHeight;
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        return start;
    }
}
