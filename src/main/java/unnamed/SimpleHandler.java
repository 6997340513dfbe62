/*
 * Creates a plain TagHandler from a tag name and the page parser through a private constructor.
 */
package unnamed;

public final class SimpleHandler extends TagHandler {

	private SimpleHandler(PageParser pageParser, String tagName) {
		super(tagName, pageParser);
	}
	
	public static TagHandler create(PageParser pageParser, String tagName) {
		return new SimpleHandler(pageParser, tagName);
	}
	
}
