/*
 * Checks the Siemens mapper on the copied example: the ordered symbol resources with their
 * numbers, the DB addresses of pins, lookups by alias, DB name and resource name, free-address
 * checks, and the failure when the configured ranges are too small.
 */
package research.ch.cern.unicos.cpc.utilities.siemens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.core.Example;
import research.ch.cern.unicos.utilities.XMLInstancesFacade;

class SiemensPLCMemoryMapperTest {
  @TempDir
  Path dir;

  /** The mapper on the example data already copied into the folder. */
  private SiemensPLCMemoryMapper mapper() throws Exception {
    CoreManager.load(dir.resolve("Siemens.xml").toString());
    return new SiemensPLCMemoryMapper(new XMLInstancesFacade(dir.resolve("Specification.xml").toString()),
        "WinCCOAInstanceCodeGenerator");
  }

  @Test
  void mapsTheExampleSymbolsAndPins() throws Exception {
    Example.copy(dir);
    SiemensPLCMemoryMapper mapper = mapper();
    List<String> symbols = new ArrayList<String>();
    // Each resource is flattened to type, nature, number and associated number, with SFB appended,
    // so the whole allocation compares as one list.
    for (S7SymbolResource symbol : mapper.getSymbolResourcesVector()) {
      symbols.add(symbol.getTypeResource() + " " + symbol.getNature() + " " + symbol.getAddress() + " "
          + symbol.getAsociated_Address() + (symbol.isSFB() ? " SFB" : ""));
    }
    // After the fixed and user resources, DBs are numbered on from 43 to 59 across all types while
    // FBs and FCs keep their own sequences; AnalogInput instances get no instance DB of their own.
    assertEquals(List.of("TSPP_UNICOS FB 1 null", "TSPP_UNICOS_DB instance_DB 1 1", "CPC_GLOBAL_VARS global_DB 2 null",
        "CPC_INIT FUNCTION 1 null", "CPC_STATUS UDT 1 null", "CPC_EXT_FB FB 500 null", "CPC_EXT_DB instance_DB 500 500",
        "USER_FB FB 41 null", "USER_DB instance_DB 41 41", "USER_BRCV_DB instance_DB 42 13 SFB", "USER_FC FUNCTION 41 null",
        "CPC_FB_ONOFF FB 42 null", "VLV_01 instance_DB 43 42", "VLV_02 instance_DB 44 42", "VLV_03 instance_DB 45 42",
        "VLV_01_DL FUNCTION 42 null", "VLV_02_DL FUNCTION 43 null", "VLV_03_DL FUNCTION 44 null",
        "DB_ONOFF_ManRequest global_DB 46 null", "DB_bin_Status_ONOFF global_DB 47 null",
        "DB_ana_Status_ONOFF global_DB 48 null", "DB_Event_ONOFF global_DB 49 null",
        "CPC_FB_AI FB 43 null", "DB_AI_ManRequest global_DB 50 null", "DB_bin_Status_AI global_DB 51 null",
        "DB_ana_Status_AI global_DB 52 null", "DB_Event_AI global_DB 53 null",
        "CPC_FB_PCO FB 44 null", "PCO_01 instance_DB 54 44", "PCO_02 instance_DB 55 44",
        "DB_PCO_ManRequest global_DB 56 null", "DB_bin_Status_PCO global_DB 57 null", "DB_ana_Status_PCO global_DB 58 null",
        "DB_Event_PCO global_DB 59 null", "PCO_01_CL FUNCTION 45 null", "PCO_02_CL FUNCTION 46 null",
        "PCO_01_IL FUNCTION 47 null", "PCO_02_IL FUNCTION 48 null"), symbols);

    // Status pins sit in the type's bin_Status and ana_Status DBs (51 and 52 for AI), event pins
    // in DB_Event_AI (53) and MPosR in DB_AI_ManRequest (50).
    assertEquals("DB51.DBW2", mapper.computeAddress("TT_102_StsReg01"));
    assertEquals("DB53.DBD6", mapper.computeAddress("TT_102_EvStsReg01"));
    assertEquals("DB52.DBD12F", mapper.computeAddress("TT_102_HFSt"));
    assertEquals("DB50.DBD8F", mapper.computeAddress("TT_102_MPosR"));
    assertEquals("DB47.DBW6", mapper.computeAddress("VLV_02_StsReg02"));
    // An alias with no computed address gives an empty string here, while getAddress below throws
    // for one.
    assertEquals("", mapper.computeAddress("TT_103_StsReg01"));

    assertEquals("DB53.DBD6", mapper.computeEvRegAddress("AnalogInput", "TT_102_EvStsReg01"));
    assertEquals("DB53.DBD6", mapper.getAddress("TT_102_EvStsReg01"));
    assertThrows(Exception.class, () -> mapper.getAddress("TT_101_EvStsReg01"));
    assertEquals(53, mapper.getDBAddress("DB_Event_AI"));
    assertThrows(Exception.class, () -> mapper.getDBAddress("DB_Event_XX"));
    // The lower-case name still finds CPC_FB_AI, whose number 43 comes back as a string.
    assertEquals("43", mapper.getResourceAddress("cpc_fb_ai"));
  }

