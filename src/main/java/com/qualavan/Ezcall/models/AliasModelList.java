/*
 * Holds the result of an alias-list request: status code, message and parsed aliases.
 */
package com.qualavan.Ezcall.models;

import java.util.List;

public class AliasModelList {
	public AliasModelList(){}
	
	public String status;
	public String msg;
	public List<AliasModel> aliasItemList;
	
}
