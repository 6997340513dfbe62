/*
 * Draws a push button as a raised or sunken box and reacts to one game action. Pressing sinks the
 * button, and releasing raises it and passes the button to the TriggerListener given at
 * construction. The pressed flag is the only state shared by the key handlers and paint.
 */
package unnamed;

import Views.Key;
import Views.View;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MenuButton extends Element {

    private TriggerListener listener;
    private boolean pressed;

    public MenuButton(View view, String s, TriggerListener listener) {
        // The label uses the theme face forced to bold at the configured font size.
        super(view, s, Font.getFont(Theme.fontFace, Theme.fontStyle | Font.STYLE_BOLD, AppSettings.fontSize), 0);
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

            case 8: // FIRE
                pressed = true;
                flag |= true;
                break;
        }
        return flag;
    }

    public final boolean onKeyReleased(Key key) {
        boolean flag = false;
        int gameAction = key.gameAction;
        switch (gameAction) {
            default: break;

            case 8: // FIRE
                pressed = false;
                flag |= true;
                // The listener fires on release, not on press, so a held key keeps the box sunken
                // until it is let go.
                listener.trigger(this);
                break;
        }
        return flag;
    }

    public final void paint(Graphics g, int x, int y, boolean flag) {
        int h = Theme.fontHeight * rows;
        // Box width is the label width plus one gap on each side, e.g. a 40-pixel label with a
        // 3-pixel gap gives 46.
        int labelWidth = font.stringWidth(text) + Theme.itemGap * 2;
        if (painted)
            return;
        if (!pressed)
            BoxPainter.fillRaisedBox(g, Theme.colorEdge, x, y, labelWidth, h);
        else
            BoxPainter.fillSunkenBox(g, Theme.colorEdge, x, y, labelWidth, h);
        if (view.content.busy && selectionRanges != null) {
            g.setColor(Theme.colorHighlight);
            for(int i = 0; i < selectionRanges.size(); i++) {
                HighlightRange range = (HighlightRange)selectionRanges.elementAt(i);
                g.fillRect(x + Theme.itemGap + range.start, y, range.width, Theme.fontHeight * 2);
            }
        }
        g.setColor(0xffffff);
        g.setFont(font);
        Element item = this;
        // Draws rows lines, taking the text of each further line from the next item in the view's
        // content.
        for(int i = 0; i < rows; i++) {
            g.drawString(item.text, x + Theme.itemGap, y, 0);
            y += Theme.fontHeight;
            item = view.content.getNextItem(item);
        }
        g.setColor(0);
    }
}
