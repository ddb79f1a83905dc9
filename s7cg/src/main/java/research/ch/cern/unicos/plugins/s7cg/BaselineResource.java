/*
 * Holds four strings for one baseline resource, set once by the constructor and read back through
 * getters. Unlike the device type holder it has no type field.
 */
package research.ch.cern.unicos.plugins.s7cg;

public class BaselineResource {
	private String  Name = null;
	private String  Nature = null;
	private String  Asociated = null;
	private String  Description = null;

	/**
	 * Null arguments are kept as given and returned as null by the matching getter.
	 */
	public BaselineResource(String theName, String theNature, String theAsociated, String theDescription)
	{
		Name = theName;
		Nature = theNature;
		Asociated = theAsociated;
		Description = theDescription;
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
