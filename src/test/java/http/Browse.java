package http;

import Main.Minuet;

import Utils.Navigatable;

import Views.View;

import harness.Device;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import unnamed.BrowserScreen;
import unnamed.Element;
import unnamed.ImageItem;
import unnamed.LanguageForm;
import unnamed.LicenseScreen;
import unnamed.MainMenuScreen;
import unnamed.PageLoadScreen;
import unnamed.SettingsForm;
import unnamed.CanvasTextField;
import unnamed.TextInputForm;

/** Steps these tests take the same way each time: start, open an address, type, press, read a screen. */
final class Browse {
	private Browse() {
	}

	/**
	 * Starts on empty record stores and walks the first-run screens; on the settings form the
	 * user picks the text-box input mode, so a field is typed into the device's text box.
	 */
	static void startAtHome() throws Exception {
		startAtHome(null);
	}

	/** The same on record stores kept in files under the given home folder. */
	static void startAtHome(java.io.File home) throws Exception {
		Device.start(home, home == null);
		Device.command(Device.screen(LanguageForm.class), "okCommand");
		Device.command(Device.screen(LicenseScreen.class), "acceptCommand");
		SettingsForm settings = Device.screen(SettingsForm.class);
		((ChoiceGroup) Device.field(settings, "modeChoice")).setSelectedIndex(2, true);
		Device.command(settings, "okCommand");
		Device.waitFor("the home screen", () -> !(Minuet.getCurrScreen() instanceof SettingsForm));
		Device.idle();
	}

	/**
	 * Types an address on the address screen (address command) and gives the go command; returns
	 * once another screen has come up, without waiting for the load.
	 */
	static void go(String url) throws Exception {
		Device.command(Minuet.getCurrScreen(), "addressCommand");
		BrowserScreen address = Device.screen(BrowserScreen.class);
		type(address, (CanvasTextField) Device.field(address, "urlItem"), url);
		Device.command(address, "goCommand");
		Device.waitFor("the address screen to close", () -> !(Minuet.getCurrScreen() instanceof BrowserScreen));
	}

	/** Opens an address and returns the page screen once its load has ended. */
	static PageLoadScreen open(String url) throws Exception {
		go(url);
		return loaded(Device.screen(PageLoadScreen.class));
	}

	/** Waits until the page screen's load has ended. */
	static PageLoadScreen loaded(PageLoadScreen page) throws Exception {
		Device.waitFor("the page load", () -> Boolean.TRUE.equals(Device.field(page, "started")) && Boolean.FALSE.equals(Device.field(page, "loading")));
		Device.idle();
		return page;
	}

	/** Fire on a field opens the text box; the text is typed there and confirmed. */
	static void type(View view, CanvasTextField field, String text) throws Exception {
		press(view, field);
		TextInputForm box = Device.screen(TextInputForm.class);
		((TextField) Device.field(box, "inputField")).setString(text);
		Device.command(box, "okCommand");
		Device.waitFor("the text box to close", () -> Minuet.getCurrScreen() == view);
		Device.idle();
	}

	/** Moves the cursor to a row and presses fire. */
	static void press(View view, Element item) throws Exception {
		// Keys reach only the current screen.
		Device.waitFor("the screen to show", view::isShown);
		view.content.selectItem(item);
		Device.gameKey(view, Canvas.FIRE);
	}

	/** The first row whose text is the given text. */
	static Element row(View view, String text) {
		Element item;
		for (int i = 0; (item = view.content.getItem(i)) != null; i++) {
			if (text.equals(item.text)) {
				return item;
			}
		}
		throw new AssertionError("no row \"" + text + "\" in\n" + text(view));
	}

	/** Opens entry number index of the settings menu (the menu command of any screen). */
	static <T> T menu(int index, Class<T> screen) throws Exception {
		Device.command(Minuet.getCurrScreen(), "menuCommand");
		MainMenuScreen menu = Device.screen(MainMenuScreen.class);
		Element item;
		for (int i = 0; (item = menu.content.getItem(i)) != null; i++) {
			if (item instanceof ImageItem && ((ImageItem) item).itemId == index) {
				press(menu, item);
				return Device.screen(screen);
			}
		}
		throw new AssertionError("no menu entry " + index);
	}

	/** Goes back from the settings menu to the screen under it. */
	static void leaveMenu() throws Exception {
		Device.command(Device.screen(MainMenuScreen.class), "backCommand");
		Device.waitFor("the menu to close", () -> !(Minuet.getCurrScreen() instanceof MainMenuScreen));
	}

	/** The text of every row of a screen's list, one row a line. */
	static String text(View view) {
		StringBuilder out = new StringBuilder();
		Element item;
		for (int i = 0; (item = view.content.getItem(i)) != null; i++) {
			if (item.text != null) {
				out.append(item.text).append('\n');
			}
		}
		return out.toString();
	}

	/** What the status bar at the bottom of a page shows. */
	static String status(View view) {
		return (String) Device.field(view.bottomBar, "text");
	}

	/** The commands a screen has now (MIDP keeps them from the MIDlet; MicroEmulator holds them in the screen's UI peer). */
	static java.util.List<Command> commands(Displayable screen) throws Exception {
		java.util.List<Command> commands = new java.util.ArrayList<>();
		Object ui = Device.field(screen, "ui");
		for (Object command : (java.util.Vector<?>) ui.getClass().getMethod("getCommandsUI").invoke(ui)) {
			commands.add((Command) command.getClass().getMethod("getCommand").invoke(command));
		}
		return commands;
	}

	static Navigatable current() {
		return Minuet.getCurrScreen();
	}
}
