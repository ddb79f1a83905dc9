package research.ch.cern.unicos.cpc.interfaces;

import research.ch.cern.unicos.utilities.IPLCMemoryMapper;

/**
 * The callbacks that the instance DB templates of a SCADA generator use.
 */
public interface ISCADAPlugin {

  /**
   * @return the PLC memory mapper used by the plugin
   */
  IPLCMemoryMapper getPLCMemoryMapper();

  /**
   * @param deviceAlias the pin alias "&lt;instance&gt;_&lt;pin&gt;"
   * @return the PLC address of the pin
   */
  String computeAddress(String deviceAlias);

  /**
   * @param resource the name of a PLC resource
   * @return its address, null when there is none
   */
  String getResourceAddress(String resource);

  /**
   * Adds a line to the instances section.
   *
   * @param theInstanceData the line
   */
  void writeInstanceInfo(String theInstanceData);

  /**
   * @return the location of the DB file
   */
  String getDBTargetLocation();

  /**
   * Adds a line to the header section.
   *
   * @param theText the line
   */
  void writeDBHeader(String theText);

  /**
   * Adds a line to the PLC declarations section.
   *
   * @param thePlcDeclaration the line
   */
  void writePlcDeclaration(String thePlcDeclaration);

  /**
   * Adds a line to the delete statements section.
   *
   * @param theDeleteStatement the line
   */
  void writeDeleteStatement(String theDeleteStatement);
}
