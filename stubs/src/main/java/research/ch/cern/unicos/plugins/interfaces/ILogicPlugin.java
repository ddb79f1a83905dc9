// Stand-in for the code generator host that loads the plug-ins; not part of the plug-ins.
package research.ch.cern.unicos.plugins.interfaces;

/**
 * Stand-in for the host's logic plug-in type.
 */
public interface ILogicPlugin {
  /** The file the logic is generated into. */
  String getTargetLocation();

  void writeHeader(String theHeader);
}
