/*
 * Each session method forwards to the native session held by this shared pointer, passing swigCPtr
 * and the wrapper itself. Together they cover loading workbooks and data sources, keychain
 * handling, layout, export, sheet attributes and publishing state, and saving files. Returned
 * objects follow two patterns: results such as ComputeView, DoExport, EnsureLayout,
 * GetResourceLimits and SaveDataSourceFileForPublishing are owning wrappers freed by delete or
 * finalize, while GetBuilderVars, GetViewReference, GetLayoutReference and GetServerTempFileOwner
 * return borrowed wrappers whose delete frees nothing.
 */
package com.elverel.nativeapi.dll;

import java.math.BigInteger;
import java.util.List;

/**
 * Shared pointer to a native viz session. Its methods run on the session the pointer holds.
 */
public class VQLSessionPtr {
  /**
   * Address of the native shared pointer; 0 after delete or when this wrapper holds nothing.
   */
  private transient long swigCPtr;
  /**
   * True when delete must release the native shared pointer; false for borrowed pointers.
   */
  protected transient boolean swigCMemOwn;

  /**
   * With cMemoryOwn true, delete or finalize releases the native pointer; with false, they only
   * zero swigCPtr.
   */
  public VQLSessionPtr(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(VQLSessionPtr obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Runs delete when the collector reclaims the wrapper, so an owned pointer that was not deleted
   * explicitly is released at that point.
   */
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Releases an owned native pointer at most once, then zeroes swigCPtr; methods called afterwards
   * pass 0 to the engine.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NativeApiJNI.delete_VQLSessionPtr(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Returns an owning ITransientWorkbookSessionPtr, or null when the native side returns a zero
   * pointer.
   */
  public ITransientWorkbookSessionPtr AsTransientSession() {
    long cPtr = NativeApiJNI.VQLSessionPtr_AsTransientSession(swigCPtr, this);
    return (cPtr == 0) ? null : new ITransientWorkbookSessionPtr(cPtr, true);
  }

  public void CloneSharedData() {
    NativeApiJNI.VQLSessionPtr_CloneSharedData(swigCPtr, this);
  }

  public boolean AreServerMementosModified(String sheetName) {
    return NativeApiJNI.VQLSessionPtr_AreServerMementosModified(swigCPtr, this, sheetName);
  }

  /**
   * storageAvailable is a BigInteger rather than a long, so values above Long.MAX_VALUE can be
   * passed.
   */
  public void CheckPublicUserQuota(String twbxPath, int rowLimit, BigInteger storageAvailable, boolean a4) {
    NativeApiJNI.VQLSessionPtr_CheckPublicUserQuota(swigCPtr, this, twbxPath, rowLimit, storageAvailable, a4);
  }

  /**
   * Three flags go to the native call unchanged; the resulting vector is owning, so each call's
   * result needs delete or finalize.
   */
  public PublishedViewVector ComputeView(boolean isUserSpecific, boolean generateThumbnailAsUser, boolean generateThumbnails) {
    long cPtr = NativeApiJNI.VQLSessionPtr_ComputeView(swigCPtr, this, isUserSpecific, generateThumbnailAsUser, generateThumbnails);
    return (cPtr == 0) ? null : new PublishedViewVector(cPtr, true);
  }

  public String ConfigureForView(ConfigureForViewParams params) {
    return NativeApiJNI.VQLSessionPtr_ConfigureForView(swigCPtr, this, ConfigureForViewParams.getCPtr(params), params);
  }

  /**
   * The vector of connection tables goes by pointer, with null sent as 0, and the result comes
   * back as a string.
   */
  public String CreateMappingKeychainFromFile(String file, StringOptionTableVector connections) {
    return NativeApiJNI.VQLSessionPtr_CreateMappingKeychainFromFile(swigCPtr, this, file, StringOptionTableVector.getCPtr(connections), connections);
  }

  public DoExportResult DoExport(DoExportParams params) {
    long cPtr = NativeApiJNI.VQLSessionPtr_DoExport(swigCPtr, this, DoExportParams.getCPtr(params), params);
    return (cPtr == 0) ? null : new DoExportResult(cPtr, true);
  }

  /**
   * Width and height are passed as given, unlike DoExportThumbnail, which takes only sheet, path
   * and pixel ratio.
   */
  public void DoExportSnapshot(String sheetName, String path, float pixelRatio, int width, int height) {
    NativeApiJNI.VQLSessionPtr_DoExportSnapshot(swigCPtr, this, sheetName, path, pixelRatio, width, height);
  }

  public void DoExportThumbnail(String sheetName, String path, float pixelRatio) {
    NativeApiJNI.VQLSessionPtr_DoExportThumbnail(swigCPtr, this, sheetName, path, pixelRatio);
  }

  /**
   * Owning result, or null for a zero pointer; EnsureLayoutExists below returns a string instead
   * of a wrapper.
   */
  public EnsureLayoutResults EnsureLayout(String sheetName) {
    long cPtr = NativeApiJNI.VQLSessionPtr_EnsureLayout(swigCPtr, this, sheetName);
    return (cPtr == 0) ? null : new EnsureLayoutResults(cPtr, true);
  }

  public String EnsureLayoutExists(String sheetName) {
    return NativeApiJNI.VQLSessionPtr_EnsureLayoutExists(swigCPtr, this, sheetName);
  }

  /**
   * keychainVersion is a Java long, the same type GetKeychainVersion returns.
   */
  public void FixUpKeychain(String completeKeychain, String strippedKeychain, long keychainVersion) {
    NativeApiJNI.VQLSessionPtr_FixUpKeychain(swigCPtr, this, completeKeychain, strippedKeychain, keychainVersion);
  }

  public void ForceLoadWorkbook() {
    NativeApiJNI.VQLSessionPtr_ForceLoadWorkbook(swigCPtr, this);
  }

  public String GetActiveSheetName() {
    return NativeApiJNI.VQLSessionPtr_GetActiveSheetName(swigCPtr, this);
  }

  /**
   * Borrowed wrapper: delete on it only zeroes its pointer, and the native data stays on the
   * native side.
   */
  public BuilderVars GetBuilderVars() {
    long cPtr = NativeApiJNI.VQLSessionPtr_GetBuilderVars(swigCPtr, this);
    return (cPtr == 0) ? null : new BuilderVars(cPtr, false);
  }

  public String GetCurrentKeychainLazy() {
    return NativeApiJNI.VQLSessionPtr_GetCurrentKeychainLazy(swigCPtr, this);
  }

  public long GetKeychainVersion() {
    return NativeApiJNI.VQLSessionPtr_GetKeychainVersion(swigCPtr, this);
  }

  public String GetLastAdminViewSheetLink() {
    return NativeApiJNI.VQLSessionPtr_GetLastAdminViewSheetLink(swigCPtr, this);
  }

  public int GetCurrentDeviceType() {
    return NativeApiJNI.VQLSessionPtr_GetCurrentDeviceType(swigCPtr, this);
  }

  /**
   * Returns a non-owning IWorksheetImage, or null for a zero pointer;
   * SharedUtil.GetMenuCommandsJson takes this type together with a session.
   */
  public IWorksheetImage GetViewReference(String sheetName) {
    long cPtr = NativeApiJNI.VQLSessionPtr_GetViewReference(swigCPtr, this, sheetName);
    return (cPtr == 0) ? null : new IWorksheetImage(cPtr, false);
  }

  public String SaveSharedViews() {
    return NativeApiJNI.VQLSessionPtr_SaveSharedViews(swigCPtr, this);
  }

  public void SetCapabilities(int capabilities) {
    NativeApiJNI.VQLSessionPtr_SetCapabilities(swigCPtr, this, capabilities);
  }

  /**
   * Non-owning like GetViewReference, but looked up by layout id and returning an IDashboardImage.
   */
  public IDashboardImage GetLayoutReference(String layoutId) {
    long cPtr = NativeApiJNI.VQLSessionPtr_GetLayoutReference(swigCPtr, this, layoutId);
    return (cPtr == 0) ? null : new IDashboardImage(cPtr, false);
  }

  /**
   * dataSources goes by pointer, with null sent as 0, and the keychain comes back as a string.
   */
  public String GetPersistableKeychain(boolean a1, int userId, TStringVector dataSources) {
    return NativeApiJNI.VQLSessionPtr_GetPersistableKeychain(swigCPtr, this, a1, userId, TStringVector.getCPtr(dataSources), dataSources);
  }

  /**
   * Returns a raw List built on the native side, not a TStringVector.
   */
  public List GetReferencedDataSourceCaptions(String sheetName) {
    return NativeApiJNI.VQLSessionPtr_GetReferencedDataSourceCaptions(swigCPtr, this, sheetName);
  }

  /**
   * Owning result released by delete or finalize; null for a zero pointer.
   */
  public ResourceLimits GetResourceLimits() {
    long cPtr = NativeApiJNI.VQLSessionPtr_GetResourceLimits(swigCPtr, this);
    return (cPtr == 0) ? null : new ResourceLimits(cPtr, true);
  }

  /**
   * Borrowed owner: deleting it frees nothing, whereas each ServerTempFilePtr it hands out owns
   * its native object.
   */
  public ServerTempFileOwner GetServerTempFileOwner() {
    long cPtr = NativeApiJNI.VQLSessionPtr_GetServerTempFileOwner(swigCPtr, this);
    return (cPtr == 0) ? null : new ServerTempFileOwner(cPtr, false);
  }

  public String GetSheetAttribute(String sheetName, String key) {
    return NativeApiJNI.VQLSessionPtr_GetSheetAttribute(swigCPtr, this, sheetName, key);
  }

  public boolean IsLazyConnectionEnabled() {
    return NativeApiJNI.VQLSessionPtr_IsLazyConnectionEnabled(swigCPtr, this);
  }

  public boolean IsSheetNew(String sheetName) {
    return NativeApiJNI.VQLSessionPtr_IsSheetNew(swigCPtr, this, sheetName);
  }

  public boolean IsSheetPublished(String sheetName) {
    return NativeApiJNI.VQLSessionPtr_IsSheetPublished(swigCPtr, this, sheetName);
  }

  public boolean IsUsingPrivateSessionData() {
    return NativeApiJNI.VQLSessionPtr_IsUsingPrivateSessionData(swigCPtr, this);
  }

  public void LoadWorkbookFromFile(String path, String keychain) {
    NativeApiJNI.VQLSessionPtr_LoadWorkbookFromFile(swigCPtr, this, path, keychain);
  }

  public void NewDataSourceFromDataServer(String name, String repositoryUrl) {
    NativeApiJNI.VQLSessionPtr_NewDataSourceFromDataServer(swigCPtr, this, name, repositoryUrl);
  }

  public void NewDatasourceFromFile(String name, String path, String keychain) {
    NativeApiJNI.VQLSessionPtr_NewDatasourceFromFile(swigCPtr, this, name, path, keychain);
  }

  public String NewSheet() {
    return NativeApiJNI.VQLSessionPtr_NewSheet(swigCPtr, this);
  }

  public void RefreshCachedData(long delta, boolean a2, int freshnessMinutes) {
    NativeApiJNI.VQLSessionPtr_RefreshCachedData(swigCPtr, this, delta, a2, freshnessMinutes);
  }

  public void ResetDataSource(String dataSourceName) {
    NativeApiJNI.VQLSessionPtr_ResetDataSource(swigCPtr, this, dataSourceName);
  }

  public void ResetQueryCacheTimestamp() {
    NativeApiJNI.VQLSessionPtr_ResetQueryCacheTimestamp(swigCPtr, this);
  }

  public String SaveCustomizedView(String layoutId) {
    return NativeApiJNI.VQLSessionPtr_SaveCustomizedView(swigCPtr, this, layoutId);
  }

  public void SaveDataSourceFile(String path, String name, int flags) {
    NativeApiJNI.VQLSessionPtr_SaveDataSourceFile(swigCPtr, this, path, name, flags);
  }

  /**
   * Returns an owning pair wrapper, or null for a zero pointer.
   */
  public DataSourceFileInfoPair SaveDataSourceFileForPublishing(String path, String dataSourceName) {
    long cPtr = NativeApiJNI.VQLSessionPtr_SaveDataSourceFileForPublishing(swigCPtr, this, path, dataSourceName);
    return (cPtr == 0) ? null : new DataSourceFileInfoPair(cPtr, true);
  }

  public void SaveWorkbookFile(String path, int flags) {
    NativeApiJNI.VQLSessionPtr_SaveWorkbookFile(swigCPtr, this, path, flags);
  }

  /**
   * Takes the same three arguments as SetCurrentKeychainLazy; both vectors go by pointer, with
   * null sent as 0.
   */
  public void SetCurrentKeychainAndRecreateData(String keychain, TStringVector connectionIds, TStringVector passwords) {
    NativeApiJNI.VQLSessionPtr_SetCurrentKeychainAndRecreateData(swigCPtr, this, keychain, TStringVector.getCPtr(connectionIds), connectionIds, TStringVector.getCPtr(passwords), passwords);
  }

  public void SetCurrentKeychainLazy(String keychain, TStringVector connectionIds, TStringVector passwords) {
    NativeApiJNI.VQLSessionPtr_SetCurrentKeychainLazy(swigCPtr, this, keychain, TStringVector.getCPtr(connectionIds), connectionIds, TStringVector.getCPtr(passwords), passwords);
  }

  public void SetKeychainForMatching(String keychain) {
    NativeApiJNI.VQLSessionPtr_SetKeychainForMatching(swigCPtr, this, keychain);
  }

  /**
   * The sheet names arrive as a TStringVector passed by pointer.
   */
  public void SetSessionSheetsPublished(TStringVector sheetNames) {
    NativeApiJNI.VQLSessionPtr_SetSessionSheetsPublished(swigCPtr, this, TStringVector.getCPtr(sheetNames), sheetNames);
  }

  public void SetSheetAttribute(String sheetName, String key, String value) {
    NativeApiJNI.VQLSessionPtr_SetSheetAttribute(swigCPtr, this, sheetName, key, value);
  }

  public void SetSheetNameForPublishedWorksheet(String sheetName) {
    NativeApiJNI.VQLSessionPtr_SetSheetNameForPublishedWorksheet(swigCPtr, this, sheetName);
  }

  public void SetTdeScanOnce(boolean scanOnce) {
    NativeApiJNI.VQLSessionPtr_SetTdeScanOnce(swigCPtr, this, scanOnce);
  }

  public boolean ShouldKeepOnClearSession() {
    return NativeApiJNI.VQLSessionPtr_ShouldKeepOnClearSession(swigCPtr, this);
  }

  public void WriteThumbnail(String path, String sheetId) {
    NativeApiJNI.VQLSessionPtr_WriteThumbnail(swigCPtr, this, path, sheetId);
  }

  /**
   * contentVersion is a Java long passed unchanged, along with the saved path and the update time
   * string.
   */
  public void HandleWorkbookSaved(String twbPath, String updatedAt, long contentVersion) {
    NativeApiJNI.VQLSessionPtr_HandleWorkbookSaved(swigCPtr, this, twbPath, updatedAt, contentVersion);
  }
}
