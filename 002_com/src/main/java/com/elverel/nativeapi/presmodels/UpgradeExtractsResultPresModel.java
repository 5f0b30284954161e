/*
 * Result of the extract upgrade call, carrying a single flag.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

/**
 * Output parameters returned by upgradeExtracts call
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UpgradeExtractsResultPresModel implements IPresentationModel {
	
	/**
	 * Primitive boolean, always serialized, and false whenever incoming JSON lacks the key.
	 */
	@JsonProperty("upgradeDocumentVersion")
	public boolean upgradeDocumentVersion;
	
}
