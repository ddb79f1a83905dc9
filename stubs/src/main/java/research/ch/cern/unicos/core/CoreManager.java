// Stand-in for the code generator host that loads the plug-ins; not part of the plug-ins.
package research.ch.cern.unicos.core;

import research.ch.cern.unicos.plugins.interfaces.IPlugin;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.utilities.XMLConfigMapper;

/**
 * Stand-in for the code generator host: loads an application configuration, starts a plug-in the
 * way the host does (its static getPluginManager()) and runs one generation through it.
 * Usage: CoreManager &lt;application configuration file&gt; &lt;plug-in class name&gt;
 */
public class CoreManager {
  private static final CoreManager instance = new CoreManager();

  private XMLConfigMapper xmlConfigMapper;

  public static CoreManager getITechnicalParameters() {
    return instance;
  }

  public XMLConfigMapper getXMLConfigMapper() {
    return xmlConfigMapper;
  }

  public static void main(String[] args) throws Exception {
    if (args.length != 2) {
      System.err.println("Usage: CoreManager <application configuration file> <plug-in class name>");
      System.exit(2);
    }
    System.exit(run(args[0], args[1]) == 0 ? 0 : 1);
  }

  /** Loads the application configuration that the generations use. */
  public static XMLConfigMapper load(String configPath) throws Exception {
    instance.xmlConfigMapper = new XMLConfigMapper(configPath);
    return instance.xmlConfigMapper;
  }

  /**
   * Runs one generation of the plug-in on the configuration.
   *
   * @return the number of errors logged
   */
  public static int run(String configPath, String pluginClassName) throws Exception {
    UABLogger logger = UABLogger.getLogger("UABLogger");
    logger.resetErrorCount();
    load(configPath);
    Class<?> pluginClass = Class.forName(pluginClassName);
    IPlugin plugin;
    try {
      plugin = (IPlugin) pluginClass.getDeclaredMethod("getPluginManager").invoke(null);
    } catch (NoSuchMethodException e) {
      plugin = (IPlugin) pluginClass.getDeclaredConstructor().newInstance();
    }
    plugin.runGeneration();
    return logger.getErrorCount();
  }
}
