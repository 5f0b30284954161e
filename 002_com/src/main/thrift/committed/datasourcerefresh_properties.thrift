// NOT GENERATED (the build compiles only the .thrift files directly in 002_com/src/main/thrift):
// describes the committed com.elverel.datasourcerefresh.DatasourceRefreshProperties, same field
// ids and types, so that datasourcerefresh.thrift can name it without generating it again.

include "datasourcerefresh_types.thrift"

namespace java com.elverel.datasourcerefresh

struct DatasourceRefreshProperties {
  1: optional i32 datasourceId,
  2: optional string datasourceName,
  3: optional string datasourceUri,
  4: optional i64 firstPublishedAt,
  5: optional i64 extractsRefreshedAt,
  6: optional i64 extractsIncrementedAt,
  7: optional i64 lastRefreshErrorAt,
  8: optional datasourcerefresh_types.DatasourceRefreshMode refreshMode = datasourcerefresh_types.DatasourceRefreshMode.SERVER,
  9: optional list<datasourcerefresh_types.DatasourceRefreshSchedule> refreshSchedules,
  10: optional string remoteAgentName,
  11: optional string remoteAgentTimeZoneId,
  12: optional string databaseClass,
  13: optional string databaseName,
  14: optional string databaseTableName,
  15: optional string databaseServerName,
  16: optional i32 databaseServerPort,
  17: optional string databaseUserName,
  18: optional bool inErrorState,
  19: optional i32 errorServerCode,
  20: optional string errorDetails,
  21: optional i64 errorAt,
  22: optional i64 nextRefreshAt,
  23: optional datasourcerefresh_types.ExtractRefreshType nextRefreshType = datasourcerefresh_types.ExtractRefreshType.FULL,
  24: optional i32 unifiedDatasourceId,
  25: optional string projectName,
  26: optional list<datasourcerefresh_types.DatasourceRefreshPropertiesConnection> connections,
  27: optional string clientErrorTypeName,
  28: optional i64 lastPublishedAt,
  29: optional string remoteAgentReservationId,
  30: optional bool assignedForLiveQuerying,
  31: optional i32 expectedRefreshDuration
}
