/*
 * Holds the output of BeginDisassembleDatasource: a JSON object mapping string keys to the typed
 * path of each extract placed. A null map is omitted.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

import java.util.HashMap;

/**
 * Output of BeginDisassembleDatasource: where each extract was put.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BeginDisassembleDatasourceResultPresModel implements IPresentationModel {

    @JsonProperty("typedExtractPathMap")
    public HashMap<String, TypedExtractPathPresModel> extractPaths;
}
