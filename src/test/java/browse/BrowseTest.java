package browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import Main.Minuet;

import Utils.Navigatable;

import Views.View;

import harness.Device;
import harness.Web;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.AppSettings;
import unnamed.BrowserScreen;
import unnamed.PageLoadScreen;
import unnamed.CanvasTextField;

/** The browsing jobs, each the way a user does it, on pages from a server on 127.0.0.1. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BrowseTest {
	/**
	 * Its requests list and last() are what the tests count and read to see which addresses were
	 * fetched.
	 */
	static Web web;

	@BeforeClass
	public static void start() throws Exception {
		web = new Web();
		web.page("/", "text/html", "<html><head><title>Typed</title></head><body>The typed page</body></html>");
		web.page("/one.html", "text/html", "<html><title>One</title>first</html>");
		web.page("/two.html", "text/html", "<html><title>Two</title>second</html>");
		// A 302 with only a Location header; job3 starts here, so the page it shows proves the
		// redirect was followed.
		web.handle("/start", exchange -> {
			exchange.getResponseHeaders().set("Location", "/shown/page.html");
			Web.reply(exchange, 302, null, new byte[0]);
		});
		// The page names its own base URL, with the port filled in at request time, because the
		// server's port is not known when SHOWN is built.
		web.handle("/shown/page.html", exchange -> {
			// Half the page, a pause, then the rest: the status bar shows the progress meanwhile.
			byte[] body = SHOWN.replace("PORT", String.valueOf(web.server.getAddress().getPort())).getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/html");
			// The full length is sent first; then half is written, a 1.5 s pause follows, then the
			// rest. That gives job3 a window in which the load is under way but not done.
			exchange.sendResponseHeaders(200, body.length);
			try (java.io.OutputStream out = exchange.getResponseBody()) {
				out.write(body, 0, body.length / 2);
				out.flush();
				Thread.sleep(1500);
				out.write(body, body.length / 2, body.length - body.length / 2);
			} catch (InterruptedException e) {
				// The interruption is rethrown as the IOException this handler passes on.
				throw new java.io.IOException(e);
			}
		});
		// The page lies two directories deep, so each href form resolves against a different part
		// of its address: rel.html to /dir/sub/rel.html, ../up.html to /dir/up.html. With the
		// leading http: cut off, the Server link is scheme-relative.
		web.page("/dir/sub/links.html", "text/html", "<html><title>Links</title><p><a href=\"rel.html\">Relative</a> <a href=\"/abs.html\">Absolute</a> <a href=\"../up.html\">Up</a> <a href=\"#top\">Here</a>"
				+ " <a href=\"" + web.url("/other.html").substring("http:".length()) + "\">Server</a></p></html>");
		// The two frames become rows named by frame name. menu.html resolves against /dir/ and is
		// never fetched; main points to /one.html, which job5 opens.
		web.page("/dir/frames.html", "text/html", "<html><head><title>Frames</title></head><frameset cols=\"30%,70%\"><frame name=\"menu\" src=\"menu.html\"><frame name=\"main\" src=\"/one.html\"></frameset></html>");
		web.page("/tab1.html", "text/html", "<html><title>Tab one</title></html>");
		web.page("/tab2.html", "text/html", "<html><title>Tab two</title></html>");
		web.page("/plain.txt", "text/plain", "first line\nsecond line\n\nfourth line");
		// A real PNG of 7 by 5 pixels, so rules_contentTypesAndUnreachableHost can check the
		// decoded width.
		web.handle("/picture.png", exchange -> Web.reply(exchange, 200, "image/png", png(7, 5)));
		// Only the application/zip type matters to the test, not the few body bytes.
		web.handle("/file.zip", exchange -> Web.reply(exchange, 200, "application/zip", new byte[] {80, 75, 3, 4}));
		// A refresh after one second to /refreshed.html, with the URL quoted inside the content
		// value.
		web.page("/refresh.html", "text/html", "<html><head><meta http-equiv=\"Refresh\" content=\"1; URL='/refreshed.html'\"></head>Wait</html>");
		web.page("/refreshed.html", "text/html", "<html><title>Refreshed</title>Here now</html>");
		// The word charset appears only in a keywords content, which must not cause a second
		// parse.
		web.page("/words.html", "text/html", "<html><head><meta name=\"keywords\" content=\"web, charset\"><title>Words</title></head>Words here</html>");
		// The bytes are ISO-8859-1, and only the meta tag says so; the reply's type is plain
		// text/html. The accented text reads right only once the meta charset is applied.
		web.handle("/latin.html", exchange -> Web.reply(exchange, 200, "text/html",
				"<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=ISO-8859-1\"><title>Latin</title></head>Caf\u00e9 cr\u00e8me</html>".getBytes("ISO-8859-1")));
		// One device for the whole class; later tests act on whatever screen is current.
		Device.startAtHome();
	}

	/**
	 * The image's pixels are left at their initial value; only the size is checked.
	 */
	static byte[] png(int width, int height) throws java.io.IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/**
	 * Holds cases the page parser must get through: an escaped title, a base href, style and
	 * script bodies that must not show, raw < and & in text, an unknown entity, unclosed elements
	 * and comments. The repeated comment lengthens the body, and that length sets where the
	 * half-way pause falls.
	 */
	static final String SHOWN = "<!DOCTYPE html>\n<html><head><title>Shown &amp; told</title>\n"
			+ "<base href=\"http://127.0.0.1:PORT/based/\">\n"
			+ "<style>p { color: red }</style>\n"
			+ "<script>if (a < b && c) { document.write(\"<p>hidden</p>\"); }</script>\n"
			+ "</head><body>\n<h2>Heading</h2>\n"
			+ "<p>plain <b>bold</b> <i>italic</i> <u>under</u></p>\n"
			+ "<p>Fish &amp; chips &lt;tag&gt; caf&#233; &#x41;&copy;</p>\n"
			+ "<p>5 < 6 & 7 > 3 &unknown; end</p>\n"
			+ "<div>open <span>span <b>bold left open\n</div>"
			+ "<p><a href=\"rel.html\">Based link</a>\n"
			+ "<!-- a comment -->\n"
			+ "<p>Last line\n"
			+ "</body></html>\n" + "<!-- padding -->".repeat(300);

	/** Opens an address in a new page screen, as the address screen and links do. */
	static PageLoadScreen open(String url) throws InterruptedException {
		// Taken before the new screen is shown, so newPage can tell the new page screen from one
		// that was already current.
		Navigatable before = Minuet.getCurrScreen();
		// The address serves as both the page's name and its URL.
		Minuet.showNewScreen(new PageLoadScreen(new unnamed.BrowserPage(url, url)));
		return Browse.newPage(before);
	}

	/** Opens the address screen with the global menu's address command of the current screen. */
	static BrowserScreen addressScreen() throws InterruptedException {
		// Sent to whatever screen is current, since tests pass between page and address screens.
		Device.command(Minuet.getCurrScreen(), "addressCommand");
		return Device.screen(BrowserScreen.class);
	}

	static void clear(View view, int times) throws InterruptedException {
		for (int i = 0; i < times; i++) {
			view.keyPressed(Browse.CLEAR);
			view.keyReleased(Browse.CLEAR);
			Thread.sleep(20);
		}
		Device.idle();
	}

	@Test
	public void job1_typedAddressOpensAndJoinsHistory() throws Exception {
		BrowserScreen address = addressScreen();
		CanvasTextField field = (CanvasTextField) address.content.getCurrentItem();
		assertEquals("http://www.", field.value);
		clear(address, 4);
		String port = String.valueOf(web.server.getAddress().getPort());
		Browse.type(address, field, "127.0.0.1:" + port);
		assertEquals("http://127.0.0.1:" + port, field.value);

		Device.gameKey(address, Canvas.FIRE);
		PageLoadScreen page = Browse.newPage(address);
		assertEquals("Typed", Browse.top(page));
		assertTrue(Browse.texts(page).contains("The typed page"));
		assertEquals("/", web.last().uri);
		// The typed address goes to the end of siteList, the newest end, and is written into
		// settings record 1 at once.
		assertEquals("http://127.0.0.1:" + port, AppSettings.siteList.lastElement());
		assertTrue("the history is saved", Browse.contains(Browse.record("Settings", 1), "http://127.0.0.1:" + port));
	}

	@Test
	public void job2_history() throws Exception {
		String one = web.url("/one.html");
		String two = web.url("/two.html");
		// The history is replaced directly, so the address screen lists exactly these two entries.
		AppSettings.siteList.removeAllElements();
		AppSettings.siteList.addElement(one);
		AppSettings.siteList.addElement(two);

		// Newest first; FIRE on an entry loads it.
		BrowserScreen address = addressScreen();
		// Rows 0 and 1 come before the history; rows 2 and 3 are its entries, newest first.
		assertEquals(Arrays.asList(two, one), Browse.texts(address).subList(2, 4));
		int requests = web.requests.size();
		Browse.fire(address, Browse.row(address, one));
		PageLoadScreen page = Browse.newPage(address);
		assertEquals("One", page.getScreenTitle());
		assertEquals(requests + 1, web.requests.size());
		// Loading an entry from the history leaves the list's order unchanged.
		assertEquals(Arrays.asList(one, two), AppSettings.siteList);

		// The copy command puts the entry in the field.
		address = addressScreen();
		Browse.moveTo(address, Browse.row(address, two));
		Device.command(address, "copyCommand");
		Device.idle();
		// Copy puts the entry into the text field, which is now the current item.
		assertEquals(two, ((CanvasTextField) address.content.getCurrentItem()).value);

		// The delete command, then the clear key, remove entries and save.
		Browse.moveTo(address, Browse.row(address, one));
		// Delete removes the entry from siteList and from the saved record straight away.
		Device.command(address, "deleteCommand");
		Device.idle();
		assertEquals(Arrays.asList(two), AppSettings.siteList);
		assertFalse(Browse.contains(Browse.record("Settings", 1), one));
		Browse.moveTo(address, Browse.row(address, two));
		// CLEAR on a history row deletes the entry rather than a character.
		Device.key(address, Browse.CLEAR);
		assertTrue(AppSettings.siteList.isEmpty());
		assertFalse(Browse.contains(Browse.record("Settings", 1), two));

		// An empty field with no entry: FIRE does nothing.
		CanvasTextField field = (CanvasTextField) address.content.getCurrentItem();
		// The field still holds the copied address; clearing that many characters empties it.
		clear(address, field.value.length());
		assertEquals("", field.value);
		requests = web.requests.size();
		Device.gameKey(address, Canvas.FIRE);
		Device.idle();
		// No new screen and no request: an empty field with no entry loads nothing.
		assertSame(address, Minuet.getCurrScreen());
		assertEquals(requests, web.requests.size());
		assertTrue(AppSettings.siteList.isEmpty());
	}

	@Test
	public void job3_showPage() throws Exception {
		String shown = web.url("/shown/page.html");
		Navigatable before = Minuet.getCurrScreen();
		// Shown directly, not through open(), because newPage would wait for the load to end, and
		// the progress must be sampled while loading.
		Minuet.showNewScreen(new PageLoadScreen(new unnamed.BrowserPage(null, web.url("/start"))));
		Device.waitFor("a new page screen", () -> Minuet.getCurrScreen() != before);
		PageLoadScreen page = (PageLoadScreen) Minuet.getCurrScreen();
		int progress = -1;
		// Sampled every 20 ms while loading; the highest value seen must be a partial one.
		while ((Boolean) Device.field(page, "loading")) {
			progress = Math.max(progress, (Integer) Device.field(page.bottomBar, "progress"));
			Thread.sleep(20);
		}
		Browse.loaded(page);
		assertTrue("progress was shown: " + progress, progress > 0 && progress < 100);
		// After the load, progress goes back to -1 and the bar shows the redirect target, not
		// /start.
		assertEquals(-1, Device.field(page.bottomBar, "progress"));
		assertEquals(shown, Browse.bottom(page));

		assertEquals("Shown & told", Browse.top(page));
		assertEquals("Shown & told", page.getScreenTitle());
		java.util.List<String> texts = Browse.texts(page);
		// The joined rows, spaces collapsed: the h2 text is upper-cased; &#x41; gives A and &copy;
		// gives (C); raw < and & stay; the unknown entity is kept as written; style, script and
		// comment text never appear.
		assertEquals("HEADING plain bold italic under Fish & chips <tag> caf\u00e9 A(C) 5 < 6 & 7 > 3 &unknown; end"
				+ " open span bold left open Based link Last line", String.join(" ", texts).replaceAll(" +", " ").trim());
		assertEquals(javax.microedition.lcdui.Font.STYLE_BOLD, Browse.row(page, "HEADING").font.getStyle());
		assertEquals(javax.microedition.lcdui.Font.STYLE_BOLD, Browse.row(page, "bold").font.getStyle());
		assertEquals(javax.microedition.lcdui.Font.STYLE_ITALIC, Browse.row(page, "italic").font.getStyle());
		assertEquals(javax.microedition.lcdui.Font.STYLE_UNDERLINED, Browse.row(page, "under").font.getStyle());
		assertEquals(javax.microedition.lcdui.Font.STYLE_PLAIN, Browse.row(page, "Last line").font.getStyle());
		// The relative link resolves against the base href, not against the page's own /shown/
		// directory.
		assertEquals(web.url("/based/rel.html"), ((unnamed.LinkItem) Browse.row(page, "Based link")).url);
	}

	@Test
	public void job4_followLinks() throws Exception {
		// The query holds a path-like value; links must resolve against the page's path, not the
		// query.
		PageLoadScreen links = open(web.url("/dir/sub/links.html?back=/x/y"));
		assertEquals(Arrays.asList("Relative", "Absolute", "Up", "Here", "Server"), Browse.texts(links));
		assertFalse("a link to a place on the page is no link", Browse.row(links, "Here") instanceof unnamed.LinkItem);
		String[][] cases = {{"Relative", "/dir/sub/rel.html"}, {"Absolute", "/abs.html"}, {"Up", "/dir/up.html"}, {"Server", "/other.html"}};
		for (String[] c : cases) {
			Browse.fire(links, Browse.row(links, c[0]));
			PageLoadScreen target = Browse.newPage(links);
			// The request URI is normalized, so a path sent with ../ compares as the plain path.
			assertEquals(c[0], c[1], java.net.URI.create(web.last().uri).normalize().toString());
			// Back returns to the page the link was on.
			Device.command(target, "backCommand");
			// Back brings back the same links screen object, not a newly loaded one.
			assertSame(links, Device.screen(PageLoadScreen.class));
		}
	}

	@Test
	public void job5_frames() throws Exception {
		PageLoadScreen frames = open(web.url("/dir/frames.html"));
		unnamed.Element menu = Browse.row(frames, "menu");
		unnamed.Element main = Browse.row(frames, "main");
		// Frames appear as rows with the frame icon, linked to the frame's resolved source.
		assertSame(Minuet.frameIcon, menu.icon);
		assertSame(Minuet.frameIcon, main.icon);
		assertEquals(web.url("/dir/menu.html"), ((unnamed.LinkItem) menu).url);
		Browse.fire(frames, main);
		assertEquals("One", Browse.newPage(frames).getScreenTitle());
	}

	@Test
	public void job6_tabs() throws Exception {
		PageLoadScreen one = open(web.url("/tab1.html"));
		PageLoadScreen two = open(web.url("/tab2.html"));
		Device.command(two, "tabsCommand");
		unnamed.TabSwitcherScreen tabs = Device.screen(unnamed.TabSwitcherScreen.class);
		// The newest tab is listed first; tabs from earlier tests follow, hence the sublist.
		assertEquals(Arrays.asList("Tab two", "Tab one"), Browse.texts(tabs).subList(0, 2));

		// FIRE brings a tab to the front.
		Browse.fire(tabs, Browse.row(tabs, "Tab one"));
		assertSame(one, Device.screen(PageLoadScreen.class));
		Navigatable[] stack = Minuet.getTabsList();
		// The chosen tab moves to the end of the tab list, which is the front.
		assertSame(one, stack[stack.length - 1]);

		// The close command and the clear key remove tabs.
		Device.command(one, "tabsCommand");
		tabs = Device.screen(unnamed.TabSwitcherScreen.class);
		assertEquals(Arrays.asList("Tab one", "Tab two"), Browse.texts(tabs).subList(0, 2));
		Browse.moveTo(tabs, Browse.row(tabs, "Tab two"));
		Device.command(tabs, "closeCommand");
		Device.idle();
		assertEquals("Tab one", Browse.texts(tabs).get(0));
		assertFalse(Browse.texts(tabs).contains("Tab two"));
		// Close removes the page from the tab list as well as from the switcher's rows.
		assertFalse(Minuet.inTabsList(two));
		Browse.moveTo(tabs, Browse.row(tabs, "Tab one"));
		Device.key(tabs, Browse.CLEAR);
		assertFalse(Browse.texts(tabs).contains("Tab one"));
		assertFalse(Minuet.inTabsList(one));
	}

	/** What a page's content type leads to, and a host that does not answer. */
	@Test
	public void rules_contentTypesAndUnreachableHost() throws Exception {
		PageLoadScreen text = open(web.url("/plain.txt"));
		assertEquals(Arrays.asList("first line", "second line", "", "fourth line"), Browse.texts(text));

		PageLoadScreen picture = open(web.url("/picture.png"));
		unnamed.PageImage image = (unnamed.PageImage) Browse.rows(picture).get(0);
		// The icon is the decoded picture, neither imgIcon nor brokenImgIcon, and its width is the
		// 7 that png() gave it.
		assertTrue(image.icon != Minuet.imgIcon && image.icon != Minuet.brokenImgIcon);
		assertEquals(7, image.icon.getWidth());

		PageLoadScreen file = new PageLoadScreen(new unnamed.BrowserPage(null, web.url("/file.zip")));
		Minuet.showNewScreen(file);
		// A download type leads to SaveToFileScreen, and the page screen is taken off the tab
		// list.
		assertNotNull(Device.screen(unnamed.SaveToFileScreen.class));
		assertFalse("the page screen left for the save screen", Minuet.inTabsList(file));

		int port;
		// A free port is bound and closed again, so nothing listens there when the page is opened.
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			port = socket.getLocalPort();
		}
		String closed = "http://127.0.0.1:" + port + "/gone.html";
		PageLoadScreen diagnostics = open(closed);
		// Spaces are removed because the message is wrapped over several rows.
		String shown = String.join("", Browse.texts(diagnostics)).replace(" ", "");
		assertTrue(shown, shown.startsWith("???" + closed + "???:") && shown.contains("MinuetrequireseitherBES"));
	}

	/**
	 * A meta refresh loads the next address after its delay; a meta charset parses the page again
	 * once, a content that only mentions the word charset does not. These pages have no html or
	 * body element: their text stands outside any element.
	 */
	@Test
	public void rules_metaRefreshAndCharset() throws Exception {
		PageLoadScreen page = open(web.url("/refresh.html"));
		assertEquals(Arrays.asList("Wait"), Browse.texts(page));
		long shown = System.currentTimeMillis();
		Device.waitFor("the refresh", () -> "Refreshed".equals(Browse.top(page)) && !(Boolean) Device.field(page, "loading"));
		// Over 500 ms passed, so the one-second delay was not skipped.
		assertTrue(System.currentTimeMillis() - shown > 500);
		assertEquals("/refreshed.html", web.last().uri);
		// The same page screen loads the new address, and its bottom bar shows it.
		assertEquals(web.url("/refreshed.html"), Browse.bottom(page));
		assertEquals(Arrays.asList("Here now"), Browse.texts(page));

		int requests = web.requests.size();
		PageLoadScreen latin = open(web.url("/latin.html"));
		assertEquals(Arrays.asList("Caf\u00e9 cr\u00e8me"), Browse.texts(latin));
		assertEquals("Latin", Browse.top(latin));
		// Two requests: one for the first parse, one to parse again in the meta charset; there is
		// no third.
		assertEquals("fetched twice, no more", requests + 2, web.requests.size());

		PageLoadScreen words = open(web.url("/words.html"));
		assertEquals(Arrays.asList("Words here"), Browse.texts(words));
		// The keywords page costs one request: the word charset in a content attribute brings no
		// second fetch.
		assertEquals(requests + 3, web.requests.size());
	}

	/** Back on a page still on its way stops its load: the redirect that then arrives is not followed. */
	@Test
	public void rules_backStopsLoad() throws Exception {
		// The redirect arrives 1.5 s after the request, well after back has been given.
		web.handle("/slow", exchange -> {
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				throw new java.io.IOException(e);
			}
			exchange.getResponseHeaders().set("Location", "/one.html");
			Web.reply(exchange, 302, null, new byte[0]);
		});
		PageLoadScreen page = new PageLoadScreen(new unnamed.BrowserPage(null, web.url("/slow")));
		Minuet.showNewScreen(page);
		// Back is sent only after the request has reached the server, so the load is under way.
		Device.waitFor("the request", () -> web.last().uri.equals("/slow"));
		Device.command(page, "backCommand");
		Browse.loaded(page);
		// No request for /one.html follows: the redirect that arrived was dropped.
		assertEquals("/slow", web.last().uri);
	}

	/** Typed addresses join the history at its newest end, once, within listSize; listSize 0 keeps none. */
	@Test
	public void rules_historyCap() throws Exception {
		String one = web.url("/one.html");
		String two = web.url("/two.html");
		AppSettings.siteList.removeAllElements();
		AppSettings.siteList.addElement(one);
		AppSettings.siteList.addElement(two);
		int listSize = AppSettings.listSize;
		// A cap of 2 with two entries present puts the history at its cap.
		AppSettings.listSize = 2;
		try {
			// The newest again, loaded with the go command: not added twice.
			BrowserScreen address = addressScreen();
			Browse.moveTo(address, Browse.row(address, two));
			Device.command(address, "copyCommand");
			Device.idle();
			Device.command(address, "goCommand");
			Browse.newPage(address);
			// The newest entry, loaded again with go, equals the last element, so nothing is
			// added.
			assertEquals(Arrays.asList(one, two), AppSettings.siteList);

			// A new address at the cap: the oldest goes.
			address = addressScreen();
			Browse.moveTo(address, Browse.row(address, two));
			Device.command(address, "copyCommand");
			Device.idle();
			// One CLEAR cuts the last character: two.html becomes two.htm, a new address.
			Device.key(address, Browse.CLEAR);
			assertEquals(two.substring(0, two.length() - 1), ((CanvasTextField) address.content.getCurrentItem()).value);
			Device.gameKey(address, Canvas.FIRE);
			Browse.newPage(address);
			// At the cap, the oldest entry (one) leaves the front and the new address goes on the
			// end.
			assertEquals(Arrays.asList(two, web.url("/two.htm")), AppSettings.siteList);
			assertTrue(Browse.contains(Browse.record("Settings", 1), web.url("/two.htm")));

			// No history kept.
			AppSettings.listSize = 0;
			address = addressScreen();
			Browse.moveTo(address, Browse.row(address, two));
			Device.command(address, "copyCommand");
			Device.idle();
			Device.key(address, Browse.CLEAR);
			Device.gameKey(address, Canvas.FIRE);
			Browse.newPage(address);
			// With listSize 0 the page still loads, but the history keeps its two entries
			// unchanged.
			assertEquals(Arrays.asList(two, web.url("/two.htm")), AppSettings.siteList);
		} finally {
			// Restored in finally because later tests share AppSettings.
			AppSettings.listSize = listSize;
		}
	}
}
