// Stand-in for the code generator host that loads the plug-ins; not part of the plug-ins.
package research.ch.cern.unicos.utilities;

import java.util.Vector;

/**
 * Stand-in for the host's specification: the device types and their instances.
 */
public interface IInstancesFacade {
  /** The type of that name, null when the specification has none. */
  IDeviceType getDeviceType(String typeName);

  Vector<IDeviceType> getAllDeviceTypes();

  /** The instance named so among the comma-separated types (all types when empty), else null. */
  IDeviceInstance findInstanceByName(String deviceTypes, String name);
}
