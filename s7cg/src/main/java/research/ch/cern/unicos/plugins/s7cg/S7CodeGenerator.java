/*
 * Generates the Siemens S7 PLC sources of a UNICOS project: a symbol table, one SCL file per
 * selected device type, the selected global files, the recipe buffers, the TSPP communication file
 * and an IO commissioning workbook. generate() first loads the plugin configuration into fields
 * through reconnectConfiguration and builds a SiemensPLCMemoryMapper, then runs the stages in a
 * fixed order. Jython templates run by the GenerationProcessor call back the public write methods,
 * which append text to Vector buffers; after each template the matching buffer is written to a
 * file and clearBuffers empties every buffer. Types must be processed before the communication
 * file, because the status DB entries that processUnicosTypes records through setDBStatus are what
 * getSumNbStatusTable counts. One instance is shared across runs, so lists and buffers are reset
 * at the start of each run.
 */
package research.ch.cern.unicos.plugins.s7cg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import javax.xml.bind.JAXBException;

import org.apache.commons.jxpath.ri.model.NodePointer;

import research.ch.cern.unicos.cpc.interfaces.IS7SymbolTemplate;
import research.ch.cern.unicos.cpc.plugins.AInstanceGenerator;
import research.ch.cern.unicos.cpc.utilities.siemens.DeviceTypeResource;
import research.ch.cern.unicos.cpc.utilities.siemens.GroupAssigner;
import research.ch.cern.unicos.cpc.utilities.siemens.S7Functions;
import research.ch.cern.unicos.cpc.utilities.siemens.S7SymbolResource;
import research.ch.cern.unicos.cpc.utilities.siemens.SiemensPLCMemoryMapper;
import research.ch.cern.unicos.parametershandling.SiemensPLC;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.plugins.interfaces.IPlugin;
import research.ch.cern.unicos.plugins.pvssicg.UnicosMetaModel.AttributeFamilyType;
import research.ch.cern.unicos.plugins.pvssicg.UnicosMetaModel.AttributeType;
import research.ch.cern.unicos.templateshandling.GenerationProcessor;
import research.ch.cern.unicos.userreport.GenerationLogWriter;
import research.ch.cern.unicos.userreport.UserReportGenerator;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.utilities.DeviceTypeFactory;
import research.ch.cern.unicos.utilities.IDeviceInstance;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.IDeviceTypeFactory;
import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.IPLCMemoryMapper;
import research.ch.cern.unicos.utilities.IUNICOSMetaModel;
import research.ch.cern.unicos.utilities.WriteOutputFile;
import research.ch.cern.unicos.utilities.XMLConfigMapper;
import research.ch.cern.unicos.utilities.XMLInstancesFacade;

/**
 * Acts both as the driver of a generation run and as the object the templates call back: the
 * public methods below are the API the rules use to write output and query addresses, sizes and
 * parameters.
 */
public class S7CodeGenerator extends AInstanceGenerator implements IS7SymbolTemplate
{
  /**
   * Returned by getId, which prefixes the technical path keys read in reconnectConfiguration, such
   * as "S7CodeGenerator:Templates:TemplatesFolder".
   */
  public static final String pluginId = "S7CodeGenerator";
  
  
  /////////////////////////////////////////////////////////////////////////////
  // private, protected, global objects & attributes
  /////////////////////////////////////////////////////////////////////////////
  protected XMLConfigMapper theXMLConfigMapper = null;
  /**
   * Set on each run by reconnectConfiguration; handed to the global, recipe and commissioning
   * templates and to every S7Functions wrapper below.
   */
  protected IInstancesFacade theUnicosProject;
  /**
   * Built in generate after the configuration is read, so it stays null until the first run; the
   * symbol stage, getAddress, getResourceAddress and getPLCMemoryMapper all go through it.
   */
  private SiemensPLCMemoryMapper theMemoryMapper = null;
  /**
   * Set in generate from DeviceTypeFactory before the types are processed;
   * getAttributeFamilyDeviceTypeDefinition depends on it having been set.
   */
  protected IDeviceTypeFactory deviceTypeDefinitions = null;
  protected static final String javaLangObject = "java.lang.Object";
  String AddressSymbolResource = null;
  /**
   * Generic templates folder followed by the TypeRuleFolder parameter; processUnicosTypes appends
   * the template prefix directly, so the subfolder value needs its own trailing separator.
   */
  private String theRuleFolder;
  /**
   * Built the same way from the GlobalRuleFolder parameter and used by processGlobalFiles.
   */
  private String theGlobalRuleFolder;
  /**
   * The device type currently being processed in processUnicosTypes; it is passed as the first
   * argument to that type's template.
   */
  private IDeviceType theDeviceType;
  protected String FinalReport = "*** UAB (S7LG) Generation Report ***\n";
  /**
   * Receives the text written by writeInstanceInfo while one device type template runs; it is
   * flushed to that type's SCL file and then cleared.
   */
  protected Vector<String> theVectorBuffer_InstancesAndConv = new Vector<String>();
  /**
   * Receives the text written by writeInstanceInfoglobal while a global template runs; it is
   * flushed to that global file's configured name.
   */
  protected Vector<String> theVectorBuffer_InstancesAndConvGlobal = new Vector<String>();
  /**
   * Receives writeRecipesInfo output and is flushed to the recipes file.
   */
  protected Vector<String> theVectorBuffer_Recipes = new Vector<String>();
  /**
   * Receives every writeSymbols line from generateSymbols and is flushed to Symbol.sdf.
   */
  protected Vector<String> theVectorBuffer_Symbols = new Vector<String>();
  
  protected Vector<S7SymbolResource> VectorSymbolResources = new Vector<S7SymbolResource>();
  private List<DeviceTypeResource> deviceTypeResourceList = null;
  /**
   * One entry per status DB ("bin" or "ana") per device type, added through setDBStatus. It is
   * emptied at the start of processUnicosTypes and read by getSumNbStatusTable while the
   * communication file is written.
   */
  private List<DeviceDBComm> device_DB_COMMList = null;
  /**
   * Shared processor that runs each Jython template with the argument array given to
   * processUnicosTemplate.
   */
  private GenerationProcessor theGenerationProcessor = null;
  /**
   * Created anew in processUnicosTypes, so the group queries near the end of the class need that
   * stage to have run first.
   */
  private GroupAssigner groupAssigner;

  //folder where the generated files are written
  private String theOutputFolder;
  
  /*
   * parameters of the ProcessSymbols:Symbols configuration key of the user CPC config file
   */
  private String processSymbols;
  
  /*
   * parameters of the ProcessIOCommissioning:IOCommissioning configuration key of the user CPC config file
   */
  private boolean generateCommissioningFile;

  /*
   * parameters of the GlobalFilesToProcess:Communication configuration key of the user CPC config file
   */
  private Boolean processCommunicationFile;
  /**
   * True only when the PLC parameter RecipeParameters:GenerateBuffers reads "true" in any case.
   */
  private Boolean processRecipeBuffers;
  
  //Map of the uab types selected in the choices file
  Map<String, Object> theTypeMap;
  //Map of the global files names selected in the choices file
  Map<String, Object> theGlobalTypeMap;
  
  //Prefix used by the templates (ex:UAB_Template.py)
  private String templatePrefix;
  
  /**
   * Set only before each device type template, so when a later global, recipe or commissioning
   * template fails, the error logged in generate still names the last type rule, or null if no
   * type template ran.
   */
  private String theCurrentRuleFullPath;
  /////////////////////////////////////////////////////////////////////////////
  // public S7CodeGenerator()
  // 
  //     Gets the generation processor and creates the resource lists
  /////////////////////////////////////////////////////////////////////////////
  public S7CodeGenerator ()
  {
    // The processor is a shared instance, so every template of every run goes through the same
    // object.
    theGenerationProcessor = GenerationProcessor.getInstance();
    // Both lists are created once per plugin instance and reused across runs.
    deviceTypeResourceList = new ArrayList<DeviceTypeResource>();
    device_DB_COMMList = new ArrayList<DeviceDBComm>();
  }
  
