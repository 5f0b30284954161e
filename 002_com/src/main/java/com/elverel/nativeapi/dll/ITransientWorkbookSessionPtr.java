/*
 * Configures a native workbook session through setters for the name, base URL, data source filter
 * and several connection and extract flags, then reads back its id, errors and warnings. Each
 * setter pushes its value straight into the native session, with nothing stored in Java. Error and
 * warning lists come back as owning proxies, and the elements of the error list are non-owning
 * views.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native ITransientWorkbookSessionPtr; its methods call the engine through NativeApiJNI.
 */
public class ITransientWorkbookSessionPtr {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public ITransientWorkbookSessionPtr(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ITransientWorkbookSessionPtr obj) {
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
        NativeApiJNI.delete_ITransientWorkbookSessionPtr(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The value takes effect on the native side only, and this class has no getter to read it back.
   */
  public void SetWorkbookName(String name) {
    NativeApiJNI.ITransientWorkbookSessionPtr_SetWorkbookName(swigCPtr, this, name);
  }

  public void SetBaseUrl(String url) {
    NativeApiJNI.ITransientWorkbookSessionPtr_SetBaseUrl(swigCPtr, this, url);
  }

  public void SetSkipExtractValidation(boolean skip) {
    NativeApiJNI.ITransientWorkbookSessionPtr_SetSkipExtractValidation(swigCPtr, this, skip);
  }

  public void SetSkipNonHyperConnections(boolean skip) {
    NativeApiJNI.ITransientWorkbookSessionPtr_SetSkipNonHyperConnections(swigCPtr, this, skip);
  }

  public void SetDatasourceFilter(String filter) {
    NativeApiJNI.ITransientWorkbookSessionPtr_SetDatasourceFilter(swigCPtr, this, filter);
  }

  public void SetLazyConnectionsEnabled(boolean enabled) {
    NativeApiJNI.ITransientWorkbookSessionPtr_SetLazyConnectionsEnabled(swigCPtr, this, enabled);
  }

  public void SetLoadingDataSourceWithLazyConnections(boolean enabled) {
    NativeApiJNI.ITransientWorkbookSessionPtr_SetLoadingDataSourceWithLazyConnections(swigCPtr, this, enabled);
  }

  public void SetSkipLiveConnections(boolean skip) {
    NativeApiJNI.ITransientWorkbookSessionPtr_SetSkipLiveConnections(swigCPtr, this, skip);
  }

  public void SetApplyCustomizedView(boolean apply) {
    NativeApiJNI.ITransientWorkbookSessionPtr_SetApplyCustomizedView(swigCPtr, this, apply);
  }

  public String GetSessionId() {
    return NativeApiJNI.ITransientWorkbookSessionPtr_GetSessionId(swigCPtr, this);
  }

  /**
   * Each call wraps the result in a new owning proxy, so each returned list is freed on its own
   * delete. Elements read through get hold no reference back to the list, so nothing on the Java
   * side keeps the list alive while they are in use.
   */
  public DetailedErrorMsgList GetErrors() {
    long cPtr = NativeApiJNI.ITransientWorkbookSessionPtr_GetErrors(swigCPtr, this);
    return (cPtr == 0) ? null : new DetailedErrorMsgList(cPtr, true);
  }

  /**
   * Warnings follow the same ownership as errors: each call returns an owning proxy, or null when
   * the engine returns 0.
   */
  public WarningMsgList GetWarnings() {
    long cPtr = NativeApiJNI.ITransientWorkbookSessionPtr_GetWarnings(swigCPtr, this);
    return (cPtr == 0) ? null : new WarningMsgList(cPtr, true);
  }
}
