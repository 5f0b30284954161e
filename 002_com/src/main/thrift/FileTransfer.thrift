// The file transfer service of the administration agent: a sender opens a transfer with the
// server for a named handler, writes the file in chunks, and asks the server to have the handler
// process it; a requester opens a transfer on its own server and asks a remote server's handler to
// send a file back into it (the transfer names the receiver's host and port). Only what the
// program uses.

namespace java com.elverel.file.transfer.endpoint

struct FileInfo {
  // What the file is: free text for the handler (the program sends its parameters as JSON).
  1: optional string fileName
}

struct TransferInfo {
  // Made by the receiving server; names the transfer's file there.
  1: string transferId,
  2: optional FileInfo fileInfo,
  // The handler that processes the file, or produces it for a request.
  3: optional string handlerName,
  // The server that receives the file.
  4: optional string receiverHost,
  5: optional i32 receiverPort
}

// A transfer failed; the message says why.
exception TabadminAgentFileTransferError {
  1: optional string message
}

// A requested file was sent, but parts of it could not be made; the errors say which.
exception TNonFatalFileTransferException {
  1: list<string> errors
}

service FileTransferService {
  TransferInfo initTransfer(1: string handlerName, 2: FileInfo fileInfo) throws (1: TabadminAgentFileTransferError error),
  void writeChunk(1: string transferId, 2: i64 offset, 3: binary data) throws (1: TabadminAgentFileTransferError error),
  void processFile(1: TransferInfo transferInfo) throws (1: TabadminAgentFileTransferError error),
  void requestFile(1: TransferInfo transferInfo) throws (1: TabadminAgentFileTransferError error, 2: TNonFatalFileTransferException nonFatal),
  void requestFileFromServices(1: TransferInfo transferInfo, 2: set<string> services) throws (1: TabadminAgentFileTransferError error, 2: TNonFatalFileTransferException nonFatal),
  string getLocalFileName(1: string transferId) throws (1: TabadminAgentFileTransferError error),
  void deleteTransfer(1: TransferInfo transferInfo)
}
