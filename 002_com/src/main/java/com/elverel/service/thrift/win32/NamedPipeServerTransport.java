package com.elverel.service.thrift.win32;

import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinBase;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinError;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.ptr.PointerByReference;
import com.elverel.jna.win32.AccCtrlExt;
import com.elverel.jna.win32.Advapi32Ext;
import com.elverel.jna.win32.Kernel32Ext;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server side of a Thrift pipe endpoint. At most one unconnected pipe instance is held in
 * m_pipeHandle. Each accept hands that handle to the returned transport and creates a fresh
 * instance for the next client.
 */
public class NamedPipeServerTransport extends TServerTransport {

    private static final Logger LOGGER = LoggerFactory.getLogger(NamedPipeServerTransport.class);
    private final String m_transportName;
    private WinNT.HANDLE m_pipeHandle;
    protected volatile boolean m_stopped = false;
    /**
     * These are null off Windows, so every native call in this class needs a Windows host.
     */
    private static final Kernel32Ext KERNEL_32 = Platform.isWindows() ? Kernel32Ext.INSTANCE : null;
    private static final Advapi32Ext ADVAPI_32 = Platform.isWindows() ? Advapi32Ext.INSTANCE : null;
    static final int DEFAULT_BUFFER_SIZE = 65536;

    protected NamedPipeServerTransport(final String transportName) {
        m_transportName = transportName;
    }

    public static NamedPipeServerTransport newInstance(final String transportName) {
        return new NamedPipeServerTransport(transportName);
    }

    /**
     * Wait for Pipe client to connect, and return a Thrift Win32 Pipe Transport
     * 
     * @return a connected {@link TTransport}
     * @throws TTransportException
     */
    @Override
    public TTransport accept() throws TTransportException {
        /**
         * Try to accept client connection on this pipe. This operations is blocking.
         */
        boolean gotException = false;
        try {
            connectNamedPipe();
            // The transport takes the current handle out of m_pipeHandle, so the worker owns the
            // connected instance.
            WinNT.HANDLE connectedHandle = takePipeHandle();
            if (connectedHandle == null) {
                throw new TTransportException("Server is stopped.");
            }
            return new Win32NamedPipeTransport(connectedHandle, m_transportName);

        } catch (TTransportException exception) {
            gotException = true;
            // Close the handle if there is an exception. Worker thread need not have a reference to the handle.
            LOGGER.warn("Exception while accepting connection on {}. Closing pipe instance: {}", m_transportName,
                    m_pipeHandle);
            throw exception;
        } finally {
            /**
             * Create a new pipe instance.
             * <p>
             * The pipe instance that transitions into connected state (serving existing requests) is not closed here; its
             * handle is handed to the returned transport.
             */
            WinNT.HANDLE exceptedHandle = takePipeHandle();
            // After a stop, createNamedPipe returns without creating anything, and m_pipeHandle
            // holds no handle. An exception thrown here replaces both the return value and
            // any exception from the try block.
            createNamedPipe();
            if (gotException) {
                // Only a failed instance is closed here. On success the returned transport owns
                // the handle and closes it.
                closeNamedPipe(exceptedHandle);
            }
        }

    }

    @Override
    public void close() {
        /**
         * Thrift should not stop the server this way; {@link #interrupt()} is used to stop it instead.
         */
        LOGGER.warn("Thrift should not call stop on TServerTransport. Interrupt is called instead.");
    }

    @Override
    public void listen() throws TTransportException {
        createNamedPipe();
    }

    /**
     * Interrupt is used to preempt {@link #accept()} after the value {@link #m_stopped} is set.
     */
    @Override
    public void interrupt() {
        // This is set before the temporary client connects, so the finally block in accept does
        // not create another instance once ConnectNamedPipe returns.
        m_stopped = true;
        LOGGER.debug("Interrupting the pipe server transport.");
        /**
         * The thread is blocked on ConnectNamedPipe which not interruptible.
         * 
         * <p>
         * XXX: Ideally, we should ConfigureNamedPipe() with PIPE_NOWAIT, call ConnectNamedPipe and peek by calling PeekNamedPipe()
         * . However, we can open the pipe from a temporary client. This unblocks ConnectNamedPipe and the pipe is closed
         * subsequently.
         */
        WinNT.HANDLE tempClientHandle = KERNEL_32.CreateFile(m_transportName, WinNT.GENERIC_READ | WinNT.GENERIC_WRITE,
                0, null, WinNT.OPEN_EXISTING, 0, null);

        closeNamedPipe(tempClientHandle);
        // The blocked accept has the stop flag set by now, so no replacement instance follows this
        // close.
        closeNamedPipe(takePipeHandle());
    }

