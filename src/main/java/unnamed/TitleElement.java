/*
 * Handles the page's title element, which stays on the parser's block stack until its closing tag
 * matches. Its text then goes to the view's top bar and to the browser's document title.
 */
package unnamed;

public final class TitleElement extends TagHandler
{
    private TitleElement(final PageParser pageParser) {
        super("title", pageParser);
        pageParser.blockStack.add(this);
    }
    public final void handleText() {
        String text;
        if (!TextUtils.hasContent(text = getText())) {
            return;
        }
        parser.view.topBar.setText(text);
        // The browser title is set only while it is still empty, but displayName always takes
        // the latest text.
        if (TextUtils.isEmpty(parser.browser.name)) {
            parser.browser.setName(text);
        }
        parser.browser.displayName = text;
    }
    public final boolean matchesTag() {
		if (super.matchesTag()) {
			this.parser.blockStack.pop();
			return true;
		}
		return false;
    }
    public static TagHandler createElement(final PageParser pageParser) {
        return new TitleElement(pageParser);
    }
}
