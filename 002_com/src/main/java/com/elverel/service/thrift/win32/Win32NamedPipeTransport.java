package com.elverel.service.thrift.win32;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinBase;
import com.sun.jna.platform.win32.WinError;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.ptr.IntByReference;
import com.elverel.jna.win32.Advapi32Ext;
import com.elverel.jna.win32.Kernel32Ext;
import com.elverel.service.thrift.exceptions.ClientDisconnectedException;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;

import org.apache.thrift.TConfiguration;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Transport implementation that uses Windows pipes.
 */
public class Win32NamedPipeTransport extends TTransport {

    /**
     * Static and shared by every client transport. 10 s becomes 10000 ms for WaitNamedPipe.
     */
    private static Duration s_waitNamedPipeTimeout = java.time.Duration.ofSeconds(10);
    /**
     * Each busy attempt can wait up to the full timeout, so the worst case is about 5000 × 10 s.
     * If every attempt ends busy, open throws a TTransportException.
     */
    private static int s_openPipeMaxRetries = 5000;
    private static final Logger LOGGER = LoggerFactory.getLogger(Win32NamedPipeTransport.class);
    private static final Kernel32Ext KERNEL_32 = Platform.isWindows() ? Kernel32Ext.INSTANCE : null;
    private static final Advapi32Ext ADVAPI_32 = Platform.isWindows() ? Advapi32Ext.INSTANCE : null;
    private String m_pipeName;
    private boolean m_isServerSideTransport = false;
    private WinNT.HANDLE m_handle;
    // Server side transport can have TTransport.isOpen() to be true even when the client disconnects from the pipe. However,
    // windows APIs like ReadFile will return error.
    private boolean m_pipeOpen = false;
    /**
     * Only the server constructor sets this, so client transports never call DisconnectNamedPipe.
     */
    private boolean m_pipeConnected = false;

    /**
     * Construct client side TTransport
     * 
     * @param pipeName
     *          of the endpoint server
     */
    public Win32NamedPipeTransport(final String pipeName) {
        // Absolute pipe names are used as is; no path normalization or validation is done.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(pipeName));
        m_pipeName = pipeName;
    }

    /**
     * Construct Server side transport
     * 
     * @param transport
     *          handle
     * @param pipeName
     */
    public Win32NamedPipeTransport(WinNT.HANDLE transport, final String pipeName) {
        Preconditions.checkNotNull(transport);
        Preconditions.checkArgument(!Strings.isNullOrEmpty(pipeName));
        m_handle = transport;
        m_pipeName = pipeName;
        m_isServerSideTransport = true;
        m_pipeOpen = true;
        m_pipeConnected = true;
    }

    @Override
    public void close() {
        // Disconnect runs before close so the server ends the client's side of the instance first.
        // If disconnect already closed the handle, closePipeHandle returns early because
        // m_pipeOpen is false.
        if (m_isServerSideTransport) {
            disconnectNamedPipe();
        }
        closePipeHandle();
    }

    /**
     * Reports whether the pipe handle is open. This does not verify that the client is still connected.
     */
    @Override
    public boolean isOpen() {
        return m_pipeOpen;
    }

    /**
     * May wait for open pipes to become available.
     * 
     * @throws TTransportException
     *           if pipe cannot be opened, or if WaitNamedPipe times out
     */
    @Override
    public void open() throws TTransportException {
        if (m_isServerSideTransport) {
            throw new TTransportException("Open should not be called on server transport.");
        }
        for (int retryCount = 0; retryCount < s_openPipeMaxRetries; ++retryCount) {
            LOGGER.trace("Opening named pipe: {}", m_pipeName);
            WinNT.HANDLE pipeHandle = KERNEL_32.CreateFile(m_pipeName, WinNT.GENERIC_READ | WinNT.GENERIC_WRITE, 0, null,
                    WinNT.OPEN_EXISTING, 0, null);
            LOGGER.trace("Opened pipe handle: {}", pipeHandle);
            // ERROR_PIPE_BUSY means every instance is taken. WaitNamedPipe waits for one to free
            // up, and the loop retries because another client may claim it first.
            if (pipeHandle == WinBase.INVALID_HANDLE_VALUE) {
                final int error = Native.getLastError();
                if (error != WinError.ERROR_PIPE_BUSY) {
                    LOGGER.error("Could not open pipe {}. Error {}. "
                            + "This may be OK if server is still starting up and has not opened the pipe yet.", m_pipeName,
                            error);
                    throw new TTransportException("Error opening named pipe tranport.");
                } else {
                    if (!KERNEL_32.WaitNamedPipe(m_pipeName, (int) s_waitNamedPipeTimeout.toMillis())) {
                        LOGGER.error("Could not open pipe. Timed out after {} seconds", s_waitNamedPipeTimeout.getSeconds());
                        throw new TTransportException("Error opening named pipe tranport.");
                    }
                }
            } else {
                m_handle = pipeHandle;
                m_pipeOpen = true;
                break;
            }
        }
        if (!m_pipeOpen) {
            throw new TTransportException("Error opening named pipe tranport.");
        }
    }

