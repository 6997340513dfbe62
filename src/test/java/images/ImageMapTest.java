package images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Main.Minuet;

import harness.Device;
import harness.Web;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.PageImage;
import unnamed.ItemListView;
import unnamed.PageLoadScreen;

/**
 * An image map declared after its picture: LEFT/RIGHT walk the rect, circle and poly areas with an
 * outline, FIRE opens the current area's link, a tap opens the area under the finger.
 */
public class ImageMapTest {

	@Test
	public void walkFireAndTapAreas() throws Exception {
		Web web = new Web();
		Pages.servePng(web, "/map.png", Pages.png(160, 120));
		Pages.servePng(web, "/small.png", Pages.png(20, 20));
		web.page("/page.html", "text/html", "<html><body><p>Intro</p><map name=\"m\"><area shape=\"rect\" coords=\"0,0,49,49\" href=\"a.html\">"
				+ "<area shape=\"poly\" coords=\"100,60,159,119,100,119\" href=\"c.html\">"
				+ "<area shape=\"circle\" coords=\"135,75,12\" href=\"b.html\"></map>"
				+ "<img src=\"map.png\" usemap=\"#m\" alt=\"Map\"><img src=\"small.png\" usemap=\"#late\">"
				+ "<map name=\"late\"><area coords=\"0,0,19,19\" href=\"d.html\"></map><p>End</p></body></html>");
		for (String name : new String[] {"a", "b", "c", "d"}) {
			web.page("/" + name + ".html", "text/html", "<p>" + name + "</p>");
		}
		Device.startAtHome();
		PageLoadScreen page = Pages.open(web.url("/page.html"));
		PageImage image = Pages.images(page).get(0);
		PageImage late = Pages.images(page).get(1);
		Device.waitFor("the maps", () -> image.loaded && image.imageMap != null && late.loaded && late.imageMap != null);

		// A tap opens the area under the finger, also while the picture is not the focused row:
		// the circle, which lies inside the poly's bounds but outside the poly.
		tapImage(page, image, 135, 75);
		assertEquals("/b.html", back(page, web));
		assertEquals(image, page.content.getCurrentItem());

		// The tapped area is current; RIGHT walks on, round to the rect, then to the poly, which
		// FIRE opens.
		assertFalse("rect not outlined", outlined(page, image, 25, 0));
		Device.gameKey(page, Canvas.RIGHT);
		assertTrue("rect outlined", outlined(page, image, 25, 0));
		Device.gameKey(page, Canvas.RIGHT);
		assertTrue("poly outlined", outlined(page, image, 100, 90));
		assertFalse("rect no longer outlined", outlined(page, image, 25, 0));
		Device.gameKey(page, Canvas.FIRE);
		assertEquals("/c.html", back(page, web));
		Device.gameKey(page, Canvas.LEFT);
		assertTrue("LEFT back to the rect", outlined(page, image, 25, 0));

		// Taps on the focused picture: the rect, then the poly.
		tapImage(page, image, 20, 30);
		assertEquals("/a.html", back(page, web));
		tapImage(page, image, 105, 100);
		assertEquals("/c.html", back(page, web));

		// The map declared after its picture: DOWN to that picture, FIRE opens its area.
		Device.gameKey(page, Canvas.DOWN);
		Device.gameKey(page, Canvas.FIRE);
		assertEquals("/d.html", back(page, web));
	}

	/** Waits for the linked page, goes back to the map page and returns the address asked for. */
	private static String back(PageLoadScreen page, Web web) throws Exception {
		Device.waitFor("the linked page", () -> Minuet.getCurrScreen() instanceof PageLoadScreen && Minuet.getCurrScreen() != page);
		PageLoadScreen linked = (PageLoadScreen) Minuet.getCurrScreen();
		Device.waitFor("the linked page to load", () -> !Boolean.TRUE.equals(Device.field(linked, "loading")));
		String asked = web.last().uri;
		Device.command(linked, "backCommand");
		Device.waitFor("the map page", () -> Minuet.getCurrScreen() == page);
		Device.idle();
		return asked;
	}

	private static void tapImage(PageLoadScreen page, PageImage image, int x, int y) throws Exception {
		Pages.tap(page, page.content.left + (Integer) Device.field(image, "drawX") + x, page.content.top + (Integer) Device.field(image, "drawY") + y);
	}

	/** Whether the page as drawn shows outline colours (white or black) at a point of the picture. */
	private static boolean outlined(PageLoadScreen page, PageImage image, int x, int y) throws Exception {
		Device.idle();
		Image drawn = (Image) Device.field(page.content, "frontImage");
		int[] rgb = new int[1];
		drawn.getRGB(rgb, 0, 1, (Integer) Device.field(image, "drawX") + x, (Integer) Device.field(image, "drawY") + y, 1, 1);
		int colour = rgb[0] & 0xFFFFFF;
		return colour == 0xFFFFFF || colour == 0;
	}
}
