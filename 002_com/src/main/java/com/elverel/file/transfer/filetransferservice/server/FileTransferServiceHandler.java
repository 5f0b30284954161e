/*
 * Keeps one file per transfer, named by a random UUID, in the transfers directory, along with two
 * in-memory maps: the TransferInfo recorded at open, and the time of the open or last write.
 * initTransfer creates the empty file and records it, and writeChunk writes bytes at given
 * offsets. processFile hands the recorded TransferInfo to the handler it names, while request
 * calls go to the handler named in the caller's TransferInfo. Ids are matched against the UUID
 * pattern before any path is built, and deleteTransfer, also used by the stale sweep, removes both
 * map entries and the file.
 */
package com.elverel.file.transfer.filetransferservice.server;

import com.elverel.file.transfer.compressor.Compressor;
import com.elverel.file.transfer.endpoint.FileInfo;
import com.elverel.file.transfer.endpoint.FileTransferService;
import com.elverel.file.transfer.endpoint.TabadminAgentFileTransferError;
import com.elverel.file.transfer.endpoint.TransferInfo;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The server side of file transfers: each transfer is a file, named by the transfer id, in the
 * transfers directory. Senders write it in chunks and then have its handler process it; requests
 * are passed to the handler named in the transfer. Transfers not touched for the cleanup interval
 * are deleted by {@link #deleteStaleTransfers(Duration)}.
 */
public class FileTransferServiceHandler implements FileTransferService.Iface
{
    private static final Logger s_logger = LoggerFactory.getLogger(FileTransferServiceHandler.class);
    /**
     * Matches the lowercase form that UUID.randomUUID().toString() produces; an id must match it
     * before being resolved against the transfers directory, so a value such as ../x never becomes
     * a path.
     */
    private static final Pattern TRANSFER_ID = Pattern.compile("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}");

    private final Path m_transfersDir;
    private final Map<String, IMultiplexedFileTransferHandler> m_handlers = new ConcurrentHashMap<>();
    /**
     * Holds what initTransfer recorded; processFile uses this entry rather than the caller's copy.
     */
    private final Map<String, TransferInfo> m_transfers = new ConcurrentHashMap<>();
    /**
     * Holds the open or last-write time of each transfer; deleteStaleTransfers sweeps only the
     * transfers that have an entry here.
     */
    private final Map<String, Instant> m_lastUsed = new ConcurrentHashMap<>();
    private volatile String m_localHost;
    private volatile int m_localPort;

    public FileTransferServiceHandler(Path transfersDir, List<IMultiplexedFileTransferHandler> handlers,
                                      String localHost, int localPort)
    {
        m_transfersDir = transfersDir;
        m_localHost = localHost;
        m_localPort = localPort;
        for (IMultiplexedFileTransferHandler handler : handlers)
        {
            m_handlers.put(handler.getName(), handler);
            handler.setFileTransferService(this);
            handler.setLocalHost(localHost);
            handler.setLocalPort(localPort);
        }
    }

    void setLocalHost(String host)
    {
        m_localHost = host;
        m_handlers.values().forEach(h -> h.setLocalHost(host));
    }

    void setLocalPort(int port)
    {
        m_localPort = port;
        m_handlers.values().forEach(h -> h.setLocalPort(port));
    }

    /** Opens a transfer into this server for the named handler; its file starts empty. */
    @Override
    public TransferInfo initTransfer(String handlerName, FileInfo fileInfo) throws TabadminAgentFileTransferError
    {
        // Checked before anything is created, so an unknown handler leaves no file behind.
        if (!m_handlers.containsKey(handlerName))
        {
            throw error("No file transfer handler named " + handlerName);
        }
        String transferId = UUID.randomUUID().toString();
        try
        {
            // The directory is created on each open in case it does not exist yet; createFile
            // fails if the file already exists, so an id is never reused.
            Files.createDirectories(m_transfersDir);
            Files.createFile(m_transfersDir.resolve(transferId));
        }
        catch (IOException e)
        {
            throw error("Cannot create the transfer file: " + e.getMessage());
        }
        // A null FileInfo becomes an empty one; the receiver host and port tell the sender where
        // to send the chunks.
        TransferInfo transferInfo = new TransferInfo(transferId)
            .setFileInfo(fileInfo == null ? new FileInfo() : fileInfo)
            .setHandlerName(handlerName)
            .setReceiverHost(m_localHost)
            .setReceiverPort(m_localPort);
        m_transfers.put(transferId, transferInfo);
        m_lastUsed.put(transferId, Instant.now());
        s_logger.debug("Opened transfer {} for {}", transferId, handlerName);
        return transferInfo;
    }

    @Override
    public void writeChunk(String transferId, long offset, ByteBuffer data) throws TabadminAgentFileTransferError
    {
        Path file = transferFile(transferId);
        // Only an existing file can be written; the id need not still be in m_transfers.
        if (!Files.isRegularFile(file))
        {
            throw error("No transfer " + transferId);
        }
        // Mode rw opens the file without truncating it, so earlier chunks stay in place.
        try (RandomAccessFile out = new RandomAccessFile(file.toFile(), "rw");
             FileChannel channel = out.getChannel())
        {
            long position = offset;
            while (data.hasRemaining())
            {
                // A positional write may write fewer bytes than remain and does not move the
                // channel's position, so the loop advances its own position. An offset past the
                // end extends the file, so chunks may arrive in any order, for example 1 MiB
                // chunks at 1048576 and then at 0.
                position += channel.write(data, position);
            }
        }
        catch (IOException e)
        {
            throw error("Cannot write transfer " + transferId + ": " + e.getMessage());
        }
        // Reached only after a full write, so a failed chunk does not refresh the idle time.
        m_lastUsed.put(transferId, Instant.now());
    }

    /** Has the transfer's handler process its file (the handler deletes the transfer when done). */
    @Override
    public void processFile(TransferInfo transferInfo) throws TException
    {
        // The handler name and file info come from the server's record, so changes in the caller's
        // copy do not choose the handler.
        TransferInfo known = known(transferInfo);
        handler(known).processFile(known);
    }

    @Override
    public void requestFile(TransferInfo transferInfo) throws TException
    {
        // No record lookup happens here: the caller's TransferInfo names the handler and is passed
        // on unchanged.
        handler(transferInfo).requestFile(transferInfo);
    }

    @Override
    public void requestFileFromServices(TransferInfo transferInfo, Set<String> services) throws TException
    {
        handler(transferInfo).requestFileFromServices(transferInfo, services);
    }

    /** The path of the transfer's file on this machine. */
    @Override
    public String getLocalFileName(String transferId) throws TabadminAgentFileTransferError
    {
        // Only the id is validated; the path is returned whether or not the file exists.
        return transferFile(transferId).toString();
    }

    @Override
    public void deleteTransfer(TransferInfo transferInfo)
    {
        // A missing or malformed id is ignored without an error.
        if (transferInfo == null || transferInfo.getTransferId() == null
            || !TRANSFER_ID.matcher(transferInfo.getTransferId()).matches())
        {
            return;
        }
        String transferId = transferInfo.getTransferId();
        // The map entries go first, so the transfer is no longer known even when deleting the file
        // fails and is only logged.
        m_transfers.remove(transferId);
        m_lastUsed.remove(transferId);
        try
        {
            Files.deleteIfExists(m_transfersDir.resolve(transferId));
        }
        catch (IOException e)
        {
            s_logger.warn("Cannot delete transfer {}: {}", transferId, e.getMessage());
        }
    }

    /**
     * Compresses the directory into a new transfer of this server (for the same handler and file
     * as the given transfer), ready to be sent; the caller deletes it when sent.
     */
    public TransferInfo prepareDirectoryForTransfer(TransferInfo transferInfo, File directory) throws TException
    {
        // Opens a new transfer of this server for the same handler and file info; an unregistered
        // handler fails here, before anything is compressed.
        TransferInfo local = initTransfer(transferInfo.getHandlerName(), transferInfo.getFileInfo());
        try
        {
            Compressor.compress(directory, getLocalFileName(local.getTransferId()));
        }
        catch (IOException e)
        {
            // On a compression failure, the half-written transfer is deleted before the error is
            // raised.
            deleteTransfer(local);
            throw error("Cannot compress " + directory + ": " + e.getMessage());
        }
        return local;
    }

    /** Deletes the transfers not written or opened for longer than the interval. */
    public void deleteStaleTransfers(Duration maxIdle)
    {
        // For example, with a maxIdle of 10 minutes, a transfer last written 11 minutes ago is
        // before the cutoff and is deleted, while one written 9 minutes ago stays.
        Instant oldest = Instant.now().minus(maxIdle);
        // ConcurrentHashMap iteration tolerates deleteTransfer removing entries during the loop.
        m_lastUsed.forEach((transferId, lastUsed) -> {
            if (lastUsed.isBefore(oldest))
            {
                s_logger.info("Deleting stale transfer {}", transferId);
                deleteTransfer(new TransferInfo(transferId));
            }
        });
    }

    private TransferInfo known(TransferInfo transferInfo) throws TabadminAgentFileTransferError
    {
        TransferInfo known = transferInfo == null ? null : m_transfers.get(transferInfo.getTransferId());
        if (known == null)
        {
            throw error("No transfer " + (transferInfo == null ? null : transferInfo.getTransferId()));
        }
        return known;
    }

    private IMultiplexedFileTransferHandler handler(TransferInfo transferInfo) throws TabadminAgentFileTransferError
    {
        // The null name is checked first because ConcurrentHashMap.get throws on a null key.
        IMultiplexedFileTransferHandler handler =
            transferInfo == null || transferInfo.getHandlerName() == null ? null : m_handlers.get(transferInfo.getHandlerName());
        if (handler == null)
        {
            throw error("No file transfer handler named " + (transferInfo == null ? null : transferInfo.getHandlerName()));
        }
        return handler;
    }

    private Path transferFile(String transferId) throws TabadminAgentFileTransferError
    {
        if (transferId == null || !TRANSFER_ID.matcher(transferId).matches())
        {
            throw error("Invalid transfer id " + transferId);
        }
        return m_transfersDir.resolve(transferId);
    }

    private static TabadminAgentFileTransferError error(String message)
    {
        return new TabadminAgentFileTransferError().setMessage(message);
    }
}
