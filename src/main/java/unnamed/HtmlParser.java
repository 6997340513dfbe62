/*
 * The HTML pull parser PageParser reads a page with: kXML2 (KXmlParser) in relaxed mode behind the
 * few members the elements use. next() moves to the next event and leaves its type in eventType
 * (XmlPullParser's START_DOCUMENT, END_DOCUMENT, START_TAG, END_TAG or TEXT). A tag's name is in
 * currentTag and its attributes in attributeCount, getAttributeName and
 * getAttributeValue; the text of a TEXT event is readText(). Text, entity references and
 * whitespace between two tags come as one TEXT event; comments, declarations and the "ERR: ..."
 * events kXML's relaxed mode makes for every markup error are dropped, and end tags left out are
 * inserted by kXML (an element open at the end of the page is closed there).
 *
 * HTML is not XML, so the characters pass a filter (HtmlReader) before kXML sees them: a "<" that
 * starts no tag becomes "&lt;"; a "&" that starts no known entity ("&&", "&copy 2008", an entity
 * no addEntity defined) becomes "&amp;", so it shows as written; the bodies of script and style
 * come as text, their "<" and "&" escaped, up to their end tag; comments, "<!...>" and "<?...>"
 * are left out. position counts the bytes read from the stream, for the progress bar. A read
 * error or a lack of memory sets ioError or outOfMemory and ends the document.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class HtmlParser {
	public int eventType;
	public int position;
	public boolean outOfMemory;
	public boolean ioError;
	public String currentTag;
	public int attributeCount;

	// States of HtmlReader
	private static final int IN_TEXT = 0;
	private static final int IN_TAG = 1;
	private static final int IN_RAW = 2;
	private static final int IN_COMMENT = 3;
	private static final int IN_BOGUS = 4;

	private KXmlParser parser;
	private HtmlReader source;
	private Hashtable entities;
	private String text = "";
	// The event kXML has already reached (a tag or the end) while the text before it is given
	// out, or the end tag skipUntil stopped at; -1 when there is none.
	private int pending = -1;

	/**
	 * An unsupported or null charset falls back to the platform's encoding.
	 */
	public void setInput(InputStream stream, String charset) {
		InputStream counted = new Counter(stream);
		Reader reader;

		try {
			reader = new InputStreamReader(counted, charset);
		} catch (Exception e) {
			reader = new InputStreamReader(counted);
		}

		source = new HtmlReader(reader);
		parser = new KXmlParser();
		try {
			parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
			parser.setInput(source);
		} catch (XmlPullParserException e) {
		}

		// The entities kXML knows without being told
		entities = new Hashtable();
		entities.put("amp", "&");
		entities.put("apos", "'");
		entities.put("gt", ">");
		entities.put("lt", "<");
		entities.put("quot", "\"");
		eventType = XmlPullParser.START_DOCUMENT;
	}

	public void addEntity(String name, String value) {
		entities.put(name, value);
		try {
			parser.defineEntityReplacementText(name, value);
		} catch (XmlPullParserException e) {
		}
	}

	public void next() {
		StringBuffer buffer = null;

		text = "";
		attributeCount = 0;
		try {
			while (true) {
				int type = pending;

				if (type < 0)
					type = advance();
				pending = -1;

				if (type >= XmlPullParser.TEXT && type <= XmlPullParser.IGNORABLE_WHITESPACE) {
					// TEXT, CDSECT, ENTITY_REF and IGNORABLE_WHITESPACE all add to the text.
					String s = parser.getText();
					if (s != null) {
						if (buffer == null)
							buffer = new StringBuffer();
						buffer.append(s);
					}
				} else if (type == XmlPullParser.START_TAG || type == XmlPullParser.END_TAG
						|| type == XmlPullParser.END_DOCUMENT) {
					if (buffer != null) {
						// The text comes first; the tag is given out by the next call.
						pending = type;
						eventType = XmlPullParser.TEXT;
						text = buffer.toString();
						return;
					}
					eventType = type;
					if (type != XmlPullParser.END_DOCUMENT)
						currentTag = parser.getName();
					if (type == XmlPullParser.START_TAG)
						attributeCount = parser.getAttributeCount();
					return;
				}
				// COMMENT (also kXML's "ERR: ..." texts), PROCESSING_INSTRUCTION and DOCDECL are
				// dropped.
			}
		} catch (IOException e) {
			ioError = true;
		} catch (OutOfMemoryError e) {
			outOfMemory = true;
		}
		eventType = XmlPullParser.END_DOCUMENT;
	}

	/**
	 * kXML's next token. In relaxed mode kXML reports errors as COMMENT events and hardly throws;
	 * should it throw all the same, the token is dropped and the parse goes on.
	 */
	private int advance() throws IOException {
		try {
			return parser.nextToken();
		} catch (XmlPullParserException e) {
			return XmlPullParser.COMMENT;
		}
	}

	/**
	 * Called on a start tag: drops everything up to the end tag given as "</name>", which the
	 * next call of next() then returns (or up to the end of the document).
	 */
	public void skipUntil(String endTag) {
		String name = endTag.substring(2, endTag.length() - 1);
		int type;

		try {
			do {
				type = advance();
			} while (type != XmlPullParser.END_DOCUMENT
					&& !(type == XmlPullParser.END_TAG && name.equalsIgnoreCase(parser.getName())));
			pending = type;
		} catch (IOException e) {
			ioError = true;
			pending = XmlPullParser.END_DOCUMENT;
		} catch (OutOfMemoryError e) {
			outOfMemory = true;
			pending = XmlPullParser.END_DOCUMENT;
		}
	}

	/**
	 * SpanTag hands over the end tag that closes it ("</span>"). kXML already closes an element at
	 * its own end tag, at the end tag of an element around it, or at the end of the page, so the
	 * span's text reaches SpanTag.handleText and nothing more is needed here.
	 */
	public void expectEndTag(String endTag) {
	}

	/**
	 * The text of the current TEXT event, the same on every call; "" on other events.
	 */
	public String readText() {
		return text;
	}

	/**
	 * The name and value of the current start tag's attribute i (0 <= i < attributeCount).
	 */
	public String getAttributeName(int i) {
		return parser.getAttributeName(i);
	}

	public String getAttributeValue(int i) {
		return parser.getAttributeValue(i);
	}

	public void close() {
		try {
			if (source != null)
				source.close();
		} catch (IOException e) {
		}
		source = null;
	}

	/*
	 * Counts the bytes read from the page's stream into position.
	 */
	private final class Counter extends InputStream {
		private InputStream in;

		Counter(InputStream in) {
			this.in = in;
		}

		public int read() throws IOException {
			int b = in.read();
			if (b >= 0)
				position++;
			return b;
		}

		public int read(byte[] b, int off, int len) throws IOException {
			int n = in.read(b, off, len);
			if (n > 0)
				position += n;
			return n;
		}

		public void close() throws IOException {
			in.close();
		}
	}

	/*
	 * Turns HTML into text kXML reads without losing any of it (see the header).
	 */
	private final class HtmlReader extends Reader {
		private Reader in;
		private char[] buf = new char[1024];
		private int pos;
		private int count;
		private boolean eof;
		private StringBuffer out = new StringBuffer();
		private int outPos;
		private int state = IN_TEXT;
		// The tag being read, lower-cased, whether it is an end tag, and its last character
		// that is not blank ('/' in "<script src=x />")
		private String tag;
		private boolean endTag;
		private int last;

		HtmlReader(Reader in) {
			this.in = in;
		}

		public int read(char[] cbuf, int off, int len) throws IOException {
			int n = 0;

			while (n < len) {
				if (outPos < out.length()) {
					cbuf[off + n++] = out.charAt(outPos++);
				} else {
					out.setLength(0);
					outPos = 0;
					// Give out what is ready rather than wait for more of the stream.
					if (n > 0 && pos >= count)
						break;
					if (!step())
						break;
				}
			}
			if (n == 0 && len > 0)
				return -1;
			return n;
		}

		public void close() throws IOException {
			in.close();
		}

		// The character k places ahead, -1 after the end.
		private int peek(int k) throws IOException {
			while (pos + k >= count) {
				if (eof)
					return -1;
				if (pos > 0) {
					System.arraycopy(buf, pos, buf, 0, count - pos);
					count -= pos;
					pos = 0;
				}
				int n = in.read(buf, count, buf.length - count);
				if (n < 0)
					eof = true;
				else
					count += n;
			}
			return buf[pos + k];
		}

		// Reads one character (with the few after it that decide its meaning) into out; false
		// at the end of the stream.
		private boolean step() throws IOException {
			int c = peek(0);

			if (c < 0)
				return false;
			pos++;

			switch (state) {
			case IN_TEXT:
				if (c == '<')
					openTag();
				else if (c == '&')
					entity();
				else if (c != 0xFEFF) // byte order mark
					out.append((char) c);
				break;
			case IN_TAG:
				if (c == '>') {
					out.append('>');
					state = IN_TEXT;
					if (!endTag && last != '/' && (tag.equals("script") || tag.equals("style")))
						state = IN_RAW;
				} else if (c == '&') {
					entity();
				} else {
					out.append((char) c);
				}
				if (c > ' ')
					last = c;
				break;
			case IN_RAW:
				if (c == '<' && peek(0) == '/' && endsRaw()) {
					pos++;
					readTag(true);
				} else if (c == '<') {
					out.append("&lt;");
				} else if (c == '&') {
					out.append("&amp;");
				} else {
					out.append((char) c);
				}
				break;
			case IN_COMMENT:
				if (c == '-' && peek(0) == '-' && peek(1) == '>') {
					pos += 2;
					state = IN_TEXT;
				}
				break;
			case IN_BOGUS:
				if (c == '>')
					state = IN_TEXT;
				break;
			}
			return true;
		}

		// After "<" in text
		private void openTag() throws IOException {
			int c = peek(0);

			if (isLetter(c)) {
				readTag(false);
			} else if (c == '/' && isLetter(peek(1))) {
				pos++;
				readTag(true);
			} else if (c == '!' && peek(1) == '-' && peek(2) == '-') {
				pos += 3;
				state = IN_COMMENT;
			} else if (c == '!' || c == '?' || c == '/') {
				// <!DOCTYPE ...>, <![CDATA[...]]>, <?xml ...?>, </ ...>: left out up to ">"
				state = IN_BOGUS;
			} else {
				out.append("&lt;");
			}
		}

		// After "<" or "</": copies the tag's name
		private void readTag(boolean end) throws IOException {
			StringBuffer name = new StringBuffer();
			int c;

			while (isLetter(c = peek(0)) || (c >= '0' && c <= '9')) {
				name.append((char) c);
				pos++;
			}
			out.append(end ? "</" : "<").append(name.toString());
			tag = name.toString().toLowerCase();
			endTag = end;
			last = 0;
			state = IN_TAG;
		}

		// After "<" in a script or style body: whether "/" and its name follow
		private boolean endsRaw() throws IOException {
			int n = tag.length();

			for (int i = 0; i < n; i++) {
				if (Character.toLowerCase((char) peek(i + 1)) != tag.charAt(i))
					return false;
			}
			int c = peek(n + 1);
			return !isLetter(c) && !(c >= '0' && c <= '9');
		}

		// After "&": passes "&name;" of a known entity, "&#digits;" and "&#xhex;" on to kXML;
		// any other "&" is escaped and stays as written.
		private void entity() throws IOException {
			StringBuffer name = new StringBuffer();
			int c = peek(0);
			boolean number = c == '#';
			boolean hex = number && (peek(1) == 'x' || peek(1) == 'X');
			int start = hex ? 2 : (number ? 1 : 0);
			// At most 0x10FFFF or 9999999, so that kXML's Integer.parseInt cannot overflow
			int end = start + (hex ? 6 : (number ? 7 : 10));
			int i;

			for (i = start; i < end; i++) {
				c = peek(i);
				if (hex ? Character.digit((char) c, 16) < 0
						: (number ? !(c >= '0' && c <= '9') : !(isLetter(c) || (c >= '0' && c <= '9'))))
					break;
				name.append((char) c);
			}

			if (name.length() > 0 && peek(i) == ';' && (number || entities.containsKey(name.toString()))) {
				out.append(hex ? "&#x" : (number ? "&#" : "&")).append(name.toString()).append(';');
				pos += i + 1;
			} else {
				out.append("&amp;");
			}
		}

		private boolean isLetter(int c) {
			return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
		}
	}
}
