/*
 * Wraps an array of per-sheet customized view XML models so they travel as one JSON object.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

/**
 * List of SheetCustomizedViewXMLsPresModel
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SheetCustomizedViewXMLsListPresModel implements IPresentationModel {
	
	/**
	 * Each element pairs one sheet name with that sheet's customized view XML strings.
	 */
	@JsonProperty("sheetCustomizedViewXmlsArray")
	public SheetCustomizedViewXMLsPresModel[] sheetCustomizedViewXMLsLists;
	
}
