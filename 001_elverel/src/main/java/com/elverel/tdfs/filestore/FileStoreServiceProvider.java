/*
 * Client-side wrapper for the filestore Thrift API on another node. The constructor opens a
 * TSocket to the node's host name and port and builds a binary-protocol client over it. Each
 * method forwards one call to that client, and close shuts the socket, so instances fit
 * try-with-resources.
 */
package com.elverel.tdfs.filestore;

import com.elverel.tdfs.thrift.interfaces.filestore.FileInfo;
import com.elverel.tdfs.thrift.interfaces.filestore.FileStoreNodeInfo;
import com.elverel.tdfs.thrift.interfaces.filestore.FileTransferManagerService;
import com.elverel.tdfs.thrift.interfaces.filestore.FolderInfo;
import com.elverel.tdfs.thrift.interfaces.filestore.LocalFolderInfo;
import com.elverel.tdfs.thrift.interfaces.filestore.RemoteFileChunk;

import java.util.List;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public class FileStoreServiceProvider implements AutoCloseable {

  private TTransport m_transport = null;
  private FileTransferManagerService.Client m_client;
  
  public FileStoreServiceProvider(FileStoreNodeInfo hostToConnectTo) throws TTransportException{
    m_transport =
        new TSocket(hostToConnectTo.getFileStoreHostName(), hostToConnectTo.getPort());
    // The connection opens eagerly, so an unreachable node fails here with TTransportException
    // before any call is made.
    m_transport.open();

    TProtocol protocol = new TBinaryProtocol(m_transport);
    m_client = new FileTransferManagerService.Client(protocol);
  }
  
 
  public RemoteFileChunk receiveFileChunkFromServer(FileInfo fileInfo, long locationInFile,
      int maxBytesToReturn) throws Exception{
    return m_client.receiveFileChunkFromServer(fileInfo, locationInFile, maxBytesToReturn);
  }
  
  public List<FileInfo> getFolderManifest(FolderInfo folderInfo) throws Exception {
    return m_client.getFolderManifest(folderInfo);
  }
  
  public List<LocalFolderInfo> getFolderList(String fileType) throws Exception {
    // Maps onto the server's listAllLocalFolders.
    return m_client.listAllLocalFolders(fileType);
  }
  
  public int forceSync(List<String> folderList, String fileType) throws Exception {
    return m_client.forceSync(folderList, fileType);
  }

  @Override
  public void close() throws Exception {
    // Clean up the session
    if (m_transport != null) {
      // The null check only guards the field's initial value. The constructor always assigns a
      // transport before it can throw.
      m_transport.close();
    }
    
  }
  
 
}
