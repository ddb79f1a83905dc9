// Stand-in for the code generator host that loads the plug-ins; not part of the plug-ins.
package research.ch.cern.unicos.utilities.dependencytree;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's device of the dependency tree: a PCO with its sections and dependent
 * devices, or a dependent device with its dependent sections.
 */
public class Device {
  private final String deviceName;
  private final int id;
  final ArrayList<Section> sections = new ArrayList<Section>();
  final List<Device> dependentDevices = new ArrayList<Device>();
  final ArrayList<Section> dependentSections = new ArrayList<Section>();

  Device(String deviceName, int id) {
    this.deviceName = deviceName;
    this.id = id;
  }

  public String getDeviceName() {
    return deviceName;
  }

  /** The 1-based position of the instance in its device type. */
  public int getId() {
    return id;
  }

  public List<Section> getSections() {
    return sections;
  }

  public List<Device> getDependentDevices() {
    return dependentDevices;
  }

  public List<Section> getDependentSections() {
    return dependentSections;
  }
}
