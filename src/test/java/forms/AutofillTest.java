package forms;

import static org.junit.Assert.assertEquals;

import Main.Minuet;

import harness.Device;
import harness.Web;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.junit.Test;

import unnamed.AppSettings;
import unnamed.PageLoadScreen;
import unnamed.SettingsScreen;
import unnamed.CanvasTextField;

/**
 * Job 7: a value typed into a field comes back in that field of that page, also after a restart
 * (record store "Autofills"); the size setting caps the entries, the oldest going first, and 0
 * turns autofill off.
 */
public class AutofillTest {

	@Test
	public void offeredAgainAndAfterRestart() throws Exception {
		Web web = new Web();
		web.page("/fill", "text/html", "<html><body><form action=\"/done\"><input name=\"a\"><input name=\"b\"><input name=\"c\">"
				+ "</form></body></html>");
		File home = Files.createTempDirectory("minuet").toFile();

		// The first run (another JVM: leaving the program ends it) types into a, b and c with two entries allowed.
		Process first = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "-Dmidlet.jad=" + System.getProperty("midlet.jad"),
				FirstRun.class.getName(), home.getPath(), web.url("/fill")).redirectErrorStream(true).start();
		String last = null;
		try (BufferedReader out = new BufferedReader(new InputStreamReader(first.getInputStream()))) {
			for (String line; (line = out.readLine()) != null;) {
				last = line.startsWith("fields ") ? line : last;
			}
		}
		assertEquals("the newest two came back in the first run", "fields [|d|g]", last);

		// Restart on the same record stores: the same two come back.
		Device.start(home, false);
		Device.idle();
		PageLoadScreen page = Forms.open(web.url("/fill"));
		assertEquals("[|d|g]", fields(page));
		// A new entry pushes out the oldest one left (b).
		type(page, 0, '5');
		assertEquals("[j||g]", fields(Forms.open(web.url("/fill"))));

		// Size 0 turns autofill off: nothing is offered, nothing typed is kept.
		setSize(0);
		page = Forms.open(web.url("/fill"));
		assertEquals("[||]", fields(page));
		type(page, 1, '6');
		assertEquals("[||]", fields(Forms.open(web.url("/fill"))));
	}

	static String fields(PageLoadScreen page) {
		return "[" + Forms.row(page, CanvasTextField.class, 0).value + "|" + Forms.row(page, CanvasTextField.class, 1).value + "|"
				+ Forms.row(page, CanvasTextField.class, 2).value + "]";
	}

	static void type(PageLoadScreen page, int field, char key) throws Exception {
		Forms.at(page, Forms.row(page, CanvasTextField.class, field).index);
		Device.key(page, key);
	}

	/** Sets the autofill size in the settings screen by its numeric field. */
	static void setSize(int size) throws Exception {
		Object before = Minuet.getCurrScreen();
		SettingsScreen settings = new SettingsScreen();
		Minuet.showNewScreen(settings);
		Device.screen(SettingsScreen.class);
		CanvasTextField field = (CanvasTextField) Device.field(settings, "maxAutofillField");
		settings.content.setCursor(field.index);
		Device.key(settings, -8);
		Device.key(settings, -8);
		Device.key(settings, (char) ('0' + size));
		Device.command(settings, "okCommand");
		Device.waitFor("the settings to close", () -> Minuet.getCurrScreen() == before);
		assertEquals(size, AppSettings.maxAutofill);
	}

	/** The first run: prints what the page offers after typing, then leaves the program (which saves). */
	public static final class FirstRun {
		public static void main(String[] args) throws Exception {
			Device.start(new File(args[0]), false);
			Device.command(Device.screen(unnamed.LanguageForm.class), "okCommand");
			Device.command(Device.screen(unnamed.LicenseScreen.class), "acceptCommand");
			Device.command(Device.screen(unnamed.SettingsForm.class), "okCommand");
			Device.waitFor("the home screen", () -> !(Minuet.getCurrScreen() instanceof unnamed.SettingsForm));
			Device.idle();
			setSize(2);
			PageLoadScreen page = Forms.open(args[1]);
			type(page, 0, '2');
			type(page, 1, '3');
			type(page, 2, '4');
			System.out.println("fields " + fields(Forms.open(args[1])));
			Minuet.exit();
			Thread.sleep(5000);
			System.out.println("still running");
			System.exit(0);
		}
	}
}
