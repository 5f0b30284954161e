package com.elverel.security.windows;

import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinBase;
import com.sun.jna.platform.win32.WinNT;

/**
 * A Windows handle closed at the end of a try-with-resources block. A null or invalid handle is
 * not closed.
 */
public class AutoCloseableHandle implements AutoCloseable {
    private final WinNT.HANDLE m_handle;

    public AutoCloseableHandle(WinNT.HANDLE handle) {
        m_handle = handle;
    }

    public WinNT.HANDLE getHandle() {
        return m_handle;
    }

    @Override
    public void close() {
        if (m_handle != null && !WinBase.INVALID_HANDLE_VALUE.equals(m_handle) && m_handle.getPointer() != null) {
            Kernel32.INSTANCE.CloseHandle(m_handle);
        }
    }
}
