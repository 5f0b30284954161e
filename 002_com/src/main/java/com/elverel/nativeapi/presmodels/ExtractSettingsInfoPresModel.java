/*
 * Holds a data source's extract settings as JSON: filtering, aggregation, incremental refresh,
 * sampling and the row-count choice. Unknown keys are ignored when reading and null references are
 * left out when writing, but the boolean flags are always written.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

import com.elverel.nativeapi.enums.ExtractNumberOfRowsType;

/**
 * The extract settings of a data source: what an extract of it holds and how it is refreshed.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExtractSettingsInfoPresModel implements IPresentationModel {

    @JsonProperty("hasCustomExtractOptions")
    public boolean hasCustomExtractOptions;

    @JsonProperty("isExtractSingleTableSelected")
    public boolean isExtractSingleTableSelected;

    /**
     * Filters travel as an XML string inside the JSON rather than as structured fields.
     */
    @JsonProperty("extractFiltersXml")
    public String extractFiltersXML;

    @JsonProperty("extractShouldAggregate")
    public boolean extractShouldAggregate;

    @JsonProperty("extractAggRollUpDatesTo")
    public String extractAggRollUpDatesTo;

    @JsonProperty("isIncrementalRefreshEnabled")
    public boolean isIncrementalRefreshEnabled;

    @JsonProperty("extractShouldIncrementalRefresh")
    public boolean extractShouldIncrementalRefresh;

    /**
     * Kept as plain strings, so the column and table names are not checked here.
     */
    @JsonProperty("extractCurrentIncrementalRefreshColumn")
    public String extractCurrentIncrementalRefreshColumn;

    @JsonProperty("extractCurrentSelectedTable")
    public String extractCurrentSelectedTable;

    @JsonProperty("extractSamplingDropdownSelection")
    public String extractSamplingDropdownSelection;

    @JsonProperty("extractSampling")
    public String extractSampling;

    @JsonProperty("extractNumberOfRowsType")
    public ExtractNumberOfRowsType extractNumberOfRowsType;
}
