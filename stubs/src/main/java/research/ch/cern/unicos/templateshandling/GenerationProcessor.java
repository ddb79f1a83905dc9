// Stand-in for the code generator host that loads the plug-ins; not part of the plug-ins.
package research.ch.cern.unicos.templateshandling;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import research.ch.cern.unicos.plugins.interfaces.AGenerationPlugin;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.dependencytree.Device;

/**
 * Stand-in for the host's generation processor: runs templates through the TemplatesProcessor,
 * one per selected device type, or the PCO declaration script.
 */
public class GenerationProcessor {
  private static GenerationProcessor instance = null;

  /** Progress that the next run over the device types adds, shared out among the types. */
  private double totalGenerationPercentage = 0;

  public static synchronized GenerationProcessor getInstance() {
    if (instance == null) {
      instance = new GenerationProcessor();
    }
    return instance;
  }

  public void setTotalGenerationPercentage(double percentage) {
    totalGenerationPercentage = percentage;
  }

  public void processUnicosTemplate(String path, String name, Object[] parameters) {
    TemplatesProcessor.getInstance().processUnicosTemplate(path, name, parameters);
  }

  public void processUnicosTemplate(File file, String name, Object[] parameters) {
    TemplatesProcessor.getInstance().processUnicosTemplate(file.getPath(), name, parameters);
  }

  public void processUnicosTemplate(String path, String name, File userLogic, Object[] parameters) {
    TemplatesProcessor.getInstance().processUnicosTemplate(path, name, userLogic, parameters);
  }

  /**
   * Runs folder + prefix + type + "_Template.py" for each type selected in the map that the
   * specification holds, with the plug-in's current device type set and the type as first
   * parameter.
   */
  public void processDeviceTypeInstanceTemplates(Map<String, Object> typeMap, String prefix, String folder,
      IInstancesFacade specs, AGenerationPlugin plugin, Object[] parameters) throws InterruptedException {
    List<IDeviceType> types = new ArrayList<IDeviceType>();
    for (Map.Entry<String, Object> entry : typeMap.entrySet()) {
      IDeviceType type = specs.getDeviceType(entry.getKey());
      if (Boolean.parseBoolean(String.valueOf(entry.getValue())) && type != null) {
        types.add(type);
      }
    }
    for (IDeviceType type : types) {
      if (Thread.currentThread().isInterrupted()) {
        throw new InterruptedException("The generation was interrupted.");
      }
      plugin.theCurrentDeviceType = type;
      plugin.setGenerationPercentage(plugin.getGenerationPercentage() + totalGenerationPercentage / types.size());
      plugin.writeInfoInUABLog("Processing the Jython script of the " + type.getDeviceTypeName() + " device type");
      Object[] arguments = new Object[parameters.length + 1];
      arguments[0] = type;
      System.arraycopy(parameters, 0, arguments, 1, parameters.length);
      String name = type.getDeviceTypeName();
      processUnicosTemplate(folder + prefix + name + "_Template.py", name, arguments);
    }
  }

  /** Runs the script (class named after the file less "_Template.py") with the PCOs and the first id. */
  public void processPCODeclarationScript(List<Device> pcos, String scriptPath, int firstId) {
    String name = new File(scriptPath).getName().replaceAll("\\.py$", "").replaceAll("_Template$", "");
    processUnicosTemplate(scriptPath, name, new Object[] { pcos, firstId });
  }
}
