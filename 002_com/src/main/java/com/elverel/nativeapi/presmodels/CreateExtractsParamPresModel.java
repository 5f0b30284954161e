/*
 * Carries the input parameters of CreateExtracts as JSON: the keychain, a suggested path, the data
 * sources to extract, calculation and resource-type options, and the extract settings.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

import com.elverel.nativeapi.enums.PublishedResourceType;

/**
 * Input parameters of CreateExtracts.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CreateExtractsParamPresModel implements IPresentationModel {

    @JsonProperty("keychainXml")
    public String keychain;

    @JsonProperty("suggestedExtractPath")
    public String suggestedPath;

    /**
     * Serialized as a JSON array of data source names; a null array drops the key entirely.
     */
    @JsonProperty("dataSourceNameList")
    public String[] dataSources;

    @JsonProperty("secondaryWhiteList")
    public String secondaryWhitelist;

    @JsonProperty("addOrRemoveCalculations")
    public String materializedCalcOption;

    @JsonProperty("documentType")
    public PublishedResourceType resourceType;

    @JsonProperty("extractSettingsInfo")
    public ExtractSettingsInfoPresModel extractSettingsInfo;
}
