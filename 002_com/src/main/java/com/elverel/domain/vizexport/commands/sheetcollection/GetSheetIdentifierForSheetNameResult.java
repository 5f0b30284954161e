package com.elverel.domain.vizexport.commands.sheetcollection;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Type that converts the JSON returned by VizQLServer's "GetSheetIdentifierForSheetName" to
 * a more structured response type for our purposes.
 */
public class GetSheetIdentifierForSheetNameResult {
    /**
     * The JSON key is "sheetdocId"; the field may be renamed, but the key must stay.
     */
    @JsonProperty("sheetdocId")
    public String sheetSimpleId;
}
