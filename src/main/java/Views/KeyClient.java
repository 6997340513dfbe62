/*
 * Receives key events; each method returns whether the key was handled.
 */
package Views;

public interface KeyClient
{
    boolean onKeyPressed(final Key key);
    
    boolean onKeyReleased(final Key key);
    
    boolean onKeyRepeated(final Key key);
}
