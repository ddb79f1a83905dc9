// Stand-in for the code generator host that loads the plug-ins; not part of the plug-ins.
package research.ch.cern.unicos.plugins.interfaces;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.resources.ResourcesPackageConfig;
import research.ch.cern.unicos.templateshandling.TemplatesProcessor;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.userreport.UserReportGenerator;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.XMLConfigMapper;
import research.ch.cern.unicos.utilities.XMLInstancesFacade;

/**
 * Stand-in for the host's plug-in base class: the configuration, the specification, the progress,
 * the log and the buffer helpers that the plug-ins use.
 */
public abstract class AGenerationPlugin implements IPlugin {
  /** The plug-in instance that the host started. */
  protected static AGenerationPlugin mySelf = null;

  /** True once a selection map passed to areDeviceTypesSelected(Map) selected a type. */
  protected boolean areDeviceTypesSelected = false;

  protected ResourcesPackageConfig resourcesConfig = null;
  protected String resourcesVersion = "";

  /** The device type whose template runs, set by the generation processor. */
  public IDeviceType theCurrentDeviceType = null;

  private XMLConfigMapper xmlConfig;
  private IInstancesFacade unicosProject;
  private double generationPercentage = 0;

  protected AGenerationPlugin() {
  }

  protected AGenerationPlugin(boolean isInstalled) {
  }

  public abstract String getId();

  protected abstract void generate() throws Exception;

  protected abstract void reconnectConfiguration() throws Exception;

  /** Runs one generation, as the host does. */
  public void runGeneration() {
    try {
      generate();
    } catch (GenerationException e) {
      writeErrorInUABLog(e.getMessage());
      if (e.getAdvice() != null) {
        writeConfigInUABLog(e.getAdvice());
      }
    } catch (Exception e) {
      writeErrorWithStackTrace("The generation failed.", e);
    }
    logExitStatus();
  }

  /**
   * Loads the configuration and the specification, and resets the progress, the error count and
   * the device type selection.
   *
   * @param fullInitialization the host's flag; the stand-in loads everything either way
   */
  protected void initialize(boolean fullInitialization) throws Exception {
    UABLogger.getLogger("UABLogger").resetErrorCount();
    generationPercentage = 0;
    areDeviceTypesSelected = false;
    xmlConfig = CoreManager.getITechnicalParameters().getXMLConfigMapper();
    unicosProject = new XMLInstancesFacade(AbsolutePathBuilder.getApplicationPathParameter("SpecificationFile"));
    File configFolder = xmlConfig.getConfigResource().getFile().getParentFile();
    if (new File(configFolder, ResourcesPackageConfig.FILE_NAME).exists()) {
      resourcesConfig = ResourcesPackageConfig.getInstance(configFolder.getPath());
      resourcesVersion = resourcesConfig.getResourcesVersion();
    }
    TemplatesProcessor.getInstance().setPlugin(this);
  }

  protected XMLConfigMapper getXMLConfig() {
    return xmlConfig;
  }

  protected IInstancesFacade getUnicosProject() {
    return unicosProject;
  }

  protected IDeviceType getUnicosDeviceType(String typeName) {
    return unicosProject.getDeviceType(typeName);
  }

  protected String getPlcManufacturer() {
    return xmlConfig.getPLCManufacturer();
  }

  public String getApplicationParameter(String path) {
    return xmlConfig.getApplicationParameter(path);
  }

  /** The technical parameter getId() + ":" + path. */
  public String getPluginParameter(String path) {
    return xmlConfig.getTechnicalParameter(getId() + ":" + path);
  }

  public Map<String, Object> getPluginParameterMap(String path) {
    return xmlConfig.getTechnicalParametersMap(getId() + ":" + path);
  }

  /** True when a type of the map is selected ("true"); then also sets the field. */
  protected boolean areDeviceTypesSelected(Map<String, Object> typeMap) {
    for (Object selected : typeMap.values()) {
      if (Boolean.parseBoolean(String.valueOf(selected).trim())) {
        areDeviceTypesSelected = true;
        return true;
      }
    }
    return false;
  }

  public double getGenerationPercentage() {
    return generationPercentage;
  }

  public void setGenerationPercentage(double percentage) {
    generationPercentage = percentage;
  }

