// NOT GENERATED (the build compiles only the .thrift files directly in 002_com/src/main/thrift):
// describes the committed com.elverel.remoteagents.RemoteAgentUpdate, same field ids and types, so
// that remoteagents.thrift can name it without generating it again.

include "remoteagents_types.thrift"

namespace java com.elverel.remoteagents

struct RemoteAgentUpdate {
  1: optional string agentName,
  2: optional set<remoteagents_types.RemoteAgentCapacityType> capacities,
  3: optional i32 concurrentQueryLimit,
  4: optional bool pooled,
  5: optional string version,
  6: optional string poolId
}
