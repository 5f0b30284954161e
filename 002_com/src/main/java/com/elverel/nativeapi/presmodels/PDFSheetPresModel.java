package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * Represents a server sheet for PDF export, with its selection state and layout options
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonTypeName("pdf-sheet")
public class PDFSheetPresModel extends ServerSheetPresModel {
	
	/**
	 * A primitive, so NON_NULL never drops it; false is always written.
	 */
	@JsonProperty("isSelected")
	public boolean isSelected;
	
	/**
	 * Left out of the JSON when null.
	 */
	@JsonProperty("exportLayoutOptions")
	public ExportLayoutOptionsPresModel layoutOptions;
	
}
