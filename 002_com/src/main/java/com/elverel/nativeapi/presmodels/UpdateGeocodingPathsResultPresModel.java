package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

/**
 * Output parameters returned by updateGeocodingPaths; carries no fields
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UpdateGeocodingPathsResultPresModel implements IPresentationModel {

}
