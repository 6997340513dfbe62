package images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import Main.Minuet;

import harness.Device;
import harness.Web;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.AppSettings;
import unnamed.ImageItem;
import unnamed.PageImage;
import unnamed.MainMenuScreen;
import unnamed.PageLoadScreen;
import unnamed.Palette;
import unnamed.ScrollBar;
import unnamed.BrowserSettingsScreen;

/**
 * Images on a page in the three loading modes of the browser settings: after the page (the
 * default), at once, and on FIRE; a wide picture fitted, or panned by key, drag and its scroll
 * bar; a missing picture shows the broken-image icon; alt text while images wait for FIRE.
 */
public class ImagesTest {
	private volatile long pageDone;
	private volatile long imageAsked;

	@Test
	public void imagesInEachLoadingMode() throws Exception {
		// The pictures come from a second server: one server answers one request at a time.
		Web web = new Web();
		Web pictures = new Web();
		String wideUrl = pictures.url("/wide.png");
		byte[] wide = Pages.png(600, 40);
		pictures.handle("/wide.png", exchange -> {
			imageAsked = System.nanoTime();
			Web.reply(exchange, 200, "image/png", wide);
		});
		// The page arrives in two parts a second apart, so an image asked for at once comes
		// before the page ends and one asked for after the page comes later.
		web.handle("/page.html", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "text/html");
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(("<html><body><p>Top</p><img src=\"" + wideUrl + "\" alt=\"Wide picture\"><img src=\"gone.png\" alt=\"Gone\">").getBytes(StandardCharsets.UTF_8));
				out.flush();
				Thread.sleep(1500);
				out.write("<p>End</p></body></html>".getBytes(StandardCharsets.UTF_8));
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			pageDone = System.nanoTime();
		});
		Device.startAtHome();

		// Default: after the page, fitted to the width.
		PageLoadScreen page = Pages.open(web.url("/page.html"));
		List<PageImage> images = Pages.images(page);
		Device.waitFor("the images", () -> images.get(0).loaded && images.get(1).loaded);
		assertTrue("asked after the page", imageAsked > pageDone);
		assertTrue(images.get(0).scaled);
		assertEquals(page.content.getTextWidth(), images.get(0).icon.getWidth());
		assertSame("a missing picture", Minuet.brokenImgIcon, images.get(1).icon);

		// At once, full size: the picture is asked for while the page is still coming, and is panned.
		browserSettings(page, "loadImagesItem", "fitImagesOffItem");
		page = Pages.open(web.url("/page.html"));
		PageImage image = Pages.images(page).get(0);
		Device.waitFor("the image", () -> image.loaded);
		assertTrue("asked before the page ended", imageAsked < pageDone);
		assertFalse(image.scaled);
		assertEquals(600, image.icon.getWidth());
		Device.gameKey(page, Canvas.DOWN);
		Device.gameKey(page, Canvas.RIGHT);
		assertEquals("RIGHT pans by a line", -Palette.fontHeight, image.scrollOffset);
		Device.gameKey(page, Canvas.LEFT);
		assertEquals(0, image.scrollOffset);
		int y = Pages.rowY(page, image) + 10;
		page.pointerPressed(120, y);
		Thread.sleep(100);
		page.pointerDragged(70, y);
		Thread.sleep(100);
		page.pointerReleased(70, y);
		Device.idle();
		assertEquals("a drag pans with the finger", -50, image.scrollOffset);
		// A press on the picture's scroll bar beside the thumb pans by about a screen.
		ScrollBar bar = (ScrollBar) Device.field(image, "scrollBar");
		int x = page.content.left + bar.barX + bar.getThumbOffset() + bar.getThumbLength() + 10;
		Pages.tap(page, x, page.content.top + bar.barY + bar.barHeight / 2);
		int paged = -50 - image.scrollOffset;
		assertTrue("paged " + paged, paged > page.content.getWidth() / 2 && paged <= page.content.getWidth());
		// Dragging the thumb to the left end brings the picture back to its left edge.
		x = page.content.left + bar.barX + bar.getThumbOffset() + bar.getThumbLength() / 2;
		y = page.content.top + bar.barY + bar.barHeight / 2;
		page.pointerPressed(x, y);
		Thread.sleep(100);
		page.pointerDragged(page.content.left, y);
		Thread.sleep(100);
		page.pointerReleased(page.content.left, y);
		Device.idle();
		assertEquals(0, image.scrollOffset);

		// On FIRE: nothing is asked for, the row shows the alt text until FIRE loads it.
		browserSettings(page, "loadImagesOnRequestItem", "fitImagesOnItem");
		int asked = pictures.requests.size();
		page = Pages.open(web.url("/page.html"));
		PageImage waiting = Pages.images(page).get(0);
		Thread.sleep(1000);
		assertEquals("no picture was asked for", asked, pictures.requests.size());
		assertFalse(waiting.loaded);
		assertTrue(waiting.text, waiting.text.contains("\"Wide picture\""));
		Device.gameKey(page, Canvas.DOWN);
		Device.gameKey(page, Canvas.FIRE);
		Device.waitFor("the image on FIRE", () -> waiting.loaded);
		assertEquals(asked + 1, pictures.requests.size());
		assertNull(waiting.text);
		assertTrue(waiting.scaled);
	}

	/** The browser settings from the menu: a loading mode and the fitting choice, then save. */
	private static void browserSettings(PageLoadScreen from, String loadingMode, String fitting) throws Exception {
		Device.command(from, "menuCommand");
		MainMenuScreen menu = Device.screen(MainMenuScreen.class);
		Device.waitFor("the menu entries", () -> menu.content.getItem(6) != null);
		for (int i = 0; menu.content.getItem(i) != null; i++) {
			if (((ImageItem) menu.content.getItem(i)).itemId == 5) {
				Pages.tap(menu, menu.content.getItem(i));
			}
		}
		BrowserSettingsScreen settings = Pages.built(Device.screen(BrowserSettingsScreen.class), "securityRequiredItem");
		Pages.tap(settings, (unnamed.Element) Device.field(settings, loadingMode));
		Pages.tap(settings, (unnamed.Element) Device.field(settings, fitting));
		Device.command(settings, "saveCommand");
		Device.command(Device.screen(MainMenuScreen.class), "backCommand");
		Device.waitFor("the page again", () -> Minuet.getCurrScreen() == from);
	}
}
