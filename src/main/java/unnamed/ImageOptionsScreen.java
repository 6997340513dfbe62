/*
 * Shows a choice screen for a PageImage with two ToggleItems: one chosen by the item's scaled
 * flag, plus a save option. trigger receives the chosen toggle, updates the checked flags and sets
 * the state to VIEW or SAVE. The done command then either queues the item again with ImageLoader
 * or, in SAVE, opens a SaveToFileScreen for it. getParent builds the commands and items, so it must
 * run before any command or trigger arrives.
 */
package unnamed;

import Main.Minuet;

import Utils.Navigatable;

import Views.View;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class ImageOptionsScreen extends View implements CommandListener, Navigatable, Triggerable {
	private Command doneCommand;
	private Command cancelCommand;

	private ToggleItem fullSizeOption;
	private ToggleItem fitOption;
	private ToggleItem saveOption;

	private PageImage pageImage;
	/**
	 * Starts as VIEW, and only trigger changes it.
	 */
	private int state;

	private static final int VIEW = 0;
	private static final int SAVE = 1;

	public ImageOptionsScreen(PageImage pageImage) {
		this.removeCommands();

		this.pageImage = pageImage;

		this.state = ImageOptionsScreen.VIEW;
	}

	public final void commandAction(Command command, Displayable nextScreen) {
		Minuet.processCommandAction(command, nextScreen, this);
	}

	public final void handleCommand(Command command) {
		try {
			if (command == this.doneCommand) {
				// The screen is left first, then the chosen action runs.
				Minuet.showLastScreenOrExit();

				// In VIEW the item is selected in its owner's content and queued again. The second
				// enqueue argument is false when the scaled option exists and true otherwise.
				// Nothing is queued when ImageLoader.getInstance() returns null.
				if (this.state == ImageOptionsScreen.VIEW) {
					this.pageImage.view.content.selectItem(this.pageImage);
					ImageLoader imageLoader = ImageLoader.getInstance();
					if (this.fullSizeOption != null) {
						this.pageImage.expanded = true;
						if (imageLoader == null) {
							return;
						}
						ImageLoader.enqueue(this.pageImage, false);
						return;
					}
					if (imageLoader == null) {
						return;
					}
					ImageLoader.enqueue(this.pageImage, true);
				} else {
					Minuet.showNewScreen(new SaveToFileScreen(this.pageImage));
				}
			} else if (command == this.cancelCommand) {
				Minuet.showLastScreenOrExit();
			}
		} catch (Error er) {
			AppInfo.collectGarbage();
		} catch (Exception e) {
		}
	}

	public final void trigger(Object k) {
		boolean redraw = false;

		// Only one of fullSizeOption and fitOption exists, so at most one of the first two
		// branches can match. Choosing it unchecks save, and choosing save unchecks whichever
		// exists. Any other object changes nothing and causes no redraw.
		if (k instanceof ToggleItem) {
			if (k == this.fullSizeOption) {
				this.fullSizeOption.checked = true;
				this.saveOption.checked = false;
				this.state = ImageOptionsScreen.VIEW;

				redraw = true;
			} else if (k == this.fitOption) {
				this.fitOption.checked = true;
				this.saveOption.checked = false;
				this.state = ImageOptionsScreen.VIEW;

				redraw = true;
			} else if (k == this.saveOption) {
				this.saveOption.checked = true;
				if (this.fullSizeOption != null) {
					this.fullSizeOption.checked = false;
				}
				if (this.fitOption != null) {
					this.fitOption.checked = false;
				}
				this.state = ImageOptionsScreen.SAVE;

				redraw = true;
			}
		}
		if (redraw) {
			Minuet.processRedraw(this);
		}
	}

	public final Navigatable getParent() {
		this.setCommandListener(this);
		this.rebuildLayout();

		this.removeCommand(this.doneCommand);
		this.removeCommand(this.cancelCommand);

		this.topBar.setText(this.getScreenTitle());

		this.doneCommand = new Command(Localizer.localize("L107"), Command.SCREEN, 1);
		this.addCommand(this.doneCommand);

		this.cancelCommand = new Command(Localizer.localize("L106"), Command.CANCEL, 2);
		this.addCommand(this.cancelCommand);

		this.content.addItem(new TextLabel(this, Localizer.localize("L165")));
		// The scaled flag decides which option is built. The other stays null, and handleCommand
		// tests fullSizeOption for null to choose the enqueue argument.
		if (this.pageImage.scaled) {
			this.fullSizeOption = new ToggleItem(this, this, Localizer.localize("L167"), false, true);
			this.content.addItem(this.fullSizeOption);
		} else {
			this.fitOption = new ToggleItem(this, this, Localizer.localize("L168"), false, true);
			this.content.addItem(this.fitOption);
		}
		// Both toggles start unchecked, so the state stays VIEW until one is chosen.
		this.saveOption = new ToggleItem(this, this, Localizer.localize("L162"), false, false);
		this.content.addItem(this.saveOption);
		Minuet.processRedraw(this);
		return this;
	}

	public final String getScreenTitle() {
		return Localizer.localize("L164");
	}

	public final void update() {
		// Nothing required here
	}
}
