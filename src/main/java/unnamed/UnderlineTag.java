/*
 * Parser element for u tags that pushes an underlined copy of the current font and pops it at the
 * closing tag, which restores the outer style.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class UnderlineTag extends TagHandler {

    private UnderlineTag(PageParser parser) {
        super("u", parser);
        Font currentFont = (Font)parser.fontStack.peek();
        // Keeps face and size and only ORs in the underline bit.
        parser.fontStack.add(Font.getFont(currentFont.getFace(), currentFont.getStyle() | Font.STYLE_UNDERLINED, currentFont.getSize()));
    }

    public final boolean matchesTag() {
        if(super.matchesTag()) {
            parser.fontStack.pop();
            return true;
        }

        return false; 
    }

    public static TagHandler createElement(PageParser parser) {
        return new UnderlineTag(parser);
    }
}
