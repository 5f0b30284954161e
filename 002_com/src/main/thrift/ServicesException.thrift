// The error of the older service interfaces (package com.elverel.services.thrift): the response
// info, a category, an error id, a domain error code and a message.

include "committed/ServicesCommonCommitted.thrift"
include "ServicesCommon.thrift"

namespace java com.elverel.services.thrift

exception ServiceException {
  1: optional ServicesCommonCommitted.ServiceResponseInfo responseInfo,
  2: optional ServicesCommon.ServiceErrorCategory errorCategory,
  3: optional string errorId,
  4: optional i32 domainErrorCode,
  5: optional string errorMessage
}
