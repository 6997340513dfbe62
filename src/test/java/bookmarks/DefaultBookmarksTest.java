/*
 * Drives SettingsScreen's clear-data button the way a user reaches it, from the folder list
 * through the main menu. A Work folder is added first so there is a folder to remove. Afterwards
 * the stored records and SettingsStore's in-memory list must agree on one Quick list, and the
 * settings record must be unchanged.
 */
package bookmarks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.Device;

import java.util.List;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

import unnamed.AppSettings;
import unnamed.BookmarkFolder;
import unnamed.MainMenuScreen;
import unnamed.NewFolderForm;
import unnamed.SettingsScreen;
import unnamed.SettingsStore;
import unnamed.FolderListScreen;
import unnamed.SiteListView;

/**
 * SettingsScreen's button puts the default folders back as the trial has them: every folder and
 * its record goes, and a new Quick list holds the home page.
 */
public class DefaultBookmarksTest {

	@Test
	public void buttonRecreatesTheDefaultFolders() throws Exception {
		SiteListView home = Phone.startAtHome();
		Phone.command(home, "foldersCommand");
		Phone.command(Phone.screen(FolderListScreen.class), "addCommand");
		NewFolderForm form = Phone.screen(NewFolderForm.class);
		((TextField) Device.field(form, "nameField")).setString("Work");
		Phone.command(form, "saveCommand");
		FolderListScreen folders = Phone.screen(FolderListScreen.class);
		// Two folder records: the Quick list made on first run, and Work. Phone.storedFolders
		// skips record 1.
		assertEquals(2, Phone.storedFolders().size());
		// Record 1 holds the settings; its bytes are kept here to compare after the button.
		byte[] settingsRecord = Phone.record(1);

		Phone.command(folders, "menuCommand");
		MainMenuScreen menu = Phone.screen(MainMenuScreen.class);
		// Two DOWN presses from the first entry reach the third menu entry, which opens
		// SettingsScreen.
		Phone.down(menu, 2);
		Phone.fire(menu);
		SettingsScreen settings = Phone.screen(SettingsScreen.class);
		Object button = Device.field(settings, "clearDataButton");
		// The button's row in the form is not fixed, so DOWN is pressed until it has focus; the
		// limit of 40 presses ends the loop if it never does.
		for (int i = 0; i < 40 && Phone.focused(settings) != button; i++) {
			Phone.down(settings, 1);
		}
		Phone.fire(settings);

		assertTrue("the trial runs", AppSettings.hasStarted());
		List<BookmarkFolder> stored = Phone.storedFolders();
		assertEquals(1, stored.size());
		assertEquals("QuickList: [http://www.homepage.example http://www.homepage.example]", Phone.describe(stored.get(0)));
		assertEquals(1, SettingsStore.getFolders().size());
		// The same record id in memory and in the store shows the in-memory folder is the one
		// written.
		assertEquals(stored.get(0).recordId, ((BookmarkFolder) SettingsStore.getFolders().elementAt(0)).recordId);
		assertArrayEquals("the settings record stays", settingsRecord, Phone.record(1));
	}
}
