/*
 * Creates a plain TagHandler from an id string and the page parser through a private constructor.
 */
package unnamed;

public final class SimpleHandler extends TagHandler {

	private SimpleHandler(PageParser pageParser, String idStr) {
		super(idStr, pageParser);
	}
	
	public static TagHandler create(PageParser pageParser, String idStr) {
		return new SimpleHandler(pageParser, idStr);
	}
	
}
