package com.elverel.nativeapi.constants;

/**
 * Contains constants relating to a vizdataservice.
 * viz data services objects contain the following table entries:
 * class  vizdataservice
 */
public class VizDataServiceConstants {
  // Constants shared for all connections
  public static final String valueClassAttr = "vizdataservice";
}
