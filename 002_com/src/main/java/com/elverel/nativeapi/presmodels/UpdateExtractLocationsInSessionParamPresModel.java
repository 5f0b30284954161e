package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

import java.util.HashMap;

/**
 * Input parameters needed by updateExtractLocationsInSession
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UpdateExtractLocationsInSessionParamPresModel implements IPresentationModel {

    /**
     * A list of extracts to update their locations
     */
    @JsonProperty("fakeHyperFileList")
    public String[] fakeHyperFiles;

    /**
     * A mapping between fake hyper file names and the exact paths.
     */
    @JsonProperty("extractPathMap")
    public HashMap<String, String> extractPaths;

    /**
     * A suggested path for the extracts on disk.
     */
    @JsonProperty("suggestedExtractPath")
    public String suggestedPath;

    /**
     * Whether extracts are stored individually
     */
    @JsonProperty("individualExtractStorage")
    public boolean individualExtractStorage;

    /**
     * A list of connection specifications in DataKeychain format
     */
    @JsonProperty("keychainXml")
    public String keychain;

}
