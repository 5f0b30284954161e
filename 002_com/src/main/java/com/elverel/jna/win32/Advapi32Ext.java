package com.elverel.jna.win32;

import com.sun.jna.Native;
import com.sun.jna.platform.win32.Advapi32;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.platform.win32.Winsvc;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.win32.W32APIOptions;

/**
 * The advapi32 calls that the services use beyond JNA's {@link Advapi32} (service configuration,
 * named pipe impersonation, ACL entries), with the wide-character (W) forms of the functions.
 */
public interface Advapi32Ext extends Advapi32 {

    Advapi32Ext INSTANCE = Native.load("advapi32", Advapi32Ext.class, W32APIOptions.DEFAULT_OPTIONS);

    /** Changes a service's configuration; a null string or SERVICE_NO_CHANGE keeps the current value. */
    boolean ChangeServiceConfig(Winsvc.SC_HANDLE hService, int dwServiceType, int dwStartType,
            int dwErrorControl, String lpBinaryPathName, String lpLoadOrderGroup, IntByReference lpdwTagId,
            String lpDependencies, String lpServiceStartName, String lpPassword, String lpDisplayName);

    /**
     * Reads a service's configuration. With a null or too small buffer it fails with
     * ERROR_INSUFFICIENT_BUFFER and sets pcbBytesNeeded.
     */
    boolean QueryServiceConfig(Winsvc.SC_HANDLE hService, WinsvcExt.QUERY_SERVICE_CONFIG lpServiceConfig,
            int cbBufSize, IntByReference pcbBytesNeeded);

    /** Makes the calling thread act as the client at the other end of the named pipe. */
    boolean ImpersonateNamedPipeClient(WinNT.HANDLE hNamedPipe);

    /** Builds a new ACL from an existing one and the given entries; returns a Win32 error code. */
    int SetEntriesInAcl(int cCountOfExplicitEntries, AccCtrlExt.EXPLICIT_ACCESS[] pListOfExplicitEntries,
            WinNT.ACL OldAcl, WinNT.PACLByReference NewAcl);
}
