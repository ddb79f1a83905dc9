package research.ch.cern.unicos.cpc.plugins;

import java.io.File;
import java.util.Vector;
import java.util.logging.Level;

import research.ch.cern.unicos.cpc.interfaces.IInstanceGenerationPlugin;
import research.ch.cern.unicos.cpc.utilities.schneider.SchneiderPLCMemoryMapper;
import research.ch.cern.unicos.plugins.interfaces.AGenerationPlugin;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.templateshandling.GenerationProcessor;
import research.ch.cern.unicos.userreport.UserReportGenerator;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.IPLCMemoryMapper;
import research.ch.cern.unicos.utilities.WriteOutputFile;
import research.ch.cern.unicos.utilities.XMLConfigMapper;

/**
 * This class provides all the necessary methods for {@link IInstanceGenerationPlugin}
 * to use and write information to files.
 * <p>
 * It is a {@link AGenerationPlugin} and implements the
 * {@link IInstanceGenerationPlugin} interface.
 * 
 */
public abstract class AInstanceGenerator extends AGenerationPlugin implements IInstanceGenerationPlugin {

  /**
   * Lines collected through writeCommissioningInfo. generateIOCommissioningFile clears this buffer
   * before running the template, so it only ever writes the lines added during that template run.
   */
  protected Vector<String> theVectorBuffer_IOCommissioning = new Vector<String>();
  
  /**
   * {@inheritDoc}
   */
  @Override
  public String computeAddress(String deviceElement) {
    // If the mapper fails, this returns null. The SCADA variant returns "" instead, so callers
    // must handle null here. A null mapper also ends up in the catch, as a NullPointerException.
    String theAddress = null;
    try{
      theAddress = getPLCMemoryMapper().computeAddress(deviceElement);
    }catch(Exception e){
      writeErrorInUABLog("Error in the addresses calculation: " + e.getMessage());
      writeConfigInUABLog("Please check the configuration of the variables address mapping algorithm.");
    }
    return theAddress;
  }
  
  /**
   * Gets the last binary status address of the PLC memory mapper used by this plugin.
   * <p>
   * This method is intended to be used only by Schneider plugins.<br>
   * The PLC memory mapper can't be null, and must be a {@link SchneiderPLCMemoryMapper}.<br>
   * If the mapper is null a {@link GenerationException} will be thrown with the message:<br>
   * &nbsp;&nbsp;&nbsp; <i>Error trying to get the last binary status address: the
   * PLC memory mapper has not been initialized.</i><br>
   * If the mapper is not an instance of {@link SchneiderPLCMemoryMapper} a
   * {@link GenerationException} will be thrown with the message: <i>The PLC memory
   * mapper is not an instance of SchneiderPLCMemoryMapper.</i>
   * 
   * @return The last binary status address
   * @throws GenerationException the PLC memory mapper has not been initialized or
   * is not a {@link SchneiderPLCMemoryMapper}
   */
  public String getLastBinaryStatusAddress() throws GenerationException{
    IPLCMemoryMapper thePLCMemoryMapper = getPLCMemoryMapper();
    if(thePLCMemoryMapper == null){
      throw new GenerationException("Error trying to get the last binary status address: the " +
          "PLC memory mapper has not been initialized.");
    }
    // The first/last status address getters exist only on the Schneider mapper. Any other mapper
    // type is rejected rather than cast.
    if(!(thePLCMemoryMapper instanceof SchneiderPLCMemoryMapper)){
      throw new GenerationException("The PLC memory mapper is not an instance of SchneiderPLCMemoryMapper.",
                                    "The method getLastBinaryStatusAddress() can't be invoked in this PLC memory mapper.");      
    }
    
    // The mapper's value is returned as its toString() form, so templates receive a String, not a
    // number.
    return ((SchneiderPLCMemoryMapper) thePLCMemoryMapper).getLastBinaryStatusAddress().toString();          
  }
  
