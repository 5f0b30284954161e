/*
 * Pairs a datasource name with the names of its materialized query files.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class MaterializedQueriesForDataSourcePresModel implements IPresentationModel {

  @JsonProperty(value = "datasource")
  public String datasourceName;

  /**
   * The JSON key is fileNames; the field name queryFileNames differs from it.
   */
  @JsonProperty(value = "fileNames")
  public String[] queryFileNames;
}
