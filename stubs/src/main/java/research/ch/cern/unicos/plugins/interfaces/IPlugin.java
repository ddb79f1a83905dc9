// Stand-in for the code generator host that loads the plug-ins; not part of the plug-ins.
package research.ch.cern.unicos.plugins.interfaces;

/**
 * Stand-in for the host's plug-in type: the host runs one generation through it.
 */
public interface IPlugin {
  void runGeneration();
}
