/*
 * Walks the file browser from the list of roots down into a subfolder and back up. It then opens
 * an HTML page, a text file, a file whose name has a space and a PNG picture, checking what the
 * page screen shows for each. The sizes in the rows are the byte counts of the files written at
 * the start.
 */
package files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import harness.Device;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import unnamed.FileBrowser;
import unnamed.PageImage;
import unnamed.PageLoadScreen;

/** Job 1: the address screen's file command lists the roots, walks folders and opens local files in the page screen. */
public class OpenLocalFileTest {

	@Test
	public void browseAndOpen() throws Exception {
		Disk.start();
		Disk.file("page.html", "<html><head><title>Local</title></head><body>Hello file</body></html>".getBytes());
		Disk.file("notes.txt", "line one\nline two".getBytes());
		Disk.file("pic.png", Disk.png(20, 10));
		Disk.file("sub/inner.txt", new byte[2000]);
		// "two" holds other text, so opening "two words.txt" by its first word alone would show
		// "other" instead.
		Disk.file("two", "other".getBytes());
		Disk.file("two words.txt", "spaced name".getBytes());

		FileBrowser files = Disk.openFiles();
		// At the top only the bracketed current path and the one root are listed.
		assertEquals(Arrays.asList("[/]", "root1/"), Device.rows(files));
		Disk.fire(files, "root1/");
		Disk.row(files, "[/root1/]");
		List<String> rows = Device.rows(files);
		// page.html is 69 bytes and notes.txt 17 ("line one", a newline, "line two"); containsAll
		// is used because the root holds other entries too.
		assertTrue(rows.toString(), rows.containsAll(Arrays.asList("(Parent Dir)", "sub/", "notes.txt (17)", "page.html (69)")));
		assertTrue(Disk.status(files), Disk.status(files).matches("Total/Used: \\d+[KMG]?/\\d+[KMG]?"));
		Disk.fire(files, "sub/");
		Disk.row(files, "[/root1/sub/]");
		// The 2000-byte file shows as 2K.
		assertEquals(Arrays.asList("[/root1/sub/]", "(Parent Dir)", "inner.txt (2K)"), Device.rows(files));
		Disk.fire(files, "(Parent Dir)");
		Disk.row(files, "[/root1/]");
		Disk.fire(files, "(Parent Dir)");
		Disk.row(files, "[/]");
		Disk.fire(files, "root1/");

		Disk.fire(files, "page.html (69)");
		PageLoadScreen page = Disk.page();
		assertEquals("Local", page.getScreenTitle());
		assertEquals(Arrays.asList("Hello file"), Device.rows(page));
		assertEquals("file:///root1/page.html", Disk.status(page));

		Disk.fire(Disk.openFiles(), "notes.txt (17)");
		assertEquals(Arrays.asList("line one", "line two"), Device.rows(Disk.page()));

		// A name with a space opens whole, not the file named by its first word.
		Disk.fire(Disk.openFiles(), "two words.txt (11)");
		assertEquals(Arrays.asList("spaced name"), Device.rows(Disk.page()));

		Disk.fire(Disk.openFiles(), "pic.png (72)");
		page = Disk.page();
		// The picture is the page's first item, decoded at the 20 by 10 size that was written.
		PageImage image = (PageImage) page.content.getItem(0);
		assertNotNull("the picture is decoded", image.icon);
		assertEquals(20, image.icon.getWidth());
		assertEquals(10, image.icon.getHeight());
	}
}
