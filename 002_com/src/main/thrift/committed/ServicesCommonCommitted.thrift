// NOT GENERATED (the build compiles only the .thrift files directly in 002_com/src/main/thrift):
// describes the committed com.elverel.services.thrift.ServiceResponseInfo and
// TableauServerUserAuth, same field ids and types, so that ServicesException.thrift can name them
// without generating them again.

include "../ServicesCommon.thrift"

namespace java com.elverel.services.thrift

struct ServiceResponseInfo {
  1: optional ServicesCommon.ServiceMessageInfo messageInfo,
  2: optional double backOffDelaySeconds,
  3: optional double processingTime
}

struct TableauServerUserAuth {
  1: optional ServicesCommon.SiteId site,
  2: optional ServicesCommon.BasicUserAuth basicAuth,
  3: optional ServicesCommon.BearerAuth bearerAuth
}
