/*
 * Holds the response of FilterShowChildren: the children as a JSON string nested within this JSON,
 * plus an enum response code telling how the request went.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

import com.elverel.nativeapi.enums.GetJsonResponseEnum;

/**
 * Response of FilterShowChildren: the children as JSON and how the request went.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class FilterShowChildrenResponsePresModel implements IPresentationModel {

    @JsonProperty("json")
    public String json;

    @JsonProperty("responseCode")
    public GetJsonResponseEnum responseCode;
}
