/*
 * Runs the Unity code generator plug-in through the launcher on a fresh copy of the example data
 * and checks the console log and the files under Output/Unity. JUnit gives each test its own
 * folder, and Example.copy leaves out the example's output, so every file read was written by that
 * test's own runs. Example.run appends the error count to the log, so a clean run is checked with
 * endsWith("errors: 0\n").
 */
package research.ch.cern.unicos.plugins.ucg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import research.ch.cern.unicos.core.Example;

class UnityCodeGeneratorTest {
  @TempDir
  Path dir;

  /**
   * Files.readString throws when the generator did not write the file, so a missing output fails
   * the test here.
   */
  private String output(String file) throws Exception {
    return Files.readString(dir.resolve("Output/Unity/" + file));
  }

  @Test
  void generatesTheExampleFiles() throws Exception {
    String log = Example.run(Example.copy(dir).resolve("Schneider.xml"), UnityCodeGenerator.class);
    assertTrue(log.contains("[INFO] PROGRAM: Binary status zone: %MW1000 to %MW1009\n"));
    assertTrue(log.endsWith("errors: 0\n"));
    // Each AnalogInput instance gets one status word in the binary zone (%MW1006, then %MW1007)
    // and a REAL position; the two positions are four words apart (%MW3006, then %MW3010).
    assertEquals("<VariablesExchangeFile type=\"AnalogInput\">\n"
        + "<version application=\"CoolingPlant\" plc=\"Premium\"/>\n"
        + "<FBInstance name=\"TT_101\" type=\"CPC_FB_AI\"/>\n<FBInstance name=\"TT_102\" type=\"CPC_FB_AI\"/>\n<dataBlock>\n"
        + "<variables name=\"TT_101_StsReg01\" typeName=\"WORD\" topologicalAddress=\"%MW1006\"/>\n"
        + "<variables name=\"TT_101_PosSt\" typeName=\"REAL\" topologicalAddress=\"%MW3006\"/>\n"
        + "<variables name=\"TT_102_StsReg01\" typeName=\"WORD\" topologicalAddress=\"%MW1007\"/>\n"
        + "<variables name=\"TT_102_PosSt\" typeName=\"REAL\" topologicalAddress=\"%MW3010\"/>\n"
        + "</dataBlock>\n</VariablesExchangeFile><!-- AnalogInput -->\n", output("Instances1.xsy"));
    String second = output("Instances2.xsy");
    assertTrue(second.startsWith("<VariablesExchangeFile type=\"ProcessControlObject\">\n<logicConf>\n<resource name=\"VLV_01_DL\"/>\n"));
    assertTrue(second.contains("<task name=\"PCO_02\" period=\"0.5\"/>\n</tasks>\n</logicConf>\n<FBInstance name=\"VLV_01\""));
    assertTrue(second.endsWith("</dataBlock>\n</VariablesExchangeFile><!-- ProcessControlObject -->\n"));
    // Instances2 holds only the ProcessControlObject type, so an AnalogInput device must not
    // appear in it.
    assertFalse(second.contains("TT_101"));
    String mapped = output("MappedVariables.xsy");
    assertTrue(mapped.startsWith("<MappedVariables>\n<dataBlock>\n<variables name=\"TT_101_StsReg01\""));
    assertTrue(mapped.contains("topologicalAddress=\"%MW3016\"/>\n</dataBlock>\n</MappedVariables>\n"));
    String communication = output("Communication.xst");
    // The last binary address matches the end of the zone logged above, and lastAnalog %MW3017 is
    // one word past the last mapped address %MW3016.
    assertTrue(communication.contains("SEND_STATUS(lastBinary := %MW1009, firstAnalog := %MW3000, lastAnalog := %MW3017);"));
    assertTrue(communication.contains("<variables name=\"RecipeHeader\" typeName=\"ARRAY[1..10] OF WORD\"/>"));
    assertTrue(output("IOCommissioning.xml").contains("PCO_01"));
  }

  @Test
  void anExistingOutputFolderWithoutATrailingSeparatorGetsOne() throws Exception {
    Path config = Example.copy(dir).resolve("Schneider.xml");
    // Drops the separator after the output folder in the configuration. The folder is created
    // beforehand so the run meets an existing folder, and the files must still land inside
    // Output/Unity, not beside it.
    Example.edit(config, "Output/Unity/<", "Output/Unity<");
    Files.createDirectories(dir.resolve("Output/Unity"));
    assertTrue(Example.run(config, UnityCodeGenerator.class).endsWith("errors: 0\n"));
    assertTrue(output("Instances1.xsy").startsWith("<VariablesExchangeFile type=\"AnalogInput\">"));
    assertTrue(output("IOCommissioning.xml").contains("PCO_01"));
  }

  @Test
  void aSecondRunBacksUpAndNoSelectionWritesNothing() throws Exception {
    Path config = Example.copy(dir).resolve("Schneider.xml");
    Example.run(config, UnityCodeGenerator.class);
    // Overwrites the generated file so the backup can be told apart: the .bak from the next run
    // must hold this text, not the first run's output.
    Files.writeString(dir.resolve("Output/Unity/Instances2.xsy"), "old");
    Example.run(config, UnityCodeGenerator.class);
    assertEquals("old", output("Instances2.xsy.bak"));
    // Turns the flags of the three device types from true to false, which leaves no type selected.
    Example.edit(config, ">true</(AnalogInput|OnOff|ProcessControlObject)>", ">false</$1>");
    // The file is deleted first so that its absence afterwards shows the third run wrote nothing.
    Files.delete(dir.resolve("Output/Unity/Instances1.xsy"));
    String log = Example.run(config, UnityCodeGenerator.class);
    assertTrue(log.contains("[WARNING] PROGRAM: The instances file will not be generated (no device types selected)"));
    assertFalse(Files.exists(dir.resolve("Output/Unity/Instances1.xsy")));
  }
}
