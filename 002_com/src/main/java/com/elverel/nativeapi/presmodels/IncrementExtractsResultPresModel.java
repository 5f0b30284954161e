/*
 * Reports the outcome of an incremental extract refresh: the refreshed extract list, a summary
 * string and an upgrade flag.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class IncrementExtractsResultPresModel implements IPresentationModel {

  @JsonProperty(value = "refreshedExtractList")
  public String[] refreshedExtracts;

  @JsonProperty(value = "extractTaskSummary")
  public String summary;

  /**
   * A primitive, so it is always present in the output and defaults to false.
   */
  @JsonProperty(value = "upgradeDocumentVersion")
  public boolean upgradeDocumentVersion;
}
