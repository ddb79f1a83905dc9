/*
 * Runs the Unity logic generator plug-in through the launcher on a fresh copy of the example data
 * and checks the single Logic.xef it writes under Output/UnityLogic. The expected file lists the
 * PCOs, then each PCO's sections followed by those of its dependent devices, then the programs and
 * the variables. The other tests check that two runs give the same file and that no file is
 * written when no section is to be generated.
 */
package research.ch.cern.unicos.plugins.ulg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import research.ch.cern.unicos.core.Example;

class UnityLogicGeneratorTest {
  @TempDir
  Path dir;

  @Test
  void generatesTheLogicFileInSectionAndPcoOrder() throws Exception {
    Path config = Example.copy(dir).resolve("Schneider.xml");
    // Removes the separator after the templates folder. The dependency tree appends one, so the
    // templates must still be found and the run must end without errors.
    Example.edit(config, "Templates/UnityLogic/<", "Templates/UnityLogic<");
    String log = Example.run(config, UnityLogicGenerator.class);
    // The expected text below has 25 lines. The writer counts lines by splitting on line breaks,
    // so the final newline adds no line.
    assertTrue(log.contains("[INFO] PROGRAM: Total lines: 25, Written to: "));
    assertTrue(log.endsWith("errors: 0\n"));
    // Each section order rises by 500 per section type (511, 1011, 1511, 2011) and by one per PCO
    // (511 for PCO_01, 512 for PCO_02), and pcoOrder repeats the PCO's id.
    assertEquals("<FEFExchangeFile application=\"CoolingPlant\">\n"
        + "<PCO name=\"PCO_01\" id=\"101\"/>\n<PCO name=\"PCO_02\" id=\"102\"/>\n<sections>\n"
        + "<section name=\"PCO_01_PCO_Description\" order=\"511\" pcoOrder=\"101\"/>\n"
        + "<section name=\"PCO_01_PCO_Program\" order=\"1011\" pcoOrder=\"101\"/>\n"
        + "<section name=\"TT_101_DL_Program\" order=\"1511\" pcoOrder=\"101\"/>\n"
        + "<section name=\"TT_101_DL_Interlock\" order=\"2011\" pcoOrder=\"101\"/>\n"
        + "<section name=\"VLV_01_DL_Program\" order=\"1511\" pcoOrder=\"101\"/>\n"
        + "<section name=\"VLV_01_DL_Interlock\" order=\"2011\" pcoOrder=\"101\"/>\n"
        + "<section name=\"PCO_02_PCO_Description\" order=\"512\" pcoOrder=\"102\"/>\n"
        + "<section name=\"PCO_02_PCO_Program\" order=\"1012\" pcoOrder=\"102\"/>\n"
        + "<section name=\"VLV_02_DL_Program\" order=\"1512\" pcoOrder=\"102\"/>\n"
        + "<section name=\"VLV_02_DL_Interlock\" order=\"2012\" pcoOrder=\"102\"/>\n"
        + "</sections>\n<programs>\n"
        + "<program section=\"PCO_01_PCO_Program\">PCO_01_AuAuMoR := TRUE; (* user logic *)</program>\n"
        + "<program section=\"TT_101_DL\">TT_101_AuOnR := TRUE;</program>\n"
        + "<program section=\"VLV_01_DL\">VLV_01_AuOnR := TRUE;</program>\n"
        + "<program section=\"PCO_02_PCO_Program\">(* no user logic *)</program>\n"
        + "<program section=\"VLV_02_DL\">VLV_02_AuOnR := TRUE;</program>\n"
        + "</programs><dataBlock>\n<variables name=\"PCO_01_RunOSt\" typeName=\"BOOL\"/>\n"
        + "<variables name=\"PCO_02_RunOSt\" typeName=\"BOOL\"/>\n</dataBlock></FEFExchangeFile>\n",
        Files.readString(dir.resolve("Output/UnityLogic/Logic.xef")));
  }

  @Test
  void aSecondGenerationWritesTheSameFile() throws Exception {
    Path config = Example.copy(dir).resolve("Schneider.xml");
    // Inserts a writeVariable call on its own line just before the footer call, and puts the
    // captured leading whitespace back after it.
    Example.edit(dir.resolve("Templates/UnityLogic/Common/VersionNumbers_Template.py"), "(\\s*thePlugin.writeVariableFooter)",
        "\n        thePlugin.writeVariable('<variables name=\"Version\" typeName=\"INT\"/>')$1");
    Path logic = dir.resolve("Output/UnityLogic/Logic.xef");
    Example.run(config, UnityLogicGenerator.class);
    String first = Files.readString(logic);
    assertTrue(first.contains("<variables name=\"Version\""));
    Example.run(config, UnityLogicGenerator.class);
    // The second run must not write the added variable twice, and its file must not differ from
    // the first run's in any other way.
    assertEquals(first, Files.readString(logic));
  }

  @Test
  void noSelectedSectionWritesNoFile() throws Exception {
    Path config = Example.copy(dir).resolve("Schneider.xml");
    // Adds Generate false after every Template element that closes a PCO_ or DL_ section entry, so
    // no section is selected.
    Example.edit(config, "(_Template.py</Template>)(\\s*</(PCO|DL)_)", "$1<Generate>false</Generate>$2");
    String log = Example.run(config, UnityLogicGenerator.class);
    assertTrue(log.contains("[WARNING] PROGRAM: The logic file will not be generated (no sections selected)"));
    assertFalse(Files.exists(dir.resolve("Output/UnityLogic/Logic.xef")));
  }
}
