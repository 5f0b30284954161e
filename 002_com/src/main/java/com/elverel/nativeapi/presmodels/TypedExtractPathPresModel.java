package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.enums.ExtractFileType;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

/**
 * An extract path together with the type of the extract file
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TypedExtractPathPresModel implements IPresentationModel {
	
	/**
	 * Paired with path below; either is omitted from the JSON when null.
	 */
	@JsonProperty("extractFileType")
	public ExtractFileType type;
	
	@JsonProperty("extractPath")
	public String path;
	
}
