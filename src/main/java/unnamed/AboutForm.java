/*
 * Builds a fixed about screen once in its constructor from localized strings and application
 * fields. Its commands go through Minuet: back returns to the last screen and the other opens a
 * LicenseScreen. The form registers itself as command listener only in getParent.
 */
package unnamed;

import Main.Minuet;

import Utils.Navigatable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Displays information about the browser's UI version and contacting details.
 */
public final class AboutForm extends Form implements CommandListener, Navigatable {
	/**
	 * Opens the license screen.
	 */
	private Command moreCommand = new Command(Localizer.localize("L61"), Command.ITEM, 1);

	/**
	 * The back command.
	 */
	private Command backCommand = new Command(Localizer.localize("L93"), Command.BACK, 1);
	
	/**
	 * Field initializers run before the constructor body, so these values are already set when
	 * they are appended. Changing them later does not alter the form.
	 */
	public String author = "ExampleModder";
	public String separator = " ";
	public String modVersion = "0.10";

	/**
	 * Constructor.
	 */
	public AboutForm() {
		super(Localizer.localize("L62"));
		
		append(Minuet.logo);
		append("\n");
		append("Minuet Browser (" + Minuet.description + ")");

		append("\n");
		append(Localizer.localize("L60") + separator + Minuet.version);

		// Only one version suffix is shown: a localized text once AppSettings.hasStarted() is
		// true, the mod version otherwise.
		if (AppSettings.hasStarted()) {
			append(separator + Localizer.localize("L59"));
		} else {
			append(separator + "Mod." + separator + "v." + modVersion);
		}
		append("\n");
		append(Localizer.localize("L58") + separator + "(c) 2005-2006");

		append("\n");
		append(Localizer.localize("L57"));

		append("\n");
		append(Localizer.localize("L56") + ": support@vendor.example");
		
		append("\n\n");
		append("Mod." + separator + "by" + separator + author);

		this.addCommand(this.backCommand);
		this.addCommand(this.moreCommand);
	}

	public final void commandAction(Command command, Displayable nextScreen) {
		Minuet.processCommandAction(command, nextScreen, this);
	}

	public final void handleCommand(Command command) {
		// Errors lead to a garbage collection and exceptions are swallowed, so nothing thrown by a
		// command escapes this method.
		try {
			if (command == this.backCommand) {
				Minuet.showLastScreenOrExit();
			} else if (command == this.moreCommand) {
				Minuet.showNewScreen(new LicenseScreen());
			}
		} catch (Error er) {
			AppInfo.collectGarbage();
		} catch (Exception e) {
		}
	}

	public final void update() {
		// Nothing required here
	}

	public final Navigatable getParent() {
		this.setCommandListener(this);
		return this;
	}

	public final String getScreenTitle() {
		return Localizer.localize("L62");
	}

	public final void refresh2() {
		// Nothing to do here
	}

	public final boolean isFullScreen() {
		return false;
	}
}
