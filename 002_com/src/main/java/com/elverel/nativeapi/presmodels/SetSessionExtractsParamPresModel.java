package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

import java.util.HashMap;

/**
 * Input parameters needed by setSessionExtracts
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SetSessionExtractsParamPresModel implements IPresentationModel {

    /**
     * A list of session extracts to manage
     */
    @JsonProperty("sessionExtractList")
    public SessionExtractPresModel[] extracts;

    /**
     * A mapping between extract file names and their paths on
     * the local file system.
     */
    @JsonProperty("extractPathMap")
    public HashMap<String, String> paths;
                    
}
