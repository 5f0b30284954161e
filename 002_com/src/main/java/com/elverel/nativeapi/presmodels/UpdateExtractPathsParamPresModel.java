package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.enums.PublishedResourceType;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

import java.util.HashMap;

/**
 * Input parameters required by updateExtractsPaths
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UpdateExtractPathsParamPresModel implements IPresentationModel {

	/**
	 * Path of the document where the source data is defined.
	 */
	@JsonProperty("documentPath")
	public String documentPath;

	/**
	 * Type of the document provided
	 */
	@JsonProperty("publishedResourceType")
	public PublishedResourceType documentType;

	/**
	 * A mapping between extract file names and the exact paths.
	 * 
	 * The keys represent the file name (without path) of the extracts.
	 * The values represent a pair of (extract path, extract type).
	 */
	@JsonProperty("typedExtractPathMap")
	public HashMap<String, TypedExtractPathPresModel> paths;

}
