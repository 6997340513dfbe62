/*
 * Checks the browser settings screen in three passes: changes that are cancelled leave AppSettings
 * as it was, changes that are saved reach AppSettings, and a restart reads the saved values back.
 * Rows are found by field name and activated with Phone.fire. The user agent is edited through a
 * separate text input form, which must hand control back to the same screen before the next row is
 * fired.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Main.Minuet;

import Utils.Navigatable;

import harness.Device;

import java.util.Map;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

import unnamed.AppSettings;
import unnamed.Element;
import unnamed.BrowserSettingsScreen;
import unnamed.CanvasTextField;
import unnamed.TextInputForm;

/** The browser settings screen: save writes image loading, fit, keep-alive, user agent and security; back discards. */
public class BrowserSettingsTest {

	@Test
	public void saveWritesTheChangesBackDiscardsThem() throws Exception {
		Navigatable home = Phone.startAtHome();
		// Captured before any change so that the emptied agent box can be compared with it; at the
		// first start the short and full agent strings are equal.
		String defaultAgent = AppSettings.userAgent;
		assertEquals(defaultAgent, AppSettings.userAgentFull);

		BrowserSettingsScreen screen = Phone.open(home, 5, BrowserSettingsScreen.class);
		Phone.fire(screen, item(screen, "loadImagesOnRequestItem"));
		Phone.fire(screen, item(screen, "securityRequiredItem"));
		Device.command(screen, "cancelCommand");
		Device.waitFor("the menu", () -> !(Minuet.getCurrScreen() instanceof BrowserSettingsScreen));
		// 1 is the image mode at the first start, and the cancelled pass must leave it.
		assertEquals(1, AppSettings.imageLoadMode);
		assertFalse(AppSettings.endToEndRequired);

		screen = Phone.open(home, 5, BrowserSettingsScreen.class);
		Phone.fire(screen, item(screen, "loadImagesItem"));   // image loading mode 0
		Phone.fire(screen, item(screen, "fitImagesOffItem"));     // do not fit images
		Phone.fire(screen, item(screen, "keepAliveOffItem"));      // no keep-alive
		Phone.fire(screen, item(screen, "securityRequiredItem"));
		// An emptied agent box gives the default back; a typed one is kept.
		enterAgent(screen, "");
		assertEquals(defaultAgent, ((CanvasTextField) item(screen, "userAgentField")).value);
		enterAgent(screen, "TestAgent/1.0");
		// Still 1 here: the changes so far live only in the screen's rows until save.
		assertEquals(1, AppSettings.imageLoadMode);
		Device.command(screen, "saveCommand");
		Device.waitFor("the menu", () -> !(Minuet.getCurrScreen() instanceof BrowserSettingsScreen));
		assertEquals(0, AppSettings.imageLoadMode);
		assertFalse(AppSettings.fitImages);
		assertFalse(AppSettings.keepAlive);
		assertTrue(AppSettings.endToEndRequired);
		assertEquals("TestAgent/1.0", AppSettings.userAgentFull);

		// The restart's map holds every value as a string, so numbers and booleans are compared in
		// text form.
		Map<String, String> second = Phone.restart();
		assertEquals("0", second.get("imageLoadMode"));
		assertEquals("false", second.get("fitImages"));
		assertEquals("false", second.get("keepAlive"));
		assertEquals("true", second.get("endToEndRequired"));
		assertEquals("TestAgent/1.0", second.get("userAgentFull"));
	}

	private static void enterAgent(BrowserSettingsScreen screen, String text) throws Exception {
		// Firing the agent row opens a TextInputForm instead of editing in place.
		Phone.fire(screen, item(screen, "userAgentField"));
		TextInputForm box = Device.screen(TextInputForm.class);
		((TextField) Device.field(box, "inputField")).setString(text);
		Device.command(box, "okCommand");
		// Compares the instance, so a new settings screen would not end the wait.
		Device.waitFor("the settings screen", () -> Minuet.getCurrScreen() == screen);
		// Shown again, the screen rebuilds its rows and commands.
		Device.idle();
	}

	/**
	 * An unbuilt row reads as null, and the cast passes null through.
	 */
	private static Element item(BrowserSettingsScreen screen, String name) {
		return (Element) Device.field(screen, name);
	}
}
