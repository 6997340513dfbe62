/*
 * A named folder of bookmarks, stored as one record of the settings store; recordId (from
 * ContentSource) is that record's id, -1 until SettingsStore first writes it. A bookmark is a
 * BrowserPage made from a name and a url, and bookmarks holds them newest first (SettingsStore
 * inserts new ones at 0). read writes the name, the count, then the name and url of each bookmark
 * in list order; the byte-array constructor reads them back in the same order. The folder named
 * "QuickList" is the one shown as the home list.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class BookmarkFolder extends ContentSource
{
	public String name;
	/**
	 * BrowserPage entries, newest first.
	 */
	public Vector bookmarks;

	public BookmarkFolder(String name) {
		this.name = name;
		this.bookmarks = new Vector();
	}

	/**
	 * Never throws: SettingsStore.load would take any exception for a broken store and delete
	 * all of it. A record that ends early keeps the name and the bookmarks read so far; the name
	 * stays "" when even that cannot be read.
	 */
	public BookmarkFolder(byte[] data) {
		this.name = "";
		this.bookmarks = new Vector();
		try {
			DataInputStream din = new DataInputStream(new ByteArrayInputStream(data));
			this.name = din.readUTF();
			int count = din.readInt();
			for (int i = 0; i < count; i++) {
				String pageName = din.readUTF();
				String pageUrl = din.readUTF();
				bookmarks.addElement(new BrowserPage(pageName, pageUrl));
			}
		}
		catch (Error e) {
			AppInfo.collectGarbage();
		}
		catch (Exception e) {
		}
	}

	public final byte[] read() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(out);

		dout.writeUTF(name == null ? "" : name);
		dout.writeInt(bookmarks.size());
		for (int i = 0; i < bookmarks.size(); i++) {
			BrowserPage page = (BrowserPage) bookmarks.elementAt(i);
			dout.writeUTF(page.name == null ? "" : page.name);
			dout.writeUTF(page.url == null ? "" : page.url);
		}

		return out.toByteArray();
	}

	/**
	 * Fills the QuickList with its one known site: the home page.
	 */
	public final void addDefaults() {
		bookmarks.addElement(new BrowserPage(AppSettings.homeUrl, AppSettings.homeUrl));
	}

	/*
	 * The first-run folders start empty: the program carries no preset site lists for them.
	 */

	public final void addSportsSites() {
	}

	public final void addShoppingSites() {
	}

	public final void addSearchSites() {
	}

	public final void addNewsSites() {
	}

	public final void addLifestyleSites() {
	}

	public final void addTvSites() {
	}

	public final void addFinanceSites() {
	}
}
