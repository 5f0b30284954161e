/*
 * Base model for a sheet, dashboard or story in a workbook; ServerSheetPresModel, and through it
 * PDFSheetPresModel, extend it and are listed as subtypes for polymorphic JSON.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

/**
 * Represents a sheet or dashboard contained in a workbook.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonSubTypes({ @JsonSubTypes.Type(value = ServerSheetPresModel.class, name = "server-sheet") })
public class SheetPresModel implements IPresentationModel {
	
	// Primitive flags such as this one are always serialized, false included.
	@JsonProperty("isDashboard")
	public boolean isDashboard;
	
	// Sheet name, carried under the JSON key sheet.
	@JsonProperty("sheet")
	public String name;
	
	// Names of the sheets this one contains; null is omitted.
	@JsonProperty("namesOfSubsheets")
	public String[] subSheets;
	
	// Carried under the JSON key isStory.
	@JsonProperty("isStory")
	public boolean isStoryboard;
	
}
