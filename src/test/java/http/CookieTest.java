package http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Main.Minuet;

import harness.Device;
import harness.Web;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.CookieStore;
import unnamed.PageLoadScreen;
import unnamed.SettingsScreen;
import unnamed.SiteListView;
import unnamed.SystemInfo;
import unnamed.CanvasTextField;
import unnamed.ToggleItem;

/** Cookies from Set-Cookie headers: kept, sent back, saved over a restart, and the settings and rules that govern them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CookieTest {
	private static Web web;
	/** Set-Cookie values the next request for /set.html gets. */
	private static final List<String> toSet = new CopyOnWriteArrayList<>();
	private static byte[] dot;

	@BeforeClass
	public static void serve() throws Exception {
		web = new Web();
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(3, 2, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		dot = png.toByteArray();
		web.handle("/set.html", exchange -> {
			for (String cookie : toSet) {
				exchange.getResponseHeaders().add("Set-Cookie", cookie);
			}
			toSet.clear();
			Web.reply(exchange, 200, "text/html", "<html><body><p>Set</p></body></html>".getBytes(StandardCharsets.UTF_8));
		});
		web.handle("/dot.png", exchange -> Web.reply(exchange, 200, "image/png", dot));
		for (String path : new String[] {"/see.html", "/shop/cart.html", "/news.html"}) {
			web.page(path, "text/html", "<html><body><p>Page</p></body></html>");
		}
	}

	/** Sets the given cookies through one response. */
	private static void set(String... cookies) throws Exception {
		toSet.addAll(List.of(cookies));
		Browse.open(web.url("/set.html"));
	}

	/** The cookies a request for the path carries, sorted, or null when it has no Cookie header. */
	private static String sent(String path) throws Exception {
		Browse.open(web.url(path));
		return sorted(web.last().headers.getFirst("Cookie"));
	}

	private static String sorted(String header) {
		return header == null ? null : String.join("; ", new TreeSet<>(List.of(header.split("; "))));
	}

	/**
	 * A first run takes two cookies from a page, sends them back and exits (saving is on by
	 * default); the next start on the same record stores still sends them, each only under its
	 * path.
	 */
	@Test
	public void a_keptOverRestartAndSentBack() throws Exception {
		toSet.addAll(List.of("session=abc; Path=/", "pref=dark; Path=/shop"));
		File home = Files.createTempDirectory("minuet").toFile();
		Process first = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "-Dmidlet.jad=" + System.getProperty("midlet.jad"),
				FirstRun.class.getName(), home.getPath(), web.url("")).inheritIO().start();
		assertTrue("the first run ended", first.waitFor(90, TimeUnit.SECONDS));
		assertEquals(0, first.exitValue());
		assertEquals("pref=dark; session=abc", sorted(web.last().headers.getFirst("Cookie")));

		Device.start(home, false);
		Device.screen(SiteListView.class);
		assertEquals("pref=dark; session=abc", sent("/shop/cart.html"));
		assertEquals("session=abc", sent("/news.html"));
	}

	/** The first run: sets up, takes the cookies, visits the shop, then exits the way the user does. */
	public static final class FirstRun {
		public static void main(String[] args) throws Exception {
			Browse.startAtHome(new File(args[0]));
			Browse.open(args[1] + "/set.html");
			Browse.open(args[1] + "/shop/cart.html");
			Device.command(Browse.current(), "exitCommand");
			// The exit screen saves the settings and cookies, then shows its last title.
			Device.waitFor("the saves on exit", () -> Minuet.splash != null && Minuet.exiting && String.valueOf(Minuet.splash.getTitle()).endsWith("!"));
			System.exit(0);
		}
	}

	/**
	 * The maximum count (a new cookie takes the last place when the store is full), expiry
	 * (Max-Age in seconds, Max-Age=0 deletes, past expires dates, one with a two-digit year),
	 * Secure over plain http, and accepting turned off.
	 */
	@Test
	public void b_rules() throws Exception {
		cookieSettings(false, "3");
		set("a1=1", "a2=2", "a3=3");
		assertEquals(3, CookieStore.size());
		assertEquals("a3=3; session=abc", sent("/see.html"));
		cookieSettings(false, "99");

		long setAt = System.currentTimeMillis();
		set("brief=1; Max-Age=4", "gone=1; Max-Age=0", "old=1; expires=Thu, 01 Jan 1998 00:00:00 GMT",
				"old2=1; expires=Wednesday, 09-Nov-99 23:12:40 GMT", "tok=1; Secure", "keep=1");
		assertEquals("a3=3; brief=1; keep=1; session=abc", sent("/see.html"));
		Thread.sleep(Math.max(0, setAt + 4500 - System.currentTimeMillis()));
		set("session=abc; Max-Age=0");
		assertEquals("a3=3; keep=1", sent("/see.html"));

		cookieSettings(true, null);
		set("late=1");
		assertNull(sent("/see.html"));
		cookieSettings(true, null);
		assertEquals("a3=3; keep=1", sent("/see.html"));
	}

	/**
	 * The cookie settings in the settings menu: press the accept check box when asked, type the
	 * maximum count when given, and save.
	 */
	private static void cookieSettings(boolean toggleAccept, String max) throws Exception {
		SettingsScreen settings = Browse.menu(2, SettingsScreen.class);
		if (toggleAccept) {
			Browse.press(settings, (ToggleItem) Device.field(settings, "acceptCookiesItem"));
		}
		if (max != null) {
			Browse.type(settings, (CanvasTextField) Device.field(settings, "maxCookiesField"), max);
		}
		Device.command(settings, "okCommand");
		Browse.leaveMenu();
	}

	/**
	 * System info shows the received bytes (of pages and pictures), memory, the cookie count and
	 * platform properties; its reset command zeroes the byte count, its clear command removes
	 * every cookie, and a maximum count of 0 then keeps none while pages still load.
	 */
	@Test
	public void c_systemInfo() throws Exception {
		SystemInfo info = Browse.menu(3, SystemInfo.class);
		assertTrue(CookieStore.size() > 0);
		String text = Browse.text(info);
		assertTrue(text, text.matches("(?s)Rx Bytes Count: [1-9][0-9]*\nTotal RAM: [0-9]+\nFree RAM: [0-9]+\nUsed RAM: [0-9]+\n"
				+ "Cookies: " + CookieStore.size() + "\nPlatform: MicroEmulator-2.0\nEncoding: UTF-8\n.*"));

		Device.command(info, "resetBytesCommand");
		Device.idle();
		assertTrue(Browse.text(info), Browse.text(info).startsWith("Rx Bytes Count: 0\n"));
		Device.command(info, "clearCookiesCommand");
		Device.idle();
		assertTrue(Browse.text(info), Browse.text(info).contains("\nCookies: 0\n"));

		Device.command(info, "backCommand");
		Browse.leaveMenu();
		assertNull(sent("/see.html"));
		Browse.open(web.url("/dot.png"));
		int length = "<html><body><p>Page</p></body></html>".length() + dot.length;
		info = Browse.menu(3, SystemInfo.class);
		assertTrue(Browse.text(info), Browse.text(info).startsWith("Rx Bytes Count: " + length + "\n"));

		Device.command(info, "backCommand");
		Browse.leaveMenu();
		cookieSettings(false, "0");
		set("none=1");
		assertEquals(0, CookieStore.size());
		assertEquals("Set", Browse.text((PageLoadScreen) Browse.current()).trim());
	}
}
