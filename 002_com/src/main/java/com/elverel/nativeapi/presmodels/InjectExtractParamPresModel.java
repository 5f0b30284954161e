/*
 * Holds the parameters for injecting an extract into a datasource. It nests a
 * SetSessionExtractsParamPresModel under setSessionExtractsParam, and NON_NULL omits whichever
 * references are null.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

import java.util.HashMap;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class InjectExtractParamPresModel implements IPresentationModel {

  @JsonProperty(value = "dataSourceName")
  public String dataSourceName;

  @JsonProperty(value = "dataSourceXml")
  public String dataSourceXML;

  @JsonProperty(value = "keychainXml")
  public String keychainXML;

  @JsonProperty(value = "individualExtractStorage")
  public boolean individualExtractStorage;

  @JsonProperty(value = "extractFileStorePath")
  public String extractFileStorePath;

  /**
   * Unlike the disassemble models, this map has plain string values and is keyed by
   * extractPathMap.
   */
  @JsonProperty(value = "extractPathMap")
  public HashMap<String, String> extractPaths;

  /**
   * A nested object; Jackson serializes it with that class's own key mapping.
   */
  @JsonProperty(value = "setSessionExtractsParam")
  public SetSessionExtractsParamPresModel sessionExtracts;
}