    /**
     * Create a named pipe instance.
     * <p>
     * A server listening on a Named Pipe generally requires a valid handle to an instance for ConnectNamedPipe.
     * 
     * @throws TTransportException
     *           if CreateNamedPipe fails to create a valid handle.
     */
    private synchronized void createNamedPipe() throws TTransportException {
        // Once stopped, this returns without touching m_pipeHandle, so a later accept would find
        // no usable handle.
        if (m_stopped) {
            LOGGER.debug("Server is stopped. Skip creating new pipe instance.");
            return;
        }
        // 262147: PIPE_ACCESS_DUPLEX | WRITE_DAC; 8: PIPE_REJECT_REMOTE_CLIENTS; 255: PIPE_UNLIMITED_INSTANCES
        m_pipeHandle = KERNEL_32.CreateNamedPipe(m_transportName, 262147, 8, 255, DEFAULT_BUFFER_SIZE, DEFAULT_BUFFER_SIZE,
                0, null);
        /**
         * Cache the error code in case of failure.
         */
        int errorCode = Native.getLastError();
        if (m_pipeHandle == WinBase.INVALID_HANDLE_VALUE || m_pipeHandle == null) {
            LOGGER.warn("Null or invalid handle during open operation on named pipe: {}. Error code: {}", m_transportName,
                    errorCode);
            // m_pipeHandle keeps the invalid or null value after this throw.
            throw new TTransportException("Error creating named pipe. Error code: " + errorCode);
        }
    }

    /**
     * Call ConnectNamedPipe. The method blocks until client connects. If the pipe already has client connected then the last
     * error is ERROR_PIPE_CONNECTED.
     * 
     * @throws TTransportException
     */
    private void connectNamedPipe() throws TTransportException {
        LOGGER.info("Awaiting client connection on {}, handle {}.", m_transportName, m_pipeHandle);
        // A null overlapped argument makes this a synchronous call. It blocks until a client opens
        // the pipe.
        boolean connected = KERNEL_32.ConnectNamedPipe(m_pipeHandle, null);
        /**
         * Cache the error. GetLastError function can be affected by other calls.
         */
        int errorCode = Native.getLastError();
        // ERROR_PIPE_CONNECTED means a client opened the pipe between CreateNamedPipe and this
        // call. That instance is usable, so it counts as success.
        if (!connected && errorCode != WinError.ERROR_PIPE_CONNECTED) {
            LOGGER.warn("Error {} during connect operation on named pipe {}, handle {}.", errorCode, m_transportName,
                    m_pipeHandle);
            throw new TTransportException("Error while connecting named pipe. Error code: " + errorCode);
        }
        LOGGER.trace("Pipe client connected on handle {}. Handing off to worker thread for processing.", m_pipeHandle);
    }

    /**
     * Invokes CloseHandle native call. The method fails quietly for invalid handles.
     * 
     * @param pipeHandle
     *          is closed
     */
    private void closeNamedPipe(WinNT.HANDLE pipeHandle) {
        LOGGER.trace("Closing named pipe handle {}.", pipeHandle);
        // The CloseHandle result is ignored, so closing an invalid or already-closed handle does
        // not throw.
        KERNEL_32.CloseHandle(pipeHandle);
    }

    private synchronized WinNT.HANDLE takePipeHandle() {
        WinNT.HANDLE handle = m_pipeHandle;
        m_pipeHandle = null;
        return handle;
    }

