package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.enums.DataType;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

/**
 * Presentation model for individual column data of a show data table.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ShowDataTableColumnPresModel implements
		IPresentationModel {
	
	/**
	 * Unique name of a field.
	 */
	@JsonProperty("uniqueName")
	public String name;
	
	/**
	 * Caption of the field.
	 */
	@JsonProperty("fieldCaption")
	public String caption;
	
	/**
	 * Indices of the values of this column.
	 */
	@JsonProperty("valueIndices")
	public int[] valueIndexs;
	
	/**
	 * The DataType of this column.
	 */
	@JsonProperty("dataType")
	public DataType dataType;
	
	/**
	 * Indices of the formatted values of this column.
	 */
	@JsonProperty("formatValIdxs")
	public int[] formattedValueIndexs;
	
}