  /**
   * Gets the last analog status address of the PLC memory mapper used by this plugin.
   * <p>
   * This method is intended to be used only by Schneider plugins.<br>
   * The PLC memory mapper can't be null, and must be a {@link SchneiderPLCMemoryMapper}.<br>
   * If the mapper is null a {@link GenerationException} will be thrown with the message:<br>
   * &nbsp;&nbsp;&nbsp; <i>Error trying to get the last analog status address: the
   * PLC memory mapper has not been initialized.</i><br>
   * If the mapper is not an instance of {@link SchneiderPLCMemoryMapper} a
   * {@link GenerationException} will be thrown with the message: <i>The PLC memory
   * mapper is not an instance of SchneiderPLCMemoryMapper.</i>
   * 
   * @return The last analog status address
   * @throws GenerationException the PLC memory mapper has not been initialized or
   * is not a {@link SchneiderPLCMemoryMapper}
   */
  public String getLastAnalogStatusAddress() throws GenerationException{
    IPLCMemoryMapper thePLCMemoryMapper = getPLCMemoryMapper();
    if(thePLCMemoryMapper == null){
      throw new GenerationException("Error trying to get the last analog status address: the " +
          "PLC memory mapper has not been initialized.");
    }
    if(!(thePLCMemoryMapper instanceof SchneiderPLCMemoryMapper)){
      throw new GenerationException("The PLC memory mapper is not an instance of SchneiderPLCMemoryMapper.",
                                    "The method getLastAnalogStatusAddress() can't be invoked in this PLC memory mapper.");      
    }
    
    return ((SchneiderPLCMemoryMapper) thePLCMemoryMapper).getLastAnalogStatusAddress().toString();         
  }
  
  /**
   * Gets the first analog status address of the PLC memory mapper used by this plugin.
   * <p>
   * This method is intended to be used only by Schneider plugins.<br>
   * The PLC memory mapper can't be null, and must be a {@link SchneiderPLCMemoryMapper}.<br>
   * If the mapper is null a {@link GenerationException} will be thrown with the message:<br>
   * &nbsp;&nbsp;&nbsp; <i>Error trying to get the first analog status address: the
   * PLC memory mapper has not been initialized.</i><br>
   * If the mapper is not an instance of {@link SchneiderPLCMemoryMapper} a
   * {@link GenerationException} will be thrown with the message: <i>The PLC memory
   * mapper is not an instance of SchneiderPLCMemoryMapper.</i>
   * 
   * @return The first analog status address
   * @throws GenerationException the PLC memory mapper has not been initialized or
   * is not a {@link SchneiderPLCMemoryMapper}
   */
  public String getFirstAnalogStatusAddress() throws GenerationException{
    IPLCMemoryMapper thePLCMemoryMapper = getPLCMemoryMapper();
    if(thePLCMemoryMapper == null){
      throw new GenerationException("Error trying to get the first analog status address: the " +
          "PLC memory mapper has not been initialized.");
    }
    if(!(thePLCMemoryMapper instanceof SchneiderPLCMemoryMapper)){
      throw new GenerationException("The PLC memory mapper is not an instance of SchneiderPLCMemoryMapper.",
                                    "The method getFirstAnalogStatusAddress() can't be invoked in this PLC memory mapper.");      
    }
    
    return ((SchneiderPLCMemoryMapper) thePLCMemoryMapper).getFirstAnalogStatusAddress().toString();             
  }
  
