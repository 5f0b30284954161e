// Types of the remote agent service that committed Java (com.elverel.remoteagents.RemoteAgentUpdate,
// ReportAgentRefreshRequest) refers to. Only what the callers use is declared.

namespace java com.elverel.remoteagents

// What an agent can do for the server.
enum RemoteAgentCapacityType {
  EXTRACT_REFRESH = 0,
  LIVE_QUERY = 1
}

// The error part of a refresh report; nothing reads its fields.
struct ReportAgentErrorRequest {
}
