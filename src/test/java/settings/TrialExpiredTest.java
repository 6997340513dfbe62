/*
 * A child JVM runs OldTrial, which walks the first-run screens on a fresh folder, sets the stored
 * trial start to 1001 days ago and saves it. This JVM then starts the program on that same folder
 * and checks the form it lands on, its commands and its text. It also checks that no thread runs
 * FolderWatcher code, that a wrong key keeps the form and trial start unchanged, and that Exit
 * sets the exiting flag.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import Main.Minuet;

import harness.Device;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import unnamed.AppSettings;
import unnamed.FolderWatcher;
import unnamed.LicenseKeyForm;
import unnamed.SettingsStore;

/**
 * A trial that started more than 1000 days ago has expired: the program starts on the "Demo
 * Expired" form, which shows 0 days left, refuses a key that is not valid and offers only Exit.
 */
public class TrialExpiredTest {
	/**
	 * Milliseconds in a day, 86,400,000; the long literal keeps 1001 * DAY, about 86.5 billion,
	 * from overflowing int.
	 */
	static final long DAY = 24L * 3600 * 1000;

	@Test
	public void anExpiredTrialStartsOnTheDemoExpiredForm() throws Exception {
		File home = Files.createTempDirectory("minuet").toFile();
		// A separate JVM starts with fresh static state, and it gets this JVM's class path and
		// midlet.jad so it runs the same MIDlet.
		Process first = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "-Dmidlet.jad=" + System.getProperty("midlet.jad"),
				OldTrial.class.getName(), home.getPath()).inheritIO().start();
		// Exit code 0 shows that OldTrial reached System.exit(0) after saving; an uncaught
		// exception would end it with a nonzero code.
		assertEquals(0, first.waitFor());

		Device.start(home, false);
		LicenseKeyForm form = Device.screen(LicenseKeyForm.class);
		assertEquals("Demo Expired", form.getTitle());
		// Shows that the backdated start was read back from the store and not replaced by a new
		// trial.
		assertTrue(AppSettings.trialStart < System.currentTimeMillis() - 1000 * DAY);
		assertEquals(0, AppSettings.getDaysLeft());
		assertTrue(AppSettings.isExpired());
		// The spaces keep a count such as 10 or 100 from matching.
		assertTrue(text(form), text(form).contains(" 0 "));
		assertTrue(text(form), text(form).contains("Minuet Browser (Web browser for phones) 1.0.0"));
		HashSet<Integer> types = new HashSet<>();
		for (Command command : Phone.commands(form)) {
			types.add(command.getCommandType());
		}
		// Comparing sets ignores command order and duplicates.
		assertEquals(new HashSet<>(Arrays.asList(Command.EXIT, Command.OK)), types);
		assertNull(Device.field(form, "cancelCommand"));
		// Scans the frames of every live thread at this moment.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement frame : thread.getStackTrace()) {
				assertFalse("no trial reminder once expired", frame.getClassName().equals(FolderWatcher.class.getName()));
			}
		}

		// Kept so the check after OK can show that a rejected key leaves the trial start
		// unchanged.
		long trialStart = AppSettings.trialStart;
		((TextField) Device.field(form, "keyField")).setString("12345");
		Device.command(form, "okCommand");
		Device.idle();
		assertSame(form, Minuet.getCurrScreen());
		assertEquals(trialStart, AppSettings.trialStart);
		// The form repeats the rejected key in quotes.
		assertTrue(text(form), text(form).contains("\"12345\""));

		Device.command(form, "exitCommand");
		assertTrue(Minuet.exiting);
	}

	/**
	 * Joins the text of StringItem entries only, one per line; other item types are skipped.
	 */
	private static String text(LicenseKeyForm form) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < form.size(); i++) {
			if (form.get(i) instanceof StringItem) {
				text.append(((StringItem) form.get(i)).getText()).append('\n');
			}
		}
		return text.toString();
	}

	/** A first start whose stored trial began 1001 days ago (test data written through the program's own store). */
	public static final class OldTrial {
		public static void main(String[] args) throws Exception {
			Phone.startAtHome(new File(args[0]));
			// One day past the 1000-day limit that the test checks.
			AppSettings.trialStart = System.currentTimeMillis() - 1001 * DAY;
			SettingsStore.saveSettings();
			System.exit(0);
		}
	}
}
