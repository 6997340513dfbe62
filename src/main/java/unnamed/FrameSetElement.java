/*
 * Opening the tag adds a localized text item to the view, in the current font and text colour, and
 * pushes this element onto formStack. Child "frame" tags go to FrameTag, other tags to
 * TagHandler.createElement, and the closing tag pops formStack.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class FrameSetElement extends TagHandler {
	
	private FrameSetElement(PageParser xhtmlParser) {
		super("frameset", xhtmlParser);
		String text = Localizer.localize("L126");
		FontTextItem e = new FontTextItem(xhtmlParser.view, text,
				(Font)xhtmlParser.fontStack.peek(), ((Integer)xhtmlParser.textColorStack.peek()).intValue());
		xhtmlParser.view.content.addItem(e);
		xhtmlParser.formStack.add(this);
	}
	
	public final TagHandler processTag() throws CodedException {
    	TagHandler newElement = null;
        String name = parser.xmlParser.currentTag.toLowerCase();
        if (name != null && name.equals("frame")) {
            // FrameTag.createElement's result is discarded, so null is returned for frame tags.
            FrameTag.createElement(parser);
        } else {
            newElement = TagHandler.createElement(parser);
        }
        return newElement;
	}
	
	public final boolean matchesTag() {
		boolean matches = super.matchesTag();
		if (matches) parser.formStack.pop();
		return matches;
	}
	
	public static TagHandler createElement(PageParser xhtmlParser) {
		return new FrameSetElement(xhtmlParser);
	}

}
