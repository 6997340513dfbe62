/*
 * Keeps one shared list of AutofillEntry objects that remember values typed into inputs, each
 * identified by page URI, form and input attributes. getInstance creates the single instance on
 * first use, and creating it loads records from the "Autofills" record store. addEntry, find and
 * trimTo then work only on the in-memory Vector, each under the instance's lock. saveToStore
 * deletes the store and writes every entry again rather than updating records one by one.
 * AppSettings.maxAutofill caps how many entries are loaded and kept, and a value of zero or less
 * turns loading and saving off.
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

/**
 * A cache of previous form element values that are used to automatically
 * fill in empty form values.
 */
public final class AutofillCache implements RecordComparator {

    /**
     * The only instance of this class in the system.
     */
    private static AutofillCache instance = null;
    
    /** 
     * The list of autofill entries managed by this cache.
     * Stored in chronological order. 
     * Oldest are at the start of the list, newest at the end.
     */
    private Vector entries;
    
    /**
     * The name of the record store that holds autofill records.
     */
    private static String storeName = "Autofills";
    
    /**
     * Loads at most maxAutofill records, newest first, each put in front of those read before it
     * so that the Vector keeps the oldest entries at its start, as addEntry expects. If the store
     * does not exist, openRecordStore with createIfNecessary false throws a RecordStoreException;
     * it is printed and the cache starts empty.
     */
    private AutofillCache() {
        entries = new Vector();
        if (AppSettings.maxAutofill <= 0) return;
        RecordStore store = null;
        RecordEnumeration enumeration = null;
        try {
            store = RecordStore.openRecordStore(storeName, false);
            // No filter, this object as comparator, and no live updates: the enumeration is a
            // snapshot ordered by compare, newest lastUsed first.
            enumeration = store.enumerateRecords(null, this, false);
            while (enumeration != null) {
                if (!enumeration.hasNextElement()) break;
                // Records past the limit are left unread here; the next saveToStore replaces the
                // whole store, so they do not return.
                if (entries.size() >= AppSettings.maxAutofill) break;
                byte[] data = store.getRecord(enumeration.nextRecordId());
                AutofillEntry entry = AutofillEntry.fromBytes(data);
                entries.insertElementAt(entry, 0);
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {
            // Also when a read fails, so that the store can be deleted and written again.
            if (enumeration != null) enumeration.destroy();
            SettingsStore.closeStore(store);
        }
    }
    
    /**
     * Returns the only instance of this class. 
     * Creates it if it does not already exist.
     * @return the only instance of this class
     */
    private synchronized static AutofillCache getInstance() {
        // The method is synchronized on the class, so threads racing here still share one
        // instance; every other static method reaches the list only through it.
        if (instance == null) instance = new AutofillCache();
        return instance;
    }
    
    /**
     * Adds an entry to the autofill cache.
     * If the same entry exists, it becomes the newest.
     * If the maximum number of entries is passed, the oldest 
     * entry is deleted.
     */
    public static void addEntry(String requestUri, InputElement inputElement) {
        AutofillCache instance = getInstance();
        
        synchronized(instance) {
            // find takes the lock on the same instance again; Java monitors are reentrant, so this
            // nested lock does not block. Removing the match first keeps at most one entry for
            // each identifying key.
            AutofillEntry existingEntry = find(requestUri, inputElement);
            if (existingEntry != null) instance.entries.removeElement(existingEntry);
            // The new entry takes the element's current value and the current time as lastUsed,
            // and it goes at the end of the Vector.
            AutofillEntry entry = new AutofillEntry(requestUri, inputElement);
            instance.entries.addElement(entry);
            // With maxAutofill 3 and entries [A, B, C], adding D gives [A, B, C, D] and one pass
            // removes A. With maxAutofill 0 or less, the isEmpty test ends the loop only after
            // every entry, the new one included, is removed.
            while (!instance.entries.isEmpty() && 
                    instance.entries.size() > AppSettings.maxAutofill) {
                instance.entries.removeElementAt(0);
            }
        }
    }
    
    /**
     * Finds the first matching autofill.
     * Matching has the following criteria:
     * <ul>
     *  <li>input of type should be 'text' or 'password'</li>
     *  <li>page uri should match</li>
     *  <li>form action should match</li>
     *  <li>form id should match</li>
     *  <li>form method should match</li>
     *  <li>input id should match</li>
     *  <li>input name should match</li>
     *  <li>input type should match</li>
     * </ul>
     * @return the matching entry, or null if there isn't one
     */ 
    public static AutofillEntry find(String requestUri, InputElement inputElement) {
        // A null element never matches; otherwise the first entry in Vector order whose matches
        // returns true is returned.
        if (inputElement == null) return null;
        AutofillCache instance = getInstance();
        
        synchronized(instance) {
            int size = instance.entries.size();
            for (int i = 0; i < size; i++) {
                AutofillEntry entry = (AutofillEntry)instance.entries.elementAt(i);
                if (entry.matches(requestUri, inputElement)) return entry;
            }
            return null;
        }
    }
    
    /**
     * Deleting a store that is not there throws RecordStoreNotFoundException, a
     * RecordStoreException; it is ignored, as are other failures.
     */
    private static void clearStore() {
        AutofillCache instance = getInstance();
        
        synchronized(instance) {
            try {
                RecordStore.deleteRecordStore(storeName);
            } catch (RecordStoreException e) {}
        }
    }

    /**
     * Compares two stored autofill entries.
     * Entries are sorted from most recent to least recent.
     */
    public int compare(byte[] data1, byte[] data2) {
        // Both records begin with the lastUsed long that AutofillEntry.toBytes writes first. A
        // larger, newer time returns PRECEDES, so enumerations list the newest first. If a read
        // fails, that value stays 0 and sorts as oldest.
        long l1 = 0;
        long l2 = 0;
        ByteArrayInputStream bais1 = new ByteArrayInputStream(data1);
        DataInputStream dais1 = new DataInputStream(bais1);
        ByteArrayInputStream bais2 = new ByteArrayInputStream(data2);
        DataInputStream dais2 = new DataInputStream(bais2);
        try {
            l1 = dais1.readLong();
            l2 = dais2.readLong();
        } catch (IOException e) {}
        if (l1 == l2) return EQUIVALENT;
        if (l1 > l2) return PRECEDES;
        return FOLLOWS;
    }
    
	/**
	 * Clearing first stops trimmed or replaced entries from surviving. Writing runs from the end
	 * of the Vector backward. With an empty list the store is left deleted and is not created
	 * again.
	 */
	public static void saveToStore() {
	    if (AppSettings.maxAutofill <= 0) return;
	    clearStore();
	    AutofillCache instance = getInstance();
	    
	    // Under the instance's lock, as addEntry and trimTo change the list.
	    synchronized(instance) {
	        int num = instance.entries.size();
	        if (num <= 0) return;
	    
	        RecordStore store = null;
	        try {
	            store = RecordStore.openRecordStore(storeName, true);
	            for (int i = num-1; i >= 0; i--) {
	                AutofillEntry entry = (AutofillEntry)instance.entries.elementAt(i);
	                byte[] data = entry.toBytes();
	                store.addRecord(data, 0, data.length);
	            }
	        } catch (RecordStoreException e) {
	        } finally {
	            SettingsStore.closeStore(store);
	        }
	    }
	}	
    
    /**
     * Trims the cache to the given number of entries by deleting
     * the oldest entries. If the cache already has fewer
     * number of entries than that, nothing happens.
     * @param numAutofills the number of entries to limit to 
     */
    public static void trimTo(int numAutofills) {
        AutofillCache instance = getInstance();
        
        synchronized(instance) {
            if (instance.entries == null) return;
            while (instance.entries.size() > numAutofills) {
                // Entries are removed from index 0, the start of the Vector, so a limit of 0 or
                // less empties it.
                instance.entries.removeElementAt(0);
            }
        }
    }

}