  public static IPlugin getPluginManager ()
  {
    // Lazily creates one shared instance. Later calls return the same object, so each generation
    // clears its lists and buffers before filling them.
    if (mySelf == null) mySelf = new S7CodeGenerator ();
    return mySelf;
  }
  
  /**
   * Reads every configuration value the stages use into fields. It is called at the start of each
   * generate, so changes to the configuration file are picked up without creating a new plugin
   * instance.
   */
  protected void reconnectConfiguration () throws Exception
  {
    theXMLConfigMapper = getXMLConfig();
    theUnicosProject = getUnicosProject();
    //Electrical Configuration Map (rules: *_Template.py and *.cfg files)
    String theGenericRuleFolder = AbsolutePathBuilder.getTechnicalPathParameter(getId()+":Templates:TemplatesFolder");
    // Appends a separator when the folder lacks one, so that, for example, "rules" becomes "rules"
    // plus File.separator before the subfolder name is appended.
    if (    (!theGenericRuleFolder.endsWith("\\"))
            &&(!theGenericRuleFolder.endsWith("/"))) theGenericRuleFolder+=File.separator;
    String theTypeRuleSubfolder=getPluginParameter("Templates:TypeRuleFolder");
    theRuleFolder=theGenericRuleFolder+theTypeRuleSubfolder;
    String theGlobalRuleSubfolder=getPluginParameter("Templates:GlobalRuleFolder");
    theGlobalRuleFolder=theGenericRuleFolder+theGlobalRuleSubfolder;
    
    // The output folder is created before the separator is appended, then every output file name
    // is appended directly to theOutputFolder.
    theOutputFolder=AbsolutePathBuilder.getTechnicalPathParameter(getId()+":OutputParameters:OutputFolder");
    File outputDir= new File(theOutputFolder);
    if (!outputDir.exists())
    {
      outputDir.mkdirs();
    }
    if (    (!theOutputFolder.endsWith("\\"))
            &&(!theOutputFolder.endsWith("/"))) theOutputFolder+=File.separator;
   
    processSymbols = getPluginParameter("ProcessSymbols:Symbols");
    theTypeMap = getPluginParameterMap("UNICOSTypesToProcess");
    theGlobalTypeMap = getPluginParameterMap("GlobalFilesToProcess");
    templatePrefix = getPluginParameter("GeneralData:TemplatesPrefix");
    // Boolean.parseBoolean gives true only for "true" in any case; a missing or different value
    // leaves the commissioning file off.
    generateCommissioningFile = Boolean.parseBoolean(getPluginParameter("ProcessIOCommissioning:IOCommissioning"));
    processCommunicationFile = Boolean.parseBoolean(getPluginParameter("GlobalFilesToProcess:Communication"));
    processRecipeBuffers = Boolean.parseBoolean(theXMLConfigMapper.getPLCParameter("RecipeParameters:GenerateBuffers"));
    // Runs after the project and configuration are loaded, before any template can call the
    // s7db_id wrappers that delegate to S7Functions.
    S7Functions.initialize();
  }
  /////////////////////////////////////////////////////////////////////////////
  // public void generate()
  // 
  //     Generates the symbols, the instance files of the selected device
  //     types, the global files, the recipe buffers, the communication file
  //     and the IO commissioning file.
  //
  /////////////////////////////////////////////////////////////////////////////
  @Override
  public void generate () throws Exception
  {
    super.initialize(true);
    // Must be set before processUnicosTypes, which looks each selected type's definition up in
    // this factory.
    deviceTypeDefinitions = DeviceTypeFactory.getInstance();
    
    // Clear the previous generated code buffers
    clearBuffers();

    // Read the plugin configuration
    reconnectConfiguration ();
    
    // Display Errors if any (mainly related to rule folders)
    if (theRuleFolder.equals("")) this.writeInUABLog (Level.SEVERE, "There is no Type rule folder provided!", UserReportGenerator.type.DATA);
    if (theGlobalRuleFolder.equals("")) this.writeInUABLog (Level.SEVERE, "There are no Global code generation rules provided!", UserReportGenerator.type.DATA);
    
    GenerationLogWriter.write(resourcesVersion, theTypeMap, null);
    try
    {
      // The mapper is needed by the symbol stage, so a failure here is rethrown as a
      // GenerationException and no output file is written at all.
      theMemoryMapper = new SiemensPLCMemoryMapper(theUnicosProject, getId ());
    }
    catch (Exception e)
    {
      throw (new GenerationException(("Exception in the initialization of the SiemensPLCMemoryMapper: " + e.getMessage())));
    }
    
    try
    {
      // Progress goes to 45 before the symbols and 50 before the types; processUnicosTypes adds up
      // to 40 in equal integer steps, and the global files start at 90.
      setGenerationPercentage(45);
      
      processSymbols();
      
      setGenerationPercentage(50);
      
      // Must come before processCommunicationFile, since it fills device_DB_COMMList, which
      // getSumNbStatusTable reads to size the TSPP tables.
      processUnicosTypes();
      
      setGenerationPercentage(90);
      
      processGlobalFiles();
      
      processRecipeBuffers();
      
      processCommunicationFile();
      
      generateIOCommissioningFile();
      
      setGenerationPercentage(95);
      
      // Clear buffers for useless garbage value
      clearBuffers();

      executePostProcessTemplate();
    }
    catch (SecurityException | IllegalArgumentException | NullPointerException e)
    {
      writeInUABLog(Level.SEVERE, "An unexpected error occured:" + e.getMessage(), UserReportGenerator.type.PROGRAM);
    }
    catch (Exception e)
    {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      e.printStackTrace(pw);
      // The full stack trace goes to the CONFIG level while the SEVERE message carries only the
      // exception text and the rule path.
      writeInUABLog(Level.SEVERE, "An error occured in the Jython dialog on rule: " +theCurrentRuleFullPath +" : " +e.toString(), UserReportGenerator.type.PROGRAM);
      writeInUABLog(Level.CONFIG, "Stack  trace = " + sw.toString(), UserReportGenerator.type.PROGRAM);
    }
      
    super.writeGenerationResultsHeader();
      
    String outputpath = AbsolutePathBuilder.getAbsolutePath("Output");
    // The separator after the plugin id is a literal backslash whatever the platform.
    writeInfoInUABLog("The instance files have been generated in: "+outputpath+getId()+"\\");

    super.writeGenerationResultsInstanceNumber();
  }
  
  /////////////////////////////////////////////////////////////////////////////
  // private void processSymbols ()
  /////////////////////////////////////////////////////////////////////////////
  private void processSymbols ()
  {
    // Runs only when the ProcessSymbols:Symbols parameter reads "true" in any case; otherwise no
    // Symbol.sdf is produced.
    if (processSymbols.equalsIgnoreCase("true"))
    { 
      StringBuilder symbolsBuffer = new StringBuilder();
      Vector<S7SymbolResource> symbolResourcesVector = theMemoryMapper.getSymbolResourcesVector();
      // Fills theVectorBuffer_Symbols through writeSymbols from the reserved memory, the mapper's
      // resources and the optional user resources file.
      generateSymbols (symbolResourcesVector);
      processBuffer(theVectorBuffer_Symbols, symbolsBuffer);
      String theFullFileNameGlobal = theOutputFolder + "Symbol.sdf";
      WriteOutputFile.WriteFile(theFullFileNameGlobal, symbolsBuffer.toString());
      symbolsBuffer = null;
      
      // Empties the symbol buffer so that its lines cannot reach the first device type's SCL file.
      clearBuffers();
    }
  }
  
