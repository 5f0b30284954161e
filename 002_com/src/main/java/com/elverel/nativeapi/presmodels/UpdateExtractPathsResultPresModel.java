package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

import java.util.HashMap;

/**
 * Output parameters returned by updateExtractPaths
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UpdateExtractPathsResultPresModel implements IPresentationModel {

	/**
	 * A mapping between updated extract file names and the new exact paths.
	 * 
	 * The key corresponds to the extract file name (without path).
	 * The value corresponds to the new extract path.
	 */
	@JsonProperty("extractPathMap")
	public HashMap<String, String> paths;

	/**
	 * List of extract file names that were not present in the document and thus were
	 * not updated.
	 */
	@JsonProperty("missingExtractList")
	public String[] missingExtracts;

	/**
	 * List of extract file names that were present in the document but whose
	 * paths were not updated.
	 */
	@JsonProperty("skippedExtractList")
	public String[] skippedExtracts;

}
