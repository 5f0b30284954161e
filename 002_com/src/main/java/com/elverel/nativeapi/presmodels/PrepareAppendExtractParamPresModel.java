package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

/**
 * Input parameters needed by prepareAppendExtract
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PrepareAppendExtractParamPresModel implements IPresentationModel {
	
	/**
	 * A list of connection specifications in DataKeychain format
	 */
	@JsonProperty("keychainXml")
	public String keychain;
}
