/*
 * Shows a settings form where the user picks the interface language from a single-choice list
 * built from two parallel arrays, one of locale codes and one of labels, matched by index. The
 * constructor preselects the entry whose code equals the stored locale setting, and adds Back and
 * Cancel only when asked to. Choosing OK stores the picked code, clears messages, clears the key bindings,
 * saves settings and leaves the screen. Commands reach handleCommand through
 * Minuet.processCommandAction.
 */
package unnamed;

import Main.Minuet;

import Utils.Navigatable;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

// The language form
public final class LanguageForm extends Form
implements CommandListener, Navigatable
{
	private Command okCommand;
	private Command cancelCommand;
	private Command backCommand;
	private ChoiceGroup languageChoice;
	/**
	 * Must keep the same length and order as localeLabels, because one index picks both the label
	 * shown and the code stored.
	 */
	private String[] localeCodes = {
		"",      // auto
		"en-US",
		"id-ID",
		"zh-CN",
		"zh-HK",
	};
	private String[] localeLabels = {
		"Auto (Device Setting)",
		"English (US)",
		"Indonesia (ID)",
		"\u7b80\u4f53\u4e2d\u6587 (China)", // zh
		"\u7e41\u9ad4\u4e2d\u6587 (HK)", // zh
	};

	public LanguageForm(boolean showCancelCommand) {
		super(Localizer.localize("L149"));

		okCommand = new Command(Localizer.localize("L107"), Command.OK, 1);
		if (showCancelCommand) {
			cancelCommand = new Command(Localizer.localize("L106"), Command.CANCEL, 1);
			backCommand = new Command(Localizer.localize("L93"), Command.BACK, 1);
		}

		languageChoice = new ChoiceGroup(null, ChoiceGroup.EXCLUSIVE);
		// -1 means no code matched. Example: a stored setting of "id-ID" sets index 2, while an
		// unknown code stays at -1 and falls back to the first entry below.
		int selectedIndex = -1;
		for (int i=0; i<localeCodes.length; i++) {
			languageChoice.append(localeLabels[i], null);
			if (AppSettings.getLocaleSetting().equals(localeCodes[i])) {
				selectedIndex = i;
			}
		}
		// An empty localeSetting field also forces the first entry, even when getLocaleSetting()
		// matched another code in the loop.
		if (selectedIndex < 0 || TextUtils.isEmpty(AppSettings.localeSetting)) {
			selectedIndex = 0; // Auto (Device Setting)
		}
		languageChoice.setSelectedIndex(selectedIndex, true);
		append(languageChoice);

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
				// The selected index is used directly on localeCodes, which works only while the
				// two arrays stay aligned.
				AppSettings.setLocaleSetting(localeCodes[languageChoice.getSelectedIndex()]);
				Localizer.clearMessages();
				AppSettings.clearKeyBindings();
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

	// Builds the language form's screen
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
		return "Language Set-up";
	}
}
