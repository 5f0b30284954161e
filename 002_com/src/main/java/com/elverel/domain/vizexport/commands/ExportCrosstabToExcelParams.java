/*
 * Holds the sheet to export and whether to send notifications. The constructor sets only the sheet
 * and leaves notifications off.
 */
package com.elverel.domain.vizexport.commands;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ExportCrosstabToExcelParams {
    @JsonProperty("sheetIdentifier")
    public String sheetIdentifier;

    @JsonProperty("sendNotifications")
    public boolean sendNotifications;

    public ExportCrosstabToExcelParams(String sheetIdentifer) {
        this.sheetIdentifier = sheetIdentifer;
        this.sendNotifications = false;
    }
}
