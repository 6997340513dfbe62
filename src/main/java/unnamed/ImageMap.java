/*
 * A map tag: a named set of clickable areas for the images whose usemap names it. It registers
 * itself with the parser when created, so images can find it by name, and collects its area tags
 * as they are parsed; until it has an area, getAreas is null and findMap skips it. An image
 * with a map walks the areas with LEFT/RIGHT (one of them is always current), and FIRE or a tap on
 * an area opens its href in a new page screen.
 */
package unnamed;

import Main.Minuet;

import java.util.Vector;

public final class ImageMap extends TagHandler {
	public String name;

	private Vector areas;
	private int current;

	private ImageMap(PageParser p, String name) {
		super("map", p);
		this.name = name;
		areas = new Vector();
		current = 0;
		p.addMap(this);
	}

	/**
	 * Area tags become areas of this map; an area with bad coordinates or no href is dropped. No
	 * element is returned for an area, so the next area reaches this map again. Other tags are
	 * handled as usual.
	 */
	public TagHandler processTag()
			throws CodedException {
		String tag = parser.xmlParser.currentTag.toLowerCase();

		if (tag.equals("area")) {
			ImageMapArea area = (ImageMapArea) ImageMapArea.createElement(parser);
			if (area != null)
				areas.addElement(area);
			return null;
		}

		return super.processTag();
	}

	/**
	 * The areas, or null while there are none.
	 */
	public Vector getAreas() {
		if (areas.isEmpty())
			return null;
		return areas;
	}

	// LEFT and RIGHT step through the areas in document order, wrapping at either end.
	public void previousArea() {
		if (areas.isEmpty())
			return;
		current--;
		if (current < 0)
			current = areas.size() - 1;
	}

	public void nextArea() {
		if (areas.isEmpty())
			return;
		current++;
		if (current >= areas.size())
			current = 0;
	}

	public ImageMapArea getCurrentArea() {
		if (areas.isEmpty())
			return null;
		return (ImageMapArea) areas.elementAt(current);
	}

	/**
	 * The first area that contains the point, in original image pixels, or null.
	 */
	public ImageMapArea findAreaAt(int x, int y) {
		int count = areas.size();
		for (int i = 0; i < count; i++) {
			ImageMapArea area = (ImageMapArea) areas.elementAt(i);
			if (area.contains(x, y))
				return area;
		}
		return null;
	}

	/**
	 * Makes the area current and opens its href in a new page screen, as LinkItem does.
	 */
	public void activateArea(ImageMapArea area) {
		int i = areas.indexOf(area);
		if (i >= 0)
			current = i;

		BrowserPage page = new BrowserPage(null, area.href);
		Minuet.showNewScreen(new PageLoadScreen(page));
	}

	public void activateCurrent() {
		ImageMapArea area = getCurrentArea();
		if (area != null)
			activateArea(area);
	}

	/**
	 * A map without a name can never be found by an image, so it is not made.
	 */
	public static TagHandler createElement(PageParser p) {
		String[] a = WebUtils.extractAttributes(p.xmlParser, new String[] { "name" });

		if (TextUtils.isEmpty(a[0]))
			return null;

		return new ImageMap(p, a[0]);
	}
}
