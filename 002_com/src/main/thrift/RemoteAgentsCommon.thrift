// Common request, response, error and authentication types of the remote agent services
// (only what the callers use).

namespace java com.elverel.services.remoteagents.thrift

enum ServiceErrorCategory {
  UNKNOWN = 0,
  INVALID_REQUEST = 1,
  NOT_FOUND = 2,
  AUTHENTICATION_FAILED = 3,
  PERMISSION_DENIED = 4,
  UNAVAILABLE = 5,
  INTERNAL_ERROR = 6
}

struct ServiceMessageInfo {
  1: optional string id,
  2: optional i64 timeStampMilliseconds,
  3: optional string hostAddress
}

struct ServiceRequestInfo {
  1: optional ServiceMessageInfo messageInfo,
  2: optional double timeoutSeconds
}

struct ServiceResponseInfo {
  1: optional ServiceMessageInfo messageInfo,
  2: optional double backOffDelaySeconds,
  3: optional double processingTime
}

exception ServiceException {
  1: optional ServiceResponseInfo responseInfo,
  2: optional ServiceErrorCategory errorCategory,
  3: optional string errorId,
  4: optional i32 domainErrorCode,
  5: optional string errorMessage
}

struct BasicUserAuth {
  1: optional string userName,
  2: optional string password
}

struct TableauServiceAuth {
  1: optional BasicUserAuth basicAuth
}

struct TableauServerAuth {
  1: optional string sessionId,
  2: optional TableauServiceAuth serviceAuth
}
