/*
 * Builds a PLC project's instance files, mapped-variables file and communication file by running
 * device-type and global templates and collecting their text. generate() drives one run: it resets
 * the buffers, rereads the plug-in configuration, creates the PLC memory mapper, and then produces
 * each output file in turn. While templates run, they call back into the write methods, which
 * append text to named Vector buffers. Each output file is assembled by concatenating a fixed
 * sequence of buffers and writing the result as one XML file. Header and footer buffers accept
 * only the first text of a run because of the "dumped" flags, which clearBuffers resets.
 */
package research.ch.cern.unicos.plugins.ucg;

import java.io.File;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

import research.ch.cern.unicos.cpc.interfaces.IInstanceGenerationPlugin;
import research.ch.cern.unicos.cpc.plugins.AInstanceGenerator;
import research.ch.cern.unicos.cpc.utilities.schneider.SchneiderPLCMemoryMapper;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.plugins.interfaces.IPlugin;
import research.ch.cern.unicos.templateshandling.GenerationProcessor;
import research.ch.cern.unicos.templateshandling.TemplatesProcessor;
import research.ch.cern.unicos.userreport.GenerationLogWriter;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.IPLCMemoryMapper;
import research.ch.cern.unicos.utilities.WriteOutputFile;
import research.ch.cern.unicos.utilities.XMLConfigMapper;

/**
 * The generation processor receives this object as its output sink, so the write methods below are
 * the callbacks through which template text reaches the output files.
 */
public class UnityCodeGenerator extends AInstanceGenerator implements IInstanceGenerationPlugin
{
  /**
   * Also used as the prefix of the technical path parameters, because getId() returns it, as in
   * "UnityCodeGenerator:Templates:TemplatesFolder".
   */
  public static final String pluginId = "UnityCodeGenerator";
  
  /** Type name of the master **/
  private String theMasterType = null;
  
  private String templatesFolder;
  private String typeTemplatesSubfolder;
  private String globalTemplatesSubfolder;
  private String theOutputFolder;
  private String theOutputFilePath1;
  private String theOutputFilePath2;
  /**
   * Holds the instances file currently being built, so that getTargetLocation reports that file
   * while its templates run; it stays null until the first instances file starts.
   */
  private String currentTargetFile;
  private String theOutputMappedVariablesFilePath;
  private String theOutputCommFilePath;
  /**
   * Each buffer collects text pieces in call order, and a file's layout is set only by the order
   * in which the generate methods concatenate the buffers.
   */
  protected Vector<String> theVectorBuffer_Begin = new Vector<String>();
  protected Vector<String> theVectorBuffer_InstancesAndConv = new Vector<String>();
  protected Vector<String> theVectorBuffer_VariablesHeader = new Vector<String>();
  protected Vector<String> theVectorBuffer_Variables = new Vector<String>();
  protected Vector<String> theVectorBuffer_VariablesFooter = new Vector<String>();
  protected Vector<String> theVectorBuffer_MappedVariablesFileHeader = new Vector<String>();
  protected Vector<String> theVectorBuffer_MappedVariables = new Vector<String>();
  protected Vector<String> theVectorBuffer_MappedVariablesFileFooter = new Vector<String>();
  protected Vector<String> theVectorBuffer_End = new Vector<String>();
  protected Vector<String> theVectorBuffer_LogicConfHeader = new Vector<String>();
  protected Vector<String> theVectorBuffer_LogicConfFooter = new Vector<String>();
  protected Vector<String> theVectorBuffer_Resources = new Vector<String>();
  protected Vector<String> theVectorBuffer_TaskDescHeader = new Vector<String>();
  protected Vector<String> theVectorBuffer_TaskDescFooter = new Vector<String>();
  protected Vector<String> theVectorBuffer_TaskDesc = new Vector<String>();
  protected Vector<String> theVectorBuffer_CommFileHeader = new Vector<String>();
  protected Vector<String> theVectorBuffer_CommFileFooter = new Vector<String>();
  protected Vector<String> theVectorBuffer_CommFileProgram = new Vector<String>();
  protected Vector<String> theVectorBuffer_CommFileVariablesHeader = new Vector<String>();
  protected Vector<String> theVectorBuffer_CommFileVariablesFooter = new Vector<String>();
  protected Vector<String> theVectorBuffer_CommFileVariables = new Vector<String>();
  /**
   * Created anew by generate for each run; until then getPLCMemoryMapper returns null.
   */
  private IPLCMemoryMapper thePLCMemoryMapper;
  
