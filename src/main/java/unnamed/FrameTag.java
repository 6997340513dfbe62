/*
 * Turns a frame tag into a link row in the page content, using the frame icon and the parser's
 * current font and text colour. The link is added only when both name and src exist and src
 * resolves. createElement always returns null, so no element object is kept.
 */
package unnamed;

import Main.Minuet;

import javax.microedition.lcdui.Font;

public final class FrameTag {
	/*
	 * Implements frame.
	 */

	public static TagHandler createElement(final PageParser pp) {
		String src;
		final String[] attributes = WebUtils.extractAttributes(pp.xmlParser, new String[] {
				"name",
				"src",
		});
		if (attributes[0] != null && attributes[1] != null && (src = pp.browser.resolveUrl(attributes[1])) != null) {
			pp.view.content.addItem(new LinkItem(pp.view, attributes[0], src, pp.browser, Minuet.frameIcon, (Font) pp.fontStack.peek(), ((Integer) pp.textColorStack.peek()).intValue()));
		}
		return null;
	}
}
