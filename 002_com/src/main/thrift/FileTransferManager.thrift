// The file store (TDFS) node service: the nodes of the file store copy folders between each
// other in chunks, and report which folders they hold. A folder is identified by its file type
// and folder id; a file by its folder and its path within the folder. Only what the callers use
// is declared.

namespace java com.elverel.tdfs.thrift.interfaces.filestore

// The state of a file store node.
enum NodeState {
  ReadWrite = 1,
  DecommissioningReadOnly = 2,
  DecommissionedReadOnly = 3,
  DecommissionFailedReadOnly = 4
}

// The state of a folder on a node, as reported to the file store controller.
enum FolderStatus {
  Transferring = 1,
  CreatedOnHost = 2,
  CreatedInSystem = 3,
  Stable = 4,
  Deleted = 5,
  FailedTransfer = 6
}

struct FolderInfo {
  1: string fileType,
  2: string folderId
}

struct FileInfo {
  1: FolderInfo folderInfo,
  // the path of the file within its folder
  2: string filePath
}

struct FileStoreNodeInfo {
  1: string fileStoreHostName,
  2: i32 port
}

// A folder a node holds, and when it was last changed (milliseconds since the epoch).
struct LocalFolderInfo {
  1: string folderId,
  2: i64 lastModifiedTimestamp
}

// A folder to fetch, and the nodes that hold it.
struct FolderTransferInfo {
  1: FolderInfo folderInfo,
  2: list<FileStoreNodeInfo> fromHosts
}

struct RemoteFileChunk {
  1: FileInfo fileInfo,
  2: i64 locationInFile,
  3: binary dataBuffer,
  4: i32 bytesInBuffer,
  5: i64 bytesLeft
}

service FileTransferManagerService {
  RemoteFileChunk receiveFileChunkFromServer(1: FileInfo fileInfo, 2: i64 locationInFile, 3: i32 maxBytesToReturn),
  void sendFileChunk(1: RemoteFileChunk fileChunk),
  list<LocalFolderInfo> listAllLocalFolders(1: string fileType),
  string getLocalFolderPath(1: FolderInfo folderInfo),
  string getLocalFilePath(1: FileInfo fileInfo),
  void getScheduledFolders(1: string fileType),
  list<FileInfo> getFolderManifest(1: FolderInfo folderInfo),
  void finishTransferringFolder(1: FolderInfo folderInfo, 2: bool onHost),
  i32 forceSync(1: list<string> folderList, 2: string fileType),
  i64 getFileStoreTimestamp(),
  void setNodeState(1: NodeState state),
  NodeState getNodeState(),
  void holdOffReaps(1: i32 secondsToHoldOff)
}
