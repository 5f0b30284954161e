/*
 * Shared attribute-name keys; the metadata fetcher fills in DBNAME when it is unset.
 */
package com.elverel.domain.content.publishedconnections.querygateway;

public class ConnectionAttributeNames {
  public static final String DBNAME = "dbname";
}
