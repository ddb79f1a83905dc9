// Stand-in for the code generator host that loads the plug-ins; not part of the plug-ins.
package research.ch.cern.unicos.utilities;

/**
 * Stand-in for the host's PLC memory mapper type: gives the PLC address of a device pin.
 */
public interface IPLCMemoryMapper {
  /** The address of the pin alias "&lt;instance&gt;_&lt;pin&gt;". */
  String computeAddress(String alias) throws Exception;
}
