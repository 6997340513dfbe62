/*
 * Handles a script element by skipping the input up to "</script>", so script contents never reach
 * the page; handleText does nothing.
 */
package unnamed;

public final class ScriptElement extends TagHandler
{
    private ScriptElement(final PageParser pageParser) {
        super("script", pageParser);
		pageParser.xmlParser.skipUntil("</script>");
    }
    public final void handleText() {
    }
    public static TagHandler createElement(final PageParser pageParser) {
        return new ScriptElement(pageParser);
    }
}
