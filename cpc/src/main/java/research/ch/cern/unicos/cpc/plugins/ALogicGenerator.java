package research.ch.cern.unicos.cpc.plugins;

import java.io.File;
import java.util.List;
import java.util.logging.Level;

import research.ch.cern.unicos.plugins.interfaces.AGenerationPlugin;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.plugins.interfaces.ILogicPlugin;
import research.ch.cern.unicos.templateshandling.GenerationProcessor;
import research.ch.cern.unicos.userreport.UserReportGenerator;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.utilities.dependencytree.DependencyTree;
import research.ch.cern.unicos.utilities.dependencytree.Device;
import research.ch.cern.unicos.utilities.dependencytree.IDependencyTree;
import research.ch.cern.unicos.utilities.dependencytree.Section;

/**
 * This abstract class provides all the necessary data and methods for the Logic
 * Plugins:
 * <ul>
 * <li>To process the jython scripts.
 * <li>The build and access to dependency tree {@link IDependencyTree}.
 * </ul>
 * <p>
 * This class is a {@link AGenerationPlugin} and implements the Interface
 * {@link ILogicPlugin}
 * 
 */
public abstract class ALogicGenerator extends AGenerationPlugin implements ILogicPlugin {

  /**
   * the dependency tree class see {@link DependencyTree}.
   */
  protected IDependencyTree theDependencyTree;
  
  /**
   * Flag used to indicate if all the sections are going to be processed regardless of the generate
   * option in the XML definition file.
   */
  private boolean processAllSections = false;

  /**
   * Initializes this plugin with "isInstalled" to true.
   */
  protected ALogicGenerator() {
    super(true);
  }

  /**
   * This method is used to set the dependency tree {@link IDependencyTree}.
   * 
   * @param theTree the dependency tree
   */
  public void setDependencyTree(IDependencyTree theTree) {
    theDependencyTree = theTree;
  }

  /**
   * This method is used to retrieve the dependency tree.
   * 
   * @return the dependency tree
   */
  public IDependencyTree getDependencyTree() {
    return theDependencyTree;
  }

  /**
   * This method is used by the logic plug-in to build the DependencyTree.
   * @return {@link IDependencyTree} the dependency tree
   * 
   * @throws GenerationException the DependencyTree initialization failed
   */
  protected IDependencyTree buildDependencyTree() throws GenerationException {  
    try{      
      // The new tree is returned, not stored. The caller must pass it to setDependencyTree before
      // processDependencyTree is called.
      return new DependencyTree(getId());
    }catch(Exception e){
      // On failure, any previously set tree is dropped as well. A later processDependencyTree then
      // fails with "not initialized".
      theDependencyTree = null;
      writeInUABLog(Level.SEVERE, e.getMessage(), UserReportGenerator.type.DATA);
      writeInUABLog(Level.CONFIG, "Please check the plugin parameters to include the required data.", UserReportGenerator.type.DATA);
      throw new GenerationException("The DependencyTree class initialization failed. The generation can't continue.");
    }
  }
  
  /**
   * @param processAllSections Flag used to indicate if all the sections are
   *                      going to be processed regardless of the generate option
   *                      in the XML definition file.
   * @throws Exception the exception
   * @see ALogicGenerator#processDependencyTree()                     
   */
  protected void processDependencyTree(boolean processAllSections) throws Exception {
    // The flag is stored in the field and stays set. Later calls to the no-argument overload reuse
    // it until this method is called again.
    this.processAllSections = processAllSections;
    processDependencyTree();
  }
  
  /**
   * This method is used by the logic plug-in to process the DependencyTree,
   * checking first that the DependencyTree is built.
   * Unless all sections are to be processed, only the sections whose Generate
   * boolean is true are generated.
   */
  protected void processDependencyTree() throws Exception{
    
    IDependencyTree dependencyTree = getDependencyTree();
    if (dependencyTree == null) {
      throw new GenerationException("The dependencyTree is not initialized.");
    }
    
    List<Device> deviceVector = dependencyTree.getPCODependencies();
    
    // The 55% progress share is split into size+1 steps, and only size of them are used. For
    // example, 10 PCOs give 5.0 per PCO, which adds 50 in total. With no PCOs, nothing is added.
    double incrementPercentage = 55.0 / (deviceVector.size() + 1);
    
    // Iterate through each PCO in the vector
    for (Device theCurrentPco : deviceVector) {
      
      setGenerationPercentage(getGenerationPercentage() + incrementPercentage);
      
      writeInfoInUABLog("Processing " + theCurrentPco.getDeviceName() + " and dependent devices");
      
      // Process each object in the PCO's vector of sections
      List<Section> thePcoSections = theCurrentPco.getSections();
      for (Section theCurrentSection : thePcoSections) {
        
        // This is checked once per section, including sections that are then skipped.
        checkGenerationInterrupted();
        
        // The same test is repeated in processPcoSection, so direct callers of that method also
        // honour the flag.
        if (!processAllSections && !theCurrentSection.getGenerateSection()) {
          continue;
        }

        processPcoSection(theCurrentPco, theCurrentSection);
      }
      
      // Process the dependent devices of the PCO
      List<Device> theDependentDevices = theCurrentPco.getDependentDevices();
      // Dependent sections are processed only after all of the PCO's own sections.
      for (Device theCurrentDevice : theDependentDevices) {
        
        List<Section> theDependentSections = theCurrentDevice.getDependentSections();
        for(Section theDependentSection : theDependentSections){
          
          checkGenerationInterrupted();
          
          if (!processAllSections && !theDependentSection.getGenerateSection()) {
            continue;
          }
          
          // The master PCO is passed along so subclasses can use it. The default implementation
          // processes only the dependent device.
          processDependentSection(theCurrentPco, theCurrentDevice, theDependentSection);
        }    
      }
    }
  }
  
