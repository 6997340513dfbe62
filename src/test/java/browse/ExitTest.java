package browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Main.Minuet;

import Utils.Navigatable;

import harness.Device;
import harness.Web;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import unnamed.AppSettings;
import unnamed.BrowserPage;
import unnamed.ConfirmScreen;
import unnamed.Element;
import unnamed.LanguageForm;
import unnamed.LicenseScreen;
import unnamed.PageLoadScreen;
import unnamed.SettingsForm;
import unnamed.CanvasTextField;

/**
 * Back from the last screen asks to exit, and its first choice exits: settings, cookies and
 * autofill data are saved on the way out, so a second start has them. The program ends here, so
 * this is a test class of its own.
 */
public class ExitTest {
	static final String FORM = "<html><body><form action=\"/done\"><input type=\"text\" name=\"q\"></form></body></html>";

	@Test
	public void backFromTheLastScreenExitsAndSaves() throws Exception {
		Web web = new Web();
		web.handle("/form.html", exchange -> {
			exchange.getResponseHeaders().add("Set-Cookie", "sid=abc123; Max-Age=3600; Path=/");
			Web.reply(exchange, 200, "text/html", FORM.getBytes(StandardCharsets.UTF_8));
		});
		File home = Files.createTempDirectory("minuet").toFile();
		Device.start(home, false);
		Device.command(Device.screen(LanguageForm.class), "okCommand");
		Device.command(Device.screen(LicenseScreen.class), "acceptCommand");
		Device.command(Device.screen(SettingsForm.class), "okCommand");
		Device.waitFor("the home screen", () -> !(Minuet.getCurrScreen() instanceof SettingsForm));
		Device.idle();

		// A page that sets a cookie and has a field: typing in it makes an autofill entry, and
		// showing it adds to the received byte count of the settings.
		String url = web.url("/form.html");
		Minuet.showNewScreen(new PageLoadScreen(new BrowserPage(url, url)));
		PageLoadScreen page = Browse.newPage(null);
		CanvasTextField field = (CanvasTextField) Browse.rows(page).stream().filter(e -> e instanceof CanvasTextField).findFirst().get();
		Browse.moveTo(page, field);
		Browse.type(page, field, "b");
		assertEquals(1, Minuet.getTabsList().length);

		// The page is the last screen: Back asks, and the first choice exits.
		Device.command(page, "backCommand");
		ConfirmScreen confirm = Device.screen(ConfirmScreen.class);
		Browse.fire(confirm, (Element) Device.field(confirm, "firstButton"));
		Device.waitFor("the MIDlet to end", () -> (Boolean) Device.field(Minuet.getInstance(), "destroyed"));
		assertTrue(Minuet.exiting);

		// A second start on the same record stores.
		Process again = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "-Dmidlet.jad=" + System.getProperty("midlet.jad"),
				Restart.class.getName(), home.getPath(), url).redirectErrorStream(true).start();
		String last = null;
		try (BufferedReader out = new BufferedReader(new InputStreamReader(again.getInputStream()))) {
			for (String line; (line = out.readLine()) != null;) {
				last = line;
			}
		}
		assertEquals("usage " + FORM.length() + " field b", last);
		assertTrue("the cookie came back", web.last().headers.getFirst("Cookie").contains("sid=abc123"));
	}

	/** The second start: prints the saved received byte count and the field of the form page as it shows again. */
	public static final class Restart {
		public static void main(String[] args) throws Exception {
			Device.start(new File(args[0]), false);
			Device.idle();
			long usage = AppSettings.rxBytes;
			Minuet.showNewScreen(new PageLoadScreen(new BrowserPage(args[1], args[1])));
			PageLoadScreen page = Browse.newPage(null);
			for (Element row : Browse.rows(page)) {
				if (row instanceof CanvasTextField) {
					System.out.println("usage " + usage + " field " + ((CanvasTextField) row).value);
				}
			}
			System.exit(0);
		}
	}
}
