// Stand-in for the code generator host that loads the plug-ins; not part of the plug-ins.
package research.ch.cern.unicos.utilities;

import java.io.File;
import java.nio.file.Files;
import java.util.logging.Level;

import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.userreport.UserReportGenerator;

/**
 * Stand-in for the host's output file writer: writes a generated text, creating its folder.
 */
public class WriteOutputFile {

  public static int WriteFile(String path, String text) {
    return WriteFile(path, text, "UTF-8");
  }

  public static int WriteXmlFile(String path, String text) {
    return WriteFile(path, text, "UTF-8");
  }

  /**
   * Writes the text in the encoding.
   *
   * @return the number of lines written, -1 when the file could not be written
   */
  public static int WriteFile(String path, String text, String encoding) {
    try {
      File file = new File(path).getAbsoluteFile();
      file.getParentFile().mkdirs();
      Files.write(file.toPath(), text.getBytes(encoding));
      return text.isEmpty() ? 0 : text.split("\r?\n").length;
    } catch (Exception e) {
      UABLogger.getLogger("UABLogger").log(Level.SEVERE, "Unable to write the file " + path + ": " + e,
          UserReportGenerator.type.PROGRAM);
      return -1;
    }
  }
}
