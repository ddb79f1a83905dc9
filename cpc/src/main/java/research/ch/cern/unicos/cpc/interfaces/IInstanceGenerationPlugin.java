package research.ch.cern.unicos.cpc.interfaces;

import research.ch.cern.unicos.utilities.IPLCMemoryMapper;

/**
 * The callbacks that the instance code templates of a PLC generator use.
 * <p>
 * The Unity-only callbacks have an empty body here, so a generator without those sections
 * (S7CodeGenerator) ignores them.
 */
public interface IInstanceGenerationPlugin {

  /**
   * @return the PLC memory mapper used by the plugin
   */
  IPLCMemoryMapper getPLCMemoryMapper();

  /**
   * @param deviceElement the pin alias "&lt;instance&gt;_&lt;pin&gt;"
   * @return the PLC address of the pin
   */
  String computeAddress(String deviceElement);

  /**
   * Adds a line of instance code.
   *
   * @param theText the line
   */
  void writeInstanceInfo(String theText);

  /**
   * Adds a line of information to the IO commissioning file.
   *
   * @param theText the line
   */
  void writeCommissioningInfo(String theText);

  /**
   * @return the file the instances are generated into, null when the generator has none
   */
  default String getTargetLocation() {
    return null;
  }

  default void writeHeader(String theText) {
  }

  default void writeFooter(String theText) {
  }

  default void writeVariable(String theText) {
  }

  default void writeVariableHeader(String theText) {
  }

  default void writeVariableFooter(String theText) {
  }

  default void writeMappedVariableHeader(String theText) {
  }

  default void writeMappedVariableFooter(String theText) {
  }

  default void writeLogicConfHeader(String theText) {
  }

  default void writeLogicConfFooter(String theText) {
  }

  default void writeResourceInfo(String theText) {
  }

  default void writeTaskDescHeader(String theText) {
  }

  default void writeTaskDescFooter(String theText) {
  }

  default void writeTaskDescInfo(String theText) {
  }
}
