/*
 * Wraps one string-to-string map under extractPathMap.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

import java.util.HashMap;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class MapExtractPathsParamPresModel implements IPresentationModel {

  @JsonProperty(value = "extractPathMap")
  public HashMap<String, String> paths;
}
