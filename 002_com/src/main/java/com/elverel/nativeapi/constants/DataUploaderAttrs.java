package com.elverel.nativeapi.constants;

/**
 * Contains constants labeling fields in a data uploader. This is almost 
 * identical to an extract-and-dc object and is used for uploading
 * data to the server.
 * 
 * data uploader: {extract-engine="local"|"remote"}
 */
public class DataUploaderAttrs {
  /**
   * DatasourceInfoUtils reads this same key as a literal, not through this constant.
   */
  public static final String attrExtractEngine = "extract-engine";
}
