package forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Main.Minuet;

import harness.Device;
import harness.Web;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.PageImage;
import unnamed.MenuButton;
import unnamed.PageLoadScreen;
import unnamed.SelectBox;
import unnamed.CanvasTextField;
import unnamed.TextInputForm;
import unnamed.ToggleItem;

/** Forms sent from pages of a loopback server, the way a user fills them in and presses their buttons. */
public class SubmitTest {
	static Web web;

	@BeforeClass
	public static void start() throws Exception {
		web = new Web();
		web.page("/done", "text/html", "<html><body>Done</body></html>");
		Device.startAtHome();
	}

	static String form(String method, String controls) {
		return "<html><body><form action=\"/done\" method=\"" + method + "\">" + controls + "</form></body></html>";
	}

	/** Job 1: a GET form sends its pairs in the query, a POST form in the body; the result page shows. */
	@Test
	public void getAndPost() throws Exception {
		String controls = "<input name=\"q\" value=\"caf\u00e9 &amp; co\"><input type=\"hidden\" name=\"h\" value=\"1\">"
				+ "<input type=\"submit\" name=\"go\" value=\"Go\">";
		web.page("/get", "text/html; charset=utf-8", form("get", controls));
		web.page("/post", "text/html; charset=utf-8", form("POST", controls));

		PageLoadScreen page = Forms.open(web.url("/get"));
		Forms.fire(page, Forms.row(page, MenuButton.class, "Go"));
		Web.Request get = Forms.request(web, "/done");
		assertEquals("GET", get.method);
		assertEquals("/done?q=caf%C3%A9+%26+co&h=1&go=Go", get.uri);
		assertTrue(Forms.shows(Forms.loaded(page), "Done"));

		page = Forms.open(web.url("/post"));
		Forms.fire(page, Forms.row(page, MenuButton.class, "Go"));
		Web.Request post = Forms.request(web, "/done");
		assertEquals("POST", post.method);
		assertEquals("/done", post.uri);
		assertEquals("application/x-www-form-urlencoded", post.headers.getFirst("Content-Type"));
		assertEquals("q=caf%C3%A9+%26+co&h=1&go=Go", post.body);
		assertTrue(Forms.shows(Forms.loaded(page), "Done"));
	}

	/** Job 3: FIRE toggles a checkbox either way; FIRE on a radio button checks it and clears the other of its group, not another group's. */
	@Test
	public void checkboxesAndRadios() throws Exception {
		web.page("/toggles", "text/html", form("get", "<input type=\"checkbox\" name=\"c\" value=\"cv\">"
				+ "<input type=\"checkbox\" name=\"d\" value=\"dv\" checked>"
				+ "<input type=\"radio\" name=\"r\" value=\"r1\" checked><input type=\"radio\" name=\"r\" value=\"r2\">"
				+ "<input type=\"radio\" name=\"t\" value=\"t1\" checked><input type=\"submit\" value=\"Go\">"));
		PageLoadScreen page = Forms.open(web.url("/toggles"));
		ToggleItem c = Forms.row(page, ToggleItem.class, 0);
		ToggleItem d = Forms.row(page, ToggleItem.class, 1);
		ToggleItem r1 = Forms.row(page, ToggleItem.class, "r1");
		ToggleItem r2 = Forms.row(page, ToggleItem.class, "r2");

		Forms.fire(page, c);
		Forms.fire(page, d);
		Forms.fire(page, r2);
		Forms.fire(page, r2);
		assertTrue(c.checked && !d.checked && !r1.checked && r2.checked);

		Forms.fire(page, Forms.row(page, MenuButton.class, "Go"));
		assertEquals("/done?c=cv&r=r2&t=t1", Forms.request(web, "/done").uri);
		Forms.loaded(page);
	}

	/** Job 4: FIRE on an option chooses it alone in a single select and adds it in a multiple one; the choices are sent. */
	@Test
	public void select() throws Exception {
		web.page("/select", "text/html", form("get", "<select name=\"s\"><option value=\"a\">A</option>"
				+ "<option value=\"b\" selected>B</option><option value=\"c\">C</option></select>"
				+ "<select name=\"m\" multiple><option value=\"x\" selected>X</option><option value=\"y\">Y</option></select>"
				+ "<input type=\"submit\" value=\"Go\">"));
		PageLoadScreen page = Forms.open(web.url("/select"));
		SelectBox single = Forms.row(page, SelectBox.class, 0);
		SelectBox multiple = Forms.row(page, SelectBox.class, 1);
		Forms.at(page, single.index + 2);
		Device.gameKey(page, Canvas.FIRE);
		Forms.at(page, multiple.index + 1);
		Device.gameKey(page, Canvas.FIRE);
		assertEquals("[false, false, true]", Arrays.toString((boolean[]) Device.field(single, "selected")));
		assertEquals("[true, true]", Arrays.toString((boolean[]) Device.field(multiple, "selected")));

		Forms.fire(page, Forms.row(page, MenuButton.class, "Go"));
		assertEquals("/done?s=c&m=x&m=y", Forms.request(web, "/done").uri);
		Forms.loaded(page);
	}

