/*
 * Wraps Windows service control manager calls made through JNA and Advapi32Ext. openServiceManager
 * opens the manager handle, and openService or openServiceHandle open a named service against it.
 * AutoClosableServiceHandle lets callers release handles with try-with-resources and rejects use
 * after close. isServiceInstalled probes a service by opening and immediately closing it. Each
 * failing open reads Native.getLastError and throws Win32Exception.
 */
package com.elverel.service;

import com.sun.jna.Native;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.Winsvc;
import com.elverel.jna.win32.Advapi32Ext;

public class WindowsServiceControl {

  /**
   * The two OpenService error codes that isServiceInstalled reports as not installed instead of
   * rethrowing.
   */
  public static final int ERROR_INVALID_NAME = 123;
  public static final int ERROR_SERVICE_DOES_NOT_EXIST = 1060;

  /**
   * Holds one handle and releases it at most once; a null handle is refused at construction.
   */
  public static class AutoClosableServiceHandle implements AutoCloseable {

    private Winsvc.SC_HANDLE m_handle;

    public AutoClosableServiceHandle(Winsvc.SC_HANDLE handle) {
      if (handle == null) {
        throw new IllegalArgumentException("handle is null.");
      } else {
        m_handle = handle;
      }
    }

    public Winsvc.SC_HANDLE getHandle() {
      if (m_handle == null) {
        throw new IllegalStateException("handle is already closed.");
      }
      return m_handle;
    }

    /**
     * Nulling the field after the first close makes later close calls no-ops and makes getHandle
     * throw IllegalStateException.
     */
    public void close() {
      if (m_handle != null) {
        Advapi32Ext.INSTANCE.CloseServiceHandle(m_handle);
        m_handle = null;
      }
    }
  }

  public static AutoClosableServiceHandle openServiceManager(int access) {
    // Null machine and database names open the local machine's active service database.
    Winsvc.SC_HANDLE handle = Advapi32Ext.INSTANCE.OpenSCManager(null, null, access);
    if (handle == null) {
      // The last error is read directly after the failed call so that it describes that call.
      throw new Win32Exception(Native.getLastError());
    }
    return new AutoClosableServiceHandle(handle);
  }

  /**
   * Unlike openServiceHandle, the returned handle is wrapped, so the caller can close it with
   * try-with-resources.
   */
  public static AutoClosableServiceHandle openService(final AutoClosableServiceHandle serviceManager, String serviceName,
                                                      int access) {
    if (serviceManager == null) {
      throw new IllegalArgumentException("serviceManager is null.");
    }

    Winsvc.SC_HANDLE handle = openServiceHandle(serviceManager, serviceName, access);
    return new AutoClosableServiceHandle(handle);
  }

  /**
   * Returns the raw handle, and the caller must pass it to CloseServiceHandle itself.
   */
  public static Winsvc.SC_HANDLE openServiceHandle(final AutoClosableServiceHandle serviceManager, String serviceName,
                                                   int access) {
    if (serviceManager == null) {
      throw new IllegalArgumentException("serviceManager is null.");
    }

    Winsvc.SC_HANDLE handle = Advapi32Ext.INSTANCE.OpenService(serviceManager.getHandle(), serviceName, access);
    if (handle == null) {
      throw new Win32Exception(Native.getLastError());
    }

    return handle;
  }

  public static boolean isServiceInstalled(final AutoClosableServiceHandle serviceManager, String serviceName,
                                           int access) {
    if (serviceManager == null) {
      throw new IllegalArgumentException("serviceManager is null.");
    }
    // The handle is closed right away because only its existence matters; an access right the
    // caller cannot hold surfaces as an error.
    Winsvc.SC_HANDLE handle = Advapi32Ext.INSTANCE.OpenService(serviceManager.getHandle(), serviceName, access);
    if (handle != null) {
      Advapi32Ext.INSTANCE.CloseServiceHandle(handle);
      return true;
    } else {
      int error = Native.getLastError();
      // Only the two listed codes mean false; any other error, such as a refused access right, is
      // rethrown.
      if (error != ERROR_INVALID_NAME && error != ERROR_SERVICE_DOES_NOT_EXIST) {
        throw new Win32Exception(error);
      }
    }
    return false;
  }
}
