/*
 * Drives the save screen's new-folder command from a page save. It checks that the named folder
 * appears on disk, becomes AppSettings.currentFolder and is listed, then that an empty name
 * changes nothing and shows an error.
 */
package files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Main.Minuet;

import harness.Device;
import harness.Web;

import java.io.File;

import org.junit.Test;

import unnamed.AppSettings;
import unnamed.ConfirmScreen;
import unnamed.SaveToFileScreen;
import unnamed.FolderNameScreen;
import unnamed.PageLoadScreen;

/** Job 4: the save screen's new-folder command makes the named folder in the current one and goes into it. */
public class MakeFolderTest {

	@Test
	public void makeFolder() throws Exception {
		Web web = new Web().page("/a.html", "text/html", "<p>a</p>");
		Disk.start();
		PageLoadScreen page = Disk.open(web.url("/a.html"));
		SaveToFileScreen save = Disk.savePage(page);
		Disk.intoRoot(save);

		Disk.command(save, "newCommand");
		FolderNameScreen name = Device.screen(FolderNameScreen.class);
		// Keys 5, 2 and 6 type "jam", the folder name checked below.
		Device.key(name, '5');
		Device.key(name, '2');
		Device.key(name, '6');
		Disk.command(name, "confirmCommand");
		Device.screen(SaveToFileScreen.class);
		Device.waitFor("the folder", () -> new File(Disk.root, "jam").isDirectory());
		assertEquals("/root1/jam/", AppSettings.currentFolder);
		// The bracketed row shows the folder the screen is now in.
		Disk.row(save, "[/root1/jam/]");

		// An empty name makes nothing and says so.
		Disk.command(save, "newCommand");
		Disk.command(Device.screen(FolderNameScreen.class), "confirmCommand");
		ConfirmScreen error = Disk.error();
		assertEquals("/root1/jam/", AppSettings.currentFolder);
		// The empty-name attempt made nothing inside jam.
		assertEquals(0, new File(Disk.root, "jam").list().length);
		// The third button closes the error and returns to the save screen.
		Disk.answer(error, "thirdButton");
		assertTrue(Minuet.getCurrScreen() instanceof SaveToFileScreen);
	}
}
