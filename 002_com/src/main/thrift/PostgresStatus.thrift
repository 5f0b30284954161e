// The status of the repository (PostgreSQL) instance of a node, as served by the cluster
// controller's status server. The state numbers match com.elverel.cluster.status.PostgresState.

namespace java com.elverel.cluster.postgres.status.endpoint

enum PostgresState {
  ACTIVE = 1,
  PASSIVE = 2,
  NOT_AVAILABLE = 3,
  DOWN = 4,
  STATUS_NOT_AVAILABLE = 5
}

struct PostgresStatus {
  1: PostgresState state,
  2: i32 PID
}

service PostgresStatusService {
  PostgresStatus getStatus()
}
