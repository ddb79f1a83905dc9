package research.ch.cern.unicos.cpc.utilities.siemens;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import org.apache.commons.jxpath.JXPathContext;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.parametershandling.SiemensPLC;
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
import research.ch.cern.unicos.utilities.IDeviceTypeFactory;
import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.IPLCAddressFormatter;
import research.ch.cern.unicos.utilities.IPLCMemoryMapper;
import research.ch.cern.unicos.utilities.IUNICOSMetaModel;
import research.ch.cern.unicos.utilities.URLChecker;
import research.ch.cern.unicos.utilities.XMLConfigMapper;
import research.ch.cern.unicos.utilities.XMLInstancesFacade;

/**
 * This class calculates the address for all the symbol resources and the user resources.
 */
public class SiemensPLCMemoryMapper implements IPLCMemoryMapper
{

  /**
   * The mapper used to map the application configuration.
   */
  protected XMLConfigMapper theXMLConfigMapper = null;

  /**
   * The object used to read the static user resources defined in the plugin configuration.
   */
  protected XMLInstancesFacade theFixUserResources = null;
  
  /**
   * Object used to access the instances resources.
   */
  protected IInstancesFacade theUnicosProject;

  /**
   * The factory used to get the device type definitions.
   */
  private IDeviceTypeFactory deviceTypeFactory;

  /**
   * Vector describing the different addresses calculated for each resource.
   */
  protected Vector<S7SymbolResource> theVectorCompute_Address = new Vector<S7SymbolResource>();

  /**
   * List of all the device type resources.
   */
  protected List<DeviceTypeResource> deviceTypeResourceList = null;

  /**
   * List of all the user resources.
   */
  protected List<UserResource> userResourceList = null;

  /**
   * Vector describing the different addresses calculated for each resource.
   */
  protected Vector<S7SymbolResource> symbolResourcesVector = new Vector<S7SymbolResource>();

  /**
   * Map that stores the generated addresses, associated with the names associated to them.
   */
  private Map<String, String> theS7AddressesMap = new LinkedHashMap<String, String>();

  /**
   * Map of information needed to create the addresses.
   */
  protected Map<String, String> targetDeviceInfo = new LinkedHashMap<String, String>();

  /**
   * Vector describing the different attributes of the communicated pins.
   */
  protected Vector<S7CommunicatedPinInfo> s7CommunicatedPinInfoVector = new Vector<S7CommunicatedPinInfo>();

  /**
   * Vector describing the different full addresses of the communicated pins.
   */
  protected Vector<S7FullAddress> s7FullAddressVector = new Vector<S7FullAddress>();

  /**
   * The plugin ID associated to this mapper.
   */
  private String pluginId;

  /**
   * Variable describing the size of the status structure of all resources.
   */
  private int statusSizeObject = 0;

  /** The current last address calculated for the FB. */
  protected int finalCountFB = 0;

  /** The current last address calculated for the FC. */
  protected int finalCountFC = 0;

  /** The current last address calculated for the DB. */
  protected int finalCountDB = 0;

  /** The current last address calculated for the UDT. */
  protected int finalCountUDT = 0;

  /** The current first reverse address calculated for the FB. */
  protected int finalReverseCountFB = 0;

  /** The current first reverse address calculated for the FC. */
  protected int finalReverseCountFC = 0;

  /** The current first reverse address calculated for the DB. */
  protected int finalReverseCountDB = 0;

  /** The current first reverse address calculated for the UDT. */
  protected int finalReverseCountUDT = 0;

  /** It specifies if the information is used to compute the full address of all the communicated pins. */
  protected boolean computeFullAddress = false;

  /** The current last address calculated for the user's FB. */
  protected Integer countUserResourcesFB = 0;

  /** The current last address calculated for the user's FC. */
  protected Integer countUserResourcesFC = 0;

  /** The current last address calculated for the user's DB. */
  protected Integer countUserResourcesDB = 0;

  /** The current last address calculated for the user's UDT. */
  protected Integer countUserResourcesUDT = 0;

  /**
   * The plugin specific PLC address formatter.
   */
  private IPLCAddressFormatter addressFormatter = null;

  /**
   * Map of the sizes (in bytes) in a Siemens PLC memory for each Unicos
   * PLC primitive type.
   */
  Map<String, Integer> theTypeMemorySize =
  		new LinkedHashMap<String, Integer>();

   
  /**
   * Class constructor.
   * 
   * @param theProject the stored UNICOS device instances
   * @param pluginId The associated plug-in id.
   * @throws Exception if something unexpected happens.
   */
  public SiemensPLCMemoryMapper(final IInstancesFacade theProject, 
                                final String pluginId) throws Exception	 
  {
    /* Use the mapper associated to the core */
    this.theXMLConfigMapper = CoreManager.getITechnicalParameters().getXMLConfigMapper();
    this.theUnicosProject = theProject;
    this.deviceTypeFactory = DeviceTypeFactory.getInstance();
    this.pluginId = pluginId;
    // Boolean.valueOf gives true only for "true" in any case, so null or any other text leaves
    // full address computation off. The flag must be set before createResourcesVector, which
    // gathers pin information only when it is on.
    computeFullAddress = Boolean.valueOf(
    		this.theXMLConfigMapper.getTechnicalParameter(pluginId + ":GeneralData:ComputeFullAddress")
    ).booleanValue();

    // Initialize device type resource list.
    this.deviceTypeResourceList = new ArrayList<DeviceTypeResource>();

    // Initialize user resource list.
    this.userResourceList = new ArrayList<UserResource>();
    // The order below matters. createUserResourcesVector fills userResourceList, which
    // computeAddress reads, and computeFullAddress resolves DB numbers through
    // symbolResourcesVector, which is only set once computeAddress has returned.
    writeInUABLog("Before createResourcesVector");

    // We create the vector of resources that will be used to calculate the
    // address.
    createResourcesVector();

    // Creation of the vectors of the user's resources.
    createUserResourcesVector();

    // call the address calculation algorithm.
    symbolResourcesVector = computeAddress();

    // Full addresses need the DB numbers, so they are computed last, from the pin infos gathered
    // in createResourcesVector.
    if (this.computeFullAddress)
    {
      // Call the default full address calculation algorithm.
      this.s7FullAddressVector = this.computeFullAddress();
      writeInUABLog("computeFullAddress finished");
    }
  }

  /**
   * Get information about the target.
   * 
   * @throws Exception if something unexpected happens.
   */
  @SuppressWarnings("unchecked")
  protected void getDeviceTargetInfo() throws Exception
  {
    // Only the keys of this map are used, each as a device type name; the values are ignored.
    String deviceTargetFamilyName = this.pluginId + ":UNICOSTypesToProcess";

    Map<String, Object> theDeviceTypes = this.theXMLConfigMapper.getTechnicalParametersMap(deviceTargetFamilyName);

    Set<String> theKeys = theDeviceTypes.keySet();

    for (String deviceTypeName : theKeys)
    {
      IUNICOSMetaModel deviceType = this.deviceTypeFactory.getDeviceType(deviceTypeName);
      JXPathContext deviceContext = deviceType.getContext();

      String repNameXpath = "/attributeFamily[attributeFamilyName='TargetDeviceInformation']/attribute[attributeName='Target' and defaultValue='Siemens']/attribute[attributeName='RepresentationName']/defaultValue";
      String optimizedXpath = "/attributeFamily[attributeFamilyName='TargetDeviceInformation']/attribute[attributeName='Target' and defaultValue='Siemens']/attribute[attributeName='Optimized']/defaultValue";
      String limitSizeXpath = "/attributeFamily[attributeFamilyName='TargetDeviceInformation']/attribute[attributeName='Target' and defaultValue='Siemens']/attribute[attributeName='LimitSize']/defaultValue";

      String repName = (String) deviceContext.getValue(repNameXpath);
      String optimized = (String) deviceContext.getValue(optimizedXpath);
      String limitSize = (String) deviceContext.getValue(limitSizeXpath);

      // Each key is the type name plus a suffix, so a type Valve gives Valve_RepresentationName,
      // Valve_Optimized and Valve_LimitSize. computeFullAddress reads only the first of these.
      targetDeviceInfo.put(deviceTypeName + "_RepresentationName",
    		  	repName);

      targetDeviceInfo.put(deviceTypeName + "_Optimized",
    		  			optimized);

      targetDeviceInfo.put(deviceTypeName + "_LimitSize",
    		  	limitSize);
    }
  }

