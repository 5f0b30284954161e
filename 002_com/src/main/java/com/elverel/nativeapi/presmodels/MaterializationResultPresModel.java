/*
 * Groups materialization output: arrays of view tables and view datasources, plus sheet statistics
 * stored as a single string.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class MaterializationResultPresModel implements IPresentationModel {

  @JsonProperty(value = "materializedViewTables")
  public MaterializedViewTablePresModel[] tables;

  @JsonProperty(value = "materializedViewDatasources")
  public MaterializedViewDatasourcePresModel[] datasources;

  /**
   * Sheet statistics travel as one opaque string under materializedViewSheetStats, not as a
   * structured object.
   */
  @JsonProperty(value = "materializedViewSheetStats")
  public String sheetStats;
}