  /////////////////////////////////////////////////////////////////////////////
  // private void processUnicosTypes () throws Exception
  /////////////////////////////////////////////////////////////////////////////
  private void processUnicosTypes () throws Exception
  {
    // Types are handled in the iteration order of the map's key set.
    Set<String> theKeyset = theTypeMap.keySet();
    String[] theTypesAvailable = theKeyset.toArray(new String[theKeyset.size()]);
    
    // A fresh GroupAssigner each run, so the group queries reflect the current project.
    groupAssigner = new GroupAssigner(theUnicosProject);
    // The status DBs are registered anew at each generation of the shared plug-in instance.
    device_DB_COMMList.clear();
    
    if (!areDeviceTypesSelected(theTypeMap))
    {
      writeWarningInUABLog("The instances file will not be generated (no device types selected)");
      return;
    }
    
    //Process for each UNICOS type an instances file
    double increasePercentage = 40/(theTypesAvailable.length+1);
    
    for (int i = 0; i < theTypesAvailable.length; i++)
    {
      checkGenerationInterrupted();
      setGenerationPercentage(getGenerationPercentage()+increasePercentage);
      String currentUnicosType = theTypesAvailable[i];
      //Getting all the instances of the current UNICOS type
      theDeviceType = getUnicosDeviceType(currentUnicosType);
      // A type absent from the project is skipped completely, including its status DB
      // registration.
      if (null == theDeviceType) continue;

      //Getting the definition of the current UNICOS type
      IUNICOSMetaModel theDeviceTypeDefinition = deviceTypeDefinitions.getDeviceType(currentUnicosType);
      List<AttributeFamilyType> theDeviceTypeAttributeFamiliesDefinition = theDeviceTypeDefinition.getAttributeFamily();
      String RepresentationName = "";
      // Each expression is true when at least one FEDeviceOutputs attribute is communicated; the
      // first counts event attributes and the second non-event ones.
      String xpathBinary =  "count(/attributeFamily[attributeFamilyName='FEDeviceOutputs']/attribute[isCommunicated='true' and isEventAttribute='true'])>0";
      String xpathAnalog =  "count(/attributeFamily[attributeFamilyName='FEDeviceOutputs']/attribute[isCommunicated='true' and isEventAttribute!='true'])>0";
      // The XPath count comparison yields a Boolean, which is turned into text and parsed back.
      boolean BinaryStatus = Boolean.parseBoolean(theDeviceTypeDefinition.getContext().getValue(xpathBinary).toString());
      boolean AnalogStatus = Boolean.parseBoolean(theDeviceTypeDefinition.getContext().getValue(xpathAnalog).toString());
      // The Siemens representation name of the type, read from its TargetDeviceInformation family;
      // it also names the SCL file written for the type.
      String xpathRepName = "/attributeFamily[attributeFamilyName='TargetDeviceInformation']/attribute[attributeName='Target' and defaultValue='Siemens']/attribute[attributeName='RepresentationName']/defaultValue";
      RepresentationName = theDeviceTypeDefinition.getContext().getValue(xpathRepName).toString();
      
      /*
       * Check if the Global files scope is selected to generate for all the device types
       * in order to generate the Global files even if the device is not going to be generated.
       */
      String globalFilesScope = super.getPluginParameter("GeneralData:GlobalFilesGenerationScope");
      // Null, empty, or text starting with "all " in any case selects every type; for example "All
      // the device types" gives true and "Selected types" gives false.
      boolean generateForAllTypes = ((globalFilesScope==null ) || (globalFilesScope.equals("")) || (globalFilesScope.toLowerCase().startsWith("all ")));
      
      /*
       * Generate the global buffer for each type that you plan to generate
       * or if the "Generate for all the device types" option is selected 
       * in the "GeneralData:GlobalFilesGenerationScope" option. 
       */
      if (generateForAllTypes || theTypeMap.get(currentUnicosType).toString().equalsIgnoreCase("true"))
      {  
        if (BinaryStatus)
        {
          // The size is the sum of the configured memory sizes of the communicated event
          // attributes; the round trip through text does not change it.
          String SizeBinObject = String.valueOf(getBinSizeStructure("FEDeviceOutputs", theDeviceTypeAttributeFamiliesDefinition, theDeviceTypeDefinition));
          String Comment = "Global binary status DB of " + theTypesAvailable[i];
          // Records the binary status DB so that getSumNbStatusTable can count its tables.
          setDBStatus(theTypesAvailable[i], RepresentationName , "bin", Integer.parseInt(SizeBinObject), Comment);
        }
        if (AnalogStatus)
        {
          String SizeAnaObject = String.valueOf(getAnaSizeStructure("FEDeviceOutputs", theDeviceTypeAttributeFamiliesDefinition, theDeviceTypeDefinition));
          String Comment = "Global Analog status DB of " + theTypesAvailable[i];
          // Records the analog status DB, whose size counts each STRUCT attribute as the sum of
          // its members.
          setDBStatus(theTypesAvailable[i], RepresentationName , "ana", Integer.parseInt(SizeAnaObject), Comment);
        }
      }
      
      /*
       * Instances generation starts here
       */
      if (theTypeMap.get(currentUnicosType).toString().equalsIgnoreCase("false"))
      {
        this.writeInUABLog (Level.INFO, "The UNICOS type \"" + theTypesAvailable[i] + "\" is not used for this generation (user decision).", UserReportGenerator.type.DATA);
      }
      else
      {
        // Collect all type instances and check for type existence
        Vector<IDeviceInstance> deviceInstances = theDeviceType.getAllDeviceTypeInstances();
        // A selected type without instances is only warned about; no SCL file is written for it.
        if ((deviceInstances == null) || (deviceInstances.size() == 0))
        {
          this.writeInUABLog (Level.WARNING, "The UNICOS type \"" + theTypesAvailable[i] + "\" doesn't have instances and it will not be generated.", UserReportGenerator.type.DATA);
        } 
        else 
        {
          // Check that there is a rule for your type
          if ((theRuleFolder + theTypesAvailable[i]).equals(""))
          {
            this.writeInUABLog (Level.SEVERE, "The UNICOS type \"" + currentUnicosType + "\" is selected for generation but there is no corresponding rule, skipped.", UserReportGenerator.type.DATA);
            this.writeInUABLog (Level.CONFIG, "Make sure you have configured a code generation rule for the UNICOS type \"" + currentUnicosType + "\"", UserReportGenerator.type.DATA);
          }
          else
          {
            // For example, folder "rules/types/", prefix "UAB_" and type "TypeA" give
            // "rules/types/UAB_TypeA_Template.py".
            theCurrentRuleFullPath = theRuleFolder + templatePrefix + theTypesAvailable[i] + "_Template.py";
            this.writeInfoInUABLog("Processing the Jython script of the " +theTypesAvailable[i] + " device type");
            // The template receives the device type with its instances and the type's attribute
            // families, and writes its code through writeInstanceInfo.
            theGenerationProcessor.processUnicosTemplate(theCurrentRuleFullPath, theTypesAvailable[i],
                    new Object[]{theDeviceType, theDeviceTypeAttributeFamiliesDefinition});
            //create the buffer to be processed to the output file
            StringBuilder outputString = new StringBuilder();
            processBuffer(theVectorBuffer_InstancesAndConv, outputString, false);
            String theFullFileName = theOutputFolder + RepresentationName + ".SCL";
            WriteOutputFile.WriteFile(theFullFileName, outputString.toString());
            // Clearing after each type keeps one type's code out of the next type's file.
            clearBuffers();
          }
        }
      }
    }
  }
  
