/*
 * Keeps the application's settings in static fields and turns them into a byte array and back. The
 * byte-array constructor first clears everything with reset, then reads stored values through
 * load. If reading fails or no version is known, it resets again, and it then adjusts a few values
 * before use. read writes the same fields back in exactly the order load reads them. All state is
 * static, so building any instance changes the shared settings. The received byte count builds up in
 * pendingRxBytes through addRxBytes and is added to rxBytes only when read serializes.
 */
package unnamed;

import Main.Minuet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Every setting is a static field, so two instances share the same values.
 */
public final class AppSettings extends ContentSource {

	/* Static parameters */
	private static String defaultHome = "http://www.homepage.example";
    /**
     * Stored in the saved state. A missing version on load restarts a running trial clock and
     * triggers a full reset.
     */
    public static String versionString = "pre-1.1.2";
	
	/* Dynamic parameters */
	public static long trialStart = 0;
	/**
	 * Stored count of received bytes. read adds pendingRxBytes to it just before it is written.
	 */
	public static long rxBytes = 0;
	public static int theme = 0;
	public static int homeScreen = 0;
	public static boolean keepAlive = true;
    public static boolean hideBars = false;
    public static boolean fitImages = true;
    /**
     * Rebuilt from theme whenever it changes, in both the constructor and reset.
     */
    public static Palette palette = Palette.setTheme(0);

	/* Session parameters */
	public static int fontSize = Font.getDefaultFont().getSize();
	/**
	 * Integer.MIN_VALUE is the value clearKeyBindings restores for all of these key codes: no key bound.
	 */
	public static int addressKey = Integer.MIN_VALUE;
	public static int backKey = Integer.MIN_VALUE;
	public static int tabsKey = Integer.MIN_VALUE;
	public static int quickListKey = Integer.MIN_VALUE;
	public static int foldersKey = Integer.MIN_VALUE;
	public static int menuKey = Integer.MIN_VALUE;
	public static int pageUpKey = Integer.MIN_VALUE;
	public static int pageDownKey = Integer.MIN_VALUE;
	public static int firstRowKey = Integer.MIN_VALUE;
	public static int lastRowKey = Integer.MIN_VALUE;
	public static int exitKey = Integer.MIN_VALUE;

	/* Basic parameters */
    public static String homeUrl = defaultHome;
    public static long lastSync = 0;
    public static boolean acceptCookies = true;
    public static boolean storeCookies = true;
	public static int maxCookies = 99;
	/**
	 * Also sets how many siteList entries read writes and load reads, so it defines the layout of
	 * the stored data.
	 */
	public static int listSize = 8;
	public static int maxAutofill = 99;
	public static String searchText = "";
	public static boolean matchCase = false;
	public static boolean wholeWord = true;

    /* Advanced parameters */
    public static boolean endToEndRequired = false;
	public static int inputMode = 0;
    public static int imageLoadMode = 1;
    public static int sortOrder = 2;
    /*
     * Language override
     */
    public static String localeSetting = "";


    /*
    * Fullscreen
    */

    public static boolean fullscreen = false;

	/*
	* Site list
	*/
	public static Vector siteList = new Vector();

    /*
    * Filesystem settings
    */

    public static String currentFolder = "/";

    /*
    * Scroll bar side
    */

    public static boolean scrollBarRight = true;

    /*
    * Follow redirects
    * */

    public static boolean followRedirects = true;

    /*
    * Precise accounting
    */
    private static long pendingRxBytes = 0;

    /* User agent */
	public static String locale = System.getProperty("microedition.locale");
	/**
	 * Joined with locale and appAgent below to build userAgent when the class initialises.
	 */
	public static String userAgentTail = "; rv:1.8.0.5) Gecko/20060731 Ubuntu/dapper-security Firefox/1.5.0.5 ";
	public static String appAgent = "Minuet/" + Minuet.version;
	public static String userAgent = "Mozilla/5.0 (X11; U; Linux i686; " + locale + userAgentTail + appAgent;

    /**
     * The stored user agent. reset and fixUserAgent fall back to the built userAgent.
     */
    public static String userAgentFull = userAgent;


    /**
     * Used by createDefault. It starts the trial clock at the current time only when
     * AppInfo.cachedInfo is null, and otherwise leaves trialStart at 0, meaning not started.
     */
    private AppSettings() {
		trialStart = (AppInfo.cachedInfo == null)
            ? System.currentTimeMillis()
            : 0;
		rxBytes = 0;
		palette = Palette.setTheme(theme);
        versionString = Minuet.version;
	}

