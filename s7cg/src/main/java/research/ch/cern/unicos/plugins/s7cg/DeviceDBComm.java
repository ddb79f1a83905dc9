/*
 * Holds the type, name, category, object size and comment of one device entry, all set once in the
 * constructor and read through getters.
 */
package research.ch.cern.unicos.plugins.s7cg;

public class DeviceDBComm {
	private String      Type = null;
	private String      Name = null;
	private String      Cat = null;
	private Integer SizeObject = null;
	private String  Comment = null;

	public DeviceDBComm(String theType, String theName, String theCat, Integer theSizeObject, String theComment)
	{
		Type = theType;
		Name = theName;
		Cat = theCat;
		SizeObject = theSizeObject;
		Comment = theComment;
	}

	public String getType()
	{
		return Type;
	}

	public String getName()
	{
		return Name;
	}

	public String getCat()
	{
		return Cat;
	}

	/**
	 * Unboxes the stored Integer to int, so a null size given to the constructor throws
	 * NullPointerException here rather than at construction.
	 */
	public int getSizeObject()
	{
		return SizeObject;
	}

	public String getComment()
	{
		return Comment;
	}
}