  /////////////////////////////////////////////////////////////////////////////
  // private void processCommunicationFile () throws Exception
  /////////////////////////////////////////////////////////////////////////////
  private void processCommunicationFile () throws Exception
  {
    // Set in reconnectConfiguration from GlobalFilesToProcess:Communication; false skips the TSPP
    // file.
    if (!processCommunicationFile) return;
    
    // Lines equal to these tags, once trimmed, open and close the blocks that are kept only in
    // redundant mode.
    String redundantCodeStartTag = super.getPluginParameter("TsppRedundancy:RedundantBlockStartTag");
    String redundantCodeEndTag = super.getPluginParameter("TsppRedundancy:RedundantBlockEndTag");
    boolean removingRedundantCode = false;
    
    String theGenericConfigFolder = AbsolutePathBuilder.getTechnicalPathParameter(getId()+":GeneralData:ConfigFolder");
    // The TSPP source is read from the configured config folder and rewritten under the same name
    // in the output folder.
    FileReader fr = new FileReader(theGenericConfigFolder+File.separator+"CPC_TSPP_UNICOS.scl");
    writeInUABLog("TSPP folder: "+theGenericConfigFolder+File.separator+"CPC_TSPP_UNICOS.scl");
    File destFile = new File(theOutputFolder+"CPC_TSPP_UNICOS.scl");
                
    List<SiemensPLC> siemensDeclarations = theXMLConfigMapper.getSiemensPLCDeclarations();
    // Only the first Siemens PLC declaration is used; an empty declaration list makes get(0)
    // throw.
    String thePLCName = siemensDeclarations.get(0).getName();
    
    String PLCType= theXMLConfigMapper.getPLCParameter(thePLCName+":PLCType");
    boolean redundantModeEnabled = false;        
    String rightBSEND = "";
    // The comparisons ignore case: S7-400 and S7-400H use BSEND, S7-300 uses BSEND_S7300, and any
    // other PLC type uses BSEND_S7300PNDP.
    if(PLCType.equalsIgnoreCase("S7-400"))
    {
      rightBSEND = "BSEND";
    }
    else if(PLCType.equalsIgnoreCase("S7-400H"))
    {
      rightBSEND = "BSEND";
      // The redundancy flag is read only for S7-400H; for every other PLC type it stays false and
      // the redundant blocks are removed.
      redundantModeEnabled= Boolean.parseBoolean(theXMLConfigMapper.getPLCParameter("S7-400HParameters:PlcConfigParameters:RedundantModeEnabled"));
    }
    else if(PLCType.equalsIgnoreCase("S7-300"))
    {
      rightBSEND = "BSEND_S7300";
    }
    else
    {
      rightBSEND = "BSEND_S7300PNDP";
    }
    
    FileWriter writer = new FileWriter(destFile);
    BufferedReader bf = new BufferedReader(fr);
    String sCadena = null;
    // Relies on the status DB entries recorded while the types were processed.
    Integer NbStatusTables = getSumNbStatusTable();        
    Integer MaxTableInOneSend;
    // The per-send count is capped at 150: 320 tables give 150, while 40 tables give 40.
    if (NbStatusTables > 150)
    {
      MaxTableInOneSend = 150;
    }
    else
    {
      MaxTableInOneSend = NbStatusTables;
    }

    // Each template line is either dropped, replaced by a generated line or copied unchanged; the
    // first matching branch wins.
    while((sCadena = bf.readLine())!=null)
    {
      String tmpStr = sCadena.trim();
      // Check whether the line is a part of the redundant code of the TSPP
      if (tmpStr.equals(redundantCodeStartTag)) //Beginning of the redundant code block
      {
        // The tag lines themselves are always dropped; the lines between them are kept only in
        // redundant mode.
        removingRedundantCode = !redundantModeEnabled; //Remove only in the case of non-redundant mode
        continue;
      }
      else if (tmpStr.equals(redundantCodeEndTag)) //End of the redundant code block
      {
        removingRedundantCode = false;
        continue;
      }
      else if (removingRedundantCode) continue; //Skip a line of the redundant code
      else if (tmpStr.startsWith("MaxStatusTable"))
      {
        // The whole line, indentation included, is replaced by the computed count, for example
        // "MaxStatusTable      := 320;" when there are 320 tables.
        writer.append("MaxStatusTable      := "+ NbStatusTables.toString() + "; // ### Const4:To be set by the user \n");
      }
      else if (tmpStr.startsWith("MaxTableInOneSend"))
      {
        writer.append("MaxTableInOneSend := "+ MaxTableInOneSend.toString() + "; // ### Const5:To be set by the user \n");
      }
      else if (tmpStr.startsWith("SEND                : BSEND;"))
      {
        // The match uses the trimmed line with this exact spacing, so a template line with
        // different spacing is copied unchanged.
        writer.append("SEND                : "+ rightBSEND + "; // Dynamic call to the right BSEND depending of the PLC type. In this case, PLCType = "+PLCType +"\n");
      }
      else if (tmpStr.startsWith("Redundant_PLC := "))
      {
        // Writes TRUE or FALSE in upper case from the redundancy flag.
        writer.append("Redundant_PLC := "+ Boolean.toString(redundantModeEnabled).toUpperCase() + ";      // Const6:To be set by the user\n");
      }
      else if (tmpStr.startsWith("ListEventSize := "))
      {
        // The event buffer size is copied from the PLC parameter as text, without checking it.
        writer.append("ListEventSize := "+ theXMLConfigMapper.getPLCParameter("SiemensSpecificParameters:GeneralConfiguration:EventBufferSize") + ";      // ### Const7:To be set by the user\n");
      }
      else
      {
        // Unmatched lines are copied untrimmed, keeping the template's indentation.
        writer.append(sCadena+"\n");
      }
    }
    // Still removing after the last line means a start tag had no end tag, so everything after it
    // was dropped.
    if (removingRedundantCode)
    {
      writeWarningInUABLog("The end tag for the redundancy code of the TSPP was not found!");
      writeConfigInUABLog("Please check that the start and end marks for the TSPP redundancy code are well balanced");
    }
    writeInUABLog("TSPP UNICOS file has been created");
    bf.close();
    writer.close();
  }
  
  /////////////////////////////////////////////////////////////////////////////
  // private void processGlobalFiles ()
  /////////////////////////////////////////////////////////////////////////////
  private void processGlobalFiles ()
  {
    Set<String> theKeyGlobalset = theGlobalTypeMap.keySet();
    String[] theGlobalFileToProcess = theKeyGlobalset.toArray(new String[theKeyGlobalset.size()]);
    
    // Same scope rule as in processUnicosTypes; the result is passed to each global template as
    // its third argument.
    String globalFilesScope = super.getPluginParameter("GeneralData:GlobalFilesGenerationScope");
    boolean generateForAllTypes = ((globalFilesScope==null ) || (globalFilesScope.equals("")) || (globalFilesScope.toLowerCase().startsWith("all ")));
    
    for (int i = 0; i < theGlobalFileToProcess.length; i++)
    {
      //Check if the file has been selected
      if (theGlobalTypeMap.get(theGlobalFileToProcess[i]).toString().equalsIgnoreCase("false"))
      {
        this.writeInUABLog (Level.INFO, "The UNICOS type \"" + theGlobalFileToProcess[i] + "\" is not used for this generation (user decision).", UserReportGenerator.type.DATA);
      }
      else
      {
        String templatePrefix = getPluginParameter("GeneralData:TemplatesPrefix");
        // Global templates are named like type templates but are read from the global rule folder.
        String theGlobalTemplateFullPath = theGlobalRuleFolder + templatePrefix + theGlobalFileToProcess[i] + "_Template.py";
        this.writeInfoInUABLog("Processing the Jython script of the " + theGlobalFileToProcess[i] + " global file");
        theGenerationProcessor.processUnicosTemplate(theGlobalTemplateFullPath, theGlobalFileToProcess[i],
                new Object[]{theUnicosProject, theXMLConfigMapper, generateForAllTypes});
        
        //create the buffer to be processed to the output file
        StringBuilder outputStringGlobal = new StringBuilder();
        processBuffer(theVectorBuffer_InstancesAndConvGlobal, outputStringGlobal);
        // The output name is looked up per file, for example "OutputParameters:OutputFileNameX"
        // for a global file named X.
        String theFileNameGlobal = getPluginParameter("OutputParameters:OutputFileName" + theGlobalFileToProcess[i]);
        
        String theFullFileNameGlobal = theOutputFolder + theFileNameGlobal;
        WriteOutputFile.WriteFile(theFullFileNameGlobal, outputStringGlobal.toString());
        
        // Clearing keeps each global file's text out of the next one.
        clearBuffers();
        outputStringGlobal = null;
      }
    }
  }
  
