/*
 * Prompts for two strings, the second masked, with OK and cancel buttons. getParent builds the
 * screen. When a CanvasTextField reports back through trigger, its text is copied into userName or
 * password. Pressing a button sets confirmed and hands the whole form to the listener, which
 * reads those public fields. Soft commands route through Minuet into handleCommand, which maps
 * back and select onto the same buttons.
 */
package unnamed;

import Main.Minuet;

import Utils.Navigatable;

import Views.View;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public final class EditPairForm extends View implements CommandListener, Navigatable, Triggerable {

    private String title;

    private String message;

    private Triggerable listener;

    private Command selectCommand;
    private Command backCommand;
    private Command exitCommand;
    private TextLabel messageLabel;
    private CanvasTextField userNameField;
    private CanvasTextField passwordField;
    private MenuButton okButton;
    private MenuButton cancelButton;

    /**
     * These public results are read by the listener; userName and password also seed the two
     * fields each time getParent builds them.
     */
    public String userName;
    public String password;
    public boolean confirmed;

    public EditPairForm(String s, String message, Triggerable listener) {
        title = s;
        this.message = message;
        this.listener = listener;
        userName = null;
        password = null;
        confirmed = false;
        messageLabel = null;
        okButton = cancelButton = null;
        removeCommands();
    }

    /**
     * Rebuilds the whole screen on every call. It drops the held commands and creates fresh
     * labels, buttons, commands and fields. It adds them to content in a fixed order: the optional
     * message, the two fields, OK, then cancel. It then redraws and returns this.
     */
    public final Navigatable getParent() {
        setCommandListener(this);
        rebuildLayout();
        topBar.setText(title);
        
        removeCommand(backCommand);
        removeCommand(exitCommand);
        removeCommand(selectCommand);
        
        // The message label exists only when the message is not empty.
        if(!TextUtils.isEmpty(message))
            messageLabel = new TextLabel(this, message);
        
        okButton = new MenuButton(this, Localizer.localize("L96"), this);
        cancelButton = new MenuButton(this, Localizer.localize("L106"), this);

        selectCommand = new Command(Localizer.localize("L94"), Command.SCREEN, 1);
        backCommand = new Command(Localizer.localize("L93"), Command.BACK, 1);
        exitCommand = new Command(Localizer.localize("L105"), Command.EXIT, 1);

        addCommand(exitCommand);
        addCommand(backCommand);
        addCommand(selectCommand);

        if(messageLabel != null)
            content.addItem(messageLabel);
        
        userNameField = new CanvasTextField(
                this, this, Localizer.localize("L146") + ":", userName, 128, 0);
        // Both fields accept up to 128 characters; the second uses the PASSWORD constraint, so its
        // input is masked.
        passwordField = new CanvasTextField(
                this, this, Localizer.localize("L145") + ":", password, 128, TextField.PASSWORD);
        content.addBlock(userNameField);
        content.addBlock(passwordField);
        content.addItem(okButton);
        content.addItem(cancelButton);
        
        Minuet.processRedraw(this);
        return this;
    }

    public final void commandAction(Command c, Displayable displayable) {
        Minuet.processCommandAction(c, displayable, this);
    }

    public final void handleCommand(Command c) {
        try {
            if(c==backCommand) {
                // The back command acts exactly like pressing cancel, so the listener sees
                // confirmed as false.
                trigger(cancelButton);
                return;
            }
            if(c==selectCommand) {
                Element item;
                // Select acts only when the focused item is a button; with a text field focused it
                // does nothing.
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
        if(obj instanceof CanvasTextField) {
            CanvasTextField textField;
            // Text is copied only from this form's own two fields; any other CanvasTextField is
            // ignored.
            if((textField=(CanvasTextField)obj)!=userNameField) {
                if(textField==passwordField)
                    password = textField.value;
            } else {
                userName = textField.value;
            }
        } else
        if(obj instanceof MenuButton) {
            MenuButton button = (MenuButton)obj;
            // confirmed is reset first, so every button other than OK reports false.
            confirmed = false;
            if(button==okButton)
                confirmed = true;
            listener.trigger(this);
        }
    }
}
