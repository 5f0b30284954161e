// The service manager of the services whose manifest names TabSvc: it runs each service's "run"
// action as a child process and restarts it when it exits while enabled. Only what the callers use
// is declared.

include "ServiceError.thrift"

namespace java com.elverel.tabsvc

enum TabSvcServiceState {
  NOT_PRESENT = 0,
  DISABLED = 1,
  ENABLED = 2
}

struct TabSvcServiceStatus {
  1: optional TabSvcServiceState state,
  2: optional i64 processId,
  3: optional i32 lastExitCode,
  4: optional i64 lastStartTimeUtc,
  5: optional i64 lastExitTimeUtc
}

service TabSvcService {
  void installService(1: string serviceInstanceDirectory) throws (1: ServiceError.ServiceError error),
  void uninstallService(1: string serviceInstanceName) throws (1: ServiceError.ServiceError error),
  void enableService(1: string serviceInstanceName) throws (1: ServiceError.ServiceError error),
  void disableService(1: string serviceInstanceName) throws (1: ServiceError.ServiceError error),
  void restartService(1: string serviceInstanceName) throws (1: ServiceError.ServiceError error),
  TabSvcServiceStatus getServiceStatus(1: string serviceInstanceName) throws (1: ServiceError.ServiceError error),
  map<string, TabSvcServiceStatus> getServicesStatus()
}
