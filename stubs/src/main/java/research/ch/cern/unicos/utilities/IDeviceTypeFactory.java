// Stand-in for the code generator host that loads the plug-ins; not part of the plug-ins.
package research.ch.cern.unicos.utilities;

import java.io.IOException;

import javax.xml.bind.JAXBException;

/**
 * Stand-in for the host's device type definition factory.
 */
public interface IDeviceTypeFactory {
  IUNICOSMetaModel getDeviceType(String typeName) throws JAXBException, IOException;
}
