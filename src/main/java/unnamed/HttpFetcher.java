package unnamed;

import Main.Minuet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.HttpsConnection;
import javax.microedition.io.SecurityInfo;

public class HttpFetcher implements Triggerable {
	
	private boolean legacyMode;
	private int rangeStart;

	private String postBody = null;
	private HttpConnection connection = null;
	public InputStream inputStream = null;
	private OutputStream outputStream = null;
	public boolean aborted = false;
	private String url = null;
	private String origin = null; // protocol + "://"
	private String host = null;
	private String path = null;
	private String referer;
	private String method = "GET";
	
	public SecurityInfo securityInfo = null;
	
	// www-authenticate header
	private String authScheme = null;
	private String realm = null;
	
	// credentials entered by the user
	private String username = null;
	private String password = null;
	private boolean hasCredentials = false;
	
	// characteristics of the http response
	private int responseCode;
	private String contentType = null;
	private String charset = null;
	public String contentEncoding = null;
	
	// length as received and length after decompression
	public int contentLength = -1;
	public int bodyLength = -1;

	// gzip section
	public boolean acceptGzip = true;	 // set to false if error or out of memory

	// -------------------------------------------------------------------------
	public HttpFetcher() {
	}
	
	public HttpFetcher(String postBody) {
		this.postBody = postBody;
		this.method = (postBody == null) ? "GET" : "POST";
	}

	// -------------------------------------------------------------------------------------
	
	public boolean fetch(String url) {
		return fetchFromOffset(url, 0);
	}
	
	public boolean fetchFromOffset(String url_, int rangeStart) {
		return doFetch(url_, rangeStart, charset);
	}

