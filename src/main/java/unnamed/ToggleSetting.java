/*
 * Form checkbox input shown as a ToggleItem; each trigger flips the checked state and copies it
 * onto the widget.
 */
package unnamed;

import Main.Minuet;

public final class ToggleSetting extends InputElement implements Triggerable {
  public ToggleSetting(PageParser parser, FormElement form, String type, String id,
      String name, String value, boolean checked) {
    super(parser, form, type, id, name, value, null, null, checked);

    ToggleItem toggle = new ToggleItem(parser.view, this, this.label, true, checked);
    super.listener = toggle;

    parser.view.content.addItem(toggle);
  }

  public final void trigger(Object child) {
    super.checked = !super.checked;

    ((ToggleItem) super.listener).checked = super.checked;

    // Redraws only when the toggle is on screen.
    if (parser.view.content.isItemVisible(super.listener)) {
      Minuet.processRedraw(parser.view);
    }
  }
}
