/*
 * Wraps a string array of image resources under the imageResources key; a null array drops the key
 * from the output.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class ImageResourceCollectionPresModel implements IPresentationModel {
  @JsonProperty(value = "imageResources")
  public String[] imageResources;
}
