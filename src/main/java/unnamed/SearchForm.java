/*
 * Collects find-in-page options, a search text and two toggles, and runs the search on the
 * PageLoadScreen it was built for. The constructor copies the stored values into fields. getParent
 * builds the commands and input items from those fields, so it must run before any command or
 * trigger callback arrives. The items report changes through trigger, which updates the fields.
 * The find command or the enter key calls runSearch, which writes changed values back to
 * AppSettings, saves only when something changed, searches the parent's content and returns to the
 * previous screen.
 */
package unnamed;

import Main.Minuet;

import Utils.Navigatable;

import Views.Key;
import Views.View;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

// The find-in-page form
public final class SearchForm extends View
implements CommandListener, Navigatable, Triggerable
{
    private Command findCommand;
    private Command cancelCommand;
    private Command exitCommand;
	private CanvasTextField searchField;
	private ToggleItem matchCaseItem;
	private ToggleItem wholeWordItem;
	private PageLoadScreen parent;
	private String searchText;
	private boolean matchCase;
	private boolean wholeWord;
	public SearchForm(final PageLoadScreen view) {
		parent = view;
		searchText = AppSettings.searchText;
		// The match-case choice is kept in AppSettings.matchCase and the whole-word choice in
		// AppSettings.wholeWord, and runSearch writes them back to those same fields.
		matchCase = AppSettings.matchCase;
		wholeWord = AppSettings.wholeWord;
		removeCommands();
	}
	public final void commandAction(final Command command, final Displayable displayable) {
		Minuet.processCommandAction(command, displayable, this);
	}
	public final void handleCommand(final Command command) {
		try {
			if (command == findCommand) {
				runSearch();
			}
			else if (command == cancelCommand) {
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
	public final void trigger(final Object o) {
		if (o instanceof CanvasTextField) {
			if (o == searchField) {
				// Only the form's field is updated here; nothing reaches AppSettings until a
				// search runs.
				searchText = searchField.value;
			}
		}
		else if (o instanceof ToggleItem) {
			if (o == matchCaseItem) {
				// The form's field decides the state: it flips, and the toggle's checked flag is
				// overwritten to match it.
				matchCase = !matchCase;
				matchCaseItem.checked = matchCase;
			}
			else if (o == wholeWordItem) {
				wholeWord = !wholeWord;
				wholeWordItem.checked = wholeWord;
			}
		}
	}
	// The select key also runs the search at once
	public final boolean onKeyReleased(final Key key) {
		// The base view handles the key first, so only an enter or trackball press it leaves
		// unhandled starts the search.
		if (super.onKeyReleased(key)) {
			return true;
		}
		if (KeyMap.isEnterOrTrackball(key)) {
			runSearch();
			return true;
		}
		return false;
	}
	// Builds the find form's screen
	public final Navigatable getParent() {
		setCommandListener(this);
		Minuet.textInputMode = isSelectedElementActive();
		rebuildLayout();
		// The previous commands are removed before new ones are created, so repeated visits do not
		// pile up duplicate commands.
		removeCommand(findCommand);
		removeCommand(cancelCommand);
		removeCommand(exitCommand);
		super.topBar.setText(Localizer.localize("L155"));
        findCommand = new Command(Localizer.localize("L107"), Command.SCREEN, 1);
		cancelCommand = new Command(Localizer.localize("L106"), Command.CANCEL, 2);
		exitCommand = new Command(Localizer.localize("L105"), Command.EXIT, 1);
		addCommand(exitCommand);
		addCommand(cancelCommand);
		addCommand(findCommand);
        super.content.addBlock(searchField = new CanvasTextField(this, this, Localizer.localize("L159")+":", searchText, 256, 0));
		super.content.addItem(matchCaseItem = new ToggleItem(this, this, "Match Case", true, matchCase));
		super.content.addItem(wholeWordItem = new ToggleItem(this, this, "Whole Word", true, wholeWord));
		Minuet.processRedraw(this);
		return this;
	}
	public final void refresh2() {
	}
	public final String getScreenTitle() {
		return Localizer.localize("L75");
	}
	// Stores the search settings, then searches the page
	private void runSearch() {
		boolean settingsChanged = false;
		// The stored search text can be null, and replacing it with "" keeps the compare, the
		// search call and the status text from seeing null.
		if (searchText == null) {
			searchText = "";
		}
		if (!TextUtils.equalsOrBothEmpty(AppSettings.searchText, searchText)) {
			AppSettings.searchText = searchText;
			settingsChanged = true;
		}
		if (AppSettings.matchCase != matchCase) {
			AppSettings.matchCase = matchCase;
			settingsChanged = true;
		}
		if (AppSettings.wholeWord != wholeWord) {
			AppSettings.wholeWord = wholeWord;
			settingsChanged = true;
		}
		// Settings are saved only when at least one of the three values differs from the stored
		// one.
		if (settingsChanged) {
			SettingsStore.saveSettings();
		}
		parent.content.search(AppSettings.searchText, AppSettings.matchCase, AppSettings.wholeWord);
		// Example: searching for abc shows Find: "abc" in the parent's bottom bar.
		parent.bottomBar.setText("Find: \"" + searchText + "\"");
		Minuet.showLastScreenOrExit();
	}
}
