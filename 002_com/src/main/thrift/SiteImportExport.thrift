// The site import and export service: it exports a site to a file, moves export files to and
// from external storage, and imports a site from an export file in steps. Only what the callers
// use is declared.

include "ServiceProcessStatus.thrift"

namespace java com.elverel.siteimportexport.endpoint

// A failure, with the key of a localized message and its parameters when there is one.
exception SiteImportExportException {
  1: string message,
  2: string errorCode,
  3: list<string> errorParams
}

exception SiteExportException {
  1: list<string> errorMessages
}

exception SiteResourcesValidationException {
  1: string message,
  2: string errorCode,
  3: list<string> errorMessages
}

// The repository database to export from or import into.
struct DatabaseSettings {
  1: string databaseName,
  2: string sourceSchema,
  3: string dbHost,
  4: i32 dbPort
}

struct GeneralSettings {
  1: optional bool overwriteExportFile,
  2: optional string scheduleMapperOverride,
  3: optional string systemName
}

struct S3Settings {
  1: string bucketName
}

// Where export files are kept outside the server, and the key they are encrypted with.
struct StorageSettings {
  1: optional S3Settings s3Settings,
  2: optional string encryptionKey
}

// The local names of the files downloaded for an import.
struct TemporaryImportFiles {
  1: string exportFileName,
  2: optional string overridesFileName
}

struct ImportInfo {
  1: string tempDbName,
  2: string workingDirectory,
  3: string mappingDirectory
}

service SiteImportExport extends ServiceProcessStatus.StatusService {
  bool isServing(),
  void siteExport(1: string siteId, 2: string exportFileName, 3: DatabaseSettings dbSettings,
      4: GeneralSettings generalSettings) throws (1: SiteImportExportException e, 2: SiteExportException exportError),
  void uploadExportFile(1: string localExportFileName, 2: string remoteExportFileName, 3: StorageSettings storageSettings)
      throws (1: SiteImportExportException e),
  void deleteLocalFile(1: string exportFileName) throws (1: SiteImportExportException e),
  TemporaryImportFiles downloadFilesForImport(1: string remoteExportFileName, 2: string remoteOverridesFileName,
      3: StorageSettings storageSettings) throws (1: SiteImportExportException e),
  void deleteDownloadedFiles(1: TemporaryImportFiles tempFiles) throws (1: SiteImportExportException e),
  ImportInfo startImport(1: string siteUrlNamespace, 2: string exportFileName, 3: DatabaseSettings dbSettings,
      4: GeneralSettings generalSettings) throws (1: SiteImportExportException e),
  void applyMigrations(1: string dbName) throws (1: SiteImportExportException e),
  string lockSite(1: string siteUrlNamespace) throws (1: SiteImportExportException e),
  void unlockSite(1: string siteUrlNamespace, 2: string originalState) throws (1: SiteImportExportException e),
  void validateResources(1: string siteUrlNamespace, 2: bool repairResources)
      throws (1: SiteResourcesValidationException e),
  void generateMappings(1: string siteUrlNamespace, 2: string workingDir, 3: DatabaseSettings dbSettings,
      4: GeneralSettings generalSettings) throws (1: SiteImportExportException e),
  void finishImport(1: string siteUrlNamespace, 2: string workingDir, 3: DatabaseSettings dbSettings,
      4: GeneralSettings generalSettings, 5: bool continueOnIgnorableErrors) throws (1: SiteImportExportException e)
}
