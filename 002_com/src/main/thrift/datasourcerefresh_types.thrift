// Refresh modes, refresh types and schedules of data sources kept by the remote agent server
// (only what the callers use). Shared by datasourcerefresh.thrift and remoteagents.thrift, and by
// the committed com.elverel.datasourcerefresh.DatasourceRefreshProperties.

namespace java com.elverel.datasourcerefresh

enum DatasourceRefreshMode {
  UNKNOWN = 0,
  SERVER = 1,
  REMOTE = 2
}

enum ExtractRefreshType {
  UNKNOWN = 0,
  FULL = 1,
  INCREMENTAL = 2
}

struct ScheduleRecurrence {
  1: optional string scheduleType,
  2: optional i32 startTime,
  3: optional i32 endTime,
  4: optional i32 recurrenceMinutes,
  5: optional i32 dayOfMonthMask,
  6: optional i32 dayOfWeekMask
}

struct DatasourceRefreshSchedule {
  1: optional string definition,
  2: optional ExtractRefreshType refreshType,
  3: optional i64 nextRunTime,
  4: optional ScheduleRecurrence scheduleRecurrence
}

struct DatasourceRefreshPropertiesConnection {
}
