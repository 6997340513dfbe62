/*
 * Drives FolderListScreen from the home list. Three folders are added through NewFolderForm, out
 * of name order. The second row is opened and left with back, then deleted through ConfirmScreen.
 * Each step checks both the rows shown and the records Phone reads back from the "Settings" store.
 */
package bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import harness.Device;

import java.util.List;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

import unnamed.ConfirmScreen;
import unnamed.Localizer;
import unnamed.NewFolderForm;
import unnamed.FolderListScreen;
import unnamed.SiteListView;

/**
 * The folder list (FolderListScreen): new folders go in name order and are stored, FIRE opens one,
 * and a confirmed delete removes the folder and its record.
 */
public class FolderListTest {

	@Test
	public void addOpenDeleteFolders() throws Exception {
		SiteListView home = Phone.startAtHome();
		Phone.command(home, "foldersCommand");
		FolderListScreen folders = Phone.screen(FolderListScreen.class);
		// With only the Quick list stored, the screen shows the single localized L5 row instead of
		// folder rows.
		assertEquals("only the Quick list: no folder to show", List.of(Localizer.localize("L5")), Device.rows(folders));

		// Entered as Music, Art, Zoo, so the sorted rows differ from the order of entry.
		for (String name : new String[] {"Music", "Art", "Zoo"}) {
			Phone.command(folders, "addCommand");
			NewFolderForm form = Phone.screen(NewFolderForm.class);
			((TextField) Device.field(form, "nameField")).setString(name);
			Phone.command(form, "saveCommand");
			Phone.screen(FolderListScreen.class);
		}
		assertEquals(List.of("Art", "Music", "Zoo"), Device.rows(folders));
		assertEquals("Music:", Phone.describe(Phone.stored("Music")));
		// Four records: the three new folders plus the Quick list, which this screen does not
		// list.
		assertEquals(4, Phone.storedFolders().size());

		// One DOWN from the first row, Art, lands on Music.
		Phone.down(folders, 1);
		Phone.fire(folders);
		SiteListView music = Phone.screen(SiteListView.class);
		assertEquals("Music", music.getScreenTitle());
		// A new folder opens empty and shows the same L5 row as an empty folder list.
		assertEquals(List.of(Localizer.localize("L5")), Device.rows(music));
		Phone.command(music, "backCommand");
		Phone.screen(FolderListScreen.class);

		// Back leaves the cursor on the folder that was opened, so the delete acts on Music.
		assertEquals("Music", Phone.focused(folders).text);
		Phone.command(folders, "deleteCommand");
		ConfirmScreen ask = Phone.screen(ConfirmScreen.class);
		// The question opens on its first button, so a plain FIRE confirms the delete.
		assertSame(Device.field(ask, "firstButton"), Phone.focused(ask));
		Phone.fire(ask);
		Phone.screen(FolderListScreen.class);
		assertEquals(List.of("Art", "Zoo"), Device.rows(folders));
		assertNull(Phone.stored("Music"));
		assertEquals(3, Phone.storedFolders().size());
	}
}
