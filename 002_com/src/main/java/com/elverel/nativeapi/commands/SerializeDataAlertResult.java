/*
 * Jackson-bound holder whose single public string is read from the JSON property
 * dataAlertSpecSerializedText.
 */
package com.elverel.nativeapi.commands;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SerializeDataAlertResult {
    @JsonProperty("dataAlertSpecSerializedText")
    public String dataAlertSpecSerializedText;
}
