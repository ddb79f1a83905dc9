package research.ch.cern.unicos.plugins.ulg;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import research.ch.cern.unicos.cpc.plugins.ALogicGenerator;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.plugins.interfaces.ILogicPlugin;
import research.ch.cern.unicos.plugins.interfaces.IPlugin;
import research.ch.cern.unicos.resources.ResourcesPackageConfig;
import research.ch.cern.unicos.templateshandling.GenerationProcessor;
import research.ch.cern.unicos.templateshandling.TemplatesProcessor;
import research.ch.cern.unicos.userreport.GenerationLogWriter;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.WriteOutputFile;
import research.ch.cern.unicos.utilities.XMLConfigMapper;
import research.ch.cern.unicos.utilities.dependencytree.Device;
import research.ch.cern.unicos.utilities.dependencytree.Section;

/**
 * Implements interface ILogicPlugin.
 * <p>
 * This plugin builds the Unity logic file. The process is the following:
 * <ul>
 * <li>call processPCODeclarationScript to process the PCO declaration script
 * <li>process the versioning template
 * <li>call processDependencyTree to pass through all selected sections of the tree
 * <li>write all vector buffers to the output file
 * </ul>
 * 
 * <ul>
 * <b>Vector Buffers</b>
 * <li>theVectorBuffer_Headers
 * <li>theVectorBuffer_Footers
 * <li>theVectorBuffer_SectionDescHeader
 * <li>theVectorBuffer_SectionDesc
 * <li>theVectorBuffer_SectionDescFooter
 * <li>theVectorBuffer_Programs
 * <li>theVectorBuffer_VariableHeader
 * <li>theVectorBuffer_Variables
 * <li>theVectorBuffer_VariableFooter
 * <li>theVectorBuffer_PcoDeclarations (contains all PCO declarations)
 * </ul>
 */
public class UnityLogicGenerator extends ALogicGenerator implements ILogicPlugin {

  /**
   * The id of this class.
   */
  public static final String pluginId = "UnityLogicGenerator";

  /**
   * The output file path.
   */
  private String outputFilePath;

  /**
   * The vector where we find all PCOs.
   */
  private ArrayList<Device> deviceVector;

  /**
   * Templates execution order.
   */
  private ArrayList<String> templatesExecOrder;

  /**
   * The templates folder.
   */
  private String templatesFolder;

  /**
   * The script file used for PCO declaration.
   */
  private String thePCODeclarationScript;

  /**
   * Order index of the first FM.
   */
  private int FmOrderFirstIndex;

  /**
   * Number of the first FM.
   */
  private int FmIdFirstIndex;

  /**
   * The XML configuration mapper.
   */
  private XMLConfigMapper theXMLConfigMapper;

  /**
   * The UNICOS Project.
   */
  private IInstancesFacade theUnicosProject;

  /**
   * The resources.
   */
  private ResourcesPackageConfig resourcesConfig;

  /**
   * Path to the versioning template.
   */
  private String versioningTemplatePath;

  /**
   * The generation processor.
   */
  private GenerationProcessor theGenerationProcessor = null;

  // Vector Buffers

  /**
   * Buffer containing the headers to be written in the output file.
   */
  private Vector<String> theVectorBuffer_Headers = new Vector<String>();

  /**
   * Buffer containing the PCO declarations to be written in the output file.
   */
  private Vector<String> theVectorBuffer_PcoDeclarations = new Vector<String>();

  /**
   * Buffer containing the footers to be written in the output file.
   */
  private Vector<String> theVectorBuffer_Footers = new Vector<String>();

  /**
   * Buffer containing the section description headers to be written in the output file.
   */
  private Vector<String> theVectorBuffer_SectionDescHeader = new Vector<String>();

  /**
   * Buffer containing the sections description to be written in the output file.
   */
  private Vector<String> theVectorBuffer_SectionDesc = new Vector<String>();

