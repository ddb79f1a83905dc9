// Stand-in for the code generator host that loads the plug-ins; not part of the plug-ins.
package research.ch.cern.unicos.utilities;

import java.io.File;

import research.ch.cern.unicos.core.CoreManager;

/**
 * Stand-in for the host's path helper: a relative path is resolved against the folder of the
 * application configuration file, and a trailing separator is kept; null and empty values come
 * back as they are.
 */
public class AbsolutePathBuilder {

  public static String getAbsolutePath(String path) {
    if (path == null || path.isEmpty()) {
      return path;
    }
    if (new File(path).isAbsolute()) {
      return path;
    }
    File folder = config().getConfigResource().getFile().getParentFile();
    String absolute = new File(folder, path).getPath();
    return (path.endsWith("/") || path.endsWith("\\")) ? absolute + File.separator : absolute;
  }

  public static String getTechnicalPathParameter(String path) {
    return getAbsolutePath(config().getTechnicalParameter(path));
  }

  public static String getApplicationPathParameter(String path) {
    return getAbsolutePath(config().getApplicationParameter(path));
  }

  private static XMLConfigMapper config() {
    return CoreManager.getITechnicalParameters().getXMLConfigMapper();
  }
}
