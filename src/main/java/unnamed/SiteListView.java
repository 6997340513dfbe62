/*
 * Lists the bookmarks of one folder, chosen by its index in SettingsStore.getFolders, as a view of
 * icon items. getParent rebuilds the content and the commands from the folder each time the view
 * is shown. FIRE or the connect command opens the selected page in a PageLoadScreen, edit opens a
 * BookmarkEditScreen, and delete asks through a ConfirmScreen whose answer comes back via trigger.
 * selectedIndex, taken from the focused item's itemId, carries the choice between these steps.
 */
package unnamed;

import Main.Minuet;

import Utils.Navigatable;

import Views.Key;
import Views.View;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Creates a new screen with the list of sites stored in
 * a bookmark folder
 */

public final class SiteListView
  extends View
  implements CommandListener, Navigatable, Triggerable {

  private Command connectCommand;
  private Command editCommand;
  private Command deleteCommand;

  /**
   * Checked again by currentFolder, which resets it to 0 when the folder list has shrunk.
   */
  private int folderIndex;

  private String[] siteNames;
  private int siteCount;
  private int selectedIndex;

  private ConfirmScreen confirmDialog;

  public SiteListView(int index) {
    this.folderIndex = index;
    this.confirmDialog = null;
  }

  public final Navigatable getParent() {
    BookmarkFolder folder = currentFolder();

    this.setCommandListener(this);

    this.rebuildLayout();

    this.removeCommands();
    this.createCommands();

    // The QuickList folder shows a localized title instead of its stored name.
    if (folder.name.equals("QuickList") == true) {
      super.topBar.setText(Localizer.localize("L150"));
    } else {
      super.topBar.setText(folder.name);
    }

    this.removeCommand(editCommand);
    this.removeCommand(deleteCommand);
    this.removeCommand(connectCommand);

    editCommand = new Command(Localizer.localize("L77"), Command.SCREEN, 2);
    deleteCommand = new Command(Localizer.localize("L76"),
      Command.SCREEN, 3);

    // Delete, edit and connect are only added when the folder has bookmarks, so an empty list
    // offers none of the commands that index into it.
    if (folder.bookmarks.isEmpty() == false) {
      this.addCommand(deleteCommand);
      this.addCommand(editCommand);
      this.connectCommand = new Command(Localizer.localize("L94"),
        Command.SCREEN, 1);
      this.addCommand(connectCommand);
    }

    siteCount = folder.bookmarks.size();
    siteNames = new String[siteCount];
    selectedIndex = 0;

    BrowserPage page;

    if (siteCount > 0) {
      for (int i = 0; i < siteCount; i++) {
        page = (BrowserPage) folder.bookmarks.elementAt(i);
        siteNames[i] = page.name;

        // Each item's id is its position in the bookmark vector, which the handlers later use as
        // selectedIndex.
        super.content.addItem(new ImageItem(this, i, siteNames[i], Minuet.siteIcon,
          true));
      }
    } else {
      // A plain text item, not an ImageItem, so FIRE on it is passed on to the base view instead
      // of opening a page.
      super.content.addItem(new FontTextItem(this,
        Localizer.localize("L5")));
    }

    Minuet.processRedraw(this);

    return this;
  }

  public final void commandAction(Command c, Displayable d) {
    Minuet.processCommandAction(c, d, this);
  }

  public final void handleCommand(Command c) {
    try {
      BookmarkFolder folder = currentFolder();

      // set the selected item

      Element element = super.content.getCurrentItem();

      // A focused non-image item sets -1; with no focused item the previous index is kept.
      if (element != null) {
        if (element instanceof ImageItem) {
          selectedIndex = ((ImageItem) element).itemId;
        } else {
          selectedIndex = -1;
        }
      }

      // Commands shared through the View base class are handled first and end processing.
      if (this.handleCommonCommand(c)) {
        return;
      }

      if (c == editCommand) { // edit bookmark
        BrowserPage page = (BrowserPage) folder.bookmarks.elementAt(selectedIndex);
        Minuet.showNewScreen(new BookmarkEditScreen(folder, page));
      } else if (c == deleteCommand) { // ask before deleting

        confirmDialog = new ConfirmScreen(Localizer.localize("L171"),
          Localizer.localize("L76") + " (" + siteNames[selectedIndex] + ")?",
          true, false, true, this);

        Minuet.showNewScreen(confirmDialog);
      } else if (c == connectCommand) {
        // Connect reuses the FIRE path below by simulating release of the enter key.
        onKeyReleased(KeyMap.enterKey());
        return;
      }
    } catch (Error err) {
      AppInfo.collectGarbage();
    } catch (Exception e) {
      // ignored
    }
  }

  private void deleteBookmark(BrowserPage page) {
    SettingsStore.removeBookmark(page, currentFolder());
  }

  /**
   * Only FIRE is handled here, opening the focused bookmark, or the last selectedIndex when
   * nothing is focused; other keys, and FIRE on a non-bookmark item, fall through to
   * View.onKeyReleased.
   */
  public final boolean onKeyReleased(Key k) {
    int gameAction = k.gameAction;
    boolean processed = false;

    Element item;

    switch (gameAction) {
    case Canvas.FIRE:

      item = super.content.getCurrentItem();
      if (item != null) {
        if (item instanceof ImageItem) {
          selectedIndex = ((ImageItem) item).itemId;
        } else {
          break;
        }

        if (selectedIndex < 0) {
          break;
        }
      }

      BrowserPage page = (BrowserPage) currentFolder().bookmarks.elementAt(selectedIndex);
      Minuet.showNewScreen(new PageLoadScreen(page));
      processed = true;

      break;

    default:
      break;
    }

    if (processed == false) {
      processed = super.onKeyReleased(k);
    }

    return processed;
  }

  public final void update() {}

  public final String getScreenTitle() {
    return currentFolder().name;
  }

  /**
   * Example: with folderIndex 3 and only two folders left, the index becomes 0 and the first
   * folder is returned.
   */
  private BookmarkFolder currentFolder() {
    Vector folders = SettingsStore.getFolders();

    if (folderIndex >= folders.size()) {
      folderIndex = 0;
    }

    return (BookmarkFolder) folders.elementAt(folderIndex);
  }

  /**
   * Called when the ConfirmScreen hands focus back; when chosenFirst is true the bookmark at
   * selectedIndex is removed from the current folder. Clearing the reference makes any later
   * trigger from that dialog do nothing.
   */
  public final void trigger(Object o) {
    if (o == confirmDialog) { // focus returned from confirmDialog

      if (confirmDialog.chosenFirst == true) {
        // remove site
        deleteBookmark((BrowserPage) currentFolder().bookmarks.elementAt(selectedIndex));
      }

      confirmDialog = null;
    }
  }
}