  /////////////////////////////////////////////////////////////////////////////
  // private void processRecipeBuffers () throws Exception
  /////////////////////////////////////////////////////////////////////////////
  private void processRecipeBuffers () throws Exception
  {
    // Set in reconnectConfiguration from RecipeParameters:GenerateBuffers.
    if(processRecipeBuffers)
    {
      // The recipe rule path is relative to the generic templates folder, not to the type or
      // global rule folder, so the folder is rebuilt here with the same separator rule.
      String theGenericRuleFolder = AbsolutePathBuilder.getTechnicalPathParameter(getId()+":Templates:TemplatesFolder");
      if (    (!theGenericRuleFolder.endsWith("\\"))
              &&(!theGenericRuleFolder.endsWith("/"))) theGenericRuleFolder+=File.separator;
      String theRecipesRuleFullPath = theGenericRuleFolder+getPluginParameter("RecipeGenerationRules:RecipeBuffer");
      
      this.writeInfoInUABLog("Processing the Jython script of the Recipe Buffers");
      
      // The template receives the project and the configuration mapper and writes through
      // writeRecipesInfo.
      theGenerationProcessor.processUnicosTemplate(theRecipesRuleFullPath, "RecipeBuffer",
              new Object[]{theUnicosProject, theXMLConfigMapper});
      //create the buffer to be processed to the output file
      StringBuilder outputStringRecipes = new StringBuilder();
      processBuffer(theVectorBuffer_Recipes, outputStringRecipes, false);
      //Getting the recipes file name
      String theFileNameRecipes = getPluginParameter("OutputParameters:OutputFileNameRecipes");
      
      String theFullFileNameRecipes = theOutputFolder+theFileNameRecipes;
      WriteOutputFile.WriteFile(theFullFileNameRecipes, outputStringRecipes.toString());
      
      clearBuffers();
      outputStringRecipes = null;
    }
  }
  
  protected void generateIOCommissioningFile () throws Exception
  {
    // Runs only when ProcessIOCommissioning:IOCommissioning reads "true".
    if (!generateCommissioningFile) return;
    
    String theOutputFile = theOutputFolder+getPluginParameter("OutputParameters:OutputIOCommissioning");
    
    String templatePath = AbsolutePathBuilder.getApplicationPathParameter("IOCommissioning:CommissioningRules");
    File templateFile=new File(templatePath);
    
    // A missing template file is logged and skips only this output; generation is not aborted.
    if (!templateFile.exists())
    {
      writeErrorInUABLog("Unable to find the IO Commissioning file: "+ templatePath);
      writeConfigInUABLog("Check that the resource file exists.");
      return;
    }
    
    this.writeInfoInUABLog("Processing the Jython script of the IOCommissioning file");
    
    theGenerationProcessor.processUnicosTemplate(templateFile, "IOCommissioning",
            new Object[]{theUnicosProject});
    
    StringBuilder outputString = new StringBuilder();
    // The processing instruction makes the written XML open as an Excel spreadsheet.
    outputString.append("<?mso-application progid=\"Excel.Sheet\"?>\n");
    processBuffer(theVectorBuffer_IOCommissioning, outputString,false);
    // This buffer is emptied by the clearBuffers call that generate makes after this stage.
    WriteOutputFile.WriteXmlFile(theOutputFile, outputString.toString());
  }
  
  
  
  /**
   * Empties all five buffers. Called at the start and end of generate and after each file is
   * written, so each output holds only the text written since the last flush.
   */
  private void clearBuffers()
  {
    theVectorBuffer_InstancesAndConv.clear();
    theVectorBuffer_InstancesAndConvGlobal.clear();
    theVectorBuffer_Recipes.clear();
    theVectorBuffer_Symbols.clear();
    theVectorBuffer_IOCommissioning.clear();
  }
  
  public String getId()
  {
    return pluginId;
  }
          
          
  ////////////////////////////////////////////////////////////////////////////////
  // Methods used inside Jython rules
  ////////////////////////////////////////////////////////////////////////////////
  public void writeInstanceInfo (String theText)
  {
    insertComment(theVectorBuffer_InstancesAndConv);
    theVectorBuffer_InstancesAndConv.add(theText);
  }
  
  /**
   * Global templates write here; the text lands in the global file being processed.
   */
  public void writeInstanceInfoglobal (String theText)
  {
    insertComment(theVectorBuffer_InstancesAndConvGlobal);
    theVectorBuffer_InstancesAndConvGlobal.add(theText);
  }
  
  /**
   * The recipe template writes here; the text lands in the recipes file.
   */
  public void writeRecipesInfo (String theText)
  {
    insertComment(theVectorBuffer_Recipes);
    theVectorBuffer_Recipes.add(theText);
  }
  
  /**
   * Used by generateSymbols for every Symbol.sdf line; each text is expected to carry its own line
   * end.
   */
  public void writeSymbols (String theText)
  {
    insertComment(theVectorBuffer_Symbols);
    theVectorBuffer_Symbols.add(theText);
  }
  

