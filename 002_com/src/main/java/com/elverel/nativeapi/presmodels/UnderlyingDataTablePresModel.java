package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

/**
 * A class holding all the information about the underlying data in the view,
 * including column names and data.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UnderlyingDataTablePresModel implements
		IPresentationModel {
	
	/**
	 * Holds the values that the columns' index arrays refer into.
	 */
	@JsonProperty("dataDictionary")
	public DataDictionaryPresModel dataDictionary;
	
	/**
	 * Alias of the table in the view.
	 */
	@JsonProperty("tableAlias")
	public String alias;
	
	/**
	 * Name of the table in the view.
	 */
	@JsonProperty("tableName")
	public String name;
	
	/**
	 * An int, so 0 is written when unset and cannot be told apart from an empty table.
	 */
	@JsonProperty("numRows")
	public int numRows;
	
	@JsonProperty("underlyingDataTableColumns")
	public UnderlyingDataTableColumnPresModel [] columns;
	
}
