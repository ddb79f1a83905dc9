// Stand-in for the code generator host that loads the plug-ins; not part of the plug-ins.
package research.ch.cern.unicos.plugins.pvssicg;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.jxpath.JXPathContext;

import research.ch.cern.unicos.utilities.IUNICOSMetaModel;

/**
 * Stand-in for the host's device type definition beans, read with JAXB from a file such as
 * &lt;UnicosMetaModel&gt;&lt;information&gt;...&lt;attributeFamily&gt;&lt;attributeFamilyName&gt;...
 * &lt;attribute&gt;&lt;attributeName&gt;... where an attribute may hold attributes of its own.
 */
@XmlRootElement(name = "UnicosMetaModel")
@XmlAccessorType(XmlAccessType.FIELD)
public class UnicosMetaModel implements IUNICOSMetaModel {
  private Information information = new Information();
  private List<AttributeFamilyType> attributeFamily = new ArrayList<AttributeFamilyType>();

  public JXPathContext getContext() {
    return JXPathContext.newContext(this);
  }

  public Information getInformation() {
    return information;
  }

  public List<AttributeFamilyType> getAttributeFamily() {
    return attributeFamily;
  }

  public boolean doesSpecificationAttributeExist(String attributePath) {
    String[] names = attributePath.split(":");
    for (AttributeFamilyType family : attributeFamily) {
      if (family.getAttributeFamilyName().equals(names[0])) {
        List<AttributeType> attributes = family.getAttribute();
        for (int i = 1; i < names.length; i++) {
          AttributeType found = null;
          for (AttributeType attribute : attributes) {
            if (attribute.getAttributeName().equals(names[i])) {
              found = attribute;
            }
          }
          if (found == null) {
            return false;
          }
          attributes = found.getAttribute();
        }
        return true;
      }
    }
    return false;
  }

  @XmlAccessorType(XmlAccessType.FIELD)
  public static class Information {
    private String objectTypeFamily;

    public String getObjectTypeFamily() {
      return objectTypeFamily;
    }
  }

  @XmlAccessorType(XmlAccessType.FIELD)
  public static class AttributeFamilyType {
    private String attributeFamilyName;
    private List<AttributeType> attribute = new ArrayList<AttributeType>();

    public String getAttributeFamilyName() {
      return attributeFamilyName;
    }

    public List<AttributeType> getAttribute() {
      return attribute;
    }
  }

  @XmlAccessorType(XmlAccessType.FIELD)
  public static class AttributeType {
    private String attributeName;
    private String primitiveType;
    private String defaultValue;
    private Boolean isCommunicated;
    private Boolean isEventAttribute;
    private List<AttributeType> attribute = new ArrayList<AttributeType>();

    public String getAttributeName() {
      return attributeName;
    }

    public String getPrimitiveType() {
      return primitiveType;
    }

    public String getDefaultValue() {
      return defaultValue;
    }

    public Boolean getIsCommunicated() {
      return isCommunicated;
    }

    public Boolean getIsEventAttribute() {
      return isEventAttribute;
    }

    public List<AttributeType> getAttribute() {
      return attribute;
    }
  }
}