    /**
     * Add an access entry for Everyone to the pipe's DACL so that other processes are allowed to connect.
     * 
     * @throws TTransportException
     *           if any of the native call fails or returns error
     */
    protected void setTransportWorldAccessible() throws TTransportException {
        // This changes only the instance currently in m_pipeHandle, so call it after listen.
        // Instances created later by accept get the default DACL.
        PointerByReference ppDacl = new PointerByReference();
        // 6: SE_KERNEL_OBJECT
        int result = ADVAPI_32.GetSecurityInfo(m_pipeHandle, 6, WinNT.DACL_SECURITY_INFORMATION, null, null, ppDacl, null,
                null);
        if (result != WinError.ERROR_SUCCESS) {
            throw new TTransportException("Error calling GetSecurityInfo()", new Win32Exception(result));
        }

        // The DACL from GetSecurityInfo is the base for the merge. SetEntriesInAcl leaves it
        // unchanged and builds a new ACL from it.
        WinNT.ACL existingAcl = new WinNT.ACL(ppDacl.getPointer().getPointer(0));
        // Add new entry to allow everyone access
        AccCtrlExt.EXPLICIT_ACCESS[] access = (AccCtrlExt.EXPLICIT_ACCESS[]) new AccCtrlExt.EXPLICIT_ACCESS().toArray(1);
        // SYNCHRONIZE | READ_CONTROL | FILE_READ_DATA | FILE_WRITE_DATA | FILE_READ_EA | FILE_WRITE_EA
        // | FILE_READ_ATTRIBUTES | FILE_WRITE_ATTRIBUTES
        final int perms = 1180059;
        // 1: GRANT_ACCESS
        access[0].grfAccessMode = 1;
        access[0].grfAccessPermissions = new WinDef.DWORD(perms);
        // no inheritance
        access[0].grfInheritance = new WinDef.DWORD(0L);

        access[0].Trustee = new AccCtrlExt.TRUSTEE();
        // A single trustee, so no multiple-trustee chain.
        access[0].Trustee.pMultipleTrustee = Pointer.NULL;
        // NO_MULTIPLE_TRUSTEE
        access[0].Trustee.MultipleTrusteeOperation = 0;
        // TRUSTEE_IS_SID
        access[0].Trustee.TrusteeForm = 0;
        // TRUSTEE_IS_WELL_KNOWN_GROUP
        access[0].Trustee.TrusteeType = 5;

        // Add ACL for Everyone (well known Sid S-1-1-0).
        WinNT.PSIDByReference pPSID = new WinNT.PSIDByReference();
        final String sidString = "S-1-1-0";
        if (!ADVAPI_32.ConvertStringSidToSid(sidString, pPSID)) {
            throw new TTransportException("Error calling ConvertStringSidToSid", new Win32Exception(Native.getLastError()));
        }
        try {
            // The SID must stay valid until SetEntriesInAcl copies it. It is freed only in the
            // outer finally.
            access[0].Trustee.ptstrName = pPSID.getValue().getPointer();
            // Create a new ACL that merges the new ACE.
            WinNT.PACLByReference newAcl = new WinNT.PACLByReference();
            // On failure no new ACL exists, so the inner finally that frees it is never reached.
            result = ADVAPI_32.SetEntriesInAcl(access.length, access, existingAcl, newAcl);
            if (result != WinError.ERROR_SUCCESS) {
                throw new TTransportException("Error calling SetEntriesInAcl", new Win32Exception(result));
            }
            try {
                result = ADVAPI_32.SetSecurityInfo(m_pipeHandle, 6, WinNT.DACL_SECURITY_INFORMATION, null, null,
                        newAcl.getValue().getPointer(), null);
                if (result != WinError.ERROR_SUCCESS) {
                    throw new TTransportException("Error calling SetSecurityInfo.", new Win32Exception(result));
                }
            } finally {
                // SetEntriesInAcl allocates the merged ACL with LocalAlloc, so LocalFree releases
                // it once SetSecurityInfo has applied it.
                KERNEL_32.LocalFree(newAcl.getValue().getPointer());
            }
        } finally {
            // ConvertStringSidToSid allocates the SID with LocalAlloc. It is freed even when a
            // later call throws.
            KERNEL_32.LocalFree(pPSID.getValue().getPointer());
        }

    }
}
