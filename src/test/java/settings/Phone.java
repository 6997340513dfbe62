package settings;

import static org.junit.Assert.assertTrue;

import Main.Minuet;

import Utils.Navigatable;

import Views.View;

import harness.Device;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import unnamed.AppSettings;
import unnamed.Element;
import unnamed.LanguageForm;
import unnamed.LicenseScreen;
import unnamed.MainMenuScreen;
import unnamed.SettingsForm;
import unnamed.SiteListView;

/** Small steps the settings tests share: a start on file record stores, the menu, and a second start. */
final class Phone {
	private Phone() {
	}

	/**
	 * Starts on empty file record stores in a new home and walks the first-run screens to the home
	 * screen; later calls go back to that home screen.
	 */
	static synchronized Navigatable startAtHome() throws Exception {
		return startAtHome(home == null ? Files.createTempDirectory("minuet").toFile() : null);
	}

	static synchronized Navigatable startAtHome(File folder) throws Exception {
		if (home == null) {
			Device.start(folder, false);
			Device.command(Device.screen(LanguageForm.class), "okCommand");
			Device.command(Device.screen(LicenseScreen.class), "acceptCommand");
			Device.command(Device.screen(SettingsForm.class), "okCommand");
			home = Device.screen(SiteListView.class);
		}
		backTo(home);
		return home;
	}

	private static Navigatable home;

	/** Opens the settings menu from a view through its menu command and moves to an entry with DOWN. */
	static MainMenuScreen menu(Navigatable from, int entry) throws Exception {
		backTo(from);
		Device.command(from, "menuCommand");
		MainMenuScreen menu = Device.screen(MainMenuScreen.class);
		for (int i = 0; i < entry; i++) {
			Device.gameKey(menu, Canvas.DOWN);
		}
		return menu;
	}

	/** Opens a menu entry with FIRE and waits for its screen. */
	static <T> T open(Navigatable from, int entry, Class<T> type) throws Exception {
		MainMenuScreen menu = menu(from, entry);
		Device.gameKey(menu, Canvas.FIRE);
		return Device.screen(type);
	}

	/** Focuses a row of a list and presses FIRE on it. */
	static void fire(View view, Element row) throws Exception {
		view.content.selectItem(row);
		Device.idle();
		Device.gameKey(view, Canvas.FIRE);
	}

	/** Types digits into the focused row, after clearing it with the clear key. */
	static void type(View view, Element row, String digits, int clears) throws Exception {
		view.content.selectItem(row);
		Device.idle();
		for (int i = 0; i < clears; i++) {
			Device.key(view, -8);
		}
		for (char c : digits.toCharArray()) {
			Device.key(view, c);
		}
	}

	/** Goes back, as each screen's Back does, until the given screen is current. */
	static void backTo(Navigatable target) throws Exception {
		for (int i = 0; i < 10 && Minuet.getCurrScreen() != target; i++) {
			Minuet.showLastScreenOrExit();
			Device.idle();
		}
		assertTrue("back at " + target, Minuet.getCurrScreen() == target);
	}

	/** The commands a screen shows, as the device lists them on its soft keys. */
	static List<Command> commands(Object screen) throws Exception {
		Method get = Displayable.class.getDeclaredMethod("getCommands");
		get.setAccessible(true);
		List<Command> commands = new ArrayList<>();
		for (Object command : (Vector<?>) get.invoke(screen)) {
			commands.add((Command) command);
		}
		return commands;
	}

	/** Starts the MIDlet again in another JVM on the same record stores and returns what it reports. */
	static Map<String, String> restart() throws Exception {
		Process again = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "-Dmidlet.jad=" + System.getProperty("midlet.jad"),
				Restart.class.getName(), Device.home.getPath()).redirectErrorStream(true).start();
		Map<String, String> seen = new HashMap<>();
		try (BufferedReader out = new BufferedReader(new InputStreamReader(again.getInputStream()))) {
			for (String line; (line = out.readLine()) != null;) {
				if (line.startsWith("SEEN ")) {
					for (String pair : line.substring(5).split("\\|")) {
						int eq = pair.indexOf('=');
						seen.put(pair.substring(0, eq), pair.substring(eq + 1));
					}
				}
			}
		}
		again.waitFor();
		assertTrue("the second start reported", !seen.isEmpty());
		return seen;
	}

	/** The second start: reports its first screen and the settings it loaded, then quits. */
	public static final class Restart {
		public static void main(String[] args) throws Exception {
			Device.start(new File(args[0]), false);
			Device.idle();
			Device.idle();
			Device.waitFor("the first page", () -> Minuet.numPagesLoading == 0);
			StringBuilder out = new StringBuilder("SEEN screen=" + Minuet.getCurrScreen().getClass().getSimpleName());
			if (Minuet.getCurrScreen() instanceof View) {
				View view = (View) Minuet.getCurrScreen();
				out.append("|barsHidden=").append(view.topBar.isDeactivated() && view.bottomBar.isDeactivated());
			}
			out.append("|localeSetting=").append(AppSettings.localeSetting);
			out.append("|languageChoice=").append(((javax.microedition.lcdui.ChoiceGroup) Device.field(new LanguageForm(false), "languageChoice")).getSelectedIndex());
			out.append("|inputMode=").append(AppSettings.inputMode);
			out.append("|scrollBarRight=").append(AppSettings.scrollBarRight);
			out.append("|homeUrl=").append(AppSettings.homeUrl);
			out.append("|fontSize=").append(AppSettings.fontSize);
			out.append("|theme=").append(AppSettings.theme);
			out.append("|acceptCookies=").append(AppSettings.acceptCookies);
			out.append("|storeCookies=").append(AppSettings.storeCookies);
			out.append("|maxCookies=").append(AppSettings.maxCookies);
			out.append("|listSize=").append(AppSettings.listSize);
			out.append("|siteList=").append(AppSettings.siteList);
			out.append("|maxAutofill=").append(AppSettings.maxAutofill);
			out.append("|imageLoadMode=").append(AppSettings.imageLoadMode);
			out.append("|fitImages=").append(AppSettings.fitImages);
			out.append("|keepAlive=").append(AppSettings.keepAlive);
			out.append("|endToEndRequired=").append(AppSettings.endToEndRequired);
			out.append("|userAgentFull=").append(AppSettings.userAgentFull);
			System.out.println(out);
			System.exit(0);
		}
	}
}
