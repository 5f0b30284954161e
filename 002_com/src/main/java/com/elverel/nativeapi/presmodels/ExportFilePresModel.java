package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

/**
 * Result of an export to a file: the key of the temp file the engine wrote and whether it shows user-specific content.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExportFilePresModel implements IPresentationModel {

    @JsonProperty("resultKey")
    public String resultKey;

    @JsonProperty("hasUserSpecificContent")
    public boolean hasUserSpecificContent;
}
