// Stand-in for the code generator host that loads the plug-ins; not part of the plug-ins.
package research.ch.cern.unicos.resources;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import research.ch.cern.unicos.resourcespackage.DeviceType;

/**
 * Stand-in for the host's resources package description: a small XML file with the package
 * version (attribute "version" of the root) and its DeviceType elements in order.
 */
public class ResourcesPackageConfig {
  /** File name of the description in a resources folder. */
  public static final String FILE_NAME = "ResourcesPackage.xml";

  private final String version;
  private final List<DeviceType> deviceTypes = new ArrayList<DeviceType>();

  private ResourcesPackageConfig(String path) throws Exception {
    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path)).getDocumentElement();
    version = root.getAttribute("version");
    NodeList nodes = root.getElementsByTagName("DeviceType");
    for (int i = 0; i < nodes.getLength(); i++) {
      deviceTypes.add(new DeviceType(((Element) nodes.item(i)).getAttribute("name")));
    }
  }

  public static ResourcesPackageConfig getInstanceFromFile(String path) throws Exception {
    return new ResourcesPackageConfig(path);
  }

  /** The description in the folder. */
  public static ResourcesPackageConfig getInstance(String folder) throws Exception {
    return new ResourcesPackageConfig(new File(folder, FILE_NAME).getPath());
  }

  public String getResourcesVersion() {
    return version;
  }

  public List<DeviceType> getDeviceTypesList() {
    return deviceTypes;
  }
}
