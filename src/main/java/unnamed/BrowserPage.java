/*
 * Holds the state of one page load and drives fetching and rendering into a PageLoadScreen. That
 * state covers the source and resolved URLs, content type, charset and connection. load cancels
 * earlier work and opens a FileSource or HttpFetcher unless told to reuse the current connection.
 * It then fetches currentUrl, copies the response metadata into the fields, and dispatches on
 * content type to HTML parsing, plain text, an image item or a SaveToFileScreen. While parsing,
 * PageParser calls back into resolveUrl, setProgress, setCharset and setRefresh. A refresh delay
 * and next URL left in refreshDelay and refreshUrl are used by the next fresh load.
 */
package unnamed;

import Main.Minuet;

import javax.microedition.io.SecurityInfo;
import javax.microedition.io.file.FileConnection;

/** 
 * A single page loaded by the browser
 */
public final class BrowserPage
{
    /** Initial display name */
    public String name;
    
    /** Full display URL */
    public String currentUrl;
    
    /** Initial load URL */
    public String url;
    
    /** Top-level URL (scheme and domain) */
    public String rootUrl;
    
    /** Base URL */
    public String directoryUrl;
    
    /** Content type, if known */
    private String contentType;
    
    /** Form data to POST, if any */
    private String postBody;
    
    /** File connection object */
    private Object fileConnection;
    
    /** Character encoding */
    public String charset;
    
    /** Character encoding is fixed */
    private boolean charsetLocked;
    
    /** Security information */
    public SecurityInfo securityInfo;
    
    /** Active rendered view */
    public PageLoadScreen view;
    
    /** HTTP connection */
    private HttpFetcher connection;

    /** HTML parser */
    public PageParser renderer;
    
    /** Cancellation flag */
    private boolean cancelled;
    
    /** Load progress (bytes) */
    private int progress;
    
    /** Dynamic page screen display name */
    public String displayName;
    
    /** Refresh delay, if set by meta tag */
    public int refreshDelay;
    
    /** URL to load next, if set by meta tag */
    public String refreshUrl;
    
    /** Time page loading started */
    public long loadStartTime;
    
    /** Ask for gzip-compressed content */
    public boolean acceptGzip;

    /** 
     * Constructor
     * @param name Screen name
     * @param url Screen action
     */
    public BrowserPage(String name, String url) 
    {
        // A refreshDelay of -1 means no refresh is pending. The charset starts from
        // KeyMap.getEncoding() unlocked, so one later header or meta tag may still replace it.
        this.name = name;
        this.url = url;
        // postBody is what load later hands to the HttpFetcher it creates; null here means no
        // body is posted.
        this.postBody = null;
        this.connection = null;
        this.currentUrl = url;
        this.refreshDelay = -1;
        this.refreshUrl = null;
        this.securityInfo = null;
        this.displayName = name;
        this.contentType = "text/html";
        this.charset = KeyMap.getEncoding();
        this.charsetLocked = false;
        this.acceptGzip = true;
        this.fileConnection = null;
    }

    /** 
     * Constructor
     * @param name Screen name
     * @param url Screen action
     * @param postBody Form data to POST, if any
     */
    public BrowserPage(String name, String url, String postBody) 
    {
        // Same defaults as the first constructor.
        this.name = name;
        this.url = url;
        this.postBody = postBody;
        this.connection = null;
        this.currentUrl = url;
        this.refreshDelay = -1;
        this.refreshUrl = null;
        this.securityInfo = null;
        this.displayName = name;
        this.contentType = "text/html";
        this.charset = KeyMap.getEncoding();
        this.charsetLocked = false;
        this.acceptGzip = true;
        this.fileConnection = null;
    }

    /** 
     * Constructor
     * @param fileConnection FileConnection object
     */
    public BrowserPage(Object fileConnection)
    {
        // The object is kept untyped and cast only after the probe below, so this class can be
        // loaded where the file API is absent.
        this.fileConnection = fileConnection;
            
        try 
        { 
            // Probes for the file API before casting. If the class is missing, the exception is
            // swallowed, and name and url stay null. An Error triggers garbage collection instead.
            Class.forName("javax.microedition.io.file.FileConnection");
            this.name = ((FileConnection)fileConnection).getName();
            this.url = ((FileConnection)fileConnection).getURL();
        }
        catch (Error e) { AppInfo.collectGarbage(); }
        catch (Exception e) { }
        
        this.postBody = null;
        this.connection = null;
        // currentUrl and displayName copy url and name, so both are null when the probe above
        // failed.
        this.currentUrl = this.url;
        this.refreshDelay = -1;
        this.refreshUrl = null;
        this.securityInfo = null;
        this.displayName = this.name;
        this.contentType = "text/html";
        this.charset = KeyMap.getEncoding();
        this.charsetLocked = false;
        this.acceptGzip = true;
    } 