	/** Job 5: a textarea is edited in the text box and sent, a hidden value is sent, and labels title their controls. */
	@Test
	public void textareaHiddenAndLabels() throws Exception {
		web.page("/area", "text/html", form("post", "<label for=\"who\">Your name</label><input id=\"who\" name=\"n\">"
				+ "<input type=\"checkbox\" name=\"k\" id=\"keep\" value=\"1\"><label for=\"keep\">Keep me</label>"
				+ "<input type=\"hidden\" name=\"token\" value=\"t 1\">"
				+ "<textarea name=\"msg\">Hello there</textarea><input type=\"submit\" value=\"Go\">"));
		PageLoadScreen page = Forms.open(web.url("/area"));
		assertEquals("Your name", Forms.row(page, CanvasTextField.class, 0).text);
		assertEquals("Keep me", Forms.row(page, ToggleItem.class, 0).text);

		CanvasTextField area = Forms.row(page, CanvasTextField.class, 1);
		assertEquals("Hello there", area.value);
		Forms.fire(page, area);
		TextInputForm box = Device.screen(TextInputForm.class);
		((TextField) Device.field(box, "inputField")).setString("Bye now");
		Device.command(box, "okCommand");
		Device.waitFor("the page again", () -> Minuet.getCurrScreen() == page);
		assertEquals("Bye now", area.value);

		Forms.fire(page, Forms.row(page, MenuButton.class, "Go"));
		assertEquals("n=&token=t+1&msg=Bye+now", Forms.request(web, "/done").body);
		Forms.loaded(page);
	}

	/**
	 * Job 6: a reset input and a reset button put back the defaults (text, checkbox, select), a
	 * submit button sends its pair, an image submit sends its click point, and a form with no
	 * submit control gets a button of its own.
	 */
	@Test
	public void submitControls() throws Exception {
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		web.handle("/i.png", exchange -> Web.reply(exchange, 200, "image/png", png.toByteArray()));
		web.page("/image", "text/html", "<html><body>Image done</body></html>");
		web.page("/plain", "text/html", "<html><body>Plain done</body></html>");
		web.page("/controls", "text/html", form("get", "<input name=\"q\" value=\"start\">"
				+ "<input type=\"checkbox\" name=\"c\" value=\"1\" checked>"
				+ "<select name=\"s\"><option value=\"a\" selected>A</option><option value=\"b\">B</option></select>"
				+ "<button type=\"submit\" name=\"b\" value=\"bv\">Send</button><button type=\"reset\">Undo</button>"
				+ "<input type=\"reset\" value=\"Restore\">")
				+ "<form action=\"/image\"><input type=\"hidden\" name=\"h\" value=\"1\"><input type=\"image\" name=\"img\" src=\"/i.png\"></form>"
				+ "<form action=\"/plain\"><input name=\"z\" value=\"9\"></form>");
		PageLoadScreen page = Forms.open(web.url("/controls"));
		CanvasTextField q = Forms.row(page, CanvasTextField.class, 0);
		ToggleItem c = Forms.row(page, ToggleItem.class, 0);
		SelectBox s = Forms.row(page, SelectBox.class, 0);
		for (String reset : new String[] {"Restore", "Undo"}) {
			Forms.at(page, q.index);
			Device.key(page, '2');
			Forms.fire(page, c);
			Forms.at(page, s.index + 1);
			Device.gameKey(page, Canvas.FIRE);
			assertEquals("starta", q.value);
			Forms.fire(page, Forms.row(page, MenuButton.class, reset));
			assertEquals(reset, "start", q.value);
			assertTrue(reset, c.checked);
			assertEquals(reset, "[true, false]", Arrays.toString((boolean[]) Device.field(s, "selected")));
		}
		// The field takes typing again after a reset.
		Forms.at(page, q.index);
		Device.key(page, '3');
		assertEquals("startd", q.value);

		Forms.fire(page, Forms.row(page, MenuButton.class, "Send"));
		assertEquals("/done?q=startd&c=1&s=a&b=bv", Forms.request(web, "/done").uri);
		Forms.loaded(page);
		Device.command(Minuet.getCurrScreen(), "backCommand");
		Device.waitFor("the form page", () -> Minuet.getCurrScreen() == page);

		PageImage submit = Forms.row(page, PageImage.class, null);
		Device.waitFor("the image", () -> (Boolean) Device.field(submit, "loaded"));
		Forms.fire(page, submit);
		assertEquals("/image?h=1&img.x=0&img.y=0&img=", Forms.request(web, "/image").uri);
		Forms.loaded(page);
		Device.command(Minuet.getCurrScreen(), "backCommand");
		Device.waitFor("the form page", () -> Minuet.getCurrScreen() == page);

		// The third form's button is the page's last row.
		MenuButton implicit = Forms.row(page, MenuButton.class, 3);
		assertEquals(null, page.content.getItem(implicit.index + 1));
		Forms.fire(page, implicit);
		assertEquals("/plain?z=9", Forms.request(web, "/plain").uri);
		assertTrue(Forms.shows(Forms.loaded(page), "Plain done"));
	}

	/** Of two submit inputs only the one pressed sends its pair, also when the other is pressed next. */
	@Test
	public void onlyThePressedSubmitIsSent() throws Exception {
		web.page("/two", "text/html", form("get", "<input type=\"submit\" name=\"act\" value=\"Save\">"
				+ "<input type=\"submit\" name=\"act\" value=\"Drop\">"));
		PageLoadScreen page = Forms.open(web.url("/two"));
		Forms.fire(page, Forms.row(page, MenuButton.class, "Drop"));
		assertEquals("/done?act=Drop", Forms.request(web, "/done").uri);
		Forms.loaded(page);
		Device.command(Minuet.getCurrScreen(), "backCommand");
		Device.waitFor("the form page", () -> Minuet.getCurrScreen() == page);
		Forms.fire(page, Forms.row(page, MenuButton.class, "Save"));
		assertEquals("/done?act=Save", Forms.request(web, "/done").uri);
		Forms.loaded(page);
	}
}
