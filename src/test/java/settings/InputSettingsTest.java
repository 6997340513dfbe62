/*
 * Checks that the input form's two choices change another screen. Before the change the general
 * settings list has its scroll bar at the right edge and a number row edits without leaving the
 * screen. After mode 2 and the left side are chosen, the bar sits at x 0 and the same row opens a
 * text input form whose value is written back. A restart then reports both stored values.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import Main.Minuet;

import Utils.Navigatable;

import harness.Device;

import java.util.Map;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import unnamed.AppSettings;
import unnamed.Element;
import unnamed.ScrollBar;
import unnamed.SettingsForm;
import unnamed.SettingsScreen;
import unnamed.CanvasTextField;
import unnamed.TextInputForm;

/** The input settings: the key-input mode and the scroll-bar side are stored and take effect. */
public class InputSettingsTest {

	@Test
	public void textBoxModeAndLeftScrollBarAreStoredAndTakeEffect() throws Exception {
		Navigatable home = Phone.startAtHome();

		// As first set up: keypad mode, bar at the right, a number field edits in place.
		SettingsScreen general = Phone.open(home, 2, SettingsScreen.class);
		ScrollBar bar = (ScrollBar) Device.field(general.content, "scrollBar");
		// At the right edge the bar's x is the list width minus the bar width.
		assertEquals("bar at the right edge", general.content.width - bar.barWidth, bar.barX);
		Phone.fire(general, (Element) Device.field(general, "historySizeField"));
		// The settings screen is still current: in mode 0 the number row opens no separate form.
		assertSame(general, Minuet.getCurrScreen());
		Phone.backTo(home);

		SettingsForm form = Phone.open(home, 1, SettingsForm.class);
		ChoiceGroup mode = (ChoiceGroup) Device.field(form, "modeChoice");
		ChoiceGroup side = (ChoiceGroup) Device.field(form, "scrollBarChoice");
		assertEquals(0, mode.getSelectedIndex());
		// At the first start the side choice is at index 1, the right; index 0, chosen below,
		// gives scrollBarRight false.
		assertEquals(1, side.getSelectedIndex());
		mode.setSelectedIndex(2, true);
		side.setSelectedIndex(0, true);
		Device.command(form, "okCommand");
		Device.waitFor("the menu again", () -> !(Minuet.getCurrScreen() instanceof SettingsForm));
		assertEquals(2, AppSettings.inputMode);
		assertEquals(false, AppSettings.scrollBarRight);

		// Opened again so that the list lays out its bar with the new side.
		SettingsScreen again = Phone.open(home, 2, SettingsScreen.class);
		bar = (ScrollBar) Device.field(again.content, "scrollBar");
		assertEquals("bar at the left edge", 0, bar.barX);
		CanvasTextField history = (CanvasTextField) Device.field(again, "historySizeField");
		Phone.fire(again, history);
		TextInputForm box = Device.screen(TextInputForm.class);
		// The box starts with the row's current value.
		assertEquals("8", ((TextField) Device.field(box, "inputField")).getString());
		((TextField) Device.field(box, "inputField")).setString("5");
		Device.command(box, "okCommand");
		Device.waitFor("the settings screen again", () -> Minuet.getCurrScreen() == again);
		assertEquals("5", history.value);
		// The screen's own historySize field holds the new value as an Integer, so it equals the
		// boxed 5.
		assertEquals(5, Device.field(again, "historySize"));
		Phone.backTo(home);

		Map<String, String> second = Phone.restart();
		assertEquals("2", second.get("inputMode"));
		assertEquals("false", second.get("scrollBarRight"));
	}
}
