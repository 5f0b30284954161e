package com.elverel.file.transfer.filetransferservice.client;

import com.elverel.file.transfer.endpoint.FileInfo;
import com.elverel.file.transfer.endpoint.FileTransferService;
import com.elverel.file.transfer.endpoint.TransferInfo;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Set;
import org.apache.thrift.TConfiguration;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;

/**
 * A connection to a file transfer server: opens transfers there, sends files into them in chunks,
 * and has the server's handlers process or produce files. Closing it closes the connection.
 */
public class FileTransferClient implements AutoCloseable
{
    private static final int CHUNK_SIZE = 1024 * 1024;
    private static final int SOCKET_TIMEOUT_MILLISECONDS = 10 * 60 * 1000;

    private final String m_handlerName;
    private final TTransport m_transport;
    private final FileTransferService.Client m_client;

    /**
     * Connects to the server.
     *
     * @param handlerName the handler this client works with by default
     */
    public FileTransferClient(String host, int port, String handlerName) throws TException
    {
        m_handlerName = handlerName;
        m_transport = new TSocket(new TConfiguration(), host, port, SOCKET_TIMEOUT_MILLISECONDS);
        m_transport.open();
        m_client = new FileTransferService.Client(new TBinaryProtocol(m_transport));
    }

    /** Opens a transfer on the server for the named handler. */
    public TransferInfo initTransfer(String handlerName, FileInfo fileInfo) throws TException
    {
        return m_client.initTransfer(handlerName, fileInfo);
    }

    /** Opens a transfer on the server for this client's handler. */
    public TransferInfo initTransfer(FileInfo fileInfo) throws TException
    {
        return initTransfer(m_handlerName, fileInfo);
    }

    /** Writes the whole file into the server's transfer. */
    public void send(TransferInfo transferInfo, File file) throws TException
    {
        byte[] buffer = new byte[CHUNK_SIZE];
        long offset = 0;
        try (InputStream in = Files.newInputStream(file.toPath()))
        {
            int read;
            while ((read = in.read(buffer)) > 0)
            {
                m_client.writeChunk(transferInfo.getTransferId(), offset, ByteBuffer.wrap(buffer, 0, read));
                offset += read;
            }
        }
        catch (IOException e)
        {
            throw new TException("Cannot read " + file + ": " + e.getMessage(), e);
        }
    }

    /** Has the transfer's handler on the server process the file sent. */
    public void processFile(TransferInfo transferInfo) throws TException
    {
        m_client.processFile(transferInfo);
    }

    /** Asks the server's handler to produce its file and send it into the given transfer. */
    public void requestFile(TransferInfo transferInfo) throws TException
    {
        m_client.requestFile(transferInfo);
    }

    public void requestFileFromServices(TransferInfo transferInfo, Set<String> services) throws TException
    {
        m_client.requestFileFromServices(transferInfo, services);
    }

    /** The path of the transfer's file on the server's machine. */
    public String getLocalFileName(String transferId) throws TException
    {
        return m_client.getLocalFileName(transferId);
    }

    public void deleteTransfer(TransferInfo transferInfo) throws TException
    {
        m_client.deleteTransfer(transferInfo);
    }

    @Override
    public void close()
    {
        m_transport.close();
    }
}
