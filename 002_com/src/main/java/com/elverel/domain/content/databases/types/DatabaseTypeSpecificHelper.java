/*
 * Base for the per-kind database helpers. It applies the normalization shared by every kind, then
 * hands off to the subclass for kind-specific normalization. It also declares the lookup,
 * lock-field and property-copy operations each kind supplies.
 */
package com.elverel.domain.content.databases.types;

import com.google.common.base.Strings;
import com.elverel.domain.content.databases.DatabaseParams;
import com.elverel.domain.content.databases.IDatabase;
import com.elverel.domain.content.databases.entity.DatabaseAsset;

public abstract class DatabaseTypeSpecificHelper {

    public abstract IDatabase.DatabaseType getType();

    public DatabaseParams getCanonicalizedDatabaseParams(DatabaseParams databaseParams) {

        final DatabaseParams.Builder builder = DatabaseParams.Builder.fromDatabaseParams(
            databaseParams);

        // A null name becomes empty, so subclasses can call string methods on it safely.
        final String canonicalizedBaseName = Strings.nullToEmpty(databaseParams.getName()).trim();
        builder.setName(canonicalizedBaseName);

        builder.setConnectionType(canonicalizeConnectionType(databaseParams.getConnectionType()));

        // Get the canonicalized input by setting the name and connection type.
        databaseParams = builder.build();

        return getTypeSpecificCanonicalizedParams(databaseParams);
    }

    private String canonicalizeConnectionType(final String connectionType) {
        // The connection type must be non-null. For example, " MySQL " becomes "mysql".
        return connectionType.toLowerCase().trim();
    }

    protected abstract DatabaseParams getTypeSpecificCanonicalizedParams(DatabaseParams databaseParams);

    public abstract DatabaseAsset findDatabaseByParams(int siteId, DatabaseParams databaseParams,
        boolean safeFindEnabled);

    public abstract String[] getTypeSpecificFieldsForDatabaseLock(DatabaseParams databaseParams);

    public abstract String[] getTypeSpecificFieldsForDatabaseLock(DatabaseAsset databaseAsset);

    public abstract void setExtendedProperties(DatabaseAsset databaseAsset, DatabaseParams.IExtendedProperties params);

}
