/*
 * A pointer position in canvas coordinates, with client and slot unset (null and -1) on creation.
 */
package Views;

public class Pointer
{
    public int x;
    public int y;
    public PointerClient client;
    public int slot;
    
    public Pointer(final int x, final int y) {
        this.x = x;
        this.y = y;
        this.client = null;
        this.slot = -1;
    }
}
