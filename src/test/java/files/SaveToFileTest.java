/*
 * Saves content to the root folder through each way into the save screen: the image options of a
 * picture, a long FIRE on a frame link, the page screen's save, and a link to a type the browser
 * cannot show. A loopback server serves the page, picture, frame and download. Each test checks
 * the name the screen proposes, then compares the saved bytes with what was served. The visit page
 * counts its loads, so its saved text shows how many times it was fetched.
 */
package files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Main.Minuet;

import harness.Device;
import harness.Web;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ConfirmScreen;
import unnamed.Element;
import unnamed.SaveToFileScreen;
import unnamed.PageImage;
import unnamed.LinkItem;
import unnamed.PageLoadScreen;
import unnamed.ImageOptionsScreen;
import unnamed.CanvasTextField;

import Views.View;

/** Job 3: the save screen, reached from an image, a frame link, the page screen and an undisplayable download. */
public class SaveToFileTest {
	static Web web;
	static byte[] wide;
	/**
	 * (byte) i keeps the low eight bits, so i = 128 gives -128 and i = 256 gives 0; the pattern
	 * repeats every 256 bytes and covers every byte value.
	 */
	static byte[] data = new byte[3000];
	/**
	 * Shared across tests; only the visit page handler increments it.
	 */
	static AtomicInteger visits = new AtomicInteger();

	@BeforeClass
	public static void serve() throws Exception {
		wide = Disk.png(600, 30);
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		web = new Web();
		web.page("/site/index.html", "text/html", "<html><head><title>Site</title></head><body><p>Hi</p><img src=\"/img/wide.png\" alt=\"wide\"><a href=\"/dl/data.bin\">data</a></body></html>");
		web.handle("/img/wide.png", x -> Web.reply(x, 200, "image/png", wide));
		web.handle("/dl/data.bin", x -> Web.reply(x, 200, "application/octet-stream", data));
		web.page("/frames.html", "text/html", "<html><frameset><frame name=\"menu\" src=\"/site/menu.html\"></frameset></html>");
		web.page("/site/menu.html", "text/html; charset=utf-8", "Menu \u00fc");
		web.handle("/site/visit.html", x -> Web.reply(x, 200, "text/plain", ("visit " + visits.incrementAndGet()).getBytes()));
		Disk.start();
	}

	@Test
	public void imageFromImageOptionsScreen() throws Exception {
		PageLoadScreen page = Disk.open(web.url("/site/index.html"));
		// Waits until a PageImage exists and its icon is wider than 100 pixels, which the
		// 600-pixel picture from the server satisfies.
		Device.waitFor("the picture", () -> picture(page) != null && picture(page).icon != null && picture(page).icon.getWidth() > 100);
		Disk.select(page, picture(page));
		Disk.longFire(page);
		ImageOptionsScreen choice = Device.screen(ImageOptionsScreen.class);
		// The save option is chosen by FIRE, then the done command opens the save screen with the
		// last segment of the image address as the name.
		Disk.select(choice, (Element) Device.field(choice, "saveOption"));
		Device.gameKey(choice, Canvas.FIRE);
		Disk.command(choice, "doneCommand");
		SaveToFileScreen save = Device.screen(SaveToFileScreen.class);
		assertEquals("wide.png", name(save));
		saveInRoot(save);
		Device.waitFor("the save to return to the page", () -> Minuet.getCurrScreen() == page);
		assertArrayEquals(wide, Disk.read("wide.png"));
	}

	@Test
	public void frameLinkByLongEnter() throws Exception {
		PageLoadScreen page = Disk.open(web.url("/frames.html"));
		// The frame shows as a link row titled with the frame's name.
		Element link = Disk.row(page, "menu");
		assertTrue(link instanceof LinkItem);
		Disk.select(page, link);
		Disk.longFire(page);
		SaveToFileScreen save = Device.screen(SaveToFileScreen.class);
		assertEquals("menu.html", name(save));
		saveInRoot(save);
		Device.waitFor("the save to return to the page", () -> Minuet.getCurrScreen() == page);
		// Decoding as UTF-8 gives back the ü, so the page's UTF-8 bytes were written as served.
		assertEquals("Menu \u00fc", new String(Disk.read("menu.html"), StandardCharsets.UTF_8));
	}

