/*
 * Page image element that starts as an icon with alternate text, loads its picture through the
 * ImageLoader or directly from an open connection, and optionally shrinks it to the content width.
 * Scaling is kept as a factor in thousandths, so image-map coordinates and pointer positions are
 * converted with *1000/scale and *scale/1000. An image wider than the view is panned horizontally
 * through scrollOffset and gets an extra row for a slider. Key, pointer and paint code share
 * scrollOffset and icon, and most updates to them run while synchronized on the item.
 */
package unnamed;

import Main.Minuet;

import Utils.Navigatable;

import Views.Key;
import Views.Pointer;
import Views.View;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image element.
 */
public final class PageImage extends Element {

	/**
	 * The content's pageId when the element was created.
	 */
	public int pageId;

	/**
	 * Receives FIRE when there is no image map; setting it also makes the item selectable.
	 */
	private Triggerable listener;

	/**
	 * Set once the loaded picture, or the broken-image icon, has replaced the placeholder icon.
	 */
	public boolean loaded;
	// scaled - true if this image was scaled down
	public boolean scaled;
	/**
	 * When true, load shrinks images wider than the content's maximum width.
	 */
	public boolean fitWidth;

	/**
	 * Open connection to read the image from; it is closed and cleared after the first load.
	 */
	private HttpFetcher pendingSource;
	/**
	 * Holds the decoded picture only during load; it is moved into icon and then set back to null.
	 */
	public Image image;
	/**
	 * True while the constructor is loading synchronously; FIRE then acts on the item instead of
	 * queueing a load.
	 */
	public boolean loading;

	private int scale; // shrink factor in thousandths; 1000 means unscaled
	/**
	 * Image map whose current area is outlined and moved by LEFT/RIGHT.
	 */
	public ImageMap imageMap;

	/**
	 * Set by a long press on a scaled image; when set, computeScrollOffset pans to keep the
	 * outlined area visible.
	 */
	public boolean expanded;
	public String caption;
	public String source;
	public String path;

	/**
	 * Horizontal pan in pixels, from 0 down to the negative overflow width; the icon is drawn at x
	 * + scrollOffset.
	 */
	public int scrollOffset;
	/**
	 * Origin used by the last paint, after vertical centering; pointer hit tests are measured from
	 * it.
	 */
	private int drawX;
	private int drawY;

	/**
	 * In image load modes 0 and 1 the element is handed to the image loader for loading; in other modes
	 * it only shows a localized label with the path and does not load.
	 */
	public PageImage(View view, String src, String path) {
		super(view, null, Font.getFont(Palette.fontFace,
				Palette.imageFontStyle, AppSettings.fontSize),
				Palette.colorText);

		source = WebUtils.encodeSpaces(src);
		this.path = path;
		pendingSource = null;
		listener = null;
		icon = Minuet.imgIcon;
		text = Localizer.localize("L141"); // alternate text
		loaded = false;
		scaled = false;
		scrollOffset = 0;
		fitWidth = false;
		image = null;
		loading = false;
		scale = 1000;
		expanded = false;
		caption = null;

		if (AppSettings.imageLoadMode == 0
				|| AppSettings.imageLoadMode == 1) {
			view.content.addItem(this);
			ImageLoader loader = ImageLoader.getInstance();
			if (loader != null) {
				ImageLoader.enqueue(this, AppSettings.fitImages);
			}
		} else {
			text = Localizer.localize("L140") + ":" + "\"" + path + "\")";
			view.content.addItem(this);
		}

		pageId = view.content.pageId; // since it was created as current
		// page we know its page

		scrollBar = new HorizontalSlider(this, 0, getViewHeight(), getViewWidth(),
				Palette.barThickness, icon.getWidth(), getViewWidth(),
				0);
		pressX = -1;
	}

	/**
	 * Loads the picture at once from an already open fetcher, so the element is loaded when the
	 * constructor returns.
	 */
	public PageImage(View view, HttpFetcher src) {
		super(view, null, Font.getFont(Palette.fontFace,
				Palette.imageFontStyle, AppSettings.fontSize),
				Palette.colorText);

		source = null;
		this.path = null;
		pendingSource = src;
		listener = null;
		icon = Minuet.imgIcon;
		text = Localizer.localize("L141"); // alternate text
		loaded = false;
		scaled = false;
		scrollOffset = 0;
		fitWidth = AppSettings.fitImages;
		image = null;
		scale = 1000;
		expanded = false;
		caption = null;

		view.content.addItem(this);
		// loading stays true only for the duration of this synchronous load.
		loading = true;
		pageId = view.content.pageId; // since it was created as current
		// page we know its page
		load();
		loading = false;
		loaded = true;

		scrollBar = new HorizontalSlider(this, 0, getViewHeight(), getViewWidth(),
				Palette.barThickness, icon.getWidth(), getViewWidth(),
				0);
		pressX = -1;

	}

