/*
 * Represents an HTML textarea form control, keeping the field name and its current text so that a
 * form can encode it. The parser creates it through createElement only when a name attribute is
 * present. handleText takes the tag's text as the initial value, matchesTag adds an editable
 * CanvasTextField seeded with that value, and trigger copies the user's edits back.
 */
package unnamed;

import javax.microedition.lcdui.TextField;

public final class TextAreaTag extends TagHandler implements Triggerable {
	/*
	 * Implements textarea.
	 */

	private CanvasTextField editor;
	private String name;
	private String value;

	private TextAreaTag(PageParser pp, String name) {
		super("textarea", pp);
		this.name = name;
		this.value = null;
	}

	/**
	 * Blank tag content leaves value null, which encode turns into "name=".
	 */
	public final void handleText() {
		String text = this.getText();
		if (!TextUtils.hasContent(text)) {
			return;
		}
		this.value = text;
	}

	public final boolean matchesTag() {
		if (super.matchesTag()) {
			// The editor allows up to 1024 characters and is half as many rows tall as the content
			// area holds.
			this.editor = new CanvasTextField(this.parser.view, this, null, this.value, 1024, TextField.ANY, this.parser.view.content.height / Palette.fontHeight / 2);
			this.parser.view.content.addBlock(this.editor);
			return true;
		}
		return false;
	}

	public final void trigger(Object trigger) {
		if (trigger instanceof CanvasTextField) {
			CanvasTextField tf = (CanvasTextField) trigger;
			this.value = tf.value;
		}
	}

	public static TagHandler createElement(PageParser pp) {
		String[] attributes = WebUtils.extractAttributes(pp.xmlParser, new String[] {
			"name",
		});
		if (!TextUtils.isEmpty(attributes[0])) {
			return new TextAreaTag(pp, attributes[0]);
		}
		return null;
	}

	/**
	 * Produces "name=value" with both parts form-encoded, "name=" when there is no value, or null
	 * when there is no name.
	 */
	public final String encode() {
		if (TextUtils.isEmpty(this.name)) {
			return null;
		}
		return (TextUtils.isEmpty(this.value) ? (WebUtils.encodeFormValue(this.name) + "=") : (WebUtils.encodeFormValue(this.name) + "=" + WebUtils.encodeFormValue(this.value)));
	}
}
