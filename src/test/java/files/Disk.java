package files;

import static org.junit.Assert.assertTrue;

import Main.Minuet;

import Utils.Navigatable;

import Views.View;

import harness.Device;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;

import unnamed.BrowserScreen;
import unnamed.ConfirmScreen;
import unnamed.Element;
import unnamed.SaveToFileScreen;
import unnamed.FileBrowser;
import unnamed.ItemListView;
import unnamed.PageLoadScreen;
import unnamed.RadioScreen;
import unnamed.CanvasTextField;

/** The device file system of these tests: one root, "root1/", under ${user.home}/.microemulator/filesystem. */
final class Disk {
	static File root;

	private static final List<String> WORKERS = Arrays.asList("unnamed.SaveToFileScreen", "unnamed.FileBrowser", "unnamed.FolderNameScreen", "unnamed.PageLoadScreen");

	private Disk() {
	}

	/** Makes the home folder with the file system root, then starts the MIDlet on it and walks to the home screen. */
	static void start() throws Exception {
		if (root != null) {
			return;
		}
		File home = Files.createTempDirectory("minuet-files").toFile();
		root = new File(home, ".microemulator/filesystem/root1");
		root.mkdirs();
		Device.start(home, true);
		Device.startAtHome();
	}

	static File file(String path, byte[] content) throws Exception {
		File f = new File(root, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content);
		return f;
	}

	static byte[] png(int w, int h) throws Exception {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** Waits until the screen shows a row with this text and returns it. */
	static Element row(View view, String text) throws InterruptedException {
		quiet();
		Device.waitFor("row \"" + text + "\" on " + view.getClass().getSimpleName(), () -> Device.rows(view).contains(text));
		ItemListView content = view.content;
		for (int i = 0; content.getItem(i) != null; i++) {
			if (text.equals(content.getItem(i).text)) {
				return content.getItem(i);
			}
		}
		throw new AssertionError(text);
	}

	/** Walks the cursor to a row with the arrow keys. */
	static void select(View view, Element row) throws InterruptedException {
		quiet();
		for (int steps = 0; view.content.getCurrentItem() != row; steps++) {
			int before = view.content.cursor;
			assertTrue("the cursor reaches " + row.text, steps < 40 && row.index >= 0);
			Device.gameKey(view, before < row.index ? Canvas.DOWN : Canvas.UP);
			assertTrue("the arrow key moves the cursor", view.content.cursor != before || view.content.getCurrentItem() == row);
		}
	}

	/** Selects the row with this text and presses FIRE on it. */
	static void fire(View view, String text) throws InterruptedException {
		select(view, row(view, text));
		Device.gameKey(view, Canvas.FIRE);
	}

	/** Holds FIRE long enough for the key repeater to offer it as a long press. */
	static void longFire(View view) throws InterruptedException {
		quiet();
		int code = view.getKeyCode(Canvas.FIRE);
		view.keyPressed(code);
		Thread.sleep(1200);
		view.keyReleased(code);
		Device.idle();
	}

	/** Answers a ConfirmScreen with one of its buttons ("firstButton", "thirdButton"), by FIRE on it. */
	static void answer(ConfirmScreen dialog, String button) throws InterruptedException {
		select(dialog, (Element) Device.field(dialog, button));
		Device.gameKey(dialog, Canvas.FIRE);
	}

	/** Opens an address from the current screen the way the user does: the address screen, the address typed, Go. */
	static PageLoadScreen open(String url) throws InterruptedException {
		quiet();
		Device.command(Minuet.getCurrScreen(), "addressCommand");
		BrowserScreen address = Device.screen(BrowserScreen.class);
		Device.waitFor("the address field", () -> Device.field(address, "urlItem") != null);
		// What the text box gives back to the address field when the user has typed the address.
		((CanvasTextField) Device.field(address, "urlItem")).trigger(url);
		command(address, "goCommand");
		return page();
	}

	/** The address screen's file command, from the current screen; the folder shown last is shown again. */
	static FileBrowser openFiles() throws InterruptedException {
		quiet();
		Device.command(Minuet.getCurrScreen(), "addressCommand");
		command(Device.screen(BrowserScreen.class), "fileCommand");
		return Device.screen(FileBrowser.class);
	}

	/** The page screen's save command, then the second choice of the radio screen: the save screen. */
	static SaveToFileScreen savePage(PageLoadScreen page) throws InterruptedException {
		command(page, "saveCommand");
		RadioScreen radio = Device.screen(RadioScreen.class);
		select(radio, (Element) Device.field(radio, "saveOption"));
		Device.gameKey(radio, Canvas.FIRE);
		command(radio, "okCommand");
		return Device.screen(SaveToFileScreen.class);
	}

	/** On a file screen, goes into the root folder unless it shows that folder already (the folder shown last is kept). */
	static void intoRoot(View files) throws InterruptedException {
		quiet();
		if (Device.rows(files).contains("root1/")) {
			fire(files, "root1/");
		}
		row(files, "[/root1/]");
	}

	/** Waits for an error dialog: a ConfirmScreen that reports to no one. */
	static ConfirmScreen error() throws InterruptedException {
		Device.waitFor("an error dialog", () -> Minuet.getCurrScreen() instanceof ConfirmScreen && Device.field(Minuet.getCurrScreen(), "listener") == null);
		return Device.screen(ConfirmScreen.class);
	}

	/** Waits for a page screen that has finished loading. */
	static PageLoadScreen page() throws InterruptedException {
		PageLoadScreen page = Device.screen(PageLoadScreen.class);
		Device.waitFor("the page to load", () -> !(Boolean) Device.field(page, "loading"));
		Device.idle();
		return page;
	}

	/** Gives a screen a command once the screen has made it (screens make their commands as they show). */
	static void command(Navigatable screen, String field) throws InterruptedException {
		quiet();
		Device.waitFor(field + " on " + screen.getClass().getSimpleName(), () -> Device.field(screen, field) != null);
		Device.command(screen, field);
	}

	/**
	 * Waits until no screen's worker thread is running (the file screens list and save on threads of
	 * their own, and show screens from there), so that the next key or command meets the screen as
	 * the user would see it.
	 */
	static void quiet() throws InterruptedException {
		do {
			Device.waitFor("the screens' worker threads", Disk::idle);
			// A thread just started may not show its frames yet: look again after a while.
			Device.idle();
		} while (!idle());
	}

	private static boolean idle() {
		return Thread.getAllStackTraces().values().stream().noneMatch(Disk::working);
	}

	private static boolean working(StackTraceElement[] stack) {
		for (StackTraceElement frame : stack) {
			if (frame.getMethodName().equals("run") && WORKERS.contains(frame.getClassName())) {
				return true;
			}
		}
		return false;
	}

	static String status(View view) {
		return (String) Device.field(view.bottomBar, "text");
	}

	static byte[] read(String path) throws Exception {
		return Files.readAllBytes(new File(root, path).toPath());
	}
}
