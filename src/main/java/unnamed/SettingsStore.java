/*
 * Persists the app settings and the bookmark folders in one record store, with settings in record
 * 1 and each folder in its own record. load reads them back into the static fields; when there are
 * fewer than two records, or reading fails, it wipes the store and rebuilds defaults through
 * resetStore. The folders vector is shared state: QuickList sits at index 0, and folders read at
 * load are ordered by name. Every write or delete opens and closes the store itself, and each
 * object remembers its recordId so that later saves update it in place.
 */
package unnamed;

import Main.Minuet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SettingsStore {
	private static String storeName = "Settings";

	private static AppSettings settings		= null;
	private static BookmarkFolder quickList = null;
	/**
	 * Order kept here: QuickList first; at load the others are sorted by insertFolder, while
	 * createDefaultFolders places its own.
	 */
	private static Vector folders			= new Vector();
	
	// -------------------------------------------------------------------------

	private SettingsStore() {
	}

	// -------------------------------------------------------------------------

	public static void load() {
		boolean success = true;
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(storeName, true);
			int numRecords = store.getNumRecords();
			// A freshly created store has 0 records, and one with only settings has 1. It is
			// closed first because a record store must be closed before deleteRecordStore can
			// remove it.
			if (numRecords < 2) {
				// if created for 1st time, override settings
				store.closeRecordStore();
				resetStore();			
				return;
			}
			
			if (Minuet.splash != null && Minuet.splash.isShown()) {
				Minuet.splash.setTitle(Localizer.localize("L120"));
			}
			settings = new AppSettings(store.getRecord(1));
			settings.recordId = 1;
			// Enumeration order is not by id, so folders are placed by name rather than in the
			// order they are read.
			RecordEnumeration enumer = store.enumerateRecords(null, null, false);
			while (enumer.hasNextElement()) {
				int recId = enumer.nextRecordId();
				if (recId == 1) continue;
				BookmarkFolder folder = new BookmarkFolder(store.getRecord(recId));
				folder.recordId = recId; // do this after constructor call
				if (Minuet.splash != null && Minuet.splash.isShown()) {
					Minuet.splash.setTitle(Localizer.localize("L118") + " "
							+ folder.name + " " + Localizer.localize("L117"));
				}

				if (folder.name.equals("QuickList")) {
					quickList = folder;
				} else {
					// Sorting starts at 0 because QuickList is kept out of the vector until the
					// loop ends.
					insertFolder(folder, 0);
				}
			}
			
			// make sure we have the quick list at the first spot (a new one when its record
			// was damaged past its name: a null here stops the start)
			if (quickList == null) quickList = new BookmarkFolder("QuickList");
			folders.insertElementAt(quickList, 0); 

			store.closeRecordStore();
			store = null;
		} catch (RecordStoreNotFoundException e) {
			// Any failure sends the flow to resetStore, which also purges folders that were
			// already loaded from the vector.
			success = false;
		}  catch (Error et) {  // e.g. not enough memory
			AppInfo.collectGarbage();
			success = false;
		} catch (Exception e) {
			success = false; // there is error, need to load defaults
		} 

		// Still set only when an exception skipped the close in the try block.
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}

		if (!success) {
			resetStore();
		}
	} // end of load
	
	// -------------------------------------------------------------------------
	
	private static void resetStore() {
		// delete existing store and recreate it
		try {
			// Errors are only printed; the defaults are rebuilt either way.
			RecordStore.deleteRecordStore(storeName);
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}

		if (Minuet.splash != null && Minuet.splash.isShown()) {
			Minuet.splash.setTitle(Localizer.localize("L116"));
		}
		settings = AppSettings.createDefault();
		// Settings created by createDefault are written with writeRecord, whose add-or-update
		// choice depends on recordId.
		writeRecord(settings);

		if (Minuet.splash != null && Minuet.splash.isShown()) {
			Minuet.splash.setTitle(Localizer.localize("L115"));
		}
		// recreate the default folders
		createDefaultFolders();
	}

	// -------------------------------------------------------------------------

	public static BookmarkFolder findFolder(String name) {
		for (int i = 0; i < folders.size(); i++) {
			BookmarkFolder folder = (BookmarkFolder) folders.elementAt(i);
			// A null name never matches, so it yields null.
			if (name != null && folder.name.equals(name)) {
				return folder;
			}
		}
		return null;
	}

	// -------------------------------------------------------------------------

	public static Vector getFolders() {
		return folders;
	}

	// -------------------------------------------------------------------------

	public static void createDefaultFolders() {
		// purge all folders (even QuickList) from db
		for (int i = 0; i < folders.size(); i++) {
			BookmarkFolder folder = (BookmarkFolder) folders.elementAt(i);
			// When called from resetStore the store was just deleted, so these deletes fail and
			// are only printed; the vector is cleared regardless.
			deleteRecord(folder);
		}
		folders.removeAllElements();

		quickList = new BookmarkFolder("QuickList");
		quickList.addDefaults();
		folders.addElement(quickList);
		writeRecord(quickList);

		// if first time user
		if (!AppSettings.hasStarted()) {
			BookmarkFolder sportFolder = new BookmarkFolder(Localizer.localize("L114"));
			sportFolder.addSportsSites();
			folders.insertElementAt(sportFolder, 1);
			writeRecord(sportFolder);
			
			BookmarkFolder shoppingFolder = new BookmarkFolder(Localizer.localize("L113"));
			shoppingFolder.addShoppingSites();
			folders.insertElementAt(shoppingFolder, 1);
			writeRecord(shoppingFolder);
			
			BookmarkFolder searchFolder = new BookmarkFolder(Localizer.localize("L112"));
			searchFolder.addSearchSites();
			folders.insertElementAt(searchFolder, 1);
			writeRecord(searchFolder);
			
			BookmarkFolder newsFolder = new BookmarkFolder(Localizer.localize("L111"));
			newsFolder.addNewsSites();
			folders.insertElementAt(newsFolder, 1);
			writeRecord(newsFolder);
			
			BookmarkFolder lifeStyleFolder = new BookmarkFolder(Localizer.localize("L110"));
			lifeStyleFolder.addLifestyleSites();
			folders.insertElementAt(lifeStyleFolder, 1);
			writeRecord(lifeStyleFolder);
			
			BookmarkFolder tvFolder = new BookmarkFolder(Localizer.localize("L109"));
			tvFolder.addTvSites();
			folders.insertElementAt(tvFolder, 1);
			writeRecord(tvFolder);
			
			BookmarkFolder financeFolder = new BookmarkFolder(Localizer.localize("L108"));
			financeFolder.addFinanceSites();
			folders.insertElementAt(financeFolder, 1);
			writeRecord(financeFolder);
		}
	}

	// -------------------------------------------------------------------------

	public static void removeFolder(int index) {
		// An index at or past the end leaves both the store and the vector unchanged.
		if (index >= folders.size()) {
			// shouldn't happen
			return;
		}
		BookmarkFolder folder = (BookmarkFolder) folders.elementAt(index);
		deleteRecord(folder);
		folders.removeElementAt(index);
	}

	// -------------------------------------------------------------------------

	public static void saveFolder(BookmarkFolder folder) {
		writeRecord(folder);
	}

	// -------------------------------------------------------------------------

	public static void removeBookmark(BrowserPage bookmark, BookmarkFolder folder) {
		int i;
		for (i = 0; i < folder.bookmarks.size(); i++) {
			BrowserPage entry = (BrowserPage) folder.bookmarks.elementAt(i);
			// the bookmark itself: another one can have the same name
			if (entry == bookmark){
				break;
			}
		}
		// Reached only when the loop found no entry identical to bookmark.
		if (i >= folder.bookmarks.size()) {
			// shouldn't happen
			return;
		}
		folder.bookmarks.removeElementAt(i);
		saveFolder(folder);
	}
	
	// -------------------------------------------------------------------------

	public static void addBookmark(BrowserPage bookmark, BookmarkFolder folder) {
		// New bookmarks go first, and the whole folder record is rewritten.
		folder.bookmarks.insertElementAt(bookmark, 0);
		saveFolder(folder);
	}

	// -------------------------------------------------------------------------

	public static void saveSettings() {
		writeRecord(settings);
	}

	// -------------------------------------------------------------------------

	private static void writeRecord(ContentSource object) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(storeName, true);
			byte[] data = object.read();
			// -1 marks an object not yet stored; addRecord assigns an id that is kept on the
			// object, so the next write updates the same record.
			if (object.recordId != -1) {
				store.setRecord(object.recordId, data, 0, data.length);
			}
			else {
				object.recordId = store.addRecord(data, 0, data.length);
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeStore(store);
		}
	}

	// -------------------------------------------------------------------------

	private static void deleteRecord(ContentSource object) {
		RecordStore store = null;
		try {
			// false keeps a missing store from being created just to delete from it.
			store = RecordStore.openRecordStore(storeName, false);
			store.deleteRecord(object.recordId);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			closeStore(store);
		}
	}

	// -------------------------------------------------------------------------

	// Closes an opened store (null: none), also after a failed step; AutofillCache and CookieStore
	// use it too.
	static void closeStore(RecordStore store) {
		if (store == null) return;
		try {
			store.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	// -------------------------------------------------------------------------

	public static void insertFolder(BookmarkFolder folder, int start) {
		for (int i = start; i < folders.size(); i++) {
			BookmarkFolder f = (BookmarkFolder)folders.elementAt(i);
			// Inserts before the first folder whose name is equal or greater, for example "Music"
			// into [Apple, News] at index 1. compareTo is case-sensitive, so "apple" sorts after
			// "Zoo".
			if (f.name.compareTo(folder.name) >= 0) {
				// f >= folder
				folders.insertElementAt(folder, i);
				return;
			}
		}
		folders.addElement(folder);
	}
}
