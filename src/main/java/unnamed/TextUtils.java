/*
 * Static string helpers with no shared state. One group measures text against a Font to break it
 * into display rows. The rest test, normalise, split, compare and format strings. isEmpty is the
 * common guard, so most methods treat null and "" alike. The wrapping and splitting methods return
 * null for such input rather than an empty array.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextUtils {
	// Prevents objects from getting instantiated
	private TextUtils() {
	}

	/**
	 * Wraps the given text according to the given font and the given display
	 * width.
	 * 
	 * @param text
	 *            The text to wrap.
	 * @param font
	 *            The font used to draw the text.
	 * @param displayWidth
	 *            The width used for display.
	 * @return An array of text lines.
	 */
	public static String[] wrapText(String text, Font font, int displayWidth) {
		if (isEmpty(text) || font == null || displayWidth <= 0) {
			// Invalid text, font, or display width. We can't produce any lines
			// of text
			return null;
		}

		// lines collects finished rows and line holds the row being built. prevLineText remembers
		// the last text of that row that still fit, so a row can be closed without the word that
		// overflowed it.
		Vector lines = new Vector();
		Tokenizer tokenizer = new Tokenizer(text);
		String token = tokenizer.nextWord();
		StringBuffer line = new StringBuffer();

		String lineText = null;
		String prevLineText = null;

		// A word that overflows is not consumed: token keeps its value, so the next pass retries
		// it on an emptied line. Example: with a width that fits "aa bb" but not "aa bb cc", "cc"
		// overflows, "aa bb" is emitted, and "cc" starts the next row.
		while (token != null && token.length() > 0) {
			// Append this word to the current line
			if (line.length() > 0) {
				line.append(' ');
			}

			line.append(token);
			lineText = line.toString();

			// Would this line fit into the preferred display area? A single character is a row
			// even where it does not.
			if (font.stringWidth(lineText) > displayWidth && lineText.length() > 1) {
				// We went too far. We need to add the contents of the previous
				// line (if not empty)
				if (prevLineText != null && prevLineText.length() > 0) {
					lines.addElement(prevLineText);
					prevLineText = null;
					line.delete(0, line.length());
				} else {
					// Not even one word fit onto this line. We're faced with a
					// word that's longer than the preferred display width.
					// We're forced to split the word into pieces
					boolean noFit = true;
					// The word is trimmed one character at a time from the end until the prefix
					// fits or is one character long. splitIdx ends as the length of the emitted
					// piece, and the remainder becomes the token for the next pass.
					int splitIdx = token.length();
					String splitLine = null;

					while (noFit) {
						splitIdx--;
						splitLine = token.substring(0, splitIdx);

						// Let's try this trimmed word
						if (splitIdx == 1 || font.stringWidth(splitLine) <= displayWidth) {
							noFit = false;
						}
					}
					lines.addElement(splitLine);
					line.delete(0, line.length());

					// Now we continue with the rest of the word
					token = token.substring(splitIdx);
				}
			} else {
				// Only this branch advances the tokenizer, so each word is read once even when it
				// is retried after an overflow.
				prevLineText = lineText;
				token = tokenizer.nextWord();
			}
		}
		// The loop can only end after the fitting branch, so lineText holds the last row that fit,
		// which has not been added yet.
		if (lineText != null && lineText.length() > 0) {
			// We have 'overflow' content left in the current line. Add it as
			// last line
			lines.addElement(lineText);
		}
		String[] finalLines = null;

		// An input with no words yields null, not a zero-length array.
		if (lines.size() > 0) {
			finalLines = new String[lines.size()];
			lines.copyInto(finalLines);
		}
		return finalLines;
	}

	/**
	 * Determines if the given string contains characters that aren't whitespace
	 * characters.
	 * 
	 * @param text
	 *            The text to examine.
	 * @return True if the given string contains any character besides spaces,
	 *         carriage returns, line feeds, backspaces, or tabs. False
	 *         otherwise.
	 */
	public static boolean hasContent(String text) {
		if (isEmpty(text)) {
			// Thanks for the empty string. Null content it is then!
			return false;
		}

		char currChar;

		for (int charIdx = 0; charIdx < text.length(); charIdx++) {
			currChar = text.charAt(charIdx);
			// Only these five characters count as blank; any other character, such as a form feed,
			// counts as content.
			if (currChar != ' ' && currChar != '\r' && currChar != '\n' && currChar != '\b' && currChar != '\t') {
				// Content found!
				return true;
			}
		}
		return false;
	}

	/**
	 * Determines if the given string is empty (null or "").
	 * 
	 * @param str
	 *            The string to check.
	 * @return True if the given string is null or "". False otherwise.
	 */
	public static boolean isEmpty(String str) {
		if (str == null || str.equals("")) {
			return true;
		}
		return false;
	}

	/**
	 * Replaces all carriage returns and line feeds with spaces, and all
	 * sequences of spaces with one space character.
	 * 
	 * @param str
	 *            The string to trim.
	 * @return A new trimmed copy of the given string.
	 */
	public static String collapseWhitespace(String str) {
		// str must not be null here, because this method has no isEmpty guard.
		StringBuffer source = new StringBuffer(str);
		StringBuffer trimmed = new StringBuffer();
		char currChar;
		boolean prevSpace = false;

		for (int charIdx = 0; charIdx < source.length(); charIdx++) {
			currChar = source.charAt(charIdx);

			// Line breaks become spaces before the run check, so "a \r\n b" collapses to "a b":
			// each blank after the first follows a space and is dropped.
			if (currChar == '\r' || currChar == '\n') {
				currChar = ' ';
			}

			if (currChar == ' ' && prevSpace) {
				// The last 'space' should be sufficient. We'll skip these ones
				// and not store them in the trimmed string.
			} else {
				trimmed.append(currChar);
			}

			// Tabs are neither converted nor dropped, and since they are not spaces they end a
			// run.
			prevSpace = (currChar == ' ' ? true : false);
		}
		return trimmed.toString();
	}

	/**
	 * Splits a string on the occurrence of the specified separator.
	 * 
	 * @param str
	 *            The string to split.
	 * @param separator
	 *            The string separator.
	 * @return An array of strings. The separator will be eliminated.
	 * 
	 *         <pre>
	 * <code>null</code> will be returned 
	 * if:<br> - str or separator is null<br> - str or separator are the empty string ("")
	 *         </pre>
	 */
	public static String[] splitAll(String str, String separator) {
		if (isEmpty(str) || isEmpty(separator)) {
			// Empty string or separator
			return null;
		}

		// The first pass only counts pieces: each separator found adds one, so count is separators
		// plus one. Example: "a,b,,c" with "," gives count 4.
		String substr = str;
		int pos;
		int count = 1;

		while (!isEmpty(substr)) {
			pos = substr.indexOf(separator);
			if (pos != -1) {
				count++;
				substr = substr.substring(pos + separator.length());
			} else {
				break;
			}
		}
		String[] result = new String[count];
		substr = str;

		// The second pass cuts the same pieces and trims each one. The last piece is whatever
		// follows the final separator, so "a,b,,c" gives "a", "b", "", "c", and "a," gives "a" and
		// "".
		for (int tokenCount = 0; tokenCount < count; tokenCount++) {
			pos = substr.indexOf(separator);
			if (pos != -1) {
				result[tokenCount] = substr.substring(0, pos);
				result[tokenCount] = result[tokenCount].trim();
				substr = substr.substring(pos + separator.length());
			} else {
				result[tokenCount] = substr.trim();
			}
		}
		return result;
	}

	/**
	 * Splits a string on the occurrence of the specified separator, assuming
	 * this string consists of exactly 2 tokens.
	 * 
	 * @param str
	 *            The string to split.
	 * @param separator
	 *            The string separator.
	 * @return An array of strings. The separator will be eliminated.
	 * 
	 *         <pre>
	 * <code>null</code> will be returned 
	 * if:<br> - str or separator is null<br> - str or separator are the empty string ("") <code>result[0]</code> 
	 * will be set to the trimmed <code>str</code>, and <code>result[1]</code> 
	 * will be left <code>null</code> if <code>separator</code> cannot be found in <code>str</code>.
	 *         </pre>
	 */
	public static String[] splitFirst(String str, String separator) {
		if (isEmpty(str) || isEmpty(separator)) {
			// Empty string or separator
			return null;
		}

		// The input is trimmed before searching and each half is trimmed again. Only the first
		// separator splits, so "a = b = c" on "=" gives "a" and "b = c". Without a separator,
		// result[1] stays null.
		String substr = str.trim();

		String[] result = new String[2];
		int pos = substr.indexOf(separator);
		if (pos != -1) {
			result[0] = substr.substring(0, pos);
			result[0] = result[0].trim();
			result[1] = substr.substring(pos + separator.length());
			result[1] = result[1].trim();
		} else {
			result[0] = substr.trim();
		}

		return result;
	}

	/**
	 * Formats the given time in milliseconds since January, 1970 UTC to a
	 * human-readable date string.
	 * 
	 * @param millisSinceEpoch
	 *            The number of milliseconds since January, 1970 UTC.
	 * @return A human-readable date string.
	 */
	public static String formatDate(long millisSinceEpoch) {
		// The value goes straight to Date.setTime, which takes milliseconds; the result is the
		// Date's own toString text.
		Date d = new Date();
		d.setTime(millisSinceEpoch);
		return d.toString();
	}

	/**
	 * Converts all underscore signs to dashes.
	 * 
	 * @param str
	 *            The string to adjust.
	 * @return The resulting string with all underscore signs replaced with
	 *         dashes.
	 */
	public static String underscoresToDashes(String str) {
		// str must not be null. Every character other than '_' is copied unchanged, so the result
		// has the same length as the input.
		StringBuffer source = new StringBuffer(str);
		StringBuffer temp = new StringBuffer();
		char currChar;

		for (int charIdx = 0; charIdx < source.length(); charIdx++) {
			currChar = source.charAt(charIdx);
			if (currChar == '_') {
				temp.append('-');
			} else {
				temp.append(currChar);
			}
		}
		return temp.toString();
	}
	
	/**
	 * Null and "" count as equal to each other; otherwise String.equals decides, case-sensitively.
	 * Example: (null, "") gives true, ("", "x") gives false, ("a", "a") gives true.
	 */
	public static boolean equalsOrBothEmpty(String str1, String str2) {
		if((isEmpty(str1) && !isEmpty(str2)) || (!isEmpty(str1) && isEmpty(str2))) {
			return false;
		} else if(isEmpty(str1) && isEmpty(str2)) {
			return true;
		} else {
			if(str1.equals(str2)) {
				return true;
			} else {
				return false;
			}
		}
	}
}
