/*
 * Abstract byte source: read returns data, and length starts at -1.
 */
package unnamed;

import java.io.IOException;

public abstract class ContentSource {
  public int length = -1;

  public abstract byte[] read() throws IOException;
}
