package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

import java.util.HashMap;

/**
 * Output of BeginDisassembleWorkbook: where each extract was put, and whether the workbook holds geocoding data.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BeginDisassembleWorkbookResultPresModel implements IPresentationModel {

    @JsonProperty("typedExtractPathMap")
    public HashMap<String, TypedExtractPathPresModel> extractPaths;

    @JsonProperty("hasHyperGeocoding")
    public boolean hasHyperGeocoding;
}
