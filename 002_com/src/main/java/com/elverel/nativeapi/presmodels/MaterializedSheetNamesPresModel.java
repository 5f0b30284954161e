/*
 * Wraps a string array of sheet names under the sheetNames key.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class MaterializedSheetNamesPresModel implements IPresentationModel {
  @JsonProperty(value = "sheetNames")
  public String[] sheetNames;
}
