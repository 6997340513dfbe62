/*
 * Abstract byte source: read returns data, and recordId, its id in the settings store, starts at -1.
 */
package unnamed;

import java.io.IOException;

public abstract class ContentSource {
  public int recordId = -1;

  public abstract byte[] read() throws IOException;
}