  /**
   * Buffer containing the section description footers to be written in the output file.
   */
  private Vector<String> theVectorBuffer_SectionDescFooter = new Vector<String>();

  /**
   * Buffer containing the programs to be written in the output file.
   */
  private Vector<String> theVectorBuffer_Programs = new Vector<String>();

  /**
   * Buffer containing variable headers to be written in the output file.
   */
  private Vector<String> theVectorBuffer_VariableHeader = new Vector<String>();

  /**
   * Buffer containing variables to be written in the output file.
   */
  private Vector<String> theVectorBuffer_Variables = new Vector<String>();

  /**
   * Buffer containing the variable footers to be written in the output file.
   */
  private Vector<String> theVectorBuffer_VariableFooter = new Vector<String>();

  /**
   * True if programs and variables of the current section must be added to their buffers, false otherwise.
   */
  private boolean writeBuffers = true;
  
  /**
   * Constructor.
   */
  public UnityLogicGenerator() {
    // Uses the shared GenerationProcessor instance.
    theGenerationProcessor = GenerationProcessor.getInstance();
  }

  /**
   * Creates an instance of the UnityLogicGenerator if not already created.
   * 
   * @return the instance of the plugin
   */
  public static IPlugin getPluginManager() {
    // The plugin instance is created once and then reused through mySelf.
    if (mySelf == null) {
      mySelf = new UnityLogicGenerator();
    }
    return mySelf;
  }

  /**
   * Returns the id of this particular plugin.
   * 
   * @return the plugin id
   */
  @Override
  public String getId() {
    return pluginId;
  }

  /**
   * Returns the absolute path of the output file.
   * 
   * @return the target location
   */
  @Override
  public String getTargetLocation() {
    // Resolves against the working directory when the path is relative. outputFilePath is only set
    // by reconnectConfiguration, and before that the File constructor throws NullPointerException.
    return new File(outputFilePath).getAbsolutePath();
  }

