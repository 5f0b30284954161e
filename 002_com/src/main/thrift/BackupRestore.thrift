// The backup and restore service: it backs up and restores the data of the services on its node,
// and runs the repository and storage maintenance that goes with backup, restore and upgrade.
// Only what the callers use is declared.

include "ServiceProcessStatus.thrift"

namespace java com.elverel.backuprestore.endpoint

exception BackupRestoreException {
  1: string message
}

// The operation finished, with something the administrator should know about.
exception BackupRestoreWarning {
  1: string message
}

// Where the controller that asked for the operation takes files back.
struct CallbackInfo {
  1: string machineAddress,
  2: i32 port
}

struct RequiredFilesResponse {
  // the name of the list of required files, as sent to the controller
  1: string requiredFilesName,
  // bytes needed and bytes free, by local folder
  2: map<string, i64> requiredDiskSpace,
  3: map<string, i64> availableDiskSpace
}

struct DiskSpace {
  1: i64 totalDiskSpace,
  2: i64 usableDiskSpace
}

struct CleanupCounts {
  1: i32 successes,
  2: i32 failures
}

struct CleanupPorts {
  1: list<i32> successPorts,
  2: list<i32> failurePorts
}

service BackupRestore extends ServiceProcessStatus.StatusService {
  bool isServing(),
  RequiredFilesResponse determineRequiredFiles(1: string tsBakFileName, 2: string manifestFileName,
      3: set<string> servicesToRestore, 4: CallbackInfo fileTransferCallback) throws (1: BackupRestoreException e),
  bool validateBackupFileAccess(1: string backupPath) throws (1: BackupRestoreException e),
  bool restoreBegin(1: string serviceIdentity, 2: string backupFile) throws (1: BackupRestoreException e),
  bool restoreCommit(1: string serviceIdentity, 2: string backupFile) throws (1: BackupRestoreException e),
  bool restoreRollback(1: string serviceIdentity, 2: string backupFile) throws (1: BackupRestoreException e),
  bool restoreCleanup(1: string backupName) throws (1: BackupRestoreException e),
  bool restoreSos(1: string backupFile) throws (1: BackupRestoreException e),
  bool backupDataEngine(1: string serviceIdentity, 2: string jobParams, 3: bool forceSyncRequired,
      4: string filestoreHost, 5: CallbackInfo callbackInfo) throws (1: BackupRestoreException e),
  i64 backupDataEngineEstimate(1: string serviceIdentity, 2: bool forceSyncRequired, 3: string filestoreHostName)
      throws (1: BackupRestoreException e),
  bool copyDataEngineData(1: string source, 2: string target, 3: string fileStoreServiceId)
      throws (1: BackupRestoreException e),
  bool backup(1: string serviceIdentity, 2: string jobParams, 3: string controllerIdentity, 4: CallbackInfo callbackInfo)
      throws (1: BackupRestoreException e, 2: BackupRestoreWarning w),
  i64 backupEstimate(1: string serviceIdentity) throws (1: BackupRestoreException e),
  bool preventGlobalReapExtracts(1: i64 seconds) throws (1: BackupRestoreException e),
  DiskSpace getDiskSpaceAvailable(),
  void createDirectoryStructureOnExternalStorage(1: string externalStorageBasePath),
  void copyBackupToNetworkShare(1: string localBackupPath, 2: string repositoryBackupPath),
  void copyBackupFromNetworkShare(1: string repositoryBackupPath, 2: string localBackupPath),
  void cleanupTemporaryFile(1: string localBackupPath),
  void tagExternalRepositoryAndStorage(1: string snapshotMetadataPath, 2: bool includesPgBackup),
  void untagExternalRepositoryAndStorage(1: string snapshotMetadataPath),
  bool checkExternalRepositoryAndStorageTags(1: string snapshotMetadataPath),
  void resetSearchServer(1: string serviceIdentity),
  void saveAssetKeyMetadata(1: i32 id, 2: string algorithmName),
  void setCurrentAssetKeyMarker(1: i32 id, 2: string algorithmName),
  bool doesAssetKeyExist(1: i32 assetKeyId),
  void runReEncryption(1: i32 batchSize),
  CleanupCounts cleanupHttpRequests(1: i64 retentionPeriodSeconds),
  i32 cleanupSheetImages(),
  void pauseFilestoreReaping(1: string filestoreHostname, 2: i32 secondsToPause),
  CleanupPorts clearRedisCache(),
  void setTableauServerToResetMode(1: bool deleteAllActiveUserSessions),
  bool runPostUpgrade(1: bool isPreTsmUpgrade),
  void runIndexAndSearchServerInitialization(1: string serviceIdentity)
}
