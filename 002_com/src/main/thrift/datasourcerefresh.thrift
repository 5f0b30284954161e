// The service of the remote agent server that reads and changes the refresh properties of data
// sources. Only what the callers use is declared. DatasourceRefreshProperties itself is committed
// Java; committed/datasourcerefresh_properties.thrift describes it without generating it.

include "RemoteAgentsCommon.thrift"
include "datasourcerefresh_types.thrift"
include "committed/datasourcerefresh_properties.thrift"

namespace java com.elverel.datasourcerefresh

struct GetDatasourceRefreshPropertiesRequest {
  1: optional RemoteAgentsCommon.ServiceRequestInfo info,
  2: optional RemoteAgentsCommon.TableauServerAuth auth,
  3: optional string datasourceUri
}

struct GetDatasourceRefreshPropertiesResponse {
  1: optional RemoteAgentsCommon.ServiceResponseInfo info,
  2: optional datasourcerefresh_properties.DatasourceRefreshProperties refreshProperties
}

struct ListDatasourceRefreshPropertiesRequest {
  1: optional RemoteAgentsCommon.ServiceRequestInfo info,
  2: optional RemoteAgentsCommon.TableauServerAuth auth,
  3: optional string remoteAgentName,
  4: optional string defaultTimeZoneId
}

struct ListDatasourceRefreshPropertiesResponse {
  1: optional RemoteAgentsCommon.ServiceResponseInfo info,
  2: optional list<datasourcerefresh_properties.DatasourceRefreshProperties> refreshProperties
}

struct UpdateDatasourceRefreshPropertiesRequest {
  1: optional RemoteAgentsCommon.ServiceRequestInfo info,
  2: optional RemoteAgentsCommon.TableauServerAuth auth,
  3: optional string datasourceUri,
  4: optional datasourcerefresh_types.DatasourceRefreshMode refreshMode,
  5: optional list<datasourcerefresh_types.DatasourceRefreshSchedule> refreshSchedules,
  6: optional string remoteAgentName,
  7: optional string remoteAgentReservationId,
  8: optional i32 expectedRefreshDuration
}

struct UpdateDatasourceRefreshPropertiesResponse {
  1: optional RemoteAgentsCommon.ServiceResponseInfo info,
  2: optional string remoteAgentName
}

struct RemoveDatasourceRefreshPropertiesRequest {
  1: optional RemoteAgentsCommon.ServiceRequestInfo info,
  2: optional RemoteAgentsCommon.TableauServerAuth auth,
  3: optional string datasourceUri
}

struct RemoveDatasourceRefreshPropertiesResponse {
  1: optional RemoteAgentsCommon.ServiceResponseInfo info
}

service DatasourceRefreshPropertiesService {
  GetDatasourceRefreshPropertiesResponse get(1: GetDatasourceRefreshPropertiesRequest request)
      throws (1: RemoteAgentsCommon.ServiceException serviceException),
  ListDatasourceRefreshPropertiesResponse getList(1: ListDatasourceRefreshPropertiesRequest request)
      throws (1: RemoteAgentsCommon.ServiceException serviceException),
  UpdateDatasourceRefreshPropertiesResponse update(1: UpdateDatasourceRefreshPropertiesRequest request)
      throws (1: RemoteAgentsCommon.ServiceException serviceException),
  RemoveDatasourceRefreshPropertiesResponse remove(1: RemoveDatasourceRefreshPropertiesRequest request)
      throws (1: RemoteAgentsCommon.ServiceException serviceException)
}
