/*
 * Describes one key event by its device key code, game action and display name, with client and
 * slot left unset (null and -1).
 */
package Views;

public class Key
{
    public int keyCode;
    public int gameAction;
    public String keyName;
    public KeyClient client;
    public int slot;
    
    public Key(final int keyCode, final int gameAction, final String keyName) {
        this.keyCode = keyCode;
        this.gameAction = gameAction;
        this.keyName = keyName;
        this.client = null;
        this.slot = -1;
    }
    
    /**
     * The copy keeps only code, action and name; client and slot start unset again.
     */
    public final Key copy() {
        return new Key(this.keyCode, this.gameAction, this.keyName);
    }
}
