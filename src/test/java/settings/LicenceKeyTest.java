/*
 * Opens the licence key form from menu entry 7, gives it two keys that must be refused, and leaves
 * with cancel. It then finds the reminder thread by its stack frames and interrupts it so that the
 * same form appears at once. Each refused key must leave trialStart unchanged, keep the form
 * current, show the key in quotes in the text and leave the key box empty.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import Main.Minuet;

import Utils.Navigatable;

import harness.Device;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import unnamed.AppSettings;
import unnamed.FolderWatcher;
import unnamed.LicenseKeyForm;
import unnamed.MainMenuScreen;

/**
 * The licence key form, from the menu's last entry and from the trial reminder: it shows the days
 * left, refuses a key that is not valid with its message, and cancel leaves.
 */
public class LicenceKeyTest {

	@Test
	public void keysThatAreNotValidAreRefusedAndCancelLeaves() throws Exception {
		Navigatable home = Phone.startAtHome();
		long trialStart = AppSettings.trialStart;
		// trialStart is set at the first start, so zero would mean no trial had begun.
		assertNotEquals(0, trialStart);
		LicenseKeyForm form = Phone.open(home, 7, LicenseKeyForm.class);
		// Right after the first start 1000 days are left, and the text must show the number with a
		// space on each side.
		assertEquals(1000, AppSettings.getDaysLeft());
		assertTrue(text(form), text(form).contains(" 1000 "));

		// The empty key still shows in the text as two quote marks.
		for (String key : new String[] {"", "12345"}) {
			((TextField) Device.field(form, "keyField")).setString(key);
			Device.command(form, "okCommand");
			Device.idle();
			assertSame(form, Minuet.getCurrScreen());
			assertEquals("refused", trialStart, AppSettings.trialStart);
			assertTrue(text(form), text(form).contains("\"" + key + "\""));
			assertEquals("a new empty key box", "", ((TextField) Device.field(form, "keyField")).getString());
		}
		// The leave command is of type CANCEL, not BACK.
		assertEquals(Command.CANCEL, ((Command) Device.field(form, "cancelCommand")).getCommandType());
		Device.command(form, "cancelCommand");
		Device.screen(MainMenuScreen.class);
		Phone.backTo(home);

		// The trial reminder, woken early, shows the same form over the current screen.
		Thread watcher = null;
		// Scans every live thread for a frame of FolderWatcher; if more than one matches, the last
		// found is kept.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement frame : thread.getStackTrace()) {
				if (frame.getClassName().equals(FolderWatcher.class.getName())) {
					watcher = thread;
				}
			}
		}
		assertTrue("the reminder runs during the trial", watcher != null);
		// The interrupt is the only trigger; the form is then awaited through Device.screen.
		watcher.interrupt();
		LicenseKeyForm reminder = Device.screen(LicenseKeyForm.class);
		assertTrue(text(reminder), text(reminder).contains(" 1000 "));
		Device.command(reminder, "cancelCommand");
		// Cancel from the reminder returns to the screen it covered, here the home screen.
		Device.waitFor("the home screen", () -> Minuet.getCurrScreen() == home);
	}

	/**
	 * A newline follows each StringItem so that a contains check cannot match text that spans two
	 * items.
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
}
