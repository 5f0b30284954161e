/*
 * String names passed to the data catalog client factory when the shared catalog client is built:
 * certificate, key file, key passphrase, key alias and client id.
 */
package com.elverel.domain.content;

class DataCatalogClientConstants {

    public static final String VIZPORTAL_CERT = "vizportal-metadata-api.ssl.cert.bytes";
    public static final String VIZPORTAL_KEY_FILE = "vizportal-metadata-api.ssl.key.file_bytes";
    public static final String VIZPORTAL_KEY_PASSWORD = "vizportal-metadata-api.ssl.key.passphrase";
    public static final String VIZPORTAL_KEY_ALIAS = "vizportal-metadata-api.key";

    public static final String CLIENT_ID_CRASS_CONTENT = "vizportal.crass-content";
}