  /**
   * This Method computes the address per each pin.
   * 
   * @return  A vector with addresses per each pin.
   * @throws Exception if something unexpected happens.
   */
  private Vector<S7FullAddress> computeFullAddress() throws Exception
  {
    String representationName = "";
    String dbAddress = "";
    String dbName = "";
    String familyName = "";
    String deviceTypeName = "";
    boolean isEventAttribute = false;
    String pinAddress = "";
    String instanceName = "";
    String pinName = "";
    String aliasName = "";
    String fullAddress = "";
    String alias = "";
    int iStbin = 0;
    int iStAna = 0;

    // Fills targetDeviceInfo, which supplies the representation names for the DB names below.
    this.getDeviceTargetInfo();

    int offset = 0;

    for (S7CommunicatedPinInfo currentS7CommunicatedPinInfo : this.s7CommunicatedPinInfoVector)
    {
      deviceTypeName = currentS7CommunicatedPinInfo.getDeviceTypeName();
      familyName = currentS7CommunicatedPinInfo.getFamilyName();
      isEventAttribute = currentS7CommunicatedPinInfo.getIsEventAttribute();
      int position = currentS7CommunicatedPinInfo.getPosition();
      int primitiveTypePLC = currentS7CommunicatedPinInfo.getPrimitiveTypePLC();
      instanceName = currentS7CommunicatedPinInfo.getInstanceName();
      pinName = currentS7CommunicatedPinInfo.getPinName();
      alias = currentS7CommunicatedPinInfo.getInstanceName();
      int sizeStructure = currentS7CommunicatedPinInfo.getSizeStructure();

      // Find the device type.
      IDeviceType currentTypeResource = this.theUnicosProject.getDeviceType(deviceTypeName);
      // Pins of types that are not in the project get no full address.
      if (currentTypeResource == null)
        continue;

      // Find the position of the instance.
      Vector<IDeviceInstance> instancesVector = currentTypeResource.getAllDeviceTypeInstances();
      // instancePosition is 1-based. If no instance carries the alias, the loop ends at the
      // instance count plus one and the address is computed for that slot.
      int instancePosition = 1;
      for (IDeviceInstance instance : instancesVector)
      {
        String nameInstance = instance.getAttributeData("DeviceIdentification:Name");
        if (nameInstance.equals(alias))
        {
          break;
        }
        instancePosition++;
      }

      /* Obtain the representation name associated to the current device type from the map */
      representationName = this.targetDeviceInfo.get(deviceTypeName + "_RepresentationName");
      
      if (familyName.equals("FEDeviceManualRequests") ||
          familyName.equals("FEDeviceParameters"))
      {
        dbName = "DB_" + representationName + "_ManRequest";
        // getDBAddress throws when no resource of this name was allocated. The name built here
        // must therefore equal the configured resource Name after "Type" was replaced by the
        // representation name.
        dbAddress = "DB" + this.getDBAddress(dbName).toString();
        this.statusSizeObject = sizeStructure;
        // Position 1 is the first pin of a family for a new instance, so the running offset
        // restarts there. This relies on the pin infos being stored instance by instance, with all
        // pins of one instance together.
        if (position == 1)
        {
          offset = 0;
        }
        // Manual request and parameter pins sit in one structure of sizeStructure bytes per
        // instance, and the offset is the running sum of the earlier pins' sizes. With
        // sizeStructure 10, instance position 3 and pins of 2, 4 and 4 bytes, the offsets are 20,
        // 22 and 26, giving DBW20, DBD22F and DBD26F.
        int pinAddressInt = offset + this.statusSizeObject * (instancePosition - 1);
        offset += primitiveTypePLC;

        String FloatType = "";
        String PrimitiveTypePLCabb = "";

        // Only 2- and 4-byte types get the W or D letter, and 4-byte pins also get the trailing F.
        // Any other size yields a bare DB followed by the offset.
        if (primitiveTypePLC == 2)
        {
          PrimitiveTypePLCabb = "W";
          FloatType = "";
        }

        if (primitiveTypePLC == 4)
        {
          PrimitiveTypePLCabb = "D";
          FloatType = "F";
        }
        pinAddress = "DB" + PrimitiveTypePLCabb + pinAddressInt + FloatType;
        
        aliasName = instanceName + "_" + pinName;
        fullAddress = dbAddress + "." + pinAddress;

        this.setS7FullAddress(aliasName, fullAddress);

        /** End Request **/
      }

      if (familyName.equals("FEDeviceOutputs"))
      {
        if (isEventAttribute == true)
        {
          dbName = "DB_bin_Status_" + representationName;
          dbAddress = "DB" + this.getDBAddress(dbName).toString();
          statusSizeObject = sizeStructure;
          // The offset multiplies the position by the size of the binary pin handled just before,
          // not by a running sum. It matches the layout only while all binary pins of the type
          // have the same size. With 2-byte pins, sizeStructure 6, instance position 2 and
          // position 3 the offset is 2*2 + 6*1 = 10, giving DBW10.
          int PinAddressInt = (position - 1) * iStbin + 
                              this.statusSizeObject * (instancePosition - 1);
          // Kept for the next binary pin and never reset between instances or types. For the first
          // pin the factor (position - 1) is zero, so the carried value has no effect there.
          iStbin = primitiveTypePLC;

          String PrimitiveTypePLCabb = "";
          if (primitiveTypePLC == 2)
          {
            PrimitiveTypePLCabb = "W";
          }
          if (primitiveTypePLC == 4)
          {
            PrimitiveTypePLCabb = "D";
          }
          pinAddress = "DB" + PrimitiveTypePLCabb + PinAddressInt;
          
          aliasName = instanceName + "_" + pinName;
          fullAddress = dbAddress + "." + pinAddress;

          this.setS7FullAddress(aliasName, fullAddress);

          dbName = "DB_Event_" + representationName;
          dbAddress = "DB" + this.getDBAddress(dbName).toString();
          // Each event pin takes a double word in the event DB, and each instance takes 2 *
          // sizeStructure bytes there. With sizeStructure 4, instance position 3 and position 2
          // the offset is 2 + 4 + 16 = 22, giving DBD22 under the alias instanceName_EvpinName.
          int PinAddressIntEv = (2 + (position - 1) * 4) + 
                                (2 * this.statusSizeObject * (instancePosition - 1));
          pinAddress = "DBD" + PinAddressIntEv;
          aliasName = instanceName + "_Ev" + pinName;
          fullAddress = dbAddress + "." + pinAddress;

          this.setS7FullAddress(aliasName, fullAddress);
        }
        else
        {
          dbName = "DB_ana_Status_" + representationName;
          dbAddress = "DB" + this.getDBAddress(dbName).toString();
          statusSizeObject = sizeStructure;
          // Same rule as the binary pins, using the size of the previous analog pin. With 4-byte
          // pins, sizeStructure 12, instance position 1 and position 2 the offset is 4, giving
          // DBD4F.
          int pinAddressInt = (position - 1) * iStAna + 
                              this.statusSizeObject * (instancePosition - 1); 
          iStAna = primitiveTypePLC;
          String PrimitiveTypePLCabb = "";
          String FloatType = "";

          if(primitiveTypePLC == 2)
          {
            PrimitiveTypePLCabb = "W";
            FloatType = "";
          }
          if (primitiveTypePLC == 4)
          {
            PrimitiveTypePLCabb = "D";
            FloatType = "F";
          }
          pinAddress = "DB" + PrimitiveTypePLCabb + pinAddressInt + FloatType;

          aliasName = instanceName + "_" + pinName;
          fullAddress = dbAddress + "." + pinAddress;

          this.setS7FullAddress(aliasName, fullAddress);
        }
      }
    }

    // This is the vector that setS7FullAddress appends to, so the constructor's assignment keeps
    // the same object.
    return this.s7FullAddressVector;
  }
  
  /** Return the vector of symbols and their addresses.
   * 
   * @return the vector of symbols and their addresses.
   */
  public Vector<S7SymbolResource> getSymbolResourcesVector()
  {
	  // After construction this is the same vector object as theVectorCompute_Address.
	  return symbolResourcesVector;
  }

