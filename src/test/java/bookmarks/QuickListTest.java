package bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import Main.Minuet;

import harness.Device;
import harness.Web;

import java.util.List;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

import unnamed.BookmarkEditScreen;
import unnamed.BookmarkFolder;
import unnamed.BrowserPage;
import unnamed.ConfirmScreen;
import unnamed.FontTextItem;
import unnamed.Localizer;
import unnamed.PageLoadScreen;
import unnamed.SettingsStore;
import unnamed.FolderListScreen;
import unnamed.SiteListView;

/**
 * The home list (the Quick list, SiteListView): edit a bookmark, open it with FIRE and with the
 * connect command, delete it (refused once, then confirmed), and the empty list says so; of two
 * bookmarks of one name the chosen one goes; back on a question without a third button is no
 * choice.
 */
public class QuickListTest {

	@Test
	public void editOpenDeleteABookmark() throws Exception {
		Web web = new Web().page("/local", "text/html", "<html><body>local page</body></html>");
		SiteListView home = Phone.startAtHome();
		assertEquals("QuickList: [http://www.homepage.example http://www.homepage.example]", Phone.describe(Phone.stored("QuickList")));

		Phone.command(home, "editCommand");
		BookmarkEditScreen edit = Phone.screen(BookmarkEditScreen.class);
		((TextField) Device.field(edit, "nameField")).setString("Local");
		((TextField) Device.field(edit, "urlField")).setString(web.url("/local"));
		Phone.command(edit, "saveCommand");
		Phone.screen(SiteListView.class);
		assertEquals("Local", Phone.focused(home).text);
		assertEquals("QuickList: [Local " + web.url("/local") + "]", Phone.describe(Phone.stored("QuickList")));

		Phone.fire(home);
		PageLoadScreen page = Phone.screen(PageLoadScreen.class);
		Device.waitFor("the page", () -> Device.rows(page).contains("local page"));
		// The page replaced the list (only page screens stack); the menu's Quick list entry brings it back.
		Phone.command(page, "quickListCommand");
		home = Phone.screen(SiteListView.class);
		Phone.command(home, "connectCommand");
		PageLoadScreen again = Phone.screen(PageLoadScreen.class);
		Device.waitFor("the page again", () -> Device.rows(again).contains("local page"));
		assertEquals(2, web.requests.size());
		assertEquals("/local", web.last().uri);
		Phone.command(again, "quickListCommand");
		home = Phone.screen(SiteListView.class);

		// The last choice (cancel) keeps the bookmark; the first removes it.
		Phone.command(home, "deleteCommand");
		ConfirmScreen ask = Phone.screen(ConfirmScreen.class);
		Phone.down(ask, 1);
		assertSame(Device.field(ask, "thirdButton"), Phone.focused(ask));
		Phone.fire(ask);
		Phone.screen(SiteListView.class);
		assertEquals("QuickList: [Local " + web.url("/local") + "]", Phone.describe(Phone.stored("QuickList")));

		Phone.command(home, "deleteCommand");
		ask = Phone.screen(ConfirmScreen.class);
		assertSame(Device.field(ask, "firstButton"), Phone.focused(ask));
		Phone.fire(ask);
		Phone.screen(SiteListView.class);
		assertEquals("QuickList:", Phone.describe(Phone.stored("QuickList")));
		assertEquals("the empty folder says so", List.of(Localizer.localize("L5")), Device.rows(home));
		assertTrue(home.content.getItem(0) instanceof FontTextItem);

		// Of two bookmarks of one name, delete removes the one chosen.
		BookmarkFolder quick = (BookmarkFolder) SettingsStore.getFolders().elementAt(0);
		SettingsStore.addBookmark(new BrowserPage("Twin", web.url("/a")), quick);
		SettingsStore.addBookmark(new BrowserPage("Twin", web.url("/b")), quick);
		Phone.command(home, "foldersCommand");
		Phone.command(Phone.screen(FolderListScreen.class), "backCommand");
		home = Phone.screen(SiteListView.class);
		Phone.down(home, 1);
		Phone.command(home, "deleteCommand");
		Phone.fire(Phone.screen(ConfirmScreen.class));
		Phone.screen(SiteListView.class);
		assertEquals("QuickList: [Twin " + web.url("/b") + "]", Phone.describe(Phone.stored("QuickList")));

		// Back on a question with neither first nor third button is no choice.
		boolean[] told = {false};
		Minuet.showNewScreen(new ConfirmScreen("Note", "text", false, true, false, choice -> told[0] = true));
		Phone.command(Phone.screen(ConfirmScreen.class), "backCommand");
		Phone.screen(SiteListView.class);
		assertFalse(told[0]);
		web.stop();
	}
}
