/*
 * Jackson target for the get-data-alert-info reply, holding its measure, threshold and condition
 * text; the JSON names differ from the Java field names.
 */
package com.elverel.nativeapi.commands;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DataAlertInfoResult {
    @JsonProperty("dataAlertMeasureText")
    public String alertMeasure;
    
    @JsonProperty("dataAlertThresholdText")
    public String alertThreshold;
    
    @JsonProperty("dataAlertConditionText")
    public String alertOperation;
    
    /** Default Constructor for class DataAlertInfoResult */
    public DataAlertInfoResult() {
      // Defaults to empty strings, so fields absent from the JSON stay empty rather than null.
      alertMeasure = "";
      alertThreshold = "";
      alertOperation = "";
    }
    
    

    /** Constructor for class DataAlertInfoResult */
    public DataAlertInfoResult(String inMeasure, String inThreshold, String inOperation) {
        alertMeasure = inMeasure;
        alertThreshold = inThreshold;
        alertOperation = inOperation;
    }

}
