/*
 * Walks the settings menu from entry 0 to 7, opening each screen with FIRE, returning with
 * Phone.backTo and checking that the cursor is unchanged before it moves down one. One UP from
 * where the loop ends lands on entry 6, the about form, which the select command then opens.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import Main.Minuet;

import Utils.Navigatable;

import harness.Device;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.AboutForm;
import unnamed.LanguageForm;
import unnamed.LicenseKeyForm;
import unnamed.MainMenuScreen;
import unnamed.OptionsScreen;
import unnamed.SettingsForm;
import unnamed.SettingsScreen;
import unnamed.BrowserSettingsScreen;
import unnamed.SystemInfo;

/** The settings menu: FIRE on each entry opens its screen, and the menu keeps its focus when shown again. */
public class MenuTest {

	@Test
	public void eachEntryOpensItsScreenAndTheFocusIsKept() throws Exception {
		Navigatable home = Phone.startAtHome();
		MainMenuScreen menu = Phone.menu(home, 0);
		// The array follows the menu order: element i is the screen that entry i opens.
		Class<?>[] screens = {LanguageForm.class, SettingsForm.class, SettingsScreen.class, SystemInfo.class,
				OptionsScreen.class, BrowserSettingsScreen.class, AboutForm.class, LicenseKeyForm.class};
		for (int entry = 0; entry < screens.length; entry++) {
			assertEquals(entry, menu.content.cursor);
			Device.gameKey(menu, Canvas.FIRE);
			Device.screen(screens[entry]);
			Phone.backTo(menu);
			// The menu must keep its cursor when shown again, not reset it to 0.
			assertEquals("focus kept on entry " + entry, entry, menu.content.cursor);
			Device.gameKey(menu, Canvas.DOWN);
		}
		// The select command opens the focused entry too.
		Device.gameKey(menu, Canvas.UP);
		// The DOWN after entry 7 does not wrap, so one UP gives 6.
		assertEquals(6, menu.content.cursor);
		Device.command(menu, "selectCommand");
		Device.screen(AboutForm.class);
		Phone.backTo(menu);
		Device.command(menu, "backCommand");
		// Back from the menu returns to the same home instance.
		Device.waitFor("the home screen", () -> Minuet.getCurrScreen() == home);
		assertSame(home, Minuet.getCurrScreen());
	}
}
