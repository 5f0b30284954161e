package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

/**
 * Input parameters needed by replaceExtract
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ReplaceExtractParamPresModel implements IPresentationModel {
	
	/**
	 * A list of connection specifications in DataKeychain format
	 */
	@JsonProperty("keychainXml")
	public String keychain;
	
	/**
	 * A suggested path for an extract on disk
	 */
	@JsonProperty("suggestedExtractPath")
	public String suggestedPath;
	
	/**
	 * The path of the extract to be replaced
	 */
	@JsonProperty("extractPath")
	public String extractPath;
	
}
