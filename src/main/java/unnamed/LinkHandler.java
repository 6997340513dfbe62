/*
 * Reads the current tag's href and, when present, has the browser open it; null is always
 * returned.
 */
package unnamed;

public final class LinkHandler extends Element2 {
	
	public static Element2 createElement(PageParser pageParser) {
		String[] attributes = WebUtils.extractAttributes(
				pageParser.xmlParser, new String[] { "href" });
		if (WebUtils.isPresent(attributes[0])) {
			pageParser.browser.openUrl(attributes[0]);
		}
		return null;
	}
	
}