  /**
   * Processes the template of a Section using the {@link GenerationProcessor} class.
   * <p>
   * The processed parameters will be:
   * <ol>
   * <li>The section to process ({@link Section#getFilePath()})
   * <li>Its section type ({@link Section#getSectionType()})
   * <li>The user logic file, if the section has one ({@link Section#getUserLogicFilePath()})
   * <li>The {@link Device} and the {@link Section}
   * </ol>
   * 
   * @param pco
   *          the PCO data
   * @param section
   *          the section data
   * @see Section
   * @see Device
   */
  protected void processPcoSection(Device pco, Section section){
    if (!processAllSections && !section.getGenerateSection()) {
      return;
    }
    String userLogicFile = section.getUserLogicFilePath();
    // A null or empty user logic path selects the template call without a user file.
    if ((userLogicFile != null) && !userLogicFile.equals("")) {
      GenerationProcessor.getInstance().processUnicosTemplate(section.getFilePath(), section.getSectionType(), new File(userLogicFile),
                                                              new Object[] { pco, section });
    } else {
      GenerationProcessor.getInstance().processUnicosTemplate(section.getFilePath(), section.getSectionType(), new Object[] { pco, section });
    }    
  }
  
  /**
   * Processes the template of a Section that comes from the dependent {@code section}
   * of the master {@code device} of the {@code pco}.
   * <p>
   * The processed file will be the section that comes from
   * {@link Section#getFilePath()}.
   * <p>
   * {@link ALogicGenerator#processPcoSection(Device, Section)} is used in this method,
   * so unless all sections are to be processed, only the sections whose generate
   * option is {@code true} will be processed.
   * 
   * @param masterPco
   *          the master PCO data
   * @param dependentDevice
   *          the dependent device data
   * @param dependentSection
   *          the section data
   * 
   * @see #processPcoSection(Device, Section)
   */
  protected void processDependentSection(Device masterPco, Device dependentDevice, Section dependentSection) {
  	  processPcoSection(dependentDevice, dependentSection);
  }
  
  /**
   * Prints the data that is displayed when  the plugin finishes the generation succesfully.
   * <p>
   * The information includes: 
   * <ol>
   * <li> The log location
   * <li>The number of lines generated
   * <li>The output generation path
   * </ol>
   * 
   *  
   * @param totalLines the number of lines generated
   * @param outputFilePath the output generation path
   * @throws GenerationException error getting the absolute
   * path for the logs {@link AbsolutePathBuilder#getAbsolutePath(String)}
   */
  protected void writeGenerationResults(int totalLines, String outputFilePath) throws GenerationException{

    // Prepare the log information
    String logpath = AbsolutePathBuilder.getAbsolutePath("Log");
    
    // Insert the info into the log
    this.writeInfoInUABLog("------------------------------------------------------------------------");
    // The user name comes from the JVM's user.name system property.
    this.writeInfoInUABLog("Generation performed by " + System.getProperty("user.name") + " is completed.");
    this.writeInfoInUABLog("The log file has been generated in: " + logpath);
    File outputFile= new File (outputFilePath);
    // A line total is reported only when the path is an existing regular file. A directory or a
    // missing path only gets its location printed.
    if (outputFile.isFile()) {
      this.writeInfoInUABLog("Total lines: " + totalLines + ", Written to: " + outputFile.getAbsolutePath() + ".");
    }else{
      this.writeInfoInUABLog("The output files have been written to: " + outputFile.getAbsolutePath());
    }     
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected void logExitStatus(){
    super.logExitStatus();
    
    // The DependencyTree is removed from the plugin
    this.theDependencyTree = null;
  }
  
}