  /**
   * The plugin consistency is configured when the plugin enters its generation phase.
   * 
   */
  @Override
  protected void reconnectConfiguration() throws Exception {
    /* connect XML Mapper */
    this.theXMLConfigMapper = super.getXMLConfig();

    /* connect to UnicosProject */
    this.theUnicosProject = super.getUnicosProject();

    // Integer.parseInt throws NumberFormatException when the parameter is missing or not numeric,
    // which aborts the reconnection.
    this.FmOrderFirstIndex = Integer.parseInt(this.getPluginParameter("GeneralData:FmOrderFirstIndex"));

    this.FmIdFirstIndex = Integer.parseInt(this.getPluginParameter("GeneralData:FmIdFirstIndex"));

    /* read template parameters */
    String commonTemplatesFolder = null;
    String fbdTemplatesFolder = null;
    String stTemplatesFolder = null;

    // The templates folder comes from the technical path parameter, not from getPluginParameter
    // like the subfolder names.
    this.templatesFolder = AbsolutePathBuilder.getTechnicalPathParameter(this.getId() + ":Templates:TemplatesFolder");

    // Either slash counts as a trailing separator. Without one, every folder name appended below
    // would be glued onto the last path segment.
    if (!this.templatesFolder.endsWith("\\") && !this.templatesFolder.endsWith("/")) {
      this.templatesFolder = this.templatesFolder + File.separator;
    }

    commonTemplatesFolder = this.getPluginParameter("Templates:CommonTemplatesFolder");
    fbdTemplatesFolder = this.getPluginParameter("Templates:FBDTemplatesFolder");
    stTemplatesFolder = this.getPluginParameter("Templates:STTemplatesFolder");
    /* if the resource folders are empty, give an error */
    if ((commonTemplatesFolder == null) || (commonTemplatesFolder.equals("")) || (fbdTemplatesFolder == null) || (fbdTemplatesFolder.equals(""))
              || (stTemplatesFolder == null) || (stTemplatesFolder.equals(""))) {
      throw new GenerationException("The template folders for the code generation are not specified!",
                "Please verify that the following plug-in parameters are not empty: '" + this.getId() + ":Templates:CommonTemplatesFolder', '" + this.getId() + ":Templates:FBDTemplatesFolder', '" + this.getId() + ":Templates:STTemplatesFolder'");
    }
    // Registers the three template folders, relative to templatesFolder, as search paths of the
    // shared TemplatesProcessor.
    TemplatesProcessor.getInstance().addSystemPath(new File(this.templatesFolder + commonTemplatesFolder));
    TemplatesProcessor.getInstance().addSystemPath(new File(this.templatesFolder + fbdTemplatesFolder));
    TemplatesProcessor.getInstance().addSystemPath(new File(this.templatesFolder + stTemplatesFolder));
    // The folder name is made absolute here. The versioning template name is appended with no
    // separator, so the CommonTemplatesFolder parameter must itself end with a separator for the
    // path to resolve.
    commonTemplatesFolder = this.templatesFolder + commonTemplatesFolder;
    this.versioningTemplatePath = commonTemplatesFolder + this.getPluginParameter("Templates:VersioningTemplate");
    // The declaration script is resolved under the common folder, as the versioning template is.
    this.thePCODeclarationScript = commonTemplatesFolder + this.getPluginParameter("Templates:PCODeclarationScript");

    /* read the output parameters */
    String outputFolder = AbsolutePathBuilder.getTechnicalPathParameter(this.getId() + ":OutputParameters:OutputFolder");
    String outputFileName = this.getPluginParameter("OutputParameters:OutputFile");

    // read the templatesFolder to find the common resources
    String commonTemplatesStandardFolderPath = this.templatesFolder + this.getPluginParameter("Templates:CommonTemplatesStandardFolder");
    // The standard common and ST folders are added to the search path as well; there is no
    // standard FBD folder.
    TemplatesProcessor.getInstance().addSystemPath(new File(commonTemplatesStandardFolderPath));

    String stTemplatesStandardFolderPath = this.templatesFolder + this.getPluginParameter("Templates:STTemplatesStandardFolder");
    TemplatesProcessor.getInstance().addSystemPath(new File(stTemplatesStandardFolderPath));

    // The resources package is located from the folder containing the XML configuration file.
    this.resourcesConfig = ResourcesPackageConfig.getInstance(this.theXMLConfigMapper.getConfigResource().getFile().getParentFile().getAbsolutePath());

    /* check if the output folder and output file are specified */
    if ((outputFolder == null) || (outputFolder.equals("")) || (outputFileName == null) || (outputFileName.equals(""))) {
      // Raised before any output directory is created.
      throw new GenerationException("The output folder and output file parameters must not be empty.");
    }

    // add a / at the end of the outputFolder -- this will make it easier later...
    outputFolder = outputFolder + File.separator;
    File outputDir = new File(outputFolder);
    // mkdirs also creates any missing parent folders.
    if (!outputDir.exists()) {
      // directory does not exist yet, create it
      outputDir.mkdirs();
    }

    /* the absolute output file path */
    this.outputFilePath = outputFolder + outputFileName;

    // A dependency tree that is already set is reused. It is only built here when none exists yet.
    if (this.theDependencyTree == null) {
      this.theDependencyTree = this.buildDependencyTree();

    }

    /* get the vector containing all PCOs */
    this.deviceVector = this.theDependencyTree.getPCODependencies();
    // processPcoSection and processDependentSection look section types up in this list to pick
    // their order band.
    this.templatesExecOrder = this.theDependencyTree.getTemplatesExecOrder();

  }