	/**
	 * Copies the state of another item for a new view; image, imageMap, listener, scrollBar and the
	 * fetcher are shared by reference, and the copy is not added to the view's content.
	 */
	public PageImage(View newview, PageImage item) {
		super(newview, null, Font.getFont(Palette.fontFace,
				Palette.imageFontStyle, AppSettings.fontSize),
				Palette.colorText);

		this.text = item.text;
		this.icon = item.icon;
		this.font = item.font;
		this.backgroundColor = item.backgroundColor;
		this.textColor = item.textColor;
		this.rows = item.rows;
		this.enabled = item.enabled;
		this.selectable = item.selectable;
		this.backgroundPainted = item.backgroundPainted;
		this.painted = item.painted;

		this.loaded = item.loaded;
		this.scaled = item.scaled;
		this.scrollOffset = item.scrollOffset;
		this.fitWidth = item.fitWidth;
		this.image = item.image;
		this.loading = item.loading;
		this.imageMap = item.imageMap;
		this.expanded = item.expanded;
		this.caption = item.caption;
		this.source = item.source;
		this.path = item.path;
		this.scale = item.scale;
		this.drawX = item.drawX;
		this.drawY = item.drawY;
		this.listener = item.listener;
		this.pendingSource = item.pendingSource;
		this.scrollBar = item.scrollBar;

	}

	/**
	 * Decodes the picture, shrinks it if needed, and makes it the icon. If the view is no longer
	 * in the tab list it returns true without doing anything.
	 */
	public final boolean load() {
		if (!Minuet.inTabsList((Navigatable) view))
			return true; // forget about it

		String imgUrl = source;

		if (source != null || pendingSource != null) {

			// A pending connection takes priority over the URL and is used only once.
			if (pendingSource != null) {
				image = WebUtils.loadImageFromConnection(pendingSource);
				pendingSource.closeConnection();
				pendingSource = null;
				scale = 1000;
			} else {
				// The URL is fetched again only when nothing is loaded yet, or when a scaled image
				// must be shown at full size because fitWidth is now off.
				if (!loaded || (scaled && fitWidth == false)) {
					image = WebUtils.loadImageFromUrl(imgUrl);
					scale = 1000;
				}
			}

			scaled = false;

			// Shrink factor example: an 800-pixel-wide image with a maximum width of 200 gives
			// scale 4000, and scaleImage then produces a width of 800*1000/4000 = 200.
			if (image != null && fitWidth
					&& image.getWidth() > view.content.getTextWidth()) {
				scale = image.getWidth() * 1000 / view.content.getTextWidth();
				image = scaleImage(image, scale);
				scaled = true;
			}

			if (image == null)
				image = Minuet.brokenImgIcon;

			// Icon, text and scroll position are swapped together under the lock that paint and
			// onKeyPressed also take, so a paint never sees half of the update.
			synchronized (this) {
				scrollOffset = 0;
				icon = image;
				text = null;
				image = null;
				loaded = true;
			}
		}

		if (view != null && Minuet.inTabsList((Navigatable) view))
			view.content.updateImageRows(this);
		return loaded;
	}

	private int imageWidth() {
		int width = 0;
		if (icon != null)
			width = icon.getWidth();
		return width;
	}

	private int imageHeight() {
		int height = 0;
		if (icon != null)
			height = icon.getHeight();
		return height;
	}

	/**
	 * Horizontal panning applies only to an unscaled icon that is wider than the content area.
	 */
	private boolean needsScroll() {
		if (scaled || icon == null)
			return false;
		if (imageWidth() > view.content.getWidth()) {
			return true;
		} else
			return false;
	}

	/**
	 * Adds one barThickness row for the slider under the same condition as needsScroll, since
	 * imageWidth is 0 when there is no icon.
	 */
	public final int getItemHeight() {
		int height = imageHeight();
		if (!scaled && imageWidth() > view.content.getWidth())
			height += Palette.barThickness;
		return height;
	}