	/**
	 * @return true if the response was received without error
	 */
	public boolean doFetch(String url_, int rangeStart, String charset) {
		int i;

		this.charset = charset;
		this.url = url_;
		if ((i = url.indexOf('#')) >= 0) url = url.substring(0, i); // trim jump

		// set instance fields
		this.rangeStart = rangeStart;
		securityInfo = null;
		aborted = false;
		referer = null;
		
		try {
			boolean retry;
			do {
				retry = false;
				if (aborted) return false;
				
				securityInfo = null;
				contentLength = -1;
				bodyLength = -1;
				responseCode = -1;
				String urlFinal = url;
				if (url.startsWith("https:")) {
					urlFinal += AppSettings.endToEndRequired ? ";EndToEndRequired" : ";EndToEndDesired"; 
				}
				
				closeConnection();
				connection = 
					(HttpConnection) Connector.open(urlFinal,
							postBody != null ? Connector.READ_WRITE
									: Connector.READ, true);
				Minuet.totalConnOpened++;
				
				connection.setRequestMethod(method);
				
				if (!TextUtils.isEmpty(AppSettings.userAgentFull) && !legacyMode) {
					connection.setRequestProperty("User-Agent",
							AppSettings.userAgentFull);
				}
				
				connection.setRequestProperty("Accept", "*/*");
				
				connection.setRequestProperty("Accept-Language", AppSettings
						.getLocaleSetting());
				
				// prefer the device encoding, fall back to UTF-8
				String charsets = KeyMap.getEncoding();
				if (charsets != null) charsets += ",utf-8;q=0.9";
				else charsets = "utf-8;q=0.9";
				connection.setRequestProperty("Accept-Charset", charsets);
				
				if (acceptGzip) {
					connection.setRequestProperty("Accept-Encoding", "gzip;q=1.0, identity;q=0.5, *;q=0");
				}
				
				// we need to set the range if asking for more pages
				if (rangeStart > 0) {
					connection.setRequestProperty("Range", "bytes=" + rangeStart + "-");
				}
				
				// apply cookies
				parseUrl();
				if (AppSettings.acceptCookies) {
					// path keeps the port that parseUrl takes off the host (":8080/x")
					int slash = this.path.indexOf('/');
					Cookie[] cookies = CookieStore.findEntries(this.host, slash < 0 ? "/" : this.path.substring(slash), this.url
							.startsWith("https://"));
					if (cookies != null) {
						String nvpairs = null;
						for (int i1 = 0; i1 < cookies.length; i1++) {
							nvpairs = nvpairs == null ? cookies[i1].nameValue
									: nvpairs + "; " + cookies[i1].nameValue;
						}
						connection.setRequestProperty("Cookie", nvpairs);
					}
				}
				
				// after login, we need to set authorization
				if (hasCredentials) {
					String encoded = Base64Encoder.encodeString(username + ":" + password);
					connection.setRequestProperty("Authorization", "Basic " + encoded);
				}
				
				if (referer != null) {
					connection.setRequestProperty("Referer", referer);
					referer = null;
				}
				
				if (postBody != null) {
					// beginning here, OutputStream is bound to the connection
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					connection.setRequestProperty("Content-Length", Integer.toString(postBody.length()));
					outputStream = connection.openOutputStream();
					// from now on, write must be called before openInputStream()
					outputStream.write(postBody.getBytes());
				}
				try {
					responseCode = connection.getResponseCode(); // this flushes the request, 
					// so you must write to it before calling this
				}
				catch (Exception e) {
					return false; 
				}
				contentLength = (int) connection.getLength();
				bodyLength = contentLength;
				origin = connection.getProtocol() + "://";
				
				readHeaders();
				if (responseCode == HttpConnection.HTTP_UNAUTHORIZED) {
					// need authentication
					synchronized (this) {
						EditPairForm form;
						Minuet.showNewScreen(form = new EditPairForm("Prompt", Localizer
								.localize("L129")
								+ " \""
								+ realm
								+ "\" "
								+ Localizer.localize("L128")
								+ " " + host, this));
						wait(); // wait will release the lock and sleep
						Minuet.showLastScreenOrExit();
						if (!hasCredentials
								|| !authScheme.toLowerCase().startsWith("basic")) {
							break;
						}
						retry = true;
					}
				}
				
				else if (responseCode == HttpConnection.HTTP_BAD_REQUEST) {  // bad request
					if (!legacyMode) {  // retry once without the User-Agent header
						legacyMode = true;
						retry = true; // try once more
					} else {
						break;
					}
				}
				
				else if (followRedirect()) { // HTTP 300-399
					retry = true;
				}
				
				// reaching the target url
				if (!retry) {
					try {
						inputStream = connection.openInputStream();
						
						if (contentEncoding != null && contentEncoding.indexOf("gzip") >= 0) {
							byte[] gzipped = WebUtils.readStreamBytes(inputStream, contentLength);
							contentLength = gzipped.length;
							byte[] contents = GzipInflater.inflate(gzipped);
							bodyLength = contents.length;
							inputStream = new DataInputStream(new ByteArrayInputStream(contents));
						}
					}
					// something is wrong with the incoming content
					catch (Error e) {
						if (acceptGzip) {
							acceptGzip = false; // turn off gzip support
							retry = true; // try again
						} else {
							AppInfo.collectGarbage();
							return false; // abort
						}
					} 
					catch (Exception e) {
						if (acceptGzip) {
							acceptGzip = false; // turn off gzip support
							retry = true; // try again
						} else {
							return false; // abort
						}
					} 
				}
				
				if (retry) {
					closeConnection();
				}
			} 
			while (retry);
			
			// secure connection check
			if (this.url.startsWith("https:")) {
				securityInfo = ((HttpsConnection) connection).getSecurityInfo();
				if (securityInfo != null) {
					securityInfo.getServerCertificate();
				}
			}
			// range mismatch or HTTP error
			if (hasError()) return false;
			
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	// -------------------------------------------------------------------------

	public void closeConnection() {
		try {
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
			if (outputStream != null) {
				outputStream.close();
				outputStream = null;
			}
			if (connection != null) {
				connection.close();
				connection = null;
				Minuet.totalConnClosed++;
			}
		} catch (IOException e) {
		}
	}

	// -------------------------------------------------------------------------
	private boolean followRedirect() throws IOException {
		if (responseCode >= 300 && responseCode <= 399) {
			String location = connection.getHeaderField("location");
			if (location == null) return false; // no redirect, e.g. 300 Multiple Choices: keep the response
			switch (responseCode) {
			default: // 300, 301, 305
				break; // save postData for resending.
			case HttpConnection.HTTP_MOVED_TEMP:
			case HttpConnection.HTTP_SEE_OTHER:
				this.method = "GET";
				this.postBody = null;
				break; // throwing away the post data; must follow with a GET
			       // method.
			}
			// Set the referer to the current url, if following links from this
			// page on the next iteration
			this.referer = this.url;
			String urlFinal;
			if (!location.startsWith("http://") && !location.startsWith("https://")) {
				if (location.startsWith("/")) {
					// '/index.html' -> 'http://host:port/index.html'
					urlFinal = WebUtils.getOrigin(this.url) + location;
				} 
				else {
					// '/mobile/default.aspx' + 'index.html'
					String hostPath = this.path;
					// strip off page names so that host path is a directory path
					if (hostPath.indexOf('.') >= 0 || hostPath.indexOf('&') >= 0
							|| hostPath.indexOf('?') >= 0 || hostPath.indexOf('=') >= 0) {
						int i = hostPath.lastIndexOf('/');
						hostPath = (i >= 0) ? hostPath.substring(0, i + 1) : "/";
					}
					urlFinal = this.origin + this.host + hostPath + location;
				}
			} 
			else {
				urlFinal = location;
			}
			this.url = urlFinal;
			return true;
		} //  end of HTTP-->300-399
		return false;
	}
	
	// -------------------------------------------------------------------------
	
	private boolean hasError() {
		return	((rangeStart > 0 && responseCode != HttpConnection.HTTP_PARTIAL) ||  // Range header was used
				(responseCode >= 400 && responseCode <= 599)); // HTTP-->400-599
	}
	
	// -------------------------------------------------------------------------
	
	public final void abort() {
		aborted = true;
	}
	
	public String getOrigin() {
		return origin;
	}
	
	public String getFullUrl() {
		return origin + host + path;
	}
	
	// -------------------------------------------------------------------------
	
	private void readHeaders() throws IOException {
		contentType = null;
		charset = null;
		hasCredentials = false;
		
		authScheme = null;
		realm = null;
		username = null;
		password = null;
		hasCredentials = false;
		
		contentEncoding = null;
		
		int i = 0;
		Cookie[] newCookies;
		Vector vec = new Vector();
		while (true) {
			String key = connection.getHeaderFieldKey(i);
			String value = connection.getHeaderField(i);

			if (key == null || value == null) {
				break;
			}

			key = key.toLowerCase();
			
			// collect cookies set by the response
			if (AppSettings.acceptCookies && key.startsWith("set-cookie")) {
				Cookie cookie;
				if ((cookie = Cookie.parse(value, this.host)) != null) {
					vec.addElement(cookie);
				}
			}			
			// get charset from header
			else if (key.startsWith("content-type")) {
				String[] tokens = TextUtils.splitAll(value, ";");
				
				// Content-Type: text/html
				if (!TextUtils.isEmpty(tokens[0])) {
					contentType = tokens[0].toLowerCase();
				}
				
				if (tokens.length > 1 && !TextUtils.isEmpty(tokens[1]) && tokens[1].startsWith("charset")) {
					charset = tokens[1].toLowerCase();
					charset = charset.substring("charset".length()).trim();
					charset = charset.substring("=".length()).trim();
					charset = TextUtils.underscoresToDashes(charset);
				}
			}
			// Apply the Content-Location to the URL appropriately
			else if (key.startsWith("content-location")) {
				int ndx1 = value.indexOf(':');
				if (ndx1 >= 0 && value.startsWith("http")) ndx1 = value.indexOf(':', ndx1 + 1);
				if (ndx1 >= 0) {
					String contentType = value.substring(ndx1 + 1, value.length());
					if (contentType != null && "absoluteuri".equals(contentType.toLowerCase())) {
						value = value.substring(0, ndx1);
						if (!value.startsWith("http")) value = this.origin + value; // apply the origin
					}
				}
				String urlFinal;
				if (!value.startsWith("http://") && !value.startsWith("https://")) {
					// relative to the current url's origin or directory, as a link is
					urlFinal = (value.startsWith("/") ? WebUtils.getOrigin(this.url) : WebUtils.getBaseUrl(this.url)) + value;
				} else {
					urlFinal = value;
				}
				this.url = urlFinal;
				parseUrl(); // need to re-initialize the host
			} 
			// get authentication scheme and realm
			else if (key.startsWith("www-authenticate")) {
				int ndx1;
				value = value.trim();
				if ((ndx1 = value.indexOf(' ')) <= 0) {
					i++; // skip this header
					continue;
				}
				// Authenticate: Basic realm="Search AAA"
				authScheme = value.substring(0, ndx1);
				
				String slice = value.substring(ndx1 + 1, value.length());
				if (!(slice = slice.trim()).startsWith("realm=\"")
						|| (ndx1 = (slice = slice.substring("realm=\"".length()))
								.indexOf('"')) <= 0) {
					i++; // skip this header
					continue;
				}
				realm = slice.substring(0, ndx1);
			}
			else if (key.startsWith("content-encoding")) {
				contentEncoding = value.trim().toLowerCase();
			}
			i++;
		}
		
		// add or remove cookies if any
		if (AppSettings.acceptCookies && vec.size() > 0) {
			newCookies = new Cookie[vec.size()];
			for (int i1 = 0; i1 < vec.size(); i1++) {
				newCookies[i1] = (Cookie) vec.elementAt(i1);
			}
			CookieStore.updateEntries(newCookies);
		}
	}
	
	public final void parseUrl() {
		// http://www.google.com/search.html
		host = url.substring(url.indexOf("//") + 2);
		path = host;
		
		int i;
		
		// splits host from path
		if ((i = host.indexOf('/')) >= 0) {
			host = host.substring(0, i);
		}
		
		// deals with getting rid of port number
		if ((i = host.indexOf(':')) >= 0) {
			host = host.substring(0, i);
		}
		path = path.substring(host.length());
		
		// an empty path becomes the root path, also after a port (":8080" becomes ":8080/")
		if (TextUtils.isEmpty(path)) {
			path = "/";
		} else if (path.indexOf('/') < 0) {
			path = path + "/";
		}
	}
	
	public final String getResponseMessage() {
		String message = null;
		if (connection != null) {
			try {
				message = connection.getResponseMessage();
			} catch (Exception e) {
			}
		}
		return message;
	}

	// Overrides the Triggerable interface...
	public void trigger(Object source) {
		if (source instanceof EditPairForm) {
			EditPairForm form = (EditPairForm) source;
			hasCredentials = false;
			if (form.confirmed) {
				hasCredentials = true;
				this.username = form.userName;
				this.password = form.password;
			}
			synchronized (this) {
				notify();
			}
			return;
		}
	}
	
	// Getter methods
	public String getContentType() {
		return contentType;
	}
	
	public String getCharset() {
		return charset;
	}
}
