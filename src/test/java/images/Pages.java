package images;

import Main.Minuet;

import harness.Device;
import harness.Web;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import Utils.Navigatable;
import Views.View;

import unnamed.BrowserScreen;
import unnamed.Element;
import unnamed.PageImage;
import unnamed.PageLoadScreen;
import unnamed.Palette;
import unnamed.CanvasTextField;

/** Small helpers of this package: PNGs made here, opening an address as a user does, reading a page's rows. */
final class Pages {
	private Pages() {
	}

	/** A real PNG of the given size, striped so that scaling shows. */
	static byte[] png(int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		for (int x = 0; x < width; x += 10) {
			g.setColor(x / 10 % 2 == 0 ? Color.RED : Color.BLUE);
			g.fillRect(x, 0, 10, height);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** Serves a PNG at a path. */
	static void servePng(Web web, String path, byte[] png) {
		web.handle(path, exchange -> Web.reply(exchange, 200, "image/png", png));
	}

	/** Opens an address from the current screen the way a user does: the address screen, the typed address, Go. */
	static PageLoadScreen open(String url) throws Exception {
		Navigatable from = Minuet.getCurrScreen();
		Device.command(from, "addressCommand");
		BrowserScreen address = built(Device.screen(BrowserScreen.class), "urlItem");
		((CanvasTextField) Device.field(address, "urlItem")).trigger(url);
		Device.command(address, "goCommand");
		Device.waitFor("the page screen", () -> Minuet.getCurrScreen() instanceof PageLoadScreen && Minuet.getCurrScreen() != from);
		PageLoadScreen page = (PageLoadScreen) Minuet.getCurrScreen();
		Device.waitFor("the page to load", () -> Boolean.TRUE.equals(Device.field(page, "started")) && !Boolean.TRUE.equals(Device.field(page, "loading")));
		Device.idle();
		return page;
	}

	/** Waits until the screen's getParent has built the named part, and returns the screen. */
	static <T> T built(T screen, String part) throws InterruptedException {
		Device.waitFor(part, () -> Device.field(screen, part) != null);
		return screen;
	}

	/** The page's rows that are images. */
	static List<PageImage> images(View view) {
		List<PageImage> images = new ArrayList<>();
		for (int i = 0; view.content.getItem(i) != null; i++) {
			Element item = view.content.getItem(i);
			if (item instanceof PageImage) {
				images.add((PageImage) item);
			}
		}
		return images;
	}

	/** Taps a row of a list, as a finger does: press and release on it. */
	static void tap(View view, Element row) throws InterruptedException {
		tap(view, view.getWidth() / 2, rowY(view, row) + Palette.fontHeight / 2);
	}

	/** The screen y of a row's top edge. */
	static int rowY(View view, Element row) {
		return view.content.top + (row.index - view.content.firstVisible) * Palette.fontHeight;
	}

	static void tap(View view, int x, int y) throws InterruptedException {
		view.pointerPressed(x, y);
		Thread.sleep(100);
		view.pointerReleased(x, y);
		Device.idle();
	}

	/** Holds a key long enough for the device to report it as repeated, then lets it go. */
	static void longPress(View view, int keyCode) throws InterruptedException {
		view.keyPressed(keyCode);
		Thread.sleep(900);
		view.keyReleased(keyCode);
		Device.idle();
	}
}
