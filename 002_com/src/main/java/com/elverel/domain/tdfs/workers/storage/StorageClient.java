/*
 * Wraps a Thrift binary-protocol socket connection to the storage service and turns its replies
 * into the cluster's own StorageServiceResult objects. Callers must call connect first, because
 * getStorageServiceResults fails unless the shared transport is open. Each results call builds a
 * fresh generated client over the protocol that connect set up, fetches the list and converts
 * every entry, mapping enum fields by their integer values. close shuts the transport, and as an
 * AutoCloseable the client fits try-with-resources.
 */
package com.elverel.domain.tdfs.workers.storage;

import com.google.common.base.Preconditions;
import com.elverel.cluster.storage.ResourceType;
import com.elverel.cluster.storage.State;
import com.elverel.cluster.storage.StorageServiceResult;
import com.elverel.cluster.storage.endpoint.StorageService;

import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TConfiguration;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Provides an interface for communicating with the Storage Service via RPC.
 */
public class StorageClient implements IStorageClient {
    /**
     * Socket timeout handed to TSocket in milliseconds, so 12000 is twelve seconds, shared by
     * every instance.
     */
    private static int s_timeout = 12000;
    private TBinaryProtocol m_protocol;
    private TTransport m_transport;

    private final String m_host;
    private final int m_port;

    /**
     * Rejects an empty host and any port of zero or below, so port 0 throws
     * IllegalArgumentException; a null host fails on the isEmpty call.
     */
    public StorageClient(String host, int port) {
        Preconditions.checkArgument(!host.isEmpty(), "host cannot be empty");
        Preconditions.checkArgument(port > 0, "port must be a positive number");
        m_host = host;
        m_port = port;
    }

    /**
     * Establish a transport, setting up a connection.
     *
     * @throws StorageClientException Thrown on any failure to connect to the server.
     */
    public void connect() throws StorageClientException {
        // Only an open transport blocks this call; a transport that has been closed is simply
        // replaced by a new socket.
        if (m_transport != null && m_transport.isOpen()) {
            throw new StorageClientException("The client is already connected");
        }

        try {
            m_transport =
                new TSocket(new TConfiguration(),
                    m_host,
                    m_port,
                    s_timeout);
            m_transport.open();
            m_protocol = new TBinaryProtocol(m_transport);
        } catch (TTransportException e) {
            throw new StorageClientException(
                "Unable to connect to Storage Server",
                e);
        }
    }

    /**
     * Calls the storage service thrift rpc endpoint and converts the thrift types to our own.
     *
     * @return the converted storage service results
     * @throws StorageClientException if the inner rpc call fails
     */
    public List<StorageServiceResult> getStorageServiceResults() throws StorageClientException {
        if (m_transport == null || !m_transport.isOpen()) {
            throw new StorageClientException("The client is not connected to the server");
        }

        try {
            // A new generated client wraps the protocol from connect on every call; the remote
            // request happens in getResult.
            StorageService.Client client = new StorageService.Client(m_protocol);
            final List<com.elverel.cluster.storage.endpoint.StorageServiceResult> result
                = client.getResult();

            // The reply's order is kept, and an empty reply yields an empty list.
            final List<StorageServiceResult> convertedResults = new ArrayList<>();
            for (com.elverel.cluster.storage.endpoint.StorageServiceResult r : result) {
                convertedResults.add(convert(r));
            }
            return convertedResults;
        } catch (TException e) {
            throw new StorageClientException("Unable to get storage service results from Storage Server", e);
        }
    }

    /**
     * Maps one Thrift result to the domain type by matching each enum's integer value; an
     * IllegalArgumentException thrown here is outside the TException catch and reaches the caller
     * unwrapped.
     */
    private StorageServiceResult convert(com.elverel.cluster.storage.endpoint.StorageServiceResult s) {
        final ResourceType resourceType = ResourceType.findByValue(s.getResourceType().getValue());
        final State state = State.findByValue(s.getState().getValue());

        // Both lookups run before either check, so an unmatched code is reported with its number.
        if (resourceType == null) {
            throw new IllegalArgumentException(
                String.format("Cannot find resource type for value %d", s.getResourceType().getValue()));
        }
        if (state == null) {
            throw new IllegalArgumentException(
                String.format("Cannot find state for value %d", s.getState().getValue()));
        }

        return new StorageServiceResult(
            s.getWorkerName(),
            s.getPath(),
            resourceType,
            s.getTotalSpace(),
            s.getUsedSpace(),
            s.getLastUpdateDate(),
            state);
    }

    @Override
    public void close() throws Exception {
        // Close the transport when we're finished.
        if (m_transport != null) {
            // A failure while closing becomes a StorageClientException whose message names this
            // client's host and port through toString.
            try {
                m_transport.close();
            } catch (Exception e) {
                throw new StorageClientException(String.format("Unable to close connection (%s)", toString()));
            }
        }
    }

    @Override
    public String toString() {
        return String.format("%s: host=[%s], port=[%d]", getClass().getName(), m_host, m_port);
    }
}
