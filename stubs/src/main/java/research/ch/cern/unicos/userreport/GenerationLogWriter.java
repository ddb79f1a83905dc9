// Stand-in for the code generator host that loads the plug-ins; not part of the plug-ins.
package research.ch.cern.unicos.userreport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import research.ch.cern.unicos.utilities.IPLCMemoryMapper;
import research.ch.cern.unicos.utilities.dependencytree.Device;

/**
 * Stand-in for the host's generation log: writes what a generation starts from to the log.
 */
public class GenerationLogWriter {

  public static void write(String resourcesVersion, Map<String, Object> typeMap, IPLCMemoryMapper mapper) {
    write(resourcesVersion, typeMap, mapper, new String[0]);
  }

  /** Logs the resources version, the selected device types and the extra lines. */
  public static void write(String resourcesVersion, Map<String, Object> typeMap, IPLCMemoryMapper mapper, String[] lines) {
    List<String> selected = new ArrayList<String>();
    for (Map.Entry<String, Object> entry : typeMap.entrySet()) {
      if (Boolean.parseBoolean(String.valueOf(entry.getValue()))) {
        selected.add(entry.getKey());
      }
    }
    log("Resources package version: " + resourcesVersion);
    log("Device types selected: " + String.join(", ", selected));
    for (String line : lines) {
      log(line);
    }
  }

  /** Logs the resources version and the PCOs. */
  public static void write(String resourcesVersion, List<Device> pcos) {
    List<String> names = new ArrayList<String>();
    for (Device pco : pcos) {
      names.add(pco.getDeviceName());
    }
    log("Resources package version: " + resourcesVersion);
    log("PCOs: " + String.join(", ", names));
  }

  private static void log(String message) {
    UABLogger.getLogger("UABLogger").log(Level.INFO, message, UserReportGenerator.type.PROGRAM);
  }
}
