/*
 * Runs the S7 code generator on the copied example and checks its output files: symbol table, type
 * sources, groups, communication, recipes, commissioning sheet and TSPP block, plus folders
 * without a trailing separator, a redundant PLC, an oversize recipe buffer and a type without
 * instances.
 */
package research.ch.cern.unicos.plugins.s7cg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import research.ch.cern.unicos.core.Example;

class S7CodeGeneratorTest {
  @TempDir
  Path dir;

  private String output(String file) throws Exception {
    return Files.readString(dir.resolve("Output/S7/" + file));
  }

  @Test
  void generatesTheExampleFiles() throws Exception {
    String log = Example.run(Example.copy(dir).resolve("Siemens.xml"), S7CodeGenerator.class);
    assertTrue(log.endsWith("errors: 0\n"));
    String symbols = output("Symbol.sdf");
    // Symbol lines are compared with their exact padding, so the column spacing of each line
    // matters.
    assertTrue(symbols.startsWith("\"BRCV                 \",\"SFB 13\",\"SFB 13\",\"Block receive\"\n"));
    assertTrue(symbols.contains("\"BSEND                   \",\"SFB     12  \",\"SFB      12 \",\"\"\n"));
    assertTrue(symbols.contains("\"USER_BRCV_DB\",\"DB      42\", \"SFB      13\", \"Receive data\"\n"));
    assertTrue(symbols.contains("\"DB_Event_AI\",\"DB      53\", \"DB      53\", \"Events\"\n"));
    assertTrue(symbols.contains("\"PCO_02_IL\",\"FC      48\", \"FC      48\", \"Logic section\"\n"));
    assertTrue(symbols.endsWith("\"FIX_FLAG                 \",\"M      20.1\", \"BOOL\",\"Fixed flag\"\n"));
    // The numbers echo the mapper's allocation in the example: TT_102 goes through
    // DB_AI_ManRequest, VLV_03 is DB45 and PCO_02_CL is FC46.
    assertTrue(output("AI.SCL").contains("CPC_FB_AI(Manreg01 := DB_AI_ManRequest.TT_102.ManReg01); // Air temperature\n"));
    assertTrue(output("ONOFF.SCL").contains("CPC_FB_ONOFF.VLV_03(); // DB45\n"));
    assertTrue(output("PCO.SCL").contains("CPC_FB_PCO.PCO_02(); PCO_02_CL(); // FC46\n"));
    // The whole file is compared: the two sampling groups of 0.5 s and 1.0 s appear as 500 and
    // 1000 milliseconds.
    assertEquals("// 2 sampling groups, 3 grouped devices, 9 status tables\nGROUP_1 := T#500MS;\nGROUP_2 := T#1000MS;\n",
        output("Groups.SCL"));
    assertTrue(output("Communication.SCL").contains("DB_ana_Status_AI: 8 bytes per instance"));
    assertTrue(output("Recipes.SCL").contains("Buffer : ARRAY[1..250] OF WORD;"));
    assertTrue(output("IOCommissioning.xml").startsWith("<?mso-application progid=\"Excel.Sheet\"?>\n<Workbook"));
    String tspp = output("CPC_TSPP_UNICOS.scl");
    // The example gives nine status tables, all sent at once, and a non-redundant PLC gets no
    // SYNC_PARTNER call and no REDUNDANT text.
    assertTrue(tspp.contains("MaxStatusTable      := 9;"));
    assertTrue(tspp.contains("MaxTableInOneSend := 9;"));
    assertTrue(tspp.contains("SEND                : BSEND; // Dynamic call"));
    assertTrue(tspp.contains("Redundant_PLC := FALSE;"));
    assertTrue(tspp.contains("ListEventSize := 2000;"));
    assertFalse(tspp.contains("SYNC_PARTNER") || tspp.contains("REDUNDANT"));
  }

  @Test
  void foldersWithoutATrailingSeparatorGetOne() throws Exception {
    Path config = Example.copy(dir).resolve("Siemens.xml");
    // Strips the trailing slash from the Templates and Output folder settings that end in S7/.
    Example.edit(config, "(Templates|Output)/S7/<", "$1/S7<");
    Files.createDirectories(dir.resolve("Output/S7"));
    assertTrue(Example.run(config, S7CodeGenerator.class).endsWith("errors: 0\n"));
    assertTrue(output("Recipes.SCL").contains("Buffer : ARRAY[1..250] OF WORD;"));
    assertTrue(output("IOCommissioning.xml").startsWith("<?mso-application"));
    assertTrue(Files.exists(dir.resolve("Output/S7/Symbol.sdf")));
  }

  @Test
  void aRedundantPlcKeepsTheRedundantBlockAndSendsAtMost150Tables() throws Exception {
    Path config = Example.copy(dir).resolve("Siemens.xml");
    // The lower-case PLC type still counts as redundant; raising the header buffer to 10000 gives
    // 207 status tables, of which a single send takes at most 150.
    Example.edit(config, "<PLCType>S7-400</PLCType>", "<PLCType>s7-400h</PLCType>");
    Example.edit(config, "<HeaderBufferSize>100<", "<HeaderBufferSize>10000<");
    assertTrue(Example.run(config, S7CodeGenerator.class).endsWith("errors: 0\n"));
    String tspp = output("CPC_TSPP_UNICOS.scl");
    assertTrue(tspp.contains("MaxStatusTable      := 207;"));
    assertTrue(tspp.contains("MaxTableInOneSend := 150;"));
    assertTrue(tspp.contains("Redundant_PLC := TRUE;"));
    assertTrue(tspp.contains("    SYNC_PARTNER();"));
    assertFalse(tspp.contains("REDUNDANT"));
  }

  @Test
  void aRecipeBufferOver1000IsReported() throws Exception {
    Path config = Example.copy(dir).resolve("Siemens.xml");
    // A recipe buffer of 1200 is logged as severe and taken as 1000, and the status table count
    // stays at nine.
    Example.edit(config, "<BufferSize>250<", "<BufferSize>1200<");
    String log = Example.run(config, S7CodeGenerator.class);
    assertTrue(log.contains("[SEVERE] PROGRAM: The maximun buffer size allowed is 1000. BufferSize = 1000 has been taken"));
    assertTrue(output("CPC_TSPP_UNICOS.scl").contains("MaxStatusTable      := 9;"));
  }

  @Test
  void aSelectedTypeWithoutInstancesGetsNoFile() throws Exception {
    Example.copy(dir);
    // The lazy .*? empties only the OnOff element of the specification, so OnOff is still listed
    // but has no instances: it gets a warning and no ONOFF.SCL, while AI.SCL is still written.
    Example.edit(dir.resolve("Specification.xml"), "(?s)(<DeviceType name=\"OnOff\">).*?(</DeviceType>)", "$1$2");
    String log = Example.run(dir.resolve("Siemens.xml"), S7CodeGenerator.class);
    assertTrue(log.contains("[WARNING] DATA: The UNICOS type \"OnOff\" doesn't have instances and it will not be generated."));
    assertFalse(Files.exists(dir.resolve("Output/S7/ONOFF.SCL")));
    assertTrue(Files.exists(dir.resolve("Output/S7/AI.SCL")));
  }
}
