package bookmarks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import Main.Minuet;

import harness.Device;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.AppSettings;
import unnamed.BookmarkFolder;
import unnamed.BrowserPage;
import unnamed.LanguageForm;
import unnamed.LicenseScreen;
import unnamed.SettingsForm;
import unnamed.SettingsStore;
import unnamed.SiteListView;

/**
 * A folder record reads back equal, a cut one keeps what it holds, and a damaged one (here the
 * Quick list's, cut inside its name) leaves the store and the trial clock in place on the next
 * start, which then shows the Quick list.
 */
public class BookmarkFolderTest {

	@Test
	public void recordReadsBackEqual() throws Exception {
		BookmarkFolder folder = new BookmarkFolder("Caf\u00e9");
		folder.bookmarks.addElement(new BrowserPage("Second", "http://127.0.0.1/2"));
		folder.bookmarks.addElement(new BrowserPage(null, "http://127.0.0.1/1"));
		byte[] record = folder.read();
		BookmarkFolder back = new BookmarkFolder(record);
		assertEquals("Caf\u00e9: [Second http://127.0.0.1/2] [ http://127.0.0.1/1]", Phone.describe(back));
		assertArrayEquals(record, back.read());
		// A record that ends early keeps what it holds before the cut.
		assertEquals("Caf\u00e9: [Second http://127.0.0.1/2]", Phone.describe(new BookmarkFolder(Arrays.copyOf(record, record.length - 3))));
	}

	@Test
	public void damagedQuickListRecordKeepsTheStore() throws Exception {
		File home = Files.createTempDirectory("minuet").toFile();
		Device.start(home, false);
		Phone.command(Phone.screen(LanguageForm.class), "okCommand");
		Phone.command(Phone.screen(LicenseScreen.class), "acceptCommand");
		Phone.command(Phone.screen(SettingsForm.class), "okCommand");
		Phone.screen(SiteListView.class);
		// A record cut short inside the folder name.
		int id = Phone.stored("QuickList").recordId;
		byte[] cut = {0, 9, 'Q', 'u'};
		RecordStore store = RecordStore.openRecordStore("Settings", false);
		store.setRecord(id, cut, 0, cut.length);
		store.closeRecordStore();

		File log = new File(home, "restart.log");
		Process again = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "-Dmidlet.jad=" + System.getProperty("midlet.jad"),
				Restart.class.getName(), home.getPath()).redirectErrorStream(true).redirectOutput(log).start();
		if (!again.waitFor(60, TimeUnit.SECONDS)) {
			again.destroyForcibly();
		}
		List<String> lines = Files.readAllLines(log.toPath());
		String last = lines.isEmpty() ? null : lines.get(lines.size() - 1);
		assertEquals("SiteListView " + AppSettings.lastSync + " " + AppSettings.trialStart + " QuickList: [http://www.homepage.example http://www.homepage.example]", last);
	}

	/** The second start: prints the screen, the kept set-up and trial times, and the Quick list. */
	public static final class Restart {
		public static void main(String[] args) throws Exception {
			try {
				Device.start(new File(args[0]), false);
				Phone.screen(SiteListView.class);
			} catch (Throwable t) {
				System.out.println("no home screen: " + t);
				System.exit(1);
			}
			System.out.println(Minuet.getCurrScreen().getClass().getSimpleName() + " " + AppSettings.lastSync + " " + AppSettings.trialStart
					+ " " + Phone.describe((BookmarkFolder) SettingsStore.getFolders().elementAt(0)));
			System.exit(0);
		}
	}
}
