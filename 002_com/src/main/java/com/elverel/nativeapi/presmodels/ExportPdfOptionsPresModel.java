package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

/**
 * Options of a PDF export: the default layout and the sheets it can hold.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExportPdfOptionsPresModel implements IPresentationModel {

    @JsonProperty("exportLayoutOptions")
    public ExportLayoutOptionsPresModel layoutOptions;

    @JsonProperty("sheetOptions")
    public PDFSheetPresModel[] sheetOptions;
}
