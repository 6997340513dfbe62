/*
 * Writes each log message as one line to standard output via System.out.println.
 */
package unnamed;

public final class Logger
{
	private Logger() {
	}
	public static void log(final String message) {
		System.out.println(message);
	}
}
