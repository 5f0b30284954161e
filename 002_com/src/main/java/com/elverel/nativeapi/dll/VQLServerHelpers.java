/*
 * Static operations on workbook and data source files: writing output copies, editing on download,
 * editing connections and extract connections, designating custom OAuth connections, stripping
 * secure attributes and updating archive entries, plus a key check and a version comparison. Most
 * take an input path and an output path, and wrapper arguments become raw pointers through
 * getCPtr. All methods are static, so no instance pointer is used; the object form only carries
 * delete and finalize.
 */
package com.elverel.nativeapi.dll;

import java.util.List;

/**
 * Proxy of the viz engine's native VQLServerHelpers; its methods call the engine through NativeApiJNI.
 */
public class VQLServerHelpers {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public VQLServerHelpers(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(VQLServerHelpers obj) {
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
        NativeApiJNI.delete_VQLServerHelpers(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The three List arguments go to the native call as Java lists, not wrapped in TStringVector,
   * unlike DesignateCustomOAuth, which passes a TStringVector by pointer.
   */
  public static void OutputWorkbookFromFile(String twbPath, String outPath, String a3, String a4, String a5, String a6, String a7, String a8, List<String> a9, List<String> a10, List<String> a11) {
    NativeApiJNI.VQLServerHelpers_OutputWorkbookFromFile(twbPath, outPath, a3, a4, a5, a6, a7, a8, a9, a10, a11);
  }

  /**
   * Two overloads share this name; Java picks one by argument count, seven here and fifteen below,
   * and each maps to its own numbered native entry point.
   */
  public static void EditWorkbookOnDownloadFromFile(String twbPath, String outPath, String a3, String a4, String a5, boolean a6, String a7) {
    NativeApiJNI.VQLServerHelpers_EditWorkbookOnDownloadFromFile__SWIG_0(twbPath, outPath, a3, a4, a5, a6, a7);
  }

  public static void EditWorkbookOnDownloadFromFile(String twbPath, String outPath, String a3, String a4, String a5, String a6, String a7, String a8, String a9, String a10, boolean a11, String a12, List<String> a13, List<String> a14, List<String> a15) {
    NativeApiJNI.VQLServerHelpers_EditWorkbookOnDownloadFromFile__SWIG_1(twbPath, outPath, a3, a4, a5, a6, a7, a8, a9, a10, a11, a12, a13, a14, a15);
  }

  /**
   * Overloaded like EditWorkbookOnDownloadFromFile: the five-argument form calls the first native
   * variant and the eight-argument form calls the second.
   */
  public static void EditDatasourceOnDownloadFromFile(String tdsPath, String outPath, String a3, String a4, String a5) {
    NativeApiJNI.VQLServerHelpers_EditDatasourceOnDownloadFromFile__SWIG_0(tdsPath, outPath, a3, a4, a5);
  }

  public static void EditDatasourceOnDownloadFromFile(String tdsPath, String outPath, String a3, String a4, String a5, String a6, String a7, String a8) {
    NativeApiJNI.VQLServerHelpers_EditDatasourceOnDownloadFromFile__SWIG_1(tdsPath, outPath, a3, a4, a5, a6, a7, a8);
  }

  public static void OutputDataSourceFromFile(String tdsPath, String outPath, String a3, String a4, String a5, String a6, String a7, List<String> a8) {
    NativeApiJNI.VQLServerHelpers_OutputDataSourceFromFile(tdsPath, outPath, a3, a4, a5, a6, a7, a8);
  }

  public static void EditConnectionsFromFile(String inputPath, String outputPath, String fileType, String connectionsXml) {
    NativeApiJNI.VQLServerHelpers_EditConnectionsFromFile(inputPath, outputPath, fileType, connectionsXml);
  }

  public static void EditExtractConnectionsFromFile(String inputPath, String outputPath, String fileType, String connectionsXml) {
    NativeApiJNI.VQLServerHelpers_EditExtractConnectionsFromFile(inputPath, outputPath, fileType, connectionsXml);
  }

  /**
   * connectionNames goes by pointer, so a null vector arrives on the native side as pointer 0.
   */
  public static void DesignateCustomOAuth(String inputPath, String outputPath, String fileType, TStringVector connectionNames, String embeddedUsername) {
    NativeApiJNI.VQLServerHelpers_DesignateCustomOAuth(inputPath, outputPath, fileType, TStringVector.getCPtr(connectionNames), connectionNames, embeddedUsername);
  }

  /**
   * Both tables go by pointer, with null sent as 0; the boolean comes straight from the native
   * check.
   */
  public static boolean AuthSingleKey(StringOptionTable key, StringOptionTable request) {
    return NativeApiJNI.VQLServerHelpers_AuthSingleKey(StringOptionTable.getCPtr(key), key, StringOptionTable.getCPtr(request), request);
  }

  /**
   * Argument order matters: maxVersion is passed first and version second.
   */
  public static boolean AreVersionsCompatible(String maxVersion, String version) {
    return NativeApiJNI.VQLServerHelpers_AreVersionsCompatible(maxVersion, version);
  }

  /**
   * The native int result is returned unchanged.
   */
  public static int RemoveWorkbookSecureAttributesFromFile(String inputPath, String outputPath) {
    return NativeApiJNI.VQLServerHelpers_RemoveWorkbookSecureAttributesFromFile(inputPath, outputPath);
  }

  public static void ExtractKeychainAttributes(StringOptionTable attrs) {
    NativeApiJNI.VQLServerHelpers_ExtractKeychainAttributes(StringOptionTable.getCPtr(attrs), attrs);
  }

  /**
   * A static setting: no instance or session is passed, only the directory path.
   */
  public static void SetExternalStandardGeocodingStorageDir(String path) {
    NativeApiJNI.VQLServerHelpers_SetExternalStandardGeocodingStorageDir(path);
  }

  public static void UpdateArchiveFile(String archivePath, String outputPath, String filePath, String entryName) {
    NativeApiJNI.VQLServerHelpers_UpdateArchiveFile(archivePath, outputPath, filePath, entryName);
  }
}