  /**
   * Builds the symbol lines from three sources in order: the PLC reserved memory in the
   * configuration, the resources allocated by the memory mapper, and the optional user resources
   * file.
   */
  public void generateSymbols (Vector<S7SymbolResource> vectorSymbolResources)
  {
    List<SiemensPLC> siemensDeclarations = theXMLConfigMapper.getSiemensPLCDeclarations();
    String thePLCName = siemensDeclarations.get(0).getName();
    // Reserved memory entries are read for the first declared Siemens PLC only.
    List<String> theMemoryResources = theXMLConfigMapper.getApplicationParameterStringList(thePLCName+":PLCReservedMemory");
    
    for (String memoryResourceName : theMemoryResources)
    {
      Map<String, Object> map = theXMLConfigMapper.getApplicationParametersMap(thePLCName+":PLCReservedMemory:"+memoryResourceName);
      // A missing Name, Address, Type or Description key makes toString throw a
      // NullPointerException, which generate logs as an unexpected error before skipping the
      // remaining stages.
      String name = map.get("Name").toString();
      String address = map.get("Address").toString();
      String type = map.get("Type").toString();
      String description = map.get("Description").toString();
      // Each line is four quoted, comma-separated fields: the name padded with spaces, the
      // address, the type and the description.
      writeSymbols("\""+ name +"                 \",\""+ address +"\",\""+ type + "\",\""+ description +"\"\n");
    }
    
    String PLCType = theXMLConfigMapper.getPLCParameter(thePLCName+":PLCType");
    // Write here the SFB12 if necessary
    if(PLCType.equalsIgnoreCase("S7-400") || PLCType.equalsIgnoreCase("S7-400H"))
    {
      writeSymbols("\"BSEND                   \",\"SFB     12  \",\"SFB      12 \",\"\"\n");
    }
    
    String NatureSymbolResource;
    Integer AddressSymbolResource;
    Integer AsociatedAddressSymbolResource;
    // Natures map to block prefixes: FB to FB, SFB to SFB, FUNCTION to FC, SFC to SFC, UDT to UDT
    // and global_DB to DB; other natures produce no line.
    for (S7SymbolResource currentSymbolResource : vectorSymbolResources)
    {
      String NameSymbolResource = currentSymbolResource.getTypeResource();
      NatureSymbolResource = currentSymbolResource.getNature();
      AddressSymbolResource = currentSymbolResource.getAddress();
      AsociatedAddressSymbolResource = currentSymbolResource.getAsociated_Address();
      String CommentSymbolResource = currentSymbolResource.getComment();
      if (NatureSymbolResource.equals("FB"))
      {
        writeSymbols("\"" + NameSymbolResource + "\",\"FB      " + String.valueOf(AddressSymbolResource) +
                "\", \"FB      " + String.valueOf(AddressSymbolResource) +"\", \"" + CommentSymbolResource + "\"\n");
      }
      if (NatureSymbolResource.equals("SFB"))
      {
        writeSymbols("\"" + NameSymbolResource + "\",\"SFB      " + String.valueOf(AddressSymbolResource) +
                "\", \"SFB      " + String.valueOf(AddressSymbolResource) +"\", \"" + CommentSymbolResource + "\"\n");
      }
      if (NatureSymbolResource.equals("FUNCTION"))
      {
        writeSymbols("\"" + NameSymbolResource + "\",\"FC      " + String.valueOf(AddressSymbolResource) +
                "\", \"FC      " + String.valueOf(AddressSymbolResource) +"\", \"" + CommentSymbolResource + "\"\n");
      }
      if (NatureSymbolResource.equals("SFC"))
      {
        writeSymbols("\"" + NameSymbolResource + "\",\"SFC      " + String.valueOf(AddressSymbolResource) +
                "\", \"SFC      " + String.valueOf(AddressSymbolResource) +"\", \"" + CommentSymbolResource + "\"\n");
      }
      if (NatureSymbolResource.equals("UDT"))
      {
        writeSymbols("\"" + NameSymbolResource + "\",\"UDT      " + String.valueOf(AddressSymbolResource) +
                "\", \"UDT      " + String.valueOf(AddressSymbolResource) +"\", \"" + CommentSymbolResource + "\"\n");
      }
      if (NatureSymbolResource.equals("global_DB"))
      {
        writeSymbols("\"" + NameSymbolResource + "\",\"DB      " + String.valueOf(AddressSymbolResource) +
                "\", \"DB      " + String.valueOf(AddressSymbolResource) +"\", \"" + CommentSymbolResource + "\"\n");
      }
      if (NatureSymbolResource.equals("instance_DB"))
      {
        // An instance DB line names the DB address and then its function block address, for
        // example DB 120 of FB 5 gives "DB      120" followed by "FB      5".
        String associatedNature = currentSymbolResource.isSFB() ? "SFB" : "FB";
        writeSymbols("\"" + NameSymbolResource + "\",\"DB      " + String.valueOf(AddressSymbolResource)
                + "\", \"" + associatedNature + "      " + String.valueOf(AsociatedAddressSymbolResource) +   "\", \""
                + CommentSymbolResource +           "\"\n");
      }
    }

    //to try and to add the static resources address defined by the user to output file
    String theFixUserResourcesRelativePath = getApplicationParameter(thePLCName+":SiemensSpecificParameters:UserResources:FixUserResourcesFile");
    String Name;
    String Nature;
    String Type;
    String Associated;
    String Address;
    String Description;
    int intAddress;
    String AssociatedAddress;
    if ((!theFixUserResourcesRelativePath.equals("")) )
    {
      try
      {
        //Get the absolute path
        String theFixUserResourcesPath = AbsolutePathBuilder.getApplicationPathParameter("SiemensSpecificParameters:UserResources:FixUserResourcesFile");
        // This return leaves generateSymbols, skipping the log line and the list clear at the end.
        if ((theFixUserResourcesPath == null)||(theFixUserResourcesPath.equals(""))) return;
        this.writeInUABLog("Adding the static resources address defined by the user");
        //Get the vector which contains the devices (UserResource type)
        XMLInstancesFacade theFixUserResources = new XMLInstancesFacade(theFixUserResourcesPath);
        // Every instance of the UserResources device type in that file is turned into at most one
        // symbol line.
        Vector<IDeviceInstance> theFixUserResourcesVector = theFixUserResources.getDeviceType("UserResources").getAllDeviceTypeInstances();
        for (IDeviceInstance FixUserResource : theFixUserResourcesVector)
        {
          Name = FixUserResource.getAttributeData("UserResources:Symbol");
          Nature = FixUserResource.getAttributeData("UserResources:Nature");
          Type = FixUserResource.getAttributeData("UserResources:Type");
          Associated = FixUserResource.getAttributeData("UserResources:Associated");
          Address = FixUserResource.getAttributeData("UserResources:Address");
          Description = FixUserResource.getAttributeData("UserResources:Comments");
          // FB, FUNCTION, global_DB, instance_DB and UDT entries are written only when the mapper
          // reports the address free, while SFB, SFC and M entries are written unchecked. A
          // non-numeric address throws and ends the loop through the catch below.
          if (Nature.equals("FB"))
          {
            intAddress = Integer.parseInt(Address);
            
            // An address already taken is skipped without a log message here.
            if (theMemoryMapper.isAddressFree("FB", Name, intAddress))
            {
              writeSymbols("\"" + Name + "\",\"FB      " + Address  + "\", \"FB      " +  Address  + "\", \"" + Description + "\"\n");
            }
          } else if (Nature.equals("FUNCTION"))
          {
            intAddress = Integer.parseInt(Address);
            if (theMemoryMapper.isAddressFree("FUNCTION", Name, intAddress))
            {
              writeSymbols("\"" + Name + "\",\"FC      " + Address + "\", \"FC      " +  Address  + "\", \"" + Description + "\"\n");
            }
          }  else if (Nature.equals("global_DB"))
          {
            intAddress = Integer.parseInt(Address);
            if (theMemoryMapper.isAddressFree("DB", Name, intAddress))
            {
              writeSymbols("\"" + Name + "\",\"DB      " + Address + "\", \"DB      " +  Address  + "\", \"" + Description + "\"\n");
            }
          } else if (Nature.equals("instance_DB"))
          {
            intAddress = Integer.parseInt(Address);
            // Reset for each instance DB so that the fallbacks below can tell whether the search
            // found the associated block.
            AssociatedAddress = null;
            if (theMemoryMapper.isAddressFree("DB", Name, intAddress))
            {
              // First looks for the associated block among the user resources, writing FB when its
              // nature is FB and SFB otherwise; only the first match is used.
              for (IDeviceInstance AssociatedFixUserResource : theFixUserResourcesVector)
              {
                String AssociatedName = AssociatedFixUserResource.getAttributeData("UserResources:Symbol");
                if (AssociatedName.equals(Associated))
                {
                  AssociatedAddress = AssociatedFixUserResource.getAttributeData("UserResources:Address");
                  String AssociatedNature = AssociatedFixUserResource.getAttributeData("UserResources:Nature");
                  if (AssociatedNature.equals("FB"))
                  {
                    writeSymbols("\"" + Name + "\",\"DB      " + Address + "\", \"FB      " +  AssociatedAddress  + "\", \"" + Description + "\"\n");
                  }
                  else
                  {
                    writeSymbols("\"" + Name + "\",\"DB      " + Address + "\", \"SFB      " +  AssociatedAddress  + "\", \"" + Description + "\"\n");
                  }
                  break;
                }
              }
              if (AssociatedAddress == null)
              {
                // Second, asks the memory mapper, which answers only for a Siemens PLC; a hit is
                // written as FB.
                AssociatedAddress = getResourceAddress(Associated);
                if (AssociatedAddress !=null)
                {
                  writeSymbols("\"" + Name + "\",\"DB      " + Address + "\", \"FB      " +  AssociatedAddress  + "\", \"" + Description + "\"\n");
                }
                else
                {
                  // Look up the associated block in the PLCReservedMemory
                  AssociatedAddress = theXMLConfigMapper.getPLCParameter("PLCReservedMemory:"+Associated+":Address", false);
                  if (AssociatedAddress ==null)
                  {
                    // When none of the three lookups finds the block, the error is logged and no
                    // line is written for this DB.
                    writeErrorInUABLog("The associated FB (or SFB): " + Associated + " doesn't exist in the current UNICOS CPC project.");
                  }
                  else
                  {
                    String [] splitAddress = AssociatedAddress.split(" ");
                    String AssociatedAddressSymbolResource = splitAddress[splitAddress.length -1];
                    writeSymbols("\"" + Name + "\",\"DB      " + Address + "\", \"SFB      " +  AssociatedAddressSymbolResource  + "\", \"" + Description + "\"\n");
                  }
                }
              }
            }
          } else if (Nature.equals("UDT"))
          {
            intAddress = Integer.parseInt(Address);
            if (theMemoryMapper.isAddressFree("UDT", Name, intAddress))
            {
              writeSymbols("\"" + Name + "\",\"UDT      " + Address + "\", \"UDT      " +  Address  + "\", \"" + Description + "\"\n");
            }
          } else if (Nature.equals("SFB"))
          {
            writeSymbols("\"" + Name + "\",\"SFB      " + Address + "\", \"SFB      " +  Address  + "\", \"" + Description + "\"\n");
          } else if (Nature.equals("SFC"))
          {
            writeSymbols("\"" + Name + "\",\"SFC      " + Address + "\", \"SFC      " +  Address  + "\", \"" + Description + "\"\n");
          } else if (Nature.equals("M"))
          {
            
            //The memory address, in floating format, must not lie between MD100 and MD130
            String memoryType = null; //to identfy memory type ByteWord MW or DoubleWord
            // Parsed as a float so that bit addresses such as 20.3 are accepted.
            float floatAddress = Float.parseFloat(Address);
            // Types map to the memory width letter: INT, WORD, S5TIME and DATE give W, BYTE and
            // CHAR give B, DWORD, DINT, REAL, TOD and TIME give D, and BOOL gives none. Any other
            // type leaves memoryType null, which the concatenation writes as the text null.
            if (Type.equals("INT"))
            { //Word
              memoryType = "W";
            }
            else if (Type.equals("BOOL"))
            { //Bool
              memoryType = "";
            }
            else if (Type.equals("BYTE"))
            { //Byte
              memoryType = "B";
            }
            else if (Type.equals("WORD"))
            { //Word (16 bits)
              memoryType = "W";
            }
            else if (Type.equals("S5TIME"))
            { //Word
              memoryType = "W";
            }
            else if (Type.equals("DWORD"))
            { //Double Word (32 bits)
              memoryType = "D";
            }
            else if (Type.equals("DINT"))
            { //Double Word (32 bits)
              memoryType = "D";
            }
            else if (Type.equals("REAL"))
            { //Double Word(32 bits)
              memoryType = "D";
            }
            else if (Type.equals("TOD"))
            { //Double Word (32 bits)
              memoryType = "D";
            }
            else if (Type.equals("TIME"))
            {//Double Word (32 bits)
              memoryType = "D";
            }
            else if (Type.equals("CHAR"))
            { //Byte
              memoryType = "B";
            }
            else if (Type.equals("DATE"))
            {//Word
              memoryType = "W";
            }
            // The range check uses the numeric address whatever the width: 110 and 130.0 are
            // rejected, while 99.7 and 130.5 are written.
            if ((floatAddress >= 100) && (floatAddress <= 130))
            {
              writeErrorInUABLog("The defined address for the current Memory (" + Name + ") already exists. The addresses between MD100 and MD130 are already reserved.");
            }
            else
            {
              // For example, a WORD named Cnt at 20 gives "M" followed by "W", padding and "20",
              // then the type and the description.
              writeSymbols("\"" + Name + "                 \",\"M" + memoryType + "      " + Address + "\", \"" + Type +
              "\",\"" + Description + "\"\n");
            }
          }
        }
      }
      catch (Exception e)
      {
        writeErrorInUABLog("Exception in SiemensPLCMemoryMapper creating the resources vector: " + e.getMessage());
        e.printStackTrace();
      }
    }
    this.writeInUABLog("Symbol.sdf has already created");
    deviceTypeResourceList.clear();
  }
  
