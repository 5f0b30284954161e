/*
 * Jackson-bound holder for a data-alert command's JSON reply: whether the condition held, plus an
 * optional long or double metric.
 */
package com.elverel.nativeapi.commands;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Alert result returned data
 *
 */
public class AlertResult {
    @JsonProperty("alertConditionMet")
    public boolean alertConditionMet;
    
    @JsonProperty("metricLongValue")
    public Long metricLongValue;
    
    @JsonProperty("metricDoubleValue")
    public Double metricDoubleValue;
}
