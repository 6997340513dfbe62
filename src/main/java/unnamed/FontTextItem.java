/*
 * A text element owned by a view; the short constructor uses the palette font and text color 0.
 */
package unnamed;

import Views.View;

import javax.microedition.lcdui.Font;

public final class FontTextItem extends Element {

	public FontTextItem(View owningVm, String displayedText) {
		super(owningVm, displayedText, Palette.getFont(), 0);
	}

	public FontTextItem(View owningVm, String displayedText, Font font, int textColor) {
		super(owningVm, displayedText, font, textColor);
	}

}
