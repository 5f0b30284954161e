package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.enums.DataType;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

/**
 * A class holding information about the column of the underlying data.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UnderlyingDataTableColumnPresModel implements
		IPresentationModel {
		
	/**
	 * Omitted when null, like every reference field here.
	 */
	@JsonProperty("dataType")
	public DataType dataType;
	
	/**
	 * Indices of the cell values of the specified column
	 */
	@JsonProperty("valueIndices")
	public int[] valueIndexs;
	
	/**
	 * Indices of the formatted cell values of the specified column
	 */
	@JsonProperty("formatValIdxs")
	public int[] formattedValueIndexs;
	
	/**
	 * Indices of the alias cell values of the specified column
	 */
	@JsonProperty("aliasIndices")
	public int[] aliasIndexs;
	
	@JsonProperty("tableCaption")
	public String tableCaption;
	
	@JsonProperty("fieldCaption")
	public String fieldCaption;
	
	/**
	 * Keyed by the short name fn on the wire, not fieldName.
	 */
	@JsonProperty("fn")
	public String fieldName;
	
	/**
	 * A primitive, so false is always written rather than omitted.
	 */
	@JsonProperty("isReferenced")
	public boolean isReferenced;
	
	@JsonProperty("fieldIconRes")
	public String iconResource;
	
}
