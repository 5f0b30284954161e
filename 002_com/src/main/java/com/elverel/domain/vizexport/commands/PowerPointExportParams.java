/*
 * PowerPoint export request whose origin URL defaults to an empty string and whose sheet list
 * defaults to empty, so neither field starts null.
 */
package com.elverel.domain.vizexport.commands;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class PowerPointExportParams {

    @JsonProperty("exportOriginUrl")
    public String exportOriginURL = "";

    @JsonProperty("selectedSheetIds")
    public List<String> selectedSheetIDs = new ArrayList<>();

}
