package com.elverel.nativeapi.constants;

/**
 * Contins constants for referencing data source fields.
 */
public class DataSourceAttrs {
  public static final String attrName = "name";
  public static final String attrCaption = "caption";

  /**
   * Boolean data source fields use yes and no, the same words as connection attributes.
   */
  public static final String valueYesAttr = "yes";
  public static final String valueNoAttr = "no";
}
