/*
 * Checks the S7 helpers on the copied example: the prefix or DB name that s7db_id gives for
 * optimized and non-optimized types, target information read from a type definition, and
 * sampling-time groups.
 */
package research.ch.cern.unicos.cpc.utilities.siemens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.core.Example;
import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.XMLInstancesFacade;

class S7FunctionsTest {
  @TempDir
  Path dir;

  private IInstancesFacade specs() throws Exception {
    CoreManager.load(Example.copy(dir).resolve("Siemens.xml").toString());
    // S7Functions keeps its cache and specification in static fields, so they are cleared before
    // each test reads through them.
    S7Functions.initialize();
    return new XMLInstancesFacade(dir.resolve("Specification.xml").toString());
  }

  @Test
  void s7dbIdFollowsTheTypeOptimization() throws Exception {
    IInstancesFacade specs = specs();
    assertEquals("DB_AI_ManRequest.", S7Functions.s7db_id(specs, "TT_102"));
    assertEquals("DB_AI_ManRequest", S7Functions.s7db_id(specs, "TT_102", true));
    // OnOff is not optimized, so VLV_01 gets an empty prefix, and with the DB name requested its
    // own name comes back.
    assertEquals("", S7Functions.s7db_id(specs, "VLV_01", "AnalogInput, OnOff"));
    assertEquals("VLV_01", S7Functions.s7db_id(specs.getDeviceType("OnOff").getAllDeviceTypeInstances().get(0), true));
    // Searching only AnalogInput matches no type holding VLV_01, so the message quotes the type
    // list as given.
    Exception e = assertThrows(Exception.class, () -> S7Functions.s7db_id(specs, "VLV_01", "AnalogInput"));
    assertEquals("The instance VLV_01 is not found in the device types: AnalogInput", e.getMessage());
  }

  @Test
  void targetInformationIsReadFromTheDefinition() throws Exception {
    specs();
    assertEquals("500", S7Functions.getTargetDeviceInformationParam("LimitSize", "AnalogInput"));
    // The JXPath context is lenient, so a missing attribute gives null rather than an error.
    assertNull(S7Functions.getTargetDeviceInformationParam("Unknown", "AnalogInput"));
  }

  @Test
  void groupsFollowAscendingSamplingTimes() throws Exception {
    IInstancesFacade specs = specs();
    GroupAssigner groups = new GroupAssigner(specs);
    // Two distinct sampling times make two groups, sorted so that 0.5 s is group 1; three
    // instances carry one of them, and group 3 does not exist.
    assertEquals(2, groups.getGroupMaxNb());
    assertEquals(3, groups.getGroupComponentsNb(specs));
    assertEquals(0.5f, groups.getTsamp(1));
    assertEquals(1.0f, groups.getTsamp(2));
    assertThrows(Exception.class, () -> groups.getTsamp(3));
  }
}
