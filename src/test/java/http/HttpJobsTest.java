package http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import harness.Device;
import harness.Web;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.AppSettings;
import unnamed.EditPairForm;
import unnamed.MenuButton;
import unnamed.PageLoadScreen;
import unnamed.BrowserSettingsScreen;
import unnamed.CanvasTextField;

/** Redirects, compressed pages, the login prompt and the user agent, each from the address screen. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HttpJobsTest {
	private static Web web;

	@BeforeClass
	public static void start() throws Exception {
		web = new Web();
		Browse.startAtHome();
	}

	private static List<String> requests(int from) {
		return web.requests.subList(from, web.requests.size()).stream()
				.map(r -> r.method + " " + r.uri + (r.body.isEmpty() ? "" : " " + r.body)).collect(Collectors.toList());
	}

	private static void redirect(String path, int code, String location) {
		web.handle(path, exchange -> {
			exchange.getResponseHeaders().set("Location", location);
			Web.reply(exchange, code, null, new byte[0]);
		});
	}

	/**
	 * A form posts; 307 keeps the post, 302 (root-relative Location), 301 (relative) and 303
	 * follow as GET; the last page, sent without a Content-Type, is read as HTML, and its
	 * Content-Location becomes the shown address and the base of its links. A relative Location
	 * from an address of a port alone is taken from the root.
	 */
	@Test
	public void a_redirectsAndContentLocation() throws Exception {
		web.page("/form.html", "text/html", "<html><body><form action=\"/post\" method=\"post\">"
				+ "<input type=\"text\" name=\"q\" value=\"xy\"><input type=\"submit\" value=\"Send\"></form></body></html>");
		redirect("/post", 307, web.url("/again"));
		redirect("/again", 302, "/moved.html");
		redirect("/moved.html", 301, "dir/next.html");
		redirect("/dir/next.html", 303, web.url("/dir/final.html"));
		web.handle("/dir/final.html", exchange -> {
			exchange.getResponseHeaders().set("Content-Location", web.url("/real/page.html"));
			Web.reply(exchange, 200, null, "<html><body><p>Arrived</p><a href=\"rel.html\">Onward</a></body></html>".getBytes(StandardCharsets.UTF_8));
		});
		web.page("/real/rel.html", "text/html", "<html><body><p>Relative</p></body></html>");

		PageLoadScreen form = Browse.open(web.url("/form.html"));
		int before = web.requests.size();
		Browse.press(form, Browse.row(form, "Send"));
		PageLoadScreen page = Browse.loaded(Device.screen(PageLoadScreen.class));

		assertEquals(List.of("POST /post q=xy", "POST /again q=xy", "GET /moved.html", "GET /dir/next.html", "GET /dir/final.html"), requests(before));
		assertTrue(Browse.text(page), Browse.text(page).contains("Arrived"));
		assertEquals(web.url("/real/page.html"), Browse.status(page));

		Browse.press(page, Browse.row(page, "Onward"));
		Device.waitFor("the link", () -> web.last().uri.equals("/real/rel.html"));

		redirect("/", 302, "dir/final.html");
		before = web.requests.size();
		Browse.open(web.url(""));
		assertEquals(List.of("GET /", "GET /dir/final.html"), requests(before));
	}

	/**
	 * A gzip body is inflated and shown (a page long enough for dynamic Huffman blocks; and a
	 * dynamic block, made by hand, whose run of zero code lengths crosses from the literal
	 * lengths into the distance lengths, as deflate allows).
	 */
	@Test
	public void b_gzipPage() throws Exception {
		StringBuilder html = new StringBuilder("<html><body>");
		for (int i = 1; i <= 60; i++) {
			html.append("<p>Squeezed line ").append(i).append(" of a page long enough for dynamic codes</p>");
		}
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
			out.write(html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
		}
		web.handle("/z.html", exchange -> {
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
			Web.reply(exchange, 200, "text/html", zipped.toByteArray());
		});

		PageLoadScreen page = Browse.open(web.url("/z.html"));

		assertTrue(web.last().headers.getFirst("Accept-Encoding").startsWith("gzip"));
		assertTrue(Browse.text(page), Browse.text(page).contains("Squeezed line 1 of"));
		assertTrue(Browse.text(page), Browse.text(page).contains("Squeezed line 60 of"));

		// "abc", then 9 bytes copied from 3 back; the code lengths end with a run of three zeros
		// (literal/length codes 264 and 265, distance code 0), then 0, 1, 1 for distance codes 1 to 3.
		byte[] crossing = {31, -117, 8, 0, 0, 0, 0, 0, 0, 3, 77, -61, 49, 13, 0, 0, 0, -125, 48, -83, 48, -1, 30, -10, 113, -92, -59, -27, 52, 42, 110, 90, 12, 0, 0, 0};
		web.handle("/z.txt", exchange -> {
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
			Web.reply(exchange, 200, "text/plain", crossing);
		});
		int before = web.requests.size();
		page = Browse.open(web.url("/z.txt"));
		assertEquals("abcabcabcabc\n", Browse.text(page));
		assertEquals(1, web.requests.size() - before);
	}

	/**
	 * A 401 opens the login form; cancel gives up with no second request, OK sends the user and
	 * password (long enough to pass 72 Base64 characters) and shows the page.
	 */
	@Test
	public void c_login() throws Exception {
		String user = "reader@mail.example";
		String password = "correct horse battery staple, and more";
		String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		web.handle("/members.html", exchange -> {
			if (expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				Web.reply(exchange, 200, "text/html", "<html><body><p>Members only</p></body></html>".getBytes(StandardCharsets.UTF_8));
			} else {
				exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Club\"");
				Web.reply(exchange, 401, "text/html", "<html><body>No</body></html>".getBytes(StandardCharsets.UTF_8));
			}
		});

		int before = web.requests.size();
		Browse.go(web.url("/members.html"));
		EditPairForm login = Device.screen(EditPairForm.class);
		assertTrue(Browse.text(login), Browse.text(login).contains("\"Club\""));
		Device.command(login, "backCommand");
		PageLoadScreen refused = Browse.loaded(Device.screen(PageLoadScreen.class));
		assertEquals(1, web.requests.size() - before);
		assertFalse(Browse.text(refused).contains("Members only"));

		before = web.requests.size();
		Browse.go(web.url("/members.html"));
		login = Device.screen(EditPairForm.class);
		Browse.type(login, (CanvasTextField) Device.field(login, "userNameField"), user);
		CanvasTextField secret = (CanvasTextField) Device.field(login, "passwordField");
		assertEquals(javax.microedition.lcdui.TextField.PASSWORD, Device.field(secret, "inputType"));
		Browse.type(login, secret, password);
		Browse.press(login, (MenuButton) Device.field(login, "okButton"));
		PageLoadScreen page = Browse.loaded(Device.screen(PageLoadScreen.class));

		assertEquals(2, web.requests.size() - before);
		assertNull(web.requests.get(before).headers.getFirst("Authorization"));
		assertEquals(expected, web.last().headers.getFirst("Authorization"));
		assertTrue(Browse.text(page), Browse.text(page).contains("Members only"));
	}

	/** The default agent is sent; a custom one typed in the browser settings replaces it; cleared, the default is back. */
	@Test
	public void d_userAgent() throws Exception {
		web.page("/ua.html", "text/html", "<html><body><p>Agent</p></body></html>");
		Browse.open(web.url("/ua.html"));
		assertEquals(AppSettings.userAgent, web.last().headers.getFirst("User-Agent"));

		setAgent("PocketSurfer/2.0 (custom)");
		Browse.open(web.url("/ua.html"));
		assertEquals("PocketSurfer/2.0 (custom)", web.last().headers.getFirst("User-Agent"));

		setAgent("");
		Browse.open(web.url("/ua.html"));
		assertEquals(AppSettings.userAgent, web.last().headers.getFirst("User-Agent"));
	}

	private static void setAgent(String agent) throws Exception {
		BrowserSettingsScreen settings = Browse.menu(5, BrowserSettingsScreen.class);
		Browse.type(settings, (CanvasTextField) Device.field(settings, "userAgentField"), agent);
		Device.command(settings, "saveCommand");
		Browse.leaveMenu();
	}

	/**
	 * Error paths of a fetch: a gzip body that does not inflate is fetched again without gzip; a
	 * 400 is tried once more without the User-Agent; a charset in Content-Type decodes the page.
	 */
	@Test
	public void e_fetchErrorsAndCharset() throws Exception {
		String plain = "<html><body><p>Plain after all</p></body></html>";
		web.handle("/broken.html", exchange -> {
			String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
			if (accept != null && accept.contains("gzip")) {
				exchange.getResponseHeaders().set("Content-Encoding", "gzip");
				Web.reply(exchange, 200, "text/html", new byte[] {0x1f, (byte) 0x8b, 8, 0, 0, 0, 0, 0, 0, 3, 1, 2, 3, 4, 5, 6, 7, 8});
			} else {
				Web.reply(exchange, 200, "text/html", plain.getBytes(StandardCharsets.UTF_8));
			}
		});
		int before = web.requests.size();
		PageLoadScreen page = Browse.open(web.url("/broken.html"));
		assertTrue(Browse.text(page), Browse.text(page).contains("Plain after all"));
		assertEquals(2, web.requests.size() - before);
		assertNull(web.last().headers.getFirst("Accept-Encoding"));

		web.handle("/picky.html", exchange -> {
			// The host's HTTP stack sends an agent of its own when the program sets none.
			boolean agent = AppSettings.userAgentFull.equals(exchange.getRequestHeaders().getFirst("User-Agent"));
			Web.reply(exchange, agent ? 400 : 200, "text/html", ("<html><body><p>" + (agent ? "Bad" : "Served") + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
		});
		before = web.requests.size();
		page = Browse.open(web.url("/picky.html"));
		assertTrue(Browse.text(page), Browse.text(page).contains("Served"));
		assertEquals(2, web.requests.size() - before);

		web.handle("/latin.html", exchange -> Web.reply(exchange, 200, "text/html; charset=ISO-8859-1",
				"<html><body><p>Caf\u00e9 cr\u00e8me</p></body></html>".getBytes(StandardCharsets.ISO_8859_1)));
		page = Browse.open(web.url("/latin.html"));
		assertTrue(Browse.text(page), Browse.text(page).contains("Caf\u00e9 cr\u00e8me"));
	}
}
