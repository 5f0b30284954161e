// The status services of the cluster controller's status server: each reports one component of
// its node (the controller, the repository, the file store). They are served on one port,
// multiplexed by service name. Only what the callers use is declared.

namespace java com.elverel.cluster.controller.status.endpoint

enum ControllerState {
  ACTIVE = 1,
  DOWN = 2
}

struct ControllerStatus {
  1: ControllerState state,
  2: i32 PID,
  3: bool leader
}

service ClusterControllerStatusService {
  ControllerStatus getStatus()
}