    public AppSettings(byte[] state) {
        // reset runs before load because load appends to siteList. Without a new Vector first,
        // entries already in memory would be kept and the loaded ones would be added after them.
        reset();
        // load writes the static fields directly. A read that stops partway leaves some fields
        // loaded and others at their defaults, so its false result forces the reset below.
        boolean res = load(state);
        boolean m = false;

        if (!res) {
            m = true;
        }


        if (versionString == null || Minuet.version == null) {
            // The clock restarts only when it is already running. trialStart of 0 stays 0.
            if (trialStart != 0) {    // trial version
                trialStart = System.currentTimeMillis();
            }
            versionString = Minuet.version;

            m = true;
        }


        // loading from state failed, reset all params
        if (m) {
            // A second reset clears whatever load partly wrote before it failed. trialStart,
            // lastSync, inputMode and localeSetting are not touched by reset.
            reset();
        } else {

            /*
            * Clear menu messages for another locale
            * */
            if (!getLocaleSetting().equals(System.getProperty("microedition.locale"))) {
                // Runs when the effective locale differs from the device locale, for example an
                // override "de" on a device reporting "en-US".
                Localizer.clearMessages();
            }

            if (homeScreen > 3) {
                homeScreen = 0;
            }

            // cap the list size
            if (listSize > 99) {
                // Kept to at most 99 so the next read writes no more than 99 site entries.
                listSize = 99;
            }
        }

		fixUserAgent();

        // Any home value not beginning with "http", including an empty string, is replaced by the
        // default.
        if (!AppSettings.homeUrl.startsWith("http")) {
            AppSettings.homeUrl = defaultHome;
        }

        palette = Palette.setTheme(theme);

		inputMode = KeyMap.clampIndex(inputMode);
    }


    public static AppSettings createDefault() {
        return new AppSettings();
    }


	/**
	 * Serializes every persisted field. Any field added here must be added at the same position in
	 * load, or every later value will be read from the wrong bytes.
	 */
	public final byte[] read() throws IOException {
        // Adds the bytes counted since the last save before writing, so the saved rxBytes
        // includes it; under addRxBytes's lock, so that no addition falls between the two lines.
        synchronized (AppSettings.class) {
            rxBytes += pendingRxBytes;
            pendingRxBytes = 0;
        }

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(out);

		dout.writeLong(trialStart);
		dout.writeLong(rxBytes);
		dout.writeInt(theme);
		dout.writeInt(fontSize);
        dout.writeBoolean(keepAlive);
        dout.writeLong(lastSync);
        dout.writeUTF(versionString);
        dout.writeBoolean(hideBars);
        dout.writeBoolean(fitImages);
		dout.writeUTF(homeUrl);
		dout.writeInt(homeScreen);
		dout.writeInt(addressKey);
		dout.writeInt(backKey);
		dout.writeInt(tabsKey);
		dout.writeInt(quickListKey);
		dout.writeInt(foldersKey);
		dout.writeInt(menuKey);
		dout.writeInt(pageUpKey);
		dout.writeInt(pageDownKey);
		dout.writeInt(firstRowKey);
		dout.writeInt(lastRowKey);
        dout.writeInt(exitKey);
        dout.writeBoolean(acceptCookies);
        dout.writeBoolean(storeCookies);
        dout.writeInt(maxCookies);
		dout.writeInt(listSize);
		dout.writeInt(inputMode);
		dout.writeInt(maxAutofill);
        dout.writeUTF(searchText);
        dout.writeBoolean(matchCase);
        dout.writeBoolean(wholeWord);
		dout.writeInt(imageLoadMode);

        if (!hasStarted() || hasStarted()) {
            // Always writes exactly listSize strings and pads with "" past the end of siteList.
            // For example, with listSize 8 and 3 sites, 5 empty strings are written so that load
            // reads the same count.
            for (int i = 0; i < listSize; i++) {
                String s = (i < siteList.size())
                        ? (String) siteList.elementAt(i) : "";
                dout.writeUTF(s);
            }
        }
        
        dout.writeBoolean(endToEndRequired);
        dout.writeInt(sortOrder);
        dout.writeUTF(userAgentFull);
        dout.writeUTF(localeSetting);
        dout.writeBoolean(fullscreen);
        dout.writeUTF(currentFolder);
        dout.writeBoolean(scrollBarRight);
        dout.writeBoolean(followRedirects);

		return out.toByteArray();
	}


