/*
 * Drives the about form through the harness: it starts at home, opens menu entry 6, joins the text
 * of every StringItem and checks it for the name and version, then opens the licence screen and
 * leaves both screens with Back. Each step moves screens only through named commands and waits on
 * Minuet's current screen, so a check runs only after its screen is shown.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Main.Minuet;

import Utils.Navigatable;

import harness.Device;

import java.util.Arrays;
import java.util.HashSet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import unnamed.AboutForm;
import unnamed.LicenseScreen;
import unnamed.TextLabel;

/** The about form shows the name, version and description; its licence command shows the licence text. */
public class AboutTest {

	@Test
	public void aboutShowsNameVersionDescriptionAndTheLicence() throws Exception {
		Navigatable home = Phone.startAtHome();
		// Entry 6 of the settings menu is the about form, the same order that MenuTest's screen
		// list gives.
		AboutForm about = Phone.open(home, 6, AboutForm.class);
		// Only StringItems are joined, with no separator, so the checks below look for whole
		// phrases in the visible strings.
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < about.size(); i++) {
			if (about.get(i) instanceof StringItem) {
				text.append(((StringItem) about.get(i)).getText());
			}
		}
		assertTrue(text.toString(), text.toString().contains("Minuet Browser (Web browser for phones)"));
		// The leading space requires the version to stand apart from the text before it.
		assertTrue(text.toString(), text.toString().contains(" 1.0.0"));
		assertEquals("1.0.0", Minuet.version);

		Device.command(about, "moreCommand");
		LicenseScreen licence = Device.screen(LicenseScreen.class);
		// The first row of the licence list is a TextLabel holding the start of the text.
		assertTrue(((TextLabel) licence.content.getItem(0)).text.startsWith("End User License"));
		// Accepted at the first start: Exit and Back, no Accept.
		assertEquals(new HashSet<>(Arrays.asList(Command.EXIT, Command.BACK)), types(licence));
		Device.command(licence, "backCommand");
		// Compares the instance, so Back must return to the same about form and not a new one.
		Device.waitFor("the about form", () -> Minuet.getCurrScreen() == about);
		Device.command(about, "backCommand");
		Device.waitFor("the menu", () -> !(Minuet.getCurrScreen() instanceof AboutForm));
	}

	/**
	 * Collects command types, not the commands, so the set check ignores order and repeated types.
	 */
	private static HashSet<Integer> types(Object screen) throws Exception {
		HashSet<Integer> types = new HashSet<>();
		for (Command command : Phone.commands(screen)) {
			types.add(command.getCommandType());
		}
		return types;
	}
}
