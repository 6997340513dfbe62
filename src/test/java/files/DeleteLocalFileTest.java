/*
 * Sets up three files under the device root, opens the file browser there and deletes through its
 * confirm dialog. The third button must leave the file and return to the listing. The first button
 * must remove the file from both disk and listing. A name containing a space must also be removed.
 */
package files;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import harness.Device;

import java.io.File;

import org.junit.Test;

import unnamed.ConfirmScreen;
import unnamed.FileBrowser;

/** Job 2: the file browser's delete command asks first and deletes only on the first choice. */
public class DeleteLocalFileTest {

	@Test
	public void deleteAsksThenDeletes() throws Exception {
		Disk.start();
		File keep = Disk.file("keep.txt", "k".getBytes());
		File gone = Disk.file("gone.txt", "g".getBytes());
		File spaced = Disk.file("gone too.txt", "g".getBytes());
		FileBrowser files = Disk.openFiles();
		Disk.intoRoot(files);

		Disk.select(files, Disk.row(files, "keep.txt (1)"));
		Disk.command(files, "deleteCommand");
		// The third button declines, so the browser returns to the root listing with keep.txt
		// untouched.
		Disk.answer(Device.screen(ConfirmScreen.class), "thirdButton");
		Device.screen(FileBrowser.class);
		Disk.row(files, "[/root1/]");
		assertTrue(keep.exists());

		Disk.select(files, Disk.row(files, "gone.txt (1)"));
		Disk.command(files, "deleteCommand");
		Disk.answer(Device.screen(ConfirmScreen.class), "firstButton");
		Device.screen(FileBrowser.class);
		// Deletion finishes after the dialog closes, so the test waits for the file and the
		// listing instead of checking at once.
		Device.waitFor("the file to go", () -> !gone.exists());
		Device.waitFor("the listing without it", () -> !Device.rows(files).contains("gone.txt (1)") && Device.rows(files).contains("keep.txt (1)"));
		assertTrue(keep.exists());
		assertFalse(gone.exists());

		// A name with a space is deleted whole.
		Disk.select(files, Disk.row(files, "gone too.txt (1)"));
		Disk.command(files, "deleteCommand");
		Disk.answer(Device.screen(ConfirmScreen.class), "firstButton");
		Device.waitFor("the file with a space to go", () -> !spaced.exists());
	}
}