  /**
   * Each flag lets its matching header or footer method keep only the first text of a run and
   * ignore later calls; clearBuffers resets all of them.
   */
  private boolean headerDumped = false;
  private boolean footerDumped = false;
  
  private boolean variablesHeaderDumped = false;
  private boolean variablesFooterDumped = false;
  
  private boolean mappedVariablesHeaderDumped = false;
  private boolean mappedVariablesFooterDumped = false;
  
  private boolean commFileHeaderDumped = false;
  private boolean commFileFooterDumped = false;
  private boolean commFileVariablesFooterDumped = false;
  private boolean commFileVariablesHeaderDumped = false;
  
  private XMLConfigMapper theXMLConfigMapper = null;
  private IInstancesFacade theUnicosProject = null;
  /**
   * Read from the "GlobalFilesToProcess" parameters; they decide whether the mapped-variables and
   * communication files are built and reported.
   */
  private boolean generateMappedVariables;
  private boolean generateCommFile;
  private String templatesPrefix;
  private GenerationProcessor theGenerationProcessor = null;

  public UnityCodeGenerator()
  {
    // Uses the shared GenerationProcessor singleton, so progress settings made through it apply to
    // the whole generation.
    theGenerationProcessor = GenerationProcessor.getInstance();
  }
  
  /**
   * Gets the shared instance of this plug-in, creating it on first use.
   * @return an instance of this plug-in.
   */
  public static IPlugin getPluginManager()
  {
    // Created lazily on the first call; later calls return the same object.
    if (mySelf == null)
      mySelf = new UnityCodeGenerator();
    return mySelf;
  }

