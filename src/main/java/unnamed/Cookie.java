/*
 * Models one HTTP cookie. parse turns the text of a Set-Cookie header into a Cookie, toBytes and
 * fromBytes move it to and from a fixed binary record, and isExpired and matches decide whether it
 * goes out with a request. The constructor sets defaults that parse then overrides from the
 * attributes it finds: an expiry that is never reached, path "/" and port -1. parseDate and
 * parseMonth read the expires attribute. domainMatches applies the host-suffix rule both when a
 * domain attribute is accepted and when a request is matched.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * An HTTP cookie, created from a HTTP Set-Cookie header line.
 * Here is an example of a set cookie header line:<br>
 * <code>Set-Cookie: CUSTOMER=WILEY_COYOTE; domain=.shop.example; expires=Wednesday, 09-Nov-99 23:12:40 GMT;</code><br>
 * 
 * <p>Implementation Notes:</p>
 * <ul>
 *  <li>The discard attribute is ignored.</li>
 *  <li>A cookie without an expires or maxAge attribute never expires.</li>
 *  <li>A cookie only matches requests whose path starts with the cookie's path.</li>
 * </ul>
 */
public final class Cookie {

	/** Domain name for the cookie. */
	public String domain;
	
	/** The comment associated with this cookie. */
	private String comment = "";
	
	/** The comment url associated with this cookie. */
	private String commentUrl = "";
	
	/** 
	 * A way of determining when this cookie will expire.
	 * The cookie is expired once either of these times has passed.
	 */
	private long expiresTime, maxAgeTime;
	
	/** 
	 * The last time that this cookie was accessed. 
	 */
	private long lastUsed;
	
	/** Path portion of cookie. */
	private String path;

	/** The port for this cookie. */
	private int port;
	
	/** Flag indicating if cookies should only be sent over secure channels */
	private boolean secure;
	
	/** The version of cookie. */
	private String version;
	
	/** 
	 * The name=value portion associated with the cookie.
	 * Eg. CUSTOMER=WILEY_COYOTE.
	 */
	public String nameValue = "";
	
	/**
	 * The name attribute of the cookie.
	 * Eg. In CUSTOMER=WILEY_COYOTE, the name is CUSTOMER.
	 */
	public String name;
	
	/**
	 * If this is true, then we did NOT successfully parse an 
	 * expires date field that we got in the cookie.
	 * We do not discard the cookie.
	 */
	public boolean hasBadExpires;
	
	/**
	 * Long.MAX_VALUE for both expiry times means isExpired stays false until an attribute sets one
	 * of them.
	 */
	private Cookie(String domain) {
		this.domain = domain;
		expiresTime = Long.MAX_VALUE;
		maxAgeTime = Long.MAX_VALUE;
		path = "/";
		port = -1;
		secure = false;
		version = "1";
		name = "";
		hasBadExpires = false;
		lastUsed = System.currentTimeMillis();
	}
	
