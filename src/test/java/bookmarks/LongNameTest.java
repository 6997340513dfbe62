package bookmarks;

import static org.junit.Assert.assertEquals;

import harness.Device;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

import unnamed.BookmarkEditScreen;
import unnamed.BrowserScreen;
import unnamed.AddToFolderScreen;
import unnamed.SiteListView;

/**
 * A bookmark made from the address screen is named by its address, which may be longer than the
 * edit screen's 64-character name field: the edit screen still opens, with the name cut to fit.
 */
public class LongNameTest {

	@Test
	public void longAddressBookmarkCanBeEdited() throws Exception {
		String address = "http://127.0.0.1:9/" + "a".repeat(80);
		SiteListView home = Phone.startAtHome();
		Phone.command(home, "addressCommand");
		BrowserScreen browser = Phone.screen(BrowserScreen.class);
		Phone.type(browser, address);
		Phone.command(browser, "bookmarkCommand");
		Phone.fire(Phone.screen(AddToFolderScreen.class));
		Phone.command(Phone.screen(BrowserScreen.class), "quickListCommand");
		home = Phone.screen(SiteListView.class);

		Phone.command(home, "editCommand");
		BookmarkEditScreen edit = Phone.screen(BookmarkEditScreen.class);
		TextField name = (TextField) Device.field(edit, "nameField");
		TextField url = (TextField) Device.field(edit, "urlField");
		assertEquals(address.substring(0, 64), name.getString());
		assertEquals(address, url.getString());
		name.setString("Long one");
		Phone.command(edit, "saveCommand");
		Phone.screen(SiteListView.class);
		assertEquals("QuickList: [Long one " + address + "] [http://www.homepage.example http://www.homepage.example]",
				Phone.describe(Phone.stored("QuickList")));
	}
}