    /** 
     * Load page
     * @param loadScreen Rendering view
     * @param reuseConnection Reuse the current connection (true) or open a new one (false)
     * @returns True if the page loaded, otherise false
     */
    public boolean load(PageLoadScreen loadScreen, boolean reuseConnection) throws Error, CodedException, Exception
    {
        // keepBars stays true for the whole load and is reset in finally, even when an
        // exception escapes.
        try
        {
            loadScreen.keepBars = true;

            // Clean up existing, then let cancel act on this load
            this.cancel();
            this.cancelled = false;

            // Clear previous page
            loadStartTime = System.currentTimeMillis();
            // view must be set before the fetch, because showError, setProgress and renderHtml all
            // draw through it.
            this.view = loadScreen;
            loadScreen.content.pageId++;
            loadScreen.rebuildLayout();
            
            // Load page
            if (!reuseConnection) 
            {
                // Connect
                if (Minuet.supportFile && this.fileConnection != null)
                    this.connection = new FileSource(fileConnection);
                else
                    this.connection = new HttpFetcher(this.postBody);
                
                // Reached only when reuseConnection is false. With true, the connection left by the
                // previous load is reused and must still be non-null, or doFetch fails. The fetcher
                // takes the page's acceptGzip.
                this.connection.acceptGzip = this.acceptGzip;
                this.currentUrl = (!TextUtils.isEmpty(refreshUrl)) ? this.refreshUrl : this.url;
                this.refreshDelay = -1;
                this.refreshUrl = null;
                              
            }  
            
            // Initialize loader
            loadScreen.bottomBar.setText(Localizer.localize("L151"));
            
            // Load request parameters and content type, if possible (allow errors to be handled later)
            if (!this.connection.doFetch(this.currentUrl, 0, this.charset))
            {
                // No response stream: show diagnostics
                if (this.connection.inputStream == null)
                {
                    // With no response stream, the connection is closed and dropped, ignoring
                    // close errors, before the diagnostics are shown and false is returned.
                    try { this.connection.closeConnection(); this.connection = null; } catch (Exception e) { }
                    loadScreen.bottomBar.setText(null);
                    this.showError();
                    return false;
                }
                
                // Otherwise use the response message as the display name
                else
                    this.displayName = this.connection.getResponseMessage();
            }
            
            // Display URL and content-type
            this.currentUrl = this.connection.getFullUrl();
            // From here on, the connection's reported URL, security info and headers replace the
            // values set before the fetch.
            this.securityInfo = this.connection.securityInfo;
            // contentType is overwritten only when the connection reports one; otherwise it keeps
            // its earlier value, which each constructor sets to "text/html".
            if (!TextUtils.isEmpty(this.connection.getContentType())) this.contentType = this.connection.getContentType();
            String charset = this.connection.getCharset();
            // A header charset that differs from the current one is adopted and locked. After
            // that, setCharset returns false, so a meta charset can no longer restart parsing.
            if (!TextUtils.isEmpty(charset) && !charset.equals(this.charset)) { this.charset = charset; this.charsetLocked = true; }
            loadScreen.bottomBar.setLocked(this.connection.getOrigin().equals("https://"));
            loadScreen.bottomBar.setText(this.currentUrl);
            // rootUrl and directoryUrl come from the final URL and must be set before rendering,
            // since resolveUrl builds every relative link from them.
            this.rootUrl = WebUtils.getOrigin(currentUrl);
            this.directoryUrl = WebUtils.getBaseUrl(currentUrl);
            
            // Render
            if (this.contentType.startsWith("text"))
            {
                // Dispatch runs as follows: "text/html…" is parsed as HTML and other "text…" is
                // shown line by line. "image…" becomes an image item. Anything else goes to a file
                // browser when file support exists, and otherwise is shown as text.
                if (this.contentType.startsWith("text/html"))
                    this.renderHtml();
                else
                    this.showText();
            }
            else if (this.contentType.startsWith("image"))
                this.showImage();
            else if (Minuet.supportFile)
            {    
                // Offer to save it to a file
                Minuet.showLastOrHomeScreen();
                // The connection passes to the SaveToFileScreen. Nulling the field keeps cancel,
                // release and setProgress from touching it afterwards.
                Minuet.showNewScreen(new SaveToFileScreen(connection));
                this.connection = null; // connection is released by screen
            }
            else
                this.showText();
                
        }
        catch (Error e)
        {
            // Errors and exceptions propagate unchanged to the caller; the catch blocks only
            // ensure the finally block runs first.
            throw e;      
        }
        catch (Exception e)
        {
            throw e;      
        }
        finally
        {
            loadScreen.keepBars = false;
        }
        
        // True also covers a fetch that reported failure but still returned a stream, in which
        // case the response message became the display name.
        return true;
    }
    
