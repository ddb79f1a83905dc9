/*
 * Holds five strings that describe one device type resource. The constructor sets them once, and
 * after that they are only read back through the getters.
 */
package research.ch.cern.unicos.cpc.utilities.siemens;

public class DeviceTypeResource {
	private String  Type = null;
	private String  Name = null;
	private String  Nature = null;
	private String  Asociated = null;
	private String  Description = null;

	/**
	 * Arguments are stored in the order type, name, nature, associated, description. None are
	 * checked, so a null argument makes its getter return null.
	 */
	public DeviceTypeResource(String theType, String theName, String theNature, String theAsociated, String theDescription)
	{
		Type = theType;
		Name = theName;
		Nature = theNature;
		Asociated = theAsociated;
		Description = theDescription;
	}

	public String getType()
	{
		return Type;
	}

	public String getName()
	{
		return Name;
	}

	public String getNature()
	{
		return Nature;
	}

	public String getAsociated()
	{
		return Asociated;
	}

	public String getDescription()
	{
		return Description;
	}


}
