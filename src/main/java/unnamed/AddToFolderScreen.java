/*
 * Shows bookmark folders as a selectable list. Choosing a folder adds the owner bookmark to that
 * folder through SettingsStore, then returns to the previous screen. getParent builds the list and
 * fills folderNames, so it must run before a selection can be handled.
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

public final class AddToFolderScreen extends View implements CommandListener, Navigatable {

	private BrowserPage owner;

	private Vector folders;
	private String[] folderNames;
	private int selectedIndex;

	private Command selectCommand;

	public AddToFolderScreen(BrowserPage owner) {
		super();
		topBar.setText(Localizer.localize("L66") + ":");

		this.owner = owner;
	}

	public final void commandAction(Command command, Displayable displayable) {
		Minuet.processCommandAction(command, displayable, this);
	}

	/**
	 * A current item that is not an ImageItem ends the command without doing anything. The select
	 * command is passed on as a fire key release. An Exception is swallowed, and an Error triggers
	 * AppInfo.collectGarbage.
	 */
	public final void handleCommand(Command command) {
		try {
            Element node = super.content.getCurrentItem();

			if (node != null) {
				if (node instanceof ImageItem) {
					selectedIndex = ((ImageItem) node).itemId;
				} else {
					return;
				}
			}

			if (super.handleCommonCommand(command)) {
				return;
			}

			if (command == selectCommand) {
				if (selectedIndex >= 0) {
					onKeyReleased(KeyMap.enterKey());
				}
			}
        } catch (Exception e) {
        } catch(Error err) {
			AppInfo.collectGarbage();
        }
    }

    /**
     * On FIRE, takes the index stored in the focused ImageItem. If no item is focused, it uses the
     * last selectedIndex. The folder is looked up by its name in folderNames.
     */
    public final boolean onKeyReleased(Key key) {
		boolean handled = false;

		switch (key.gameAction) {

			case Canvas.FIRE:
				Element node = super.content.getCurrentItem();

				if (node != null) {
					if (node instanceof ImageItem) {
						selectedIndex = ((ImageItem) node).itemId;
						if (selectedIndex < 0) {
							break;
						}
					} else {
						break;
					}
				}

				String folderName = folderNames[selectedIndex];
				BookmarkFolder folder = SettingsStore.findFolder(folderName);

				super.setTitle(Localizer.localize("L65"));

				SettingsStore.addBookmark(owner, folder);

				Minuet.showLastScreenOrExit();

				handled = true;
				break;
		}

		if (!handled) {
			handled = super.onKeyReleased(key);
		}

		return handled;
	}

	/**
	 * Clears and rebuilds the commands and content. Each folder is added as an ImageItem whose
	 * index matches its position in folderNames. selectedIndex starts at 0.
	 */
	public final Navigatable getParent() {
		setCommandListener(this);
		removeCommand(selectCommand);

		rebuildLayout();
		removeCommands();
		createCommands();

		topBar.setText(Localizer.localize("L66") + ":");

		selectedIndex = 0;
		folders = SettingsStore.getFolders();
		folderNames = new String[folders.size()];

		for (int i = 0; i < folders.size(); i++) {
			BookmarkFolder folder = (BookmarkFolder) folders.elementAt(i);
			folderNames[i] = folder.name;
			super.content.addItem(new ImageItem(this, i, folder.name, Minuet.siteListIcon, true));
		}

		selectCommand = new Command(Localizer.localize("L94"), Command.ITEM, 1);
		addCommand(selectCommand);

		Minuet.processRedraw(this);

		return this;
	}

	public final void refresh2() {
	}

    public final String getScreenTitle() {
        return Localizer.localize("L64");
    }
}
