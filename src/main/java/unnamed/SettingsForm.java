/*
 * Shows a settings form for the two stored settings that no other screen edits: the key input
 * mode (AppSettings.inputMode: 0 phone keypad with multitap, 1 full keyboard, 2 the device's text box;
 * see View.translateKey and CanvasTextField) and the side of the list scroll bar
 * (AppSettings.scrollBarRight: true puts it at the right edge, see ItemListView). The constructor
 * preselects the stored values and adds Back and Cancel only when asked to. Choosing OK stores the
 * picks, saves settings and leaves the screen; Back and Cancel leave without storing. On first run
 * Minuet stacks it under the license screen, so leaving it shows the home screen. Commands reach
 * handleCommand through Minuet.processCommandAction.
 */
package unnamed;

import Main.Minuet;

import Utils.Navigatable;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class SettingsForm extends Form
implements CommandListener, Navigatable
{
	private Command okCommand;
	private Command cancelCommand;
	private Command backCommand;
	/**
	 * The selected index is the input mode itself, so the labels keep the order 0, 1, 2.
	 */
	private ChoiceGroup modeChoice;
	/**
	 * Index 0 is the left edge and 1 the right edge (scrollBarRight true).
	 */
	private ChoiceGroup scrollBarChoice;

	public SettingsForm(boolean showCancelCommand) {
		super(Localizer.localize("L88"));

		okCommand = new Command(Localizer.localize("L107"), Command.OK, 1);
		if (showCancelCommand) {
			cancelCommand = new Command(Localizer.localize("L106"), Command.CANCEL, 1);
			backCommand = new Command(Localizer.localize("L93"), Command.BACK, 1);
		}

		modeChoice = new ChoiceGroup("Text input", ChoiceGroup.EXCLUSIVE);
		modeChoice.append("Keypad (multitap)", null);
		modeChoice.append("Keyboard", null);
		modeChoice.append("Text box", null);
		modeChoice.setSelectedIndex(KeyMap.clampIndex(AppSettings.inputMode), true);
		append(modeChoice);

		scrollBarChoice = new ChoiceGroup("Scroll bar", ChoiceGroup.EXCLUSIVE);
		scrollBarChoice.append("Left", null);
		scrollBarChoice.append("Right", null);
		scrollBarChoice.setSelectedIndex(AppSettings.scrollBarRight ? 1 : 0, true);
		append(scrollBarChoice);

		if (showCancelCommand) {
			addCommand(backCommand);
			addCommand(cancelCommand);
		}
		addCommand(okCommand);
	}

	public final void commandAction(final Command command, final Displayable displayable) {
		Minuet.processCommandAction(command, displayable, this);
	}

	public final void handleCommand(final Command command) {
		try {
			if (command == okCommand) {
				AppSettings.inputMode = modeChoice.getSelectedIndex();
				AppSettings.scrollBarRight = (scrollBarChoice.getSelectedIndex() == 1);
				SettingsStore.saveSettings();
				Minuet.showLastScreenOrExit();
			}
			else if (command == cancelCommand || command == backCommand) {
				Minuet.showLastScreenOrExit();
			}
		}
		catch (Error error) {
			AppInfo.collectGarbage();
		}
		catch (Exception exception2) {
		}
	}

	public final Navigatable getParent() {
		// Registers this form as its own command listener on every call, so commands reach
		// handleCommand once the form is shown.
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
		return "Settings";
	}
}
