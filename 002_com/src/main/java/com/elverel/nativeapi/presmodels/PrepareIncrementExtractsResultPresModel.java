package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

/**
 * Output parameters returned by prepareIncrementExtracts
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PrepareIncrementExtractsResultPresModel implements IPresentationModel {
	
	/**
	 * A list of the extracts which can be incremented
	 */
	@JsonProperty("incrementableExtractList")
	public TypedExtractPathPresModel[] incrementableExtracts;
	
	/**
	 * A list of the extracts which cannot be incremented
	 */
	@JsonProperty("nonIncrementableExtractList")
	public TypedExtractPathPresModel[] nonIncrementableExtracts;
	
	/**
	 * A list of names of the data sources to be incremented
	 */
	@JsonProperty("dataSourceNameList")
	public String[] incrementableDataSources;
	
}