  public String getResourceAddress (String resource)
  {
    
    // Returns null for any other manufacturer, which makes generateSymbols fall back to the
    // reserved memory lookup.
    if ("SIEMENS".equalsIgnoreCase(getPlcManufacturer()))
    {
      return (theMemoryMapper.getResourceAddress(resource));
    }
    
    return null;
  }
  
  /**
   * Appends without checking for duplicates, so registering the same type and category twice makes
   * getSumNbStatusTable count its tables twice.
   */
  public void setDBStatus (String Type, String Name, String Cat, Integer SizeObject, String Comment)
  {
    DeviceDBComm theDevice_DB_COMM = new DeviceDBComm(Type, Name, Cat, SizeObject, Comment);
    device_DB_COMMList.add(theDevice_DB_COMM);
  }
  
  /**
   * Returns the live list, so a caller's changes affect the table count.
   */
  public List<DeviceDBComm> getListDBComm ()
  {
    return (device_DB_COMMList);
  }
  
  
  
  /////////////////////////////////////////////////////////////////////////////
  // S7 helper functions used by the templates
  /////////////////////////////////////////////////////////////////////////////
  
  public String s7db_id (String name, String deviceTypes) throws Exception
  {    
    return S7Functions.s7db_id(theUnicosProject, name, deviceTypes);
  }
  
  public String s7db_id (String name, String deviceTypes, boolean isDBSimpleRequested) throws Exception
  {    
    return S7Functions.s7db_id(theUnicosProject, name, deviceTypes, isDBSimpleRequested);
  }
  
  
  public String s7db_id (String name) throws Exception
  {
    return S7Functions.s7db_id(theUnicosProject, name);
  }
  
  public String s7db_id (String name, boolean isDBSimpleRequested) throws Exception
  {
    return S7Functions.s7db_id(theUnicosProject, name, isDBSimpleRequested);
  }
  
  public String s7db_id (IDeviceInstance instance, boolean isDBSimpleRequested) throws Exception
  {
    return S7Functions.s7db_id(instance, isDBSimpleRequested);
  }
  
  /**
    * @param name
    * @param deviceTypes
    * @return String. Instance Reference Name
    */
  public String s7db_ref (String name, String deviceTypes) throws Exception
  {
    return s7db_id(name, deviceTypes) + name;
  }
  
  /**
   * Returns -1 when the mapper throws, including when it has not yet been built.
   */
  public int getAddress (String NameResource)
  {
    int result = -1;
    try
    {
      result = theMemoryMapper.getDBAddress(NameResource);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    } 
    return result;
  }
  
