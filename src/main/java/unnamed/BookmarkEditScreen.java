/*
 * Edits the name and address of one bookmark in a folder, using a standard Form with two text
 * fields. getParent builds the fields from the bookmark's current values. Saving writes both
 * values back into the BrowserPage and stores the whole owning folder through SettingsStore, then
 * returns to the previous screen. Cancel returns without changing the bookmark.
 */
package unnamed;

import Main.Minuet;

import Utils.Navigatable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class BookmarkEditScreen extends Form implements CommandListener, Navigatable {
    private BrowserPage bookmark;
    private BookmarkFolder owner;
    private TextField nameField, urlField;
    private Command saveCommand;
    private Command cancelCommand;
    private Command exitCommand;

    public BookmarkEditScreen(BookmarkFolder owner, BrowserPage bookmark) {
        // The title is set later in getParent, so construction needs no localized text.
        super(null);
        this.bookmark = bookmark;
        this.owner = owner;
    }

    public final void commandAction(Command command, Displayable displayable) {
        Minuet.processCommandAction(command, displayable, this);
    }

    public final void handleCommand(Command command) {
        try {
            if(command == saveCommand) {
                // The name goes through setName while url is assigned directly; the whole folder
                // is saved because it holds the bookmark.
                bookmark.setName(nameField.getString());
                bookmark.url = urlField.getString();
                SettingsStore.saveFolder(owner);
                Minuet.showLastScreenOrExit();
            } else if(command == cancelCommand) {
                Minuet.showLastScreenOrExit();
            } else if(command == exitCommand) {
                Minuet.exit();
            }
        } catch(Error ex) {
            AppInfo.collectGarbage();
        } catch(Exception ex) {
        }
    }

    /**
     * Removing a command that is not on the form, null included, has no effect, as MIDP has it.
     */
    public final void removeCommand(final Command command) {
        if(command != null) {
            super.removeCommand(command);
        }
    }

    public final Navigatable getParent() {
        // Clears earlier fields and commands so that repeated calls build only one set.
        deleteAll();

        removeCommand(saveCommand);
        removeCommand(cancelCommand);
        removeCommand(exitCommand);

        setTitle(Localizer.localize("L92"));

        saveCommand = new Command(Localizer.localize("L91"), Command.SCREEN, 1);
        cancelCommand = new Command(Localizer.localize("L93"), Command.CANCEL, 1);
        exitCommand = new Command(Localizer.localize("L105"), Command.EXIT, 1);

        String name = bookmark.name;
        // A name longer than the field (an address used as the name) would make the TextField
        // throw and leave the screen blank: it starts cut to the field's size instead.
        if(name != null && name.length() > 64) {
            name = name.substring(0, 64);
        }

        nameField = new TextField(
                Localizer.localize("L90") + ":",
                name, 
                64, 
                TextField.ANY);
        // A TextField throws IllegalArgumentException for initial text longer than its maximum
        // size or invalid for its constraints; in that case the URL field starts empty and the
        // screen still opens.
        try {
            urlField = new TextField(
                    Localizer.localize("L89") + ":",
                    bookmark.url, 
                    256, 
                    TextField.URL);
        } catch(Exception ex) {
            urlField = new TextField(
                    Localizer.localize("L89") + ":",
                    null, 
                    256, 
                    TextField.URL);
        }

        append(nameField);
        append(urlField);

        addCommand(exitCommand);
        addCommand(cancelCommand);
        addCommand(saveCommand);

        setCommandListener(this);
        return this;
    }

    public final void refresh2() {
    }

    public final boolean isFullScreen() {
        return false;
    }

    public final void update() {
    }

    public final String getScreenTitle() {
        return Localizer.localize("L92");
    }
}
