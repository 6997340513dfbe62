/*
 * Edits five browser settings on a copy. The constructor copies the AppSettings values into
 * private fields, and the radio items and the text field change only that copy through trigger.
 * The save command writes back just the values that differ and saves the settings once. Back and
 * cancel both leave without writing, which discards the copy. Each option group is a set of
 * radio-style ToggleItems whose checked flags trigger keeps mutually exclusive, because the items
 * only report fire presses. getParent builds the widgets from the copy, so a rebuild keeps unsaved
 * choices.
 */
package unnamed;

import Main.Minuet;

import Utils.Navigatable;

import Views.View;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public final class BrowserSettingsScreen extends View implements CommandListener, Navigatable, Triggerable {
    private Command backCommand;
    private Command cancelCommand;
    private Command saveCommand;

    /**
     * Index of the selected image loading option, 0 to 2, stored in AppSettings.imageLoadMode.
     */
    private int imageLoadMode;
    private ToggleItem loadImagesItem;
    private ToggleItem loadImagesAfterPageItem;
    private ToggleItem loadImagesOnRequestItem;
    private CanvasTextField userAgentField;
    private String userAgent;

    /**
     * Read from and written to AppSettings.fitImages.
     */
    private boolean fitImages;
    private ToggleItem fitImagesOnItem;
    private ToggleItem fitImagesOffItem;
    /**
     * Read from and written to AppSettings.keepAlive.
     */
    private boolean keepAlive;
    private ToggleItem keepAliveOnItem;
    private ToggleItem keepAliveOffItem;

    /**
     * Read from and written to AppSettings.endToEndRequired; true selects the Required item.
     */
    private boolean securityRequired;
    private ToggleItem securityRequiredItem;
    private ToggleItem securityDesiredItem;

    public BrowserSettingsScreen() {
        // Existing commands are removed before getParent installs its own.
        removeCommands();

        userAgent = AppSettings.userAgentFull;

        imageLoadMode = AppSettings.imageLoadMode;
        fitImages = AppSettings.fitImages;
        keepAlive = AppSettings.keepAlive;
        securityRequired = AppSettings.endToEndRequired;
    }

    public final void commandAction(Command command, Displayable displayable) {
        Minuet.processCommandAction(command, displayable, this);
    }

    /**
     * Errors trigger garbage collection and exceptions are dropped; in either case the screen
     * stays open.
     */
    public final void handleCommand(Command command) {
        try {
            // Set by any value that actually changed, so an unchanged screen causes no storage
            // write.
            boolean dirty = false;
            if(command == saveCommand) {
                if(AppSettings.imageLoadMode != imageLoadMode) {
                    AppSettings.imageLoadMode = imageLoadMode;
                    dirty = true;
                }
                // Each boolean is written only when it differs: for example, fitImages false
                // with AppSettings.fitImages true clears the setting and marks the settings dirty.
                if(fitImages) {
                    if(!AppSettings.fitImages) {
                        AppSettings.fitImages = true;
                        dirty = true;
                    }
                } else {
                    if(AppSettings.fitImages) {
                        AppSettings.fitImages = false;
                        dirty = true;
                    }
                }
                if(keepAlive) {
                    if(!AppSettings.keepAlive) {
                        AppSettings.keepAlive = true;
                        dirty = true;
                    }
                } else {
                    if(AppSettings.keepAlive) {
                        AppSettings.keepAlive = false;
                        dirty = true;
                    }
                }
                // The user agent is copied only when equalsOrBothEmpty reports a difference.
                if(!TextUtils.equalsOrBothEmpty(userAgent, AppSettings.userAgentFull)) {
                    AppSettings.userAgentFull = userAgent;
                    dirty = true;
                }
                if(securityRequired) {
                    if(!AppSettings.endToEndRequired) {
                        AppSettings.endToEndRequired = true;
                        dirty = true;
                    }
                } else {
                    if(AppSettings.endToEndRequired) {
                        AppSettings.endToEndRequired = false;
                        dirty = true;
                    }
                }
                if(dirty) {
                    SettingsStore.saveSettings();
                }

                // The screen closes after saving whether or not anything changed.
                Minuet.showLastScreenOrExit();
            } else if(command == cancelCommand || command == backCommand) {
                Minuet.showLastScreenOrExit();
            }
        } catch(Error ex) {
            AppInfo.collectGarbage();
        } catch(Exception ex) {
        }
    }

    public final Navigatable getParent() {
        setCommandListener(this);
        rebuildLayout();

        // Old commands are removed first because getParent may run more than once. cancelCommand and
        // backCommand lead to the same discard path.
        removeCommand(saveCommand);
        removeCommand(cancelCommand);
        removeCommand(backCommand);

        topBar.setText(Localizer.localize("L43"));

        saveCommand = new Command(Localizer.localize("L55"), Command.OK, 1);
        cancelCommand = new Command(Localizer.localize("L106"), Command.CANCEL, 2);
        backCommand = new Command(Localizer.localize("L93"), Command.BACK, 3);

        addCommand(backCommand);
        addCommand(cancelCommand);
        addCommand(saveCommand);

        content.addItem(new TextLabel(this,
                    Localizer.localize("L54") + ":"));

        // The false argument makes every item radio style. The initial checks come from the copy,
        // so imageLoadMode 1 checks only the second image loading item.
        loadImagesItem = new ToggleItem(
                this, 
                this,
                Localizer.localize("L53"),
                false,
                imageLoadMode == 0);
        content.addItem(loadImagesItem);

        loadImagesAfterPageItem = new ToggleItem(
                this, 
                this,
                Localizer.localize("L52"),
                false,
                imageLoadMode == 1);
        content.addItem(loadImagesAfterPageItem);

        loadImagesOnRequestItem = new ToggleItem(
                this, 
                this,
                Localizer.localize("L51"),
                false,
                imageLoadMode == 2);
        content.addItem(loadImagesOnRequestItem);

        content.addItem(new TextLabel(
                    this,
                    Localizer.localize("L50") + ":"));

        fitImagesOnItem = new ToggleItem(
                this, 
                this,
                Localizer.localize("L49"),
                false,
                fitImages);
        content.addItem(fitImagesOnItem);

        fitImagesOffItem = new ToggleItem(
                this, 
                this, 
                Localizer.localize("L48"),
                false,
                !fitImages);
        content.addItem(fitImagesOffItem);

        content.addItem(new TextLabel(this,
                    Localizer.localize("L47") + ":"));

        // The keep-alive group reuses the same two labels as the fit-images group.
        keepAliveOnItem = new ToggleItem(
                this, 
                this,
                Localizer.localize("L49"),
                false,
                keepAlive);
        content.addItem(keepAliveOnItem);

        keepAliveOffItem = new ToggleItem(
                this, 
                this,
                Localizer.localize("L48"),
                false,
                !keepAlive);
        content.addItem(keepAliveOffItem);

        content.addItem(new TextLabel(this,
                    "Custom User Agent String:"));

        userAgentField = new CanvasTextField(
                this, 
                this,
                "(Clear to Reset)",
                userAgent, 
                256, 
                TextField.ANY,
                3);
        content.addBlock(userAgentField);

        content.addItem(new TextLabel(this,
                    "End to end security:"));

        // Desired is listed first and is checked when securityRequired is false.
        securityDesiredItem = new ToggleItem(
                this, 
                this, 
                "Desired (recommended)",
                false,
                !securityRequired);
        content.addItem(securityDesiredItem);

        securityRequiredItem = new ToggleItem(
                this, 
                this,
                "Required",
                false,
                securityRequired);
        content.addItem(securityRequiredItem);

        return this;
    }

    public final void refresh2() {
    }

    public final boolean isFullScreen() {
        return false;
    }

    public final String getScreenTitle() {
        return Localizer.localize("L43");
    }

    /**
     * Called by the toggle items on fire and by the text field with itself as argument; any other
     * object is ignored.
     */
    public final void trigger(Object item) {
        if(item instanceof CanvasTextField) {
            // Clearing the field refills it with AppSettings.userAgent, so a cleared edit stores
            // that default string instead of an empty one.
            if(item == userAgentField) {
                // an emptied field falls back to the default user agent
                if(TextUtils.isEmpty(userAgentField.value)) {
                    userAgentField.value = AppSettings.userAgent;
                }
                userAgent = userAgentField.value;
                return;
            }
        } else if(item instanceof ToggleItem) {
            if(item == keepAliveOnItem || item == keepAliveOffItem) {
                // Both items of a pair are set from one boolean, so pressing either leaves exactly
                // one checked; pressing the item that is already checked changes nothing.
                keepAlive = item == keepAliveOnItem;
                keepAliveOnItem.checked = keepAlive;
                keepAliveOffItem.checked = !keepAlive;
                return;
            } else if(item == loadImagesItem || item == loadImagesAfterPageItem || item == loadImagesOnRequestItem) {
                // Maps the pressed item to 0, 1 or 2 and then checks only that item; pressing
                // loadImagesOnRequestItem gives index 2 and unchecks the other two.
                imageLoadMode = item == loadImagesItem ? 0 : (item == loadImagesAfterPageItem ? 1 : 2);
                loadImagesItem.checked = imageLoadMode == 0;
                loadImagesAfterPageItem.checked = imageLoadMode == 1;
                loadImagesOnRequestItem.checked = imageLoadMode == 2;
                return;
            } else if(item == fitImagesOnItem || item == fitImagesOffItem) {
                fitImages = item == fitImagesOnItem;
                fitImagesOnItem.checked = fitImages;
                fitImagesOffItem.checked = !fitImages;
            } else if(item == securityRequiredItem || item == securityDesiredItem) {
                // The nested assignment sets securityRequired and the Required item's check in one
                // step, and Desired gets the opposite.
                securityRequiredItem.checked = (securityRequired = item == securityRequiredItem);
                securityDesiredItem.checked = !securityRequired;
            }
        }
    }
}
