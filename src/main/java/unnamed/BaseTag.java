/*
 * Reads the current <base> tag's href and, when present, makes it the page's base URL; null is always
 * returned.
 */
package unnamed;

public final class BaseTag {
	
	public static TagHandler createElement(PageParser pageParser) {
		String[] attributes = WebUtils.extractAttributes(
				pageParser.xmlParser, new String[] { "href" });
		if (WebUtils.isPresent(attributes[0])) {
			pageParser.browser.setBaseUrl(attributes[0]);
		}
		return null;
	}
	
}
