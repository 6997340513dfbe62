/*
 * Creates a plain Element2 from an id string and the page parser through a private constructor.
 */
package unnamed;

public final class SimpleHandler extends Element2 {

	private SimpleHandler(PageParser pageParser, String idStr) {
		super(idStr, pageParser);
	}
	
	public static Element2 create(PageParser pageParser, String idStr) {
		return new SimpleHandler(pageParser, idStr);
	}
	
}
