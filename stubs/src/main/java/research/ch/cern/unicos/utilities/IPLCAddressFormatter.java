// Stand-in for the code generator host that loads the plug-ins; not part of the plug-ins.
package research.ch.cern.unicos.utilities;

/**
 * Stand-in for the host's plug-in specific address formatter.
 */
public interface IPLCAddressFormatter {
  String format(String address);
}
