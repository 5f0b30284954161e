package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

/**
 * Output parameters returned by removeExtracts
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RemoveExtractsResultPresModel implements IPresentationModel {
	
	/**
	 * A list of the extracts which were not removed and their type
	 */
	@JsonProperty("remainingExtractList")
	public TypedExtractPathPresModel[] remainingExtracts;
	
	/**
	 * A list of extracts which were removed
	 */
	@JsonProperty("removedExtractList")
	public String[] removedExtracts;
	
}
