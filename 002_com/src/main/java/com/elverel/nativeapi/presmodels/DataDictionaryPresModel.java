package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

/**
 * The data dictionary of a data table; the server passes it along without reading it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DataDictionaryPresModel implements IPresentationModel {
}
