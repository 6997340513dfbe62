/*
 * Parser element for span tags whose handleText hands off to the base class only for non-empty
 * text; text such as "{name}" is dropped.
 */
package unnamed;

/** Behaves like <SPAN>, but only displays content if it does not begin with '{'.
*/
public final class SpanTag extends TagHandler {
    private SpanTag(PageParser parser) {
        super("span", parser);
        parser.xmlParser.expectEndTag("</span>");
    }

    public final void handleText() {
        String text = getText();
        if(!TextUtils.isEmpty(text) && !text.startsWith("{")) {
            super.handleText();
        }
    }

    public static TagHandler createElement(PageParser parser) {
        return new SpanTag(parser);
    }
}
