// Stand-in for the code generator host that loads the plug-ins; not part of the plug-ins.
package research.ch.cern.unicos.userreport;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Stand-in for the host's logger: writes levelled lines to the console and counts the errors.
 */
public class UABLogger {
  private static final Map<String, UABLogger> loggers = new HashMap<String, UABLogger>();

  private int errors = 0;

  public static synchronized UABLogger getLogger(String name) {
    return loggers.computeIfAbsent(name, n -> new UABLogger());
  }

  public void log(Level level, String message, UserReportGenerator.type type) {
    if (level.intValue() >= Level.SEVERE.intValue()) {
      errors++;
    }
    if (level.intValue() >= Level.CONFIG.intValue()) {
      System.out.println("[" + level.getName() + "] " + type + ": " + message);
    }
  }

  public int getErrorCount() {
    return errors;
  }

  public void resetErrorCount() {
    errors = 0;
  }
}
