/*
 * Handles the web data connector database type: it canonicalizes parameters by trimming the
 * connector URL, copies the connector URL and embedded flag onto a stored asset, and finds an
 * existing asset through the DAO. It also builds the ordered field array used as a lock key. Each
 * method that reads the extended properties casts them to WebDataConnectorProperties, so those
 * methods throw ClassCastException for any other properties class.
 */
package com.elverel.domain.content.databases.types;

import com.google.common.base.Strings;
import com.elverel.domain.content.databases.DatabaseParams;
import com.elverel.domain.content.databases.IDatabase;
import com.elverel.domain.content.databases.SourceType;
import com.elverel.domain.content.databases.dao.IDatabaseAssetDao;
import com.elverel.domain.content.databases.entity.DatabaseAsset;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WebDataConnectorTypeHelper extends DatabaseTypeSpecificHelper {
    /**
     * Used only by findDatabaseByParams to look up an existing web data connector asset.
     */
    private final IDatabaseAssetDao m_databaseDao;

    @Autowired
    public WebDataConnectorTypeHelper(IDatabaseAssetDao databaseAssetDao) {
        m_databaseDao = databaseAssetDao;
    }

    @Override
    public IDatabase.DatabaseType getType() {
        return IDatabase.DatabaseType.WebDataConnector;
    }

    @Override
    protected DatabaseParams getTypeSpecificCanonicalizedParams(DatabaseParams databaseParams) {
        // Starts from a copy of all the input parameters, so only the extended properties are
        // replaced.
        final DatabaseParams.Builder canonicalizedBuilder = DatabaseParams.Builder.fromDatabaseParams(databaseParams);
        final DatabaseParams.WebDataConnectorProperties wdcProperties = (DatabaseParams.WebDataConnectorProperties) databaseParams.getExtendedProperties();
        // The connector URL must be non-null; surrounding whitespace is removed, so " x " becomes
        // "x".
        canonicalizedBuilder.setExtendedProperties(new DatabaseParams.WebDataConnectorProperties(wdcProperties.getConnectorUrl().trim()));
        return canonicalizedBuilder.build();
    }

    @Override
    public void setExtendedProperties(final DatabaseAsset database, final DatabaseParams.IExtendedProperties params) {
        final DatabaseParams.WebDataConnectorProperties webDataConnectorParams = (DatabaseParams.WebDataConnectorProperties) params;
        database.setConnectorUrl(webDataConnectorParams.getConnectorUrl());
        database.setIsEmbedded(webDataConnectorParams.getIsEmbedded());
    }

    @Override
    public DatabaseAsset findDatabaseByParams(final int siteId, final DatabaseParams databaseParams, final boolean safeFindEnabled) {
        final DatabaseParams.WebDataConnectorProperties webDataConnectorParams = (DatabaseParams.WebDataConnectorProperties) databaseParams.getExtendedProperties();
        // A null internal identifier is passed as an empty string; the other values go through
        // unchanged.
        return m_databaseDao.findWebDataConnector(
                safeFindEnabled,
                siteId,
                databaseParams.getName(),
                databaseParams.getConnectionType(),
                databaseParams.getIsGroupedParent(),
                webDataConnectorParams.getConnectorUrl(),
                databaseParams.getSourceType(),
                databaseParams.getSourceId(),
                Strings.nullToEmpty(databaseParams.getInternalIdentifier())
        );
    }

    @Override
    public String[] getTypeSpecificFieldsForDatabaseLock(final DatabaseParams database) {
        // Both overloads pass the same fields in the same order, so parameters and a stored asset
        // describing the same connector yield matching arrays.
        return getLockFields(database.getName(), database.getConnectionType(),
                ((DatabaseParams.WebDataConnectorProperties) database.getExtendedProperties()).getConnectorUrl(),
                database.getSourceType(), database.getSourceId(), database.getInternalIdentifier());
    }

    @Override
    public String[] getTypeSpecificFieldsForDatabaseLock(final DatabaseAsset database) {
        return getLockFields(database.getName(), database.getConnectionType(), database.getConnectorUrl(),
                database.getSourceType(), database.getSourceId(), database.getInternalIdentifier());
    }

    private String[] getLockFields(final String name, final String connectionType, final String connectorUrl,
                                   final SourceType sourceType, Integer sourceId, String internalIdentifier) {
        // Objects.toString writes a null source type or source id as "null". The name, connection
        // type, URL and internal identifier are kept as given, even when null.
        return new String[]{
                name,
                connectionType,
                connectorUrl,
                Objects.toString(sourceType),
                Objects.toString(sourceId),
                internalIdentifier,
        };
    }
}
