// Stand-in for com.elverel.datacatalogclient.DataCatalogClientFactoryException of the data catalog
// client library, which no served package provides: raised when the factory cannot build a client.
package com.elverel.datacatalogclient;

public class DataCatalogClientFactoryException extends Exception {

    public DataCatalogClientFactoryException(final String message) {
        super(message);
    }

    public DataCatalogClientFactoryException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