	private int getImageAndBarHeight() {
		int height = imageHeight();

		if (needsScroll()) {
			height += Palette.barThickness;
		}

		return height;
	}

	public final boolean isSelectable() {
		if ((!selectable && imageMap == null))
			return false;
		return true;
	}

	/**
	 * Adjusts scrollOffset so that the span [left, right] fits within [x, x + view width) and
	 * returns the change, which callers add to coordinates they have already shifted.
	 */
	private int computeScrollOffset(int x, int left, int right) {
		// auto scroll the shape
		if (!expanded || !needsScroll())
			return 0;

		int offset = -scrollOffset;
		// Example: with x 0, a view width of 200 and right 250, scrollOffset drops by 50 and the
		// method returns -50.
		if (right >= getViewWidth() + x) {
			scrollOffset -= (right - (getViewWidth() + x));
			if (scrollOffset < -(imageWidth() - getViewWidth() - 1)) {
				scrollOffset = -(imageWidth() - getViewWidth() - 1);
			}
		} else {
			if (left < x) {
				scrollOffset += (x - left);
				if (scrollOffset > 0)
					scrollOffset = 0;
			}
		}
		offset = offset + scrollOffset;
		return offset;
	}

	public final boolean onKeyPressed(Key key) {
		int action = key.gameAction;
		boolean processed = false;
		int oldOffset = scrollOffset;
		synchronized (this) {

			switch (action) {

			case Canvas.LEFT: {
				if (imageMap != null) {
					imageMap.previousArea();

					// Converts the area's top edge from original image pixels to displayed pixels,
					// then to text rows, and adds the element's index; for example top 320, scale
					// 2000 and font height 16 give 10 + index.
					int y = (imageMap.getCurrentArea().top)
							* 1000
							/ scale
							/ Palette.fontHeight + index;
					int y2 = (imageMap.getCurrentArea().bottom)
							* 1000
							/ scale
							/ Palette.fontHeight + index;

					view.content.ensureRangeVisible(y, y2);
					Minuet.processRedraw(view);
					processed = true;
				} else {
					// Without a map, LEFT/RIGHT pans by one font height, clamped so that neither
					// edge of the image goes past the view; a manual pan clears expanded.
					if (needsScroll()) {
						scrollOffset += Palette.fontHeight;
						if (scrollOffset > 0)
							scrollOffset = 0;
						expanded = false;
						// The key counts as handled only if the offset actually moved, so a press
						// at the edge returns false.
						if (oldOffset != scrollOffset)
							processed = true;
					}
				}
			}
				break;
			case Canvas.RIGHT: {
				if (imageMap != null) {
					imageMap.nextArea();

					int y = (imageMap.getCurrentArea().top)
							* 1000
							/ scale
							/ Palette.fontHeight + index;
					int y2 = (imageMap.getCurrentArea().bottom)
							* 1000
							/ scale
							/ Palette.fontHeight + index;

					view.content.ensureRangeVisible(y, y2);
					Minuet.processRedraw(view);

					processed = true;
				} else {
					if (needsScroll()) {
						scrollOffset -= Palette.fontHeight;
						if (scrollOffset < -(imageWidth() - getViewWidth()))
							scrollOffset = -(imageWidth() - getViewWidth());
						expanded = false;
						if (oldOffset != scrollOffset)
							processed = true;
					}
				}
			}
				break;

			}
		}
		return processed;

	}

	public final boolean onKeyReleased(Key key) {
		boolean processed = false;
		int action = key.gameAction;

		switch (action) {
		case Canvas.FIRE: {
			// FIRE on a loaded image activates the current map area or the listener; on an image
			// that has not loaded it queues a load, and FIRE is always consumed.
			if (loaded || loading) {
				if (imageMap != null) {

					imageMap.activateCurrent();

				} else if (listener != null) {
					listener.trigger(null);

				}
			} else if (!loaded && !loading){
				ImageLoader loader = ImageLoader.getInstance();
				if (loader != null) {
					ImageLoader.enqueue(this, AppSettings.fitImages);
				}
			}

			processed = true;
		}
			break;
		}

		return processed;
	}

