/*
 * Enumerates the file extensions accepted when publishing, each tied to a content type, a file
 * type string and whether appending is allowed. A static map keyed by the dot-prefixed lowercase
 * constant name lets fromString resolve an uploaded file's extension.
 */
package com.elverel.api.rest.util;

import com.google.common.collect.Maps;
import com.elverel.domain.content.ContentType;

import java.util.Map;

/**
 * Restricted set of file types we accept at publishing endpoints.
 */
public enum PublishingFileType {
  HYPER("hyper", ContentType.DATASOURCE, true),
  TDE("tde", ContentType.DATASOURCE, true),
  TFL("tfl", ContentType.FLOW),
  TFLX("tflx", ContentType.FLOW),
  TDS("tds", ContentType.DATASOURCE),
  TDSX("tds", ContentType.DATASOURCE),
  TWB("twb", ContentType.WORKBOOK),
  TWBX("twb", ContentType.WORKBOOK);

  private final String m_fileType;
  private final ContentType m_contentType;
  private final boolean m_canAppend;

  private static final Map<String, PublishingFileType> STRING_TO_ENUM = Maps.newHashMap();
  static {
    for (PublishingFileType publishingFileType : values()) {
      // Keys come from the constant name, not m_fileType, so .tdsx maps to TDSX even though its
      // file type is tds.
      STRING_TO_ENUM.put("." + publishingFileType.toString().toLowerCase(), publishingFileType);
    }
  }

  PublishingFileType(String fileType, ContentType contentType) {
    this(fileType, contentType, false);
  }

  PublishingFileType(String fileType, ContentType contentType, boolean canAppend) {
    m_fileType = fileType;
    m_contentType = contentType;
    m_canAppend = canAppend;
  }

  public String getExtension() {
    return toString().toLowerCase();
  }

  public String getFileType() {
    return m_fileType;
  }

  public ContentType getContentType() {
    return m_contentType;
  }

  /**
   * Only HYPER and TDE pass true. All others use the two-argument constructor, which sets false.
   */
  public boolean canAppend() {
    return m_canAppend;
  }

  /**
   * fromString assumes that there is a "." already prepended to the string.
   */
  public static PublishingFileType fromString(String fileExtension) {
    // Lookup ignores case, so .TWBX works, but a name without the leading dot returns null.
    return STRING_TO_ENUM.get(fileExtension.toLowerCase());
  }


}