  protected void checkGenerationInterrupted() throws InterruptedException {
    if (Thread.currentThread().isInterrupted()) {
      throw new InterruptedException("The generation was interrupted.");
    }
  }

  protected void clearInterruptGeneration() {
    Thread.interrupted();
    writeWarningInUABLog("The generation was interrupted.");
  }

  public void writeInUABLog(Level level, String message, UserReportGenerator.type type) {
    UABLogger.getLogger("UABLogger").log(level, message, type);
  }

  public void writeInUABLog(String message) {
    writeInUABLog(Level.FINE, message, UserReportGenerator.type.PROGRAM);
  }

  public void writeInfoInUABLog(String message) {
    writeInUABLog(Level.INFO, message, UserReportGenerator.type.PROGRAM);
  }

  public void writeWarningInUABLog(String message) {
    writeInUABLog(Level.WARNING, message, UserReportGenerator.type.PROGRAM);
  }

  public void writeErrorInUABLog(String message) {
    writeInUABLog(Level.SEVERE, message, UserReportGenerator.type.PROGRAM);
  }

  public void writeConfigInUABLog(String message) {
    writeInUABLog(Level.CONFIG, message, UserReportGenerator.type.PROGRAM);
  }

  public void writeErrorWithStackTrace(String message, Exception e) {
    StringWriter trace = new StringWriter();
    e.printStackTrace(new PrintWriter(trace));
    writeErrorInUABLog(message + " " + e);
    writeConfigInUABLog(trace.toString());
  }

  /** True once an error was logged in this generation. */
  protected boolean errorsFound() {
    return UABLogger.getLogger("UABLogger").getErrorCount() > 0;
  }

  /** Adds nothing: the stand-in writes no generation comments. */
  protected void insertComment(Vector<String> buffer) {
  }

  protected int processBuffer(Vector<String> buffer, StringBuilder output) {
    return processBuffer(buffer, output, true);
  }

  /**
   * Appends the buffer's lines to the output.
   *
   * @param endLines end each line that lacks one with a line break
   * @return the number of lines appended
   */
  protected int processBuffer(Vector<String> buffer, StringBuilder output, boolean endLines) {
    for (String line : buffer) {
      output.append(line);
      if (endLines && !line.endsWith("\n")) {
        output.append("\n");
      }
    }
    return buffer.size();
  }

  /** Copies an existing file aside, to the same path ending in ".bak". */
  protected void createBackupFile(String path) {
    File file = new File(path);
    if (file.exists()) {
      try {
        Files.copy(file.toPath(), new File(path + ".bak").toPath(), StandardCopyOption.REPLACE_EXISTING);
      } catch (Exception e) {
        writeErrorInUABLog("Unable to back up the file " + path + ": " + e.getMessage());
      }
    }
  }

  protected void executePostProcessTemplate() {
    executePostProcessTemplate(new Object[0]);
  }

  /** Runs the template named by the plug-in parameter Templates:PostProcessTemplate, if any. */
  protected void executePostProcessTemplate(Object[] parameters) {
    String path = AbsolutePathBuilder.getTechnicalPathParameter(getId() + ":Templates:PostProcessTemplate");
    if (path != null && !path.isEmpty()) {
      TemplatesProcessor.getInstance().processUnicosTemplate(path, "PostProcess", parameters);
    }
  }

  protected void writeGenerationResultsHeader() {
    writeInfoInUABLog("------------------------------------------------------------------------");
    writeInfoInUABLog("Generation performed by " + System.getProperty("user.name") + " is completed.");
  }

  /** Logs the number of instances of each selected device type. */
  protected void writeGenerationResultsInstanceNumber() {
    for (Map.Entry<String, Object> entry : getPluginParameterMap("UNICOSTypesToProcess").entrySet()) {
      if (Boolean.parseBoolean(String.valueOf(entry.getValue()))) {
        IDeviceType type = unicosProject.getDeviceType(entry.getKey());
        writeInfoInUABLog("\t" + entry.getKey() + " objects: " + (type == null ? 0 : type.getAllDeviceTypeInstances().size()));
      }
    }
  }

  protected void logExitStatus() {
    writeInfoInUABLog(getId() + " finished with " + UABLogger.getLogger("UABLogger").getErrorCount() + " error(s).");
  }
}
