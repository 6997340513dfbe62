/*
 * Parser element for style tags that holds the block stack until its closing tag and, with an
 * empty finish step, adds no text.
 */
package unnamed;

public final class StyleTag extends Element2 {

    private StyleTag(PageParser cfg) {
        super("style", cfg);
        cfg.blockStack.add(this);
    }

    public final void finish() {     }

    public final boolean matchesTag() {
        if(super.matchesTag()) {
            parser.blockStack.pop();
            return true;
        }

        return false; 
    }

    public static Element2 createElement(PageParser cfg) {
        return new StyleTag(cfg);
    }
}
