/*
 * Checks that the saved home screen choice decides what a fresh start shows. The test walks the
 * first-run screens once, then for each choice from 0 to 3 saves the settings and launches Restart
 * in a separate JVM on the same home folder. Restart prints the simple class name of the screen it
 * shows, plus the page title when that screen is a page. The test compares the last printed line
 * and counts the server requests made during that start.
 */
package browse;

import static org.junit.Assert.assertEquals;

import Main.Minuet;

import Views.View;

import harness.Device;
import harness.Web;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.junit.Test;

import unnamed.AppSettings;
import unnamed.LanguageForm;
import unnamed.LicenseScreen;
import unnamed.PageLoadScreen;
import unnamed.SettingsForm;
import unnamed.SettingsStore;

/** The saved home screen choice (AppSettings.homeScreen 0..3) decides the screen a start shows. */
public class HomeTest {
	@Test
	public void homeScreenChoice() throws Exception {
		Web web = new Web();
		web.page("/home.html", "text/html", "<html><head><title>Home page</title></head><body>home</body></html>");
		File home = Files.createTempDirectory("minuet").toFile();
		Device.start(home, false);
		Device.command(Device.screen(LanguageForm.class), "okCommand");
		Device.command(Device.screen(LicenseScreen.class), "acceptCommand");
		Device.command(Device.screen(SettingsForm.class), "okCommand");
		Device.waitFor("the home screen", () -> !(Minuet.getCurrScreen() instanceof SettingsForm));

		// Indexed by choice; only choice 2 adds a title, read from the head of /home.html.
		String[] expected = {"SiteListView", "FolderListScreen", "PageLoadScreen Home page", "BrowserScreen"};
		for (int choice = 0; choice <= 3; choice++) {
			AppSettings.homeScreen = choice;
			AppSettings.homeUrl = web.url("/home.html");
			SettingsStore.saveSettings();
			// This is the request count before the restart, so choice 2 must end one higher and
			// every other choice unchanged.
			int requests = web.requests.size();
			assertEquals(expected[choice], startAgain(home));
			assertEquals("the home page is fetched only for its choice", choice == 2 ? requests + 1 : requests, web.requests.size());
		}
	}

	/** Starts the MIDlet in another JVM on the same record stores and returns what it shows. */
	static String startAgain(File home) throws Exception {
		// The child reuses this JVM's classpath and midlet.jad property, and its stderr is merged
		// into stdout.
		Process again = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "-Dmidlet.jad=" + System.getProperty("midlet.jad"),
				Restart.class.getName(), home.getPath()).redirectErrorStream(true).start();
		// Only the final output line is kept, so earlier log or error lines do not matter; it
		// stays null if the child prints nothing.
		String last = null;
		try (BufferedReader out = new BufferedReader(new InputStreamReader(again.getInputStream()))) {
			for (String line; (line = out.readLine()) != null;) {
				last = line;
			}
		}
		return last;
	}

	/** The second start: prints the class of the screen shown, and a page's title once loaded. */
	public static final class Restart {
		public static void main(String[] args) throws Exception {
			Device.start(new File(args[0]), false);
			Device.idle();
			Device.idle();
			View shown = (View) Minuet.getCurrScreen();
			String title = "";
			if (shown instanceof PageLoadScreen) {
				Browse.loaded((PageLoadScreen) shown);
				// The leading space gives output such as "PageLoadScreen Home page" when a page is
				// shown, and just the class name otherwise.
				title = " " + Browse.top(shown);
			}
			System.out.println(shown.getClass().getSimpleName() + title);
			// System.exit ends the child even if threads are still running, so the reader in
			// startAgain reaches end of stream.
			System.exit(0);
		}
	}
}
