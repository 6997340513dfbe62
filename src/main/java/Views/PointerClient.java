/*
 * Receives pointer events; each returns whether it was handled. A gesture receives both its start
 * and end pointers.
 */
package Views;

public interface PointerClient
{
    boolean onPointerPressed(final Pointer pointer);
    
    boolean onPointerReleased(final Pointer pointer);
    
    boolean onPointerDragged(final Pointer pointer);
    
    boolean onPointerCancelled(final Pointer pointer);
    
    boolean onPointerGesture(final Pointer start, final Pointer end);
    
    boolean onPointerHeld(final Pointer pointer);
}
