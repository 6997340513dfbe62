/*
 * Looks up localized strings by key from a properties bundle that is loaded lazily on the first
 * lookup. The bundle is chosen from AppSettings.getLocaleSetting, trying language and country, then
 * language only, then the default. A small reader follows the properties syntax (comments,
 * continuations, separators, escapes) to fill a shared Hashtable. Lookups then expand brace
 * placeholders; localize passes no arguments, so every placeholder becomes "???". clearMessages
 * drops the table so the next lookup reloads it.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public final class Localizer {

    /**
     * Null until the first successful load, and null again after clearMessages.
     */
    private static Hashtable messages;
    
    private static boolean loadCurrentLocale() {
        return loadLocaleBundle(AppSettings.getLocaleSetting());
    }

    private static boolean loadLocaleBundle(String locale) {
        InputStream is = null;
        // Resources are resolved through the class of the Runtime object, using absolute paths
        // that start with a slash.
        Class klass = Runtime.getRuntime().getClass();
        try {
            // try "messages_xx_YY", then "messages_xx", then the default bundle
            if(locale != null && locale.length()>1) {
                // The base path is split at its last dot into "/Utils/messages" and ".properties",
                // and the locale suffix goes between them.
                int extensionSeparator = "/Utils/messages.properties".lastIndexOf('.');
                String bundleName = "/Utils/messages.properties".substring(0, extensionSeparator);
                String bundleType = "/Utils/messages.properties".substring(extensionSeparator);
                // A locale such as "en-US" becomes "en_US". That tries
                // "/Utils/messages_en_US.properties" and then "/Utils/messages_en.properties"; the
                // length check keeps substring(0, 2) in range.
                String langCountry = locale.replace('-', '_');
                is = klass.getResourceAsStream(bundleName + "_" + langCountry + bundleType);
                if(is==null)
                    is = klass.getResourceAsStream(bundleName + "_" + langCountry.substring(0, 2) + bundleType);
            }
            if(is==null)
                is = klass.getResourceAsStream("/Utils/messages.properties");
            if(is==null) {
                formatArgument(
                        "Error when initializing localization support, reason: {0}",
                        new Object[] { "No messages found" });
                // When no bundle is found, the method returns false and messages stays null, so
                // the next lookup tries to load again.
                return false;
            }
            
            // The table is created only once a stream exists, and parseProperties then fills it.
            messages = new Hashtable<String, String>();
            parseProperties(is);
            return true;
            
        } catch(Exception ex) {
            formatArgument(
                    "Error when initializing localization support, reason: {0}",
                    new Object[] { ex.getMessage() });
        } finally {
            try {
                if(is!=null)
                    is.close();
            } catch(IOException ex) {
            }
        }
        return false;
    }

    public static final String localize(String s) {
        return format(s, null);
    }

    private static String format(String s, Object[] arguments) {
        StringBuffer sb;
        String s2;
        // If loading fails, every lookup yields "???" instead of null.
        if(messages == null && !loadCurrentLocale()) {
            return "???";
        }

        sb = new StringBuffer();
        // Unknown keys also yield "???".
        if(( s2 = (String) messages.get(s) ) == null)
            return "???";

        int nLength;
        int nBraceLevel = 0;
        int nPreviousPos = 0;
        int nOpeningBraceIndex = -1;
        nLength = s2.length();

        // Walks the value while tracking brace depth; only braces at depth one delimit a
        // placeholder. For "a{0}b", "a" is copied, "0" goes to formatArgument, then "b" is copied,
        // giving "a???b" without arguments. Inner braces, as in "{x{y}}", stay inside the
        // placeholder text "x{y}", which is not a number and so becomes "???".
        for(int i = 0; i < nLength; i++) {
            
            if(s2.charAt(i) == '{' && ++nBraceLevel == 1) {
                nOpeningBraceIndex = i;
                sb.append(s2.substring(nPreviousPos, i));
                nPreviousPos = i;
            }
            if(s2.charAt(i)=='}') {
                if(nBraceLevel == 1) {
                    sb.append(formatArgument(
                            s2.substring(nOpeningBraceIndex + 1, i), arguments));
                    nOpeningBraceIndex = -1;
                    nPreviousPos = i + 1;
                }
                nBraceLevel--;
            }
        }

        // An unclosed brace turns the rest of the value into one placeholder.
        if(nBraceLevel > 0)
            sb.append(formatArgument(s2.substring(nOpeningBraceIndex + 1), arguments));
        else
            sb.append(s2.substring(nPreviousPos));
        return sb.toString();
    }

    private synchronized static void parseProperties(InputStream inputstream) throws IOException {

        // These whitespace characters trim keys and values, and '=' and ':' are the separators.
        String whitespaceChars = " \t\r\n\f";
        String separatorChars = "=:";
        InputStreamReader streamReader = new InputStreamReader(inputstream);
        String line;

        while ((line = readLine(streamReader)) != null) {
            // Empty lines, blank lines and lines whose first non-blank character is '#' or '!' are
            // skipped.
            if (line.length() <= 0)
                continue;
            int end;
            end = line.length();
            int start = 0;
            for (; start < end && whitespaceChars.indexOf(line.charAt(start)) != -1; start++)
                ;
            if (start == end)
                continue;
            char firstChar = line.charAt(start);
            if (firstChar == '#' || firstChar == '!')
                continue;
            // A line ending in an odd number of backslashes is joined to the next. The final
            // backslash is dropped and the next line's leading whitespace is removed. End of input
            // counts as an empty next line.
            while (hasLineContinuation(line)) {
                String nextLine = readLine(streamReader);
                if (nextLine == null) {
                    nextLine = "";
                }
                String s2 = line.substring(0, end - 1);
                int startIndex = 0;
                for (; startIndex < nextLine.length() && whitespaceChars.indexOf(nextLine
                        .charAt(startIndex)) != -1; startIndex++)
                    ;
                nextLine = nextLine.substring(startIndex, nextLine.length());
                line = new String(s2 + nextLine);
                end = line.length();
            }

            int separatorIndex;
            // The key runs from the first non-blank character to the first unescaped separator or
            // whitespace. A backslash skips the following character, so "a\=b" stays whole as the
            // key.
            for (separatorIndex = start; separatorIndex < end; separatorIndex++) {
                char ch = line.charAt(separatorIndex);
                if (ch == '\\') {
                    separatorIndex++;
                } else if (separatorChars.indexOf(ch) != -1
                        || whitespaceChars.indexOf(ch) != -1) {
                    break;
                }
            }
            int valueStart;
            // Skips whitespace, at most one separator, then more whitespace, and the value starts
            // there. For "name = Bob" the key is "name" and the value "Bob"; a line holding only a
            // key gets an empty value.
            for (valueStart = separatorIndex; valueStart < end; valueStart++) {
                if (whitespaceChars.indexOf(line.charAt(valueStart)) == -1)
                    break;
            }
            if (valueStart < end && separatorChars.indexOf(line.charAt(valueStart)) != -1)
                valueStart++;
            for (; valueStart < end && whitespaceChars.indexOf(line.charAt(valueStart)) != -1; valueStart++)
                ;

            String key = line.substring(start, separatorIndex);
            String value = (separatorIndex < end) ? line.substring(valueStart, end) : "";
            key = unescape(key);
            value = unescape(value);
            // A repeated key overwrites the earlier value.
            messages.put(key, value);
        }
    }

    private static String readLine(InputStreamReader inputstreamreader) throws IOException {
        StringBuffer buf = new StringBuffer("");
        int ch;
        // Either CR or LF ends a line, so CRLF yields an extra empty line that parseProperties
        // skips. At end of input a partial line is still returned; null comes back only when
        // nothing was read.
        while ((ch = inputstreamreader.read()) != -1) {
            if (ch == 13 || ch == 10)
                return buf.toString();
            buf.append((char) ch);
        }
        if (buf.length() > 0)
            return buf.toString();
        return null;
    }

    private static boolean hasLineContinuation(String s) {
        int nCount = 0;
        int nIndex = s.length() - 1;
        // Counts trailing backslashes; an even count means they escape each other, so a line
        // ending in two backslashes is not continued.
        while (nIndex >= 0 && s.charAt(nIndex--) == '\\')
            nCount++;
        if (nCount % 2 == 1)
            return true;
        else
            return false;
    }

    private static String unescape(String s) {
        int len;
        int i;
        StringBuffer buf;
        len = s.length();
        i = 0;
        buf = new StringBuffer(len);
        while (i < len) {
            char ch = s.charAt(i++);
            if (ch != '\\') {
                buf.append(ch);
                continue;
            }
            ch = s.charAt(i++);
            // A backslash-u escape takes exactly four hex digits in either case; any other
            // character among them makes the whole result "???". Input that ends inside an escape
            // throws StringIndexOutOfBoundsException.
            if (ch == 'u') {
                int value = 0;
                for (int j = 0; j < 4; j++) {
                    ch = s.charAt(i++);
                    switch (ch) {
                    case 48: // '0'
                    case 49: // '1'
                    case 50: // '2'
                    case 51: // '3'
                    case 52: // '4'
                    case 53: // '5'
                    case 54: // '6'
                    case 55: // '7'
                    case 56: // '8'
                    case 57: // '9'
                        value = (value << 4) + (ch - 48);
                        break;

                    case 65: // 'A'
                    case 66: // 'B'
                    case 67: // 'C'
                    case 68: // 'D'
                    case 69: // 'E'
                    case 70: // 'F'
                        value = (value << 4) + 10 + (ch - 65);
                        break;

                    case 97: // 'a'
                    case 98: // 'b'
                    case 99: // 'c'
                    case 100: // 'd'
                    case 101: // 'e'
                    case 102: // 'f'
                        value = (value << 4) + 10 + (ch - 97);
                        break;

                    default:
                        return "???";
                    }
                }

                buf.append((char) value);
            } else {
                // t, r, n and f map to control characters; any other escaped character, such as
                // '=' or a backslash, is kept as itself.
                if (ch == 't')
                    ch = '\t';
                else
                if (ch == 'r')
                    ch = '\r';
                else
                if (ch == 'n')
                    ch = '\n';
                else
                if (ch == 'f')
                    ch = '\f';
                buf.append(ch);
            }
        }
        return buf.toString();
    }

    private static String formatArgument(String s, Object[] arguments ) {
        
        String argumentValue = "???";

        try {
            // The placeholder text must be a decimal index inside the arguments array that points
            // to a non-null entry. Otherwise, including when the text is not a number, the result
            // is "???".
            int argumentIndex = Integer.parseInt(s);
            
            if ( ( arguments != null ) && ( argumentIndex >= 0 ) && ( argumentIndex < arguments.length ) ) {
                
                if ( arguments[ argumentIndex ] != null )
                    argumentValue = arguments[ argumentIndex ].toString();
            }
        } catch ( NumberFormatException nfe ) {
        }

        return argumentValue;

    }

    /**
     * Drops the table, so the next lookup reloads the bundle using the current AppSettings locale.
     */
    public static void clearMessages() {
        messages = null;
    }
}
