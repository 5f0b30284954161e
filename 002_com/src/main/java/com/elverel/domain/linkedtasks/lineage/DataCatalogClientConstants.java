/*
 * Names handed to DataCatalogClientFactory.createCatalogApolloClient, in the order cert, key file,
 * key password, key alias and client id, when the lineage service builds its catalog client.
 */
package com.elverel.domain.linkedtasks.lineage;

class DataCatalogClientConstants {
  public static final String LINKEDTASKS_CLIENT_ID = "vizportal.linkedTaskContentLineageService";
  public static final String LINKEDTASKS_CERT = "vizportal-metadata-api.ssl.cert.bytes";
  public static final String LINKEDTASKS_KEY_FILE = "vizportal-metadata-api.ssl.key.file_bytes";
  public static final String LINKEDTASKS_KEY_PASSWORD = "vizportal-metadata-api.ssl.key.passphrase";
  public static final String LINKEDTASKS_KEY_ALIAS = "linkedtasks.key";
}