    /** 
     * Sets the current name
     * @param name Page name
     */
    public void setName(String name)
    {
        // Keeps name and displayName in step; load may later replace displayName with a response
        // message.
        this.name = name;
        this.displayName = name;
    }
    
    /** 
     * Sets the base URL
     * @param baseUrl New base URL
     */
    public void setBaseUrl(String baseUrl)
    {
        // Replaces the origin and directory used by resolveUrl, with the same derivation load
        // applies to the final URL.
        this.rootUrl = WebUtils.getOrigin(baseUrl);
        this.directoryUrl = WebUtils.getBaseUrl(baseUrl);
    }
    
    /** 
     * Cancels loading
     */
    public void cancel()
    {
        // The flag makes repeated calls do nothing until load or renderHtml clears it again.
        if (!this.cancelled)
        {
            this.cancelled = true;
            
            // Stop rendering, if any
            if (this.renderer != null) this.renderer.cancel();
            
            // Close connection, if open
            if (this.connection != null) this.connection.abort();
        }
    }
    
    /** 
     * Updates load progress
     * @param progress Bytes transferred
     */
    public final void setProgress(int progress)
    {
        // Only update if changed
        if (this.progress == progress)
            return;
        // The raw value is stored before clamping, so the equality check above compares unclamped
        // values.
        this.progress = progress;
        
        // Truncate progress to content-length
        int contentLength = this.connection.bodyLength;
        // The value is clamped to bodyLength and scaled to a percentage. With bodyLength 2000,
        // progress 500 shows 25, and 2500 is clamped to 2000 and shows 100. An unknown or zero
        // length shows nothing. This needs a live connection.
        if (progress > contentLength) progress = contentLength;
                
        // Calculate and display percentage, if length is known
        if (progress > 0 && contentLength > 0)
            this.view.bottomBar.setProgress(progress * 100 / contentLength);
    }
    
    /** 
     * Normalizes a URL
     * @param url Original URL
     * @returns Resolved URL
     */
    public final String resolveUrl(String url)
    {
        // Normalize the URL
        if (url != null)
        {
            // Input is trimmed, then sorted by its start. http and https URLs and those of other
            // schemes are kept, "//host/x" takes the scheme of rootUrl, "/x" is prefixed with
            // rootUrl, "#x" yields null, and everything else is treated as relative to
            // directoryUrl. A null input returns null.
            url = url.trim();
            int colon = url.indexOf(':');
            if (url.startsWith("http://") || url.startsWith("https://"))
            { /* Leave URLs with full SCHEME://HOST/PATH as-is */ }
            else if (url.startsWith("//") && this.rootUrl != null)
                // another server, same scheme
                url = this.rootUrl.substring(0, this.rootUrl.indexOf("//")) + url;
            else if (url.startsWith("/"))
                // absolute location on the same server
                url = this.rootUrl + url;
            
            else if (url.startsWith("#"))
                // reference to the current page
                url = null;

            else if (colon > 0 && url.substring(0, colon).indexOf('/') < 0 && url.substring(0, colon).indexOf('?') < 0)
            { /* Leave URLs of other schemes (mailto:, ftp://) as-is */ }

            else
            {
                // hierarchical relative location on the same server, resolved relative to the path portion of the last URL,
                // excluding the leafmost filename if it exists
                if (url.startsWith("../") && this.directoryUrl.equals(this.rootUrl + "/"))
                { 
                    // Don't handle upward references past the root
                    while (url.startsWith("../"))
                        url = url.substring(3, url.length());
                }
                url = this.directoryUrl + url;
            }
        }
    
        return url;
    }

