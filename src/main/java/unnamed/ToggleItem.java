/*
 * Draws a selectable option as a checkbox or radio icon chosen from its checked flag. It passes
 * fire-key releases to its listener, which decides whether and how to change checked, so option
 * groups are kept consistent by the owner rather than by the item. update() restores the state
 * given at construction.
 */
package unnamed;

import Main.Minuet;

import Views.Key;
import Views.View;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ToggleItem extends CustomElement {
    /**
     * Picks the icon family: true uses checkbox icons, false uses radio icons.
     */
    private boolean isCheckbox;
    private boolean initiallyChecked;
    public boolean checked;

    public ToggleItem(View parent, Triggerable listener, String itemName, boolean checkbox, boolean startChecked) {
        super(parent, listener, itemName);
        isCheckbox = checkbox;
        checked = initiallyChecked = startChecked;
        icon = isCheckbox ? (checked ? Minuet.checkboxSelectedButton : Minuet.checkboxUnselectedButton) 
            : (checked ? Minuet.radioSelectedButton : Minuet.radioUnselectedButton);
    }

    public final void paint(Graphics g, int scrollX, int scrollY, boolean isSelected) {
        // The icon is chosen again before each unpainted draw because listeners such as
        // BrowserSettingsScreen assign checked directly without telling the item.
        if(!painted) {
            icon = isCheckbox ? (checked ? Minuet.checkboxSelectedButton : Minuet.checkboxUnselectedButton)
                : (checked ? Minuet.radioSelectedButton : Minuet.radioUnselectedButton);
            super.paint(g, scrollX, scrollY, isSelected);
        }
    }

    public final boolean onKeyReleased(Key key) {
        if(key.gameAction == Canvas.FIRE) {
            listener.trigger(this);
            return true;
        }
        return false;
    }

    public final void update() {
        checked = initiallyChecked;
    }
}
