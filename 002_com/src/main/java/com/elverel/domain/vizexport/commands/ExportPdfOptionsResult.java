/*
 * Wraps the worker's PDF options and lets callers apply a requested page size and layout before
 * export. The setters change the document defaults, and selectAndUpdateSheets applies the same
 * values to each sheet.
 */
package com.elverel.domain.vizexport.commands;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.enums.PageOrientation;
import com.elverel.nativeapi.enums.PageSizeOption;
import com.elverel.nativeapi.presmodels.ExportPdfOptionsPresModel;
import com.elverel.nativeapi.presmodels.PDFSheetPresModel;

public class ExportPdfOptionsResult {
    @JsonProperty("pdfOptions")
    public ExportPdfOptionsPresModel pdfOptions;

    public void selectAndUpdateSheets(String pageSize, String pageLayout) {
        for (PDFSheetPresModel sheet : pdfOptions.sheetOptions) {
            // A sheet's selection is replaced by its published flag, so unpublished sheets end up
            // deselected even if they were selected before.
            sheet.isSelected = sheet.isPublished;

            // Set the individual sheet layouts
            sheet.layoutOptions.pageSize = PageSizeOption.forValue(pageSize);
            // A null layout keeps each sheet's current orientation, while the page size is
            // overwritten on every sheet.
            if (pageLayout != null) {
                sheet.layoutOptions.pageOrientation = PageOrientation.forValue(pageLayout);
            }
        }
    }

    public void setPageSize(String pageSize) {
        // Set the pdf default layout to match what was requested
        pdfOptions.layoutOptions.pageSize = PageSizeOption.forValue(pageSize);
    }

    /**
     * A null layout leaves the default orientation unchanged.
     */
    public void setPageLayout(String pageLayout) {
        // Set the pdf default layout to match what was requested
        if (pageLayout != null) {
            pdfOptions.layoutOptions.pageOrientation = PageOrientation.forValue(pageLayout);
        }
    }
}
