package com.elverel.api.rest.util;

import org.springframework.http.MediaType;

/**
 * This is a wrapper for the MediaType typed constants defines in
 * {@link org.springframework.http.MediaType}
 */
public enum WrappedMediaTypeEnum {
  /**
   * Each constant wraps one MediaType. Three of them are built here rather than taken from
   * Spring's constants.
   */
  WRAPPED_APPLICATION_PDF(MediaType.APPLICATION_PDF),
  WRAPPED_APPLICATION_POWERPOINT(new MediaType("application", "vnd.openxmlformats-officedocument.presentationml.presentation")),
  WRAPPED_APPLICATION_EXCEL(new MediaType("application", "vnd.openxmlformats-officedocument.spreadsheetml.sheet")),
  WRAPPED_IMAGE_PNG(MediaType.IMAGE_PNG),
  WRAPPED_TEXT_CSV(new MediaType("text", "csv")),
  WRAPPED_TEXT_JSON(new MediaType("text", "json"));

  private final MediaType m_type;

  WrappedMediaTypeEnum(MediaType mType) {
    this.m_type = mType;
  }

  /**
   * Returns the MediaType string
   */
  public String getStringValue() {
    // Drops any parameters such as charset, so WRAPPED_TEXT_CSV gives "text/csv".
    return m_type.getType() + "/" + m_type.getSubtype();
  }

  /**
   * Returns the wrapped MediaType
   */
  public MediaType getMediaType() {
    return m_type;
  }

  /**
   * Returns the MediaType in String representation
   */
  public static String getStringValue(MediaType type) {
    // Uses the same type/subtype form as the instance method, so its results compare equal to the
    // constants' strings.
    return type.getType() + "/" + type.getSubtype();
  }
}