	/**
	 * Long press toggles between fitted and full size. Without file support, a scaled image is
	 * marked expanded and queued with false, and an overflowing one is queued with true.
	 */
	public final boolean onKeyRepeated(Key key) {

		if (!Minuet.supportFile) {
			ImageLoader loader = ImageLoader.getInstance();

			if (scaled) {
				expanded = true;
				if (loader != null)
					ImageLoader.enqueue(this, false);

				return true;
			}

			else if (needsScroll()) {
				if (loader != null) {
					ImageLoader.enqueue(this, true);

				}

				return true;
			}
			return false;
		}

		// With file support, Enter or trackball opens ImageOptionsScreen for a scaled or overflowing
		// image, or a SaveToFileScreen otherwise.
		if (KeyMap.isEnterOrTrackball(key)) {
			if (Minuet.supportFile) {
				Minuet.showNewScreen((needsScroll() || scaled) ? new ImageOptionsScreen(
						this) : new SaveToFileScreen(this));
				return true;
			}
		}

		if (KeyMap.isEnterOrTrackball(key)) {
			ImageLoader loader = ImageLoader.getInstance();

			if (scaled) {
				expanded = true;
				if (loader != null)
					ImageLoader.enqueue(this, false);
				return true;
			}

			else if (needsScroll()) {
				if (loader != null) {
					ImageLoader.enqueue(this, true);

				}
				return true;
			}
		}
		return false;
	}

	private int getViewWidth() {
		return view.content.getWidth();

	}

	/**
	 * The total height minus the slider row, which is the icon's own height.
	 */
	private int getViewHeight() {
		int totalHeight = getImageAndBarHeight();
		return needsScroll() ? totalHeight - Palette.barThickness : totalHeight;
	}

	/**
	 * Paints at most once until painted is reset; before loading it falls back to the base element
	 * painting.
	 */
	public final void paint(Graphics g, int x, int y, boolean highlight) {

		if (painted)
			return;

		if (!loaded) {
			super.paint(g, x, y, highlight);
			return;
		}

		synchronized (this) {
			this.drawX = x;
			this.drawY = y;
			// Centres the image vertically within the element's total height.
			int diff = getTotalHeight() - getImageAndBarHeight();
			this.drawY += diff / 2;

			int oldX = g.getClipX();
			int oldY = g.getClipY();
			int oldHeight = g.getClipHeight();
			int oldWidth = g.getClipWidth();
			// Clips the icon and map outline to the visible width so that a panned image does not
			// draw outside its box.
			g.setClip(this.drawX, this.drawY, getViewWidth(), getViewHeight());

			paintButtons(g, drawX, drawY, highlight);

			paintShape(g, drawX, drawY, highlight);

			// The clip is restored before the slider is drawn because the slider sits below the
			// clipped rectangle.
			g.setClip(oldX, oldY, oldWidth, oldHeight);
			paintScrollBar(g, drawX, drawY);

		}

		painted = true;

	}

	/**
	 * Draws the icon shifted by the pan; when highlighted, it adds a corner button for shrinking
	 * an overflowing image or for enlarging a scaled one.
	 */
	private void paintButtons(Graphics g, int x, int y, boolean highlight) {
		g.drawImage(icon, x + scrollOffset, y, 0);
		if (highlight) {

			if (needsScroll()) {
				g.drawImage(Minuet.toFittedButton,
						x + getViewWidth() - Minuet.toFittedButton.getWidth(),
						y, 0);
			} else if (scaled) {
				g.drawImage(Minuet.toMaxSizeButton, x + getViewWidth()
						- Minuet.toMaxSizeButton.getWidth(), y, 0);
			}
		}
	}

	private void paintScrollBar(Graphics g, int x, int y) {
		if (needsScroll()) {
			scrollBar.setBarPosition(x, y + getViewHeight());
			scrollBar.setBarSize(getViewWidth(), Palette.barThickness);
			scrollBar.visibleLength = getViewWidth();
			scrollBar.contentLength = icon.getWidth();
			// scrollOffset is zero or negative, so the slider position is its negation.
			scrollBar.scrollPosition = -scrollOffset;
			scrollBar.paint(g);
		}

	}