  /**
   * The code generation logic is implemented in this method.
   * <p>
   * The process is the following:
   * <ul>
   * <li>clear buffers
   * <li>reconnect configuration
   * <li>if no sections are selected, log a warning, run the post-processing and stop
   * <li>call processPCODeclarationScript to process the PCO declaration script
   * <li>process the versioning template
   * <li>call processDependencyTree to pass through all selected sections of the tree
   * <li>back up the existing output file and write all buffers to the output file
   * <li>clear buffers and run the post-processing
   * </ul>
   * 
   */
  @Override
  protected void generate() throws Exception {

    // Initialization runs before the buffers are cleared and the configuration is read.
    super.initialize(true);
    // clear output buffers
    this.clearBuffers();

    // read entries from XML configuration
    this.reconnectConfiguration();

    // With no section selected, no backup is made and no output file is written, but the
    // post-process template still runs.
    if (this.theDependencyTree.areSectionsSelected() == false) {
      this.writeWarningInUABLog("The logic file will not be generated (no sections selected)");
      this.executePostProcessTemplate();
      return;
    }

    // ########################
    // process PCO declarations
    // ########################

    theGenerationProcessor.processPCODeclarationScript(this.deviceVector, this.thePCODeclarationScript, this.FmIdFirstIndex);

    // ########################
    // process header section
    // ########################
    TemplatesProcessor.getInstance().processUnicosTemplate(this.versioningTemplatePath, "VersionNumbers", new Object[] { this.theUnicosProject, this.theXMLConfigMapper });

    // ########################
    // dependency tree
    // ########################
    GenerationLogWriter.write(this.resourcesConfig.getResourcesVersion(), this.deviceVector);
    // Fills the program and variable buffers through processPcoSection and
    // processDependentSection. It must run after the declaration script and the versioning
    // template so their output is already buffered.
    this.processDependencyTree(true);

    // create a backup of the existing file
    this.createBackupFile(this.outputFilePath);

    // Runs after the backup, so the backup holds the previous output file and not the new one.
    int totalLinesDumped = this.writeSectionsToFile();

    // clear output buffers
    this.clearBuffers();

    // ########################
    // Post-processing
    // ########################
    this.executePostProcessTemplate();

    // ########################
    // The plc generation is done
    // Write the generated file to the output
    // ########################
    if (totalLinesDumped >= 0) {
      // Results are only reported when the line count is not negative.
      super.setGenerationPercentage(95.0);
      super.writeGenerationResults(totalLinesDumped, this.outputFilePath);
    }
  }  

  /**
   * Sets the order of the section and the order of the PCO.
   * <p>
   * The PCO order is derived from its instance ID. The method processPcoSection is called when looping through the deviceVector and
   * generates each section (e.g. Description, Program) of each PCO. The sections of each PCO are ordered depending on their position in
   * the templates execution order.
   * 
   * @param pco The pco device.
   * @param section The section of the PCO, e.g. description.
   */
  @Override
  protected void processPcoSection(Device pco, Section section) {
    // PCO order is the instance id shifted by FmIdFirstIndex; id 3 with FmIdFirstIndex 100 gives
    // "103".
    String thePcoOrder = String.valueOf(pco.getId() + this.FmIdFirstIndex);
    // Section order is the PCO id, plus 500 times the one-based position of the section type in
    // the execution order, plus FmOrderFirstIndex. For example, id 3, type at index 1 and
    // FmOrderFirstIndex 10 give 3 + 1000 + 10 = 1013. Each section type gets its own band of 500,
    // so the bands stay apart only while ids are below 500. A type missing from the execution
    // order gives indexOf -1 and a multiplier of 0, so it lands at id + FmOrderFirstIndex.
    String theSectionOrder = String.valueOf(pco.getId() + ((this.templatesExecOrder.indexOf(section.getSectionType()) + 1) * 500) + this.FmOrderFirstIndex);

    this.processSection(pco, section, thePcoOrder, theSectionOrder);
  }

