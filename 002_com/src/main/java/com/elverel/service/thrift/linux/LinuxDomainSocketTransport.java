package com.elverel.service.thrift.linux;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;

import jnr.unixsocket.Credentials;
import jnr.unixsocket.UnixSocketAddress;
import jnr.unixsocket.UnixSocketChannel;
import jnr.unixsocket.UnixSocketOptions;

import org.apache.thrift.TConfiguration;
import org.apache.thrift.TException;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thrift transport over a Linux domain socket.
 *
 */
public class LinuxDomainSocketTransport extends TTransport
{
    private static final Logger LOGGER = LoggerFactory.getLogger(LinuxDomainSocketTransport.class);

    /**
     * Set by open() for client transports, or given by accept() on the server side.
     */
    private UnixSocketChannel m_channel;
    /**
     * Only set by the client constructor; null for accepted connections, which never need to
     * reconnect.
     */
    private String m_socketPath;

    /**
     * Constructor for LinuxDomainSocketTransport on client side.
     * @param transportName Path of socket to connect to
     */
    public LinuxDomainSocketTransport(String transportName)
    {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(transportName));
        transportName = enforceDomainSocketLength(transportName);
        m_socketPath = transportName;
    }

    /**
     * Constructor to create a domain socket transport based on a provided {@link UnixSocketChannel}.
     * @param channel A UnixSocketChannel of the connected channel to use.
     */
    public LinuxDomainSocketTransport(UnixSocketChannel channel)
    {
        m_channel = channel;
    }

    /**
     * Get user id of caller.
     * @return client uid, see stat -c %u
     * @throws TException if there is no connected domain socket or it can't get the info
     */
    public int getClientUID()
        throws TException
    {
        if (m_channel == null)
        {
            throw new TException("Cannot get client UID without a connected channel.");
        }

        try
        {
            // SO_PEERCRED gives the credentials the peer process had when it connected.
            Credentials creds = m_channel.getOption(UnixSocketOptions.SO_PEERCRED);
            if (creds == null)
            {
                throw new TException("Couldn't get SO_PEERCRED from domain socket.");
            }
            else
            {
                return creds.getUid();
            }
        }
        catch (IOException e)
        {
            throw new TException(e);
        }
    }

    /**
     * The Linux domain socket has a limitation on its name size (see sockaddr_un in unix(7)),
     * so only allow 107 chars.
     * Longer names are cut and the hash of the full name is appended to keep them unique.
     * @param transportName the requested socket path
     * @return the socket path, shortened if needed
     */
    public static String enforceDomainSocketLength(String transportName)
    {
        // sun_path holds 108 bytes including the terminating NUL. A 150-char name becomes its
        // first 98 chars plus "-" plus 8 hex digits, which is 107 chars.
        if (transportName.length() >= 108)
        {
            LOGGER.warn("Linux domain socket must be less than 108 bytes: {}", transportName);
            transportName = String.format("%s-%08x", transportName.substring(0, 98), transportName.hashCode());
            LOGGER.warn("New domain socket name: {}", transportName);
            // Always true here: 98 + 1 + 8 is 107, and %08x of an int never exceeds 8 digits.
            Preconditions.checkArgument(transportName.length() < 108);
        }
        return transportName;
    }

    /* (non-Javadoc)
     * @see org.apache.thrift.transport.TTransport#close()
     */
    @Override
    public void close()
    {
        // Closing a client transport that was never opened does nothing.
        if (m_channel == null)
        {
            return;
        }
        try
        {
            LOGGER.trace("Closing transport on channel {}", m_channel);
            m_channel.close();
        }
        catch (IOException e)
        {
            LOGGER.warn("Unable to close UnixSocketChannel.", e);
        }
    }

    /* (non-Javadoc)
     * @see org.apache.thrift.transport.TTransport#isOpen()
     */
    @Override
    public boolean isOpen()
    {
        if (m_channel == null)
        {
            return false;
        }
        // Reports the connection state, not just whether the channel object is open.
        return m_channel.isConnected();
    }

    /* (non-Javadoc)
     * @see org.apache.thrift.transport.TTransport#open()
     */
    @Override
    public void open() throws TTransportException
    {
        // Connects only on the first call; later calls reuse the channel.
        if (m_channel == null)
        {
            final UnixSocketAddress address = new UnixSocketAddress(new File(m_socketPath));
            try
            {
                m_channel = UnixSocketChannel.open(address);
                LOGGER.trace("Opened transport on channel {}", m_channel);
            }
            catch (IOException e)
            {
                throw new TTransportException("Error opening socket at '" + m_socketPath + "'.", e);
            }
        }

        // After close() the old channel is kept, so open() throws NOT_OPEN instead of
        // reconnecting.
        if (!m_channel.isOpen())
        {
            throw new TTransportException(TTransportException.NOT_OPEN, "Unix domain socket channel should be open.");
        }
    }

    /* (non-Javadoc)
     * @see org.apache.thrift.transport.TTransport#read(byte[], int, int)
     */
    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException
    {
        if (!m_channel.isOpen())
        {
            throw new TTransportException(TTransportException.NOT_OPEN);
        }

        try
        {
            // A new buffer of len bytes for each call. Only a positive count is copied to buf at
            // off; 0 and the end-of-stream -1 are returned unchanged.
            ByteBuffer result = ByteBuffer.allocate(len);
            final int bytesRead = m_channel.read(result);

            if (bytesRead > 0)
            {
                result.flip();
                result.get(buf, off, bytesRead);
            }

            return bytesRead;
        }
        catch (IOException e)
        {
            throw new TTransportException("Error reading bytes from domain socket.", e);
        }
    }

    /* (non-Javadoc)
     * @see org.apache.thrift.transport.TTransport#write(byte[], int, int)
     */
    @Override
    public void write(byte[] buf, int off, int len) throws TTransportException
    {
        if (!m_channel.isOpen())
        {
            throw new TTransportException(TTransportException.NOT_OPEN);
        }

        // A new stream wrapper for each call. The flush pushes every write out at once.
        final OutputStream stream = Channels.newOutputStream(m_channel);
        try
        {
            stream.write(buf, off, len);
            stream.flush();
        }
        catch (IOException e)
        {
            throw new TTransportException("Error writing bytes to domain socket.", e);
        }
    }

    /**
     * No read-size limit is enforced on this transport.
     */
    @Override
    public void checkReadBytesAvailable(long numBytes)
            throws TTransportException
    {
        // Do nothing here.
    }

    @Override
    public void updateKnownMessageSize(long size)
        throws TTransportException
    {
        // Do nothing.
    }

    @Override
    public TConfiguration getConfiguration()
    {
        return null;
    }
}
