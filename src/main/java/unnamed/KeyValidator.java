/*
 * Decides whether a license key string is accepted: three fixed values from AppInfo pass directly,
 * and any other key is reversed, parsed as a number and must divide evenly by 499, the quotient
 * being read as a start time in milliseconds that lies within the last 1000 days. checkKey runs
 * the same test after dropping the first four characters.
 */
package unnamed;

public final class KeyValidator {
  private KeyValidator() {}

  /**
   * Reverses the key digits and returns the value divided by 499,
   * or 0 if it is not a number or not a multiple of 499.
   */
  private static long decodeKey(String key) {
    // Example: "899" reverses to "998", which is 2 × 499, so the result is 2; "0001" reverses to
    // 1000, which is not a multiple, so the result is 0.
    String digits = String.valueOf(reverse(key.toCharArray()));
    long out;

    try {
      out = Long.parseLong(digits);
    } catch (NumberFormatException nfe) {
      return 0;
    }

    if (out != ((out / 499) * 499)) {
      return 0;
    }

    return out / 499;
  }

  private static char[] reverse(char[] a) {
    char[] out = new char[a.length];

    for (int index = 0; index < a.length; index++) {
      out[index] = a[a.length - 1 - index];
    }

    return out;
  }

  public static boolean isValidKey(String key) {
    if (key.equals(AppInfo.versionTag)) {
      return true;
    }

    if (key.equals(AppInfo.codeValue)) {
      return true;
    }

    if (key.equals(AppInfo.emptyValue)) {
      return true;
    }

    long start = decodeKey(key);
    long now = System.currentTimeMillis();

    // A zero from decodeKey makes start the epoch, so days is far above 1000 and the key fails; a
    // start later than now gives a negative count and also fails.
    int days = (int) ((now - start) / 1000 / 3600 / 24);

    try {
      if ((days < 0) || (days >= 1000)) {
        return false;
      }

      return true;
    } catch (Exception e) {
      return false;
    }
  }

  public static boolean checkKey(String key) {
    try {
      // A key shorter than four characters throws here, and the catch turns that into false.
      String rest = key.substring(4, key.length());

      return isValidKey(rest);
    } catch (Exception e) {
      return false;
    }
  }
}