	/**
	 * Outlines the current map area, converted from original to displayed pixels and shifted by
	 * the pan, first in solid white and then in dotted black so it shows on any background.
	 */
	private void paintShape(Graphics g, int x, int y, boolean highlight) {

		if (imageMap == null || imageMap.getCurrentArea() == null)
			return;

		String shape = imageMap.getCurrentArea().shape;
		int[] c = imageMap.getCurrentArea().coords;

		// Rect coordinates are x1, y1, x2, y2; width and height are inclusive and clamped to stay
		// inside the icon.
		if (shape.startsWith("rect") && c.length == 4) {

			int left = c[0] * 1000 / scale;
			int top = c[1] * 1000 / scale;
			int width = c[2] * 1000 / scale - left + 1;
			int height = c[3] * 1000 / scale - top + 1;

			if (width <= 0)
				width = 1;
			if (left + width > imageWidth() - 1)
				width = imageWidth() - left - 1;

			if (height <= 0)
				height = 1;
			if (top + height > imageHeight() - 1)
				height = imageHeight() - top - 1;

			if (left < 0)
				left = 0;
			if (left >= imageWidth())
				left = imageWidth() - 1;
			left += x + scrollOffset;
			if (top < 0)
				top = 0;
			if (top >= imageHeight())
				top = imageHeight() - 1;
			top += y;

			int offset = computeScrollOffset(x, left, left + width);
			// A non-zero offset means the view panned, so the area is cleared and the icon is
			// redrawn before the outline.
			if (offset != 0) {
				// clear
				g.fillRect(x, y, imageWidth(), imageHeight());
				paintButtons(g, x, y, highlight);
			}
			g.setColor(0xFFFFFF);
			g.drawRect(left + offset, top, width, height);
			g.setColor(0x000000);
			g.setStrokeStyle(Graphics.DOTTED);
			g.drawRect(left + offset, top, width, height);

		}

		else if (shape.startsWith("poly") && c.length % 2 == 0) {
			int[] points = new int[c.length];
			int minx = 999999999;
			int maxx = 0;
			// Polygon coordinates come in x,y pairs; the smallest and largest x define the span
			// that must stay visible.
			for (int i = 0; i < c.length; i += 2) {
				points[i] = c[i] * 1000 / scale + x + scrollOffset;
				points[i + 1] = c[i + 1] * 1000 / scale + y;
			}

			for (int i = 0; i < points.length; i += 2) {
				if (points[i] < minx)
					minx = points[i];
				if (points[i] > maxx)
					maxx = points[i];
			}

			int offset = computeScrollOffset(x, minx, maxx);
			if (offset != 0) {
				// clear
				g.fillRect(x, y, imageWidth(), imageHeight());
				paintButtons(g, x, y, highlight);
			}

			// Draws each edge between consecutive points; after the loop, i points to the last
			// vertex, which is joined back to the first.
			int i = 0;
			for (i = 0; i < points.length - 2; i += 2) {

				g.setColor(0xFFFFFF);
				g.drawLine(points[i] + offset, points[i + 1], points[i + 2]
						+ offset, points[i + 3]);
				g.setColor(0x000000);
				g.setStrokeStyle(Graphics.DOTTED);
				g.drawLine(points[i] + offset, points[i + 1], points[i + 2]
						+ offset, points[i + 3]);

				g.setStrokeStyle(Graphics.SOLID);
			}

			g.setColor(0xFFFFFF);
			g.drawLine(points[i] + offset, points[i + 1], points[0] + offset,
					points[1]);
			g.setColor(0x000000);
			g.setStrokeStyle(Graphics.DOTTED);
			g.drawLine(points[i] + offset, points[i + 1], points[0] + offset,
					points[1]);

		}

		else if (shape.startsWith("circ") && c.length == 3) {
			// Circle coordinates are centre x, centre y and radius; the radius is scaled but not
			// panned.
			int centerX = c[0] * 1000 / scale + x + scrollOffset;
			int centerY = c[1] * 1000 / scale + y;
			int radius = c[2] * 1000 / scale;

			int offset = computeScrollOffset(x, centerX - radius, centerX
					+ radius);
			if (offset != 0) {
				// clear
				g.fillRect(x, y, imageWidth(), imageHeight());
				paintButtons(g, x, y, highlight);
			}

			g.setColor(0xFFFFFF);
			g.drawArc(centerX - radius + offset, centerY - radius, 2 * radius,
					2 * radius, 0, 360);
			g.setColor(0x000000);
			g.setStrokeStyle(Graphics.DOTTED);
			g.drawArc(centerX - radius + offset, centerY - radius, 2 * radius,
					2 * radius, 0, 360);

		}

		else {
			// Unknown shapes, or ones with the wrong number of coordinates, are not outlined.
			return;
		}
		g.setStrokeStyle(Graphics.SOLID);

	}

