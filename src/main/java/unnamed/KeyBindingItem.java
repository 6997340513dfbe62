/*
 * Settings row for reassigning a key. Releasing FIRE arms it, and the next press of a key with no
 * game action is stored in keyCode and reported to the listener. A press that has a game action
 * only cancels the wait. keyConsumed swallows the release of the key that ended the wait, so that
 * release (FIRE's included) cannot arm the row again at once. The row shows the key's name
 * right-aligned and highlighted while it waits for a key.
 */
package unnamed;

import Views.Key;
import Views.View;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class KeyBindingItem extends Element {

	private boolean awaitingKey;
	private Triggerable listener;

	private boolean keyConsumed;
	public int keyCode;
	public int bindingIndex;

	public KeyBindingItem(View view2, String l, int code, int index, Triggerable trigger) {
		super(view2, l, Palette.getFont(), 0);

		keyCode = code;
		this.bindingIndex = index;
		this.listener = trigger;

		awaitingKey = false;
		keyConsumed = false;
	}

	public final void paint(Graphics g, int x, int y, boolean highlight) {

		if (painted)
			return;

		super.paint(g, x, y, highlight);

		// The label stays "(NONE)" when the view is not a Canvas or when the code has no name,
		// since getKeyName throws for invalid codes.
		String keyName = "(NONE)";
		try {
			keyName = ((Canvas) view).getKeyName(keyCode);
		} catch (Exception ex) {
		}
		
		int width = g.getFont().stringWidth(keyName);

		if (awaitingKey) {
			g.setColor(Palette.colorHighlight);
			g.fillRect(x + view.content.getWidth() - Palette.labelGap - width,
					y, width, Palette.fontHeight);
			g.setColor(0);
		}

		g.setFont(font);
		g.drawString(keyName,
				x + view.content.getWidth() - Palette.labelGap - width, y, 0);

	}

	public final boolean onKeyPressed(Key ke) {
		int keyCode = ke.keyCode;
		boolean processed = false;

		if (awaitingKey) {
			// Only keys without a game action can be bound; any press while armed ends the wait
			// and is consumed.
			if (ke.gameAction == 0) {
				this.keyCode = keyCode;
				listener.trigger(this);
			}
			keyConsumed = true;
			processed = true;
			awaitingKey = false;
		}
		return processed;
	}

	public final boolean onKeyReleased(Key k) {
		if (keyConsumed) {
			keyConsumed = false;
			return true;
		}

		boolean processed = false;

		int action = k.gameAction;
		switch (action) {
		case Canvas.FIRE:
			awaitingKey = true;
			processed = true;
			break;
		}
		return processed;
	}

}
