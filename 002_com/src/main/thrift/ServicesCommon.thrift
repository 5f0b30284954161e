// Common message, request and authentication types of the older service interfaces (package
// com.elverel.services.thrift), only what the program uses. ServiceResponseInfo and
// TableauServerUserAuth of that package are committed classes (described, not generated, in
// committed/ServicesCommonCommitted.thrift); ServiceException, which holds a ServiceResponseInfo,
// is in ServicesException.thrift.

namespace java com.elverel.services.thrift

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

// The site a user authenticates to (nothing in the program reads or sets its fields).
struct SiteId {
}

struct BasicUserAuth {
  1: optional string userName,
  2: optional string password
}

// Authentication with a bearer token (nothing in the program reads or sets its fields).
struct BearerAuth {
}