    /**
     * Reads fields in the exact order read wrote them. It returns false on any IOException,
     * including data that is too short, for example state saved before later fields were added.
     */
    private static boolean load(byte[] src) {
        ByteArrayInputStream in = new ByteArrayInputStream(src);
        DataInputStream din = new DataInputStream(in);

        try {

            trialStart = din.readLong();
            rxBytes = din.readLong();
            theme = din.readInt();
            fontSize = din.readInt();
            keepAlive = din.readBoolean();
            lastSync = din.readLong();
            versionString = din.readUTF();
            hideBars = din.readBoolean();
            fitImages = din.readBoolean();
            homeUrl = din.readUTF();
            homeScreen = din.readInt();
            addressKey = din.readInt();
            backKey = din.readInt();
            tabsKey = din.readInt();
            quickListKey = din.readInt();
            foldersKey = din.readInt();
            menuKey = din.readInt();
            pageUpKey = din.readInt();
            pageDownKey = din.readInt();
            firstRowKey = din.readInt();
            lastRowKey = din.readInt();
            exitKey = din.readInt();
            acceptCookies = din.readBoolean();
            storeCookies = din.readBoolean();
            maxCookies = din.readInt();
            listSize = din.readInt();
            inputMode = din.readInt();
            maxAutofill = din.readInt();
            searchText = din.readUTF();
            matchCase = din.readBoolean();
            wholeWord = din.readBoolean();
            imageLoadMode = din.readInt();

            if (!hasStarted() || hasStarted()) {
                for (int i = 0; i < listSize; i++) {
                    String s = din.readUTF();

                    // The empty padding entries written by read are dropped, so siteList holds
                    // only real sites.
                    if (!TextUtils.isEmpty(s)) {
                        siteList.addElement(s);
                    }
                }
            }

            endToEndRequired = din.readBoolean();
            sortOrder = din.readInt();
            userAgentFull = din.readUTF();
            localeSetting = din.readUTF();
            fullscreen = din.readBoolean();
            currentFolder = din.readUTF();
            scrollBarRight = din.readBoolean();
            followRedirects = din.readBoolean();

            return true;
        } catch (IOException e) {
            return false;
        }

    }


	/**
	 * A trialStart of 0 means the trial has not started.
	 */
	public static boolean hasStarted() {
		return trialStart != 0;
	}

	/**
	 * Converts the time since trialStart into whole days and subtracts that from a total of 1000.
	 * For example, 10 days elapsed gives 990. A trial that is over gives 0, and a start in the
	 * future gives 1000.
	 */
	public static int getDaysLeft() {
		int trialTots = 1000;
		int elapsed = (int)((System.currentTimeMillis() - trialStart) / 1000 / 3600 / 24);
		int sign = trialTots - elapsed;

		if (sign < 0) {
			sign = 0;
		} else if (sign > trialTots) {
			sign = trialTots;
		}

		return sign;
	}

	/**
	 * Synchronized so that additions from more than one thread are not lost. The total reaches
	 * rxBytes only when read runs.
	 */
	public static synchronized void addRxBytes(long count) {
        pendingRxBytes += count;
	}

    public static long getPendingRxBytes() {
        return pendingRxBytes;
    }

    public static synchronized void resetPendingRxBytes() {
        pendingRxBytes = 0;
    }

    /**
     * True only when the trial has started and getDaysLeft reports no days remaining.
     */
    public static boolean isExpired() {
        if (AppSettings.hasStarted() && AppSettings.getDaysLeft() <= 0) {
            return true;
        } else {
            return false;
        }
    }


	public static void clearKeyBindings() {
		/*
		 * Unbind all keys
		 */
		addressKey = Integer.MIN_VALUE;
		backKey = Integer.MIN_VALUE;
		tabsKey = Integer.MIN_VALUE;
		quickListKey = Integer.MIN_VALUE;
		foldersKey = Integer.MIN_VALUE;
		menuKey = Integer.MIN_VALUE;
		pageUpKey = Integer.MIN_VALUE;
		pageDownKey = Integer.MIN_VALUE;
		firstRowKey = Integer.MIN_VALUE;
		lastRowKey = Integer.MIN_VALUE;
		exitKey = Integer.MIN_VALUE;
	}

    /**
     * Restores defaults for every setting except trialStart, lastSync, versionString, inputMode and
     * localeSetting. This means a reset keeps the trial clock running.
     */
    public static void reset() {
        Logger.log("Resetting all parameters");

        clearKeyBindings();

		rxBytes = 0;
		theme = 0;

		fontSize = Font.getDefaultFont().getSize();

		palette = Palette.setTheme(theme);
		keepAlive = true;
        hideBars = false;
        fitImages = true;

        homeUrl = defaultHome;
		homeScreen = 0;
		acceptCookies = true;
        storeCookies = true;
		maxCookies = 99;
		listSize = 8;
		maxAutofill = 99;
		searchText = "";
		matchCase = false;
		wholeWord = true;
		// A new Vector replaces the old one, so any other code holding the old list no longer sees
		// changes made through AppSettings.
		siteList = new Vector();

        endToEndRequired = false;
        imageLoadMode = 1;
        sortOrder = 2;
        userAgentFull = userAgent;
        fullscreen = false;
        currentFolder = "/";
        scrollBarRight = true;
        followRedirects = true;
	}

	/**
	 * Replaces an empty stored user agent with the one built at class load.
	 */
	private static void fixUserAgent() {
		if (TextUtils.isEmpty(userAgentFull)) {
			userAgentFull = userAgent;
		}
	}

	/**
	 * An empty override means the device's microedition.locale property is used.
	 */
	public static String getLocaleSetting() {
		if (TextUtils.isEmpty(localeSetting)) {
			return System.getProperty("microedition.locale");
		} else {
			return localeSetting;
		}
	}

	public static void setLocaleSetting(String localeSetting) {
		AppSettings.localeSetting = localeSetting;
	}
}
