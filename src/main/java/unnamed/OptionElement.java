/*
 * Represents a parsed option inside a select element and supplies its name=value pair when the
 * form is submitted. create reads the selected, value and title attributes. The constructor pushes
 * the element onto the parser's block stack, and matchesTag pops it once the closing tag matches.
 * handleText replaces the title with the element's text when that text has content.
 */
package unnamed;

public final class OptionElement extends TagHandler
{
    private SelectElement formField;
    private boolean defaultSelected;
    public boolean selected;
    public String value;
    public String title;

    private OptionElement(final PageParser pageParser, final SelectElement formField, final boolean defaultSelected, final String value, final String title) {
        super("option", pageParser);
        this.formField = formField;
        this.defaultSelected = defaultSelected;
        this.selected = defaultSelected;
        this.title = title;
        this.value = value;
		pageParser.blockStack.add(this);
    }
    public final void handleText() {
        String text;
        if (!TextUtils.hasContent(text = getText())) {
            return;
        }
        title = text;
    }
    public final boolean matchesTag() {
        if (super.matchesTag()) {
			this.parser.blockStack.pop();
			return true;
		}
		return false;
    }
    public static TagHandler create(final PageParser pageParser, final SelectElement selectElement) {
        String[] attributes;
        // Only presence counts: any non-null selected attribute makes the option selected by
        // default.
        final boolean defaultSelected = (attributes = WebUtils.extractAttributes(pageParser.xmlParser, new String[] { "selected", "value", "title" }))[0] != null;
        return new OptionElement(pageParser, selectElement, defaultSelected, attributes[1], attributes[2]);
    }
    public final String buildParam() {
        String s = null;
        // Returns null, meaning nothing to send, unless the option is selected and both the
        // select's name and this value are non-empty. Example: name lang and value en give
        // lang=en, each part encoded.
        if (selected && formField.name != null && value != null && formField.name.length() > 0 && value.length() > 0) {
            s = WebUtils.encodeFormValue(formField.name) + "=" + WebUtils.encodeFormValue(value);
        }
        return s;
    }
    public final void resetSelected() {
        // Restores the selection read from the markup and discards changes made since.
        selected = defaultSelected;
    }
}
