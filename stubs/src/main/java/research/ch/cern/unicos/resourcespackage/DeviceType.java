// Stand-in for the code generator host that loads the plug-ins; not part of the plug-ins.
package research.ch.cern.unicos.resourcespackage;

/**
 * Stand-in for the host's device type entry of the resources package.
 */
public class DeviceType {
  private final String name;

  public DeviceType(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
