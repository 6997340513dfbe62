/*
 * Holds one area of an HTML image map and tests whether a point falls inside it. createElement
 * reads the coords, href and shape attributes, resolves the link, and builds an area only when
 * both are usable. The constructor derives a vertical extent (top, bottom) from the shape, and
 * contains handles rectangles, circles and polygons.
 */
package unnamed;

public final class ImageMapArea extends TagHandler {
	public String shape;
	public int top, bottom;

	// shape coordinates
	public int[] coords;
	
	public int radius;
	
	public String href;

	// -------------------------------------------------------------------------

	private ImageMapArea(PageParser pageParser, int[] coords, String url, String shape) {
		super("area", pageParser);
		this.coords = coords;
		this.href = url;
		this.shape = shape;
	
		// For rect 10,20,50,60 this gives top 20 and bottom 60; a coordinate count that does not
		// fit the shape leaves both at 0.
		if (this.shape.startsWith("rect") && this.coords.length == 4) {
			top = this.coords[1]; // x1, y1, x2, y2
			bottom = this.coords[3];
		}
		else if (this.shape.startsWith("poly") && (this.coords.length % 2) == 0) {
			// Top starts high and bottom at 0 so that the loop keeps the smallest and largest y,
			// read from the odd indexes.
			top = 999999999;
			bottom = 0;
			for (int i = 0; i < this.coords.length; i += 2) {
				if (this.coords[i+1] < top) {
					top = this.coords[i+1]; // y1
				}
				if (this.coords[i+1] > bottom) {
					bottom = this.coords[i+1]; // y2
				}
			}
		}
		else if (this.shape.startsWith("circ") && this.coords.length == 3) {
			// pretend like a rectangle for bounds-checking
			top = this.coords[1] - coords[2]; // x,y,radius
			bottom = this.coords[1] + coords[2]; // x,y,radius
		}
		return;
	}
	
	// -------------------------------------------------------------------------

	public static TagHandler createElement(PageParser pageParser) {
		String[] values = WebUtils.extractAttributes(pageParser.xmlParser,
				new String[]{"coords", "href", "shape"});

		int[] coords = WebUtils.parseIntList(values[0]);
		String url = null;
		if (WebUtils.isPresent(values[1])) {
			url = pageParser.browser.resolveUrl(values[1]);
		}
		
		String shape = values[2];
		// A missing shape counts as rect, and lowercasing lets "RECT" match the startsWith checks.
		if (TextUtils.isEmpty(shape)) shape = "rect";
		shape = shape.toLowerCase();

		if (coords == null || url == null) return null; // bad syntax
		
		return new ImageMapArea(pageParser, coords, url, shape);
	}

	// -------------------------------------------------------------------------

	public final boolean contains(int x, int y) {
		if (this.shape.startsWith("rect")) { // 4 coordinates
			if (this.coords.length < 4) {
				return false;
			}
			// The edges are inclusive: with 10,20,50,60 the point (50,60) is inside.
			if ((x >= this.coords[0] && x <= this.coords[2]) && 
					(y >= this.coords[1] && y <= this.coords[3])) {
				return true; // consume event
			}
		} 
		else if (this.shape.startsWith("circ")) { // 3 coordinates
			if (this.coords.length < 3) {
				return false;
			}
			int xdiff = x - coords[0];
			if (xdiff < 0) xdiff = -xdiff;
			int ydiff = y - coords[1];
			if (ydiff < 0) ydiff = -ydiff;
			// Compares the integer root of the squared distance with the radius: centre 100,50,
			// radius 10 and point 106,58 give 36+64=100, whose root is set against 10.
			int dist = SquareRoot.integerSqrt(xdiff * xdiff + ydiff * ydiff);
			if (dist <= coords[2]) {
				return true; // consume event
			}
		} 
		else if (this.shape.startsWith("poly")) { // 6 or more coords
	    	int nvert = coords.length / 2;
			int yp2;
			int xp2;
			int yp1;
			int xp1;
			int[] vertx = new int[nvert];
			int[] verty = new int[nvert];

			for (int k = 0; k < nvert; k++) {
				// Scaling by 1000 lets the truncating division below place a crossing to a
				// thousandth of a unit.
				vertx[k] = coords[2 * k] * 1000;
				verty[k] = coords[2 * k + 1] * 1000;
			}
			x *= 1000;
			y *= 1000;

			// Even-odd ray test: each edge that straddles y and crosses to the right of x flips c,
			// so an odd number of crossings means inside. The long cast keeps the product from
			// overflowing int.
			boolean c = false;
			for (int i = 0, j = nvert - 1; i < nvert; j = i++) {
				yp1 = verty[i];
				yp2 = verty[j];
				xp1 = vertx[i];
				xp2 = vertx[j];
				
				if (((yp1 <= y) && (y < yp2)) || ((yp2 <= y) && (y < yp1))) {
					if (x < (long) (xp2 - xp1) * (y - yp1) / (yp2 - yp1) + xp1) {
						c = !c;
					}
				}
			}
			return c;
		}
		return false; // outside image boundaries
	}

} // end of ImageMapArea
