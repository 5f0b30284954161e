/*
 * Static lookups into the engine's connection registry, keyed by a database class name. Each one
 * forwards to NativeApiJNI and returns its result unchanged. The pointer and delete members follow
 * the other proxies, but all five lookups are static and need no instance.
 */
package com.elverel.nativeapi.dll;

import java.util.List;

/**
 * Proxy of the viz engine's native ConnectRegistryHelpers; its methods call the engine through NativeApiJNI.
 */
public class ConnectRegistryHelpers {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public ConnectRegistryHelpers(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ConnectRegistryHelpers obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NativeApiJNI.delete_ConnectRegistryHelpers(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Returns a raw List whose elements the native layer chooses.
   */
  public static List GetAllowedAuthenticationChanges(String dbClass) {
    return NativeApiJNI.ConnectRegistryHelpers_GetAllowedAuthenticationChanges(dbClass);
  }

  /**
   * This lookup and GetFriendlyDataSourceName each take a second key along with the class: an
   * authentication mode here, a language there.
   */
  public static String GetFriendlyAuthenticationName(String dbClass, String authMode) {
    return NativeApiJNI.ConnectRegistryHelpers_GetFriendlyAuthenticationName(dbClass, authMode);
  }

  public static String GetFriendlyDataSourceName(String dbClass, String language) {
    return NativeApiJNI.ConnectRegistryHelpers_GetFriendlyDataSourceName(dbClass, language);
  }

  /**
   * The default port comes back as a String, not as a number.
   */
  public static String GetDefaultDataSourcePortNumber(String dbClass) {
    return NativeApiJNI.ConnectRegistryHelpers_GetDefaultDataSourcePortNumber(dbClass);
  }

  public static boolean IsExtractOnlyDataConnection(String dbClass) {
    return NativeApiJNI.ConnectRegistryHelpers_IsExtractOnlyDataConnection(dbClass);
  }
}
