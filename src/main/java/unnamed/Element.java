package unnamed;

import Main.Minuet;

import Views.Key;
import Views.KeyClient;
import Views.Pointer;
import Views.PointerClient;
import Views.View;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Element implements KeyClient, PointerClient {

    public static int defaultColor = Palette.colorWhite;

    public Image icon;
    public Font font;
    public int backgroundColor;
    public int textColor;
    public int index;
    public int rows;
    public View view;
    public IndentedElement nextRow;

    public boolean enabled;
    public boolean selectable;
    public Vector selectionRanges;
    public boolean backgroundPainted;
    public boolean painted;
    public String text;

    public int getHeight() {
        if (this.font != null) {
            return Palette.fontHeight;
        } else {
            return -1;
        }
    }

    public Element(View view, String text, Font font, int color) {
        super();
        this.view = view;
        this.text = text;
        this.font = font != null ? font : Palette.getFont();
        this.backgroundColor = defaultColor;
        this.textColor = color;
        this.icon = null;
        this.index = -1;
        this.enabled = true;
        this.rows = 1;
        this.selectable = false;
        this.backgroundPainted = false;
        this.painted = false;
        this.nextRow = null;
        this.selectionRanges = null;
    }

    public void paint(final Graphics g, int x1, int y1, final boolean isSelected) {
        if (this.painted) {
            return;
        }
        int y2 = y1;
        int x2 = x1;
        if (this.icon != null) {
            if (!(this instanceof IndentedElement)) {
                g.drawImage(this.icon, x1, y1, 0);
            }
            x2 += this.icon.getWidth() + Palette.itemGap;
        }
        Element target = this;
        for (int i = 0; i < this.rows; ++i) {
            if (view.content.isItemVisible(target) && target.text != null) {
                if (view.content.searchMode && target.selectionRanges != null) {
                    g.setColor(Palette.colorHighlight);
                    for (int j = 0; j < target.selectionRanges.size(); ++j) {
                        final SelectionRange selRange = (SelectionRange) target.selectionRanges.elementAt(j);
                        g.fillRect(x2 + selRange.start, y1, selRange.width, Palette.fontHeight);
                    }
                }
                g.setFont(this.font);
                g.setColor(this.textColor);
                g.drawString(target.text, x2, y2, 0);
                g.setColor(0);
            }
            y1 += Palette.fontHeight;
            y2 += Palette.fontHeight;
            target = view.content.getNextItem(target);
        }
        this.painted = true;
    }

    public final void invalidate() {
        this.backgroundPainted = false;
        this.painted = false;
    }

    public void paintBackground(final Graphics g, int x, int y, final boolean isSelected) {
        if (this.backgroundPainted) {
            return;
        }
        int color = this.backgroundColor;
        if (isSelected) {
            color = (this.isSelectable() && !view.content.searchMode ? Palette.colorHighlight : Palette.colorMuted);
        }
        if (view.content.isItemVisible(this)) {
            g.setColor(color);
            g.fillRect(x, y, view.content.getWidth(), Palette.fontHeight);
        }
        int rowY = y;
        Element target = this;
        for (int i = 1; i < this.rows; ++i) {
            rowY += Palette.fontHeight;
            target = view.content.getNextItem(target);
            if (view.content.isItemVisible(target)) {
                g.setColor(color);
                g.fillRect(x, rowY, view.content.getWidth(), Palette.fontHeight);
            }
        }
        if (!Minuet.supportsColor && isSelected) {
            g.setColor(0);
            g.setStrokeStyle(Graphics.DOTTED);
            g.drawRect(x, y, view.getWidth() - 1, Palette.fontHeight * this.rows - 1);
            g.setStrokeStyle(Graphics.SOLID);
        }
        this.backgroundPainted = true;
    }

    public boolean activate() {
        return false;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public boolean onKeyPressed(final Key key) {
        return false;
    }

    public boolean onKeyReleased(final Key key) {
        return false;
    }

    public boolean onKeyRepeated(final Key key) {
        return false;
    }

    public final Element getTarget() {
        Element target = this;
        if (this instanceof IndentedElement) {
            target = ((IndentedElement) this).wrapped;
        }
        return target;
    }

    public final int getTotalHeight() {
        return this.rows * Palette.fontHeight;
    }

    public final IndentedElement[] getFollowingItems() {
        IndentedElement[] followingItems = null;
        if (this.rows > 1) {
            followingItems = new IndentedElement[this.rows - 1];
            for (int i = 0; i < this.rows - 1; ++i) {
                followingItems[i] = (IndentedElement) view.content.getItem(this.index + i + 1);
            }
        }
        return followingItems;
    }

    public final Element getLast() {
        Element w = this;
        while (w.nextRow != null) {
            w = w.nextRow;
        }
        return w;
    }

    // Joins the text of this element and its continuation rows, then highlights every match.
    public final boolean search(String query, final boolean caseSensitive, final boolean wholeWord) {
        String fullText = null;
        Element w = this;
        do {
            w.selectionRanges = null;
            if (!TextUtils.isEmpty(w.text)) {
                fullText = ((fullText == null) ? w.text : (fullText + " " + w.text));
            }
        } while ((w = w.nextRow) != null);
        if (TextUtils.isEmpty(query) || TextUtils.isEmpty(fullText)) {
            return false;
        }
        if (!caseSensitive) {
            query = query.toLowerCase();
            fullText = fullText.toLowerCase();
        }
        int from = 0;
        w = this;
        boolean foundOne = false;
        int start;
        while ((start = fullText.indexOf(query, from)) >= 0) {
            boolean inWord = false;
            if (wholeWord) {
                char prev = '\u0000';
                if (start > 0) {
                    prev = fullText.charAt(start - 1);
                    if (Character.isLowerCase(prev) || Character.isUpperCase(prev)) {
                        inWord = true;
                    }
                }
                char next = '\u0000';
                if (fullText.length() > start + query.length()) {
                    next = fullText.charAt(start + query.length());
                    if (Character.isLowerCase(next) || Character.isUpperCase(next)) {
                        inWord = true;
                    }
                }
            }
            if (inWord) {
                from = start + query.length();
            } else {
                foundOne = true;
                // Move to the row that contains the match
                while (start >= w.text.length()) {
                    start -= w.text.length() + 1;
                    fullText = fullText.substring(w.text.length() + 1);
                    w = w.nextRow;
                    from = 0;
                }
                Element highlightTarget;
                int startOffset;
                int length;
                if (start + query.length() > w.text.length()) {
                    w.addHighlight(start, w.text.length() - start);
                    highlightTarget = w.nextRow;
                    startOffset = 0;
                    // Less the space that joins the two rows
                    length = start + query.length() - w.text.length() - 1;
                } else {
                    highlightTarget = w;
                    startOffset = start;
                    length = query.length();
                }
                highlightTarget.addHighlight(startOffset, length);
                from = start + query.length();
            }
        }
        return foundOne;
    }

    public final void addHighlight(final int startIndex, final int length) {
        if (this.selectionRanges == null) {
            this.selectionRanges = new Vector();
        }
        final SelectionRange range = new SelectionRange();
        range.start = this.font.substringWidth(this.text, 0, startIndex);
        range.width = this.font.substringWidth(this.text, startIndex, length);
        this.selectionRanges.addElement(range);
    }

    public final boolean hasHighlight() {
        return this.selectionRanges != null;
    }

    public boolean onPointerHeld(Pointer pointer) {
        return false;
    }

    public boolean onPointerPressed(Pointer pointer) {
        return false;
    }

    public boolean onPointerReleased(Pointer pointer) {
        return false;
    }

    public boolean onPointerDragged(Pointer pointer) {
        return false;
    }

    public boolean onPointerGesture(Pointer pointer, Pointer other) {
        return false;
    }

    public boolean onPointerCancelled(Pointer pointer) {
        return false;
    }
}