	/**
	 * Parses cookies in the string format.
	 * 
	 * <p>The line starts with the name=value part, followed by
	 * attributes separated by ';'. The following attributes are recognized:</p>
	 * <ul>
	 *  <li>comment</li>
	 *  <li>commenturl</li>
	 *  <li>domain</li>
	 *  <li>expires, eg. ;expires=Fri, 05 Sep 2003 12:30:40 CST</li>
	 *  <li>max-age</li>
	 *  <li>path</li>
	 *  <li>port</li>
	 *  <li>secure</li>
	 *  <li>version</li>
	 * </ul>
	 * @return the cookie, or null if the line has no name=value part
	 */
	public static Cookie parse(String line, String defaultDomain) {
		String[] tokens = TextUtils.splitAll(line, ";");
		if (tokens == null) return null;
		// Null is returned when splitAll yields nothing or the name=value part is empty; any
		// attributes are then ignored.
		if (TextUtils.isEmpty(tokens[0])) return null;
		
		Cookie c = new Cookie(defaultDomain);
		c.nameValue = tokens[0];
		// The name is the text before the first '='; for "CUSTOMER=WILEY_COYOTE" it is "CUSTOMER".
		c.name = TextUtils.splitFirst(tokens[0], "=")[0];
		c.domain = defaultDomain;
		
		// parse the rest of the cookie parameters
		for (int i = tokens.length-1; i > 0; i--) {
			// Attributes are visited from last to first, so when one repeats, the earliest
			// occurrence is applied last and wins: "a=b; path=/x; path=/y" ends with path "/x".
			if (TextUtils.isEmpty(tokens[i])) continue;
			String[] subtokens = TextUtils.splitFirst(tokens[i], "=");
			// Names are compared after lowercasing, so "Path" and "PATH" both count, while values
			// keep their case. A bare attribute with no '=' gets an empty value.
			subtokens[0] = subtokens[0].toLowerCase();
			if (subtokens[1] == null) subtokens[1] = ""; 
			if (subtokens[0].equals("comment")) {
				c.comment = subtokens[1];
			} else if (subtokens[0].equals("commenturl")) {
				c.commentUrl = subtokens[1];
			} else if (subtokens[0].equals("domain")) {
				// only set the domain if it is less general than the given default
				if (domainMatches(defaultDomain, subtokens[1])) {
					c.domain = subtokens[1];
				}
			} else if (subtokens[0].equals("expires")) {
				// A date that parseDate cannot read leaves expiresTime at Long.MAX_VALUE and sets
				// hasBadExpires; the cookie is kept.
				Date d = parseDate(subtokens[1]);
				if (d != null) {
					c.expiresTime = d.getTime();
				} else {
					// we didn't successfully parse the date
					c.hasBadExpires = true;
				}
			} else if (subtokens[0].equals("max-age")) {
				// Max-Age counts seconds from parse time, so Max-Age=3600 gives now plus 3,600,000
				// ms. A value of 0 or less makes the cookie expire as soon as the clock passes
				// parse time.
				long age = 0;
				try {
					// A value that is not a plain integer skips the attribute and leaves
					// maxAgeTime unchanged.
					age = Long.parseLong(subtokens[1]);
				} catch (NumberFormatException e) {
					// fail silently here - we probably had a quoted param
					continue;
				}
				// multiply by 1000 to convert from seconds to milliseconds
				c.maxAgeTime = System.currentTimeMillis() + (age * 1000);
			} else if (subtokens[0].equals("path")) {
				c.path = subtokens[1];
			} else if (subtokens[0].equals("port")) {
				try {
					// An unparsable port leaves the default of -1.
					c.port = Integer.parseInt(subtokens[1]);
				} catch (NumberFormatException e) {}
			} else if (subtokens[0].equals("secure")) {
				// Any value, even an empty one, turns secure on.
				c.secure = true;
			} else if (subtokens[0].equals("version")) {
				c.version = subtokens[1];
			}
		}
		
		return c;
	}
	
	public static Cookie fromBytes(byte[] data) {
		// Fields are read in the exact order toBytes writes them. The name is rebuilt from
		// nameValue rather than stored. hasBadExpires is not stored, so it is false after a
		// reload. If the data ends early, the IOException is swallowed and later fields keep the
		// constructor defaults, with domain left null if it was not reached.
		Cookie c = new Cookie(null);
		
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		try {
			c.lastUsed = dis.readLong();
			c.nameValue = dis.readUTF();
			c.name = TextUtils.splitFirst(c.nameValue, "=")[0];
			c.comment = dis.readUTF();
			c.commentUrl = dis.readUTF();
			c.domain = dis.readUTF();
			c.expiresTime = dis.readLong();
			c.maxAgeTime = dis.readLong();
			c.path = dis.readUTF();
			c.port = dis.readInt();
			c.secure = dis.readBoolean();
			c.version = dis.readUTF();
		} catch (IOException e) {}
		
		return c;
	}
	
