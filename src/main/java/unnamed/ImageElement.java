/*
 * An img tag: builds a PageImage for the resolved src with the alt text, which adds itself to
 * the page and queues its load. Inside a link (linked, from AnchorElement.processTag) the link on
 * top of the form stack becomes the image's listener, so FIRE on the image opens the link. A usemap
 * "#name" attaches the map of that name; a map that has no areas yet, or is declared later in the
 * page, is attached by PageParser once the whole page is read. No element is returned: an img has
 * no content, and kXML ends it only when its parent ends.
 */
package unnamed;

public final class ImageElement {

	public static TagHandler createElement(PageParser p, boolean linked) {
		String[] a = WebUtils.extractAttributes(p.xmlParser, new String[] { "src", "alt", "usemap" });
		String src = null;

		if (WebUtils.isPresent(a[0]))
			src = p.browser.resolveUrl(a[0]);

		// Without a URL there is nothing to show.
		if (TextUtils.isEmpty(src))
			return null;

		PageImage image = new PageImage(p.view, src, a[1]);

		if (linked)
			image.setListener((AnchorElement) p.formStack.peek());

		if (!TextUtils.isEmpty(a[2])) {
			String mapName = a[2];
			if (mapName.startsWith("#"))
				mapName = mapName.substring(1);

			// findMap parks the image when the map is not ready yet.
			ImageMap map = p.findMap(mapName, image);
			if (map != null)
				image.imageMap = map;
		}

		return null;
	}
}
