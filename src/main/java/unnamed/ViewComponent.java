/*
 * Rectangular on-screen component with a position, a size and an active or killed state, plus
 * default key and pointer handlers. Pointer events are forwarded to a client registered by
 * setPointerClient, which also makes this component the view's pointer capture. Press, drag and
 * gesture keep the client, while release, cancel and hold clear it before forwarding, so each of
 * them ends the capture. Key handlers do nothing by default.
 */
package unnamed;

import Views.Key;
import Views.KeyClient;
import Views.Pointer;
import Views.PointerClient;
import Views.View;

public abstract class ViewComponent implements KeyClient, PointerClient {

	public View view;

	public int left, top;
	public int width, height;

	/**
	 * 0 means active and -1 means killed; isDeactivated treats any negative value as deactivated.
	 */
	public int state;

	public ViewComponent(View view, int x, int y, int width, int height) {
		this.view = view;

		this.left = x;
		this.top = y;
		this.width = width;
		this.height = height;

		state = 0; // active

		pointerClient = null;
	}

	public void setPosition(int x, int y) {
		left = x;
		top = y;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	final public void deactivate() {
		state = -1; //KILLED
	}

	final public void activate() {
		state = 0;
	}

	final public boolean isDeactivated() {
		return state < 0;
	}

	public boolean onKeyPressed(Key key) {
		return false;
	}

	public boolean onKeyReleased(Key key) {
		return false;
	}

	public boolean onKeyRepeated(Key key) {
		return false;
	}

	private PointerClient pointerClient;

	public boolean onPointerPressed(Pointer pointer) {
		if (pointerClient != null)
			return pointerClient.onPointerPressed(pointer);
		return false;
	}

	public boolean onPointerReleased(Pointer pointer) {
		if (pointerClient != null) {
			// The client is cleared before it is called, so the capture has already ended if the
			// client registers itself again.
			PointerClient hold = pointerClient;
			pointerClient = null;
			return hold.onPointerReleased(pointer);
		}
		return false;
	}

	public boolean onPointerDragged(Pointer pointer) {
		if (pointerClient != null)
			return pointerClient.onPointerDragged(pointer);
		return false;
	}

	public boolean onPointerCancelled(Pointer pointer) {
		if (pointerClient != null) {
			PointerClient hold = pointerClient;
			pointerClient = null;
			return hold.onPointerCancelled(pointer);
		}
		return false;
	}

	public boolean onPointerGesture(Pointer start, Pointer end) {
		if (pointerClient != null)
			return pointerClient.onPointerGesture(start, end);
		return false;
	}

	public boolean onPointerHeld(Pointer pointer) {
		if (pointerClient != null) {
			PointerClient hold = pointerClient;
			pointerClient = null;
			return hold.onPointerHeld(pointer);
		}
		return false;
	}

	// pointerInBounds
	final public boolean contains(Pointer pointer) {
		// Bounds are half-open: with left 10 and width 20, x 10 through 29 is inside and x 30 is
		// not.
		if (pointer.x < left || pointer.x >= left + width || pointer.y < top
				|| pointer.y >= top + height)
			return false;
		return true;
	}

	/**
	 * Returns a new pointer relative to this component's origin, clamped to 0..width-1 and
	 * 0..height-1; the argument is left unchanged.
	 */
	final public Pointer toLocal(Pointer pointer) {
		Pointer local = new Pointer(pointer.x, pointer.y);
		local.x -= left;
		local.y -= top;

		if (local.x < 0)
			local.x = 0;
		if (local.y < 0)
			local.y = 0;
		if (local.x >= width)
			local.x = width - 1;
		if (local.y >= height)
			local.y = height - 1;

		return local;
	}

	/**
	 * The view must be non-null here, because it receives this component as its pointer capture.
	 */
	final public void setPointerClient(PointerClient client) {
		pointerClient = client;
		view.pointerCapture = this;
	}

}
