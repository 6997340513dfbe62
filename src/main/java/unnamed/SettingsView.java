/*
 * Shows a choice screen for an ImageItem2 with two ToggleItems: one chosen by the item's scaled
 * flag, plus an off option. trigger receives the chosen toggle, updates the checked flags and sets
 * the state to VIEW or CANCEL. The done command then either queues the item again with ImageLoader
 * or, in CANCEL, opens a SaveToFileScreen for it. getParent builds the commands and items, so it must
 * run before any command or trigger arrives.
 */
package unnamed;

import Main.Minuet;

import Utils.Navigatable;

import Views.View;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class SettingsView extends View implements CommandListener, Navigatable, Triggerable {
	private Command doneCommand;
	private Command cancelCommand;

	private ToggleItem enabledOption;
	private ToggleItem disabledOption;
	private ToggleItem offOption;

	private ImageItem2 settings;
	/**
	 * Starts as VIEW, and only trigger changes it.
	 */
	private int state;

	private static final int VIEW = 0;
	private static final int CANCEL = 1;

	public SettingsView(ImageItem2 settings) {
		this.removeCommands();

		this.settings = settings;

		this.state = SettingsView.VIEW;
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
				if (this.state == SettingsView.VIEW) {
					this.settings.view.content.selectItem(this.settings);
					ImageLoader imageLoader = ImageLoader.getInstance();
					if (this.enabledOption != null) {
						this.settings.expanded = true;
						if (imageLoader == null) {
							return;
						}
						ImageLoader.enqueue(this.settings, false);
						return;
					}
					if (imageLoader == null) {
						return;
					}
					ImageLoader.enqueue(this.settings, true);
				} else {
					Minuet.showNewScreen(new SaveToFileScreen(this.settings));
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

		// Only one of enabledOption and disabledOption exists, so at most one of the first two
		// branches can match. Choosing it unchecks off, and choosing off unchecks whichever
		// exists. Any other object changes nothing and causes no redraw.
		if (k instanceof ToggleItem) {
			if (k == this.enabledOption) {
				this.enabledOption.checked = true;
				this.offOption.checked = false;
				this.state = SettingsView.VIEW;

				redraw = true;
			} else if (k == this.disabledOption) {
				this.disabledOption.checked = true;
				this.offOption.checked = false;
				this.state = SettingsView.VIEW;

				redraw = true;
			} else if (k == this.offOption) {
				this.offOption.checked = true;
				if (this.enabledOption != null) {
					this.enabledOption.checked = false;
				}
				if (this.disabledOption != null) {
					this.disabledOption.checked = false;
				}
				this.state = SettingsView.CANCEL;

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
		// tests enabledOption for null to choose the enqueue argument.
		if (this.settings.scaled) {
			this.enabledOption = new ToggleItem(this, this, Localizer.localize("L167"), false, true);
			this.content.addItem(this.enabledOption);
		} else {
			this.disabledOption = new ToggleItem(this, this, Localizer.localize("L168"), false, true);
			this.content.addItem(this.disabledOption);
		}
		// Both toggles start unchecked, so the state stays VIEW until one is chosen.
		this.offOption = new ToggleItem(this, this, Localizer.localize("L162"), false, false);
		this.content.addItem(this.offOption);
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
