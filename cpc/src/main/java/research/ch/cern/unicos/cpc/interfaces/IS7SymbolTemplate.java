package research.ch.cern.unicos.cpc.interfaces;

/**
 * The callbacks that the S7 templates use for the symbol table.
 */
public interface IS7SymbolTemplate extends IInstanceGenerationPlugin {

  /**
   * Adds a line to the symbol table.
   *
   * @param theText the line
   */
  void writeSymbols(String theText);

  /**
   * @param resource the name of a PLC resource
   * @return its address, null when there is none
   */
  String getResourceAddress(String resource);
}
