/*
 * Holds a PDF export's page layout as JSON, with orientation, paper size and scale mode as enums.
 * Unknown keys are ignored on reading.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

import com.elverel.nativeapi.enums.PageOrientation;
import com.elverel.nativeapi.enums.PageSizeOption;
import com.elverel.nativeapi.enums.ScaleMode;

/**
 * Page layout of a PDF export: orientation, paper size and scaling.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExportLayoutOptionsPresModel implements IPresentationModel {

    @JsonProperty("pageOrientationOption")
    public PageOrientation pageOrientation;

    @JsonProperty("pageSizeOption")
    public PageSizeOption pageSize;

    @JsonProperty("pageScaleMode")
    public ScaleMode scaleMode;

    /**
     * A primitive double, so it is always written and reads as 0.0 when the JSON leaves it out.
     */
    @JsonProperty("pageScalePercent")
    public double scalePercent;
}
