/*
 * Holds the configuration key names and the client id that MetadataApiClient passes to the data
 * catalog client factory when it builds its SSL client.
 */
package com.elverel.api.webclient.util;

class DataCatalogClientConstants {
    public static final String CLIENT_ID_CRASS = "vizportal.catalog-on-crass";

    public static final String VIZPORTAL_CERT = "vizportal-metadata-api.ssl.cert.bytes";

    public static final String VIZPORTAL_KEY_FILE = "vizportal-metadata-api.ssl.key.file_bytes";

    public static final String VIZPORTAL_KEY_PASSWORD = "vizportal-metadata-api.ssl.key.passphrase";

    public static final String VIZPORTAL_KEY_ALIAS = "vizportal-metadata-api.key";
}
