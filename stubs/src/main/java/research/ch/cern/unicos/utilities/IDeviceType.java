// Stand-in for the code generator host that loads the plug-ins; not part of the plug-ins.
package research.ch.cern.unicos.utilities;

import java.util.Vector;

/**
 * Stand-in for the host's device type of the specification.
 */
public interface IDeviceType {
  String getDeviceTypeName();

  Vector<IDeviceInstance> getAllDeviceTypeInstances();
}
