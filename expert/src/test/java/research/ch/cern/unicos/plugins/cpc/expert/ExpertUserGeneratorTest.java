/*
 * Runs the expert user generator on the copied example and checks the files its listed templates
 * write, then a run with an empty template list.
 */
package research.ch.cern.unicos.plugins.cpc.expert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import research.ch.cern.unicos.core.Example;

class ExpertUserGeneratorTest {
  @TempDir
  Path dir;

  @Test
  void everyListedTemplateWritesItsFile() throws Exception {
    String log = Example.run(Example.copy(dir).resolve("Siemens.xml"), ExpertUserGenerator.class);
    assertTrue(log.endsWith("errors: 0\n"));
    // get(2) reads the third line of each output file.
    assertEquals("OnOff (3): VLV_01, VLV_02, VLV_03",
        Files.readAllLines(dir.resolve("Output/Expert/InstanceList.txt")).get(2));
    assertEquals("PLC type: S7-400", Files.readAllLines(dir.resolve("Output/Expert/PLCSummary.txt")).get(2));
  }

  @Test
  void anEmptyTemplateListRunsNothing() throws Exception {
    Path config = Example.copy(dir).resolve("Siemens.xml");
    // The (?s) flag lets the pattern span lines, so the whole list becomes an empty element; the
    // run then only warns and creates no Output/Expert folder.
    Example.edit(config, "(?s)<TemplatesToProcess>.*</TemplatesToProcess>", "<TemplatesToProcess/>");
    String log = Example.run(config, ExpertUserGenerator.class);
    assertTrue(log.contains("[WARNING] PROGRAM: There are no selected files to process."));
    assertFalse(Files.exists(dir.resolve("Output/Expert")));
  }
}
