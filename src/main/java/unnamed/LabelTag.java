/*
 * Parser element for a label that carries a for attribute; its trimmed text is handed to the
 * owning form, which also receives the lowercased for value.
 */
package unnamed;

public final class LabelTag extends TagHandler {
    private FormElement owner;
    public String forId;
    public String text;

    private LabelTag(PageParser parser, FormElement owner, String forId) {
        super("label", parser);
        this.owner = owner;
        this.forId = forId;
        // Pushed here and popped in matchesTag when the closing tag arrives, so the block stack
        // stays balanced.
        parser.blockStack.add(this);
    }

    public final void handleText() {
        String value;
        if(!TextUtils.hasContent(value = getText())) {
            return;
        }

        text = value.trim();
        owner.applyLabel(this);
    }

    public final boolean matchesTag() {
        if(super.matchesTag()) {
            parser.blockStack.pop();
            return true;
        }

        return false; 
    }

    public static TagHandler create(PageParser parser, FormElement owner) {
        String[] attributes;
        // Labels without a for attribute create no element.
        if((attributes = WebUtils.extractAttributes(parser.xmlParser, new String[]{"for"}))[0] != null) {
            return new LabelTag(parser, owner, attributes[0].toLowerCase());
        }
        return null;
    }
}