  @Test
  void eachStructMemberIsSizedByItsOwnType() throws Exception {
    Example.copy(dir);
    // A communicated STRUCT with a WORD and a REAL member is inserted just before MPosR in the
    // AnalogInput definition, and STRUCT gets a size in the configuration.
    Example.edit(dir.resolve("DeviceTypes/AnalogInput.xml"), "(<attribute><attributeName>MPosR)",
        "<attribute><attributeName>MSet</attributeName><primitiveType>STRUCT</primitiveType><isCommunicated>true</isCommunicated>"
        + "<attribute><attributeName>MSetW</attributeName><primitiveType>WORD</primitiveType></attribute>"
        + "<attribute><attributeName>MSetR</attributeName><primitiveType>REAL</primitiveType></attribute></attribute>$1");
    Example.edit(dir.resolve("Siemens.xml"), "<REAL>4</REAL>", "<REAL>4</REAL><STRUCT>6</STRUCT>");
    SiemensPLCMemoryMapper mapper = mapper();
    // The WORD member takes DBW14, the REAL member DBD16F two bytes on, and MPosR follows four
    // bytes later at 20 instead of 8.
    assertEquals("DB50.DBW14", mapper.computeAddress("TT_102_MSetW"));
    assertEquals("DB50.DBD16F", mapper.computeAddress("TT_102_MSetR"));
    assertEquals("DB50.DBD20F", mapper.computeAddress("TT_102_MPosR"));
  }

  @Test
  void anAddressIsFreeOutsideBothRanges() throws Exception {
    Example.copy(dir);
    SiemensPLCMemoryMapper mapper = mapper();
    // FB 44 is CPC_FB_PCO and DB 500 is CPC_EXT_DB, so both are taken, while no FB 45 or FC 500
    // appears in the list.
    assertFalse(mapper.isAddressFree("FB", "X", 44));
    assertTrue(mapper.isAddressFree("FB", "X", 45));
    assertFalse(mapper.isAddressFree("DB", "X", 500));
    assertTrue(mapper.isAddressFree("FC", "X", 500));
    // A symbol nature such as global_DB throws when given as the kind.
    assertThrows(Exception.class, () -> mapper.isAddressFree("global_DB", "X", 1));
  }

  @Test
  void theRangesMayNotMeet() throws Exception {
    Example.copy(dir);
    // Lowering LastUNICOSExtended from 500 to 44 makes construction fail for lack of room for the
    // FB resources.
    Example.edit(dir.resolve("Siemens.xml"), "<LastUNICOSExtended>500", "<LastUNICOSExtended>44");
    Exception e = assertThrows(Exception.class, () -> mapper());
    assertEquals("There is not enough PLC memory to store the FB resources.", e.getMessage());
  }
}
