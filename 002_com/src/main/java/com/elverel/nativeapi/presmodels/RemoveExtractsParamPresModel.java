package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

/**
 * Input parameters needed by removeExtracts
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RemoveExtractsParamPresModel implements IPresentationModel {
	
	/**
	 * A list of connection specifications in DataKeychain format
	 */
	@JsonProperty("keychainXml")
	public String keychain;
	
	/**
	 * A list of data sources for which the extracts need to be removed
	 */
	@JsonProperty("dataSourceNameList")
	public String[] dataSources;
}
