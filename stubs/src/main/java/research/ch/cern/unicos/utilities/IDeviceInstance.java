// Stand-in for the code generator host that loads the plug-ins; not part of the plug-ins.
package research.ch.cern.unicos.utilities;

/**
 * Stand-in for the host's device instance of the specification.
 */
public interface IDeviceInstance {
  /** The value of the attribute "Family:Attribute", "" when the instance has none. */
  String getAttributeData(String attributePath);
}
