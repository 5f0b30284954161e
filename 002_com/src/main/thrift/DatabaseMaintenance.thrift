// The database maintenance service of a node: it creates, starts, stops, migrates and configures
// the repository database instances there. Each operation starts with one call, which returns a
// TFuture at once, and ends with the matching complete* call, which waits for its result. Only
// what the callers use is declared.

include "ServiceProcessStatus.thrift"

namespace java com.elverel.db.maintenance.endpoint

// A started operation.
struct TFuture {
  1: i64 id
}

// A database role to create or update; the password is encrypted for transport.
struct TRole {
  1: string username,
  2: optional string encryptedPassword,
  3: bool enabled
}

// Another operation is still running; it is the current future.
exception TOperationInProgressException {
  1: string message,
  2: TFuture currentFuture
}

exception TFutureNotFoundException {
  1: string message
}

exception TInterruptedException {
  1: string message
}

exception TTimeoutException {
  1: string message
}

exception TDatabaseInstanceNotFoundException {
  1: string pathOrServiceIdentity,
  2: string message
}

exception TDatabaseInstanceNotRunningException {
  1: string pathOrServiceIdentity,
  2: string message
}

exception TSignatureFileNotFoundException {
  1: string message,
  2: string filename
}

exception TSchemaSignatureMismatchException {
  1: string expected,
  2: string actual,
  3: string message
}

