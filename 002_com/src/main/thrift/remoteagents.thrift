// The remote agent service of the remote agent server: the agents of a site, their assignment to
// data sources and their refresh work. Only what the callers use is declared. RemoteAgentUpdate is
// committed Java; committed/remoteagents_update.thrift describes it without generating it.

include "RemoteAgentsCommon.thrift"
include "datasourcerefresh_types.thrift"
include "committed/remoteagents_update.thrift"

namespace java com.elverel.remoteagents

enum RemoteAgentConnectionStatus {
  UNKNOWN = 0,
  CONNECTED = 1,
  DISCONNECTED = 2
}

struct RemoteAgent {
  1: optional i32 id,
  2: optional string name,
  3: optional i32 ownerId,
  4: optional string deviceId,
  5: optional string timeZoneId,
  6: optional i64 schedulesSyncedAt,
  7: optional RemoteAgentConnectionStatus connectionStatus,
  8: optional bool pooled,
  9: optional i32 extractRefreshDatasourceCount,
  10: optional bool inServiceMode,
  11: optional bool supportsLiveQuery,
  12: optional string version,
  13: optional string poolId
}

struct ListAgentsRequest {
  1: optional RemoteAgentsCommon.ServiceRequestInfo info,
  2: optional RemoteAgentsCommon.TableauServerAuth auth,
  3: optional i32 ownerId,
  4: optional bool includeDatasourceCount,
  5: optional bool includeAllSiteAgents,
  6: optional bool includeConnectionStatus
}

struct ListAgentsResponse {
  1: optional RemoteAgentsCommon.ServiceResponseInfo info,
  2: optional list<RemoteAgent> agents
}

struct RemoveAgentRequest {
  1: optional RemoteAgentsCommon.ServiceRequestInfo info,
  2: optional RemoteAgentsCommon.TableauServerAuth auth,
  3: optional string agentName
}

struct RemoveAgentResponse {
  1: optional RemoteAgentsCommon.ServiceResponseInfo info
}

struct CompleteWorkflowRequest {
  1: optional RemoteAgentsCommon.ServiceRequestInfo info,
  2: optional RemoteAgentsCommon.TableauServerAuth auth,
  3: optional string workflowId
}

struct CompleteWorkflowResponse {
  1: optional RemoteAgentsCommon.ServiceResponseInfo info
}

struct RefreshDatasourceExtractRequest {
  1: optional RemoteAgentsCommon.ServiceRequestInfo info,
  2: optional RemoteAgentsCommon.TableauServerAuth auth,
  3: optional string datasourceUri,
  4: optional datasourcerefresh_types.ExtractRefreshType extractRefreshType
}

struct RefreshDatasourceExtractResponse {
  1: optional RemoteAgentsCommon.ServiceResponseInfo info
}

struct GetDatasourceRemoteQueryAgentRequest {
  1: optional RemoteAgentsCommon.ServiceRequestInfo info,
  2: optional RemoteAgentsCommon.TableauServerAuth auth,
  3: optional string datasourceUri
}

struct GetDatasourceRemoteQueryAgentResponse {
  1: optional RemoteAgentsCommon.ServiceResponseInfo info,
  2: optional RemoteAgent agent
}

struct UpdateDatasourceRemoteQueryAgentRequest {
  1: optional RemoteAgentsCommon.ServiceRequestInfo info,
  2: optional RemoteAgentsCommon.TableauServerAuth auth,
  3: optional string datasourceUri,
  4: optional string remoteAgentName
}

struct UpdateDatasourceRemoteQueryAgentResponse {
  1: optional RemoteAgentsCommon.ServiceResponseInfo info
}

struct GetRemoteAgentSiteSettingsRequest {
  1: optional RemoteAgentsCommon.ServiceRequestInfo info,
  2: optional RemoteAgentsCommon.TableauServerAuth auth
}

struct GetRemoteAgentSiteSettingsResponse {
  1: optional RemoteAgentsCommon.ServiceResponseInfo info,
  2: optional bool notificationForClientNotRunningEnabled
}

struct UpdateRemoteAgentSiteSettingsRequest {
  1: optional RemoteAgentsCommon.ServiceRequestInfo info,
  2: optional RemoteAgentsCommon.TableauServerAuth auth,
  3: optional bool notificationForClientNotRunningEnabled
}

struct UpdateRemoteAgentSiteSettingsResponse {
  1: optional RemoteAgentsCommon.ServiceResponseInfo info
}

struct UpdateAgentsRequest {
  1: optional RemoteAgentsCommon.ServiceRequestInfo info,
  2: optional RemoteAgentsCommon.TableauServerAuth auth,
  3: optional list<remoteagents_update.RemoteAgentUpdate> agentUpdates
}

struct UpdateAgentsResponse {
  1: optional RemoteAgentsCommon.ServiceResponseInfo info
}

struct NotifyAllowLiveQuerySettingChangedRequest {
  1: optional RemoteAgentsCommon.ServiceRequestInfo info,
  2: optional RemoteAgentsCommon.TableauServerAuth auth
}

struct NotifyAllowLiveQuerySettingChangedResponse {
  1: optional RemoteAgentsCommon.ServiceResponseInfo info
}

service RemoteAgentService {
  ListAgentsResponse getList(1: ListAgentsRequest request)
      throws (1: RemoteAgentsCommon.ServiceException serviceException),
  RemoveAgentResponse remove(1: RemoveAgentRequest request)
      throws (1: RemoteAgentsCommon.ServiceException serviceException),
  UpdateAgentsResponse update(1: UpdateAgentsRequest request)
      throws (1: RemoteAgentsCommon.ServiceException serviceException),
  CompleteWorkflowResponse completeWorkflow(1: CompleteWorkflowRequest request)
      throws (1: RemoteAgentsCommon.ServiceException serviceException),
  RefreshDatasourceExtractResponse refreshDatasourceExtract(1: RefreshDatasourceExtractRequest request)
      throws (1: RemoteAgentsCommon.ServiceException serviceException),
  GetDatasourceRemoteQueryAgentResponse getDatasourceRemoteQueryAgent(1: GetDatasourceRemoteQueryAgentRequest request)
      throws (1: RemoteAgentsCommon.ServiceException serviceException),
  UpdateDatasourceRemoteQueryAgentResponse updateDatasourceRemoteQueryAgent(1: UpdateDatasourceRemoteQueryAgentRequest request)
      throws (1: RemoteAgentsCommon.ServiceException serviceException),
  GetRemoteAgentSiteSettingsResponse getRemoteAgentSiteSettings(1: GetRemoteAgentSiteSettingsRequest request)
      throws (1: RemoteAgentsCommon.ServiceException serviceException),
  UpdateRemoteAgentSiteSettingsResponse updateRemoteAgentSiteSettings(1: UpdateRemoteAgentSiteSettingsRequest request)
      throws (1: RemoteAgentsCommon.ServiceException serviceException),
  NotifyAllowLiveQuerySettingChangedResponse notifyAllowLiveQuerySettingChanged(1: NotifyAllowLiveQuerySettingChangedRequest request)
      throws (1: RemoteAgentsCommon.ServiceException serviceException)
}
