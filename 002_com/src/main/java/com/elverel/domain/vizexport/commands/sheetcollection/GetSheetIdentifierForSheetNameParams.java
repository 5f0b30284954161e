package com.elverel.domain.vizexport.commands.sheetcollection;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Type that converts the request for "GetSheetIdentifierForSheetName" to JSON
 * for VizQLServer to use
 */
public class GetSheetIdentifierForSheetNameParams {
    @JsonProperty("sheetName")
    public String sheetName;

    /**
     * The sheet name is stored as given; null or empty names are not rejected here.
     */
    public GetSheetIdentifierForSheetNameParams(String sheetName) {
        this.sheetName = sheetName;
    }
}
