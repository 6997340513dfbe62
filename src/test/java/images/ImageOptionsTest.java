package images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import Main.Minuet;

import harness.Device;
import harness.Web;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.Element;
import unnamed.SaveToFileScreen;
import unnamed.PageImage;
import unnamed.PageLoadScreen;
import unnamed.ImageOptionsScreen;

/** A long Enter on a picture offers full size, fit or save; save opens the file screen for it. */
public class ImageOptionsTest {

	@Test
	public void fullSizeFitAndSave() throws Exception {
		Web web = new Web();
		Pages.servePng(web, "/wide.png", Pages.png(600, 40));
		web.page("/page.html", "text/html", "<html><body><img src=\"wide.png\" alt=\"Wide\"><p>End</p></body></html>");
		Device.startAtHome();
		PageLoadScreen page = Pages.open(web.url("/page.html"));
		PageImage image = Pages.images(page).get(0);
		Device.waitFor("the image", () -> image.loaded);
		assertTrue("fitted by default", image.scaled);
		int fire = page.getKeyCode(Canvas.FIRE);

		// Full size.
		choose(page, fire, "fullSizeOption");
		Device.waitFor("the image at full size", () -> image.loaded && !image.scaled);
		assertEquals(600, image.icon.getWidth());

		// Fit again.
		choose(page, fire, "fitOption");
		Device.waitFor("the image fitted", () -> image.loaded && image.scaled);
		assertEquals(page.content.getTextWidth(), image.icon.getWidth());

		// Save: the file screen opens for this picture.
		choose(page, fire, "saveOption");
		SaveToFileScreen files = Pages.built(Device.screen(SaveToFileScreen.class), "nameField");
		assertSame(image, Device.field(files, "source"));
		assertEquals("wide.png", ((unnamed.CanvasTextField) Device.field(files, "nameField")).value);
	}

	/** A long Enter on the focused picture, one option of the options screen, Done. */
	private static void choose(PageLoadScreen page, int fire, String option) throws Exception {
		Pages.longPress(page, fire);
		ImageOptionsScreen options = Pages.built(Device.screen(ImageOptionsScreen.class), "saveOption");
		Pages.tap(options, (Element) Device.field(options, option));
		Device.command(options, "doneCommand");
		Device.waitFor("the options closed", () -> Minuet.getCurrScreen() != options);
	}
}
