/*
 * Builds a form with one text field. Its first command creates a BookmarkFolder named by the
 * field's text, inserts it through SettingsStore at position 1, saves it and returns to the
 * previous screen. getParent rebuilds the whole form on every call, so it must run before any
 * command is handled. Commands reach handleCommand through Minuet.processCommandAction.
 */
package unnamed;

import Main.Minuet;

import Utils.Navigatable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class NewFolderForm extends Form
implements CommandListener, Navigatable
{
	private Command saveCommand;
	private Command backCommand;
	private Command exitCommand;
	private TextField nameField;
	public NewFolderForm() {
		super((String)null);
	}
	public final void commandAction(final Command command, final Displayable displayable) {
		Minuet.processCommandAction(command, displayable, this);
	}
	public final void handleCommand(final Command command) {
		try {
			if (command == saveCommand) {
				final BookmarkFolder bookmarkFolder;
				SettingsStore.insertFolder(bookmarkFolder = new BookmarkFolder(nameField.getString()), 1);
				SettingsStore.saveFolder(bookmarkFolder);
				Minuet.showLastScreenOrExit();
			}
			else if (command == backCommand) {
				Minuet.showLastScreenOrExit();
			}
			else if (command == exitCommand) {
				Minuet.exit();
			}
		}
		catch (Error error) {
			AppInfo.collectGarbage();
		}
		catch (Exception exception2) {
		}
	}
	/**
	 * Removing a command that is not on the form, null included, has no effect, as MIDP has it.
	 */
	public final void removeCommand(final Command command) {
		if (command != null) {
			super.removeCommand(command);
		}
	}
	// Builds the form's content again, then shows it
	public final Navigatable getParent() {
		// Clearing the items and removing the old commands first means each visit starts with one
		// fresh text field and one set of commands.
		this.deleteAll();
		removeCommand(saveCommand);
		removeCommand(backCommand);
		removeCommand(exitCommand);
		setTitle(Localizer.localize("L80"));
		saveCommand = new Command(Localizer.localize("L91"), Command.SCREEN, 1);
		backCommand = new Command(Localizer.localize("L93"), Command.BACK, 1);
		exitCommand = new Command(Localizer.localize("L105"), Command.EXIT, 1);
		// The field is prefilled with a localized default text and accepts up to 64 characters of
		// any kind.
		append(nameField = new TextField(Localizer.localize("L90")+":", Localizer.localize("L79"), 64, TextField.ANY));
		addCommand(exitCommand);
		addCommand(backCommand);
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
		return Localizer.localize("L80");
	}
}
