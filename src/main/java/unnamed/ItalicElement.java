/*
 * For the tag "i", pushes a copy of the parser's current font with italic added. When matchesTag
 * reports the closing tag, it pops that font again, keeping fontStack balanced.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class ItalicElement extends TagHandler {

	private ItalicElement(PageParser parser) {
		super("i", parser);
		
		Font f = (Font)parser.fontStack.peek();
		f = Font.getFont(f.getFace(), f.getStyle() | Font.STYLE_ITALIC, f.getSize());
		parser.fontStack.add(f);
	}
	
	public final boolean matchesTag() {
		boolean matches = super.matchesTag();
		if (matches) parser.fontStack.pop();
		return matches;
	}
	
	public static TagHandler createElement(PageParser xhtmlParser) {
		return new ItalicElement(xhtmlParser);
	}

}
