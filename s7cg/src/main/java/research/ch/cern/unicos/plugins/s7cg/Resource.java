/*
 * Stores a name, nature, associated value and description given to its constructor. The class
 * declares no members besides the constructor and these four private fields.
 */
package research.ch.cern.unicos.plugins.s7cg;

public class Resource {
	private String  Name = null;
	private String  Nature = null;
	private String  Asociated = null;
	private String  Description = null;

	public Resource(String theName, String theNature, String theAsociated, String theDescription)
	{
		Name = theName;
		Nature = theNature;
		Asociated = theAsociated;
		Description = theDescription;
	}



}
