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
