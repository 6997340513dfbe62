/*
 * Asks a question with up to three buttons, chosen by constructor flags, and reports the answer.
 * The buttons and the message label are made once in the constructor; getParent adds whichever
 * exist to the content and redraws. The first or second button sets chosenFirst, notifies the
 * listener and then returns to the last or home screen. The third button and the back command only
 * return. Minuet's exiting flag, checked after the listener runs, suppresses that return.
 */
package unnamed;

import Main.Minuet;

import Utils.Navigatable;

import Views.View;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class ConfirmScreen extends View implements CommandListener, Navigatable, Triggerable {

    private String title;

    private Triggerable listener;

    private Command selectCommand;
    private Command backCommand;
    private Command exitCommand;
    private TextLabel messageLabel;
    private MenuButton firstButton;
    private MenuButton secondButton;
    private MenuButton thirdButton;

    /**
     * True only when the last choice was the first button; the listener reads it during its
     * callback.
     */
    public boolean chosenFirst;

    public ConfirmScreen(String title, String message, boolean showFirst, boolean showSecond, boolean showThird, Triggerable listener) {
        this.title = title;
        this.listener = listener;
        messageLabel = null;
        firstButton = secondButton = thirdButton = null;
        
        if(!TextUtils.isEmpty(message))
            messageLabel = new TextLabel(this, message);
        if(showFirst)
            firstButton = new MenuButton(this, Localizer.localize("L96"), this);
        if(showSecond)
            secondButton = new MenuButton(this, Localizer.localize("L95"), this);
        if(showThird)
            thirdButton = new MenuButton(this, Localizer.localize("L106"), this);
        
        selectCommand = new Command(Localizer.localize("L94"), Command.SCREEN, 1);
        backCommand = new Command(Localizer.localize("L93"), Command.BACK, 1);
        exitCommand = new Command(Localizer.localize("L105"), Command.EXIT, 1);
        addCommand(exitCommand);
        addCommand(backCommand);
        addCommand(selectCommand);
    }

    /**
     * Every call rebuilds the layout and re-adds the existing label and buttons in a fixed order:
     * message, first, second, third.
     */
    public final Navigatable getParent() {
        setCommandListener(this);
        rebuildLayout();
        removeCommands();
        topBar.setText(title);
        
        if(messageLabel != null)
            content.addItem(messageLabel);
        if(firstButton != null)
            content.addItem(firstButton);
        if(secondButton != null)
            content.addItem(secondButton);
        if(thirdButton != null)
            content.addItem(thirdButton);
        
        Minuet.processRedraw(this);
        return this;
    }

    public final void commandAction(Command c, Displayable displayable) {
        Minuet.processCommandAction(c, displayable, this);
    }

    public final void handleCommand(Command c) {
        try {
            if(c==backCommand) {
                // The back command behaves like the third button.
                trigger(thirdButton);
                return;
            }
            if(c==selectCommand) {
                Element item;
                // Select acts only when the focused item is a button.
                if((item=content.getCurrentItem())!=null && item instanceof MenuButton)
                    trigger((MenuButton)item);
                return;
            }
            if(c==exitCommand) {
                Minuet.exit();
                return;
            }
        } catch(Error _ex) {
            // An Error such as running out of memory leads to a garbage collection; other
            // exceptions are discarded.
            AppInfo.collectGarbage();
        } catch(Exception _ex) {
        }
    }

    public final void refresh2() {
    }

    public final String getScreenTitle() {
        return title;
    }

    public final void trigger(Object obj) {
        // Cleared on every call, so the second and third buttons report false.
        chosenFirst = false;
        // Back passes the third button, null when it is absent: null is never the first or second.
        if(obj==firstButton && obj!=null) {
            chosenFirst = true;
            // The listener is optional; when it is null, the callback is skipped.
            if(listener!=null)
                listener.trigger(this);
            if(Minuet.exiting)
                return;
        } else
        if(obj==secondButton && obj!=null) {
            if(listener!=null)
                listener.trigger(this);
            if(Minuet.exiting)
                return;
        } else
        if(obj != thirdButton || Minuet.exiting)
            return;
        Minuet.showLastOrHomeScreen();
    }
}