  /**
   * Generates the "IO commissioning" file.
   * 
   * @throws Exception Unable to write the IO commissioning file.
   */
  protected void generateIOCommissioningFile() throws Exception {
    
    IInstancesFacade specs = super.getUnicosProject();
    
    // parseBoolean gives false for a missing value or anything other than "true" (case ignored).
    // In that case no file is produced.
    boolean generateCommissioningFile = Boolean.parseBoolean(getPluginParameter("GlobalFilesToProcess:IOCommissioning"));
    
    if (!generateCommissioningFile) {
      return;
    }
    
    // Outputs:
    String theOutputFolder=AbsolutePathBuilder.getTechnicalPathParameter(this.getId() + ":OutputParameters:OutputFolder");
    // A separator is appended unless the OutputFolder value already ends with one.
    if (!theOutputFolder.endsWith("\\") && !theOutputFolder.endsWith("/")) {
      theOutputFolder += File.separator;
    }
    String theOutputFile = theOutputFolder + getPluginParameter("OutputParameters:OutputIOCommissioning");
    
    // Templates:
    String templatePath = AbsolutePathBuilder.getApplicationPathParameter("IOCommissioning:CommissioningRules");
    File templateFile = new File(templatePath);
    
    // A missing rules file is logged and the method returns normally. The rest of the generation
    // still runs without a commissioning file.
    if (!templateFile.exists()) {
      writeInUABLog(Level.SEVERE, "Unable to find the IO Commissioning file: " + templatePath, UserReportGenerator.type.DATA);
      writeInUABLog(Level.CONFIG, "Check that the resource file exists.", UserReportGenerator.type.DATA);
      return;
    }
    
    // The buffer must be cleared before the template runs. Otherwise lines from an earlier call
    // would be written again.
    theVectorBuffer_IOCommissioning.clear();
    
    writeInfoInUABLog("Processing the Jython script of the IOCommissioning file");
    // While the Jython script runs, it fills theVectorBuffer_IOCommissioning through
    // writeCommissioningInfo. The buffer is only read after this call returns.
    GenerationProcessor.getInstance().processUnicosTemplate(templateFile, "IOCommissioning", new Object[] { specs });
    
    StringBuilder outputString = new StringBuilder();
    // This processing instruction makes the XML open as an Excel spreadsheet. It must come before
    // the buffered lines.
    outputString.append("<?mso-application progid=\"Excel.Sheet\"?>\n");
    this.processBuffer(theVectorBuffer_IOCommissioning, outputString);
    
    WriteOutputFile.WriteXmlFile(theOutputFile,outputString.toString());
  }
  
  /**
   * Generates the Recipe Buffers if enabled.
   * <p>
   * This method will generate the Recipe Buffers template (specified in the
   * technical parameters) if the {@code GenerateBuffers} PLC parameter
   * in the .xml configuration file is {@code true}.<br>
   * The buffers are only generated if the PLC memory mapper is an instance of
   * the {@link SchneiderPLCMemoryMapper}; otherwise nothing is generated.
   * 
   * @throws GenerationException error getting the template path
   */
  protected void generateRecipeBuffers() throws GenerationException {
    XMLConfigMapper config = super.getXMLConfig();
    // parseBoolean treats a missing or non-"true" GenerateBuffers value as false.
    boolean generateRecipeBufferFile = Boolean.parseBoolean(config.getPLCParameter("RecipeParameters:GenerateBuffers"));

    if (!generateRecipeBufferFile) {
      return;
    }

    // Templates:
    String templatePath = AbsolutePathBuilder.getTechnicalPathParameter(this.getId() + ":Templates:RecipeBufferTemplate");
    File templateFile = new File(templatePath);

    // As with the commissioning file, a missing template is only logged; nothing is thrown.
    if (!templateFile.exists()) {
      writeInUABLog(Level.SEVERE, "Unable to find the Recipe Buffer template file: " + templatePath, UserReportGenerator.type.DATA);
      writeInUABLog(Level.CONFIG, "Check that the resource file exists.", UserReportGenerator.type.DATA);
      return;
    }
    
    writeInfoInUABLog("Execution of Recipe Buffers template");
    
    IPLCMemoryMapper plcMemoryMapper = getPLCMemoryMapper();
    String headerBufferSize;
    String bufferSize;
    String timeout;
    // For any mapper that is not Schneider, including null, the template is never processed. The
    // info line above is still logged.
    if (plcMemoryMapper instanceof SchneiderPLCMemoryMapper) {
      headerBufferSize = ((SchneiderPLCMemoryMapper) plcMemoryMapper).getRecipeHeaderBufferSize().toString();
      bufferSize = ((SchneiderPLCMemoryMapper) plcMemoryMapper).getRecipeBufferSize().toString();
      timeout = config.getPLCParameter("RecipeParameters:ActivationTimeout");
      // The template receives the header size, buffer size and timeout in this order, all as
      // Strings.
      GenerationProcessor.getInstance().processUnicosTemplate(templateFile, "RecipeBuffer", new Object[] { headerBufferSize, bufferSize, timeout });
    }
  }

  /**
   * Adds a line of information to the IO commissioning buffer.
   * 
   * @param theText the string
   */
  public void writeCommissioningInfo(String theText) {
    theVectorBuffer_IOCommissioning.add(theText); 
  }
}
