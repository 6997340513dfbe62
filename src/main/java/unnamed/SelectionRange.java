/*
 * The pixel span of one search match on an element's text row: start is the x offset from the
 * left edge of the text and width the length of the match. Element.addHighlight makes them, and the
 * paint methods fill them while the list is in search mode.
 */
package unnamed;

public final class SelectionRange {
	public int start;
	public int width;
}
