/*
 * Builds the address screen: an editable URL field, then the stored site history with the newest
 * first, plus commands to load, copy, bookmark or delete entries and to open the file browser. The
 * typed address lives in the static defaultUrl, which trigger updates whenever the field changes,
 * so it survives rebuilds and new instances. getParent rebuilds the whole layout and command set
 * and runs again after any change to the history. Loading goes through loadUrl, which
 * records typed addresses in AppSettings.siteList and then pushes a PageLoadScreen.
 */
package unnamed;

import Main.Minuet;

import Utils.Navigatable;

import Views.Key;
import Views.View;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public final class BrowserScreen extends View implements CommandListener, Navigatable, Triggerable {
    private CanvasTextField urlItem;

    private Command goCommand;
    private Command copyCommand;
    private Command bookmarkCommand;
    private Command fileCommand;
    private Command deleteCommand;

    /**
     * Shared by all instances; constructing with resetUrl true restores the starting prefix.
     */
    private static String defaultUrl = "http://www.";

    public BrowserScreen(boolean resetUrl) {
        if(resetUrl) {
            defaultUrl =  "http://www.";
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        Minuet.processCommandAction(command, displayable, this);
    }

    public final void handleCommand(Command command) {
        try {
            // The base handler gets the first chance, and only commands it leaves unhandled reach
            // the checks below.
            if(handleCommonCommand(command)) {
            } else if(command == goCommand) {
                loadUrl();
            } else if(command == copyCommand) {
                // With a history entry focused, its address becomes the field text and the screen
                // is rebuilt. Otherwise the command acts as the fire key and loads the typed
                // address.
                final String selUrl = getSelectedUrl();
                if(selUrl != null) {
                    defaultUrl = selUrl;
                    getParent();
                } else {
                    onKeyReleased(KeyMap.enterKey());
                }

            } else if(command == bookmarkCommand) {

                // Prefers the focused history entry, falls back to the typed address, and does
                // nothing when both are empty.
                String selUrl = getSelectedUrl();
                if(TextUtils.isEmpty(selUrl)) {
                    selUrl = defaultUrl;
                }
                if(TextUtils.isEmpty(selUrl)) {
                    return;
                }
                BrowserPage bookmark = new BrowserPage(selUrl, selUrl);
                Minuet.showNewScreen(new AddToFolderScreen(bookmark));

            } else if(command == deleteCommand) {
                // Reuses the backspace handling, which deletes the focused history entry.
                onKeyReleased(KeyMap.backspaceKey());

            } else if(Minuet.supportFile && command == fileCommand) {
                // This screen is left before the file browser is pushed.
                Minuet.showLastOrHomeScreen();
                Minuet.showNewScreen(new FileBrowser());
            } 
        } catch(Error ex) {
            AppInfo.collectGarbage();
        } catch(Exception ex) {
        }
    }

    public final void trigger(Object item) {
        if(item instanceof CanvasTextField) {
            // only update url input
            defaultUrl = ((CanvasTextField)item).value;
        }
    }

    public final boolean onKeyReleased(Key key) {
        if(super.onKeyReleased(key)) {
            return true;
        } else if(key.gameAction == Canvas.FIRE) {
            loadUrl();
            return true;
        } else if(KeyMap.isBackspace(key)) {
            final String selUrl = getSelectedUrl();
            // Searches the history for the focused address; a match is removed, the settings are
            // saved and the list is rebuilt. The key counts as consumed even when nothing is
            // removed.
            if(!TextUtils.isEmpty(selUrl) && !AppSettings.siteList.isEmpty()) {
                int index = 0;
                while(index < AppSettings.siteList.size() && !selUrl.equals(AppSettings.siteList.elementAt(index))) {
                    index++;
                }

                if(index < AppSettings.siteList.size()) {
                    AppSettings.siteList.removeElementAt(index);
                    SettingsStore.saveSettings();
                    getParent();
                }
            }
            return true;
        }
        return false;
    }

    public final Navigatable getParent() {
        setCommandListener(this);

        Minuet.textInputMode = isSelectedElementActive();
        rebuildLayout();
        removeCommands();
        createCommands();

        // Commands from the previous build are removed before new ones are created, because this
        // method runs again after every history change.
        removeCommand(goCommand);
        removeCommand(copyCommand);
        removeCommand(bookmarkCommand);
        if(Minuet.supportFile) {
            removeCommand(fileCommand);
        }
        removeCommand(deleteCommand);

        topBar.setText(Localizer.localize("L75"));

        goCommand = new Command(Localizer.localize("L78"), Command.SCREEN, 1);
        copyCommand = new Command(Localizer.localize("L77"), Command.SCREEN, 2);
        bookmarkCommand = new Command(Localizer.localize("L91"), Command.SCREEN, 3);
        deleteCommand = new Command(Localizer.localize("L76"), Command.SCREEN, 4);

        if(Minuet.supportFile) {
            fileCommand = new Command(Localizer.localize("L166"), Command.SCREEN, 5);
        }

        if(Minuet.supportFile) {
            addCommand(fileCommand);
        }
        addCommand(deleteCommand);
        addCommand(bookmarkCommand);
        addCommand(copyCommand);
        addCommand(goCommand);

        // The field starts from defaultUrl, so a rebuild keeps whatever was typed.
        urlItem = new CanvasTextField(this,
                this,
                Localizer.localize("L74") + ":",
                defaultUrl, 
                256, 
                TextField.URL);
        content.addBlock(urlItem);

        int numItems = AppSettings.siteList.size();
        if(numItems > 0) {
            content.addItem(new TextLabel(
                        this, // GraphicsElement owner,
                        Localizer.localize("L73") + ":")); // String text)

            // list the most recent sites first
            int i = numItems - 1;
            // Each entry keeps its position in siteList as its index, and the loop counts down
            // from the newest. The numItems > 0 check guarantees the do-while body starts on a
            // valid index.
            do {
                final String selUrl = (String)AppSettings.siteList.elementAt(i);

                ImageItem item = new ImageItem(
                        this, // GraphicsElement owner,
                        i, // int index,
                        selUrl, // String text, // full text
                        null, // Image icon,
                        true); // boolean inline
                content.addItem(item);
            } while(--i >= 0);
        }

        Minuet.processRedraw(this);
        return this;
    }

    public final void refresh2() {
    }

    public final String getScreenTitle() {
        return Localizer.localize("L160");
    }

    private void loadUrl() {
        String selUrl = getSelectedUrl();
        if(TextUtils.isEmpty(selUrl)) {
            selUrl = defaultUrl;
            if(TextUtils.isEmpty(selUrl)) {
                return;
            }
            // Typed addresses are recorded only when history is enabled and the address differs
            // from the newest entry. At capacity the oldest entry goes first: with listSize 3 and
            // [a, b, c], typing d gives [b, c, d].
            if(AppSettings.listSize > 0
                    && (AppSettings.siteList.isEmpty()
                        || !defaultUrl.equals(
                            AppSettings.siteList.lastElement()))) {
                if(AppSettings.siteList.size() >= AppSettings.listSize) {
                    AppSettings.siteList.removeElementAt(0);
                }
                AppSettings.siteList.addElement(defaultUrl);
                SettingsStore.saveSettings();
            }
        }
        BrowserPage bookmark = new BrowserPage(selUrl, selUrl);
        PageLoadScreen pageLoadScreen = new PageLoadScreen(bookmark);
        Minuet.showLastScreenOrExit();
        Minuet.showNewScreen(pageLoadScreen);
    }

    /**
     * Joins the focused item's text with the text of every item getFollowingItems returns; focus
     * on anything other than an ImageItem gives null.
     */
    private String getSelectedUrl() {
        String selUrl = null;
        Element selItem = content.getCurrentItem();
        if(selItem != null && selItem instanceof ImageItem) {
            selUrl = ((ImageItem)selItem).text;
            IndentedElement[] followingItems = selItem.getFollowingItems();
            if(followingItems != null) {
                for(int i = 0; i < followingItems.length; i++) {
                    selUrl += followingItems[i].text;
                }
            }
        }
        return selUrl;
    }
}
