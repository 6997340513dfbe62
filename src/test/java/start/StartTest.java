/*
 * A fresh folder gets a first start that goes through the language, license and settings screens
 * to SiteListView. The test then checks that the trial has begun, that lastSync is set and that
 * the ticker shows the days left. A second JVM started on the same folder prints its screen and
 * stored times, and the last line it prints must match this JVM's values.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import Main.Minuet;

import harness.Device;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;

import unnamed.AppSettings;
import unnamed.LanguageForm;
import unnamed.LicenseScreen;
import unnamed.SettingsForm;
import unnamed.SiteListView;

/** The first start walks the set-up screens to the home screen; a second start goes straight there. */
public class StartTest {

	@Test
	public void firstRunThenRestart() throws Exception {
		// A new empty folder makes the first-run screens appear.
		File home = Files.createTempDirectory("minuet").toFile();
		Device.start(home, false);
		assertNotNull("the splash ran", Minuet.splash);

		Device.command(Device.screen(LanguageForm.class), "okCommand");
		LicenseScreen license = Device.screen(LicenseScreen.class);
		Device.command(license, "acceptCommand");
		Device.command(Device.screen(SettingsForm.class), "okCommand");
		SiteListView home1 = Device.screen(SiteListView.class);

		assertTrue("the trial runs", AppSettings.hasStarted());
		assertTrue(AppSettings.lastSync != 0);
		String ticker = ((Displayable) home1).getTicker().getString();
		// The surrounding spaces keep a count of 5 from matching 15.
		assertTrue(ticker, ticker.contains(" " + AppSettings.getDaysLeft() + " "));

		// Another JVM starts the MIDlet again on the same record stores.
		Process again = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "-Dmidlet.jad=" + System.getProperty("midlet.jad"),
				Restart.class.getName(), home.getPath()).redirectErrorStream(true).start();
		// Only the final line counts; earlier output, with stderr merged into it, is read and
		// dropped.
		String last = null;
		try (BufferedReader out = new BufferedReader(new InputStreamReader(again.getInputStream()))) {
			for (String line; (line = out.readLine()) != null;) {
				last = line;
			}
		}
		// Equal times show that the restart loaded the stored set-up and trial values and did not
		// create new ones.
		assertEquals("SiteListView " + AppSettings.lastSync + " " + AppSettings.trialStart, last);
	}

	/** The second start: prints the screen it shows and the kept set-up and trial times. */
	public static final class Restart {
		public static void main(String[] args) throws Exception {
			Device.start(new File(args[0]), false);
			Device.idle();
			Device.idle();
			// The space-separated format must match the string expected at 329, and exit ends the
			// stream the parent reads.
			System.out.println(Minuet.getCurrScreen().getClass().getSimpleName() + " " + AppSettings.lastSync + " " + AppSettings.trialStart);
			System.exit(0);
		}
	}
}
