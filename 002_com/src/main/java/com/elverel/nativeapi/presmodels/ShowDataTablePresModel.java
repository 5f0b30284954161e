package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

/**
 * Show data table with its columns, their presentation models and the
 * data dictionary holding the values.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ShowDataTablePresModel implements IPresentationModel {
	
	/**
	 * Per-column models; their value indices refer into dataDictionary, which holds the values.
	 */
	@JsonProperty("showDataTableColumnPresModels")
	public ShowDataTableColumnPresModel[] allColumnPresModels;
	
	/**
	 * Name of the showDataTable.
	 */
	@JsonProperty("name")
	public String name;
	
	/**
	 * Show Data Table as a string.
	 */
	@JsonProperty("showDataTable")
	public String table;
	
	/**
	 * Show Data Table with formatted values as a string.
	 */
	@JsonProperty("showDataFormattedTable")
	public String formattedTable;
	
	@JsonProperty("allColumns")
	public String[] allColumns;
	
	@JsonProperty("referencedColumns")
	public String[] referencedColumns;
	
	/**
	 * A long primitive, so 0 is always written when unset.
	 */
	@JsonProperty("topN")
	public long topN;
	
	/**
	 * Omitted when null.
	 */
	@JsonProperty("dataDictionary")
	public DataDictionaryPresModel dataDictionary;
	
}