	/**
	 * Nearest-neighbour shrink by perm thousandths, done in two passes: columns into a w-by-h1
	 * image, then rows into the final w-by-h image.
	 */
	private static Image scaleImage(Image old, int perm) {
		if (old == null)
			return null;

		int w1 = old.getWidth();
		int h1 = old.getHeight();

		if (w1 <= 0 || h1 <= 0)
			return null;

		int w = w1 * 1000 / perm;
		int h = h1 * 1000 / perm;

		if (h <= 0)
			h = 1;
		if (w <= 0)
			w = 1;

		// horizontal scaling
		Image old1 = Image.createImage(w, h1);
		Graphics g = old1.getGraphics();

		// Step in 16.16 fixed point; it starts at half a step so that each output pixel samples
		// the middle of its source span. For example, 800 to 200 gives a step of 4<<16, so the
		// columns sample source x 2, 6, 10 and so on.
		int nv = (w1 << 16) / w; // physical pixel width/logical size
		int v = nv / 2;
		for (int x = 0; x < w; x += 1) {
			g.setClip(x, 0, 1, h1);
			// Clipping to one column and shifting the source left by the sampled offset copies
			// exactly source column v>>16 into column x.
			g.drawImage(old, x - (v >> 16), 0, Graphics.LEFT | Graphics.TOP);
			v += nv;
		}
		old = old1;

		// vertical scaling
		Image old2 = Image.createImage(w, h);
		g = old2.getGraphics();

		nv = (h1 << 16) / h;
		v = nv / 2;
		for (int y = 0; y < h; y += 1) {
			g.setClip(0, y, w, 1);
			g.drawImage(old, 0, y - (v >> 16), Graphics.LEFT | Graphics.TOP);
			v += nv;
		}
		return old2;

	}

	public final void setListener(Triggerable l) {
		listener = l;
		selectable = true;
	}

	/**
	 * Pointer x at press time, measured relative to the pan, so a gesture can compute the new
	 * offset.
	 */
	private int pressX;
	private HorizontalSlider scrollBar;

	/**
	 * The slider gets the event first; otherwise the press is recorded for panning and, with a
	 * map, taken back through the pan and converted to original image coordinates (for example
	 * 50 * 4000 / 1000 = 200) to activate the area hit.
	 */
	public final boolean onPointerPressed(Pointer pointer) {
		if (scrollBar.containsPointer(pointer) && scrollBar.onPointerPressed(pointer))
			return true;

		pressX = pointer.x - scrollOffset;
		if (imageMap != null) {
			Pointer local = new Pointer(pointer.x - drawX - scrollOffset, pointer.y - drawY);
			local.x = local.x * scale / 1000;
			local.y = local.y * scale / 1000; // counteract scaling

			ImageMapArea area;
			if ((area = imageMap.findAreaAt(local.x, local.y)) != null)
				imageMap.activateArea(area);
		}

		return true;
	}

	/**
	 * Release, drag, cancel and hold are handled only by the slider.
	 */
	public final boolean onPointerReleased(Pointer pointer) {
		if (scrollBar.containsPointer(pointer) && scrollBar.onPointerReleased(pointer))
			return true;

		return false;
	}

	public final boolean onPointerDragged(Pointer pointer) {
		if (scrollBar.containsPointer(pointer) && scrollBar.onPointerDragged(pointer))
			return true;

		return false;
	}

	public final boolean onPointerCancelled(Pointer pointer) {
		if (scrollBar.containsPointer(pointer) && scrollBar.onPointerCancelled(pointer))
			return true;

		return false;
	}

	public final boolean onPointerGesture(Pointer start, Pointer end) {
		if (scrollBar.containsPointer(end) && scrollBar.onPointerGesture(start, end))
			return true;

		// Example: a press at x 100 with offset 0 followed by a move to x 40 gives offset -60,
		// which is then clamped to the range from view width minus icon width up to 0. A picture
		// that is not wider than the view stays at 0, as with LEFT/RIGHT.
		scrollOffset = end.x - pressX;

		if (scrollOffset > 0 || !needsScroll()) {
			scrollOffset = 0;
		} else if (scrollOffset <= getViewWidth() - icon.getWidth()) {
			scrollOffset = getViewWidth() - icon.getWidth();
		} else {
			return true;
		}

		return true;

	}

	public final boolean onPointerHeld(Pointer pointer) {
		if (scrollBar.containsPointer(pointer) && scrollBar.onPointerHeld(pointer))
			return true;

		return false;
	}

}
