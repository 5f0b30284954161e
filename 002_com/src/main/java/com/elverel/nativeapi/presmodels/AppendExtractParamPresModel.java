/*
 * Carries the input parameters of AppendExtract as JSON. Null fields are left out of the output,
 * and the Java field names differ from their JSON keys.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

/**
 * Input parameters of AppendExtract.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AppendExtractParamPresModel implements IPresentationModel {

    @JsonProperty("keychainXml")
    public String keychain;

    @JsonProperty("deltaExtractPath")
    public String deltaPath;

    @JsonProperty("suggestedExtractPath")
    public String suggestedPath;
}
