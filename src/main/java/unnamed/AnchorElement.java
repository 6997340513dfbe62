/*
 * A link: an a tag whose href resolves to a URL. Until its closing tag it sits on the block stack,
 * so the text inside it, also inside nested tags such as b or span, becomes link rows (LinkItem)
 * in the current font; and on the form stack, so that an img at any depth inside it reaches its
 * processTag and is built as a linked image whose listener is this link. trigger, the image's
 * FIRE, opens the URL in a new page screen as LinkItem does. An a tag without a usable href makes
 * no element, and its text stays plain.
 */
package unnamed;

import Main.Minuet;

import javax.microedition.lcdui.Font;

public final class AnchorElement extends TagHandler implements Triggerable {
	private String url;

	private AnchorElement(PageParser p, String url) {
		super("a", p);
		this.url = url;
		p.blockStack.add(this);
		p.formStack.add(this);
	}

	/**
	 * Nested tags are created here directly, not through TagHandler.processTag, which would route
	 * them back to this element from the form stack.
	 */
	public TagHandler processTag()
			throws CodedException {
		String tag = parser.xmlParser.currentTag.toLowerCase();

		if (tag.equals("img"))
			return ImageElement.createElement(parser, true);

		return TagHandler.createElement(parser);
	}

	public void handleText() {
		String text = getText();
		if (!TextUtils.hasContent(text))
			return;

		LinkItem link = new LinkItem(parser.view, text, url, parser.browser, null,
				(Font) parser.fontStack.peek(), ((Integer) parser.textColorStack.peek()).intValue());
		parser.view.content.addItem(link);
	}

	public boolean matchesTag() {
		if (super.matchesTag()) {
			parser.blockStack.pop();
			parser.formStack.pop();
			return true;
		}
		return false;
	}

	public void trigger(Object param) {
		BrowserPage page = new BrowserPage(null, url);
		Minuet.showNewScreen(new PageLoadScreen(page));
	}

	/**
	 * "#..." hrefs resolve to null (a place on this page), so such links are not made.
	 */
	public static TagHandler createElement(PageParser p) {
		String[] a = WebUtils.extractAttributes(p.xmlParser, new String[] { "href" });
		String url = null;

		if (WebUtils.isPresent(a[0]))
			url = p.browser.resolveUrl(a[0]);

		if (url == null)
			return null;

		return new AnchorElement(p, url);
	}
}
