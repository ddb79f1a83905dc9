// Stand-in for the code generator host that loads the plug-ins; not part of the plug-ins.
package research.ch.cern.unicos.utilities;

import java.io.File;
import java.io.IOException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import research.ch.cern.unicos.plugins.pvssicg.UnicosMetaModel;

/**
 * Stand-in for the host's device type definition factory: reads the XML file named by the
 * application parameter DeviceTypeDefinitions:&lt;type&gt; with JAXB.
 */
public class DeviceTypeFactory implements IDeviceTypeFactory {
  private static DeviceTypeFactory instance = null;

  private final JAXBContext context;

  private DeviceTypeFactory() throws JAXBException {
    context = JAXBContext.newInstance(UnicosMetaModel.class);
  }

  public static synchronized DeviceTypeFactory getInstance() throws JAXBException {
    if (instance == null) {
      instance = new DeviceTypeFactory();
    }
    return instance;
  }

  public IUNICOSMetaModel getDeviceType(String typeName) throws JAXBException, IOException {
    String path = AbsolutePathBuilder.getApplicationPathParameter("DeviceTypeDefinitions:" + typeName);
    if (path == null || !new File(path).exists()) {
      throw new IOException("No device type definition for " + typeName + ": " + path);
    }
    return (IUNICOSMetaModel) context.createUnmarshaller().unmarshal(new File(path));
  }
}
