/*
 * An exception that carries an integer code alongside its message text.
 */
package unnamed;

public final class CodedException extends Exception {

    public int code;

    public CodedException(int c, String s) {
        super(s);
        code = c;
    }
}
