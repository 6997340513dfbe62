/*
 * Prompts for one line of text and passes the entered string to a Triggerable callback when
 * confirmed. The constructor only stores the settings; getParent builds the TextField on its first
 * call and the commands on each. getParent first removes the previous commands, so repeated calls
 * replace them rather than adding more, and keep the field with what was typed into it. OK calls
 * the callback and then leaves the screen, cancel and back only leave, and exit ends the
 * application.
 */
package unnamed;

import Main.Minuet;

import Utils.Navigatable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class TextInputForm extends Form implements CommandListener,

Navigatable {
	/**
	 * These stay null until getParent first runs; MIDP's removeCommand does nothing for null, so
	 * the removals there have no effect on the first call.
	 */
	private Command okCommand;
	private Command cancelCommand;
	private Command backCommand;
	private Command exitCommand;

	private Triggerable callback;

	/**
	 * Stored for getParent, which passes them straight to the TextField constructor.
	 */
	private String initialText;
	private int maxLength;
	private int constraints;

	private TextField inputField;

	public TextInputForm(Triggerable callback, String defaultValue, int maxLength, int constraints) {
		super(Localizer.localize("L0"));

		this.callback = callback;
		this.initialText = defaultValue;
		this.maxLength = maxLength;
		this.constraints = constraints;
	}

	public final void commandAction(Command command, Displayable nextScreen) {
		Minuet.processCommandAction(command, nextScreen, this);
	}

	public final void handleCommand(Command command) {
		try {
			if (command == this.okCommand) {
				// inputField exists only after getParent has run, and callback must not be null.
				this.callback.trigger(this.inputField.getString());
				Minuet.showLastScreenOrExit();
			} else if (command == this.cancelCommand || command == this.backCommand) {
				Minuet.showLastScreenOrExit();
			} else if (command == this.exitCommand) {
				Minuet.exit();
			}
		} catch (Error er) {
			AppInfo.collectGarbage();
		} catch (Exception e) {
		}
	}

	public final void update() {
		// Nothing required here
	}

	/**
	 * Removing a command that is not on the form, null included, has no effect, as MIDP has it.
	 */
	public final void removeCommand(final Command command) {
		if (command != null) {
			super.removeCommand(command);
		}
	}

	public final Navigatable getParent() {
		this.setCommandListener(this);

		this.removeCommand(this.okCommand);
		this.removeCommand(this.cancelCommand);
		this.removeCommand(this.backCommand);
		this.removeCommand(this.exitCommand);

		// The title is reset on each call.
		this.setTitle(Localizer.localize("L0"));

		this.okCommand = new Command(Localizer.localize("L55"), Command.OK, 1);
		this.cancelCommand = new Command(Localizer.localize("L106"), Command.CANCEL, 1);
		this.backCommand = new Command(Localizer.localize("L93"), Command.BACK, 1);
		this.exitCommand = new Command(Localizer.localize("L105"), Command.EXIT, 1);

		if (this.inputField == null) {
			this.inputField = new TextField(null, this.initialText, this.maxLength, this.constraints);
			this.append(this.inputField);
		}

		this.addCommand(this.exitCommand);
		this.addCommand(this.backCommand);
		this.addCommand(this.cancelCommand);
		this.addCommand(this.okCommand);

		return this;
	}

	public final String getScreenTitle() {
		return Localizer.localize("L0");
	}

	public final void refresh2() {
		// Nothing to do here
	}

	public final boolean isFullScreen() {
		return false;
	}
}
