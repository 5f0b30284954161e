package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

/**
 * Input parameters needed by upgradeExtracts call
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UpgradeExtractsParamPresModel implements IPresentationModel {
	
	/**
	 * A list of connection specifications in DataKeychain format
	 */
	@JsonProperty("keychainXml")
	public String keychain;
	
	/**
	 * A suggested path for the extracts on disk.
	 */
	@JsonProperty("suggestedExtractPath")
	public String suggestedPath;
	
	/**
	 * A path on disk indicating where the extract is to be upgraded.
	 */
	@JsonProperty("extractUpgradeDest")
	public String destinationPath;
	
}