    /** 
     * Sets the meta refresh
     * @param refreshDelay Refresh delay
     * @param refreshUrl URL to load next
     */
    public final void setRefresh(int refreshDelay, String refreshUrl)
    {
        // Called from a meta refresh. Clearing postBody makes the next fresh load build its
        // HttpFetcher without the POST body.
        this.refreshDelay = refreshDelay;
        this.refreshUrl = refreshUrl;
        this.postBody = null;
    }
        
    /** 
     * Shows diagnositics 
     */
    private void showError()
    {
        view.topBar.setText(Localizer.localize("L139"));
        view.content.addItem(new FontTextItem(view, Localizer.localize("L138") + " " + this.url));
        view.content.addItem(new FontTextItem(view, Localizer.localize("L137") + ":"));
        view.content.addItem(new FontTextItem(view, Localizer.localize("L136")));
        view.content.addItem(new FontTextItem(view, Localizer.localize("L135")));
        view.content.addItem(new FontTextItem(view, Localizer.localize("L134")));
        view.content.addItem(new FontTextItem(view, Localizer.localize("L133")));
        view.content.addItem(new FontTextItem(view, Localizer.localize("L132")));
        view.content.addItem(new FontTextItem(view, Localizer.localize("L131")));
        // IP-gateway WAP instructions
        
        view.content.addItem(new FontTextItem(view, "Minuet requires either BES or a service provider-hosted IP gateway.  If you have access to a BES, please check with your corporate IT department regarding getting access to the BES and using MDS (Mobile Data Service.)"));
        view.content.addItem(new FontTextItem(view, "If you are a BIS user, you will need to set up access to the IP gateway from your service provider.  Please check with your service provider for the proper configuration settings.  Note that an IP gateway is different from a WAP gateway, which is used by the default browser.  So Minuet may not work even though your default browser works."));
        view.content.addItem(new FontTextItem(view, "The following are some settings that are known to work with various US service providers (with more from around the world listed in the User Guide.) These settings are subject to change without notice, so please check with your service provider to make sure they are current.  Please also reboot the device after making these changes."));
        view.content.addItem(new FontTextItem(view, "Set up the values in Tools->APN (or Options->APN)"));
        view.content.addItem(new TextLabel(view, "Cingular:"));
        view.content.addItem(new FontTextItem(view, "(You may still need to call them with these settings.)"));
        view.content.addItem(new FontTextItem(view, "* APN: isp.cingular"));
        view.content.addItem(new FontTextItem(view, "* Username: ISPDA@CINGULARGPRS.COM"));
        view.content.addItem(new FontTextItem(view, "* Password: CINGULAR1"));            
        view.content.addItem(new TextLabel(view, "Cingular:"));
        view.content.addItem(new FontTextItem(view, "(An alternate that might work.)"));
        view.content.addItem(new FontTextItem(view, "* APN: wap.cingular"));
        view.content.addItem(new FontTextItem(view, "* Username: WAP@CINGULARGPRS.COM"));
        view.content.addItem(new FontTextItem(view, "* Password: CINGULAR1"));            
        view.content.addItem(new TextLabel(view, "T-Mobile:"));
        view.content.addItem(new FontTextItem(view, "* APN: wap.voicestream.com"));
        view.content.addItem(new FontTextItem(view, "* Username: (blank)"));
        view.content.addItem(new FontTextItem(view, "* Password: (blank)"));
        view.content.addItem(new TextLabel(view, "Cellular One:"));
        view.content.addItem(new FontTextItem(view, "* APN: cellular1wap"));
        view.content.addItem(new FontTextItem(view, "* Username: (blank)"));
        view.content.addItem(new FontTextItem(view, "* Password: (blank)"));
        view.content.addItem(new TextLabel(view, "Rogers:"));
        view.content.addItem(new FontTextItem(view, "* APN: internet.com"));
        view.content.addItem(new FontTextItem(view, "* Username: wapuser1"));
        view.content.addItem(new FontTextItem(view, "* Password: wap"));
        view.content.addItem(new TextLabel(view, "Bell Mobility:"));
        view.content.addItem(new FontTextItem(view, "* Gateway IP: 207.236.197.199"));
        view.content.addItem(new FontTextItem(view, "* Port: 9203"));
        view.content.addItem(new FontTextItem(view, "* APN: internet.com"));
        view.content.addItem(new FontTextItem(view, "* Username: (blank)"));
        view.content.addItem(new FontTextItem(view, "* Password: (blank)"));
    }

