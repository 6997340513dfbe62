/*
 * Lists the open tabs and lets the user open or close one. getParent rebuilds the whole screen and
 * returns it: it sets up the commands and then adds one item per full-screen tab from
 * Minuet.getTabsList. The selecting game action shows the chosen tab, and backspace removes it and
 * rebuilds through getParent. Menu commands pass through Minuet.processCommandAction into
 * handleCommand, which turns the screen's two commands into those same key releases.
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

/** 
 * Tab Switcher screen
 */
public final class TabSwitcherScreen extends View implements CommandListener, Navigatable
{
    /** Open command */
    private Command openCommand;
    
    /** Open tabs */
    private Navigatable[] tabs;
    
    /** Close command */
    private Command closeCommand;

    /**
     * Displays this screen
     * @return This screen
     */
    public Navigatable getParent()
    {
        // Screen is navigatable
        this.setCommandListener(this);
        
        // Build layout and commands
        this.rebuildLayout();
        // Before the new ones are created, the commands are reset and the previous instances of
        // this screen's two commands are removed, so repeated rebuilds do not stack duplicates.
        this.removeCommands();
        this.createCommands();
        this.removeCommand(closeCommand);
        this.removeCommand(openCommand);
        
        // Display page header
        topBar.setText(Localizer.localize("L11"));

        // Display close
        closeCommand = new Command(Localizer.localize("L76"), Command.SCREEN, 2);
        // Both commands are SCREEN type, with priority 2 here and 1 for the one added next.
        addCommand(closeCommand);

        // Display open
        openCommand = new Command(Localizer.localize("L94"), Command.SCREEN, 1);
        this.addCommand(openCommand);
        
        // Build tabs list
        boolean emptyListFlag = true;
        // The loop runs from the last index to the first, so the highest-indexed tab is listed
        // first. Only tabs reporting isFullScreen are shown, and each item receives the tab's
        // array index.
        tabs = Minuet.getTabsList();
        if (tabs != null && tabs.length > 0)
        {
            // Display tabs that should appear on the screen        
            for (int i = tabs.length-1; i >= 0; i--)
                if (tabs[i].isFullScreen())
                {
                    content.addItem(new ImageItem(this, i, tabs[i].getScreenTitle(), Minuet.logoSmallPurple, true));
                    emptyListFlag = false;
                }
        }
        
        // Display empty list message
        if (emptyListFlag == true)
            content.addItem(new FontTextItem(this, Localizer.localize("L5"))); 
            
        // The redraw is requested after all items are added, once per rebuild.
        Minuet.processRedraw(this);
        return this;
    }

    /**
     * Handles a menu command selection
     * @param c Command selected
     * @param s Calling screen        
     */
    public void commandAction(Command c, Displayable s)
    {
        // Commands are not handled here; Minuet routes them and this screen's handleCommand is
        // expected to receive them.
        Minuet.processCommandAction(c, s, this);
    }

    /**
     * Handles a command
     * @param c Command selected
     */
    public void handleCommand(Command c)
    {
        // Standard commands go first. openCommand acts like the enter key, which opens the
        // selected tab, and closeCommand acts like backspace, which closes it. An Error triggers
        // garbage collection, and other exceptions are dropped.
        try
        {
            // Process standard commands, including scroll, open, and back 
            if (handleCommonCommand(c))
                return;

            // Process locally maintained commands
            else if (c == openCommand)
                onKeyReleased(KeyMap.enterKey());
            else if (c == closeCommand)
                onKeyReleased(KeyMap.backspaceKey());
        }
        catch (Error e) { AppInfo.collectGarbage(); }
        catch (Exception e) { }
    }

    /**
     * Handles a key release
     * @param keyEvent Key identitifier
     * @returns True if the keypress was used, otherwise false
     */    
    public boolean onKeyReleased(Key keyEvent)
    {
        // Check for standard commands
        if (super.onKeyReleased(keyEvent))
        {
            // Keys the base view handles take precedence over the tab actions below.
            return true;
        }
                
        // Open the selected tab
        else if (keyEvent.gameAction == Canvas.FIRE)
        {
            ImageItem item = this.getSelectedTab();
            if (item == null)
                return false;
            
            // The selected item's itemId is passed to Minuet to bring that tab forward.
            Minuet.showScreen(item.itemId);
            return true;
        }
        
        // Try to close a tab using backspace
        else if (KeyMap.isBackspace(keyEvent))
        {
            ImageItem item = this.getSelectedTab();
            if (item == null)
                return false;
            
            // After the tab is removed, getParent is called again so the list reflects the
            // remaining tabs.
            Minuet.removeScreen(item.itemId);
            this.getParent();
            return true;
        }
        
        // Ignore other keystrokes
        else
        {
            return false;
        }
    }
    
    /**
     * Does nothing; the list is rebuilt only through getParent.
     */
    public void refresh2() { }
        
    /** Returns the view title*/
    public String getScreenTitle() { return Localizer.localize("L11"); }
    
    /**
     * Determines the selected tab
     * @returns Selected tab or null if none
     */
    private ImageItem getSelectedTab()
    {
        // Check if item is tab
        Element tab = content.getCurrentItem();
        // The empty-list message and any other item yield null, so the open and close keys report
        // the key as unused.
        if (!(tab instanceof ImageItem))
            return null;
            
        return (ImageItem) tab;    
    }
}
