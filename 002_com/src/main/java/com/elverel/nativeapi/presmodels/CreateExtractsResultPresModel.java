package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

/**
 * Output of CreateExtracts: the extracts the data sources had before and the ones made.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CreateExtractsResultPresModel implements IPresentationModel {

    @JsonProperty("oldExtractList")
    public TypedExtractPathPresModel[] oldExtracts;

    @JsonProperty("newExtractList")
    public TypedExtractPathPresModel[] newExtracts;
}
