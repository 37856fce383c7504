/*
 * Serializable record for one alias, whose five public fields start as empty strings rather than
 * null.
 */
package com.qualavan.Ezcall.models;

import java.io.Serializable;

public class AliasModel implements Serializable{

	private static final long serialVersionUID = 862799291155607871L;

	public AliasModel(){}
	
	public String prefix="";
	public String voip_id="";
	public String phone_id="";
	public String blocked="";
	public String name="";
	
}
