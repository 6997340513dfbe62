/*
 * Base for selectable page elements that report to a Triggerable listener; subclasses must supply
 * update.
 */
package unnamed;

import Views.View;

public abstract class CustomElement extends Element {

    public Triggerable listener;

    public abstract void update();

    public final void setText(String txt) {
        this.text = txt;
    }

    /**
     * Uses the default palette font with text color 0 and marks the element selectable.
     */
    public CustomElement(final View view, final Triggerable listener, final String text) {
        super(view, text, Palette.getFont(), 0);
        this.listener = listener;
        this.selectable = true;
    }
}
