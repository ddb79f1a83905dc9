// Stand-in for the code generator host that loads the plug-ins; not part of the plug-ins.
package research.ch.cern.unicos.utilities.dependencytree;

import java.util.ArrayList;

/**
 * Stand-in for the host's dependency tree of the logic plug-ins.
 */
public interface IDependencyTree {
  /** The PCOs in specification order. */
  ArrayList<Device> getPCODependencies();

  /** The section types in the order their templates run. */
  ArrayList<String> getTemplatesExecOrder();

  /** True when a section is to be generated. */
  boolean areSectionsSelected();
}
