/*
 * Carries the inputs for finishing a workbook disassembly, bound to JSON by Jackson. It holds the
 * datasource variant's fields and adds geocodingFileStorePath, with the same key renames.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

import java.util.HashMap;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class FinishDisassembleWorkbookParamPresModel implements IPresentationModel {

  @JsonProperty(value = "documentName")
  public String documentName;

  @JsonProperty(value = "keychainXml")
  public String keychainXML;

  @JsonProperty(value = "destinationDocumentPath")
  public String destinationDocumentPath;

  @JsonProperty(value = "extractFileStorePath")
  public String extractFileStorePath;

  /**
   * Read and written under typedExtractPathMap; the values are nested TypedExtractPathPresModel
   * objects rather than plain path strings.
   */
  @JsonProperty(value = "typedExtractPathMap")
  public HashMap<String, TypedExtractPathPresModel> extractPaths;

  @JsonProperty(value = "geocodingFileStorePath")
  public String geocodingFileStorePath;

  /**
   * A primitive boolean, so it is always serialized despite NON_NULL and reads as false if the
   * JSON omits it.
   */
  @JsonProperty(value = "individualExtractStorage")
  public boolean individualExtractStorage;
}
