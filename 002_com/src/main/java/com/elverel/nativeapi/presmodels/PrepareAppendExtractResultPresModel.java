package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

/**
 * Output parameters returned by prepareAppendExtract
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PrepareAppendExtractResultPresModel implements IPresentationModel {
	
	/**
	 * The extract in the document to which data can be appended
	 */
	@JsonProperty("typedExtractPath")
	public TypedExtractPathPresModel extractToAppend;
	
	/**
	 * A list of extracts in the document to which data cannot be appended
	 */
	@JsonProperty("nonAppendableExtractList")
	public TypedExtractPathPresModel[] nonAppendableExtracts;
	
}