	public final byte[] toBytes() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			// Every string field must be non-null: writeUTF throws NullPointerException on null,
			// and the IOException catch does not handle it. lastUsed is written first, to match
			// fromBytes.
			dos.writeLong(lastUsed);
			dos.writeUTF(nameValue);
			dos.writeUTF(comment);
			dos.writeUTF(commentUrl);
			dos.writeUTF(domain);
			dos.writeLong(expiresTime);
			dos.writeLong(maxAgeTime);
			dos.writeUTF(path);
			dos.writeInt(port);
			dos.writeBoolean(secure);
			dos.writeUTF(version);
			dos.flush();
		} catch (IOException e) {}
		
		byte[] data = baos.toByteArray();
		return data;
	}
	
	public final String toString() {
		String ret;
		ret = "Cookie: " + nameValue + "\n";
		ret += " comment=" + comment + "\n";
		ret += " commentUrl=" + commentUrl + "\n";
		ret += " domain=" + domain + "\n";
		ret += " expires=" + TextUtils.formatDate(expiresTime) + "\n";
		ret += " maxAge=" + TextUtils.formatDate(maxAgeTime) + "\n";
		ret += " path=" + path + "\n";
		ret += " port=" + port + "\n";
		ret += " secure=" + secure + "\n";
		ret += " version=" + version + "\n";
		ret += " last used=" + TextUtils.formatDate(lastUsed) + "\n";
		return ret;
	}

	/**
	 * Parses the given date into a <code>Date</code> object.
	 * Date parts may be separated by spaces or by '-'.
	 * @param s the date string of an expires attribute
	 * @return the parsed date, or null if it could not be parsed
	 */
	private static Date parseDate(String s) {
		// 0 if the weekday is followed by a comma, 1 if by a space
        int splitOnSpace = 0;
		// A '-' anywhere in the string makes '-' the separator for day, month and year, as in
		// "09-Nov-99 23:12:40 GMT". The year is still cut from the time at ' ', and the time
		// fields at ':'.
		String delim = " ";
		if (s.indexOf('-') != -1) {
			delim = "-";
		}
		
		/*
		 * The day, month and year of an expires date may be
		 * separated by "-" instead of " ".
		 */
        int ptr = 0, ptr2 = 0;
		try {
			// eg. Mon, 27 Nov 2006 03:23:00 GMT
			ptr = s.indexOf(',');
			ptr2 = s.indexOf(' ');
			splitOnSpace = 0;
			// The weekday is cut at the comma only when a comma comes before the first space: in
			// "Mon, 27 Nov 2006 03:23:00 GMT" the comma is at 3 and the space at 4. With no comma,
			// or a later one, as in "Mon 27 Nov 2006 ...", the cut is at the first space.
			if (ptr < 0 || ptr >= ptr2) {
				splitOnSpace = 1;
			}
			String[] dateTokens = TextUtils.splitFirst(s, (splitOnSpace == 0 ? "," : " "));
			
			String rest = dateTokens[1]; // should now be: 27 Nov 2006 03:23:00 GMT
			dateTokens = TextUtils.splitFirst(rest, delim);
			int day = Integer.parseInt(dateTokens[0]);
			
			rest = dateTokens[1]; // should now be: Nov 2006 03:23:00 GMT
			dateTokens = TextUtils.splitFirst(rest, delim);
			// The month may be a number or a name; a name that parseMonth does not know makes the
			// whole date null.
			int month = -1;
			try {
				month = Integer.parseInt(dateTokens[0]);
			} catch (Exception e) {
				month = -1;
			}
			if (month == -1) {
				month = parseMonth(dateTokens[0]);
				if (month == -1) {
					return null;
				}
			}
			
			rest = dateTokens[1]; // Should now be: 2006 03:23:00 GMT
			dateTokens = TextUtils.splitFirst(rest, " ");
			// Years below 70 get 2000 added and other years below 100 get 1900, so "06" becomes
			// 2006 and "99" becomes 1999.
			int year = Integer.parseInt(dateTokens[0]);
			// do year conversion here
			if (year < 100) {
			    // if year is in 2-digit format, we have to manually add the century
			    year = (year < 70 ? year + 2000 : year + 1900);
			}
			
			rest = dateTokens[1]; // Should now be: 03:23:00 GMT
			dateTokens = TextUtils.splitFirst(rest, ":");
			int hours = Integer.parseInt(dateTokens[0]);
			
			rest = dateTokens[1]; // Should now be: 23:00 GMT
			dateTokens = TextUtils.splitFirst(rest, ":");
			int minutes = Integer.parseInt(dateTokens[0]);
			
			rest = dateTokens[1]; // should now be: 00 GMT
			dateTokens = TextUtils.splitFirst(rest, " ");
			// Anything after the seconds, such as the zone name, is ignored; the time is always
			// read as GMT.
			int seconds = Integer.parseInt(dateTokens[0]);
			
			Calendar c = Calendar.getInstance();
			c.setTimeZone(TimeZone.getTimeZone("GMT"));
			// Calendar months run from 0, hence month-1: November, parsed as 11, is stored as 10.
			// Milliseconds are set to 0 so the result does not carry the milliseconds of the
			// current time from Calendar.getInstance.
			c.set(Calendar.MONTH, month-1);
			c.set(Calendar.DAY_OF_MONTH, day);
			c.set(Calendar.YEAR, year);
			c.set(Calendar.HOUR_OF_DAY, hours);
			c.set(Calendar.MINUTE, minutes);
			c.set(Calendar.SECOND, seconds);
			c.set(Calendar.MILLISECOND, 0);
			Date date = c.getTime();
			
			return date;
			
		} catch (Exception e) {
			// Any exception from a missing or non-numeric part returns null rather than a partial
			// date.
			return null;
		}
		
	}

	/**
	 * Only the first three letters are checked after lowercasing, so "Nov" and "November" both
	 * give 11; anything else gives -1.
	 */
	private static int parseMonth(String s) {
		s = s.toLowerCase();
		if (s.startsWith("jan")) {
			return 1;
		} else if (s.startsWith("feb")) {
			return 2;
		} else if (s.startsWith("mar")) {
			return 3;
		} else if (s.startsWith("apr")) {
			return 4;
		} else if (s.startsWith("may")) {
			return 5;
		} else if (s.startsWith("jun")) {
			return 6;
		} else if (s.startsWith("jul")) {
			return 7;
		} else if (s.startsWith("aug")) {
			return 8;
		} else if (s.startsWith("sep")) {
			return 9;
		} else if (s.startsWith("oct")) {
			return 10;
		} else if (s.startsWith("nov")) {
			return 11;
		} else if (s.startsWith("dec")) {
			return 12;
		}
		return -1;
	}
	
	/**
	 * Returns true if this cookie is expired.
	 * Note: Doesn't check version.
	 */
	public final boolean isExpired() {
		long now = System.currentTimeMillis();
		// The cookie is expired once the current time passes either limit; with both at
		// Long.MAX_VALUE this never happens.
		if (now <= expiresTime && now <= maxAgeTime) return false;
		return true;
	}
	
	/**
	 * Queries this cookie for matching requests.
	 * Returns true if a request for a URL with the given parameters
	 * should include this cookie in its header. If the url params match,
	 * then this cookie's lastUsed value will be updated.
	 */
	public final boolean matches(String host, String topDir, boolean requestIsSecure) {
		// check domain
		if (!domainMatches(host, this.domain)) return false;
		// check directory / path
		if (!topDir.startsWith(this.path)) return false;
		// check security
		if (secure && !requestIsSecure) return false;
		// cookie is eligible for matching - update lastUsed
		lastUsed = System.currentTimeMillis();
		// Reaching this line means all three tests passed. The path test is a plain prefix check,
		// so path "/x" also admits topDir "/xy". lastUsed changes only on this path.
		return true;
	}
	
	/**
	 * Returns true if the given host lies within the given cookie domain,
	 * either being equal to it or ending with it on a '.' boundary.
	 * A leading '.' of the domain is ignored.
	 */
	private static boolean domainMatches(String host, String domain) {
		// A leading dot is dropped, so ".shop.example" and "shop.example" behave the same.
		String d = domain.startsWith(".") ? domain.substring(1) : domain;
		if (host.equals(d)) return true;
		// An empty domain, from "" or ".", matches only an empty host. When host ends with d and
		// is not equal to it, host is longer, so the index of the character before d is at least
		// 0. For "a.shop.example" against "shop.example" that character is '.', a match; for
		// "badshop.example" it is 'd', no match.
		if (d.length() == 0 || !host.endsWith(d)) return false;
		return host.charAt(host.length() - d.length() - 1) == '.';
	}
	
	/**
	 * Touches this cookie, simulating access; updating lastUsed
	 * to the current system time.
	 */
	public final void touch() {
		lastUsed = System.currentTimeMillis();
	}
	
}
