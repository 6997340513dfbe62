/*
 * A selectable element showing an icon and text, tagged with a caller-chosen itemId to identify
 * it.
 */
package unnamed;

import Views.View;

import javax.microedition.lcdui.Image;

public final class ImageItem extends Element {

	public int itemId;	// index number which can be anything (defined by the caller code) so it identifies this item

	public ImageItem(View owningVM, int itemId, String text, Image icon, boolean enabled) {
		super(owningVM, text, Palette.getFont(), 0);
		this.itemId = itemId;  // identifies this item
		this.icon = icon;
		this.enabled = enabled;
		this.selectable = true;
	}

}
