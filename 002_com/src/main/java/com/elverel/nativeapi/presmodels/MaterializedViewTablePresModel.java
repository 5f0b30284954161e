/*
 * Describes one materialized-view table: its query file, relation XML, timing and size bounds, the
 * sheets using it, and enum settings for datasource type and destination.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.enums.MaterializedViewsDest;
import com.elverel.nativeapi.enums.QueryDatasourceType;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class MaterializedViewTablePresModel implements IPresentationModel {
  /**
   * The reference fields below are omitted when null, but the float, long and boolean primitives
   * are always written, defaulting to 0 or false.
   */
  @JsonProperty(value = "tableName")
  public String tableName;

  @JsonProperty(value = "datasource")
  public String datasourceName;

  /**
   * Keyed as datasourceSource; kept apart from datasourceName under the datasource key.
   */
  @JsonProperty(value = "datasourceSource")
  public String sourceDatasourceName;

  @JsonProperty(value = "fileName")
  public String queryFileName;

  @JsonProperty(value = "cacheRelationXml")
  public String relationXml;

  /**
   * A float, so fractional seconds such as 1.5 are kept.
   */
  @JsonProperty(value = "queryTimeSeconds")
  public float queryTimeSeconds;

  /**
   * The lower and upper size bounds are separate longs, and nothing in this class enforces an
   * order between them.
   */
  @JsonProperty(value = "queryResultSizeLowerboundBytes")
  public long queryResultSizeLowerBoundInBytes;

  @JsonProperty(value = "queryResultSizeUpperboundBytes")
  public long queryResultSizeUpperBoundInBytes;

  @JsonProperty(value = "sheetNames")
  public String[] sheetNames;

  /**
   * The JSON key is isMaterialized; a missing value reads as false.
   */
  @JsonProperty(value = "isMaterialized")
  public boolean isMaterialized;

  @JsonProperty(value = "logicalQueryHash")
  public String logicalQueryHash;

  @JsonProperty(value = "queryDatasourceType")
  public QueryDatasourceType queryDatasourceType;

  @JsonProperty(value = "materializedViewsDest")
  public MaterializedViewsDest materializedViewsDest;

  @JsonProperty(value = "materializedViewIndexingKey")
  public String materializedViewIndexingKey;

  /**
   * Carried as a plain string; no timestamp parsing happens here.
   */
  @JsonProperty(value = "queryExecutionTimestamp")
  public String queryExecutionTimestamp;
}
