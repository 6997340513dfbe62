/*
 * Shows a read-only status screen with the traffic count, memory, cookie count and platform
 * properties. The constructor builds the menu once, and getParent rebuilds the list each time. The
 * reset and clear commands call getParent again, so the figures update at once.
 */
package unnamed;

import Main.Minuet;

import Utils.Navigatable;

import Views.View;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class SystemInfo extends View implements CommandListener, Navigatable {
  private Command selectCommand;
  private Command resetBytesCommand;
  private Command clearCookiesCommand;
  private Command backCommand;

  public SystemInfo() {
    removeCommands();

    this.resetBytesCommand = new Command("Reset Rx Bytes Count", Command.SCREEN, 1);
    this.clearCookiesCommand = new Command(Localizer.localize("L6"), Command.SCREEN, 2);
    this.backCommand = new Command(Localizer.localize("L93"), Command.BACK, 3);

    addCommand(this.backCommand);
    addCommand(this.clearCookiesCommand);
    addCommand(this.resetBytesCommand);

    // An ITEM command added after the screen commands; handleCommand turns it into an enter key
    // press through onKeyReleased.
    this.selectCommand = new Command(Localizer.localize("L94"), Command.ITEM, 1);

    addCommand(this.selectCommand);
  }

  public final void commandAction(Command cmd, Displayable disp) {
    Minuet.processCommandAction(cmd, disp, this);
  }

  public final void handleCommand(Command cmd) {
    try {
      if (cmd == resetBytesCommand) {
        // Zeroes the stored count and the pending part, then saves the settings so the reset
        // persists.
        AppSettings.rxBytes = 0;
        AppSettings.resetPendingRxBytes();
        SettingsStore.saveSettings();
        getParent();

      } else if (cmd == clearCookiesCommand) {
        CookieStore.clear();
        getParent();

      } else if (cmd == selectCommand) {
        onKeyReleased(KeyMap.enterKey());

      } else if (cmd == backCommand) {
        Minuet.showLastScreenOrExit();

      }
    } catch (Error e) {
      AppInfo.collectGarbage();
    } catch (Exception e) {
      return;
    }
  }

  public final Navigatable getParent() {
    setCommandListener(this);

    rebuildLayout();

    this.topBar.setText(Localizer.localize("L71"));

    // The shown count is the pending part plus the stored total, the same two values the reset
    // command zeroes.
    this.content.addItem(new FontTextItem(this, "Rx Bytes Count: "
        + (AppSettings.getPendingRxBytes() + AppSettings.rxBytes)));

    // Requests a collection before sampling memory, so the figures reflect memory after it; used
    // RAM is total minus free at that point.
    System.gc();

    this.content.addItem(new FontTextItem(this, "Total RAM: "
        + Runtime.getRuntime().totalMemory()));

    this.content.addItem(new FontTextItem(this, "Free RAM: "
        + Runtime.getRuntime().freeMemory()));

    this.content.addItem(new FontTextItem(this, "Used RAM: "
        + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())));

    this.content.addItem(new FontTextItem(this, "Cookies: " + CookieStore.size()));

    // A property the device does not define is shown as "null".
    this.content.addItem(new FontTextItem(this, "Platform: "
        + System.getProperty("microedition.platform")));

    this.content.addItem(new FontTextItem(this, "Encoding: " + KeyMap.getEncoding()));

    this.content.addItem(new FontTextItem(this, "Configuration: "
        + System.getProperty("microedition.configuration")));

    this.content.addItem(new FontTextItem(this, "Profiles: "
        + System.getProperty("microedition.profiles")));

    this.content.addItem(new FontTextItem(this, "Locale: "
        + System.getProperty("microedition.locale")));

    this.content.addItem(new FontTextItem(this, "Hostname: "
        + System.getProperty("microedition.hostname")));

    this.content.addItem(new FontTextItem(this, "File System: "
        + (Minuet.supportFile ? "Yes" : "No")));

    Minuet.processRedraw(this);

    return this;
  }

  public final void refresh2() {
  }

  public final String getScreenTitle() {
    return Localizer.localize("L71");
  }
}
