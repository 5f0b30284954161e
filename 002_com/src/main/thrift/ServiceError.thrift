// The error a service manager reports to its caller: a code such as "NotFound", "BadParameter" or
// "InternalError", and a message.

namespace java com.elverel.service

exception ServiceError {
  1: string code,
  2: string message
}