  public String getApplicationInfo (String ParameterName)
  {
    return getApplicationParameter(ParameterName);
  }

  
  /**
   * Counts the 200-byte tables that the TSPP sends: the recipe header tables, if buffers are
   * generated, plus the tables of every registered status DB.
   */
  public Integer getSumNbStatusTable ()
  {
    Vector<IDeviceType> typesVector = theUnicosProject.getAllDeviceTypes();
    int numStatusTables = 0;
    String GenerateBuffers = theXMLConfigMapper.getPLCParameter("RecipeParameters:GenerateBuffers");
    if(GenerateBuffers.equalsIgnoreCase("True"))
    {
      // Both values are trimmed before parsing; a non-numeric value throws NumberFormatException.
      String BufferSize = theXMLConfigMapper.getPLCParameter("RecipeParameters:BufferSize").trim();
      String HeaderBufferSize = theXMLConfigMapper.getPLCParameter("RecipeParameters:HeaderBufferSize").trim();
      int BufferSizeCalculated = Integer.parseInt(BufferSize);
      // It is necessary to verify if the buffer size is a multiple of 120
      if((BufferSizeCalculated % 120) !=0)
      {
        BufferSizeCalculated = (((BufferSizeCalculated - 1)/120)+1)*120;
        if(BufferSizeCalculated > 1000)
        {
          BufferSizeCalculated = 1000;
        }
      }
      // Only exact multiples of 120 above 1000, such as 1080, reach this logged cap; 0 reaches the
      // logged fallback to 120 below.
      if(BufferSizeCalculated > 1000)
      {
        writeErrorInUABLog("The maximun buffer size allowed is 1000. BufferSize = 1000 has been taken");
        BufferSizeCalculated = 1000;
      }
      if(BufferSizeCalculated < 1)
      {
        writeErrorInUABLog("The buffer size must be a positive integer. BufferSize = 120 has been taken");
        BufferSizeCalculated = 120;
      }
      // The header table size is 2 bytes plus 4 per header entry, rounded up to whole 200-byte
      // tables: a header size of 100 gives 402 bytes and 3 tables.
      int sizeTable = 2+(Integer.parseInt(HeaderBufferSize)*4);
      double recipeTableSize = (sizeTable/(float)200);
      int recipeTableSizeInt = (int) (sizeTable/(double)200);
      if(recipeTableSize > recipeTableSizeInt)
      {
        numStatusTables += (sizeTable /  200+1);
      }
      else
      {
        numStatusTables += (sizeTable / 200);
      }
    }
    
    // Each status DB entry whose type name matches a project type adds ceil(instances × size /
    // 200): 45 instances of 10 bytes give 450, that is 2.25, so 3 tables, while 400 bytes give
    // exactly 2.
    for (IDeviceType deviceType : typesVector)
    {
      String typeName = deviceType.getDeviceTypeName();
      List<DeviceDBComm> dbCommList = getListDBComm();
      for (DeviceDBComm currentDbComm : dbCommList)
      {
        String currentDbCommName = currentDbComm.getType();
        if (currentDbCommName.equals(typeName))
        {
          int sizeByObjectType = currentDbComm.getSizeObject();
          double instancesNumber = deviceType.getAllDeviceTypeInstances().size();
          double exactTables = (instancesNumber * sizeByObjectType) / 200;
          int wholeTables = (int) ((instancesNumber * sizeByObjectType) / 200);
          if (exactTables > wholeTables)
          {
            // The compound assignment truncates the int-plus-double sum back to int, which for
            // these non-negative values adds the whole part of 3.25, that is 3.
            numStatusTables += ((instancesNumber * sizeByObjectType) / 200) +1;
          }
          else
          {
            numStatusTables += (instancesNumber * sizeByObjectType) / 200;
          }
        }
      }
    }
    return numStatusTables;
  }  
  
  
  public String getParam (String path)
  {
    return getPluginParameter(path);
  }

  public String getPLCequivalencePrimitiveType (String attributePrimitiveType)
  {
    // Looks the primitive type up under the PLC equivalence section of the application parameters.
    return getApplicationParameter("SiemensSpecificParameters:PLCEquivalence:" +attributePrimitiveType);
  }

  public String getTargetDeviceInformationParam (String parameterName, String typeName)
  {
    return (S7Functions.getTargetDeviceInformationParam(parameterName, typeName));
  }
  

  
  /**
   * Sums the configured memory size of every communicated event attribute of FEDeviceOutputs; two
   * such attributes with configured sizes 2 and 4 give 6.
   */
  private int getBinSizeStructure (String familyName, List<AttributeFamilyType> theDeviceTypeAttributeFamiliesDefinition, IUNICOSMetaModel deviceType)
  {
    int sizeStructureBin = 0;
    String primitiveType = "";
    AttributeType attribute;

    String xpath = "/attributeFamily[attributeFamilyName='FEDeviceOutputs']/attribute[isCommunicated='true' and isEventAttribute='true']";
    Iterator<NodePointer> iterator = deviceType.getContext().iteratePointers(xpath);

    while (iterator.hasNext())
    {
      NodePointer nodePointer = iterator.next();
      attribute = (AttributeType) nodePointer.getNode();

      primitiveType = attribute.getPrimitiveType();
      // The configured size is parsed as an integer, so a non-numeric size throws
      // NumberFormatException.
      sizeStructureBin += Integer.parseInt(getTypeMemorySize(primitiveType));
    }
    
    return sizeStructureBin;
  }
  
  
  /**
   * Sums the configured sizes of the communicated non-event attributes of FEDeviceOutputs.
   */
  private int getAnaSizeStructure (String familyName, List<AttributeFamilyType> theDeviceTypeAttributeFamiliesDefinition, IUNICOSMetaModel deviceType)
  {
    int sizeStructureAna = 0;
    String primitiveType = "";
    String currentSTRUCTKidAttributePrimitiveType = "";
    List<AttributeType> theDeviceTypeAttributeSTRUCTList;

    AttributeType attribute;
    
    String xpath = "/attributeFamily[attributeFamilyName='FEDeviceOutputs']/attribute[isCommunicated='true' and isEventAttribute!='true']";
    Iterator<NodePointer> iterator = deviceType.getContext().iteratePointers(xpath);

    while (iterator.hasNext())
    {
      NodePointer nodePointer = iterator.next();
      attribute = (AttributeType) nodePointer.getNode();

      primitiveType = attribute.getPrimitiveType();

      // A STRUCT counts as the sum of its members
      if (primitiveType.equals("STRUCT"))
      {
        // Only one level is expanded; a nested STRUCT member is looked up under the type name
        // STRUCT itself.
        theDeviceTypeAttributeSTRUCTList = attribute.getAttribute() ;
        for(AttributeType currentSTRUCTKidAttribute : theDeviceTypeAttributeSTRUCTList)
        {
          currentSTRUCTKidAttributePrimitiveType = currentSTRUCTKidAttribute.getPrimitiveType();
          sizeStructureAna += Integer.parseInt(getTypeMemorySize(currentSTRUCTKidAttributePrimitiveType));
        }
      }
      else
      {
        sizeStructureAna +=  Integer.parseInt(getTypeMemorySize(primitiveType));
      }
    }

    return sizeStructureAna;
  }
  
  
  /**
    * @param attributePrimitiveType
    * @return String. Memory size of the primitive type
    */
  public String getTypeMemorySize (String attributePrimitiveType)
  {
    List<SiemensPLC> siemensDeclarations = theXMLConfigMapper.getSiemensPLCDeclarations();
    String thePLCName = siemensDeclarations.get(0).getName();
    return (getApplicationParameter(thePLCName+":SiemensSpecificParameters:TypeMemorySize:"+attributePrimitiveType));
  }
  
  /**
   * Returns null when loading the definition throws a JAXB or IO exception; any other exception
   * propagates to the caller.
   */
  public List<AttributeFamilyType> getAttributeFamilyDeviceTypeDefinition (String typeName) throws Exception
  {
    IUNICOSMetaModel theDeviceTypeDefinition = null;
    List<AttributeFamilyType> theDeviceTypeAttributeFamiliesDefinition = null;
    try
    {
      theDeviceTypeDefinition = deviceTypeDefinitions.getDeviceType(typeName);
      theDeviceTypeAttributeFamiliesDefinition = theDeviceTypeDefinition.getAttributeFamily();        
    }
    catch (JAXBException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return theDeviceTypeAttributeFamiliesDefinition;
  }
  
  /**
   * Valid only after processUnicosTypes has created the GroupAssigner in the current instance;
   * before that the call throws a NullPointerException.
   */
  public int getGroupMaxNb()
  {
    return (groupAssigner.getGroupMaxNb());
  }
  
  public int getGroupComponentsNb()
  {
    return (groupAssigner.getGroupComponentsNb(theUnicosProject));
  }
  
  public float getTsamp (int group) throws Exception
  {
    return (groupAssigner.getTsamp(group));
  }
  
  /**
   * Null until generate has built the mapper.
   */
  public IPLCMemoryMapper getPLCMemoryMapper()
  {
    return theMemoryMapper;
  }
  
}