    /**
     * Reading across message boundary is an error. Thus, make sure to check the last error even if fewer bytes are read.
     * <p>
     * The instance does not use PIPE_NOWAIT and hence ReadFile is a blocking call.
     * 
     * @return number of bytes read.
     * @throws TTransportException
     *           with END_OF_FILE if the client has closed the connection
     * @throws com.sun.jna.platform.win32.Win32Exception
     *           for read errors
     */
    @Override
    public int read(byte[] bytes, int offset, int length) throws TTransportException {
        // offset + length must fit in bytes, otherwise arraycopy throws after the data has already
        // been consumed from the pipe.
        final byte[] buffer = new byte[length];
        IntByReference bytesRead = new IntByReference(0);
        boolean readFileSuccessful = KERNEL_32.ReadFile(m_handle, buffer, length, bytesRead, null);
        LOGGER.trace("Reading {} bytes starting at offset {}. Result {}. Handle {}", length, offset, readFileSuccessful,
                m_handle);

        if (!readFileSuccessful) {
            int error = Native.getLastError();
            // These three errors all mean the client is gone. END_OF_FILE lets Thrift end the
            // connection without treating it as a fault.
            if (error == WinError.ERROR_BROKEN_PIPE || error == WinError.ERROR_NO_DATA
                    || error == WinError.ERROR_PIPE_NOT_CONNECTED) {
                LOGGER.trace("Client disconnected. Thrift will close this pipe instance. {}", m_handle);
                throw new TTransportException(TTransportException.END_OF_FILE, "Client has closed the connection");
            } else if (error != WinError.ERROR_SUCCESS) {
                LOGGER.warn("Error {} during read operation on named pipe: {}, handle {}", error, m_pipeName, m_handle);
                throw new Win32Exception(error);
            }
        }
        int bytesReadValue = bytesRead.getValue();
        // A zero-byte read returns 0 instead of throwing.
        if (bytesReadValue <= 0) {
            LOGGER.warn("Bytes read: {}. Handle: {}", bytesReadValue, m_handle);
        } else {
            LOGGER.trace("Bytes read: {}. Handle: {}", bytesReadValue, m_handle);
        }
        // The whole length is copied, not just the bytes read. Example: with length 8 and 3 bytes
        // read, bytes[offset+3..offset+7] are overwritten with zeros.
        System.arraycopy(buffer, 0, bytes, offset, length);
        return bytesReadValue;
    }

    /**
     * Impersonates the pipe client to obtain its thread token.
     * 
     * @return an access token representing the user known by a named pipe.
     * @throws Win32Exception
     *           if impersonation fails or the thread token cannot be opened
     */
    public WinNT.HANDLE getClientToken() {
        // The caller owns the returned token handle and must close it. RevertToSelf runs even when
        // impersonation or OpenThreadToken fails.
        try {
            if (!ADVAPI_32.ImpersonateNamedPipeClient(m_handle)) {
                throw new Win32Exception(KERNEL_32.GetLastError());
            }
            // openAsSelf is true, so the access check uses the process identity rather than the
            // impersonated client.
            WinNT.HANDLEByReference phToken = new WinNT.HANDLEByReference();
            // 983551: TOKEN_ALL_ACCESS
            if (!ADVAPI_32.OpenThreadToken(KERNEL_32.GetCurrentThread(), 983551, true, phToken)) {
                throw new Win32Exception(KERNEL_32.GetLastError());
            }

            return phToken.getValue();
        } finally {
            ADVAPI_32.RevertToSelf();
        }
    }

