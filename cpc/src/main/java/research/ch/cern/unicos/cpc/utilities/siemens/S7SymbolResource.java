package research.ch.cern.unicos.cpc.utilities.siemens;

/**
 * Mutable holder filled by setters; every field stays null (SFB false) until its setter is called.
 */
public class S7SymbolResource {
	private String typeResource         = null; 
	private String        Nature      = null;
	private Integer       Address     = null;
	private Integer       Asociated_Address = null;
	private String        Comment     = null;
	private boolean       SFB         = false;

	public S7SymbolResource() {
	}


	public void setTypeResource(String type){
		typeResource = type;
	}
	public String getTypeResource(){
		return typeResource;
	}

	public void setNature(String nature){
		Nature = nature;
	}
	public String getNature(){
		return Nature;
	}

	public void setAddress(Integer address){
		Address = address;
	}
	/**
	 * Returns Integer, not int, so an unset address comes back as null instead of throwing.
	 */
	public Integer getAddress(){
		return Address;
	}

	public void setAsociated_Address(Integer asociated_Address){
		Asociated_Address = asociated_Address;
	}
	public Integer getAsociated_Address(){
		return Asociated_Address;
	}

	public void setComment(String comment){
		Comment = comment;
	}
	public String getComment(){
		return Comment;
	}

	/**
	 * True when the associated block of an instance DB is an SFB, not an FB.
	 */
	public void setSFB(boolean sfb){
		SFB = sfb;
	}
	public boolean isSFB(){
		return SFB;
	}
}
