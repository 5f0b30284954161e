/*
 * Carries the inputs for finishing a datasource disassembly as a Jackson-bound JSON object. Each
 * field is read from and written to the key in its @JsonProperty, so several Java names differ
 * from their JSON keys.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

import java.util.HashMap;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class FinishDisassembleDatasourceParamPresModel implements IPresentationModel {

  @JsonProperty(value = "documentName")
  public String documentName;

  /**
   * The JSON key is keychainXml, with a lowercase ml, even though the field is spelled
   * keychainXML.
   */
  @JsonProperty(value = "keychainXml")
  public String keychainXML;

  @JsonProperty(value = "destinationDocumentPath")
  public String destinationDocumentPath;

  @JsonProperty(value = "extractFileStorePath")
  public String extractFileStorePath;

  /**
   * Bound to the typedExtractPathMap key, not extractPaths; each string key maps to a nested
   * TypedExtractPathPresModel object.
   */
  @JsonProperty(value = "typedExtractPathMap")
  public HashMap<String, TypedExtractPathPresModel> extractPaths;

  /**
   * A primitive, so NON_NULL never drops it: it is always written and defaults to false when
   * unset.
   */
  @JsonProperty(value = "individualExtractStorage")
  public boolean individualExtractStorage;
}
