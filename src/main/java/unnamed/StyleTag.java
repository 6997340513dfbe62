/*
 * Parser element for style tags that holds the block stack until its closing tag and, with an
 * empty handleText, adds no text.
 */
package unnamed;

public final class StyleTag extends TagHandler {

    private StyleTag(PageParser parser) {
        super("style", parser);
        parser.blockStack.add(this);
    }

    public final void handleText() {     }

    public final boolean matchesTag() {
        if(super.matchesTag()) {
            parser.blockStack.pop();
            return true;
        }

        return false; 
    }

    public static TagHandler createElement(PageParser parser) {
        return new StyleTag(parser);
    }
}
