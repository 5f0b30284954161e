/*
 * Read-only view of a stored data connection that is also a site search item. It exposes
 * connection details, keychain attributes, flags and its owner, given as an OwnerType plus an
 * owner id.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.search.ISiteSearchServiceItem;

import java.util.Date;
import java.util.Map;

public interface IDataConnection extends ISiteSearchServiceItem {

    Date getCreatedAt();

    Date getUpdatedAt();

    String getName();

    String getCaption();

    Integer getPort();

    boolean hasPassword();

    boolean hasEmbeddedCustomOAuthCredential();

    String getServer();

    String getDBClass();

    String getDBSubClass();

    String getUsername();

    String getDBName();

    String getTablename();

    Map <String, String> getKeychainConnectionAttributes();

    OwnerType getOwnerType();

    int getOwnerId();

    String getLuid();

    boolean hasExtract();

    /**
     * Unlike hasPassword and hasExtract, this and isQueryTaggingEnabled return a boxed Boolean, so
     * callers should check for null before unboxing.
     */
    Boolean isUsingRemoteQueryAgent();

    Boolean isQueryTaggingEnabled();

    Integer getDatasourceId();

    String getAuthentication();

    enum OwnerType {
        Flow, Datasource, Workbook;

        /**
         * Returns the constant's own name, so Datasource gives "Datasource".
         */
        public String getStrIdentifier() {
            return this.name();
        }
    }

}
