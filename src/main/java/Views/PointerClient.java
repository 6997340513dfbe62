/*
 * Receives pointer events; each returns whether it was handled. A gesture receives both its start
 * and end pointers.
 */
package Views;

public interface PointerClient
{
    boolean onPointerPressed(final Pointer p0);
    
    boolean onPointerReleased(final Pointer p0);
    
    boolean onPointerDragged(final Pointer p0);
    
    boolean onPointerCancelled(final Pointer p0);
    
    boolean onPointerGesture(final Pointer p0, final Pointer p1);
    
    boolean onPointerHeld(final Pointer p0);
}
