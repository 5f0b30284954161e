/*
 * Describes one OAuth configuration: its ID and whether it supports a custom domain.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class OAuthConfigInfoPresModel implements IPresentationModel {

  @JsonProperty(value = "oauthConfigId")
  public String oAuthConfigId;

  /**
   * A primitive boolean, so it is always written and defaults to false.
   */
  @JsonProperty(value = "supportsCustomDomain")
  public boolean supportsCustomDomain;
}
