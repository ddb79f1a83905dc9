package research.ch.cern.unicos.cpc.utilities.schneider;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.plugins.pvssicg.UnicosMetaModel.AttributeFamilyType;
import research.ch.cern.unicos.plugins.pvssicg.UnicosMetaModel.AttributeType;
import research.ch.cern.unicos.resources.ResourcesPackageConfig;
import research.ch.cern.unicos.resourcespackage.DeviceType;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.userreport.UserReportGenerator;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.utilities.DeviceTypeFactory;
import research.ch.cern.unicos.utilities.IDeviceInstance;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.IPLCMemoryMapper;
import research.ch.cern.unicos.utilities.XMLConfigMapper;

/**
 * This class calculates the memory word addresses of the communicated status pins of all the
 * device instances in a Schneider PLC.
 * <p>
 * The device types are taken in the order of the device order file, and their instances in
 * specification order. Each communicated FEDeviceOutputs pin of an instance gets consecutive
 * memory words: event pins in the binary status zone, the other pins in the analog status zone.
 */
public class SchneiderPLCMemoryMapper implements IPLCMemoryMapper
{

  /**
   * The mapper used to map the application configuration.
   */
  protected XMLConfigMapper theXMLConfigMapper = null;

  /**
   * Map of the memory word of each pin alias ("instance_pin").
   */
  private Map<String, Integer> theAddressesMap = new LinkedHashMap<String, Integer>();

  /** The first memory word of the binary status zone. */
  private Integer firstBinaryStatusAddress;

  /** The first memory word of the analog status zone. */
  private Integer firstAnalogStatusAddress;

  /** The next free memory word of the binary status zone. */
  private int nextBinaryStatusAddress;

  /** The next free memory word of the analog status zone. */
  private int nextAnalogStatusAddress;

  /**
   * Class constructor: computes the addresses of all the communicated status pins.
   * 
   * @param theProject the stored UNICOS device instances
   * @throws Exception if the configuration or a device type definition can't be read.
   */
  public SchneiderPLCMemoryMapper(final IInstancesFacade theProject) throws Exception
  {
    this.theXMLConfigMapper = CoreManager.getITechnicalParameters().getXMLConfigMapper();

    this.firstBinaryStatusAddress = Integer.valueOf(this.theXMLConfigMapper.getPLCParameter(
        "SchneiderSpecificParameters:PLCMemory:FirstBinaryStatus").trim());
    this.firstAnalogStatusAddress = Integer.valueOf(this.theXMLConfigMapper.getPLCParameter(
        "SchneiderSpecificParameters:PLCMemory:FirstAnalogStatus").trim());
    this.nextBinaryStatusAddress = this.firstBinaryStatusAddress;
    this.nextAnalogStatusAddress = this.firstAnalogStatusAddress;

    ResourcesPackageConfig deviceOrderConfig = ResourcesPackageConfig.getInstanceFromFile(
        AbsolutePathBuilder.getAbsolutePath(this.theXMLConfigMapper.getPLCParameter(
            "SchneiderSpecificParameters:AddressConfig:DeviceOrderFilePath")));

    for (DeviceType deviceType : deviceOrderConfig.getDeviceTypesList())
    {
      IDeviceType currentType = theProject.getDeviceType(deviceType.getName());
      // Types listed in the order file but not in the project are skipped.
      if (currentType == null)
      {
        continue;
      }

      List<AttributeFamilyType> families = DeviceTypeFactory.getInstance().getDeviceType(deviceType.getName()).getAttributeFamily();
      for (IDeviceInstance instance : currentType.getAllDeviceTypeInstances())
      {
        String instanceName = instance.getAttributeData("DeviceIdentification:Name");

        for (AttributeFamilyType family : families)
        {
          if (!family.getAttributeFamilyName().equals("FEDeviceOutputs"))
          {
            continue;
          }

          for (AttributeType attribute : family.getAttribute())
          {
            if (attribute.getIsCommunicated() == null || !attribute.getIsCommunicated())
            {
              continue;
            }

            int size = Integer.parseInt(this.theXMLConfigMapper.getPLCParameter(
                "SchneiderSpecificParameters:TypeMemorySize:" + attribute.getPrimitiveType()).trim());
            String alias = instanceName + "_" + attribute.getAttributeName();

            if (attribute.getIsEventAttribute() != null && attribute.getIsEventAttribute())
            {
              this.theAddressesMap.put(alias, this.nextBinaryStatusAddress);
              this.nextBinaryStatusAddress += size;
            }
            else
            {
              this.theAddressesMap.put(alias, this.nextAnalogStatusAddress);
              this.nextAnalogStatusAddress += size;
            }
          }
        }
      }
    }
  }

  /**
   * Getting the memory word address by the alias of the pin.
   * 
   * @param aliasPin alias of the pin: "instance_pin"
   * @return the address, as %MW followed by the memory word
   * @throws Exception if no address was calculated for the alias
   */
  @Override
  public String computeAddress(final String aliasPin) throws Exception
  {
    Integer address = this.theAddressesMap.get(aliasPin);
    if (address == null)
    {
      throw new Exception("The address calculation algorithm have not "
                          + "calculated any address for: "
                          + aliasPin + ".");
    }
    return "%MW" + address;
  }

  /**
   * @return the first memory word of the analog status zone.
   */
  public Integer getFirstAnalogStatusAddress()
  {
    return this.firstAnalogStatusAddress;
  }

  /**
   * @return the last memory word used in the binary status zone (its first word minus one when
   *         the zone is empty).
   */
  public Integer getLastBinaryStatusAddress()
  {
    return this.nextBinaryStatusAddress - 1;
  }

  /**
   * @return the last memory word used in the analog status zone (its first word minus one when
   *         the zone is empty).
   */
  public Integer getLastAnalogStatusAddress()
  {
    return this.nextAnalogStatusAddress - 1;
  }

  /**
   * @return the recipe header buffer size of the PLC.
   */
  public Integer getRecipeHeaderBufferSize()
  {
    return Integer.valueOf(this.theXMLConfigMapper.getPLCParameter("RecipeParameters:HeaderBufferSize").trim());
  }

  /**
   * @return the recipe buffer size of the PLC.
   */
  public Integer getRecipeBufferSize()
  {
    return Integer.valueOf(this.theXMLConfigMapper.getPLCParameter("RecipeParameters:BufferSize").trim());
  }

  /**
   * Write the first and last address of each status zone in the UAB log.
   * 
   * @param level The log level.
   */
  public void writeMappingStatus(Level level)
  {
    UABLogger.getLogger("UABLogger").log(level,
        "Binary status zone: %MW" + this.firstBinaryStatusAddress + " to %MW" + getLastBinaryStatusAddress(),
        UserReportGenerator.type.PROGRAM);
    UABLogger.getLogger("UABLogger").log(level,
        "Analog status zone: %MW" + this.firstAnalogStatusAddress + " to %MW" + getLastAnalogStatusAddress(),
        UserReportGenerator.type.PROGRAM);
  }
}
