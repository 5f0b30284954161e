/*
 * Carries the input parameters of BeginDisassembleWorkbook as JSON. It matches the data source
 * variant plus a destination folder for geocoding data, and null fields are omitted.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

/**
 * Input parameters of BeginDisassembleWorkbook.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BeginDisassembleWorkbookParamPresModel implements IPresentationModel {

    @JsonProperty("documentPath")
    public String documentPath;

    @JsonProperty("keychainXml")
    public String keychainXML;

    @JsonProperty("extractDestinationFolder")
    public String extractDestinationFolder;

    @JsonProperty("geocodingDestinationFolder")
    public String geocodingDestinationFolder;
}