  /**
   * Sets the order of the section and the order of the PCO.
   * <p>
   * The PCO order is derived from the instance ID of the master. The method processDependentSection is called when looping through the
   * deviceVector and generates each section (e.g. Description, Program) of each dependent device. The sections are ordered depending on
   * their position in the templates execution order.
   * 
   * @param master The master of the pco.
   * @param pco The dependent device.
   * @param section The section of the PCO, e.g. description.
   */
  @Override
  protected void processDependentSection(Device master, Device pco, Section section) {
    // Both orders come from the master's id, not the dependent's, so a dependent's sections sort
    // together with its master. The dependent device itself is still the one handed to the
    // template.
    String thePcoOrder = String.valueOf(master.getId() + this.FmIdFirstIndex);
    // Same banding as processPcoSection: master id + (position + 1) * 500 + FmOrderFirstIndex.
    String theSectionOrder = String.valueOf(master.getId() + ((this.templatesExecOrder.indexOf(section.getSectionType()) + 1) * 500) + this.FmOrderFirstIndex);

    this.processSection(pco, section, thePcoOrder, theSectionOrder);
  }

  /**
   * The code generation for a section is implemented in this method. It is called by both processPcoSection and processDependentSection.
   * 
   * @param pco The device to generate the section for.
   * @param section The section of the PCO, e.g. description.
   * @param thePcoOrder The order of the PCO.
   * @param theSectionOrder The order of the section.
   */
  private void processSection(Device pco, Section section, String thePcoOrder, String theSectionOrder) {
    // dump the section to its buffer
    // if the section is not to be generated, its programs and variables are not added to the buffers

    this.writeBuffers = section.getGenerateSection();

    // get user logic file path if it exists for this particular PCO
    String userLogicFile = section.getUserLogicFilePath();
    // A null or blank user logic path means the section is generated from its template alone.
    // Otherwise the user file is passed to the template as well.
    if (userLogicFile == null || userLogicFile.trim().equals("")) {
      this.theGenerationProcessor.processUnicosTemplate(section.getFilePath(),
              section.getSectionType(),
              new Object[] { pco, section, thePcoOrder, theSectionOrder });
    }
    else {
      this.theGenerationProcessor.processUnicosTemplate(section.getFilePath(),
              section.getSectionType(),
              new File(userLogicFile),
              new Object[] { pco, section, thePcoOrder, theSectionOrder });
    }
  }

  /**
   * Clear vector buffers.
   */
  private void clearBuffers() {
    // Buffers and the generate flag are reset both before and after a generation, so nothing from
    // an earlier run leaks into the next file.
    this.writeBuffers = true;
    this.theVectorBuffer_Headers.clear();
    this.theVectorBuffer_PcoDeclarations.clear();
    this.theVectorBuffer_Footers.clear();
    this.theVectorBuffer_SectionDescHeader.clear();
    this.theVectorBuffer_SectionDesc.clear();
    this.theVectorBuffer_SectionDescFooter.clear();
    this.theVectorBuffer_Programs.clear();
    this.theVectorBuffer_VariableHeader.clear();
    this.theVectorBuffer_Variables.clear();
    this.theVectorBuffer_VariableFooter.clear();
  }

  /**
   * Write a Header to the theVectorBuffer_Headers vector buffer.
   * 
   * @param theHeader the header
   * 
   */
  @Override
  public void writeHeader(String theHeader) {
    this.theVectorBuffer_Headers.add(theHeader);
  }

  /**
   * Write a PCO Declaration to the theVectorBuffer_PcoDeclarations vector buffer.
   * 
   * @param thePcoDeclaration the PCO declaration
   * 
   */
  public void writePcoDeclaration(String thePcoDeclaration) {
    this.theVectorBuffer_PcoDeclarations.add(thePcoDeclaration);

  }

  /**
   * Write a Footer to the theVectorBuffer_Footers vector buffer.
   * 
   * @param theFooter the footer
   * 
   */
  public void writeFooter(String theFooter) {
    this.theVectorBuffer_Footers.add(theFooter);

  }

  /**
   * Write a SectionDescHeader to the theVectorBuffer_SectionDescHeader vector buffer.
   * 
   * @param theSection the section description header
   * 
   */
  public void writeSectionDescHeader(String theSection) {
    this.theVectorBuffer_SectionDescHeader.add(theSection);
  }

