/*
 * Version strings of the embedded NativeAPI, as returned by INativeApiLifecycle.
 */
package com.elverel.domain.nativeapi;

public interface INativeApiVersion {
  String getDocumentVersion();
  String getProductVersion();
  String getExternalVersion();
  String getBuildInfo();
}
