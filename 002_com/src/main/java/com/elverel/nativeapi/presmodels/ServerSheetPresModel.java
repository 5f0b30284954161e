/*
 * Adds server publication data to the base sheet model and registers PDFSheetPresModel as its
 * subtype under the name pdf-sheet, while naming itself server-sheet for polymorphic JSON.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * Represents a sheet or dashboard which is published to a Tableau Server
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonSubTypes(@JsonSubTypes.Type(value = PDFSheetPresModel.class, name = "pdf-sheet"))
@JsonTypeName("server-sheet")
public class ServerSheetPresModel extends SheetPresModel {
	
	/**
	 * Primitive boolean, so NON_NULL never drops it and false is always written.
	 */
	@JsonProperty("isPublished")
	public boolean isPublished;
	
	/**
	 * Read from and written to baseViewThumbLink; a null value leaves the key out.
	 */
	@JsonProperty("baseViewThumbLink")
	public String thumbnail;
	
}
