/*
 * Shows a screen that asks for a folder name and creates that folder inside the directory path
 * held in AppSettings.currentFolder. getParent builds the screen each time it is shown: title,
 * confirm and cancel commands, and a text field that starts with the last stored name. Edits to
 * the field reach trigger, which copies the text into folderName. Confirming by command or by FIRE
 * on the field starts run on a low-priority thread. run makes the folder if it is missing and makes
 * it the current path, then returns to the previous screen, and then shows an alert when the name
 * is empty or creation fails.
 */
package unnamed;

import Main.Minuet;

import Utils.Navigatable;

import Views.Key;
import Views.View;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class FolderNameScreen extends View implements CommandListener, Navigatable, Triggerable, Runnable {

	// UI
	private Command confirmCommand;
	private Command cancelCommand;
	private CanvasTextField nameField;

	// Data
	private String folderName = null;

	/**
	 * Drops the inherited commands; this screen's own commands and content are only created in
	 * getParent.
	 */
	public FolderNameScreen() {
		super.removeCommands();
	}

	public final void commandAction(Command command, Displayable displayable) {
		Minuet.processCommandAction(command, displayable, this);
	}

	/**
	 * Confirm starts the background folder creation, which goes back itself once the folder is
	 * made. Any Error is answered with AppInfo.collectGarbage and any Exception is dropped.
	 */
	public final void handleCommand(Command command) {
		try {
			if (command == confirmCommand) {
				startFolderCreation();
			} else if (command == cancelCommand) {
				Minuet.showLastScreenOrExit();
			}
		} catch (Error e) {
			AppInfo.collectGarbage();
		} catch (Exception ex) {
		}
	}

	/**
	 * Only text from nameField is kept; folderName is the value run later reads.
	 */
	public final void trigger(Object obj) {
		if (obj instanceof CanvasTextField) {
			if (obj == nameField) {
				this.folderName = ((CanvasTextField) obj).value;
			}
		}
	}

	public final boolean onKeyReleased(Key key) {
		if (super.onKeyReleased(key)) {
			return true;
		}

		// Reached only when the base view did not consume the key; FIRE on the name field acts
		// exactly like the confirm command.
		if (key.gameAction == Canvas.FIRE) {
			Element currItem = super.content.getCurrentItem();

			if (currItem instanceof CanvasTextField) {
				if (currItem == nameField) {
					startFolderCreation();
					return true;
				}
			}
		}

		return false;
	}

	public final void update() {
	}

	/**
	 * The old commands are removed before new ones are made, so showing the screen again does not
	 * leave two of each command.
	 */
	public final Navigatable getParent() {
		this.setCommandListener(this);
		Minuet.textInputMode = super.isSelectedElementActive();
		super.rebuildLayout();

		// Set menu items
		this.removeCommand(confirmCommand);
		this.removeCommand(cancelCommand);
		super.topBar.setText(Localizer.localize("L160"));

		confirmCommand = new Command(Localizer.localize("L1"), Command.SCREEN, 1);
		cancelCommand = new Command(Localizer.localize("L106"), Command.CANCEL, 2);

		this.addCommand(cancelCommand);
		this.addCommand(confirmCommand);

		// Create list contents
		this.nameField = new CanvasTextField(this, this, Localizer.localize("L161") + ":",
				this.folderName,
				256,
				0);
		super.content.addBlock(this.nameField);

		Minuet.processRedraw(this);
		return this;
	}

	public final String getScreenTitle() {
		return Localizer.localize("L75");
	}

	public final void refresh2() {
	}

	/**
	 * The folder work runs on its own minimum-priority thread, so the caller does not wait for
	 * file I/O.
	 */
	private void startFolderCreation() {
		Thread t = new Thread(this);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}

	public final void run() {
		try {
			// Check if optional FileConnection API module is present
			Class.forName("javax.microedition.io.file.FileConnection");

			boolean showAlert = false;
			if (TextUtils.isEmpty(this.folderName)) {
				showAlert = true;
			} else {
				// Try making a new empty folder
				FileConnection fc = null;
				try {
					fc = (FileConnection) Connector.open("file://" + AppSettings.currentFolder + this.folderName + "/");
					if (!fc.exists()) {
						fc.mkdir();
					}
					// The path grows whether the folder already existed or was just made, and
					// keeps its trailing "/", e.g. "/root/" becomes "/root/Music/".
					AppSettings.currentFolder = AppSettings.currentFolder + this.folderName + "/";
				} catch (Error e) {
					AppInfo.collectGarbage();
					showAlert = true;
				} catch (Exception ex) {
					showAlert = true;
				} finally {
					// Close resources
					try {
						// Any failure while closing is ignored, so it cannot turn a finished
						// creation into an alert.
						fc.close();
					} catch (Exception e) {
					}
				}
			}

			// Going back only now lets the previous screen list the new current folder, and keeps
			// the alert from being taken for this screen and closed.
			Minuet.showLastScreenOrExit();

			// Show error message for unsuccessfully created folder
			if (showAlert) {
				String alertMsg = Localizer.localize("L170") + " \"" + this.folderName + "\"";
				ConfirmScreen noFolderScreen = new ConfirmScreen(Localizer.localize("L169"), alertMsg, false, false, true, null);
				Minuet.showNewScreen(noFolderScreen);
			}
		} catch (Error e) {
			AppInfo.collectGarbage();
		} catch (Exception ex) {
		}
	}
}
