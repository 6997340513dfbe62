/*
 * Gives the "b" element a bold font. Construction pushes a bold variant of the current font onto
 * the parser's font stack, and matchesTag pops it when the element ends, so text in between
 * renders bold.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Displays text as bold
 */
public final class BoldHandler extends TagHandler
{
    /**
     * Constructor
     * @param parser Document parser
     */    
    private BoldHandler(PageParser parser)       
    {
        super("b", parser);

        // Replace the current font with a bold version
        Font currentFont = (Font) parser.fontStack.peek();
        // OR-ing in STYLE_BOLD keeps any existing style bits such as italic, and the face and size
        // are kept.
        Font boldFont = Font.getFont(currentFont.getFace(), currentFont.getStyle() | Font.STYLE_BOLD, currentFont.getSize());
        parser.fontStack.add(boldFont);
    }

    /** 
     * Checks if the tag has ended and restores the previous font
     * @returns True if ended and handled, otherwise false
     */
    public boolean matchesTag()
    {
        if (super.matchesTag())
        {
            // The pop happens only when the end tag matches, so there is one pop for the one push
            // made in the constructor.
            parser.fontStack.pop();
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Returns a new instance of this element
     * @param parser Document parser
     * @returns New element
     */
    public static TagHandler createElement(PageParser parser)
    {
        // The constructor is private; parsers obtain instances only through this factory.
        return new BoldHandler(parser);
    }        
    
}
