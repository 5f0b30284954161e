/*
 * Describes one materialized-view datasource: its name, a database file path and two string
 * attribute maps.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

import java.util.HashMap;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class MaterializedViewDatasourcePresModel implements IPresentationModel {
  @JsonProperty(value = "datasource")
  public String datasourceName;

  @JsonProperty(value = "filePath")
  public String databaseFilePath;

  /**
   * The two maps use the short keys sourceConnectionAttrs and materializedConnectionAttrs, and
   * each is dropped when null.
   */
  @JsonProperty(value = "sourceConnectionAttrs")
  public HashMap<String, String> sourceConnectionAttributes;

  @JsonProperty(value = "materializedConnectionAttrs")
  public HashMap<String, String> materializedConnectionAttributes;
}
