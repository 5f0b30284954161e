// The state a service reports about its processes, and the status a service instance reports
// through the StatusService. Only what the callers use is declared.

namespace java com.elverel.service

enum ServiceProcessStatus {
  ACTIVE = 0,
  BUSY = 1,
  PASSIVE = 2,
  DEGRADED = 3,
  DOWN = 4,
  STATUS_UNAVAILABLE = 5,
  UNLICENSED = 6
}

// The statuses in which a service counts as not running.
const set<ServiceProcessStatus> DOWN_PROCESS_STATUSES = [ServiceProcessStatus.DOWN, ServiceProcessStatus.STATUS_UNAVAILABLE]

struct ServiceInstanceStatusDetails {
  1: optional string message,
  2: optional string code
}

struct ServiceInstanceStatus {
  1: optional string instanceName,
  2: optional ServiceProcessStatus processStatus,
  3: optional ServiceInstanceStatusDetails details,
  4: optional map<string, ServiceProcessStatus> microservices,
  5: optional string version,
  6: optional i64 timestampUtc
}

// Every service with a status port answers this.
service StatusService {
  ServiceInstanceStatus getStatus()
}
