package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

/**
 * Output parameters returned by replaceExtract
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ReplaceExtractResultPresModel implements IPresentationModel {
	
	/**
	 * A primitive boolean is never null, so NON_NULL never omits it; false is written whenever the
	 * flag is not set.
	 */
	@JsonProperty("upgradeDocumentVersion")
	public boolean upgradeDocumentVersion;
	
	/**
	 * The extract which was successfully replaced
	 */
	@JsonProperty("typedExtractPath")
	public TypedExtractPathPresModel replacedExtract;
	
	/**
	 * The extracts which were not refreshed and their type
	 */
	@JsonProperty("nonRefreshableExtractList")
	public TypedExtractPathPresModel[] skippedExtracts;
	
}
