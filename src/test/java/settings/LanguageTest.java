/*
 * Selects the third language entry, checks that it is stored as a code, restarts, and checks that
 * both the code and the form's selected index are kept. Choosing index 0 then stores the empty
 * string, which a further restart also reads back.
 */
package settings;

import static org.junit.Assert.assertEquals;

import Utils.Navigatable;

import harness.Device;

import java.util.Map;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.Test;

import unnamed.AppSettings;
import unnamed.LanguageForm;

/** The language form stores the chosen code, which a second start keeps; Auto stores "". */
public class LanguageTest {

	@Test
	public void chosenLanguageIsStoredAndKeptAfterARestart() throws Exception {
		Navigatable home = Phone.startAtHome();
		LanguageForm form = Phone.open(home, 0, LanguageForm.class);
		ChoiceGroup choice = (ChoiceGroup) Device.field(form, "languageChoice");
		// Index 0 is Auto at the first start.
		assertEquals("Auto is chosen at first", 0, choice.getSelectedIndex());
		assertEquals("Indonesia (ID)", choice.getString(2));
		choice.setSelectedIndex(2, true);
		Device.command(form, "okCommand");
		// OK leaves the form for the menu, so the wait is on the screen type.
		Device.waitFor("the menu again", () -> !(Main.Minuet.getCurrScreen() instanceof LanguageForm));
		assertEquals("id-ID", AppSettings.localeSetting);

		Map<String, String> second = Phone.restart();
		assertEquals("id-ID", second.get("localeSetting"));
		// The restart reports the selected index as the string "2".
		assertEquals("the form shows the kept choice", "2", second.get("languageChoice"));

		form = Phone.open(home, 0, LanguageForm.class);
		choice = (ChoiceGroup) Device.field(form, "languageChoice");
		assertEquals(2, choice.getSelectedIndex());
		choice.setSelectedIndex(0, true);
		Device.command(form, "okCommand");
		Device.waitFor("the menu again", () -> !(Main.Minuet.getCurrScreen() instanceof LanguageForm));
		assertEquals("", AppSettings.localeSetting);
		// A second restart, so the empty value is read back from what was saved.
		assertEquals("", Phone.restart().get("localeSetting"));
	}
}