  protected void reconnectConfiguration() throws Exception
  {
    // Runs at the start of every generate call, so configuration changes between runs take effect
    // without a new plug-in object.
    theXMLConfigMapper = super.getXMLConfig();
    theUnicosProject = super.getUnicosProject();
    
    // get master type from the configuration
    theMasterType = getPluginParameter("GeneralData:MasterType"); //$NON-NLS-1$

    // Get templates information for every type from the configuration
    templatesFolder = AbsolutePathBuilder.getTechnicalPathParameter(getId() + ":Templates:TemplatesFolder");  //$NON-NLS-1$
    typeTemplatesSubfolder = getPluginParameter("Templates:TypeRulesFolder"); //$NON-NLS-1$
    globalTemplatesSubfolder = getPluginParameter("Templates:GlobalRulesFolder"); //$NON-NLS-1$
    
    // All three template locations must be non-null and non-empty, because every template path is
    // built by plain string concatenation of them.
    if ( (null == templatesFolder) || (templatesFolder.equals("")) || //$NON-NLS-1$
          (null == typeTemplatesSubfolder) || (typeTemplatesSubfolder.equals("")) || //$NON-NLS-1$
          (null == globalTemplatesSubfolder) || (globalTemplatesSubfolder.equals("")) ) //$NON-NLS-1$
    {
      throw new GenerationException("The template folders for the code generation are not specified!", //$NON-NLS-1$
                                    "Please verify that the following plug-in parameters are not empty: '" + getId() + ":Templates:TemplatesFolder', '" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                    + getId() + ":Templates:TypeRulesFolder', '" + getId() + ":Templates:GlobalRulesFolder'"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    // Get Output Folder from the configuration
    theOutputFolder = AbsolutePathBuilder.getTechnicalPathParameter(getId() + ":OutputParameters:OutputFolder"); //$NON-NLS-1$
    // The output folder is created up front, with any missing parents, so that the backups and
    // file writes below have a target directory.
    File outputDir = new File(theOutputFolder);

    // If the directory does not exist create a new one
    if (outputDir.exists() == false)
    {
      outputDir.mkdirs();
    }
    // append a separator to the folder path unless it already ends with one
    if (!theOutputFolder.endsWith("\\") && !theOutputFolder.endsWith("/"))
    {
      // A trailing separator allows file names to be appended directly; for example, "out" becomes
      // "out/" on Unix, while "C:\gen\" is left unchanged.
      theOutputFolder = theOutputFolder + File.separator;
    }
    
    // check to see whether mapped variables are to be generated
    generateMappedVariables = Boolean.parseBoolean(getPluginParameter("GlobalFilesToProcess:MappedVariables"));
    // Boolean.parseBoolean yields true only for "true" in any letter case, so a missing or
    // misspelled parameter turns the file off.
    generateCommFile = Boolean.parseBoolean(getPluginParameter("GlobalFilesToProcess:Communication"));
    
    // Each path is the folder with its separator plus a configured name; for example, "out/" plus
    // "Inst1.xml" gives "out/Inst1.xml".
    theOutputFilePath1 = theOutputFolder + getPluginParameter("OutputParameters:OutputFile1"); //$NON-NLS-1$
    theOutputFilePath2 = theOutputFolder + getPluginParameter("OutputParameters:OutputFile2"); //$NON-NLS-1$
    theOutputMappedVariablesFilePath = theOutputFolder + getPluginParameter("OutputParameters:OutputMappedVariablesFile");
    theOutputCommFilePath = theOutputFolder + getPluginParameter("OutputParameters:OutputCommunicationFile");

    // The prefix selects template names; it is passed to the type-template processing and forms
    // the start of the communication template's file name.
    templatesPrefix = getPluginParameter("GeneralData:TemplatesPrefix");
  }

  /**
   * @throws Exception
   */
  protected void generate() throws Exception
  {
    // Buffers are cleared before the configuration is read, so a run that fails during
    // configuration cannot leave text from the previous run for the next one.
    super.initialize(true);
    clearBuffers();
    reconnectConfiguration();
    
    Map<String, Object> theTypeMap = getPluginParameterMap("UNICOSTypesToProcess"); //$NON-NLS-1$

    try
    {
      // A failure here is turned into a GenerationException with the cause's message, which stops
      // the run before any file is written.
      thePLCMemoryMapper = new SchneiderPLCMemoryMapper(theUnicosProject);
      GenerationLogWriter.write(resourcesConfig.getResourcesVersion(), theTypeMap, thePLCMemoryMapper);
    }
    catch (Exception e)
    {
      throw new GenerationException("Exception in the initialization of the SchneiderPLCMemoryMapper: " + e.getMessage());
    }
    
    // Progress runs from 45 to 80 percent across the two instances files, whose shares add up to
    // 35, and then steps to 85, 90 and 95 percent.
    setGenerationPercentage(45.0);
    try
    {
      generateInstancesFiles(theTypeMap);
      generateMappedVariablesFile();
      setGenerationPercentage(80.0);
      generateCommunicationFile();
      setGenerationPercentage(85.0);
      generateIOCommissioningFile();
      setGenerationPercentage(90.0);
      // Clearing here gives the post-process template empty buffers and reset header flags, after
      // all files have already been written from the filled buffers.
      clearBuffers();
      executePostProcessTemplate();
      setGenerationPercentage(95.0);
    }
    catch (SecurityException | IllegalArgumentException | NullPointerException e)
    {
      // These failures are only logged and are not rethrown; the errorsFound check below then
      // decides whether the results summary is written.
      writeErrorInUABLog("An unexpected error occured:" + e.getMessage());
    }
    catch (InterruptedException e)
    {
      // An interrupted run clears the interrupt state and returns at once, without writing a
      // mapping status or a summary.
      clearInterruptGeneration();
      return;
    }
    catch (GenerationException e)
    {
      // Rethrown unchanged, so that it does not fall into the generic Exception handler below and
      // get logged as a template-dialog error.
      throw e;
    }
    catch (Exception e)
    {
      writeErrorWithStackTrace("An error occured in the dialog with Jython scripts. See message below and take corrective actions.", e);
    }
    // The mapping status and the list of output paths are written only when the whole run recorded
    // no errors.
    if (!super.errorsFound())
    {
      ((SchneiderPLCMemoryMapper) thePLCMemoryMapper).writeMappingStatus(Level.INFO);
      writeGenerationResults();
    }
  }

  private void writeGenerationResults() throws Exception
  {
    super.writeGenerationResultsHeader();
    
    if (generateCommFile)
    {
      writeInfoInUABLog("Communication file generated in: " + (new File(theOutputCommFilePath).getAbsolutePath()) + ".");
    }
    writeInfoInUABLog("Instances files generated in: "); //$NON-NLS-1$
    writeInfoInUABLog((new File(theOutputFilePath1).getAbsolutePath()) + ".");
    writeInfoInUABLog((new File(theOutputFilePath2).getAbsolutePath()) + ".");
    
    if (generateMappedVariables)
    {
      writeInfoInUABLog("Mapped variables file generated in: " + (new File(theOutputMappedVariablesFilePath).getAbsolutePath()) + "."); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    // The IO commissioning flag is read straight from the parameter each time, rather than from a
    // field like the other two flags.
    if (Boolean.parseBoolean(getPluginParameter("GlobalFilesToProcess:IOCommissioning")))
    {
      writeInfoInUABLog("IO Commissioning file generated in: " + (new File(theOutputFolder + getPluginParameter("OutputParameters:OutputIOCommissioning")).getAbsolutePath()) + "."); //$NON-NLS-1$ //$NON-NLS-2$
    }
    super.writeGenerationResultsInstanceNumber();
  }

  /**
   * Generate files with mapped variables.
   * 
   * @throws InterruptedException
   */
  private void generateMappedVariablesFile() throws InterruptedException
  {
    // The mapped-variables file is skipped when it is turned off, and also when no device types
    // are selected, in which case a warning is logged.
    if(!generateMappedVariables)
    {
      return;
    }
    if (!super.areDeviceTypesSelected)
    {
      writeWarningInUABLog("The mapped variables file will not be generated (no device types selected)");
      return;
    }
    StringBuilder outputString = new StringBuilder();
    // The variables header and footer written for the instances files also wrap this file. The
    // mapped-variables buffer is never cleared between the two instances files, so it holds the
    // variables of both.
    processBuffer(theVectorBuffer_MappedVariablesFileHeader, outputString);
    processBuffer(theVectorBuffer_VariablesHeader, outputString);
    processBuffer(theVectorBuffer_MappedVariables, outputString);
    processBuffer(theVectorBuffer_VariablesFooter, outputString);
    processBuffer(theVectorBuffer_MappedVariablesFileFooter, outputString);
    WriteOutputFile.WriteXmlFile(theOutputMappedVariablesFilePath, outputString.toString());
  }
  
  /**
   * Generate the instances files. Two files are generated:<br>
   * one file with the device types listed in "UNICOSTypesForFile1"
   * <br>another file with the remaining device types of "UNICOSTypesToProcess"
   * 
   * @param theTypeMap list with the devices to generate.
   * @throws InterruptedException
   * @throws GenerationException 
   */
  private void generateInstancesFiles(Map<String, Object> theTypeMap) throws InterruptedException, GenerationException
  {    
    // When no type in the map is selected, neither instances file is written and only a warning is
    // logged.
    if (false == areDeviceTypesSelected(theTypeMap))
    {
      writeWarningInUABLog("The instances file will not be generated (no device types selected)"); //$NON-NLS-1$
      return;
    }

    // Divide the devices between the two files: one with the devices listed for the first file
    // and another file with the remaining devices 
    Map<String, Object> theTypeMapFile1 = getPluginParameterMap("UNICOSTypesForFile1"); //$NON-NLS-1$

    // Copy the selection state of each device type from the main type map
    for(String deviceName : theTypeMapFile1.keySet())
    {
      // Each file-1 entry takes its selection value from the main map, so a type listed for file 1
      // but not selected overall stays unselected there.
      String generate = theTypeMap.get(deviceName).toString();
      theTypeMapFile1.put(deviceName, generate);
    }
        
    // Counts include every key in each map, selected or not.
    int totalDevices  = theTypeMap.keySet().size(); 
    int file1Devices  = theTypeMapFile1.keySet().size();    
        
    // The percentage of a file generation is proportional to the number of devices
    // included in this file.
    final double file1GenerationPercentage = 35 * (file1Devices / (totalDevices*1.0));
    final double file2GenerationPercentage = 35 - file1GenerationPercentage;
    
    // generate the first file
    generateInstancesFile(theTypeMapFile1, theOutputFilePath1, file1GenerationPercentage);
    
    // remove the devices generated in the first file from the main map
    for(String deviceName : theTypeMapFile1.keySet())
    {
      // Removing the file-1 types leaves only the remaining types for the second file. Only the
      // per-type buffers are cleared next; the Begin, End and variables header/footer buffers and
      // their flags are kept, so the second file reuses the first file's header and footer.
      theTypeMap.remove(deviceName);
    }
    
    // clean the buffers used for the specific device types
    theVectorBuffer_LogicConfHeader.clear();
    theVectorBuffer_Resources.clear();
    theVectorBuffer_TaskDescHeader.clear();
    theVectorBuffer_TaskDesc.clear();
    theVectorBuffer_TaskDescFooter.clear();
    theVectorBuffer_LogicConfFooter.clear();
    theVectorBuffer_InstancesAndConv.clear();
    theVectorBuffer_Variables.clear();

    // generate the second file
    generateInstancesFile(theTypeMap, theOutputFilePath2, file2GenerationPercentage);
  }

  /**
   * Generate an instances file based on the selected device types map.
   * @param theTypeMap list with the devices to generate.
   * @param outputFile the name of the output file.
   * @param generationPercentage the percentage of the total work that is represented by this file generation.
   * @throws InterruptedException
   * @throws GenerationException 
   */
  private void generateInstancesFile(Map<String, Object> theTypeMap, String outputFile, double generationPercentage)
      throws InterruptedException, GenerationException
  {
    // An empty selection returns before currentTargetFile or the backup is touched.
    if(false == areDeviceTypesSelected(theTypeMap))
    {
      // don't generate the file if there are no selected devices.
      return;
    }
    
    // This must be set before the templates run so that getTargetLocation reports this file during
    // processing.
    currentTargetFile = outputFile; // set the instances file

    // make a back-up of the file
    createBackupFile(outputFile);
    
    // The share of progress given to this file is applied while the type templates run.
    theGenerationProcessor.setTotalGenerationPercentage(generationPercentage);
    // Runs the instance templates of every type in the map; they append text through this object's
    // write methods into the buffers read below.
    theGenerationProcessor.processDeviceTypeInstanceTemplates(theTypeMap, templatesPrefix, 
        templatesFolder + typeTemplatesSubfolder, theUnicosProject, this, new Object[0]);

    // The versioning template runs after the type templates, with the project and configuration
    // passed as arguments.
    String versionTemplatePath = templatesFolder + globalTemplatesSubfolder + getPluginParameter("Templates:VersioningTemplate"); //$NON-NLS-1$
    
    // Generate the version
    TemplatesProcessor.getInstance()
      .processUnicosTemplate(versionTemplatePath, "VersionNumbers", new Object[]{theUnicosProject, theXMLConfigMapper}); //$NON-NLS-1$

    // write the specific device types to the output file
    StringBuilder outputString = new StringBuilder();
    // This sequence fixes the file layout: header, logic configuration with resources and tasks,
    // instances, variables block, and then the footer.
    processBuffer(theVectorBuffer_Begin, outputString);
    processBuffer(theVectorBuffer_LogicConfHeader, outputString);
    processBuffer(theVectorBuffer_Resources, outputString);
    processBuffer(theVectorBuffer_TaskDescHeader, outputString);
    processBuffer(theVectorBuffer_TaskDesc, outputString);
    processBuffer(theVectorBuffer_TaskDescFooter, outputString);
    processBuffer(theVectorBuffer_LogicConfFooter, outputString);
    processBuffer(theVectorBuffer_InstancesAndConv, outputString);
    processBuffer(theVectorBuffer_VariablesHeader, outputString);
    processBuffer(theVectorBuffer_Variables, outputString);
    processBuffer(theVectorBuffer_VariablesFooter, outputString);
    processBuffer(theVectorBuffer_End, outputString);
    // The whole file is written in one call from the assembled string.
    WriteOutputFile.WriteXmlFile(outputFile, outputString.toString());
  }

  /**
   * Generate the communication file.
   */
  private void generateCommunicationFile()
  {
    if(!generateCommFile)
    {
      return;
    }
    // The template file name is the configured prefix followed by "Communication_Template.py",
    // found in the global templates folder.
    String templatePath = templatesFolder + globalTemplatesSubfolder + templatesPrefix + "Communication_Template.py";
    theGenerationProcessor.processUnicosTemplate(templatePath, "Communication", new Object[]{theXMLConfigMapper});
    try
    {
      // A failure in the recipe buffers is logged, but the communication file is still written
      // from whatever the buffers hold.
      generateRecipeBuffers();
    }
    catch (GenerationException e)
    {
      writeErrorWithStackTrace("Exception processing the recipe buffers", e);
    }
    StringBuilder commFileString = new StringBuilder();
    // The file is framed by its header and footer, with the program text followed by the variables
    // block.
    processBuffer(theVectorBuffer_CommFileHeader, commFileString);
    processBuffer(theVectorBuffer_CommFileProgram, commFileString);
    processBuffer(theVectorBuffer_CommFileVariablesHeader, commFileString);
    processBuffer(theVectorBuffer_CommFileVariables, commFileString);
    processBuffer(theVectorBuffer_CommFileVariablesFooter, commFileString);
    processBuffer(theVectorBuffer_CommFileFooter, commFileString);
    WriteOutputFile.WriteXmlFile(theOutputCommFilePath, commFileString.toString());
  }
  
  /**
   * Clear the contents of all the buffers.
   */
  private void clearBuffers()
  {
    // Every buffer is emptied, including the mapped-variables and communication buffers that are
    // kept between the two instances files.
    theVectorBuffer_Begin.clear();
    theVectorBuffer_InstancesAndConv.clear();
    theVectorBuffer_VariablesHeader.clear();
    theVectorBuffer_Variables.clear();
    theVectorBuffer_VariablesFooter.clear();
    theVectorBuffer_MappedVariablesFileHeader.clear();
    theVectorBuffer_MappedVariablesFileFooter.clear();
    theVectorBuffer_MappedVariables.clear();
    theVectorBuffer_End.clear();
    theVectorBuffer_LogicConfHeader.clear();
    theVectorBuffer_LogicConfFooter.clear();
    theVectorBuffer_Resources.clear();
    theVectorBuffer_TaskDescHeader.clear();
    theVectorBuffer_TaskDescFooter.clear();
    theVectorBuffer_TaskDesc.clear();
    theVectorBuffer_CommFileHeader.clear();
    theVectorBuffer_CommFileFooter.clear();
    theVectorBuffer_CommFileProgram.clear();
    theVectorBuffer_CommFileVariables.clear();
    theVectorBuffer_CommFileVariablesHeader.clear();
    theVectorBuffer_CommFileVariablesFooter.clear();
    theVectorBuffer_IOCommissioning.clear();
    
    // Resetting the flags lets the next run's first header and footer calls be accepted again.
    headerDumped = false;
    footerDumped = false;
    variablesHeaderDumped = false;
    variablesFooterDumped = false;
    mappedVariablesHeaderDumped = false;
    mappedVariablesFooterDumped = false;
    commFileFooterDumped = false;
    commFileHeaderDumped = false;
    commFileVariablesFooterDumped = false;
    commFileVariablesHeaderDumped = false;
  }

  @Override
  public String getId()
  {
    return pluginId;
  }

  @Override
  public String getTargetLocation()
  {
    // Returns the instances file path set by generateInstancesFile, or null before one starts.
    return currentTargetFile;
  }

  @Override
  public void writeVariable(String theText)
  {
    // Each variable goes to both the instances variables buffer and the mapped-variables buffer.
    // Only the first of these gets an insertComment call, and only the first is cleared between
    // the two instances files.
    insertComment(theVectorBuffer_Variables);
    theVectorBuffer_Variables.add(theText);
    theVectorBuffer_MappedVariables.add(theText);
  }

  @Override
  public void writeVariableHeader(String theText)
  {
    // Only the first variables header of a run is kept, and that one header serves both the
    // instances files and the mapped-variables file.
    if (!variablesHeaderDumped)
    {
      theVectorBuffer_VariablesHeader.add(theText);
      insertComment(theVectorBuffer_VariablesHeader);
      variablesHeaderDumped = true;
    }
  }

  @Override
  public void writeVariableFooter(String theText)
  {
    if (!variablesFooterDumped)
    {
      theVectorBuffer_VariablesFooter.add(theText);
      insertComment(theVectorBuffer_VariablesFooter);
      variablesFooterDumped = true;
    }
  }

  @Override
  public void writeMappedVariableHeader(String theText)
  {
    if (!mappedVariablesHeaderDumped)
    {
      // Only the first mapped-variables header of a run is kept; later calls are ignored.
      theVectorBuffer_MappedVariablesFileHeader.add(theText);
      insertComment(theVectorBuffer_MappedVariablesFileHeader);
      mappedVariablesHeaderDumped = true;
    }
  }

  @Override
  public void writeMappedVariableFooter(String theText)
  {
    if (!mappedVariablesFooterDumped)
    {
      theVectorBuffer_MappedVariablesFileFooter.add(theText);
      insertComment(theVectorBuffer_MappedVariablesFileFooter);
      mappedVariablesFooterDumped = true;
    }
  }
  
  @Override
  public void writeLogicConfHeader(String theText)
  {
    // The logic-configuration, resource and task buffers take every call, with insertComment run
    // on the buffer before each text is added.
    insertComment(theVectorBuffer_LogicConfHeader);
    theVectorBuffer_LogicConfHeader.add(theText);
  }

  @Override
  public void writeLogicConfFooter(String theText)
  {
    insertComment(theVectorBuffer_LogicConfFooter);
    theVectorBuffer_LogicConfFooter.add(theText);
  }

  @Override
  public void writeResourceInfo(String theText)
  {
    insertComment(theVectorBuffer_Resources);
    theVectorBuffer_Resources.add(theText);
  }

  @Override
  public void writeTaskDescHeader(String theText)
  {
    insertComment(theVectorBuffer_TaskDescHeader);
    theVectorBuffer_TaskDescHeader.add(theText);
  }

  @Override
  public void writeTaskDescFooter(String theText)
  {
    insertComment(theVectorBuffer_TaskDescFooter);
    theVectorBuffer_TaskDescFooter.add(theText);
  }

  @Override
  public void writeTaskDescInfo(String theText)
  {
    insertComment(theVectorBuffer_TaskDesc);
    theVectorBuffer_TaskDesc.add(theText);
  }

  @Override
  public void writeHeader(String theText)
  {
    // the master type's header always replaces the one already written
    if (!headerDumped || (true == theCurrentDeviceType.getDeviceTypeName().equalsIgnoreCase(theMasterType)))
    {
      // The buffer is cleared so that it holds exactly one header. For example, if the types run
      // in the order A, master, B, then A's header is stored, the master type's header replaces
      // it, and B's is ignored. If the master type is null, equalsIgnoreCase is false and only the
      // first header counts.
      theVectorBuffer_Begin.clear();
      theVectorBuffer_Begin.add(theText);
      insertComment(theVectorBuffer_Begin);
      headerDumped = true;
    }
  }

  @Override
  public void writeFooter(String theText)
  {
    // the master type's footer always replaces the one already written
    if (!footerDumped || (true == theCurrentDeviceType.getDeviceTypeName().equalsIgnoreCase(theMasterType)))
    {
      // As with the header, the first footer of a run is kept unless the master type supplies one.
      // Here insertComment runs before the text is added, whereas writeHeader calls it after.
      theVectorBuffer_End.clear();
      insertComment(theVectorBuffer_End);
      theVectorBuffer_End.add(theText);
      footerDumped = true;
    }
  }

  @Override
  public void writeInstanceInfo(String theText)
  {
    insertComment(theVectorBuffer_InstancesAndConv);
    theVectorBuffer_InstancesAndConv.add(theText);
  }

  @Override
  public void writeCommissioningInfo(String theText)
  {
    // Commissioning text is collected in the same way as the other per-type buffers.
    insertComment(theVectorBuffer_IOCommissioning);
    theVectorBuffer_IOCommissioning.add(theText);
  }

  public void writeCommFileHeader(String theText)
  {
    // Only the first communication-file header of a run is kept.
    if (!commFileHeaderDumped)
    {
      theVectorBuffer_CommFileHeader.add(theText);
      insertComment(theVectorBuffer_CommFileHeader);
      commFileHeaderDumped = true;
    }
  }

  public void writeCommFileFooter(String theText)
  {
    if (!commFileFooterDumped)
    {
      theVectorBuffer_CommFileFooter.add(theText);
      insertComment(theVectorBuffer_CommFileFooter);
      commFileFooterDumped = true;
    }
  }
  public void writeCommFileProgram(String theText)
  {
    // Program and variable sections of the communication file accept every call, in the order they
    // are made.
    insertComment(theVectorBuffer_CommFileProgram);
    theVectorBuffer_CommFileProgram.add(theText);
  }

  public void writeCommFileVariablesHeader(String theText)
  {
    if (!commFileVariablesHeaderDumped)
    {
      // Only the first communication variables header is kept, with insertComment called before
      // the text is added.
      insertComment(theVectorBuffer_CommFileVariablesHeader);
      theVectorBuffer_CommFileVariablesHeader.add(theText);
      commFileVariablesHeaderDumped = true;
  }
  }

  public void writeCommFileVariablesFooter(String theText)
  {
    if(! commFileVariablesFooterDumped)
    {
      insertComment(theVectorBuffer_CommFileVariablesFooter);
      theVectorBuffer_CommFileVariablesFooter.add(theText);
      commFileVariablesFooterDumped = true;
    }
  }

  public void writeCommFileVariables(String theText)
  {
    insertComment(theVectorBuffer_CommFileVariables);
    theVectorBuffer_CommFileVariables.add(theText);
  }
  
  @Override
  public IPLCMemoryMapper getPLCMemoryMapper()
  {
    // Returns the mapper created in generate, so before the first run this is null.
    return thePLCMemoryMapper;
  }
}
