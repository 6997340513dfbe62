/*
 * Collects the text of an h1 to h6 element and adds it to the view as an upper-cased line, in the
 * bold variant of the current font and the current text colour. The element stays on the block
 * stack until a closing heading tag pops it.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class HeadingElement extends TagHandler
{
	private HeadingElement (PageParser blockParser)
	{
		super("hn", blockParser);
		blockParser.blockStack.add(this);
	}

	public final void handleText ()
	{
		String headingText = getText();
		if (!TextUtils.hasContent(headingText))
		{
			return;
		}

		headingText = headingText.toUpperCase();
		
		final Font font    = (Font)parser.fontStack.peek();
		final Font boldFont = Font.getFont (
			font.getFace(),
			font.getStyle() | Font.STYLE_BOLD,
			font.getSize());
	
		final FontTextItem gliphItem = new FontTextItem(parser.view, headingText, boldFont,
				((Integer)parser.textColorStack.peek()).intValue());

		parser.view.content.addItem(gliphItem);
	}

	public final boolean matchesTag ()
	{
		final String tagName = parser.xmlParser.currentTag.toLowerCase();

		// Any level closes it, so an h2 ended by an h3 tag still finishes.
		if (tagName.startsWith("h") &&
			tagName.length() == 2 &&
			(tagName.charAt(1) >= '1' && tagName.charAt(1) <= '6'))
		{
			parser.blockStack.pop();
			return true;
		}

		return false;
	}

	public static TagHandler createElement (PageParser blockParser)
	{
		return new HeadingElement(blockParser);
	}
}