  /**
   * Write a SectionDesc to the theVectorBuffer_SectionDesc vector buffer.
   * 
   * @param theSection the section description
   * 
   */
  public void writeSectionDesc(String theSection) {
    this.theVectorBuffer_SectionDesc.add(theSection);
  }

  /**
   * Write a SectionDescFooter to the theVectorBuffer_SectionDescFooter vector buffer.
   * 
   * @param theSection the section description footer
   * 
   */
  public void writeSectionDescFooter(String theSection) {
    this.theVectorBuffer_SectionDescFooter.add(theSection);
  }

  /**
   * Write a Program to the theVectorBuffer_Programs vector buffer.
   * 
   * @param theProgram the program
   * 
   */
  public void writeProgram(String theProgram) {
    // writeBuffers holds the generate flag of the last section passed to processSection in this
    // generation (true before the first). When it is false, program lines are dropped, while
    // headers, footers and descriptions are still buffered.
    if (this.writeBuffers == true) {
      this.theVectorBuffer_Programs.add(theProgram);
    }
  }

  /**
   * Write a Variable Header to the theVectorBuffer_VariableHeader vector buffer.
   * 
   * @param theVariable the variable header
   * 
   */
  public void writeVariableHeader(String theVariable) {
    this.theVectorBuffer_VariableHeader.add(theVariable);
  }

  /**
   * Write a Variable to the theVectorBuffer_Variables vector buffer.
   * 
   * @param theVariable the variable
   * 
   */
  public void writeVariable(String theVariable) {
    // Variables follow the same writeBuffers rule as programs; variable headers and footers are
    // always buffered.
    if (this.writeBuffers == true) {
      this.theVectorBuffer_Variables.add(theVariable);
    }
  }

  /**
   * Write a Variable Footer to the theVectorBuffer_VariableFooter vector buffer.
   * 
   * @param theVariable the variable footer
   * 
   */
  public void writeVariableFooter(String theVariable) {
    this.theVectorBuffer_VariableFooter.add(theVariable);
  }

  /**
   * Fill a StringBuilder with content from all buffers following this order: Headers, PcoDeclarations, SectionDescHeader,
   * SectionDesc, SectionDescFooter, Footers, Programs, VariableHeader, Variables, VariableFooter, then write it out to the output file.
   * 
   * @return the total number of lines dumped
   */
  protected int writeSectionsToFile() {

    // The result is the sum of the line counts returned by processBuffer for every buffer.
    int totalLinesDumped = -1;
    StringBuilder sbuilder = new StringBuilder();

    // This order fixes the layout of the output file. Footers are written before Programs and the
    // variable blocks, not at the end.
    totalLinesDumped = this.processBuffer(this.theVectorBuffer_Headers, sbuilder);
    totalLinesDumped += this.processBuffer(this.theVectorBuffer_PcoDeclarations, sbuilder);
    totalLinesDumped += this.processBuffer(this.theVectorBuffer_SectionDescHeader, sbuilder);
    totalLinesDumped += this.processBuffer(this.theVectorBuffer_SectionDesc, sbuilder);
    totalLinesDumped += this.processBuffer(this.theVectorBuffer_SectionDescFooter, sbuilder);
    totalLinesDumped += this.processBuffer(this.theVectorBuffer_Footers, sbuilder);
    totalLinesDumped += this.processBuffer(this.theVectorBuffer_Programs, sbuilder);
    totalLinesDumped += this.processBuffer(this.theVectorBuffer_VariableHeader, sbuilder);
    totalLinesDumped += this.processBuffer(this.theVectorBuffer_Variables, sbuilder);
    totalLinesDumped += this.processBuffer(this.theVectorBuffer_VariableFooter, sbuilder);

    // The whole file content is assembled in memory and written in one call.
    WriteOutputFile.WriteXmlFile(this.outputFilePath, sbuilder.toString());
    return totalLinesDumped;
  }

}
