// Stand-in for the code generator host that loads the plug-ins; not part of the plug-ins.
package research.ch.cern.unicos.parametershandling;

/**
 * Stand-in for the host's Siemens PLC declaration.
 */
public class SiemensPLC {
  private final String name;

  public SiemensPLC(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
