/*
 * Draws a push button as a raised or sunken box and reacts to one game action. Pressing sinks the
 * button, and releasing raises it and passes the button to the Triggerable given at
 * construction. The pressed flag is the only state shared by the key handlers and paint.
 */
package unnamed;

import Views.Key;
import Views.View;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MenuButton extends Element {

    private Triggerable listener;
    private boolean pressed;

    public MenuButton(View view, String s, Triggerable listener) {
        // The label uses the theme face forced to bold at the configured font size.
        super(view, s, Font.getFont(Palette.fontFace, Palette.fontStyle | Font.STYLE_BOLD, AppSettings.fontSize), 0);
        this.listener = listener;
        selectable = true;
        pressed = false;
    }

    public final boolean onKeyPressed(Key key) {
        boolean flag = false;
        // Only one game action is handled; other keys return false, so they stay unconsumed.
        int gameAction = key.gameAction;
        switch (gameAction) {
            default: break;

            case Canvas.FIRE:
                pressed = true;
                flag = true;
                break;
        }
        return flag;
    }

    public final boolean onKeyReleased(Key key) {
        boolean flag = false;
        int gameAction = key.gameAction;
        switch (gameAction) {
            default: break;

            case Canvas.FIRE:
                pressed = false;
                flag = true;
                // The listener fires on release, not on press, so a held key keeps the box sunken
                // until it is let go.
                listener.trigger(this);
                break;
        }
        return flag;
    }

    public final void paint(Graphics g, int x, int y, boolean flag) {
        int h = Palette.fontHeight * rows;
        // Box width is the label width plus one gap on each side, e.g. a 40-pixel label with a
        // 3-pixel gap gives 46.
        int labelWidth = font.stringWidth(text) + Palette.itemGap * 2;
        if (painted)
            return;
        if (!pressed)
            Borders.fillRaisedBox(g, Palette.colorEdge, x, y, labelWidth, h);
        else
            Borders.fillSunkenBox(g, Palette.colorEdge, x, y, labelWidth, h);
        if (view.content.searchMode && selectionRanges != null) {
            g.setColor(Palette.colorHighlight);
            for(int i = 0; i < selectionRanges.size(); i++) {
                SelectionRange range = (SelectionRange)selectionRanges.elementAt(i);
                g.fillRect(x + Palette.itemGap + range.start, y, range.width, Palette.fontHeight * 2);
            }
        }
        g.setColor(0xffffff);
        g.setFont(font);
        Element item = this;
        // Draws rows lines, taking the text of each further line from the next item in the view's
        // content.
        for(int i = 0; i < rows; i++) {
            g.drawString(item.text, x + Palette.itemGap, y, 0);
            y += Palette.fontHeight;
            item = view.content.getNextItem(item);
        }
        g.setColor(0);
    }
}
