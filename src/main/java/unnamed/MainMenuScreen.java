/*
 * Builds the settings menu as a list of numbered ImageItems and opens a different screen for each
 * number when the fire key or the select command is used. The focus index is saved on every key
 * release, so getParent, which rebuilds the list from scratch, can restore it when the menu is
 * shown again. Back leaves the menu and the exit command quits the application.
 */
package unnamed;

import Main.Minuet;

import Utils.Navigatable;

import Views.Key;
import Views.View;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class MainMenuScreen extends View implements CommandListener, Navigatable {

    private Command selectCommand;
    private Command backCommand;
    private Command exitCommand;
    /**
     * Focus position saved by onKeyReleased. It is -1 until the first key release, so a fresh menu
     * keeps the default focus.
     */
    private int lastSelected;

    public MainMenuScreen() {
        selectCommand = new Command(Localizer.localize("L94"), Command.ITEM, 1);
        backCommand = new Command(Localizer.localize("L93"), Command.BACK, 2);
        exitCommand = new Command(Localizer.localize("L105"), Command.EXIT, 1);
        addCommand(exitCommand);
        addCommand(backCommand);
        addCommand(selectCommand);
        lastSelected = -1;
    }

    public final void commandAction(Command command, Displayable displayable) {
        Minuet.processCommandAction(command, displayable, this);
    }

    /**
     * Select goes through the fire-key path, so both open the same entry. Errors trigger garbage
     * collection and exceptions are dropped.
     */
    public final void handleCommand(Command command) {
        try {
            if(command == backCommand) {
                Minuet.showLastScreenOrExit();
            } else if(command == selectCommand) {
                onKeyReleased(KeyMap.enterKey());
            } else if(command == exitCommand) {
                Minuet.exit();
            }
        } catch(Error ex) {
            AppInfo.collectGarbage();
        } catch(Exception ex) {
        }
    }

    public final Navigatable getParent() {
        setCommandListener(this);
        rebuildLayout();
        removeCommands();

        topBar.setText(Localizer.localize("L119"));

        // The index passed to each item is the number onKeyReleased switches on, so any change of
        // order here must keep those numbers in step.
        content.addItem(new ImageItem(
                    this,
                    0,
                    Localizer.localize("L149"),
                    null, 
                    true));

        content.addItem(new ImageItem(
                    this,
                    1,
                    Localizer.localize("L88"),
                    null, 
                    true));

        content.addItem(new ImageItem(
                    this,
                    2,
                    Localizer.localize("L72"),
                    null, 
                    true));

        content.addItem(new ImageItem(
                    this,
                    3,
                    Localizer.localize("L71"),
                    null, 
                    true));

        content.addItem(new ImageItem(
                    this,
                    4,
                    Localizer.localize("L70"),
                    null, 
                    true));

        content.addItem(new ImageItem(
                    this,
                    5,
                    Localizer.localize("L69"),
                    null, 
                    true));

        content.addItem(new ImageItem(
                    this,
                    6,
                    Localizer.localize("L68"),
                    null, 
                    true));

        // Entry 7 is listed only when AppSettings.hasStarted() returns true.
        if(AppSettings.hasStarted()) {
            content.addItem(new ImageItem(
                        this,
                        7,
                        Localizer.localize("L67"),
                        null, 
                        true));
        }

        // Skipped on first display because lastSelected is still -1.
        if(lastSelected >= 0) {
            content.setCursor(lastSelected);
        }

        Minuet.processRedraw(this);
        return this;
    }

    public final void refresh2() {
    }

    public final String getScreenTitle() {
        return Localizer.localize("L119");
    }

    public final boolean onKeyReleased(Key key) {
        // Recorded for every key before it is handled, so the next rebuild restores this position.
        lastSelected = content.cursor;

        Navigatable target = null;

        boolean consumed = false;

        switch(key.gameAction) {
            case Canvas.FIRE:
                // Stays -1 when nothing is focused; then no case matches and the key goes to the
                // base class.
                int tagIndex = -1;
                final Element selected = content.getCurrentItem();
                if(selected != null) {
                    if(selected instanceof ImageItem) {
                        tagIndex = ((ImageItem)selected).itemId;
                    }

                    // A focused item that is not an ImageItem leaves the switch at once and hands
                    // the key to the base class.
                    if(tagIndex < 0) {
                        break;
                    }
                }
                // Numbers 0 to 7 match the entries built in getParent; for example, focus on the
                // item with index 3 opens SystemInfo.
                switch(tagIndex) {
                    case 0:
                        target = new LanguageForm(false);
                        break;
                    case 1:
                        target = new SettingsForm(false);
                        break;
                    case 2:
                        target = new SettingsScreen();
                        break;
                    case 3:
                        target = new SystemInfo();
                        break;
                    case 4:
                        target = new OptionsScreen();
                        break;
                    case 5:
                        target = new BrowserSettingsScreen();
                        break;
                    case 6:
                        target = new AboutForm();
                        break;
                    case 7:
                        target = new LicenseKeyForm(Localizer.localize("L101"), AppInfo.getAboutText(), false);
                        break;
                }
                if(target != null) {
                    Minuet.showNewScreen(target);
                    consumed = true;
                }
                break;
        }

        // Keys that no menu entry consumed fall through to the base View handling.
        if(!consumed) {
            consumed = super.onKeyReleased(key);
        }
        return consumed;
    }

}
