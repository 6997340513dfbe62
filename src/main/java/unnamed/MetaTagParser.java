/*
 * Reads a meta tag's http-equiv and content attributes. For a refresh, it splits "delay; url=…"
 * and stores the delay and the resolved URL on the page through setRefresh. Separately, any
 * content naming a charset is passed to the page. If the page accepts the new encoding, a
 * CodedException is thrown so parsing can restart. No element is ever produced.
 */
package unnamed;

/**
 * Handles client-side directives in a META tag.
 */
public final class MetaTagParser
{
    /**
     * Parses the tag contents
     * @param parser Document parser
     * @returns Always null
     */
    public static TagHandler createElement(PageParser parser) throws CodedException
    {
        // Direct handling of redirects
        String redirectUrl = null;
        // locationAttribute ends up as the text after ';', or as the current page URL when there
        // is none; durationAttribute holds the delay text.
        String locationAttribute = null;
        String durationAttribute = null;

        // Extract http-equiv and content
        String attributes[] = WebUtils.extractAttributes(parser.xmlParser, new String[] { "http-equiv", "content" });
        
        // Handle redirect
        if (attributes[0] != null && attributes[1] != null && attributes[0].toLowerCase().equals("refresh"))
        {
            // Break apart duration and location attributes (content="20; url=...")
            int contentSeparator = attributes[1].indexOf(';');
            // Without ';', the whole content is the delay and the page refreshes itself:
            // content="30" gives delay "30" and the current URL.
            if (contentSeparator == -1)
            {
                // Only duration
                durationAttribute = attributes[1].trim();
                locationAttribute = parser.browser.currentUrl;
            }
            else
            {
                // Duration includes location attribute
                durationAttribute = attributes[1].substring(0, contentSeparator).trim();
                // content="5; url='/next'" splits into "5" and " url='/next'".
                locationAttribute = attributes[1].substring(contentSeparator+1);
            }
            
            // Extract trimmed content location URL
            String content = locationAttribute.trim();
            // A case-insensitive "url" prefix, then '=', then single and then double quotes are
            // stripped, each followed by a trim. " url='/next'" becomes "/next"; text without the
            // prefix is used as it stands.
            if (content.toLowerCase().startsWith("url"))
            {
                content = content.substring(3);
                content = content.trim();
                
                // Extract =
                if (content.startsWith("="))
                {
                    content = content.substring(1);
                    content = content.trim();    
                }
                
                // Extract 'xyz'                
                if (content.startsWith("'"))
                {
                    content = content.substring(1);
                    content = content.trim();               
                    
                    // Remove terminal '
                    if (content.endsWith("'"))
                    {
                        content = content.substring(0, content.length()-1);
                        content = content.trim();                       
                    }
                }
                
                // Extract "xyz"                
                if (content.startsWith("\""))
                {
                    content = content.substring(1);
                    content = content.trim();               
                    
                    // Remove terminal "
                    if (content.endsWith("\""))
                    {
                        content = content.substring(0, content.length()-1);
                        content = content.trim();                       
                    }
                }
            }
            
            // Resolve the redirect URL and store the refresh delay
            try
            {
                // Empty content leaves redirectUrl null, and a "#…" target resolves to null. A
                // delay that parseInt rejects means setRefresh is not called, so the refresh
                // state stays as it was.
                if (WebUtils.isPresent(content)) redirectUrl = parser.browser.resolveUrl(content);
                int seconds = Integer.parseInt(durationAttribute);
                parser.browser.setRefresh(seconds, redirectUrl);
            }
            catch (NumberFormatException e)
            {
            }
            catch (Exception e)
            {
            }
        }

        // Handle encoding directive
        if (attributes[1] != null)
        {
            // This check runs for any content attribute, whether or not http-equiv is present.
            String contentTypeAttribute = attributes[1].toLowerCase();
            int charsetIndex = contentTypeAttribute.indexOf("charset");
            if (charsetIndex >= 0)
            {
                // Remove leading content\s+charset
                String encoding = attributes[1].substring(charsetIndex + "charset".length());
                encoding = encoding.trim();

                // Remove leading =; without one, as in content="web, charset", no charset is named
                encoding = encoding.startsWith("=") ? encoding.substring(1) : "";
                encoding = encoding.trim();

                // Remove trailing ;
                int endIndex = encoding.indexOf(';');
                if (endIndex >= 0)
                {
                    encoding = encoding.substring(0, endIndex);
                    encoding = encoding.trim();
                }

                // Set document-global encoding
                encoding = TextUtils.underscoresToDashes(encoding.toLowerCase());

                // Nothing happens when the encoding is empty or matches the current one. If the
                // charset is locked, setCharset returns false and parsing goes on unchanged.
                if (!TextUtils.isEmpty(parser.browser.charset) && encoding.equals(parser.browser.charset.toLowerCase()))
                {
                    // Encoding matches
                }
                else if (!TextUtils.isEmpty(encoding) && parser.browser.setCharset(encoding))
                {
                    // Recover state and restart parsing
                    throw new CodedException(0, "Encoding changed: " + encoding);
                }
            }
        }
                     
        // The caller receives no element for a meta tag.
        return null;
    }        


}
