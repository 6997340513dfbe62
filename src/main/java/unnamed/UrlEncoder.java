/*
 * Encodes text for an application/x-www-form-urlencoded query or body, the job of
 * java.net.URLEncoder, which CLDC lacks. The text is taken as UTF-8 bytes. Letters, digits and
 * ". - * _" are kept, a space becomes "+", and every other byte becomes "%" and two upper-case
 * hex digits. Example: "a b&c=\u00e9" becomes "a+b%26c%3D%C3%A9".
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class UrlEncoder
{
	private static final String hexDigits = "0123456789ABCDEF";

	// Prevents objects from getting instantiated
	private UrlEncoder() {
	}

	public static String encode(String s) {
		byte[] bytes;
		try {
			bytes = s.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			// Falls back to the device's default encoding.
			bytes = s.getBytes();
		}
		StringBuffer out = new StringBuffer(bytes.length * 3);
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xFF;
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
					|| b == '.' || b == '-' || b == '*' || b == '_') {
				out.append((char)b);
			}
			else if (b == ' ') {
				out.append('+');
			}
			else {
				out.append('%');
				out.append(hexDigits.charAt(b >> 4));
				out.append(hexDigits.charAt(b & 0x0F));
			}
		}
		return out.toString();
	}
}
