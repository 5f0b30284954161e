package com.elverel.file.transfer.filetransferservice.server;

import com.elverel.file.transfer.endpoint.TransferInfo;
import java.util.Set;
import org.apache.thrift.TException;

/**
 * A handler of the file transfer server, chosen by its name: it processes the files sent to it,
 * and produces the files requested from it (sending them to the receiver the transfer names).
 */
public interface IMultiplexedFileTransferHandler
{
    /** The name senders and requesters address this handler by. */
    String getName();

    /** A file sent for this handler has arrived in full. */
    void processFile(TransferInfo transferInfo) throws TException;

    /** Produce the file and send it into the given transfer of its receiver. */
    void requestFile(TransferInfo transferInfo) throws TException;

    /** As requestFile, limited to the named services. */
    void requestFileFromServices(TransferInfo transferInfo, Set<String> services) throws TException;

    void setLocalHost(String host);

    void setLocalPort(int port);

    /** The server side of the transfers, for the handler's own use of transfer files. */
    void setFileTransferService(FileTransferServiceHandler service);
}
