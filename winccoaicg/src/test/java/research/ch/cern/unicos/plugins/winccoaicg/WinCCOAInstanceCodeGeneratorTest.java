/*
 * Runs the WinCC OA instance code generator end to end on an example project copied into a
 * temporary folder, then checks the instance DB text it writes. The helper runs a given config,
 * requires a log that reports three OnOff objects and zero errors, and returns the output file.
 * The tests compare the full Schneider output and key Siemens lines, and check the severe messages
 * logged for a missing rules file and for empty parameters.
 */
package research.ch.cern.unicos.plugins.winccoaicg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import research.ch.cern.unicos.core.Example;

class WinCCOAInstanceCodeGeneratorTest {
  /**
   * Fresh for each test, and each test copies the example into it, so the edits and deletions made
   * by one test never reach another.
   */
  @TempDir
  Path dir;

  private String generate(String config) throws Exception {
    String log = Example.run(Example.copy(dir).resolve(config), WinCCOAInstanceCodeGenerator.class);
    assertTrue(log.contains("[INFO] PROGRAM: \tOnOff objects: 3\n"));
    assertTrue(log.endsWith("errors: 0\n"));
    return Files.readString(dir.resolve("Output/WinCCOA/InstanceDB.txt"), Charset.forName("windows-1252"));
  }

  @Test
  void writesTheSchneiderDB() throws Exception {
    // The DELETE lines come first, then the PLC line, then the objects grouped by type. VLV_03's
    // second field holds only its own name, while the other valves also list a PCO.
    assertEquals("# WinCC OA instance DB of CoolingPlant\n"
        + "DELETE;ProcessControlObject;\nDELETE;AnalogInput;\nDELETE;OnOff;\n"
        + "PLC;PLC_UNITY;Schneider;Premium;recipes 10/100 words, timeout 60 s;\n"
        + "ProcessControlObject;PCO_01;%MW3014;\nProcessControlObject;PCO_02;%MW3016;\n"
        + "AnalogInput;TT_101;Cooling temperature;\u00b0C;%MW1006;%MW3006;\n"
        + "AnalogInput;TT_102;TT_102;\u00b0C;%MW1007;%MW3010;\n"
        + "OnOff;VLV_01;VLV_01,PCO_01;%MW1000;\nOnOff;VLV_02;VLV_02,PCO_02;%MW1002;\nOnOff;VLV_03;VLV_03;%MW1004;\n",
        generate("Schneider.xml"));
  }

  @Test
  void writesTheSiemensDBWithFullAddresses() throws Exception {
    String db = generate("Siemens.xml");
    // Siemens addresses are full DB references such as DB51.DBW2, unlike the %MW words used for
    // Schneider.
    assertTrue(db.contains("PLC;PLC_S7;Siemens;S7-400;TSPP DB1;\n"));
    assertTrue(db.contains("AnalogInput;TT_102;TT_102;\u00b0C;DB51.DBW2;DB52.DBD8F;\n"));
    assertTrue(db.endsWith("OnOff;VLV_03;VLV_03;DB47.DBW8;\n"));
  }

  @Test
  void theApplicationGeneralRulesFileIsMandatory() throws Exception {
    Path config = Example.copy(dir).resolve("Schneider.xml");
    // The missing file is checked first; the edit below then empties the parameter so the second
    // message can be checked.
    Files.delete(dir.resolve("Templates/WinCCOA/ApplicationGeneralSchneider_Template.py"));
    String log = Example.run(config, WinCCOAInstanceCodeGenerator.class);
    assertTrue(log.contains("[SEVERE] PROGRAM: The application general DB rules file does not exist.\n"));
    Example.edit(config, ">ApplicationGeneralSchneider_Template.py<", "><");
    log = Example.run(config, WinCCOAInstanceCodeGenerator.class);
    assertTrue(log.contains("[SEVERE] PROGRAM: The application general DB rules parameter must not be empty: "
        + "WinCCOAInstanceCodeGenerator:Templates:DBFile:ApplicationGeneralSchneider\n"));
    // Neither failing run writes the DB file.
    assertFalse(Files.exists(dir.resolve("Output/WinCCOA/InstanceDB.txt")));
  }

  @Test
  void anEmptyOutputFolderWritesNothing() throws Exception {
    Path config = Example.copy(dir).resolve("Schneider.xml");
    Example.edit(config, ">Output/WinCCOA<", "><");
    String log = Example.run(config, WinCCOAInstanceCodeGenerator.class);
    assertTrue(log.contains("[SEVERE] PROGRAM: The output folder parameter must not be empty: "
        + "WinCCOAInstanceCodeGenerator:OutputParameters:OutputFolder\n"));
    // With an empty folder the path would resolve to the project root, so the file's absence is
    // checked there.
    assertFalse(Files.exists(dir.resolve("InstanceDB.txt")));
  }
}
