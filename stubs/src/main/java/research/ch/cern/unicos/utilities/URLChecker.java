// Stand-in for the code generator host that loads the plug-ins; not part of the plug-ins.
package research.ch.cern.unicos.utilities;

import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for the host's URL helper.
 */
public class URLChecker {
  /** True when the text is a URL that can be opened. */
  public static boolean exists(String text) {
    try (InputStream stream = new URL(text).openStream()) {
      return true;
    } catch (Exception e) {
      return false;
    }
  }
}
