// Stand-in for the code generator host that loads the plug-ins; not part of the plug-ins.
package research.ch.cern.unicos.utilities.dependencytree;

import java.io.File;
import java.util.ArrayList;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.utilities.IDeviceInstance;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.XMLConfigMapper;
import research.ch.cern.unicos.utilities.XMLInstancesFacade;

/**
 * Stand-in for the host's dependency tree, built from the specification and the plug-in's
 * technical parameters. Each ProcessControlObject instance is a PCO with one section per entry of
 * &lt;plugin&gt;:PCOSections; a device whose attribute LogicDeviceDefinitions:Master names a PCO is
 * its dependent device, with one section per entry of &lt;plugin&gt;:DependentSections. A section
 * entry holds Template (relative to Templates:TemplatesFolder) and Generate (default true); the
 * instance attribute LogicUserTemplates:&lt;section type&gt; names its user logic file.
 */
public class DependencyTree implements IDependencyTree {
  private final ArrayList<Device> pcos = new ArrayList<Device>();
  private final ArrayList<String> templatesExecOrder = new ArrayList<String>();
  private final XMLConfigMapper config = CoreManager.getITechnicalParameters().getXMLConfigMapper();
  private final String pluginId;
  private boolean sectionsSelected = false;

  public DependencyTree(String pluginId) throws Exception {
    this.pluginId = pluginId;
    IInstancesFacade specs = new XMLInstancesFacade(AbsolutePathBuilder.getApplicationPathParameter("SpecificationFile"));
    templatesExecOrder.addAll(config.getTechnicalParametersMap(pluginId + ":PCOSections").keySet());
    templatesExecOrder.addAll(config.getTechnicalParametersMap(pluginId + ":DependentSections").keySet());
    IDeviceType pcoType = specs.getDeviceType("ProcessControlObject");
    if (pcoType == null) {
      throw new Exception("The specification has no ProcessControlObject.");
    }
    int id = 1;
    for (IDeviceInstance instance : pcoType.getAllDeviceTypeInstances()) {
      Device pco = new Device(instance.getAttributeData("DeviceIdentification:Name"), id++);
      addSections(pco.sections, "PCOSections", instance);
      pcos.add(pco);
    }
    for (IDeviceType type : specs.getAllDeviceTypes()) {
      id = 1;
      for (IDeviceInstance instance : type.getAllDeviceTypeInstances()) {
        Device device = new Device(instance.getAttributeData("DeviceIdentification:Name"), id++);
        for (Device pco : pcos) {
          if (pco.getDeviceName().equals(instance.getAttributeData("LogicDeviceDefinitions:Master"))) {
            addSections(device.dependentSections, "DependentSections", instance);
            pco.dependentDevices.add(device);
          }
        }
      }
    }
  }

  private void addSections(ArrayList<Section> into, String group, IDeviceInstance instance) {
    String folder = AbsolutePathBuilder.getTechnicalPathParameter(pluginId + ":Templates:TemplatesFolder");
    if (!folder.endsWith("/") && !folder.endsWith("\\")) {
      folder += File.separator;
    }
    for (String type : config.getTechnicalParametersMap(pluginId + ":" + group).keySet()) {
      String prefix = pluginId + ":" + group + ":" + type + ":";
      boolean generate = !"false".equalsIgnoreCase(config.getTechnicalParameter(prefix + "Generate"));
      String userLogic = instance.getAttributeData("LogicUserTemplates:" + type);
      into.add(new Section(type, folder + config.getTechnicalParameter(prefix + "Template"), generate,
          userLogic.isEmpty() ? null : AbsolutePathBuilder.getAbsolutePath(userLogic)));
      sectionsSelected |= generate;
    }
  }

  public ArrayList<Device> getPCODependencies() {
    return pcos;
  }

  public ArrayList<String> getTemplatesExecOrder() {
    return templatesExecOrder;
  }

  public boolean areSectionsSelected() {
    return sectionsSelected;
  }
}