	@Test
	public void pageFromRadioScreenAsksBeforeOverwriteAndDeletes() throws Exception {
		PageLoadScreen page = Disk.open(web.url("/site/visit.html"));
		SaveToFileScreen save = Disk.savePage(page);
		assertEquals("visit.html", name(save));
		saveInRoot(save);
		Device.waitFor("the save to return to the page", () -> Minuet.getCurrScreen() == page);
		// "visit 2": showing the page was load 1, and the save fetched the page again as load 2.
		assertEquals("visit 2", new String(Disk.read("visit.html"), StandardCharsets.UTF_8));

		// Saving again asks; the back button keeps the file, the first choice overwrites it.
		save = Disk.savePage(page);
		saveInRoot(save);
		// The third button backs out and leaves the first save's file as it was.
		Disk.answer(Device.screen(ConfirmScreen.class), "thirdButton");
		Device.screen(SaveToFileScreen.class);
		assertEquals("visit 2", new String(Disk.read("visit.html"), StandardCharsets.UTF_8));
		Disk.command(save, "saveCommand");
		Disk.answer(Device.screen(ConfirmScreen.class), "firstButton");
		Device.waitFor("the save to return to the page", () -> Minuet.getCurrScreen() == page);
		// The overwrite fetched the page a third time.
		assertEquals("visit 3", new String(Disk.read("visit.html"), StandardCharsets.UTF_8));

		// The save screen's delete command asks, then deletes.
		File spaced = Disk.file("old visit.html", "o".getBytes());
		SaveToFileScreen files = Disk.savePage(page);
		File saved = new File(Disk.root, "visit.html");
		// "visit 3" is 7 bytes, hence the size in the row.
		Disk.select(files, Disk.row(files, "visit.html (7)"));
		Disk.command(files, "deleteCommand");
		Disk.answer(Device.screen(ConfirmScreen.class), "firstButton");
		Device.screen(SaveToFileScreen.class);
		// Both waits poll because the file and its row can go after the save screen is current
		// again.
		Device.waitFor("the file to go", () -> !saved.exists());
		Device.waitFor("the listing without it", () -> !Device.rows(files).contains("visit.html (7)"));
		assertFalse(saved.exists());

		// A name with a space is deleted whole.
		Disk.select(files, Disk.row(files, "old visit.html (1)"));
		Disk.command(files, "deleteCommand");
		Disk.answer(Device.screen(ConfirmScreen.class), "firstButton");
		Device.waitFor("the file with a space to go", () -> !spaced.exists());
	}

	@Test
	public void downloadOfUndisplayableType() throws Exception {
		PageLoadScreen page = Disk.open(web.url("/site/index.html"));
		// The link leads to application/octet-stream, which opens the save screen instead of a
		// page.
		Disk.fire(page, "data");
		SaveToFileScreen save = Device.screen(SaveToFileScreen.class);
		assertEquals("data.bin", name(save));
		// One of the first three rows names the content type.
		assertTrue(Device.rows(save).toString(), String.join("", Device.rows(save).subList(0, 3)).contains("application/octet-stream"));
		saveInRoot(save);
		Device.waitFor("the save to return to the page", () -> Minuet.getCurrScreen() == page);
		assertArrayEquals(data, Disk.read("data.bin"));
	}

	/** Goes into the root folder and gives the save command. */
	private static void saveInRoot(SaveToFileScreen save) throws InterruptedException {
		Disk.intoRoot(save);
		Disk.command(save, "saveCommand");
	}

	/**
	 * Waits first because the name field may be null until the screen has set it up.
	 */
	private static String name(SaveToFileScreen save) throws InterruptedException {
		Device.waitFor("the name field", () -> Device.field(save, "nameField") != null);
		return ((CanvasTextField) Device.field(save, "nameField")).value;
	}

	/**
	 * Scans rows until getItem returns null past the last one, returning the first PageImage, or
	 * null when the page has no picture.
	 */
	private static PageImage picture(View page) {
		for (int i = 0; page.content.getItem(i) != null; i++) {
			if (page.content.getItem(i) instanceof PageImage) {
				return (PageImage) page.content.getItem(i);
			}
		}
		return null;
	}
}
