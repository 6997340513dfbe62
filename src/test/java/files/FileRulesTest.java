package files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import Main.Minuet;

import harness.Device;
import harness.Web;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ConfirmScreen;
import unnamed.Element;
import unnamed.SaveToFileScreen;
import unnamed.FileBrowser;
import unnamed.FileSource;
import unnamed.PageLoadScreen;
import unnamed.CanvasTextField;

/** The rules the file jobs rest on: the type a local file opens with, the error paths, and how the save screen picks its name. */
public class FileRulesTest {
	static Web web;

	@BeforeClass
	public static void begin() throws Exception {
		web = new Web().page("/r/new.html", "text/plain", "new");
		Disk.start();
	}

	@Test
	public void localFileTypeFollowsExtension() throws Exception {
		Map<String, String> types = new LinkedHashMap<>();
		types.put("a.htm", "text/html");
		types.put("b.HTML", "text/html");
		types.put("c.jpg", "image/jpeg");
		types.put("d.jpeg", "image/jpeg");
		types.put("e.gif", "image/gif");
		types.put("f.png", "image/png");
		types.put("g.txt", "text/plain");
		types.put("h.log", "text/plain");
		Map<String, String> seen = new LinkedHashMap<>();
		for (String name : types.keySet()) {
			Disk.file("types/" + name, new byte[1]);
			seen.put(name, new FileSource(Connector.open("file:///root1/types/" + name)).getContentType());
		}
		assertEquals(types, seen);
	}

	@Test
	public void localFileErrorsAreShown() throws Exception {
		Disk.file("full/x.txt", "x".getBytes());
		File late = Disk.file("late.txt", "l".getBytes());
		FileBrowser files = Disk.openFiles();
		Disk.intoRoot(files);
		Disk.row(files, "late.txt (1)");

		// A file that went away after the listing: opening it says so.
		late.delete();
		Disk.fire(files, "late.txt (1)");
		ConfirmScreen error = Disk.error();
		Disk.answer(error, "thirdButton");

		// A folder that is not empty is not deleted, and that is said too.
		Device.screen(FileBrowser.class);
		Disk.select(files, Disk.row(files, "full/"));
		Disk.command(files, "deleteCommand");
		Disk.answer(Device.screen(ConfirmScreen.class), "firstButton");
		error = Disk.error();
		assertTrue(new File(Disk.root, "full/x.txt").exists());
		Disk.answer(error, "thirdButton");
		Disk.command(Device.screen(FileBrowser.class), "cancelCommand");
		Device.waitFor("the file browser to close", () -> !(Minuet.getCurrScreen() instanceof FileBrowser));
	}

	@Test
	public void savePicksAnExistingNameAndSavesByFireOnTheField() throws Exception {
		Disk.file("old.txt", "old".getBytes());
		PageLoadScreen page = Disk.open(web.url("/r/new.html"));
		SaveToFileScreen save = Disk.savePage(page);
		Disk.intoRoot(save);

		Disk.fire(save, "old.txt (3)");
		Device.waitFor("the name of the picked file", () -> "old.txt".equals(((CanvasTextField) Device.field(save, "nameField")).value));
		Disk.select(save, (Element) Device.field(save, "nameField"));
		Device.gameKey(save, Canvas.FIRE);
		Disk.answer(Device.screen(ConfirmScreen.class), "firstButton");
		Device.waitFor("the save to return to the page", () -> Minuet.getCurrScreen() == page);
		assertEquals("new", new String(Disk.read("old.txt"), StandardCharsets.UTF_8));
	}

	@Test
	public void aShownScreenIsCurrentBeforeTheThreadThatShowedItGoesOn() throws Exception {
		Disk.quiet();
		Display display = Display.getDisplay(Minuet.getInstance());
		Object before = display.getCurrent();
		// The file screens' threads show a dialog or a page, then change their own commands.
		ConfirmScreen dialog = new ConfirmScreen("Error", "e", false, false, true, null);
		Minuet.showNewScreen(dialog);
		assertSame(dialog, display.getCurrent());
		// Asked for on the display's own event thread, a show does not wait on itself.
		CountDownLatch back = new CountDownLatch(1);
		display.callSerially(() -> {
			Minuet.showLastOrHomeScreen();
			back.countDown();
		});
		assertTrue("the show on the event thread returns", back.await(5, TimeUnit.SECONDS));
		Device.waitFor("the screen before", () -> display.getCurrent() == before);
	}
}
