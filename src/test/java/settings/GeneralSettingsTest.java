package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Main.Minuet;

import Utils.Navigatable;

import harness.Device;
import harness.Web;

import java.util.Arrays;
import java.util.Map;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import unnamed.AppSettings;
import unnamed.Element;
import unnamed.Palette;
import unnamed.SettingsScreen;
import unnamed.CanvasTextField;
import unnamed.TextInputForm;
import unnamed.ToggleItem;

/**
 * The general settings screen: OK writes what changed and saves it, a second start uses it (full
 * screen, start screen with its home address, font, theme, cookies, history, autofill); cancel
 * discards; the reset-all button restores the defaults.
 */
public class GeneralSettingsTest {

	@Test
	public void okSavesTheChangesCancelDiscardsResetRestoresDefaults() throws Exception {
		Web web = new Web().page("/home", "text/html", "<html><body>Home page</body></html>");
		Navigatable home = Phone.startAtHome();
		int defaultFont = Font.getDefaultFont().getSize();
		assertEquals(defaultFont, AppSettings.fontSize);
		// Four addresses typed before (test data for the history list), oldest first.
		AppSettings.siteList.addAll(Arrays.asList("http://127.0.0.1/1", "http://127.0.0.1/2", "http://127.0.0.1/3", "http://127.0.0.1/4"));

		// Cancel discards.
		SettingsScreen screen = Phone.open(home, 2, SettingsScreen.class);
		Phone.fire(screen, item(screen, "fontLargeItem"));
		Phone.fire(screen, item(screen, "hideBarsOnItem"));
		assertTrue(((ToggleItem) item(screen, "fontLargeItem")).checked);
		Device.command(screen, "cancelCommand");
		Device.waitFor("the menu", () -> !(Minuet.getCurrScreen() instanceof SettingsScreen));
		assertEquals(defaultFont, AppSettings.fontSize);
		assertFalse(AppSettings.hideBars);

		// OK writes the changes.
		screen = Phone.open(home, 2, SettingsScreen.class);
		Phone.fire(screen, item(screen, "hideBarsOnItem"));          // full screen
		Phone.fire(screen, item(screen, "homePageItem"));        // start on the home page
		Phone.fire(screen, item(screen, "fontSmallItem"));    // small font
		Phone.fire(screen, item(screen, "themeItem3"));         // theme 3
		Phone.type(screen, item(screen, "maxCookiesField"), "30", 2);   // cookies kept at most
		Phone.fire(screen, item(screen, "storeCookiesItem"));     // do not save cookies
		Phone.fire(screen, item(screen, "acceptCookiesItem"));           // do not accept cookies
		assertEquals("the cookie rows go with the accept box", null, indexOf(screen, "maxCookiesField"));
		Phone.type(screen, item(screen, "historySizeField"), "2", 1);
		Phone.type(screen, item(screen, "maxAutofillField"), "5", 2);
		assertEquals("nothing written before OK", 8, AppSettings.listSize);
		Device.command(screen, "okCommand");
		Device.waitFor("the menu", () -> !(Minuet.getCurrScreen() instanceof SettingsScreen));
		assertTrue(AppSettings.hideBars);
		assertEquals(2, AppSettings.homeScreen);
		assertEquals(Font.SIZE_SMALL, AppSettings.fontSize);
		assertEquals(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight(), Palette.fontHeight);
		assertEquals(3, AppSettings.theme);
		assertEquals(0x0026264C, Palette.colorAccent);
		assertFalse(AppSettings.acceptCookies);
		assertFalse(AppSettings.storeCookies);
		assertEquals(30, AppSettings.maxCookies);
		assertEquals(2, AppSettings.listSize);
		assertEquals("shrinking trims the oldest", Arrays.asList("http://127.0.0.1/3", "http://127.0.0.1/4"), AppSettings.siteList);
		assertEquals(5, AppSettings.maxAutofill);

		// With the home page as start screen, the screen offers the home address (a three-line box).
		screen = Phone.open(home, 2, SettingsScreen.class);
		Phone.fire(screen, item(screen, "homeUrlField"));
		TextInputForm box = Device.screen(TextInputForm.class);
		assertEquals(AppSettings.homeUrl, ((TextField) Device.field(box, "inputField")).getString());
		((TextField) Device.field(box, "inputField")).setString(web.url("/home"));
		Device.command(box, "okCommand");
		Device.screen(SettingsScreen.class);
		Device.command(screen, "okCommand");
		Device.waitFor("the menu", () -> !(Minuet.getCurrScreen() instanceof SettingsScreen));
		assertEquals(web.url("/home"), AppSettings.homeUrl);

		Map<String, String> second = Phone.restart();
		assertEquals("PageLoadScreen", second.get("screen"));
		assertEquals("the start screen loads the home address", "/home", web.requests.get(0).uri);
		assertEquals("full screen: no bars", "true", second.get("barsHidden"));
		assertEquals(web.url("/home"), second.get("homeUrl"));
		assertEquals("" + Font.SIZE_SMALL, second.get("fontSize"));
		assertEquals("3", second.get("theme"));
		assertEquals("false", second.get("acceptCookies"));
		assertEquals("false", second.get("storeCookies"));
		assertEquals("30", second.get("maxCookies"));
		assertEquals("2", second.get("listSize"));
		assertEquals("[http://127.0.0.1/3, http://127.0.0.1/4]", second.get("siteList"));
		assertEquals("5", second.get("maxAutofill"));

		// Reset-all puts every value back to its default and shows them.
		screen = Phone.open(home, 2, SettingsScreen.class);
		Phone.fire(screen, item(screen, "resetButton"));
		assertEquals(defaultFont, AppSettings.fontSize);
		assertEquals(0, AppSettings.theme);
		assertEquals(0, AppSettings.homeScreen);
		assertFalse(AppSettings.hideBars);
		assertTrue(AppSettings.acceptCookies);
		assertTrue(AppSettings.storeCookies);
		assertEquals(99, AppSettings.maxCookies);
		assertEquals(8, AppSettings.listSize);
		assertEquals(99, AppSettings.maxAutofill);
		assertTrue(AppSettings.siteList.isEmpty());
		assertTrue(AppSettings.homeUrl.startsWith("http://www."));
		assertTrue(((ToggleItem) item(screen, "hideBarsOffItem")).checked);
		assertTrue(((ToggleItem) item(screen, "homeQuickListItem")).checked);
		assertTrue(((ToggleItem) item(screen, "themeItem0")).checked);
		assertEquals("8", ((CanvasTextField) item(screen, "historySizeField")).value);
		Device.command(screen, "backCommand");
		web.server.stop(0);
	}

	private static Element item(SettingsScreen screen, String name) {
		return (Element) Device.field(screen, name);
	}

	/** The row of a field's item, or null when the item is not in the list. */
	private static Integer indexOf(SettingsScreen screen, String name) {
		Element item = item(screen, name);
		return item != null && screen.content.getItem(item.index) == item ? item.index : null;
	}
}
