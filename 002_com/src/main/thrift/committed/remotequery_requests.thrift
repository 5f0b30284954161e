// NOT GENERATED (the build compiles only the .thrift files directly in 002_com/src/main/thrift):
// describes the committed com.elverel.remotequery.DeleteSessionRequest and
// com.elverel.remotequery.RemoteOperationRequest, same field ids and types, so that
// remotequery.thrift can name them without generating them again.

include "../RemoteAgentsCommon.thrift"

namespace java com.elverel.remotequery

struct DeleteSessionRequest {
  1: optional RemoteAgentsCommon.ServiceRequestInfo info,
  2: optional RemoteAgentsCommon.TableauServerAuth auth,
  3: optional string siteUri,
  4: optional string datasourceUri,
  5: optional string connectionName,
  6: optional string remoteAgentId,
  7: optional string sessionId,
  8: optional string poolId,
  9: optional string siteLuid
}

struct RemoteOperationRequest {
  1: optional RemoteAgentsCommon.ServiceRequestInfo info,
  2: optional RemoteAgentsCommon.TableauServerAuth auth,
  3: optional string siteUri,
  4: optional string datasourceUri,
  5: optional string connectionName,
  6: optional string remoteAgentId,
  7: optional string sessionId,
  8: optional map<string, string> requestAttributes,
  9: optional string operationType,
  10: optional binary requestBinaryData,
  11: optional i32 timeoutMillis,
  12: optional string poolId,
  13: optional string siteLuid
}
