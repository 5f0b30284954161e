package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

/**
 * Input parameters needed by RefreshExtracts
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RefreshExtractsParamPresModel implements IPresentationModel {
	
	/**
	 * A list of connection specifications in DataKeychain format
	 */
	@JsonProperty("keychainXml")
	public String keychain;
	
	/**
	 * A suggested path on disk for the extracts
	 */
	@JsonProperty("suggestedExtractPath")
	public String suggestedPath;
	
	/**
	 * A list of data sources that can be refreshed. Extracts based on
	 * data sources not included in this list will not be refreshed
	 */
	@JsonProperty("dataSourceNameList")
	public String[] allowedDataSources;
	
	/**
	 * A whitelist of the secondary info values to use
	 */
	@JsonProperty("secondaryWhiteList")
	public String secondaryWhitelist;
	
	/**
	 * Indicates whether the calculations in datasource should be added to
	 * or removed from extracts
	 */
	@JsonProperty("addOrRemoveCalculations")
	public String materializedCalcOption;
	
}
