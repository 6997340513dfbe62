/*
 * Shows a form where the user types a numeric license key. OK tries KeyValidator.isValidKey, then
 * checkKey, and on success clears AppSettings.trialStart, saves settings, creates the default
 * folders and returns to the previous screen. getParent builds the whole form from the
 * remaining-days text, the optional message, the key field and the commands, and it is called
 * again after a rejected key so that the new message shows. The demo flag decides whether a cancel
 * command is offered.
 */
package unnamed;

import Main.Minuet;

import Utils.Navigatable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * A screen where you can enter a license key.
 */

public final class LicenseKeyForm
  extends Form
  implements CommandListener, Navigatable {
  private Command okCommand;
  private Command cancelCommand;
  private Command exitCommand;

  private TextField keyField;
  private String message;
  private boolean demo;

  public LicenseKeyForm(String title, String message, boolean demo) {
    super(title);

    this.message = message;
    this.demo = demo;
  }

  public final void commandAction(Command c, Displayable d) {
    Minuet.processCommandAction(c, d, this);
  }

  /**
   * Reached through Minuet.processCommandAction; an Error such as running out of memory triggers
   * garbage collection, and other exceptions leave the form as it is.
   */
  public final void handleCommand(Command c) {
    try {
      if (c == okCommand) {
        String s = keyField.getString();
        if (KeyValidator.isValidKey(s)) {
          AppSettings.trialStart = 0;
          SettingsStore.saveSettings();

          SettingsStore.createDefaultFolders();

          Minuet.showLastScreenOrExit();
          return;
        }

        if (KeyValidator.checkKey(s)) {
          Logger.log("Good Demo Renew Key :)");

          AppSettings.trialStart = 0;
          SettingsStore.saveSettings();

          SettingsStore.createDefaultFolders();

          Minuet.showLastScreenOrExit();
          return;
        }

        Logger.log("Key is Bad :(");

        // The rejected input is quoted between two localized strings and becomes the message shown
        // by the next rebuild.
        message = Localizer.localize("L103") + " \"" +
          keyField.getString() + "\" " + Localizer.localize("L102")
          + "\n" + Localizer.localize("L181");

        // Rebuilds this same form in place, so the error text appears without switching screens.
        this.getParent();
        return;
      }

      if (c == cancelCommand) {
        Minuet.showLastScreenOrExit();
        return;
      }

      if (c == exitCommand) {
        Minuet.exit();
        return;
      }
    } catch (Error err) {
      AppInfo.collectGarbage();
    } catch (Exception e) {
      // ignored
    }
  }

  /**
   * Removing a command that is not on the form, null included, has no effect, as MIDP has it.
   */
  public final void removeCommand(Command c) {
    if (c != null) {
      super.removeCommand(c);
    }
  }

  /**
   * Clears all items and drops the old commands before creating new ones, so repeated calls do not
   * stack duplicate commands; in demo mode cancelCommand is never created and stays null, which
   * removeCommand tolerates.
   */
  public final Navigatable getParent() {
    deleteAll();

    removeCommand(okCommand);
    removeCommand(cancelCommand);
    removeCommand(exitCommand);

    okCommand = new Command(Localizer.localize("L107"), Command.OK, 1);

    if (demo) {
      this.exitCommand = new Command(Localizer.localize("L105"),
        Command.EXIT, 1);
    } else {
      cancelCommand = new Command(Localizer.localize("L106"),
        Command.CANCEL, 1);
      this.exitCommand = new Command(Localizer.localize("L105"),
        Command.EXIT, 1);
    }

    append(Localizer.localize("L148") + " " + AppSettings.getDaysLeft() + " "
      + Localizer.localize("L147"));

    if (message != null) {
      append(message);
    }

    // DECIMAL input limited to 32 characters; the string is passed to the validator exactly as
    // typed.
    keyField = new TextField(Localizer.localize("L104") + ":", null, 32,
      TextField.DECIMAL);
    append(keyField);

    if (demo) {
      this.addCommand(exitCommand);
    } else {
      this.addCommand(exitCommand);
      this.addCommand(cancelCommand);
    }

    this.addCommand(okCommand);
    this.setCommandListener(this);

    return this;
  }

  public final void update() {}

  public final String getScreenTitle() {
    return Localizer.localize("L101");
  }

  public final boolean isFullScreen() {
    return false;
  }

  public final void refresh2() {}
}
