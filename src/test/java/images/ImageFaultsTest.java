package images;

import static org.junit.Assert.assertEquals;

import Main.Minuet;

import harness.Device;
import harness.Web;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.AppSettings;
import unnamed.PageImage;
import unnamed.PageLoadScreen;
import unnamed.ScrollBar;

/**
 * Slips on the way of pictures: a short page keeps its place and its focus, a picture that fits
 * does not pan, the pressed part of a picture's bar is marked, a tap on a panned map finds its area.
 */
public class ImageFaultsTest {

	@Test
	public void shortPageFittingPicturePressedBarPannedMap() throws Exception {
		Web web = new Web();
		Pages.servePng(web, "/map.png", Pages.png(100, 100));
		Pages.servePng(web, "/wide.png", Pages.png(600, 40));
		web.page("/short.html", "text/html", "<html><body><img src=\"map.png\" usemap=\"#m\"><map name=\"m\">"
				+ "<area coords=\"0,0,20,20\" href=\"a.html\"><area coords=\"0,80,99,99\" href=\"b.html\"></map></body></html>");
		web.page("/widemap.html", "text/html", "<html><body><img src=\"wide.png\" usemap=\"#w\"><map name=\"w\">"
				+ "<area coords=\"0,0,99,39\" href=\"left.html\"><area coords=\"400,0,599,39\" href=\"right.html\"></map></body></html>");
		web.page("/left.html", "text/html", "<p>left</p>");
		web.page("/right.html", "text/html", "<p>right</p>");
		web.page("/wide.html", "text/html", "<html><body><img src=\"wide.png\"></body></html>");
		Device.startAtHome();

		// Walking the areas of a map on a page shorter than the screen leaves the page at its top.
		PageLoadScreen page = Pages.open(web.url("/short.html"));
		PageImage map = Pages.images(page).get(0);
		Device.waitFor("the map", () -> map.loaded && map.imageMap != null);
		Device.gameKey(page, Canvas.RIGHT);
		assertEquals(0, page.content.firstVisible);

		// A drag outside the areas of a picture narrower than the screen, up and to the left,
		// neither moves the picture sideways nor the page off its top.
		int y = Pages.rowY(page, map) + 80;
		page.pointerPressed(120, y);
		Thread.sleep(100);
		page.pointerDragged(60, y - 40);
		Thread.sleep(100);
		page.pointerReleased(60, y - 40);
		Device.idle();
		assertEquals(0, map.scrollOffset);
		assertEquals(0, page.content.firstVisible);
		assertEquals("the picture keeps the focus", map, page.content.getCurrentItem());

		// While the bar of a wide picture is pressed right of its thumb, that part is marked.
		AppSettings.fitImages = false;
		page = Pages.open(web.url("/wide.html"));
		PageImage wide = Pages.images(page).get(0);
		Device.waitFor("the wide picture", () -> wide.loaded);
		ScrollBar bar = (ScrollBar) Device.field(wide, "scrollBar");
		int x = bar.barX + bar.getThumbOffset() + bar.getThumbLength() + 10;
		int barY = bar.barY + bar.barHeight / 2;
		page.pointerPressed(page.content.left + x, page.content.top + barY);
		int[] rgb = new int[1];
		PageLoadScreen pressed = page;
		Device.waitFor("the pressed part marked", () -> {
			((Image) Device.field(pressed.content, "frontImage")).getRGB(rgb, 0, 1, bar.barX + bar.getThumbOffset() + bar.getThumbLength() + 8, barY, 1, 1);
			return (rgb[0] & 0xFFFFFF) == 0;
		});
		page.pointerReleased(page.content.left + x, page.content.top + barY);

		// A tap on a wide map panned to its end opens the area under the finger.
		page = Pages.open(web.url("/widemap.html"));
		PageImage wideMap = Pages.images(page).get(0);
		Device.waitFor("the wide map", () -> wideMap.loaded && wideMap.imageMap != null);
		ScrollBar mapBar = (ScrollBar) Device.field(wideMap, "scrollBar");
		for (int i = 0; i < 3; i++) {
			Pages.tap(page, page.content.left + mapBar.barX + mapBar.barWidth - 10, page.content.top + mapBar.barY + mapBar.barHeight / 2);
		}
		assertEquals(-424, wideMap.scrollOffset, 1);
		Pages.tap(page, page.content.left + (Integer) Device.field(wideMap, "drawX") + 150, page.content.top + (Integer) Device.field(wideMap, "drawY") + 20);
		PageLoadScreen from = page;
		Device.waitFor("the area's page", () -> Minuet.getCurrScreen() != from);
		assertEquals("/right.html", web.last().uri);
	}
}
