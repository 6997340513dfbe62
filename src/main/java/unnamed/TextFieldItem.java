/*
 * Single-line text input for a page form: it takes its starting value from the autofill cache,
 * works out the field width from the maxlength attribute, and then adds an editor to the view. When
 * triggered, it copies the edited text back into value and records it in the autofill cache for
 * the current page URL.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.TextField;

public final class TextFieldItem extends InputElement implements Triggerable {

	private int size = 32;

	// constructor
	public TextFieldItem(PageParser par, FormElement form, String inputType,
			String fieldId, String fieldName, String fieldValue, String maxLength, String inputTitle) {
		super(par, form, inputType, fieldId, fieldName, fieldValue, maxLength, inputTitle, true);

		// Autofill is consulted only when maxAutofill is positive; a cached entry for this page
		// and field replaces the value from the markup.
		if (AppSettings.maxAutofill > 0) {
			AutofillEntry entry;
			if ((entry = AutofillCache.find(par.browser.currentUrl, this)) != null)
				value = entry.inputValue;
		}

		// A "px" width is turned into characters using the width of '*' in the default font, for
		// example "160px" with a 8-pixel '*' gives 20; text that does not parse keeps the default
		// of 32.
		if (!TextUtils.isEmpty(this.maxLength)) {
			if (this.maxLength.endsWith("px")) {
				this.maxLength = this.maxLength.substring(0, this.maxLength.length() - 2);
				this.maxLength = this.maxLength.trim();
				try {
					int pixels = Integer.parseInt(this.maxLength);
					size = pixels / Font.getDefaultFont().charWidth('*');
				} catch (NumberFormatException e) {
				}
			} else {
				try {
					size = Integer.parseInt(this.maxLength);
				} catch (NumberFormatException e) {
				}
			}
		}

		CanvasTextField edit = new CanvasTextField(par.view, this, label, value, size,
				getInputFlags());
		listener = edit;

		par.view.content.addBlock(edit);
	}

	/**
	 * Only the "password" type masks input; every other type gets unconstrained flags.
	 */
	private int getInputFlags() {
		if (type.equals("password"))
			return TextField.PASSWORD;
		return 0;
	}

	public final void trigger(Object event) {
		// Only a CanvasTextField event carries new text; any other event just stores the current value
		// again.
		if (event instanceof CanvasTextField) {
			CanvasTextField edit = (CanvasTextField) event;
			value = edit.value;
		}

		AutofillCache.addEntry(parser.browser.currentUrl, this);
	}

}
