package research.ch.cern.unicos.cpc.plugins;

import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

import research.ch.cern.unicos.cpc.interfaces.ISCADAPlugin;
import research.ch.cern.unicos.cpc.utilities.schneider.SchneiderPLCMemoryMapper;
import research.ch.cern.unicos.cpc.utilities.siemens.SiemensPLCMemoryMapper;
import research.ch.cern.unicos.plugins.interfaces.AGenerationPlugin;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.userreport.UserReportGenerator;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.IPLCMemoryMapper;

/**
 * This class provides all the necessary methods for {@link ISCADAPlugin}
 * to use and write information to files.
 * <p>
 * It is a {@link AGenerationPlugin} and implements the interface {@link ISCADAPlugin}.
 * 
 */
public abstract class AScadaGenerator extends AGenerationPlugin implements ISCADAPlugin {

  /** Vector that will be used to generate the instances. **/
  protected Vector<String> theVectorBuffer_Instances = new Vector<String>();
  
  /** the PLC memory mapper. **/
  private IPLCMemoryMapper thePlcMemoryMapper;
  
  /**
   * Initializes the PLC memory mapper that will be used by the plugin.
   * <p>
   * The initialization depends on the type of PLC:
   * <ol>
   * <li>Schneider ({@code SchneiderPLCMemoryMapper })
   * <li>Siemens ({@code SiemensPLCMemoryMapper})
   * </ol>
   */
  protected void createPLCMemoryMapper() throws Exception{
    String thePlcManufacturer = super.getPlcManufacturer();
    
    // The match ignores case. An unrecognised manufacturer leaves the mapper unchanged, which is
    // null if it was never created.
    if ("Schneider".equalsIgnoreCase(thePlcManufacturer)){
      thePlcMemoryMapper = new SchneiderPLCMemoryMapper(super.getUnicosProject());
    }else if("Siemens".equalsIgnoreCase(thePlcManufacturer)){
      thePlcMemoryMapper = new SiemensPLCMemoryMapper(super.getUnicosProject(), getId());
    }
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public IPLCMemoryMapper getPLCMemoryMapper() {
    return thePlcMemoryMapper;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public String computeAddress(String deviceAlias) {
    String theAddress = "";
    try{
      theAddress = getPLCMemoryMapper().computeAddress(deviceAlias);  
    }catch(Exception e){
      // On failure, this returns "" rather than null and logs as a PROGRAM error.
      UABLogger.getLogger("UABLogger").log(Level.SEVERE, "Error in the addresses calculation: " + e.getMessage(), UserReportGenerator.type.PROGRAM);
      UABLogger.getLogger("UABLogger").log(Level.CONFIG, "Please check the configuration of the variables address mapping algorithm.",
                                                       UserReportGenerator.type.PROGRAM);
    }
    return theAddress;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public String getResourceAddress(String resource) {
    // Only Siemens mappers provide resource addresses. Every other manufacturer gets null.
    if ("SIEMENS".equalsIgnoreCase(getPlcManufacturer())) {
      return ((SiemensPLCMemoryMapper) getPLCMemoryMapper()).getResourceAddress(resource);
    }    
    return null;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void writeInstanceInfo(String theInstanceData) {
    // insertComment runs on the buffer before every instance line, so each added instance is
    // preceded by it.
    insertComment(this.theVectorBuffer_Instances);
    this.theVectorBuffer_Instances.add(theInstanceData);
    
  }
  
  /**
   * Prints the data that is displayed when  the plugin finishes the generation succesfully.
   * <p>
   * The information includes: 
   * <ol>
   * <li> The log location
   * <li>The number of objects generated per device type
   * <li>The output generation path
   * </ol>
   * 
   * @param theOutputDirectory the output generation path
   * @throws GenerationException error getting the absolute
   * path for the logs {@link AbsolutePathBuilder#getAbsolutePath(String)}
   */
  protected void writeGenerationResults(String theOutputDirectory) throws GenerationException{

    // Prepare the log information
    String logpath = AbsolutePathBuilder.getAbsolutePath("Log");
    
    // Insert the info into the log
    this.writeInfoInUABLog("------------------------------------------------------------------------");
    this.writeInfoInUABLog("Generation performed by " + System.getProperty("user.name") + " is completed. ");
    this.writeInfoInUABLog("The log file has been generated in: " + logpath);
    this.writeInfoInUABLog("The output files have been generated in: " + theOutputDirectory);
    
    // Display the generation results for each device type
    Map<String, Object> theTypeMap = super.getXMLConfig().getTechnicalParametersMap(this.getId() + ":UNICOSTypesToProcess");
   
    for (String theCurrentDeviceType : theTypeMap.keySet()) {
      // Types whose flag is not "true" are left out of the summary.
      if (Boolean.parseBoolean(theTypeMap.get(theCurrentDeviceType).toString())) {
        IDeviceType theDevice = super.getUnicosProject().getDeviceType(theCurrentDeviceType);
        int num = 0;
        // A type enabled in the configuration but absent from the project is reported with 0
        // objects.
        if (theDevice != null) {
          num = theDevice.getAllDeviceTypeInstances().size();
        }
        UABLogger.getLogger("UABLogger").log(Level.INFO, "\t" + theCurrentDeviceType + " objects: " + num, UserReportGenerator.type.PROGRAM);
      }
    }
  }
}
