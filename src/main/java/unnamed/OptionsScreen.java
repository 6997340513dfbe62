/*
 * Lets the user rebind ten keys, each shown as a KeyBindingItem tied to one AppSettings field by
 * an index from 0 to 9. When an item reports a new key code through trigger, the matching setting
 * is written at once. The reset command calls clearKeyBindings and saves through SettingsStore, then
 * copies the settings back into the items so the screen shows what is stored. The back command
 * leaves through Minuet without saving. The list is built once in the constructor, so getParent
 * only reattaches the command listener and redraws.
 */
package unnamed;

import Main.Minuet;

import Utils.Navigatable;

import Views.View;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class OptionsScreen extends View implements CommandListener, Navigatable, Triggerable {

    private Command resetCommand;
    private Command backCommand;
    private KeyBindingItem addressKeyItem;
    private KeyBindingItem backKeyItem;
    private KeyBindingItem tabsKeyItem;
    private KeyBindingItem quickListKeyItem;
    private KeyBindingItem foldersKeyItem;
    private KeyBindingItem menuKeyItem;
    private KeyBindingItem pageUpKeyItem;
    private KeyBindingItem pageDownKeyItem;
    private KeyBindingItem firstRowKeyItem;
    private KeyBindingItem lastRowKeyItem;

    public OptionsScreen() {
        removeCommands();
        topBar.setText(Localizer.localize("L70"));
        
        // The fourth argument is the index that trigger switches on. It must equal the case that
        // writes this item's setting, or a rebinding lands in the wrong field.
        addressKeyItem = new KeyBindingItem(this, Localizer.localize("L75"), AppSettings.addressKey, 0, this);
        content.addItem(addressKeyItem);
        
        backKeyItem = new KeyBindingItem(this, Localizer.localize("L93"), AppSettings.backKey, 1, this);
        content.addItem(backKeyItem);
        
        tabsKeyItem = new KeyBindingItem(this, Localizer.localize("L11"), AppSettings.tabsKey, 2, this);
        content.addItem(tabsKeyItem);
        
        quickListKeyItem = new KeyBindingItem(this, Localizer.localize("L150"), AppSettings.quickListKey, 3, this);
        content.addItem(quickListKeyItem);
        
        foldersKeyItem = new KeyBindingItem(this, Localizer.localize("L32"), AppSettings.foldersKey, 4, this);
        content.addItem(foldersKeyItem);
        
        menuKeyItem = new KeyBindingItem(this, Localizer.localize("L119"), AppSettings.menuKey, 5, this);
        content.addItem(menuKeyItem);
        
        pageUpKeyItem = new KeyBindingItem(this, Localizer.localize("L10"), AppSettings.pageUpKey, 6, this);
        content.addItem(pageUpKeyItem);
        
        pageDownKeyItem = new KeyBindingItem(this, Localizer.localize("L9"), AppSettings.pageDownKey, 7, this);
        content.addItem(pageDownKeyItem);
        
        firstRowKeyItem = new KeyBindingItem(this, Localizer.localize("L178"), AppSettings.firstRowKey, 8, this);
        content.addItem(firstRowKeyItem);
        
        lastRowKeyItem = new KeyBindingItem(this, Localizer.localize("L179"), AppSettings.lastRowKey, 9, this);
        content.addItem(lastRowKeyItem);

        resetCommand = new Command(Localizer.localize("L8"), Command.SCREEN, 1);
        // Back has priority 2, behind reset's 1.
        backCommand = new Command(Localizer.localize("L93"), Command.BACK, 2);
        addCommand(backCommand);
        addCommand(resetCommand);
    }

    public final void commandAction(Command c, Displayable displayable) {
        Minuet.processCommandAction(c, displayable, this);
    }

    public final void handleCommand(Command c) {
        try {
            if(c==resetCommand) {
                // clearKeyBindings runs before the save, and the items are refreshed only after both
                // calls. The items therefore show whatever values those calls leave in
                // AppSettings.
                AppSettings.clearKeyBindings();
                SettingsStore.saveSettings();
                
                // Update UI item key codes
                addressKeyItem.keyCode = AppSettings.addressKey;
                backKeyItem.keyCode = AppSettings.backKey;
                tabsKeyItem.keyCode = AppSettings.tabsKey;
                quickListKeyItem.keyCode = AppSettings.quickListKey;
                foldersKeyItem.keyCode = AppSettings.foldersKey;
                menuKeyItem.keyCode = AppSettings.menuKey;
                pageUpKeyItem.keyCode = AppSettings.pageUpKey;
                pageDownKeyItem.keyCode = AppSettings.pageDownKey;
                firstRowKeyItem.keyCode = AppSettings.firstRowKey;
                lastRowKeyItem.keyCode = AppSettings.lastRowKey;
                
                // Redraws so the refreshed key codes appear.
                Minuet.processRedraw(this);
                return;
            }
            if(c==backCommand) {
                // Back does not save, but trigger has already written each change into
                // AppSettings, so the changes stay in memory.
                Minuet.showLastScreenOrExit();
                return;
            }
        } catch(Error _ex) {
            // An Error such as running out of memory leads to a garbage collection; other
            // exceptions are discarded.
            AppInfo.collectGarbage();
        } catch(Exception _ex) {
        }

    }

    public final Navigatable getParent() {
        setCommandListener(this);
        Minuet.processRedraw(this);
        return this;
    }

    public final void refresh2() {
    }

    public final void trigger(Object obj) {
        // obj must be a KeyBindingItem or the cast throws ClassCastException. An index outside 0
        // to 10 changes nothing. For example, the item built with index 4 writes its key code into
        // foldersKey.
        KeyBindingItem item = (KeyBindingItem)obj;
        switch(item.bindingIndex) {
        case 0:
            AppSettings.addressKey = item.keyCode;
            break;
        case 1:
            AppSettings.backKey = item.keyCode;
            break;
        case 2:
            AppSettings.tabsKey = item.keyCode;
            break;
        case 3:
            AppSettings.quickListKey = item.keyCode;
            break;
        case 4:
            AppSettings.foldersKey = item.keyCode;
            break;
        case 5:
            AppSettings.menuKey = item.keyCode;
            break;
        case 6:
            AppSettings.pageUpKey = item.keyCode;
            break;
        case 7:
            AppSettings.pageDownKey = item.keyCode;
            break;
        case 8:
            AppSettings.firstRowKey = item.keyCode;
            break;
        case 9:
            AppSettings.lastRowKey = item.keyCode;
            break;
        case 10:
            AppSettings.exitKey = item.keyCode;
            break;
        }
    }

    public final String getScreenTitle() {
        return Localizer.localize("L7");
    }
}