  /**
   * Create the device type resources and, if needed, the communicated pin information.
   */
  protected void createResourcesVector()
  {
    Vector<IDeviceType> typesVector = this.theUnicosProject.getAllDeviceTypes();

    for (IDeviceType currentType : typesVector)
    {
      // A failing device type is printed and skipped so the other types still get their resources.
      // Whatever that type added before the failure stays in the lists.
      try
      {
        String typeName = currentType.getDeviceTypeName();
        IUNICOSMetaModel theDeviceTypeDefinition = this.deviceTypeFactory.getDeviceType(typeName);
        List<AttributeFamilyType> theDeviceTypeAttributeFamiliesDefinition = 
        		theDeviceTypeDefinition.getAttributeFamily();

        this.getSiemensDeviceResources(typeName, 
			        		                 theDeviceTypeAttributeFamiliesDefinition);
    	
        if (this.computeFullAddress)
        {
          this.getSiemensCommunicatedPinInfo(typeName, theDeviceTypeAttributeFamiliesDefinition);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    writeInUABLog("createResourcesVector finished");
  }

  /**
   * Return the info to calculate the full address.
   * 
   * @param typeName the device type name.
   * @param theDeviceTypeAttributeFamiliesDefinition
   *          the attribute family collection.
   */
  protected void getSiemensCommunicatedPinInfo(final String typeName,
																							 final List<AttributeFamilyType> theDeviceTypeAttributeFamiliesDefinition)
  {
    String instanceName = "";
    String currentAttributeFamilyTypeName = "";
    String currentAttributeName = "";
    Boolean isEventAttribute = false;
    String pinName = "";
    String familyName = "";    
    String primitiveType = "";
    String pinSTRUCTName = "";

    IDeviceType deviceType = theUnicosProject.getDeviceType(typeName);
    if (deviceType == null)
      return;

    // This is a template of the type's pins, built once and copied below for every instance.
    List<PinInformation> pinInformationList = new ArrayList<PinInformation>();

    for (AttributeFamilyType currentAttributeFamilyType : theDeviceTypeAttributeFamiliesDefinition)
    {
      currentAttributeFamilyTypeName = currentAttributeFamilyType.getAttributeFamilyName();
      List<AttributeType> theDeviceTypeAttributeList = currentAttributeFamilyType.getAttribute();
      // Positions are 1-based and restart for each family. In FEDeviceOutputs, event (binary) and
      // non-event (analog) pins are counted separately, matching their separate status DBs.
      int position = 0;
      int positionReq = 0;
      int positionBin = 0;
      int positionAna = 0;

      for (AttributeType currentAttribute : theDeviceTypeAttributeList)
      {
        Boolean isCommunicated = false;
        
        currentAttributeName = currentAttribute.getAttributeName();
        
        isCommunicated = currentAttribute.getIsCommunicated();

        if (isCommunicated != null && isCommunicated == true)
        {
          isEventAttribute = currentAttribute.getIsEventAttribute();

          // A missing event flag counts as a non-event pin.
          if (isEventAttribute == null)
          {
            isEventAttribute = false;
          }

          pinName = currentAttributeName;
          familyName = currentAttributeFamilyTypeName;
          primitiveType = currentAttribute.getPrimitiveType();

          // Primitive type != STRUCT
          if (!primitiveType.equals("STRUCT"))
          {
            // A size that is not an integer makes parseInt throw, and createResourcesVector then
            // skips the rest of this type.
            int primitiveTypePLC = Integer.parseInt(getTypeMemorySize(primitiveType));

            if (currentAttributeFamilyTypeName.equals("FEDeviceManualRequests") ||
                currentAttributeFamilyTypeName.equals("FEDeviceParameters"))
            {
              positionReq++;
              position = positionReq;
            }

            if (currentAttributeFamilyTypeName.equals("FEDeviceOutputs"))
            {
              if (isEventAttribute != null && isEventAttribute == true)
              {
                positionBin++;
                position = positionBin;
              }
              else
              {
                positionAna++;
                position = positionAna;
              }
            }

            // Event outputs use the binary status size, other outputs the analog status size, and
            // the other families the sum of their own communicated pins.
            int sizeStructure;
            if (familyName.equals("FEDeviceOutputs"))
            {
              if (isEventAttribute == true)
              {
                sizeStructure = this.getStructureSize(false, theDeviceTypeAttributeFamiliesDefinition);
              }
              else
              {
                sizeStructure = this.getStructureSize(true, theDeviceTypeAttributeFamiliesDefinition);
              }
            }
            else
            {
              sizeStructure = this.getRequestSizeStructure(familyName, theDeviceTypeAttributeFamiliesDefinition);
            }            
  
            // Pins of other families are recorded too, with the last position set.
            // computeFullAddress ignores those families.
            pinInformationList.add(
            		new PinInformation(pinName, 
            											 typeName, 
            											 familyName, 
            											 primitiveTypePLC, 
            											 position, 
            											 isEventAttribute.booleanValue(), 
            											 sizeStructure));
          }
          else
          {
            // STRUCT
            List<AttributeType> theDeviceTypeAttributeListSTRUCT = currentAttribute.getAttribute();

            // Each member of a STRUCT becomes a pin of its own, with the STRUCT's family and event
            // flag, and takes its own position.
            for (AttributeType currentAttributeSTRUCT : theDeviceTypeAttributeListSTRUCT)
            {
              pinSTRUCTName = currentAttributeSTRUCT.getAttributeName();
              int primitiveTypeSTRUCTPLC = Integer.parseInt(getTypeMemorySize(currentAttributeSTRUCT.getPrimitiveType()));

              if (currentAttributeFamilyTypeName.equals("FEDeviceManualRequests") ||
                  currentAttributeFamilyTypeName.equals("FEDeviceParameters"))
              {
                positionReq++;
                position = positionReq;
              }

              if (currentAttributeFamilyTypeName.equals("FEDeviceOutputs"))
              {
                if (isEventAttribute != null && isEventAttribute)
                {
                  positionBin++;
                  position = positionBin;
                }
                else
                {
                  positionAna++;
                  position = positionAna;
                }
              }

              int sizeStructure;
              if (familyName.equals("FEDeviceOutputs"))
              {
                if (isEventAttribute == true)
                {
                  sizeStructure = this.getStructureSize(false, theDeviceTypeAttributeFamiliesDefinition);
                }
                else
                {
                  sizeStructure = this.getStructureSize(true, theDeviceTypeAttributeFamiliesDefinition);
                }
              }
              else
              {
                sizeStructure = this.getRequestSizeStructure(familyName, theDeviceTypeAttributeFamiliesDefinition);
              }              
              
              pinInformationList.add(
              						new PinInformation(pinSTRUCTName, 
              											typeName, 
              											familyName, 
              											primitiveTypeSTRUCTPLC, 
              											position, 
              											isEventAttribute.booleanValue(), 
              											sizeStructure));
            }
          }
        }
      }
    }

    // Pin infos are stored instance by instance, with all pins of one instance in template order.
    // computeFullAddress relies on this order to restart its offsets.
    Vector<IDeviceInstance> instanceList = deviceType.getAllDeviceTypeInstances();
    for (IDeviceInstance instance : instanceList)
    {
      instanceName = instance.getAttributeData("DeviceIdentification:Name");

      for (PinInformation pinInfo : pinInformationList)
      {
        this.setCommunicatedPinInfo(
            instanceName, pinInfo.pinName, pinInfo.deviceTypeName,
            pinInfo.familyName, pinInfo.primitiveTypePLC, pinInfo.position,
            pinInfo.isEventAttribute, pinInfo.sizeStructure);
      }
    }
  }

  /**
   * This method returns the latest address calculate for an FB.
   * 
   * @return the FB address.
   */
  public int getLastFBAddress()
  {
    // These values come from the last pass that set them, which after construction is the device
    // instance pass. They are 0 before any pass runs.
    return this.finalCountFB;
  }

  /**
   * This method returns the latest address calculate for an FC.
   * 
   * @return the FC address.
   */
  public int getLastFCAddress()
  {
    return this.finalCountFC;
  }

  /**
   * This method returns the latest address calculate for DB.
   * 
   * @return the DB address.
   */
  public int getLastDBAddress()
  {
    return this.finalCountDB;
  }

  /**
   * This method returns the latest address calculate for UDT.
   * 
   * @return the UDT address.
   */
  public int getLastUDTAddress()
  {
    return this.finalCountUDT;
  }

  /**
   * This method returns the latest address calculate for an FB in the reverse process.
   * 
   * @return the FB address from the reverse process.
   */
  public int getFirstReverseFBAddress()
  {
    // -1 when no downward resource of this kind exists, and 0 before construction.
    return this.finalReverseCountFB;
  }

  /**
   * This method returns the latest address calculate for an FC in the reverse process.
   * 
   * @return the FC address from the reverse process.
   */
  public int getFirstReverseFCAddress()
  {
    return this.finalReverseCountFC;
  }

  /**
   * This method returns the latest address calculate for DB in the reverse process.
   * 
   * @return the DB address from the reverse process.
   */
  public int getFirstReverseDBAddress()
  {
    return this.finalReverseCountDB;
  }

  /**
   * This method returns the latest address calculate for UDT in the reverse process.
   * 
   * @return the UDT address from the reverse process.
   */
  public int getFirstReverseUDTAddress()
  {
    return this.finalReverseCountUDT;
  }

  /**
   * Method that allow you to obtain the memory size of the request and parameter.
   * 
   * @param familyName Family Name
   * @param theDeviceTypeAttributeFamiliesDefinition array of family attributes
   * @return int
   */
  private int getRequestSizeStructure(String familyName, List<AttributeFamilyType> theDeviceTypeAttributeFamiliesDefinition)
  {
    // Sums the byte sizes of the communicated attributes of the first family with this name.
    // Attributes of 2, 4 and 4 bytes give 10. The result is 0 for FEDeviceOutputs or for a missing
    // family.
    int sizeStructure = 0;
    String currentAttributeFamilyTypeName = "";
	String primitiveType = "";
	   
    for (AttributeFamilyType currentAttributeFamilyType : theDeviceTypeAttributeFamiliesDefinition)
    {
      currentAttributeFamilyTypeName = currentAttributeFamilyType.getAttributeFamilyName();

      /** get device parameters and events **/
      if (currentAttributeFamilyTypeName.equals(familyName))
      {
        List<AttributeType> theDeviceTypeAttributeList = currentAttributeFamilyType.getAttribute();

        if (!currentAttributeFamilyTypeName.equals("FEDeviceOutputs"))
        {
          for (AttributeType currentAttribute : theDeviceTypeAttributeList)
          {
        	Boolean isCommVerification = currentAttribute.getIsCommunicated();
          
            if (isCommVerification != null && isCommVerification.booleanValue())
            {
              primitiveType = currentAttribute.getPrimitiveType();
              int primitiveTypePLC = Integer.parseInt(getTypeMemorySize(primitiveType));
              sizeStructure += primitiveTypePLC;
            }
          }
        }
        break;
      }
    }
    return sizeStructure;
  }

  /**
   * This method will return the number of byte that the current object is defined.
   * 
   * @param  isAnalog to define if the asked family is analog or binary
   * @param  theDeviceTypeAttributeFamiliesDefinition the collection of attribute families
   * @return the number of bytes
   */
  protected int getStructureSize(boolean isAnalog, List<AttributeFamilyType> theDeviceTypeAttributeFamiliesDefinition)
  {
    // With isAnalog true this sums the communicated outputs that are not events, where a missing
    // flag counts as not an event; with false it sums the event outputs. Outputs of 2 bytes
    // (event), 4 bytes and 4 bytes give 8 for true and 2 for false.
    int structureSize = 0;
    String currentAttributeFamilyTypeName = "";
	String primitiveType = "";
   
    for (AttributeFamilyType currentAttributeFamilyType : theDeviceTypeAttributeFamiliesDefinition)
    {
      currentAttributeFamilyTypeName = currentAttributeFamilyType.getAttributeFamilyName();

      if (currentAttributeFamilyTypeName.equals("FEDeviceOutputs"))
      {
        List<AttributeType> theDeviceTypeAttributeList = currentAttributeFamilyType.getAttribute();
               
        for (AttributeType currentAttribute : theDeviceTypeAttributeList)
        {
        	Boolean isCommunicated = currentAttribute.getIsCommunicated();
          
        	Boolean isEventAttribute = currentAttribute.getIsEventAttribute();
        	
          if (isCommunicated != null && isCommunicated.booleanValue())
          {
            primitiveType = currentAttribute.getPrimitiveType();
            int primitiveTypePLC = Integer.parseInt(getTypeMemorySize(primitiveType));

            if (isAnalog
            		&& (isEventAttribute == null || !isEventAttribute.booleanValue()))
            {
              structureSize += primitiveTypePLC;
            }
            else if(!isAnalog
            		&& isEventAttribute != null && isEventAttribute.booleanValue())
            {
              structureSize += primitiveTypePLC;
            }
          } // if (isCommunicated != null && isCommunicated == true)
        }  // for (AttributeType currentAttribute : theDeviceTypeAttributeList)
        // Only the first FEDeviceOutputs family is used.
        break;
      }
    }
    return structureSize;
  }


  /**
   * Method that allows you to get the specific Siemens PLC equivalence.
   * 
   * @param attributePrimitiveType type of attribute primitive in the Unicos.
   * @return get the name of equivalence
   */
  public String getPLCequivalencePrimitiveType(final String attributePrimitiveType)
  {
    return this.theXMLConfigMapper.getApplicationParameter(
    		"SiemensSpecificParameters:PLCEquivalence:" + attributePrimitiveType);
  }

  /**
   * Method that allows to get the siemens plc memory size by Type of attribute Primitive.
   * 
   * @param attributePrimitiveType Primitive attribute type UNICOS.
   * @return String
   */
  public String getTypeMemorySize(final String attributePrimitiveType)
  {
    // The size is returned as text, and callers parse it as a byte count.
    return this.theXMLConfigMapper.getPLCParameter(
    		"SiemensSpecificParameters:TypeMemorySize:" + attributePrimitiveType);
  }

  /**
   * Creation of the vectors of the user's resources.
   */
  @SuppressWarnings("unchecked")
  protected void createUserResourcesVector()
  {
    // Get the Siemens PLCs defined in the project configuration.
    List<SiemensPLC> siemensDeclarations = this.theXMLConfigMapper.getSiemensPLCDeclarations();

    // Get the first PLC of the list.
    String thePLCName = siemensDeclarations.get(0).getName();

    // Only the first declared Siemens PLC is used, and an empty declaration list makes get(0)
    // throw. An empty path means there is no user resources file and userResourceList stays empty.
    String theUserResourcesRelativePath = this.theXMLConfigMapper.getApplicationParameter(thePLCName
    		+ ":SiemensSpecificParameters:UserResources:UserResourcesFile");
    if (!theUserResourcesRelativePath.equals(""))
    {
      try
      {
        String theUserResourcesPath = AbsolutePathBuilder.getApplicationPathParameter(
        		"SiemensSpecificParameters:UserResources:UserResourcesFile");
        XMLInstancesFacade theUserResources = new XMLInstancesFacade(theUserResourcesPath);
        Vector<IDeviceInstance> theUserResourcesVector = theUserResources.getDeviceType("UserResources").getAllDeviceTypeInstances();

        for (IDeviceInstance userResource : theUserResourcesVector)
        {
          String name = userResource.getAttributeData("UserResources:Symbol");
          String nature = userResource.getAttributeData("UserResources:Nature");
          String associated = userResource.getAttributeData("UserResources:Associated");
          String description = userResource.getAttributeData("UserResources:Comments");

          UserResource theResource = new UserResource(name, nature, associated, description);

          this.userResourceList.add(theResource);
        }
      }
      catch (Exception e)
      {
        // After a failure the list keeps the resources that were read before it.
        UABLogger.getLogger("UABLogger").log(Level.SEVERE,
      		  "Exception in SiemensPLCMemoryMapper creating the resources vector: " + e.getMessage(),
      		  UserReportGenerator.type.PROGRAM);
        e.printStackTrace();
      }
    }
  }

  /**
   * Get the list of family attributes for each device type.
   * 
   * @param  typeName Device type name.
   * @return AttributeFamilyType
   */
  public List<AttributeFamilyType> getAttributeFamilyDeviceTypeDefinition(final String typeName)
  {
	    
    // Returns null when the definition cannot be loaded; the exception is only printed.
    IUNICOSMetaModel  theDeviceTypeDefinition = null;
    List<AttributeFamilyType> theDeviceTypeAttributeFamiliesDefinition = null;
    
    try
    {
      theDeviceTypeDefinition = this.deviceTypeFactory.getDeviceType(typeName);
      theDeviceTypeAttributeFamiliesDefinition = theDeviceTypeDefinition.getAttributeFamily();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }

    return theDeviceTypeAttributeFamiliesDefinition;
  }

  /**
   * Method that allows to get the namers of the optimized and not optimized resources.
   * 
   * @param currentDeviceType the device type name.
   * @param theDeviceTypeAttributeFamiliesDefinition  attribute families of the device type
   */
  public void getSiemensDeviceResources(String currentDeviceType,
                                        List<AttributeFamilyType> theDeviceTypeAttributeFamiliesDefinition)
  {
    // Registers the type's resources from the optimized or non-optimized list of the first
    // declared PLC. Every "Type" in their Name and Associated is replaced by the Siemens
    // representation name.
    String representationName = "";
    String optimizedType = "";
    boolean binaryStatus = false;
    boolean analogStatus = false;

    // Get the Siemens PLCs defined in the project configuration.
    List<SiemensPLC> siemensDeclarations = this.theXMLConfigMapper.getSiemensPLCDeclarations();

    // Get the first PLC of the list
    String thePLCName = siemensDeclarations.get(0).getName();

    List<String> theOptimizedResourceList =
      this.theXMLConfigMapper.getApplicationParameterStringList(thePLCName + ":SiemensSpecificParameters:OptimizedTypeResources");

    List<String> theNoOptimizedResourceList =
      this.theXMLConfigMapper.getApplicationParameterStringList(thePLCName + ":SiemensSpecificParameters:NoOptimizedTypeResources");

    for (AttributeFamilyType currentAttributeFamilyType : theDeviceTypeAttributeFamiliesDefinition)
    {
      String currentAttributeFamilyTypeName = currentAttributeFamilyType.getAttributeFamilyName();

      // Any communicated event output sets binaryStatus and any other communicated output sets
      // analogStatus. The matching status resources are registered only when their flag is set.
      if (currentAttributeFamilyTypeName.equals("FEDeviceOutputs"))
      {
        List<AttributeType> theDeviceTypeAttributeListStatus = currentAttributeFamilyType.getAttribute();

        for (AttributeType currentStatusAttribute : theDeviceTypeAttributeListStatus)
        {
          Boolean isCommVerification = currentStatusAttribute.getIsCommunicated();
          Boolean currentisEventAttribute = currentStatusAttribute.getIsEventAttribute();

          if (isCommVerification != null && isCommVerification)
          {
            if (currentisEventAttribute != null && currentisEventAttribute)
            {
              binaryStatus = true;
            }
            else
            {
              analogStatus = true;
            }
          }
        }
      }

      else
      {

        if (currentAttributeFamilyTypeName.equals("TargetDeviceInformation"))
        {
          List<AttributeType> theDeviceTypeAttributeList = currentAttributeFamilyType.getAttribute();
          for (AttributeType currentAttribute : theDeviceTypeAttributeList)
          {
            String currentAttributeName = currentAttribute.getAttributeName();

            if (currentAttributeName.equals("Target"))
            {
              String targetName = currentAttribute.getDefaultValue();

              if (targetName.equals("Siemens"))
              {
                List<AttributeType> siemensAtributeList = currentAttribute.getAttribute();
                for (AttributeType siemensAttribute : siemensAtributeList)
                {
                  String siemensAttributeName = siemensAttribute.getAttributeName();

                  if (siemensAttributeName.equals("RepresentationName"))
                  {
                    representationName = siemensAttribute.getDefaultValue();
                  }
                  if (siemensAttributeName.equals("Optimized"))
                  {
                    optimizedType = siemensAttribute.getDefaultValue();
                  }
                }
              }
            }
          }
        }
      }
    }

    // Only the exact text "true" selects the optimized list. Any other value, or a missing
    // Optimized attribute, selects the non-optimized list.
    if (optimizedType.equals("true"))
    {
      for (String resourceName : theOptimizedResourceList)
      {
        // Each entry needs Name, Nature, Associated and Description. A missing key gives null from
        // the map and toString throws, which ends this type in createResourcesVector.
        Map<String, Object> map = this.theXMLConfigMapper.getApplicationParametersMap(thePLCName + ":SiemensSpecificParameters:OptimizedTypeResources:" + resourceName);
        if ((resourceName.equals("DB_bin_Status_Type") || resourceName.equals("DB_bin_Status_Type_old")))
        {
          if (binaryStatus)
          {
            // String.replace changes every occurrence. With representation name AI, a Name of
            // DB_bin_Status_Type becomes DB_bin_Status_AI, the DB name that computeFullAddress
            // looks up.
            String typeResourceName = map.get("Name").toString().replace("Type", representationName);
            String typeResourceNature = map.get("Nature").toString();
            String typeResourceAssociated = map.get("Associated").toString().replace("Type", representationName);
            String typeResourceDescription = map.get("Description").toString();
            this.setDeviceTypeResource(currentDeviceType, 
				                        		   typeResourceName, 
				                        		   typeResourceNature, 
				                        		   typeResourceAssociated, 
				                        		   typeResourceDescription);
          }
        }
        else if (resourceName.equals("DB_ana_Status_Type") || resourceName.equals("DB_ana_Status_Type_old"))
        {
          if (analogStatus)
          {
            String typeResourceName = map.get("Name").toString().replace("Type", representationName);
            String typeResourceNature = map.get("Nature").toString();
            String typeResourceAssociated = map.get("Associated").toString().replace("Type", representationName);
            String typeResourceDescription = map.get("Description").toString();
            this.setDeviceTypeResource(currentDeviceType, 
				                          		 typeResourceName, 
				                          		 typeResourceNature, 
				                          		 typeResourceAssociated, 
				                          		 typeResourceDescription);
          }
        }
        else
        {
        	String typeResourceName = map.get("Name").toString()
          		.replace("Type", representationName);
          String typeResourceNature = map.get("Nature").toString();
          String typeResourceAssociated = map.get("Associated").toString()
          		.replace("Type", representationName);
          String typeResourceDescription = map.get("Description").toString();

          this.setDeviceTypeResource(currentDeviceType, 
					                          typeResourceName,
					                          typeResourceNature, 
					                          typeResourceAssociated, 
					                          typeResourceDescription);
        }
      }
    }
    else
    {
      for (String resourceName : theNoOptimizedResourceList)
      {
        Map<String, Object> map = this.theXMLConfigMapper.getApplicationParametersMap(thePLCName + ":SiemensSpecificParameters:NoOptimizedTypeResources:" + resourceName);

        // The non-optimized list also treats Type_bin_Status and Type_ana_Status as status
        // resources.
        if ((resourceName.equals("DB_bin_Status_Type") || resourceName.equals("DB_bin_Status_Type_old")) ||
        		resourceName.equals("Type_bin_Status"))
        {
          if (binaryStatus)
          {
            String typeResourceName = map.get("Name").toString().replace("Type", representationName);
            String typeResourceNature = map.get("Nature").toString();
            String typeResourceAssociated = map.get("Associated").toString().replace("Type", representationName);
            String typeResourceDescription = map.get("Description").toString();
            this.setDeviceTypeResource(currentDeviceType, 
                                       typeResourceName, 
                                       typeResourceNature,
                                       typeResourceAssociated, 
                                       typeResourceDescription);
          }
        }
        else if (resourceName.equals("DB_ana_Status_Type") || resourceName.equals("DB_ana_Status_Type_old") || 
        		resourceName.equals("Type_ana_Status"))
        {
          if (analogStatus)
          {
            String typeResourceName = map.get("Name").toString().replace("Type", representationName);
            String typeResourceNature = map.get("Nature").toString();
            String typeResourceAssociated = map.get("Associated").toString().replace("Type", representationName);
            String typeResourceDescription = map.get("Description").toString();
            this.setDeviceTypeResource(currentDeviceType, 
                                       typeResourceName, 
                                       typeResourceNature,
                                       typeResourceAssociated, 
                                       typeResourceDescription);
          }
        }
        else
        {
        	String typeResourceName = map.get("Name").toString()
            		.replace("Type", representationName);
            String typeResourceNature = map.get("Nature").toString();
            String typeResourceAssociated = map.get("Associated").toString()
            		.replace("Type", representationName);
            String typeResourceDescription = map.get("Description").toString();

            this.setDeviceTypeResource(currentDeviceType, 
  	                                   typeResourceName, 
	                                   typeResourceNature,
	                                   typeResourceAssociated, 
	                                   typeResourceDescription);
        }   
      }
    }
  }

  /**
   * This Method creates the information of each device type resource.
   * 
   * @param type the device type name.
   * @param name the name of the resource.
   * @param nature the nature of the resource.
   * @param associated the associated resource.
   * @param description the resource description.
   */
  private void setDeviceTypeResource(String type,
		  							 String name,
		  							 String nature, 
		  							 String associated, 
		  							 String description)
  {
    DeviceTypeResource theResource = new DeviceTypeResource(type, 
															name, 
															nature, 
															associated, 
															description);

    // The list order sets the address order of the type's resources in
    // createDeviceInstanceResources.
    this.deviceTypeResourceList.add(theResource);
  }

  /**
   * This Method creates the information of each pin.
   * 
   * @param instanceName pin instance name.
   * @param pinName pin name attribute.
   * @param deviceTypeName device type.
   * @param familyName family name attribute.
   * @param primitiveTypePLC plc type equivalent.
   * @param position position of the pin in the status byte.
   * @param isEventAttribute boolean for event attribute.
   * @param sizeStructure size of the status byte.
   */
  private void setCommunicatedPinInfo(String instanceName, 
			  								 																 String pinName, 
			  								 																 String deviceTypeName, 
			  								 																 String familyName, 
			  								 																 int primitiveTypePLC,
			  								 																 int position, 
			  								 																 boolean isEventAttribute, 
			  								 																 int sizeStructure)
  {
    S7CommunicatedPinInfo theS7CommunicatedPinInfo = new S7CommunicatedPinInfo(
                          instanceName, 
                          pinName,
                          deviceTypeName,
                          familyName,
                          primitiveTypePLC, 
                          position,
                          isEventAttribute,
                          sizeStructure);

    // Entries are appended in call order, the order computeFullAddress depends on.
    this.s7CommunicatedPinInfoVector.add(theS7CommunicatedPinInfo);
  }

  /**
   * This Method sets the full address of the pin.
   * 
   * @param alias pin alias name.
   * @param address pin address.
   */
  private void setS7FullAddress(String alias, String address)
  {
    S7FullAddress theS7FullAddress = new S7FullAddress(alias, address);
    this.s7FullAddressVector.add(theS7FullAddress);
  }

  /**
   * This method creates the baseline resources.
   * 
   * @param thePlcName the PLC name.
   * @param resourcesParameter the parameter to define the resources.
   * @param firstFB the default first FB address.
   * @param firstFC the default first FC address.
   * @param firstDB the default first DB address.
   * @param firstUDT the default first UDT address.
   * @param counterIncrement the counter to increment resource address.
   */
  @SuppressWarnings("unchecked")
  protected void createBaselineResources(String thePlcName, String resourcesParameter,
                                         int firstFB, int firstFC, int firstDB,
                                         int firstUDT, int counterIncrement)
  {
    // The counters move by counterIncrement: 1 allocates upward from the first addresses and -1
    // allocates downward from them. Each kind keeps its own counter.
    int countFB = 0;
    int countFC = 0;
    int countUDT = 0;
    int countDB = 0;

    List<String> theBaselineResources = this.theXMLConfigMapper.getApplicationParameterStringList(thePlcName + ":SiemensSpecificParameters:" + resourcesParameter);

    for (String resourceName : theBaselineResources)
    {
      Map<String, Object> map = this.theXMLConfigMapper.getApplicationParametersMap(thePlcName 
      		+ ":SiemensSpecificParameters:" 
    			+ resourcesParameter 
    			+ ":" + resourceName);

      S7SymbolResource currentSymbolResource = new S7SymbolResource();

      String natureCurrentBaselineResource = map.get("Nature").toString();
      String nameCurrentBaselineResource = map.get("Name").toString();
      String commentCurrentBaselineResource = map.get("Description").toString();
      currentSymbolResource.setTypeResource(nameCurrentBaselineResource);
      currentSymbolResource.setNature(natureCurrentBaselineResource);
      currentSymbolResource.setComment(commentCurrentBaselineResource);

      // Natures other than these five are still added, but without an address.
      if (natureCurrentBaselineResource.equals("FB"))
      {
        currentSymbolResource.setAddress(firstFB + countFB);
        countFB += counterIncrement;
      }
      else if (natureCurrentBaselineResource.equals("FUNCTION"))
      {
        currentSymbolResource.setAddress(firstFC + countFC);
        countFC += counterIncrement;
      }
      else if (natureCurrentBaselineResource.equals("UDT"))
      {
        currentSymbolResource.setAddress(firstUDT + countUDT);
        countUDT += counterIncrement;
      }
      else if (natureCurrentBaselineResource.equals("global_DB"))
      {
        currentSymbolResource.setAddress(firstDB + countDB);
        countDB += counterIncrement;
      }
      else if (natureCurrentBaselineResource.equals("instance_DB"))
      {
        currentSymbolResource.setAddress(firstDB + countDB);
        countDB += counterIncrement;

        String fbAssociatedCurrentBaselineResource = map.get("Associated").toString();

        // The associated FB must already be in theVectorCompute_Address, either listed earlier or
        // created by an earlier call. Otherwise the associated address is null.
        currentSymbolResource.setAsociated_Address(
            this.getResourceAddress(theVectorCompute_Address, fbAssociatedCurrentBaselineResource));
      }

      this.theVectorCompute_Address.add(currentSymbolResource);
    }

    if (counterIncrement > 0)
    {
      // These are the last upward addresses per kind, or 0 when there are none. firstFB 1 with
      // three FBs gives addresses 1, 2 and 3 and finalCountFB 3. createUserResources and
      // createDeviceInstanceResources overwrite these values later.
      this.finalCountFB = (countFB > 0) ? (firstFB + countFB - 1) : 0;
      this.finalCountFC = (countFC > 0) ? (firstFC + countFC - 1) : 0;
      this.finalCountDB = (countDB > 0) ? (firstDB + countDB - 1) : 0;
      this.finalCountUDT = (countUDT > 0) ? (firstUDT + countUDT - 1) : 0;
    }
    else
    {
      // These are the lowest downward addresses per kind, or -1 when there are none. Starting at
      // 1000 with three FBs gives 1000, 999 and 998 and finalReverseCountFB 998.
      // checkMemoryOverlap and isAddressFree skip a range whose value is -1.
      this.finalReverseCountFB = (countFB < 0) ? (firstFB + countFB + 1) : -1;
      this.finalReverseCountFC = (countFC < 0) ? (firstFC + countFC + 1) : -1;
      this.finalReverseCountDB = (countDB < 0) ? (firstDB + countDB + 1) : -1;
      this.finalReverseCountUDT = (countUDT < 0) ? (firstUDT + countUDT + 1) : -1;
    }
  }

  /**
   * This method creates the user resources.
   * 
   * @param firstFB the default first FB address.
   * @param firstFC the default first FC address.
   * @param firstDB the default first DB address.
   * @param firstUDT the default first UDT address.
   */
  protected void createUserResources(int firstFB, 
                                     int firstFC, 
                                     int firstDB,
                                     int firstUDT)
  {
    // The counters are fields so that computeAddress can start the device instance resources right
    // after the user resources. Each address is taken before the increment: starting at 41, two
    // FBs get 41 and 42 and the counter ends at 43.
    this.countUserResourcesFB = firstFB;
    this.countUserResourcesFC = firstFC;
    this.countUserResourcesDB = firstDB;
    this.countUserResourcesUDT = firstUDT;

    for (UserResource userResource : this.userResourceList)
    {
      S7SymbolResource userCurrentSymbolResource = new S7SymbolResource();

      String natureCurrentUserResource = userResource.getNature();
      String nameCurrentUserResource = userResource.getName();
      String commentCurrentUserResource = userResource.getDescription();
      userCurrentSymbolResource.setTypeResource(nameCurrentUserResource);
      userCurrentSymbolResource.setNature(natureCurrentUserResource);
      userCurrentSymbolResource.setComment(commentCurrentUserResource);

      if (natureCurrentUserResource.equals("FB"))
      {
        userCurrentSymbolResource.setAddress(this.countUserResourcesFB++);
      }
      else if (natureCurrentUserResource.equals("FUNCTION"))
      {
        userCurrentSymbolResource.setAddress(this.countUserResourcesFC++);
      }
      else if (natureCurrentUserResource.equals("UDT"))
      {
        userCurrentSymbolResource.setAddress(this.countUserResourcesUDT++);
      }
      else if (natureCurrentUserResource.equals("global_DB"))
      {
        userCurrentSymbolResource.setAddress(this.countUserResourcesDB++);
      }
      else if (natureCurrentUserResource.equals("instance_DB"))
      {
        // The associated block is then searched in order: the computed vector, PLCReservedMemory
        // and the static user resources file. The search stops at the first hit.
        userCurrentSymbolResource.setAddress(this.countUserResourcesDB++);

        // Find the address of associated FB.
        String fbAssociatedCurrentResource = userResource.getAsociated();
        boolean foundFB = false;

        // Search the FB in the automatic address.
        Integer associatedAddressSymbolResource = 
        	this.getResourceAddress(this.theVectorCompute_Address, fbAssociatedCurrentResource);
        if(associatedAddressSymbolResource != null)
        {
          userCurrentSymbolResource.setAsociated_Address(associatedAddressSymbolResource);
          foundFB = true;
        }

        // Try to find the associated FB in the system resources.
        if(!foundFB)
        {
          boolean isSFB = false;
          String baselineBlockAddress = 
        		this.theXMLConfigMapper.getPLCParameter("PLCReservedMemory:" + fbAssociatedCurrentResource + ":Address",
                                                        false);
          if (baselineBlockAddress != null && !baselineBlockAddress.equals(""))
          {
            foundFB = true;

            // The last space separated token is the block address and the first one the block type (FB or SFB).
            String[] splitAddress = baselineBlockAddress.split(" ");
            // "SFB 4" gives address 4 and marks the block as SFB, while "FB 12" gives 12 and not
            // SFB. A last token that is not an integer makes parseInt throw out of the
            // constructor.
            associatedAddressSymbolResource = Integer.parseInt(splitAddress[splitAddress.length - 1]);
            userCurrentSymbolResource.setAsociated_Address(associatedAddressSymbolResource);

            // Update associated block type: SFB or FB.
            isSFB = splitAddress[0].trim().equalsIgnoreCase("SFB");
            userCurrentSymbolResource.setSFB(isSFB);
          }
        }

        // Try to find the associated block in the resources added by the user in the plugin configuration.
        if(!foundFB && this.theFixUserResources != null)
        {
          this.writeInUABLog("Adding the static resources address defined by the user");

          // Iterate the resources defined in the plugin configuration file.
          Vector<IDeviceInstance> theFixUserResourcesVector = 
          	this.theFixUserResources.getDeviceType("UserResources").getAllDeviceTypeInstances();
          for(IDeviceInstance fixUserResource : theFixUserResourcesVector)
          {
            String name = fixUserResource.getAttributeData("UserResources:Symbol");
            // The symbol match is exact and the first match wins. The Address value must be an
            // integer, or parseInt throws.
            if (name.equals(fbAssociatedCurrentResource))
            {
              // Get the nature to check if it is FB or SFB.
              String nature = fixUserResource.getAttributeData("UserResources:Nature");

              // Get the FB address.
              String address = fixUserResource.getAttributeData("UserResources:Address");
              associatedAddressSymbolResource = Integer.parseInt(address);
              userCurrentSymbolResource.setAsociated_Address(associatedAddressSymbolResource);

              // Update associated block type: SFB or FB.
              userCurrentSymbolResource.setSFB(nature.equalsIgnoreCase("SFB"));

              // FB is found.
              foundFB = true;
              break;
            }
          }
        }

        if(!foundFB)
        {
          // A missing associated block is only reported. The DB is still added, without an
          // associated address.
          UABLogger.getLogger("UABLogger").log(Level.SEVERE,
                                               "The associated address for the symbol"
                                               + " " + fbAssociatedCurrentResource
                                               + " is not found.",
                                               UserReportGenerator.type.DATA);
        }
      }
      this.theVectorCompute_Address.add(userCurrentSymbolResource);
    }

    /* update last addresses*/
    this.finalCountFB = this.countUserResourcesFB - 1;
    // With the FB line above, each last address is the first address minus one when the user
    // defined none of that kind. createDeviceInstanceResources overwrites these values.
    this.finalCountFC = this.countUserResourcesFC - 1;
    this.finalCountDB = this.countUserResourcesDB - 1;
    this.finalCountUDT = this.countUserResourcesUDT - 1;
  }

  /**
   * Read the static resources defined by the user in the plugin configuration and generate the configuration object.
   */
  protected void createStaticResourcesConfig()
  {
    // Read the file with the user static resources defined in the plugin configuration tag FixUserResourcesFile .
	    String theFixUserResourcesPath = this.theXMLConfigMapper.getPLCParameter("SiemensSpecificParameters:UserResources:FixUserResourcesFile");
	    // When no file is configured, or loading fails, theFixUserResources stays null and
	    // createUserResources skips that lookup.
	    if (theFixUserResourcesPath == null || theFixUserResourcesPath.equals(""))
	    {
	      return;
	    }
	    
    try
    {
      theFixUserResourcesPath =  AbsolutePathBuilder.getAbsolutePath(theFixUserResourcesPath);
      this.theFixUserResources = new XMLInstancesFacade(theFixUserResourcesPath);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * This method creates the device instance resources.
   * 
   * @param firstFB the default first FB address.
   * @param firstFC the default first FC address.
   * @param firstDB the default first DB address.
   * @param firstUDT the default first UDT address.
   * @throws Exception if something unexpected happens.
   */
  protected void
    createDeviceInstanceResources(int firstFB,
                                  int firstFC, 
                                  int firstDB,
                                  int firstUDT) throws Exception
  {
    Integer countTypeResourcesFB = firstFB;
    Integer countTypeResourcesFC = firstFC;
    Integer countTypeResourcesDB = firstDB;
    Integer countTypeResourcesUDT = firstUDT;
    ResourcesPackageConfig deviceOrderConfig = null;

    // Read the order in which the device types get their addresses.
    String deviceOrderFilePath = 
    	this.theXMLConfigMapper.getPLCParameter("SiemensSpecificParameters:" +
    		"AddressConfig:DeviceOrderFilePath");
    // The device order file is required. Without it no device type gets an address and
    // construction fails.
    if (deviceOrderFilePath != null && 
    	!deviceOrderFilePath.equals(""))
    {
      deviceOrderConfig = 
      	ResourcesPackageConfig.getInstanceFromFile(
            AbsolutePathBuilder.getAbsolutePath(deviceOrderFilePath));
    }
    else
    {
      throw new Exception("The address calculation cannot be completed");
    }


    // Iterate the device types in the order
    // defined in the configuration.
    for (DeviceType deviceType : deviceOrderConfig.getDeviceTypesList())
    {
      String typeName =  deviceType.getName();
      IDeviceType currentType = this.theUnicosProject.getDeviceType(typeName);
      // Types listed in the order file but not in the project are skipped. Project types missing
      // from the order file get no addresses.
      if (currentType == null)
      {
        continue;
      }

      // A type's resources are allocated in deviceTypeResourceList order, which follows the
      // configured resource list.
      for(DeviceTypeResource typeResource : this.deviceTypeResourceList)
      {
        String deviceTypeResource= typeResource.getType();

        if (typeName.equals(deviceTypeResource))
        {
          S7SymbolResource currentSymbolResource = new S7SymbolResource();

          String nameCurrentResource = typeResource.getName();
          String commentCurrentResource = typeResource.getDescription();
          String natureCurrentResource = typeResource.getNature();
          currentSymbolResource.setTypeResource(nameCurrentResource);
          currentSymbolResource.setNature(natureCurrentResource);
          currentSymbolResource.setComment(commentCurrentResource);

          if (natureCurrentResource.equals("FB"))
          {
            Integer currentAddress = countTypeResourcesFB++;
            currentSymbolResource.setAddress(currentAddress);
          }

          else if (natureCurrentResource.equals("FUNCTION"))
          {
            // Special function name: one FC per instance with dependent logic.
            if (nameCurrentResource.equals("Master_Equiment_Location_Name"))
            {
              // This entry never gets an address itself, because every path out of the branch
              // continues the loop. Each instance instead gets an FC named after the instance with
              // _DL appended. This happens only if the definition file is found, the type family
              // is FieldObjectFamily or ControlObjectFamily, and the dependent logic specification
              // attribute exists.
              String deviceTypeDefinitionPath =
                this.theXMLConfigMapper.getApplicationParameter("DeviceTypeDefinitions:"+typeName);

              File theDeviceTypeDefinitionFile = null;
              try
              {
                // A path that already resolves as a URL skips the file check.
                if (!URLChecker.exists(deviceTypeDefinitionPath))
                {
                  deviceTypeDefinitionPath = AbsolutePathBuilder.getAbsolutePath(deviceTypeDefinitionPath);
                  theDeviceTypeDefinitionFile = new File(deviceTypeDefinitionPath);

                  if(!theDeviceTypeDefinitionFile.exists())
                  {
                    UABLogger.getLogger("UABLogger").log(Level.WARNING,
                        "Input data: Device Type Definition file for the device type"
                        + " "
                        + typeName
                        + " is not found: "
                        + deviceTypeDefinitionPath,
                        UserReportGenerator.type.DATA);
                    continue;
                  }
                }                

                IUNICOSMetaModel theDeviceTypeDefinition = 
                	this.deviceTypeFactory.getDeviceType(typeName);
                String family = 
                	theDeviceTypeDefinition.getInformation().getObjectTypeFamily();
                if (family == null ||
                    (!family.equalsIgnoreCase("FieldObjectFamily") &&
                     !family.equalsIgnoreCase("ControlObjectFamily")))
                {
                  continue;
                }

                String logicSections =
                  this.theXMLConfigMapper.getApplicationParameter("FieldsDefinition:CustomLogicSections");
                String dependentLogicField =
                  this.theXMLConfigMapper.getApplicationParameter("FieldsDefinition:DependentLogicSubField");
                if(!theDeviceTypeDefinition.doesSpecificationAttributeExist(logicSections + ":" + dependentLogicField))
                {
                  continue;
                }

                Vector<IDeviceInstance> instancesVector = currentType.getAllDeviceTypeInstances();
                for (IDeviceInstance instance : instancesVector)
                {
                  String nameInstance = instance.getAttributeData("DeviceIdentification:Name");
                  S7SymbolResource currentSymbolResource_Master_Name = new S7SymbolResource();
                  currentSymbolResource_Master_Name.setTypeResource(nameInstance + "_DL");
                  currentSymbolResource_Master_Name.setNature(natureCurrentResource);
                  Integer currentAddress = countTypeResourcesFC++;
                  currentSymbolResource_Master_Name.setAddress(currentAddress);
                  currentSymbolResource_Master_Name.setComment(commentCurrentResource);

                  this.theVectorCompute_Address.add(currentSymbolResource_Master_Name);
                }
              }
              catch(Exception e)
              {
                // On any failure the resource is logged and skipped. FCs already taken for earlier
                // instances keep their addresses.
                UABLogger.getLogger("UABLogger").log(Level.SEVERE,
                    "Exception trying to access the device type definition classpath resource for the device: "
                    + typeName,
                    UserReportGenerator.type.DATA);
                e.printStackTrace();
                continue;
              }
              continue;
            }

            Integer currentAddress = countTypeResourcesFC++;
            currentSymbolResource.setAddress(currentAddress);
          }

          else if (natureCurrentResource.equals("UDT"))
          {
            Integer currentAddress = countTypeResourcesUDT++;
            currentSymbolResource.setAddress(currentAddress);
          }

          else if (natureCurrentResource.equals("global_DB"))
          {
            Integer currentAddress = countTypeResourcesDB++;
            currentSymbolResource.setAddress(currentAddress);
          }

          else if (natureCurrentResource.equals("instance_DB"))
          {
            // Special db names.
            if (nameCurrentResource.equals("DB_Equiment_Location_Name"))
            {
              // This entry is replaced by one instance DB per instance, named after the instance.
              // All of them share the entry's associated FB.
              Vector<IDeviceInstance> instancesVector = currentType.getAllDeviceTypeInstances();
              for (IDeviceInstance Instance : instancesVector)
              {
                String nameInstance = Instance.getAttributeData("DeviceIdentification:Name");
                S7SymbolResource currentSymbolResource_DB_Name = new S7SymbolResource();
                currentSymbolResource_DB_Name.setTypeResource(nameInstance);
                currentSymbolResource_DB_Name.setNature(natureCurrentResource);
                Integer currentAddress = countTypeResourcesDB++;
                currentSymbolResource_DB_Name.setAddress(currentAddress);
                currentSymbolResource_DB_Name.setComment(commentCurrentResource);
                String fbAssociatedCurrentResource = typeResource.getAsociated();

                // The associated FB must already have an address: earlier in this type's list, in
                // an earlier type, or among the baseline or user resources.
                currentSymbolResource_DB_Name.setAsociated_Address(
                    this.getResourceAddress(this.theVectorCompute_Address, fbAssociatedCurrentResource));
                this.theVectorCompute_Address.add(currentSymbolResource_DB_Name);
              }
              continue;
            }

            Integer currentAddress = countTypeResourcesDB++;
            currentSymbolResource.setAddress(currentAddress);
            String fbAssociatedCurrentResource = typeResource.getAsociated();

            currentSymbolResource.setAsociated_Address(
                this.getResourceAddress(this.theVectorCompute_Address, fbAssociatedCurrentResource));
          }
          this.theVectorCompute_Address.add(currentSymbolResource);
        }
      }

      // ProcessControlObject also gets one logic FC per section and instance, section by section.
      // Sections A and B with instances P1 and P2 and next FC 100 give P1_A 100, P2_A 101, P1_B
      // 102 and P2_B 103.
      if (typeName.equals("ProcessControlObject"))
      {
        Set<String> sections = this.theXMLConfigMapper.getTechnicalParametersMap(
        		"S7LogicGenerator:PCOSections").keySet();
        
        Iterator<String> iterator = sections.iterator();
        Vector<IDeviceInstance> instancesVector = currentType.getAllDeviceTypeInstances();
        while(iterator.hasNext())
        {
          String sectionName = iterator.next();
          for (IDeviceInstance pcoInstance : instancesVector)
          {
            S7SymbolResource currentSymbolResource_Section = new S7SymbolResource();

            String nameCurrentResource = 
            	pcoInstance.getAttributeData("DeviceIdentification:Name")
            		+ "_" + sectionName;
            String natureCurrentResource = "FUNCTION";
            currentSymbolResource_Section.setTypeResource(nameCurrentResource);
            currentSymbolResource_Section.setNature(natureCurrentResource);
            Integer currentAddress = countTypeResourcesFC++;
            currentSymbolResource_Section.setAddress(currentAddress);
            currentSymbolResource_Section.setComment("Logic section");
            this.theVectorCompute_Address.add(currentSymbolResource_Section);
          }
        }
      }
    }

    /* get the current last addresses */
    finalCountFB = countTypeResourcesFB - 1;
    // With the FB line above, these are the final last upward addresses. A kind with nothing
    // allocated ends at its start address minus one.
    finalCountFC = countTypeResourcesFC - 1;
    finalCountDB = countTypeResourcesDB - 1;
    finalCountUDT = countTypeResourcesUDT - 1;
  }
  
  

  /**
   * This method search the resource associated address as Integer if
   * the resource is associated in the resource vector.
   * 
   * @param resourcesVector the resources vector.
   * @param resourceName Resource name associated to the FB address.
   * @return the FB address if the associated resource exists, null
   *         otherwise.
   */
  protected Integer getResourceAddress(Vector<S7SymbolResource> resourcesVector,
                                    String resourceName)
  {
    // Returns null when the name is null, empty or not found.
    S7SymbolResource resource = this.findResource(resourcesVector, resourceName);

    if (resource == null)
    {
      return null;
    }
    else
    {
      return resource.getAddress();
    }
  }

  /**
   * Find the resource registered in the vector of resources.
   * 
   * @param resourcesVector the vector of resources.
   * @param resourceName the resource name to be searched in the resources
   *          vector.
   * @return the resource if exists, null otherwise.
   */
  protected S7SymbolResource findResource(Vector<S7SymbolResource> resourcesVector,
                                           String resourceName)
  {
    if(resourcesVector == null ||
    		resourceName == null ||
    		resourceName.equals(""))
    {
      return null;
    }

    for (S7SymbolResource resource : resourcesVector)
    {
      // The match is exact and case-sensitive, and the first match wins.
      if (resource.getTypeResource().equals(resourceName))
      {
        return resource;
      }
    }

    return null;
  }

  /**
   * The address calculation algorithm to autogenerate the address of the
   * PLC symbols.
   * 
   * @throws Exception if something unexpected happens.
   * @return the vector with the symbol resources and their addresses.
   */
  protected Vector<S7SymbolResource> computeAddress() throws Exception
  {
    // Get the Siemens PLCs defined in the project configuration.
    List<SiemensPLC> siemensDeclarations = this.theXMLConfigMapper.getSiemensPLCDeclarations();

    // Get the first PLC of the list
    String thePLCName = siemensDeclarations.get(0).getName();

    // Retrieve Siemens specific parameters.
    int firstFB = Integer.parseInt(this.theXMLConfigMapper.getApplicationParameter(
    		thePLCName + ":SiemensSpecificParameters:PLCMemory:1stFB"));
    // All of these are read for the first declared Siemens PLC and must be integers; otherwise
    // parseInt throws out of the constructor.
    int firstFC = Integer.parseInt(this.theXMLConfigMapper.getApplicationParameter(
    		thePLCName + ":SiemensSpecificParameters:PLCMemory:1stFC"));
    int firstDB = Integer.parseInt(this.theXMLConfigMapper.getApplicationParameter(
    		thePLCName + ":SiemensSpecificParameters:PLCMemory:1stDB"));
    int firstUDT = Integer.parseInt(this.theXMLConfigMapper.getApplicationParameter(
    		thePLCName + ":SiemensSpecificParameters:PLCMemory:1stUDT"));
    int lastUNICOSExtended = Integer.parseInt(this.theXMLConfigMapper.getApplicationParameter(
    		thePLCName + ":SiemensSpecificParameters:PLCMemory:LastUNICOSExtended"));
    
    // Reads the static resources defined by the user in the plugin configuration.
    createStaticResourcesConfig();

    // Create the baseline resources.
    this.createBaselineResources(thePLCName, "BaselineResources", firstFB, firstFC, firstDB, firstUDT, 1);
    // The UNICOSExtended resources are allocated downward from LastUNICOSExtended, and all four
    // kinds use the same start.
    this.createBaselineResources(thePLCName, "UNICOSExtended", lastUNICOSExtended, lastUNICOSExtended, lastUNICOSExtended, lastUNICOSExtended, -1);
    
    // Create the user resources.
    this.createUserResources(
    		 firstFB + 40, 
    		 firstFC + 40,
    		 firstDB + 40,
    		 firstUDT + 40);
    // User resources were started 40 above each first address, which leaves 40 addresses per kind
    // for the baseline resources. Device instance resources continue from where the user counters
    // stopped, so this call must come after createUserResources.
    this.createDeviceInstanceResources(
        countUserResourcesFB, 
        countUserResourcesFC, 
        countUserResourcesDB,
        countUserResourcesUDT);

    // Runs last, when finalCount* hold the values from the device instance pass and
    // finalReverseCount* hold those from the downward pass.
    this.checkMemoryOverlap();
    
    writeInUABLog("computeAddress is done");

    // This same vector object becomes symbolResourcesVector.
    return this.theVectorCompute_Address;
  }

  /**
   * Check if the memory assigned for all resources overlap.
   * 
   * @throws Exception if the memory check all the resources overlap.
   */
  protected void checkMemoryOverlap() throws Exception
  {
    this.checkMemoryOverlap("FB", finalCountFB, finalReverseCountFB);
    this.checkMemoryOverlap("FC", finalCountFC, finalReverseCountFC);
    this.checkMemoryOverlap("DB", finalCountDB, finalReverseCountDB);
    this.checkMemoryOverlap("UDT", finalCountUDT, finalReverseCountUDT);
  }

  /**
   * Checks if the memory assigned for a region of the memory, identified by
   * resourceType, was overlapped by two address calculation processes.
   * 
   * @param resourceType the resource type (FB, FC, DB, UDT).
   * @param finalCountUpwards the final address calculated using the
   *          upwards process.
   * @param finalCountDownwards the final address calculated using the
   *          downwards process.
   * @throws Exception if the memory was overlapped.
   */
  protected void checkMemoryOverlap(String resourceType,
                                     int finalCountUpwards,
                                     int finalCountDownwards) throws Exception
  {
    // A downward value of -1 or 0 means no downward range, so the check is skipped. Upward last
    // 500 against downward first 500 throws; 499 passes.
    if ((finalCountDownwards > 0) && (finalCountUpwards >= finalCountDownwards))
    {
      throw new Exception("There is not enough PLC memory to store the " + resourceType + " resources.");
    }
  }

  /**
   * This Method allows to get the address of the resource.
   * 
   * @param name Device Type name.
   * @return returns the address of the type name passed, null if it is not found.
   */
  public String getResourceAddress(String name)
  {
    // The match ignores case, unlike findResource, and the first match wins. Returns null when
    // nothing matches.
    for (S7SymbolResource resource : this.symbolResourcesVector)
    {
      if(resource.getTypeResource().equalsIgnoreCase(name))
      {
        return resource.getAddress().toString();
      }
    }

    return null;
  }
  
  /**
   * Write info message in UAB log.
   * 
   * @param message message to be written.
   */
  public void writeInUABLog(String message)
  {
  	  // Progress messages are logged at FINE.
  	  writeInUABLog(Level.FINE,
        message,
        UserReportGenerator.type.PROGRAM);
  }
  
  /**
   * Write message in UAB log.
   * 
   * @param theLevel level of the message to be written.
   * @param message message to be written.
   * @param theType type of the message to bw written.
   */
  private void writeInUABLog(Level theLevel, String message, UserReportGenerator.type theType)
  {
    // Null or empty messages are dropped.
    if (message != null && !message.equalsIgnoreCase(""))
    {
      UABLogger.getLogger("UABLogger").log(theLevel,
            message,
            theType);
    }
  }

	/**
	 * Write data to generate a report. This mapper writes nothing.
	 * 
	 * @param level The log level.
	 */
  public void writeMappingStatus(Level level) 
  {
  }

  /**
   * Getting the DB Address by the name of resource.
   * 
   * @param DBName Name of the resource
   * @return the DB address
   * @throws Exception if something unexpected happens.
   */
  public Integer getDBAddress(String DBName)throws Exception
  {
	  // -1 marks a miss, so a name without an exact, case-sensitive match throws instead of
	  // returning a number.
	  int addressSymbolResourceReceived = -1;

	  for (S7SymbolResource currentSymbolResource : this.symbolResourcesVector)	  {
	    String nameSymbolResource = currentSymbolResource.getTypeResource();

	    if (nameSymbolResource.equals(DBName)) {
		    addressSymbolResourceReceived = currentSymbolResource.getAddress().intValue();
		    break;
	     }
	  }

    if(addressSymbolResourceReceived == -1) 
    {
      throw new Exception("The address calculation algorithm have not "
    		  						  + "calculated any address for: " 
    		  						  + DBName 
    		  						  + ".");
    }
    
    return Integer.valueOf(addressSymbolResourceReceived);
  }

  /**
   * Method that allows to get the address of the resource.
   * 
   * @param ELN_InstanceInfoName name of the resource.
   * @return String
   * @throws Exception if something unexpected happens.
   */
  public String getAddress(final String ELN_InstanceInfoName) throws Exception
  {
    // The map holds only the event register addresses stored by computeEvRegAddress; any other
    // name throws.
    String result = this.theS7AddressesMap.get(ELN_InstanceInfoName);
    if(null == result)
    {
      throw new Exception("The address calculation algorithm have not "
      		  						+ "calculated any address for: " 
      		                + ELN_InstanceInfoName + ".");
    }
    
    return result;
  }

  /**
   * Getting the full address by the alias of the pin.
   * 
   * @param aliasPin alias of pin
   * @return the formatted full address
   */  
  @Override
  public String computeAddress(final String aliasPin)
  {    
    String fulladdress = "";
    String Alias_name = "";
    
    for (S7FullAddress currentS7FullAddress :  this.s7FullAddressVector)
    {
      Alias_name = currentS7FullAddress.getAliasName();
        
      // There is no break, so when aliases repeat the last match wins. With no match the empty
      // string is passed to the formatter.
      if (aliasPin.equals(Alias_name))
      {
        fulladdress = currentS7FullAddress.getAddress(); 
      }
    }
    
    return this.formatAddress(fulladdress);
  }
    
  /**
   * Compute address using the formatter.
   * 
   * @param address the DB address.
   * @return the address with the modification defined by the
   *         configuration.
   */
  private String formatAddress(final String address)
  {
    // Without a formatter the address is returned unchanged.
    if (this.addressFormatter != null)
    {
      return this.addressFormatter.format(address);
    }

    return address;    
  }

  /**
   * Getting the found full address by the name of the pin.
   * This method should be call after address calculation process
   * is done.
   * 
   * @param theEvRegName Name of the Event Register Pin
   * @param DeviceTypeName Name of the Device Type 
   * @return the event register address
   * @throws Exception if something unexpected happens.
   */
  public String computeEvRegAddress(String DeviceTypeName, String theEvRegName) throws Exception
  {    
    String finalAddress = "";
    int dbAddress=0;
    String resourceName = "";
    String RepresentationName = "";
    String currentUnicosType = DeviceTypeName;
    String currentPinValue = "";
    String pinAddress = "";
    
    // The name splits at its last underscore: PV_01_EvStsReg01 gives alias PV_01 and pin
    // EvStsReg01. A name without an underscore makes substring(0, -1) throw.
    int indexAlias = theEvRegName.lastIndexOf("_");
      
    String pin = theEvRegName.substring(indexAlias + 1);
    String alias = theEvRegName.substring(0,indexAlias);

    // Find the device type.
    IDeviceType currentTypeResource = this.theUnicosProject.getDeviceType(DeviceTypeName);

    // Find the position of the instance.
    Vector<IDeviceInstance> instancesVector = currentTypeResource.getAllDeviceTypeInstances();
    int instanceNb = instancesVector.size();
    // instancePosition is 1-based. When no instance has the alias, it ends at the instance count
    // plus one.
    int instancePosition = 1;
    for (IDeviceInstance instance : instancesVector)
    {
      String nameInstance = instance.getAttributeData("DeviceIdentification:Name");
      if (nameInstance.equals(alias))
      {
        break;
      }
      instancePosition++;
    }   

    List<AttributeFamilyType> theDeviceTypeAttributeFamiliesDefinition = this.getAttributeFamilyDeviceTypeDefinition(currentUnicosType);
    
    for (AttributeFamilyType currentAttributeFamilyType : theDeviceTypeAttributeFamiliesDefinition)
    {
      String currentAttributeFamilyTypeName = currentAttributeFamilyType.getAttributeFamilyName();

      if (currentAttributeFamilyTypeName.equals("TargetDeviceInformation"))
      {
        List<AttributeType> theDeviceTypeAttributeList = currentAttributeFamilyType.getAttribute();

        for (AttributeType currentAttribute : theDeviceTypeAttributeList)
        {
          String currentAttributeName = currentAttribute.getAttributeName();

          if (currentAttributeName.equals("Target"))
          {
            String targetName = currentAttribute.getDefaultValue();

            if (targetName.equals("Siemens"))
            {
              List<AttributeType> siemensAtributeList = currentAttribute.getAttribute();

              for (AttributeType siemensAttribute : siemensAtributeList)
              {
                String siemensAttributeName = siemensAttribute.getAttributeName();

                if (siemensAttributeName.equals("RepresentationName"))
                {
                  RepresentationName = siemensAttribute.getDefaultValue();
                }
                
              }
            }
          }
        }
      }
    }

    // EvStsReg01 registers start at 2, and EvStsReg02 registers follow all instances' EvStsReg01
    // ones, 4 bytes per instance. With 10 instances and instance position 3, EvStsReg01 gives DBD10
    // and EvStsReg02 gives 2 + 40 + 8 = DBD50. Any other pin leaves currentPinValue empty, so
    // parseInt throws.
    if (pin.equals("EvStsReg01"))
      currentPinValue = "2";
    if(pin.equals("EvStsReg02"))
      currentPinValue = String.valueOf(2 + (instanceNb * 4));
    
    resourceName = "DB_Event_" + RepresentationName;
    pinAddress = String.valueOf(Integer.parseInt(currentPinValue) + (4 *(instancePosition-1)));
    // The DB named DB_Event_ plus the representation name must have been allocated, or this
    // throws.
    dbAddress = this.getDBAddress(resourceName);
    
    finalAddress = "DB" + String.valueOf(dbAddress) + ".DBD" + pinAddress;
    
    // Stored so that getAddress and getAllKeys can return it later. Computing the same name again
    // overwrites the entry.
    this.theS7AddressesMap.put(theEvRegName,finalAddress);  
    
    return finalAddress;
  }
  
  /**
   * Compute Method that allows to get all the keys contains in the address map.
   * This Method is called after address calculation in order to calculate alarm evst registers.
   * 
   * @return the set of keys of the address map.
   */
  public Set<String> getAllKeys()
  {    
    // The key set is a live view of the map in insertion order, so it grows as computeEvRegAddress
    // adds names.
    return this.theS7AddressesMap.keySet();
  }
  
  /** Check if an address is in an overlap range with an already defined address.
  *
  * @param resourceType the type of the resource.
  * @param fName the resource's name.
  * @param address the resource's address.
  * @return true if the address was not found in an overlap range (is free),
  * false otherwise.
  * @throws Exception if something unexpected happens.
  */
  public boolean isAddressFree(final String resourceType,
  							   	 					 final String fName,
  									   			  final int address) throws Exception
  {
	  // r2max is LastUNICOSExtended, the top of the downward range. These parameters are read
	  // without the PLC prefix that computeAddress uses.
	  int r1min = 0,
	  		r1max = 0,
	  		r2min = 0,
	  		r2max = Integer.parseInt(this.theXMLConfigMapper.getPLCParameter(
	  				"SiemensSpecificParameters:PLCMemory:LastUNICOSExtended"));
	  String message;
  
	  // FB, FC or FUNCTION, DB and UDT are accepted in any case; global_DB, instance_DB and any
	  // other type throw.
	  if(resourceType.equalsIgnoreCase("FB"))
	  {
	    r1min = Integer.parseInt(this.theXMLConfigMapper.getPLCParameter(
	    		"SiemensSpecificParameters:PLCMemory:1stFB"));
	    r1max = this.getLastFBAddress();
	    r2min = this.getFirstReverseFBAddress();
	  }
	  else if(resourceType.equalsIgnoreCase("FC") ||
			  	 	 	resourceType.equalsIgnoreCase("FUNCTION"))
	  {
	    r1min = Integer.parseInt(this.theXMLConfigMapper.getPLCParameter(
	    		"SiemensSpecificParameters:PLCMemory:1stFC"));
	    r1max = this.getLastFCAddress();
	    r2min = this.getFirstReverseFCAddress();
	  }
	  else if(resourceType.equalsIgnoreCase("DB"))
	  {
	    r1min = Integer.parseInt(this.theXMLConfigMapper.getPLCParameter(
	    		"SiemensSpecificParameters:PLCMemory:1stDB"));
	    r1max = this.getLastDBAddress();
	    r2min = this.getFirstReverseDBAddress();
	  }
	  else if(resourceType.equalsIgnoreCase("UDT"))
	  {
	    r1min = Integer.parseInt(this.theXMLConfigMapper.getPLCParameter(
	    		"SiemensSpecificParameters:PLCMemory:1stUDT"));
	    r1max = this.getLastUDTAddress();
	    r2min = this.getFirstReverseUDTAddress();  
	  }
	  else
	  {
	    throw new Exception("The resource type '" +
	    				  						resourceType + "' is unknown");
	  }
  
	  // An address is taken when it lies in [1stX, last upward] or, when a downward range exists
	  // (r2min > 0), in [first downward, LastUNICOSExtended]. With 1stDB 100, last DB 250, first
	  // downward DB 900 and LastUNICOSExtended 1000, addresses 120 and 950 are taken and 300 is
	  // free.
	  if((address >= r1min && address <= r1max) ||
	  	(r2min > 0 && address >= r2min && address <= r2max))
	  {
	    message = "The defined address for the current " + resourceType +
	    				" (" +  fName + ") " + 
	    				"already exists. " +
	    				"The address must be defined outside the ranges: " +
	    				"[" + String.valueOf(r1min) + ", " +
	    				String.valueOf(r1max) + "]";
	    if(r2min > 0)
	    {
	    	message += ", [" + String.valueOf(r2min) + ", " +
	    				String.valueOf(r2max) + "]";
	    }
  
	    this.writeInUABLog(Level.SEVERE,
	                       message,
	                       UserReportGenerator.type.DATA);
  
	    return false;
	  }
  
	  return true;
	}
  
  /**
   * Represents the information of a communicated pin.
   */
  protected class S7CommunicatedPinInfo
  {
    
    /**
     * The name of the instance.
     */
    private String instanceName = null;
    
    /**
     * The name of the pin.
     */
    private String pinName = null;
    
    /**
     * The type name of the pin.
     */
    private String deviceTypeName = null;
    
    /**
     * The family name of the pin.
     */
    private String familyName = null;
    
    /**
     * The primitive type equivalence in the PLC.
     */
    
    private int primitiveTypePLC = 0;
    
    /**
     * This parameter represents the local position in the instance status byte
     * based on the family.
     */
    private int position = 0;
    
    /**
     * It specifies if the pin is an event pin.
     */
    private boolean isEventAttribute = false;

    /**
     * This is the size of the status structure.
     */
    private int sizeStructure;
    
    /**
     * Represents the information of a communicated pin.
     * 
     * @param theInstanceName the instance name.
     * @param thePinName the pin name.
     * @param theDeviceTypeName the device type name.
     * @param theFamilyName the family name.
     * @param thePrimitiveTypePLC the primitive type equivalence in the PLC memory.
     * @param thePosition the position local position in the instance status byte.
     * @param theIsEventAttribute specifies if the pin is an event pin.
     * @param theSizeStructure The size of the structure in the PLC memory.
     */
    public S7CommunicatedPinInfo(final String theInstanceName,
                                 final String thePinName,
                                 final String theDeviceTypeName,
                                 final String theFamilyName,
                                 final int thePrimitiveTypePLC,
                                 final int thePosition,
                                 final boolean theIsEventAttribute,
                                 final int theSizeStructure)
    {
      // Values are fixed at construction. position is 1-based within the family, and within
      // FEDeviceOutputs it counts event and non-event pins separately.
      this.instanceName = theInstanceName;
      this.pinName = thePinName;
      this.deviceTypeName = theDeviceTypeName;
      this.familyName = theFamilyName;
      this.primitiveTypePLC = thePrimitiveTypePLC;
      this.position = thePosition;
      this.isEventAttribute = theIsEventAttribute;	
      this.sizeStructure = theSizeStructure;
    }

    /**
     * Return the instance name.
     * 
     * @return the instance name.
     */
    public String getInstanceName()
    {
      return this.instanceName;
    }

    /**
     * Return the pin name.
     * 
     * @return  the pin name.
     */
    public String getPinName()
    {
      return this.pinName;
    }

    /**
     * Return the device type name.
     * 
     * @return  the device type name.
     */
    public String getDeviceTypeName()
    {
      return this.deviceTypeName;
    }

    /**
     * Returns the family name.
     * 
     * @return   the family name.
     */
    public String getFamilyName()
    {
      return this.familyName;
    }

    /**
     * Returns the primitive type equivalence of the PLC for the pin.
     * 
     * @return  the primitive type equivalence of the PLC for the pin.
     */
    public int getPrimitiveTypePLC()
    {
      return this.primitiveTypePLC;
    }

    /**
     * Returns the position of the pin in the status byte.
     * 
     * @return   the position of the pin in the status byte.
     */
    public int getPosition()
    {
      return this.position;
    }
    
    /**
     * Returns if the pin is an event or not.
     * 
     * @return   the Event pin
     */
    public boolean getIsEventAttribute()
    {
      return this.isEventAttribute;
    }

    /**
     * Returns the status size structure of a pin.
     * 
     * @return   the status size structure of a pin
     */
    public int getSizeStructure()
    {
      return this.sizeStructure;
    }
  }

  /**
   * Represents the information of a full address.
   */
  private class S7FullAddress
  {

    
    /** The address of the symbol resource. */
    private String address = null;    
    /** The Alias name of the symbol resource. */
    private String aliasName = null;
    
    /**
     * Represents the information of a symbol resource.
     * 
     * @param theAlias_Name the alias name.
     * @param theAddress the address of alias name.
     */
    public S7FullAddress(final String theAlias_Name, 
    		                 final String theAddress)
    {
    	this.aliasName = theAlias_Name;
    	this.address = theAddress;
    }

    /**
     * Return the aliasName.
     * 
     * @return the aliasName.
     */
    public String getAliasName()
    {
        return this.aliasName;
    }

    /**
     * Return the address.
     * 
     * @return the address.
     */
    public String getAddress()
    {
        return this.address;
    }    
  }

  /**
   * Represents the information of an user resource.
   */
  protected class UserResource
  {

    /** The nature of the resource. */
    private String nature = null;
    /** The symbol of the resource. */
    private String name = null;
    /** The associated FB for the resource when the resource represents an instance DB. */
    private String asociated = null;
    /** The description of the resource. */
    private String description = null;

    /**
     * Represents the information of an user resource.
     * 
     * @param theName the resource name.
     * @param theNature the resource nature.
     * @param theAsociated the associated FB for an DB An associated FB is
     *          necessary to calculate the address of the current DB.
     * @param theDescription the description of the resource.
     */
    public UserResource(final String theName,
			                  final String theNature,
			                  final String theAsociated,
			                  final String theDescription)
    {
      // asociated is used only for instance_DB resources, which createUserResources resolves by
      // exact symbol name.
      this.name = theName;
      this.nature = theNature;
      this.asociated = theAsociated;
      this.description = theDescription;
    }

    /**
     * Gets the resource name.
     * 
     * @return the resource name.
     */
    public String getName()
    {
      return this.name;
    }

    /**
     * Return the resource nature.
     * 
     * @return the resource nature.
     */
    public String getNature()
    {
      return this.nature;
    }

    /**
     * Return the associated FB for an DB, An associated FB is necessary to
     * calculate the address of the current DB. This value can be empty if
     * the resource is not an instance DB.
     * 
     * @return the associated FB.
     */
    public String getAsociated()
    {
      return this.asociated;
    }

    /**
     * Return the description of the resource.
     * 
     * @return the description of the resource.
     */
    public String getDescription()
    {
      return this.description;
    }
  }
  
  /**
   * Private class to handle the information of a pin.
   */
  private class PinInformation
  {
    /**
     * The name of the pin.
     */
    public String pinName;

    /**
     * The name of the device type.
     */
    public String deviceTypeName;

    /**
     * The name of the family attribute.
     */
    public String familyName;

    /**
     * The memory size of the primitive type in the PLC.
     */
    public int primitiveTypePLC;

    /**
     * The position of the pin.
     */
    public int position;

    /**
     * It specifies if the pin is an event pin or not.
     */
    public Boolean isEventAttribute;

    /**
     * This parameter represents the size of the status structure.
     */
    public int sizeStructure;

    /**
     * Private class to handle the information of a pin.
     * 
     * @param pinName The pin name.
     * @param deviceTypeName The name of the device type.
     * @param familyName The family name.
     * @param primiteTypePlc The primitive type.
     * @param position The position of the pin.
     * @param isEventAttribute  It specifies if the pin is an event pin
     *          or not.
     * @param sizeStructure This parameter represents the size of the
     *          status structure.
     */
    public PinInformation(String pinName,
                          String deviceTypeName,
                          String familyName, 
                          int primiteTypePlc,
                          int position, 
                          boolean isEventAttribute,
                          int sizeStructure)
    {
      // Holds a pin without an instance; getSiemensCommunicatedPinInfo copies it for each
      // instance.
      this.pinName = pinName;
      this.deviceTypeName = deviceTypeName;
      this.familyName = familyName;
      this.primitiveTypePLC = primiteTypePlc;
      this.position = position;

      this.isEventAttribute = isEventAttribute;
      this.sizeStructure = sizeStructure;
    }
  }

  /**
   * Sets the formatter applied by computeAddress(String); null leaves addresses unformatted.
   */
  public void setAddressFormatter(final IPLCAddressFormatter formatter)
  {
    this.addressFormatter = formatter;
  }
}
