package com.elverel.service.thrift.linux;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.sun.jna.Platform;
import com.elverel.exec.LoggerSinkProcessor;
import com.elverel.exec.TabProcessRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.Duration;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import jnr.posix.POSIX;
import jnr.posix.POSIXFactory;
import jnr.unixsocket.UnixServerSocketChannel;
import jnr.unixsocket.UnixSocketAddress;
import jnr.unixsocket.UnixSocketChannel;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to support running a Thrift server over a Linux domain socket.
 * 
 */
public class LinuxDomainSocketServerTransport extends TServerTransport
{
    private static final Logger LOGGER = LoggerFactory.getLogger(LinuxDomainSocketServerTransport.class);
    /**
     * Obtained on every platform except Windows, where it stays null.
     */
    private static final POSIX S_POSIX = Platform.isWindows() ? null : POSIXFactory.getPOSIX();

    private String m_transportName;
    private UnixServerSocketChannel m_channel;

    /**
     * Protected constructor to create a new domain socket server transport.
     * 
     * @param transportName The name of the domain socket to use for communications.
     */
    protected LinuxDomainSocketServerTransport(String transportName)
    {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(transportName));
        // Shortened the same way as the client constructor, so server and client reach the same
        // path.
        transportName = LinuxDomainSocketTransport.enforceDomainSocketLength(transportName);
        m_transportName = transportName;
    }

    public static LinuxDomainSocketServerTransport newInstance(String transportName)
    {
        return new LinuxDomainSocketServerTransport(transportName);
    }

    /* (non-Javadoc)
     * @see org.apache.thrift.transport.TServerTransport#accept()
     */
    @Override
    public TTransport accept() throws TTransportException
    {
        LOGGER.trace("Awaiting client connection.");
        try
        {
            // Blocks until a client connects; interrupt() depends on this to unblock it.
            UnixSocketChannel connectedChannel = m_channel.accept();
            LOGGER.trace("Client connection accepted on channel " + connectedChannel);
            return new LinuxDomainSocketTransport(connectedChannel);
        }
        catch (IOException e)
        {
            throw new TTransportException("Error accepting a new connection ", e);
        }
    }

    /* (non-Javadoc)
     * @see org.apache.thrift.transport.TServerTransport#close()
     */
    @Override
    public void close()
    {
        LOGGER.trace("Closing Thrift server transport. Channel: " + m_channel);
        try
        {
            // The channel is closed before its socket file is unlinked. If the close throws, the
            // file is left in place.
            m_channel.close();
            deleteSocketFileIfExists();
        }
        catch (IOException e)
        {
            LOGGER.warn("Exception while closing the domain socket channel.", e);
        }
    }

    @Override
    public void listen() throws TTransportException
    {
        final File socketFile = new File(m_transportName);
        final UnixSocketAddress address = new UnixSocketAddress(socketFile);
        LOGGER.trace("Starting to listen for incoming connections on " + address);
        try
        {
            // Create a new domain socket channel. Make sure you clean up previous instances.
            deleteSocketFileIfExists();
            m_channel = UnixServerSocketChannel.open();
            // bind creates the socket file and fails if a file already exists at that path, which
            // is why a leftover file was unlinked first.
            m_channel.socket().bind(address);
            logSocketPermissionDetails();
        }
        catch (IOException e)
        {
            throw new TTransportException("Error establishing domain socket channel.", e);
        }
    }

    @Override
    public void interrupt()
    {
        LOGGER.debug("Interrupting the domain socket server transport.");

        // The accept call made in this transport's accept method is a blocking call that needs to be "unblocked".
        // Opening and then closing a connection lets the pending "accept" call finish.
        // Call "close" to clean up the File if you can.
        LinuxDomainSocketTransport tempTransport = new LinuxDomainSocketTransport(m_transportName);
        try
        {
            tempTransport.open();
            tempTransport.close();
        }
        catch (TTransportException e)
        {
            // The failure is logged without its exception, and close() still runs afterwards.
            LOGGER.warn("Exception while interrupting server transport.");
        }

        // Runs after the dummy connection, so the pending accept has returned before the channel
        // closes.
        close();
    }

    private void deleteSocketFileIfExists() throws IOException
    {
        final Path socketFilePath = Paths.get(m_transportName);
        if(Files.exists(socketFilePath))
        {
            LOGGER.debug("Socket file " + "{}" + " exists. Trying to delete.", m_transportName);
            logSocketPermissionDetails();

            // A failed unlink is only logged. The following bind then reports the error.
            if(S_POSIX.unlink(m_transportName) == -1)
            {
                LOGGER.warn("Failed to delete existing socket file. errno {}.", S_POSIX.errno());
            }
        }
    }

    /**
     * Makes the domain socket file world accessible (0777).
     * The UnixServerSocketChannel does not set the permissions on the domain socket file
     * when it is created.
     * @throws TTransportException if anything fails
     */
    protected void setTransportWorldAccessible() throws TTransportException
    {
        // Set the domain socket to allow world access.
        final PosixFileAttributeView posixView
            = Files.getFileAttributeView(Paths.get(m_transportName), PosixFileAttributeView.class);
        // null on file systems without POSIX attributes; permissions are then left as they are,
        // without an error.
        if (posixView != null)
        {
            try
            {
                posixView.setPermissions(PosixFilePermissions.fromString("rwxrwxrwx"));
            }
            catch (IOException exc)
            {
                throw new TTransportException("Failed to set posix 0777 perms on login transport", exc);
            }
        }
        logSocketPermissionDetails();
    }

    /**
     * Diagnostics only, logged at DEBUG. Every listed failure is swallowed, and the process
     * listing is limited to 3 seconds.
     */
    private void logSocketPermissionDetails()
    {
        try
        {
            LoggerSinkProcessor cmdOutput = new LoggerSinkProcessor(LOGGER);
            LOGGER.debug("Process user name: {}", System.getProperty("user.name"));

            final PosixFileAttributes attrs
                    = Files.getFileAttributeView(Paths.get(m_transportName), PosixFileAttributeView.class)
                    .readAttributes();
            LOGGER.debug("{} owner: {}, group {}, permissions {}"
                    , m_transportName, attrs.owner().getName(), attrs.group().getName()
                    , PosixFilePermissions.toString(attrs.permissions())
            );

            TabProcessRunner.newInstance()
                    .withCommands("/usr/bin/pgrep", "-a", "-f", "tabsvc_0")
                    .withLineProcessor(cmdOutput)
                    .execute(Duration.ofSeconds(3));
          }
          catch (IOException | TimeoutException | ExecutionException | InterruptedException e)
          {
              LOGGER.debug("Exception while getting permission details", e);
          }
    }
}
