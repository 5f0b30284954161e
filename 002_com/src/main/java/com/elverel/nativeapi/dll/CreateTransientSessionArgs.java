/*
 * Builds the native argument object for creating a transient session. The no-argument constructor
 * allocates it and owns it, and each setter writes one field straight into native memory via
 * NativeApiJNI. Setters cover user, site, locale and language with their defaults, workbook,
 * session groups and flags, resource limits and time zone. The filled object is handed on by its
 * pointer and freed by delete or finalize.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native CreateTransientSessionArgs; its methods call the engine through NativeApiJNI.
 */
public class CreateTransientSessionArgs {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public CreateTransientSessionArgs(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(CreateTransientSessionArgs obj) {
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
        NativeApiJNI.delete_CreateTransientSessionArgs(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Creates and owns the native object, so delete or finalize frees it.
   */
  public CreateTransientSessionArgs() {
    this(NativeApiJNI.new_CreateTransientSessionArgs(), true);
  }

  public void SetUsePrivateProtocolPools(boolean value) {
    NativeApiJNI.CreateTransientSessionArgs_SetUsePrivateProtocolPools(swigCPtr, this, value);
  }

  /**
   * ResourceLimits and StringOptionTable arguments travel as their native pointer, 0 for null,
   * together with the Java object.
   */
  public void SetResourceLimits(ResourceLimits value) {
    NativeApiJNI.CreateTransientSessionArgs_SetResourceLimits(swigCPtr, this, ResourceLimits.getCPtr(value), value);
  }

  public void SetUserName(String value) {
    NativeApiJNI.CreateTransientSessionArgs_SetUserName(swigCPtr, this, value);
  }

  public void SetFriendlyName(String value) {
    NativeApiJNI.CreateTransientSessionArgs_SetFriendlyName(swigCPtr, this, value);
  }

  /**
   * User and site each come as an int id and a LUID string, set by separate calls; nothing here
   * checks that the two agree.
   */
  public void SetUserId(int value) {
    NativeApiJNI.CreateTransientSessionArgs_SetUserId(swigCPtr, this, value);
  }

  public void SetUserLuid(String value) {
    NativeApiJNI.CreateTransientSessionArgs_SetUserLuid(swigCPtr, this, value);
  }

  public void SetSiteId(int value) {
    NativeApiJNI.CreateTransientSessionArgs_SetSiteId(swigCPtr, this, value);
  }

  public void SetSiteLuid(String value) {
    NativeApiJNI.CreateTransientSessionArgs_SetSiteLuid(swigCPtr, this, value);
  }

  public void SetSiteName(String value) {
    NativeApiJNI.CreateTransientSessionArgs_SetSiteName(swigCPtr, this, value);
  }

  public void SetSiteNamespaceUrl(String value) {
    NativeApiJNI.CreateTransientSessionArgs_SetSiteNamespaceUrl(swigCPtr, this, value);
  }

  public void SetSessionFlags(StringOptionTable value) {
    NativeApiJNI.CreateTransientSessionArgs_SetSessionFlags(swigCPtr, this, StringOptionTable.getCPtr(value), value);
  }

  /**
   * Locale and language each have a default counterpart with its own setter; nothing here fills
   * one from the other.
   */
  public void SetLocale(String value) {
    NativeApiJNI.CreateTransientSessionArgs_SetLocale(swigCPtr, this, value);
  }

  public void SetDefaultLocale(String value) {
    NativeApiJNI.CreateTransientSessionArgs_SetDefaultLocale(swigCPtr, this, value);
  }

  public void SetLanguage(String value) {
    NativeApiJNI.CreateTransientSessionArgs_SetLanguage(swigCPtr, this, value);
  }

  public void SetDefaultLanguage(String value) {
    NativeApiJNI.CreateTransientSessionArgs_SetDefaultLanguage(swigCPtr, this, value);
  }

  public void SetWorkbookLuid(String value) {
    NativeApiJNI.CreateTransientSessionArgs_SetWorkbookLuid(swigCPtr, this, value);
  }

  public void SetSessionGroups(String value) {
    NativeApiJNI.CreateTransientSessionArgs_SetSessionGroups(swigCPtr, this, value);
  }

  public void SetFullyQualifiedName(String value) {
    NativeApiJNI.CreateTransientSessionArgs_SetFullyQualifiedName(swigCPtr, this, value);
  }

  public void SetUserShortDomain(String value) {
    NativeApiJNI.CreateTransientSessionArgs_SetUserShortDomain(swigCPtr, this, value);
  }

  /**
   * The time zone is passed as a string, unparsed on the Java side.
   */
  public void SetTimeZone(String value) {
    NativeApiJNI.CreateTransientSessionArgs_SetTimeZone(swigCPtr, this, value);
  }
}
