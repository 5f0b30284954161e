/*
 * Describes an OAuth credential type: the class name used for cleaning, property flags, a string
 * display-name map, a connector type and an array of OAuth configs.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.enums.ConnectorType;
import com.elverel.nativeapi.enums.CredentialTypePropertiesFlag;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

import java.util.HashMap;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class OAuthCredentialTypeInfoPresModel implements IPresentationModel {
  /**
   * Bound to classNameForCleaning; the field name className is shorter.
   */
  @JsonProperty(value = "classNameForCleaning")
  public String className;

  @JsonProperty(value = "credentialTypePropertiesFlags")
  public CredentialTypePropertiesFlag[] credentialProperties;

  /**
   * The key is singular, displayNameMap, while the field name is plural.
   */
  @JsonProperty(value = "displayNameMap")
  public HashMap<String, String> displayNameMaps;

  @JsonProperty(value = "connectorType")
  public ConnectorType connectorType;

  /**
   * Each element is an OAuthConfigInfoPresModel, and the array is omitted when null.
   */
  @JsonProperty(value = "oauthConfigInfos")
  public OAuthConfigInfoPresModel[] oAuthConfigInfos;
}
