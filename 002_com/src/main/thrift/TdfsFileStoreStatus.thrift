// The status service of the file store itself; the cluster controller polls it and passes it on
// through com.elverel.cluster.filestore.status.endpoint.FileStoreStatusService.

namespace java com.elverel.tdfs.filestore.status.endpoint

enum FileStoreNodeState {
  ACTIVE = 1,
  ACTIVE_SYNCING = 2,
  DECOMMISSIONING_READ_ONLY = 3,
  DECOMMISSIONED_READ_ONLY = 4,
  DECOMMISSION_FAILED_READ_ONLY = 5,
  DOWN = 6,
  STATUS_NOT_AVAILABLE = 7
}

struct GlobalSyncStatus {
  1: i64 syncTimestamp,
  2: i32 totalFolders,
  3: i32 foldersSynced,
  4: i32 foldersFailed
}

struct FileStoreStatus {
  1: FileStoreNodeState state,
  2: GlobalSyncStatus syncStatus,
  3: i32 transfersPending,
  4: i32 PID
}

service FileStoreStatusService {
  FileStoreStatus getStatus()
}