    /**
     * @throws com.sun.jna.platform.win32.Win32Exception
     *           for write errors and {@link ClientDisconnectedException} if ERROR_NO_DATA is set as the last error.
     */
    @Override
    public void write(byte[] bytes, int offset, int length) throws TTransportException {
        LOGGER.trace("Writing {} bytes starting at offset {}, handle {}", length, offset, m_handle);
        // The buffer only tracks how much of offset..offset+length has been written.
        ByteBuffer buffer = ByteBuffer.wrap(bytes, offset, length);
        IntByReference bytesWritten = new IntByReference();
        boolean writeFileSuccessful;
        int bytesRemainingToWrite = length;
        do {
            // Write the part of the range that has not been written yet.
            byte[] pending = Arrays.copyOfRange(bytes, buffer.position(), buffer.limit());
            // pending always has bytesRemainingToWrite bytes. Example: with offset 4, length 10
            // and a first write of 6, the position becomes 10, 4 bytes remain, and pending is
            // bytes[10..14).
            writeFileSuccessful = KERNEL_32.WriteFile(m_handle, pending, bytesRemainingToWrite, bytesWritten, null);
            if (!writeFileSuccessful) {
                int error = Native.getLastError();
                // ERROR_NO_DATA becomes ClientDisconnectedException so callers can tell a closed
                // client from other write errors.
                if (error == WinError.ERROR_NO_DATA) { // client has closed the connection
                    throw new ClientDisconnectedException("Client disconnected before or during a write operation",
                            new Win32Exception(error));
                } else if (error != WinError.ERROR_SUCCESS) {
                    LOGGER.warn("Error {} during write operation on named pipe: {}, handle {}", error, m_pipeName, m_handle);
                    throw new Win32Exception(error);
                }
            } else {
                LOGGER.trace("Written {} bytes. Handle {}", bytesWritten.getValue(), m_handle);
            }

            bytesRemainingToWrite -= bytesWritten.getValue();
            buffer.position(buffer.position() + bytesWritten.getValue());

            // Verify that all the data is written.
        } while (bytesRemainingToWrite > 0);
    }

    /**
     * No-op, so this transport does not enforce a read limit.
     */
    @Override
    public void checkReadBytesAvailable(long numBytes) throws TTransportException {}

    @Override
    public void updateKnownMessageSize(long size) throws TTransportException {}

    @Override
    public TConfiguration getConfiguration() {
        // Callers receive null, not a default configuration.
        return null;
    }

    /**
     * @throws com.sun.jna.platform.win32.Win32Exception
     *           if disconnect fails
     */
    private void disconnectNamedPipe() {
        // This makes repeated close calls skip the disconnect.
        if (!m_pipeConnected) {
            LOGGER.trace("Pipe {} is not connected. Skipping disconnect.", m_handle);
            return;
        }
        LOGGER.trace("Server disconnecting named pipe: {}, handle {}", m_pipeName, m_handle);
        if (!KERNEL_32.DisconnectNamedPipe(m_handle)) {
            final int error = Native.getLastError();
            // The handle is already unusable. Closing it still clears the open flag, since
            // closePipeHandle tolerates ERROR_INVALID_HANDLE.
            if (error == WinError.ERROR_INVALID_HANDLE) {
                m_pipeConnected = false;
                closePipeHandle();
            } else if (error != WinError.ERROR_PIPE_NOT_CONNECTED) {
                LOGGER.warn("Error {} during disconnect operation on handle: {}", error, m_handle);
                // The flag is cleared before throwing so a repeated close does not attempt the
                // disconnect again.
                m_pipeConnected = false;
                throw new Win32Exception(error);
            }
        }
        m_pipeConnected = false;
    }

    /**
     * @throws com.sun.jna.platform.win32.Win32Exception
     *           if the handle cannot be closed.
     */
    private void closePipeHandle() {
        // This makes a second close, or a close after disconnect already closed the handle, a
        // no-op.
        if (!m_pipeOpen) {
            return;
        }
        LOGGER.trace("Closing named pipe: {}, handle {}", m_pipeName, m_handle);
        if (!KERNEL_32.CloseHandle(m_handle)) {
            int error = Native.getLastError();
            if (error != WinError.ERROR_INVALID_HANDLE) {
                LOGGER.error("Error {} during close operation on handle: {}", error, m_handle);
                m_handle = null;
                throw new Win32Exception(error);
            }
        }
        m_pipeOpen = false;
        m_handle = null;
    }
}
