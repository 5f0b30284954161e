// The remote query service of the remote agent server: sessions that run queries and operations
// on a data source through a remote agent. Only what the callers use is declared.
// DeleteSessionRequest and RemoteOperationRequest are committed Java;
// committed/remotequery_requests.thrift describes them without generating them.

include "RemoteAgentsCommon.thrift"
include "committed/remotequery_requests.thrift"

namespace java com.elverel.remotequery

struct CreateSessionRequest {
  1: optional RemoteAgentsCommon.ServiceRequestInfo info,
  2: optional RemoteAgentsCommon.TableauServerAuth auth,
  3: optional string siteUri,
  4: optional string datasourceUri,
  5: optional string connectionName,
  6: optional bool isRemoteExtractRefresh,
  7: optional string poolId,
  8: optional string siteLuid
}

struct CreateSessionResponse {
  1: optional RemoteAgentsCommon.ServiceResponseInfo info,
  2: optional string sessionId,
  3: optional string remoteAgentId
}

struct RemoteOperationResponse {
  1: optional RemoteAgentsCommon.ServiceResponseInfo info,
  2: optional map<string, string> responseAttributes
}

service RemoteQueryService {
  CreateSessionResponse createSession(1: CreateSessionRequest request)
      throws (1: RemoteAgentsCommon.ServiceException serviceException),

  void deleteSession(1: remotequery_requests.DeleteSessionRequest request)
      throws (1: RemoteAgentsCommon.ServiceException serviceException),

  RemoteOperationResponse remoteOperation(1: remotequery_requests.RemoteOperationRequest request)
      throws (1: RemoteAgentsCommon.ServiceException serviceException)
}
