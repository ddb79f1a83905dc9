// Stand-in for the code generator host that loads the plug-ins; not part of the plug-ins.
package research.ch.cern.unicos.utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import research.ch.cern.unicos.parametershandling.SiemensPLC;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.userreport.UserReportGenerator;

/**
 * Stand-in for the host's application configuration: one XML file holding the application
 * parameters, the PLC declarations and the technical (plug-in) parameters. A parameter is found by
 * its colon path; an element's name is its "name" attribute when it has one, else its tag, and its
 * value is its "value" attribute, else its text.
 */
public class XMLConfigMapper {
  private final File file;
  private final Param application = new Param("", "");
  private final Param technical = new Param("", "");
  private final List<Param> plcs = new ArrayList<Param>();

  public XMLConfigMapper(String path) throws Exception {
    file = new File(path).getAbsoluteFile();
    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
    for (Element e : children(root)) {
      if (e.getTagName().equals("ApplicationParameters")) {
        read(e, application);
      } else if (e.getTagName().equals("TechnicalParameters")) {
        read(e, technical);
      } else if (e.getTagName().equals("PLC")) {
        Param plc = new Param(e.getAttribute("name"), e.getAttribute("manufacturer"));
        read(e, plc);
        plcs.add(plc);
      }
    }
  }

  private static List<Element> children(Element e) {
    List<Element> list = new ArrayList<Element>();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element) {
        list.add((Element) n);
      }
    }
    return list;
  }

  private static void read(Element e, Param into) {
    for (Element c : children(e)) {
      String name = c.hasAttribute("name") ? c.getAttribute("name") : c.getTagName();
      List<Element> kids = children(c);
      String value = c.hasAttribute("value") ? c.getAttribute("value") : (kids.isEmpty() ? c.getTextContent().trim() : "");
      Param p = new Param(name, value);
      into.children.put(name, p);
      read(c, p);
    }
  }

  /** Config file wrapper, as the host's resource. */
  public class ConfigResource {
    public File getFile() {
      return file;
    }
  }

  public ConfigResource getConfigResource() {
    return new ConfigResource();
  }

  public String getTechnicalParameter(String path) {
    Param p = technical.find(path);
    return p == null ? null : p.value;
  }

  public Map<String, Object> getTechnicalParametersMap(String prefix) {
    return technical.map(prefix);
  }

  /** An application parameter, else a PLC parameter of that path. */
  public String getApplicationParameter(String path) {
    Param p = findApplication(path);
    return p == null ? null : p.value;
  }

  public Map<String, Object> getApplicationParametersMap(String prefix) {
    Param p = findApplication(prefix);
    return p == null ? new LinkedHashMap<String, Object>() : p.map("");
  }

  public List<String> getApplicationParameterStringList(String prefix) {
    return new ArrayList<String>(getApplicationParametersMap(prefix).keySet());
  }

  private Param findApplication(String path) {
    Param p = application.find(path);
    return p != null ? p : findPLC(path);
  }

  /** A parameter of the first PLC, its path with or without the PLC name in front. */
  private Param findPLC(String path) {
    for (Param plc : plcs) {
      if (path.startsWith(plc.name + ":")) {
        return plc.find(path.substring(plc.name.length() + 1));
      }
    }
    return plcs.isEmpty() ? null : plcs.get(0).find(path);
  }

  public String getPLCParameter(String path) {
    return getPLCParameter(path, true);
  }

  public String getPLCParameter(String path, boolean reportMissing) {
    Param p = findPLC(path);
    if (p == null && reportMissing) {
      UABLogger.getLogger("UABLogger").log(Level.WARNING, "The PLC parameter " + path + " is not defined.",
          UserReportGenerator.type.DATA);
    }
    return p == null ? null : p.value;
  }

  /** Manufacturer of the first declared PLC. */
  public String getPLCManufacturer() {
    return plcs.isEmpty() ? null : plcs.get(0).value;
  }

  public List<SiemensPLC> getSiemensPLCDeclarations() {
    List<SiemensPLC> list = new ArrayList<SiemensPLC>();
    for (Param plc : plcs) {
      if ("Siemens".equalsIgnoreCase(plc.value)) {
        list.add(new SiemensPLC(plc.name));
      }
    }
    return list;
  }

  private static class Param {
    final String name;
    final String value;
    final Map<String, Param> children = new LinkedHashMap<String, Param>();

    Param(String name, String value) {
      this.name = name;
      this.value = value;
    }

    Param find(String path) {
      Param p = this;
      for (String part : path.split(":")) {
        if (!part.isEmpty() && (p = p.children.get(part)) == null) {
          return null;
        }
      }
      return p;
    }

    Map<String, Object> map(String prefix) {
      Map<String, Object> map = new LinkedHashMap<String, Object>();
      Param p = find(prefix);
      if (p != null) {
        for (Param c : p.children.values()) {
          map.put(c.name, c.value);
        }
      }
      return map;
    }
  }
}
