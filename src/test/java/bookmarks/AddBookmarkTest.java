package bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.Device;
import harness.Web;

import java.util.List;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

import unnamed.BrowserScreen;
import unnamed.ImageItem;
import unnamed.NewFolderForm;
import unnamed.PageLoadScreen;
import unnamed.RadioScreen;
import unnamed.SettingsStore;
import unnamed.FolderListScreen;
import unnamed.AddToFolderScreen;
import unnamed.SiteListView;

/**
 * Adding a bookmark: from the address screen (typed address, then a history entry) and from the
 * page screen (RadioScreen's first choice). AddToFolderScreen lists the folders; the chosen one gets
 * the page first and is stored.
 */
public class AddBookmarkTest {

	@Test
	public void bookmarkFromAddressAndPageScreens() throws Exception {
		Web web = new Web().page("/a", "text/html", "<html><body>page a</body></html>")
				.page("/b", "text/html", "<html><body>page b</body></html>");
		String a = web.url("/a");
		String b = web.url("/b");
		SiteListView home = Phone.startAtHome();
		// A second folder to choose from.
		Phone.command(home, "foldersCommand");
		Phone.command(Phone.screen(FolderListScreen.class), "addCommand");
		NewFolderForm form = Phone.screen(NewFolderForm.class);
		((TextField) Device.field(form, "nameField")).setString("Work");
		Phone.command(form, "saveCommand");

		// Address screen, typed address, bookmarked into Work with FIRE.
		Phone.command(Phone.screen(FolderListScreen.class), "addressCommand");
		BrowserScreen address = Phone.screen(BrowserScreen.class);
		Phone.type(address, a);
		Phone.command(address, "bookmarkCommand");
		AddToFolderScreen pick = Phone.screen(AddToFolderScreen.class);
		assertEquals(List.of("QuickList", "Work"), Device.rows(pick));
		Phone.down(pick, 1);
		Phone.fire(pick);
		Phone.screen(BrowserScreen.class);
		assertEquals("Work: [" + a + " " + a + "]", Phone.describe(Phone.stored("Work")));

		// Page screen: its save command, RadioScreen's first choice, then the list's select command.
		Phone.type(address, b);
		Phone.command(address, "goCommand");
		PageLoadScreen page = Phone.screen(PageLoadScreen.class);
		Device.waitFor("page b", () -> Device.rows(page).contains("page b"));
		Phone.command(page, "saveCommand");
		Phone.command(Phone.screen(RadioScreen.class), "okCommand");
		pick = Phone.screen(AddToFolderScreen.class);
		Phone.down(pick, 1);
		Phone.command(pick, "selectCommand");
		Phone.screen(PageLoadScreen.class);
		assertEquals("newest first", "Work: [" + b + " " + b + "] [" + a + " " + a + "]", Phone.describe(Phone.stored("Work")));

		// Address screen again: the focused history entry (b, typed and loaded above) goes to the Quick list.
		Phone.command(page, "addressCommand");
		address = Phone.screen(BrowserScreen.class);
		Phone.down(address, 1);
		assertTrue(Phone.focused(address) instanceof ImageItem);
		Phone.command(address, "bookmarkCommand");
		Phone.fire(Phone.screen(AddToFolderScreen.class));
		Phone.screen(BrowserScreen.class);
		String quick = "QuickList: [" + b + " " + b + "] [http://www.homepage.example http://www.homepage.example]";
		assertEquals(quick, Phone.describe(Phone.stored("QuickList")));
		assertEquals(quick, Phone.describe(SettingsStore.findFolder("QuickList")));
		web.stop();
	}
}
