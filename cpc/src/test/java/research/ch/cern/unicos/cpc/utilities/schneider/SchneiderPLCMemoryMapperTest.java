/*
 * Checks the Schneider status mapping on the copied example: pins get %MW words in the order of
 * the device order file, event pins from 1000 and the others from 3000, and reordering that file
 * shifts them.
 */
package research.ch.cern.unicos.cpc.utilities.schneider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.core.Example;
import research.ch.cern.unicos.utilities.XMLInstancesFacade;

class SchneiderPLCMemoryMapperTest {
  @TempDir
  Path dir;

  private SchneiderPLCMemoryMapper mapper() throws Exception {
    // The configuration is loaded first because the mapper's constructor reads its PLC parameters
    // through CoreManager, and the example must already be in the folder.
    CoreManager.load(dir.resolve("Schneider.xml").toString());
    return new SchneiderPLCMemoryMapper(new XMLInstancesFacade(dir.resolve("Specification.xml").toString()));
  }

  @Test
  void mapsTheStatusPinsInDeviceOrder() throws Exception {
    Example.copy(dir);
    SchneiderPLCMemoryMapper mapper = mapper();
    assertEquals("%MW1000", mapper.computeAddress("VLV_01_StsReg01"));
    assertEquals("%MW1005", mapper.computeAddress("VLV_03_StsReg02"));
    assertEquals("%MW3004", mapper.computeAddress("VLV_03_OutOnOVSt"));
    assertEquals("%MW1007", mapper.computeAddress("TT_102_StsReg01"));
    assertEquals("%MW3012", mapper.computeAddress("TT_102_HFSt"));
    assertEquals("%MW3016", mapper.computeAddress("PCO_02_OpMoSt"));
    // An alias the mapper never filled throws instead of giving an address.
    assertThrows(Exception.class, () -> mapper.computeAddress("TT_101_IoErrorW"));
    assertEquals(3000, mapper.getFirstAnalogStatusAddress());
    // 1009 and 3017 mean that ten binary words (1000 to 1009) and eighteen analog words (3000 to
    // 3017) were handed out.
    assertEquals(1009, mapper.getLastBinaryStatusAddress());
    assertEquals(3017, mapper.getLastAnalogStatusAddress());
    assertEquals(10, mapper.getRecipeHeaderBufferSize());
    assertEquals(100, mapper.getRecipeBufferSize());
  }

  @Test
  void theDeviceOrderFileSetsTheOrder() throws Exception {
    Example.copy(dir);
    // The regex moves the OnOff line after every other device type, so the valves are numbered
    // last: TT_101 starts the binary zone and VLV_03_StsReg02 takes 1009, the last binary word.
    Example.edit(dir.resolve("ResourcesPackage.xml"), "(?s)  <DeviceType name=\"OnOff\"/>\n(.*)</ResourcesPackage>",
        "$1  <DeviceType name=\"OnOff\"/>\n</ResourcesPackage>");
    SchneiderPLCMemoryMapper mapper = mapper();
    assertEquals("%MW1000", mapper.computeAddress("TT_101_StsReg01"));
    assertEquals("%MW1009", mapper.computeAddress("VLV_03_StsReg02"));
  }
}
