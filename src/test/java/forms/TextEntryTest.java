package forms;

import static org.junit.Assert.assertEquals;

import Main.Minuet;

import harness.Device;
import harness.Web;

import java.lang.reflect.Method;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import unnamed.AppSettings;
import unnamed.MenuButton;
import unnamed.PageLoadScreen;
import unnamed.SettingsForm;
import unnamed.SettingsScreen;
import unnamed.CanvasTextField;
import unnamed.TextInputForm;

/** Job 2: typing into text, password and numeric fields on the keypad, and through the text box in input mode 2. */
public class TextEntryTest {

	@Test
	public void keypadThenTextBox() throws Exception {
		Web web = new Web();
		web.page("/done", "text/html", "<html><body>Done</body></html>");
		web.page("/login", "text/html", "<html><body><form action=\"/done\" method=\"post\">"
				+ "<input name=\"user\" maxlength=\"4\"><input type=\"password\" name=\"pw\">"
				+ "<input type=\"submit\" value=\"Go\"></form></body></html>");
		Device.startAtHome();
		PageLoadScreen page = Forms.open(web.url("/login"));
		CanvasTextField user = Forms.row(page, CanvasTextField.class, 0);
		CanvasTextField pw = Forms.row(page, CanvasTextField.class, 1);

		// Mode 0: a held key cycles through its letters (one step a repeat, 750 ms); a tap types
		// the first letter; the clear key deletes.
		Forms.at(page, user.index);
		page.keyPressed('2');
		Thread.sleep(1100);
		page.keyReleased('2');
		Device.idle();
		assertEquals("b", user.value);
		Device.key(page, '2');
		Device.key(page, '3');
		Device.key(page, -8);
		assertEquals("ba", user.value);
		// Full at maxlength 4: a fifth key types nothing.
		Device.key(page, '9');
		Device.key(page, '0');
		Device.key(page, '4');
		assertEquals("baw ", user.value);

		Forms.at(page, pw.index);
		Device.key(page, '7');
		Device.key(page, '4');
		assertEquals("pg", pw.value);
		Method shown = CanvasTextField.class.getDeclaredMethod("getDisplayText");
		shown.setAccessible(true);
		assertEquals("**", shown.invoke(pw));

		// A numeric field (the autofill size in the settings) types digits only.
		SettingsScreen settings = new SettingsScreen();
		Minuet.showNewScreen(settings);
		Device.screen(SettingsScreen.class);
		CanvasTextField size = (CanvasTextField) Device.field(settings, "maxAutofillField");
		settings.content.setCursor(size.index);
		Device.key(settings, -8);
		Device.key(settings, -8);
		Device.key(settings, '*');
		Device.key(settings, '4');
		Device.key(settings, '2');
		assertEquals("42", size.value);
		Device.command(settings, "okCommand");
		Device.waitFor("the page again", () -> Minuet.getCurrScreen() == page);
		assertEquals(42, AppSettings.maxAutofill);

		// Mode 2, chosen in the settings form: FIRE on a field opens the text box, and its OK puts the text back.
		inputMode(page, 2);
		Forms.fire(page, user);
		TextInputForm box = Device.screen(TextInputForm.class);
		TextField input = (TextField) Device.field(box, "inputField");
		assertEquals("baw ", input.getString());
		input.setString("zed");
		// The program is paused and resumed (a call): the box keeps its one field and the text.
		Minuet.getInstance().startApp();
		Device.idle();
		assertEquals(1, box.size());
		Device.command(box, "okCommand");
		Device.waitFor("the page again", () -> Minuet.getCurrScreen() == page);
		assertEquals("zed", user.value);
		// Back on the keypad, typing goes on at the end of that shorter text.
		inputMode(page, 0);
		Device.key(page, '2');
		assertEquals("zeda", user.value);

		Forms.fire(page, Forms.row(page, MenuButton.class, "Go"));
		assertEquals("user=zeda&pw=pg", Forms.request(web, "/done").body);
		Forms.loaded(page);
	}

	/** Chooses the text input mode in the settings form, which goes back to the page. */
	private static void inputMode(PageLoadScreen page, int mode) throws Exception {
		SettingsForm modes = new SettingsForm(true);
		Minuet.showNewScreen(modes);
		Device.screen(SettingsForm.class);
		((ChoiceGroup) Device.field(modes, "modeChoice")).setSelectedIndex(mode, true);
		Device.command(modes, "okCommand");
		Device.waitFor("the page again", () -> Minuet.getCurrScreen() == page);
	}
}
