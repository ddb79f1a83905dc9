// Stand-in for the code generator host that loads the plug-ins; not part of the plug-ins.
package research.ch.cern.unicos.utilities;

import java.util.List;

import org.apache.commons.jxpath.JXPathContext;

import research.ch.cern.unicos.plugins.pvssicg.UnicosMetaModel.AttributeFamilyType;
import research.ch.cern.unicos.plugins.pvssicg.UnicosMetaModel.Information;

/**
 * Stand-in for the host's device type definition.
 */
public interface IUNICOSMetaModel {
  /** An XPath context over the definition's beans. */
  JXPathContext getContext();

  List<AttributeFamilyType> getAttributeFamily();

  Information getInformation();

  /** True when the definition has the attribute "Family:Attribute[:Attribute...]". */
  boolean doesSpecificationAttributeExist(String attributePath);
}
