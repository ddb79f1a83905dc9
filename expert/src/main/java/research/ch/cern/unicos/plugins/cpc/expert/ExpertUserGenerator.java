/*
 * Runs a configured set of template scripts as a generation plugin. generate() initializes the
 * base plugin and then reads the templates folder, the output folder and the template map from
 * this plugin's parameters. It passes each mapped template to the shared TemplatesProcessor and
 * advances the progress percentage once per template.
 */
package research.ch.cern.unicos.plugins.cpc.expert;

import java.io.File;
import java.util.Map;
import java.util.Set;

import research.ch.cern.unicos.plugins.interfaces.AGenerationPlugin;
import research.ch.cern.unicos.templateshandling.TemplatesProcessor;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;

public class ExpertUserGenerator extends AGenerationPlugin {
  public static final String pluginId = "ExpertUserGenerator";

  protected String templatesFolder = null;
  protected String outputFolder = null;

  protected Map<String, Object> templatesToExecute = null;
  protected TemplatesProcessor templatesProcessor = null;

  public ExpertUserGenerator() {
    templatesProcessor = TemplatesProcessor.getInstance();
  }

  @Override
  public String getId() {
    return ExpertUserGenerator.pluginId;
  }

  protected void reconnectConfiguration() {

    templatesFolder = AbsolutePathBuilder.getTechnicalPathParameter(this.getId() + ":Templates:TemplatesFolder");
    outputFolder = AbsolutePathBuilder.getTechnicalPathParameter(this.getId() + ":OutputParameters:OutputFolder");
    // Keys are template file names, from which the class name is derived; values are paths
    // relative to templatesFolder.
    templatesToExecute = super.getPluginParameterMap("Templates:TemplatesToProcess");
  }

  @Override
  protected void generate() throws Exception {
    super.initialize(false);
    this.reconnectConfiguration();

    Set<String> fileNames = templatesToExecute.keySet();

    // An empty selection logs a warning and returns before the progress percentage is changed.
    if (fileNames.size() == 0) {
      writeWarningInUABLog("There are no selected files to process.");
      return;
    }

    super.areDeviceTypesSelected = true;

    double generationPercentage = super.getGenerationPercentage();
    // With progress at 40 and two files, step is 60 / 3 = 20, so progress ends at 80.
    double step = (100 - generationPercentage) / (fileNames.size() + 1.0);
    for (String fileName : templatesToExecute.keySet()) {

      super.setGenerationPercentage(this.getGenerationPercentage() + step);

      // The template class name is the file name without ".py" and "_Template" suffixes
      String className = fileName.replaceAll("\\.py$", "").replaceAll("_Template$", "");
      String value = (String) templatesToExecute.get(fileName);

      writeInfoInUABLog("Executing template: " + value);
      templatesProcessor.processUnicosTemplate(templatesFolder + File.separator + value, className);
    }
  }
}
