/*
 * Receives key events; each method returns whether the key was handled.
 */
package Views;

public interface KeyClient
{
    boolean onKeyPressed(final Key p0);
    
    boolean onKeyReleased(final Key p0);
    
    boolean onKeyRepeated(final Key p0);
}
