package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

/**
 * Presentation model holding the customized view XMLs of a sheet
 * together with the name of that sheet.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SheetCustomizedViewXMLsPresModel implements
		IPresentationModel {
	
	/**
	 * Each entry is one customized view XML string for the sheet named below.
	 */
	@JsonProperty("customizedViewXmlList")
	public String[] customizedViewXMLLists;
	
	/**
	 * Omitted from the JSON when null.
	 */
	@JsonProperty("sheetName")
	public String sheetName;
	
}
