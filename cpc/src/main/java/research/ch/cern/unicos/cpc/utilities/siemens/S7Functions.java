package research.ch.cern.unicos.cpc.utilities.siemens;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.jxpath.JXPathContext;

import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.utilities.DeviceTypeFactory;
import research.ch.cern.unicos.utilities.IDeviceInstance;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.XMLInstancesFacade;

/**
 * S7 helper functions used by the templates: the Siemens target information of a device type and
 * the DB through which S7 code references an instance.
 * <p>
 * The DB follows the resource names that SiemensPLCMemoryMapper allocates: an instance of a
 * non-optimized type is its own instance DB, named after it, and an instance of an optimized type
 * lives in its type's DB_&lt;RepresentationName&gt;_ManRequest.
 */
public class S7Functions
{

  /** The Siemens target information read so far, by device type and parameter. */
  private static Map<String, String> targetDeviceInformation = new LinkedHashMap<String, String>();

  /** The specification of the configuration, read when an instance is given without it. */
  private static IInstancesFacade theUnicosProject = null;

  /**
   * Clears what is kept between calls. Called at each generation.
   */
  public static void initialize()
  {
    targetDeviceInformation.clear();
    theUnicosProject = null;
  }

  /**
   * Returns the Siemens target attribute of a device type definition.
   * 
   * @param parameterName the attribute name, e.g. RepresentationName, Optimized, LimitSize.
   * @param typeName the device type name.
   * @return the attribute value, null when the definition has none.
   */
  public static String getTargetDeviceInformationParam(String parameterName, String typeName)
  {
    String key = typeName + "_" + parameterName;
    if (!targetDeviceInformation.containsKey(key))
    {
      try
      {
        JXPathContext context = DeviceTypeFactory.getInstance().getDeviceType(typeName).getContext();
        context.setLenient(true);
        targetDeviceInformation.put(key, (String) context.getValue(
            "/attributeFamily[attributeFamilyName='TargetDeviceInformation']/attribute[attributeName='Target' and defaultValue='Siemens']/attribute[attributeName='"
            + parameterName + "']/defaultValue"));
      }
      catch (Exception e)
      {
        throw new IllegalStateException("The definition of the device type " + typeName + " can't be read: " + e.getMessage(), e);
      }
    }
    return targetDeviceInformation.get(key);
  }

  /**
   * @see #s7db_id(IInstancesFacade, String, String, boolean)
   */
  public static String s7db_id(IInstancesFacade theUnicosProject, String name) throws Exception
  {
    return s7db_id(theUnicosProject, name, "", false);
  }

  /**
   * @see #s7db_id(IInstancesFacade, String, String, boolean)
   */
  public static String s7db_id(IInstancesFacade theUnicosProject, String name, boolean isDBSimpleRequested) throws Exception
  {
    return s7db_id(theUnicosProject, name, "", isDBSimpleRequested);
  }

  /**
   * @see #s7db_id(IInstancesFacade, String, String, boolean)
   */
  public static String s7db_id(IInstancesFacade theUnicosProject, String name, String deviceTypes) throws Exception
  {
    return s7db_id(theUnicosProject, name, deviceTypes, false);
  }

  /**
   * Returns the prefix that, followed by the instance name, references the instance in S7 code:
   * "" for a non-optimized type, "DB_&lt;RepresentationName&gt;_ManRequest." for an optimized
   * one. With isDBSimpleRequested the bare DB name is returned instead: the instance's own name
   * for a non-optimized type, DB_&lt;RepresentationName&gt;_ManRequest for an optimized one.
   * 
   * @param theUnicosProject the specification.
   * @param name the instance name.
   * @param deviceTypes the comma-separated device types to search, all when empty.
   * @param isDBSimpleRequested true to get the bare DB name.
   * @return the prefix, or the DB name.
   * @throws Exception if the instance is not found.
   */
  public static String s7db_id(IInstancesFacade theUnicosProject, String name, String deviceTypes,
                               boolean isDBSimpleRequested) throws Exception
  {
    IDeviceInstance instance = theUnicosProject.findInstanceByName(deviceTypes, name);
    for (IDeviceType deviceType : theUnicosProject.getAllDeviceTypes())
    {
      if (instance != null && deviceType.getAllDeviceTypeInstances().contains(instance))
      {
        return s7db_id(deviceType.getDeviceTypeName(), name, isDBSimpleRequested);
      }
    }
    throw new Exception("The instance " + name + " is not found in the device types: " + deviceTypes);
  }

  /**
   * The same for an instance of the configuration's specification.
   * 
   * @see #s7db_id(IInstancesFacade, String, String, boolean)
   */
  public static String s7db_id(IDeviceInstance instance, boolean isDBSimpleRequested) throws Exception
  {
    if (theUnicosProject == null)
    {
      theUnicosProject = new XMLInstancesFacade(AbsolutePathBuilder.getApplicationPathParameter("SpecificationFile"));
    }
    return s7db_id(theUnicosProject, instance.getAttributeData("DeviceIdentification:Name"), "", isDBSimpleRequested);
  }

  private static String s7db_id(String typeName, String name, boolean isDBSimpleRequested)
  {
    if (!"true".equals(getTargetDeviceInformationParam("Optimized", typeName)))
    {
      return isDBSimpleRequested ? name : "";
    }
    String dbName = "DB_" + getTargetDeviceInformationParam("RepresentationName", typeName) + "_ManRequest";
    return isDBSimpleRequested ? dbName : dbName + ".";
  }
}
