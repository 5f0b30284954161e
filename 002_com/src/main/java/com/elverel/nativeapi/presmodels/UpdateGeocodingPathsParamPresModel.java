package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

/**
 * Input parameters needed by updateGeocodingPaths
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UpdateGeocodingPathsParamPresModel implements IPresentationModel {

	/**
	 * Path of the document where the geocoding is defined.
	 */
	@JsonProperty("documentPath")
	public String documentPath;

	/**
	 * Name of the geocoding for which paths are updated.
	 */
	@JsonProperty("geocodingName")
	public String geocodingName;

}
