/*
 * Keeps cookies in one shared in-memory list and persists them in the record store named by
 * STORE_NAME, but only when AppSettings.storeCookies is true. The constructor loads records ordered
 * by compare, skipping expired ones and stopping at AppSettings.maxCookies. findEntries moves
 * every match to the front, addEntry appends at the back and evicts when full, and save rewrites
 * the whole store from the list. updateEntries, findEntries, clear and size lock on the instance
 * while touching the list.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class CookieStore implements RecordComparator {

	private static String STORE_NAME = "Cookies";	
	private static CookieStore instance = null;
	private Vector entries = new Vector();
	
	private CookieStore() {
		if (AppSettings.storeCookies == false) {
			return;
		}
		RecordStore recordStore = null;
		try {
			RecordEnumeration recordEnum;
			byte[] data;
			Cookie cookie;
			// With create set to false, a missing store throws a RecordStoreException, which is
			// caught and leaves the list empty.
			recordStore = RecordStore.openRecordStore(STORE_NAME, false);
			recordEnum = recordStore.enumerateRecords(null, this, false);
			while (recordEnum != null && recordEnum.hasNextElement() == true && entries.size() < AppSettings.maxCookies) {
				data = recordStore.getRecord(recordEnum.nextRecordId());
				cookie = Cookie.fromBytes(data);
				if (cookie.isExpired()) {
					continue;
				}
				entries.addElement(cookie);
			}
		}
		catch (RecordStoreException e) {
			e.printStackTrace();
		}
		finally {
			// closed on every path, so that save can delete and rewrite the store
			SettingsStore.closeStore(recordStore);
		}
	}
	
	/**
	 * Lazily builds the single instance; the first call also loads the stored records.
	 */
	public synchronized static CookieStore getInstance() {
		if (instance == null) {
			instance = new CookieStore();
		}
		return instance;
	}
	
	/**
	 * Each given cookie first replaces any stored one found by findExisting and is then added back
	 * unless expired, so an expired cookie only removes its stored match.
	 */
	public static void updateEntries(Cookie[] cookies) {
		synchronized (getInstance()) {
			CookieStore store = getInstance();
			Cookie cookie;
			for (int i = 0; i < cookies.length; i++) {
				cookie = findExisting(cookies[i]);
				if (cookie != null) {
					store.entries.removeElement(cookie);
				}
				if (cookies[i].isExpired() == false) {
					store.addEntry(cookies[i]);
				}
			}
		}		
	}
	
	public static Cookie[] findEntries(String domain, String path, boolean secure) {
		if (TextUtils.isEmpty(domain)) {
			return null;
		}
		synchronized (getInstance()) {
			CookieStore store = getInstance();
			Vector vector = new Vector();
			int count;
			Cookie cookie;
			count = store.entries.size();
			for (int i = 0; i < count; i++) {
				cookie = (Cookie) store.entries.elementAt(i);
				if (!cookie.isExpired() && cookie.matches(domain, path, secure) == true) {
					vector.addElement(cookie);
				}
			}
			count = vector.size();
			if (count <= 0) {
				return null;
			}
			Cookie[] cookies = new Cookie[count];
			// Each match is touched and moved to index 0, while addEntry appends new cookies at
			// the end and evicts from there, so recently returned cookies are kept longest.
			for (int i = 0; i < count; i++) {
				cookies[i] = (Cookie) vector.elementAt(i);
				cookies[i].touch();
				store.entries.removeElement(cookies[i]);
				store.entries.insertElementAt(cookies[i], 0);
			}
			return cookies;			
		}
	}
	
	private static void deleteStore() {
		synchronized (getInstance()) {
			try {
				RecordStore.deleteRecordStore(STORE_NAME);
			}
			catch (RecordStoreException e) {
			}
		}
	}
	
	public static void clear() {
		synchronized (getInstance()) {
			deleteStore();
			CookieStore store = getInstance();
			store.entries = new Vector();
		}
	}
	
	/**
	 * Matches on equal name and a domain that starts with the stored cookie's domain; it reads the
	 * static instance directly, so getInstance must have run first.
	 */
	private static Cookie findExisting(Cookie cookie) {
		int count = instance.entries.size();
		Cookie storedCookie;
		for (int i = 0; i < count; i++) {
			storedCookie = (Cookie) instance.entries.elementAt(i);
			if (cookie.name.equals(storedCookie.name) && cookie.domain.startsWith(storedCookie.domain)) {
				return storedCookie;
			}
		}
		return null;
	}
	
	private void addEntry(Cookie cookie) {
		// A maximum of 0 keeps none, as the load reads none; an empty list has no last element.
		if (AppSettings.maxCookies <= 0) {
			return;
		}
		int count;
		count = this.entries.size();
		// When full, every expired cookie is removed; if none is expired, only the last element
		// is.
		if (count >= AppSettings.maxCookies) {
			int size;
			Vector vector = new Vector();
			Cookie expiredCookie;
			for (int i = 0; i < count; i++) {
				expiredCookie = (Cookie) this.entries.elementAt(i);
				if (expiredCookie.isExpired()) {
					vector.addElement(expiredCookie);
				}
			}
			size = vector.size();
			if (size <= 0) {
				vector.addElement(this.entries.lastElement());
				size = 1;
			}
			for (int i = 0; i < size; i++) {
				expiredCookie = (Cookie) vector.elementAt(i);
				this.entries.removeElement(expiredCookie);
			}
		}
		this.entries.addElement(cookie);
	}
	
	/**
	 * Orders records by the long in their first eight bytes, larger first; a read failure leaves
	 * the unread values at 0.
	 */
	public int compare(byte[] rec1, byte[] rec2) {
		long ts1 = 0, ts2 = 0;
		ByteArrayInputStream bais1 = new ByteArrayInputStream(rec1);
		DataInputStream dis1 = new DataInputStream(bais1);
		ByteArrayInputStream bais2 = new ByteArrayInputStream(rec2);
		DataInputStream dis2 = new DataInputStream(bais2);
		try {
			ts1 = dis1.readLong();
			ts2 = dis2.readLong();
		} catch (IOException ioe) {
		}

		if (ts1 == ts2) {
			return RecordComparator.EQUIVALENT;
		} else if (ts1 > ts2) {
			return RecordComparator.PRECEDES;
		}
		return RecordComparator.FOLLOWS;
	}
	
	public static void save() {
		if (AppSettings.storeCookies == false) {
			return;
		}
		deleteStore();
		CookieStore store = getInstance();
		int count;
		Cookie cookie;
		count = store.entries.size();
		if (count <= 0) {
			return;
		}
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(STORE_NAME, true);
			// The store was deleted above, so only what this loop writes remains; entries go in
			// from the end of the list to the front.
			for (int i = count - 1; i >= 0; i--) {
				cookie = (Cookie) store.entries.elementAt(i);
				if (cookie.isExpired() || cookie.hasBadExpires) {
					continue;
				}
				byte[] bytes = cookie.toBytes();
				recordStore.addRecord(bytes, 0, bytes.length);
			}
		}
		catch (RecordStoreException e) {
		}
		finally {
			SettingsStore.closeStore(recordStore);
		}
	}
	
	public static int size() {
		synchronized (getInstance()) {
			return getInstance().entries.size();
		}
	}
	
}
