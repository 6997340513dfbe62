/*
 * Contract for a screen the app navigates between: its parent, its title, a full-screen flag,
 * refresh and update hooks, and command handling.
 */
package Utils;

import javax.microedition.lcdui.Command;

public interface Navigatable
{
    Navigatable getParent();
    
    void refresh2();
    
    boolean isFullScreen();
    
    void update();
    
    String getScreenTitle();
    
    void handleCommand(final Command command);
}