service DatabaseMaintenance extends ServiceProcessStatus.StatusService {
  bool isServing(),
  TFuture initializeTemporaryDatabase()
      throws (1: TOperationInProgressException inProgress, 2: TDatabaseInstanceNotFoundException notFound,
              3: TDatabaseInstanceNotRunningException notRunning),
  TFuture makeDefaultDatabaseInstance(1: string path, 2: string serviceIdentity)
      throws (1: TOperationInProgressException inProgress, 2: TDatabaseInstanceNotFoundException notFound,
              3: TDatabaseInstanceNotRunningException notRunning),
  TFuture createRolesAndDatabases(1: string pathOrServiceIdentity)
      throws (1: TOperationInProgressException inProgress, 2: TDatabaseInstanceNotFoundException notFound,
              3: TDatabaseInstanceNotRunningException notRunning),
  TFuture recreateRelationshipDatabase(1: string pathOrServiceIdentity)
      throws (1: TOperationInProgressException inProgress, 2: TDatabaseInstanceNotFoundException notFound,
              3: TDatabaseInstanceNotRunningException notRunning),
  TFuture updateRoles(1: string pathOrServiceIdentity, 2: list<TRole> roles)
      throws (1: TOperationInProgressException inProgress, 2: TDatabaseInstanceNotFoundException notFound,
              3: TDatabaseInstanceNotRunningException notRunning),
  TFuture updateLoginRoles(1: string pathOrServiceIdentity)
      throws (1: TOperationInProgressException inProgress, 2: TDatabaseInstanceNotFoundException notFound,
              3: TDatabaseInstanceNotRunningException notRunning),
  TFuture updateAllRoles(1: string pathOrServiceIdentity)
      throws (1: TOperationInProgressException inProgress, 2: TDatabaseInstanceNotFoundException notFound,
              3: TDatabaseInstanceNotRunningException notRunning),
  TFuture updateBaseRoles(1: string pathOrServiceIdentity)
      throws (1: TOperationInProgressException inProgress, 2: TDatabaseInstanceNotFoundException notFound,
              3: TDatabaseInstanceNotRunningException notRunning),
  TFuture getMissingMigrations(1: string pathOrServiceIdentity)
      throws (1: TOperationInProgressException inProgress, 2: TDatabaseInstanceNotFoundException notFound,
              3: TDatabaseInstanceNotRunningException notRunning),
  TFuture applyMigrations(1: string pathOrServiceIdentity)
      throws (1: TOperationInProgressException inProgress, 2: TDatabaseInstanceNotFoundException notFound,
              3: TDatabaseInstanceNotRunningException notRunning),
  TFuture startLocalTrustIfNeeded(1: string serviceIdentity)
      throws (1: TOperationInProgressException inProgress, 2: TDatabaseInstanceNotFoundException notFound,
              3: TDatabaseInstanceNotRunningException notRunning),
  TFuture endLocalTrust(1: string serviceIdentity)
      throws (1: TOperationInProgressException inProgress, 2: TDatabaseInstanceNotFoundException notFound,
              3: TDatabaseInstanceNotRunningException notRunning),
  TFuture reloadConfiguration(1: string pathOrServiceIdentity)
      throws (1: TOperationInProgressException inProgress, 2: TDatabaseInstanceNotFoundException notFound,
              3: TDatabaseInstanceNotRunningException notRunning),
  TFuture localizeProjects(1: string pathOrServiceIdentity)
      throws (1: TOperationInProgressException inProgress, 2: TDatabaseInstanceNotFoundException notFound,
              3: TDatabaseInstanceNotRunningException notRunning),
  TFuture startDatabase(1: string path)
      throws (1: TOperationInProgressException inProgress, 2: TDatabaseInstanceNotFoundException notFound,
              3: TDatabaseInstanceNotRunningException notRunning),
  TFuture startDatabaseOnPort(1: string path, 2: i32 port)
      throws (1: TOperationInProgressException inProgress, 2: TDatabaseInstanceNotFoundException notFound,
              3: TDatabaseInstanceNotRunningException notRunning),
  TFuture stopDatabase(1: string path)
      throws (1: TOperationInProgressException inProgress, 2: TDatabaseInstanceNotFoundException notFound,
              3: TDatabaseInstanceNotRunningException notRunning),
  string completeInitializeTemporaryDatabase(1: TFuture future, 2: i64 waitTimeMillis)
      throws (1: TFutureNotFoundException futureNotFound, 2: TInterruptedException interrupted, 3: TTimeoutException timeout,
              4: TDatabaseInstanceNotFoundException notFound, 5: TDatabaseInstanceNotRunningException notRunning),
  void completeMakeDefaultDatabaseInstance(1: TFuture future, 2: i64 waitTimeMillis)
      throws (1: TFutureNotFoundException futureNotFound, 2: TInterruptedException interrupted, 3: TTimeoutException timeout,
              4: TDatabaseInstanceNotFoundException notFound, 5: TDatabaseInstanceNotRunningException notRunning),
  void completeCreateRolesAndDatabases(1: TFuture future, 2: i64 waitTimeMillis)
      throws (1: TFutureNotFoundException futureNotFound, 2: TInterruptedException interrupted, 3: TTimeoutException timeout,
              4: TDatabaseInstanceNotFoundException notFound, 5: TDatabaseInstanceNotRunningException notRunning),
  void completeRecreateRelationshipDatabase(1: TFuture future, 2: i64 waitTimeMillis)
      throws (1: TFutureNotFoundException futureNotFound, 2: TInterruptedException interrupted, 3: TTimeoutException timeout,
              4: TDatabaseInstanceNotFoundException notFound, 5: TDatabaseInstanceNotRunningException notRunning),
  void completeUpdateRoles(1: TFuture future, 2: i64 waitTimeMillis)
      throws (1: TFutureNotFoundException futureNotFound, 2: TInterruptedException interrupted, 3: TTimeoutException timeout,
              4: TDatabaseInstanceNotFoundException notFound, 5: TDatabaseInstanceNotRunningException notRunning),
  void completeUpdateLoginRoles(1: TFuture future, 2: i64 waitTimeMillis)
      throws (1: TFutureNotFoundException futureNotFound, 2: TInterruptedException interrupted, 3: TTimeoutException timeout,
              4: TDatabaseInstanceNotFoundException notFound, 5: TDatabaseInstanceNotRunningException notRunning),
  void completeUpdateAllRoles(1: TFuture future, 2: i64 waitTimeMillis)
      throws (1: TFutureNotFoundException futureNotFound, 2: TInterruptedException interrupted, 3: TTimeoutException timeout,
              4: TDatabaseInstanceNotFoundException notFound, 5: TDatabaseInstanceNotRunningException notRunning),
  void completeUpdateBaseRoles(1: TFuture future, 2: i64 waitTimeMillis)
      throws (1: TFutureNotFoundException futureNotFound, 2: TInterruptedException interrupted, 3: TTimeoutException timeout,
              4: TDatabaseInstanceNotFoundException notFound, 5: TDatabaseInstanceNotRunningException notRunning),
  set<i64> completeGetMissingMigrations(1: TFuture future, 2: i64 waitTimeMillis)
      throws (1: TFutureNotFoundException futureNotFound, 2: TInterruptedException interrupted, 3: TTimeoutException timeout,
              4: TDatabaseInstanceNotFoundException notFound, 5: TDatabaseInstanceNotRunningException notRunning),
  void completeApplyMigrations(1: TFuture future, 2: i64 waitTimeMillis)
      throws (1: TFutureNotFoundException futureNotFound, 2: TInterruptedException interrupted, 3: TTimeoutException timeout,
              4: TDatabaseInstanceNotFoundException notFound, 5: TDatabaseInstanceNotRunningException notRunning,
              6: TSignatureFileNotFoundException noSignature, 7: TSchemaSignatureMismatchException mismatch),
  void completeStartLocalTrust(1: TFuture future, 2: i64 waitTimeMillis)
      throws (1: TFutureNotFoundException futureNotFound, 2: TInterruptedException interrupted, 3: TTimeoutException timeout,
              4: TDatabaseInstanceNotFoundException notFound, 5: TDatabaseInstanceNotRunningException notRunning),
  void completeEndLocalTrust(1: TFuture future, 2: i64 waitTimeMillis)
      throws (1: TFutureNotFoundException futureNotFound, 2: TInterruptedException interrupted, 3: TTimeoutException timeout,
              4: TDatabaseInstanceNotFoundException notFound, 5: TDatabaseInstanceNotRunningException notRunning),
  void completeReloadConfiguration(1: TFuture future, 2: i64 waitTimeMillis)
      throws (1: TFutureNotFoundException futureNotFound, 2: TInterruptedException interrupted, 3: TTimeoutException timeout,
              4: TDatabaseInstanceNotFoundException notFound, 5: TDatabaseInstanceNotRunningException notRunning),
  void completeLocalizeProjects(1: TFuture future, 2: i64 waitTimeMillis)
      throws (1: TFutureNotFoundException futureNotFound, 2: TInterruptedException interrupted, 3: TTimeoutException timeout,
              4: TDatabaseInstanceNotFoundException notFound, 5: TDatabaseInstanceNotRunningException notRunning),
  void completeStartDatabase(1: TFuture future, 2: i64 waitTimeMillis)
      throws (1: TFutureNotFoundException futureNotFound, 2: TInterruptedException interrupted, 3: TTimeoutException timeout,
              4: TDatabaseInstanceNotFoundException notFound, 5: TDatabaseInstanceNotRunningException notRunning),
  void completeStopDatabase(1: TFuture future, 2: i64 waitTimeMillis)
      throws (1: TFutureNotFoundException futureNotFound, 2: TInterruptedException interrupted, 3: TTimeoutException timeout,
              4: TDatabaseInstanceNotFoundException notFound, 5: TDatabaseInstanceNotRunningException notRunning)
}