    /** 
     * Releases resources
     */
    public void release()
    {
        // view is dropped before the connection is closed. Close errors are swallowed, and the
        // renderer is not touched here.
        this.view = null;
        try
        {
            if (this.connection != null)
            {
                this.connection.closeConnection();
                this.connection = null;
            }
        }
        catch (Exception e) { }
    }
    
    /** 
     * Sets the character encoding unless it is locked
     * @param charset Character encoding
     */
    public final boolean setCharset(String charset)
    {
        // The first successful call both sets and locks the charset. Its true result tells
        // MetaTagParser to restart parsing, and every later call returns false.
        if (this.charsetLocked)
            return false;
            
        this.charsetLocked = true;
        this.charset = charset;
        return true;
    }
    
    /** 
     * Parses and displays HTML content
     */
    private void renderHtml() throws Exception
    {
        // Clearing cancelled here is what lets cancel act again during this parse.
        try 
        {
            // Parse and render
            this.cancelled = false;
            this.progress = 0;
            // The parser reads from the connection and calls back into this page and the view
            // while parse runs.
            this.renderer = new PageParser(this.connection, this, this.view);
            this.renderer.parse();
        }
        catch (Error e)
        {
            this.view.content.addItem(new FontTextItem(view,"!!! " + Localizer.localize("L152") + " !!!"));
            // After a marker line is added to the view, the Error is rethrown so load's caller
            // still sees it.
            throw e;       
        }
        finally
        {
            // The finally block runs on success and failure alike. It passes the content length to
            // AppSettings.addRxBytes, sets the progress bar to -1, outside the 0–100 range
            // setProgress uses, and releases and nulls the renderer so cancel skips it.
            AppSettings.addRxBytes(this.connection.contentLength);
            this.view.bottomBar.setProgress(-1);   
            this.renderer.release();
            this.renderer = null;
        }
    }
    
    /** 
     * Shows an image page
     */
    private void showImage()
    {
        // The item receives the view and the connection; no reference is kept here.
        new PageImage(this.view, this.connection);
    }
  
    /** 
     * Displays a text page
     */
    private void showText()
    {
        try 
        {
            // Read text
            int contentLength = this.connection.bodyLength;
            // Text is shown only when bodyLength is positive; exactly that many bytes are read.
            if (contentLength <= 0) return;
            byte[] contentBytes = WebUtils.readStreamBytes(connection.inputStream, contentLength);
            // Bytes are decoded with the page's charset, or the platform default when it has none
            // or it is not supported.
            String contents;
            try { contents = new String(contentBytes, this.charset); } catch (Exception e) { contents = new String(contentBytes); }
            int endOfLine;

            // Display
            while (contents.length() > 0)
            {
                // Find line ending
                endOfLine = contents.indexOf('\r');
                // '\r' is searched before '\n', and a '\n' right after a '\r' ends the same line, so
                // "a\r\nb" yields "a", then "b".
                if (endOfLine < 0) endOfLine = contents.indexOf('\n');

                // Display last line
                if (endOfLine < 0)
                {
                    this.view.content.addItem(new FontTextItem(view, contents));
                    return;
                }

                // Display first line
                String line = contents.substring(0, endOfLine);
                contents = contents.substring(endOfLine + (contents.startsWith("\r\n", endOfLine) ? 2 : 1), contents.length());
                this.view.content.addItem(new FontTextItem(view, line));
            }
        }
        catch (Exception e)
        {
        }
        catch (Error e)
        {
            // Exceptions leave whatever lines were already added; an Error only triggers garbage
            // collection.
            AppInfo.collectGarbage();
        }
    }

}
