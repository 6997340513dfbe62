/*
 * Asks the user to pick one of two options, kept mutually exclusive by trigger. On OK it opens
 * AddToFolderScreen for the first choice or SaveToFileScreen for the second, passing both the same
 * BrowserPage. Because selectedIndex starts at 0, pressing OK without choosing opens
 * AddToFolderScreen.
 */
package unnamed;

import Main.Minuet;

import Utils.Navigatable;

import Views.View;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class RadioScreen extends View implements CommandListener, Navigatable, Triggerable {
	private BrowserPage page;
	private ToggleItem addToFolderOption;
	private ToggleItem saveOption;
	private Command okCommand;
	private int selectedIndex;
	private Command cancelCommand;

	public RadioScreen(BrowserPage page) {
		removeCommands();
	    this.page = page;
	    selectedIndex = 0;
	}

	public void commandAction(Command command, Displayable displayable) {
		Minuet.processCommandAction(command, displayable, this);
	}

	public void handleCommand(Command command) {
		try {
			if (command == okCommand) {
				// showLastScreenOrExit runs before the chosen screen is created and shown.
				Minuet.showLastScreenOrExit();
				if (selectedIndex == 0) {
					Minuet.showNewScreen(new AddToFolderScreen(page));
				} else {
					Minuet.showNewScreen(new SaveToFileScreen(page));
				}
			} else if (command == cancelCommand) {
				Minuet.showLastScreenOrExit();
			}
		} catch (Error ex) {
			AppInfo.collectGarbage();
		} catch (Exception ex) {}
	}

	public void trigger(Object param) {
		boolean update = false;

		// Toggling either item checks it, unchecks the other and records its index. Any other
		// param is ignored and causes no redraw.
		if (param instanceof ToggleItem) {
			if (param == addToFolderOption) {
				addToFolderOption.checked = true;
				saveOption.checked = false;
				update = true;
				selectedIndex = 0;
			} else if (param == saveOption) {
				addToFolderOption.checked = false;
				saveOption.checked = true;
				update = true;
				selectedIndex = 1;
			}
		}

		if (update)
			Minuet.processRedraw(this);
	}

	public Navigatable getParent() {
		setCommandListener(this);
		// Commands are removed and recreated on each build because handleCommand matches them by
		// reference.
		rebuildLayout();
		removeCommand(okCommand);
		removeCommand(cancelCommand);
		topBar.setText(getScreenTitle());
		okCommand = new Command(Localizer.localize("L107"), Command.SCREEN, 1);
		addCommand(okCommand);
		cancelCommand = new Command(Localizer.localize("L106"), Command.CANCEL, 2);
		addCommand(cancelCommand);
		content.addItem(new TextLabel(this, Localizer.localize("L165")));
		// Both items are rebuilt on every call, and trigger compares against the instances created
		// here.
		addToFolderOption = new ToggleItem(this, this, Localizer.localize("L64"), false, true);
		content.addItem(addToFolderOption);
		saveOption = new ToggleItem(this, this, Localizer.localize("L162"), false, false);
		content.addItem(saveOption);
		Minuet.processRedraw(this);
		return this;
	}

	public void refresh2() {}

	public String getScreenTitle() {
		return Localizer.localize("L164");
	}
}
