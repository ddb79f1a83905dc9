// Stand-in for the code generator host that loads the plug-ins; not part of the plug-ins.
package research.ch.cern.unicos.utilities;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the host's specification reader. The XML file holds DeviceType elements (attribute
 * "name") with their Instance elements in order, each with Attribute elements whose "name" is the
 * "Family:Attribute" key and whose text is the value.
 */
public class XMLInstancesFacade implements IInstancesFacade {
  private final Map<String, IDeviceType> types = new LinkedHashMap<String, IDeviceType>();

  public XMLInstancesFacade(String path) throws Exception {
    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path)).getDocumentElement();
    NodeList typeNodes = root.getElementsByTagName("DeviceType");
    for (int t = 0; t < typeNodes.getLength(); t++) {
      Element typeElement = (Element) typeNodes.item(t);
      String typeName = typeElement.getAttribute("name");
      Vector<IDeviceInstance> instances = new Vector<IDeviceInstance>();
      NodeList instanceNodes = typeElement.getElementsByTagName("Instance");
      for (int i = 0; i < instanceNodes.getLength(); i++) {
        Map<String, String> attributes = new LinkedHashMap<String, String>();
        NodeList attributeNodes = ((Element) instanceNodes.item(i)).getElementsByTagName("Attribute");
        for (int a = 0; a < attributeNodes.getLength(); a++) {
          Element attribute = (Element) attributeNodes.item(a);
          attributes.put(attribute.getAttribute("name"), attribute.getTextContent().trim());
        }
        instances.add(key -> attributes.getOrDefault(key, ""));
      }
      types.put(typeName, new IDeviceType() {
        public String getDeviceTypeName() {
          return typeName;
        }

        public Vector<IDeviceInstance> getAllDeviceTypeInstances() {
          return instances;
        }
      });
    }
  }

  public IDeviceType getDeviceType(String typeName) {
    return types.get(typeName);
  }

  public Vector<IDeviceType> getAllDeviceTypes() {
    return new Vector<IDeviceType>(types.values());
  }

  public IDeviceInstance findInstanceByName(String deviceTypes, String name) {
    for (IDeviceType type : types.values()) {
      if (deviceTypes == null || deviceTypes.trim().isEmpty()
          || (("," + deviceTypes.replace(" ", "") + ",").contains("," + type.getDeviceTypeName() + ","))) {
        for (IDeviceInstance instance : type.getAllDeviceTypeInstances()) {
          if (instance.getAttributeData("DeviceIdentification:Name").equals(name)) {
            return instance;
          }
        }
      }
    }
    return null;
  }
}
