/*
 * Holds the parameters for an incremental extract refresh, bound to JSON by Jackson, with Java
 * names that differ from most keys.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class IncrementExtractsParamPresModel implements IPresentationModel {

  /**
   * The Java name keychain reads from the keychainXml key.
   */
  @JsonProperty(value = "keychainXml")
  public String keychain;

  @JsonProperty(value = "suggestedExtractPath")
  public String suggestedPath;

  /**
   * Bound to dataSourceNameList; the field name allowedDataSources differs from the key.
   */
  @JsonProperty(value = "dataSourceNameList")
  public String[] allowedDataSources;

  @JsonProperty(value = "secondaryWhiteList")
  public String secondaryWhitelist;

  @JsonProperty(value = "individualExtractStorage")
  public boolean individualExtractStorage;
}
