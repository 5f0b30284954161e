/*
 * Returns filter items as a JSON string, together with a response code; the two values travel
 * under separate keys.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.enums.GetJsonResponseEnum;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class GetFilterItemsResponsePresModel implements IPresentationModel {
  @JsonProperty(value = "getFilterItemsJson")
  public String json;

  /**
   * The enum value is sent under getFilterItemsJsonResponse; when it is null, NON_NULL leaves the
   * key out entirely.
   */
  @JsonProperty(value = "getFilterItemsJsonResponse")
  public GetJsonResponseEnum responseCode;
}
