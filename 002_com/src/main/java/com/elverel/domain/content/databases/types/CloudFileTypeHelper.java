/*
 * Handles the cloud-file kind of database record. It normalizes incoming parameters, copies their
 * cloud-file properties onto a stored asset, looks up an existing asset by those values and
 * supplies the values for a lock key. When canonicalization is reached through the base class's
 * public method, the name arrives trimmed and non-null and the connection type arrives
 * lower-cased. Lookup, locking and property copying all cast the extended properties to the
 * cloud-file kind, so they expect parameters of that kind.
 */
package com.elverel.domain.content.databases.types;

import com.google.common.base.Strings;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.domain.content.databases.DatabaseParams;
import com.elverel.domain.content.databases.IDatabase;
import com.elverel.domain.content.databases.dao.IDatabaseAssetDao;
import com.elverel.domain.content.databases.entity.DatabaseAsset;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CloudFileTypeHelper extends DatabaseTypeSpecificHelper {

    private final IDatabaseAssetDao m_databaseDao;
    private final IGlobalSettingService m_globalSettingService;

    @Autowired
    public CloudFileTypeHelper(IDatabaseAssetDao databaseAssetDao,
        IGlobalSettingService globalSettingService) {

        m_databaseDao = databaseAssetDao;
        m_globalSettingService = globalSettingService;
    }

    @Override
    public IDatabase.DatabaseType getType() {
        return IDatabase.DatabaseType.CloudFile;
    }

    @Override
    protected DatabaseParams getTypeSpecificCanonicalizedParams(DatabaseParams databaseParams) {

        final DatabaseParams.Builder builder = DatabaseParams.Builder.fromDatabaseParams(
            databaseParams);
        final DatabaseParams.CloudFileProperties extendedParams = (DatabaseParams.CloudFileProperties)
            databaseParams.getExtendedProperties();

        String name = databaseParams.getName();
        // A Google Sheets entry with no name takes the raw file id as its name, before the
        // trimming applied below, and only while the global setting is on. The plain equals check
        // relies on the base step having lower-cased and trimmed the connection type. isEmpty
        // relies on the base step having turned a null name into an empty string.
        if (name.isEmpty() && databaseParams.getConnectionType().equals("google-sheets")
            && m_globalSettingService.getBoolean(
                GlobalSetting.Setting.DB_SVC_GOOGLE_SHEETS_NAME_STARTED)) {
            name = extendedParams.getFileId();
        }
        builder.setName(name);

        // Each property is rebuilt with null turned into an empty string and outer spaces trimmed.
        // Only the extension is also lower-cased, so " .CSV " becomes ".csv". The embedded flag is
        // not among the values passed here.
        builder.setExtendedProperties(new DatabaseParams.CloudFileProperties(
            Strings.nullToEmpty(extendedParams.getProvider()).trim(),
            Strings.nullToEmpty(extendedParams.getFileExtension()).toLowerCase().trim(),
            Strings.nullToEmpty(extendedParams.getMimeType()).trim(),
            Strings.nullToEmpty(extendedParams.getFileId()).trim(),
            Strings.nullToEmpty(extendedParams.getRequestUrl()).trim()));

        return builder.build();
    }

    /**
     * Values are copied unchanged, so the asset holds normalized values only if the params were
     * canonicalized first.
     */
    @Override
    public void setExtendedProperties(final DatabaseAsset database,
        final DatabaseParams.IExtendedProperties params) {

        final DatabaseParams.CloudFileProperties cloudFileParams =
            (DatabaseParams.CloudFileProperties) params;
        database.setProvider(cloudFileParams.getProvider());
        database.setFileExtension(cloudFileParams.getFileExtension());
        database.setMimeType(cloudFileParams.getMimeType());
        database.setFileId(cloudFileParams.getFileId());
        database.setRequestUrl(cloudFileParams.getRequestUrl());
        database.setIsEmbedded(cloudFileParams.getIsEmbedded());
    }

    @Override
    public DatabaseAsset findDatabaseByParams(int siteId, DatabaseParams databaseParams,
        boolean safeFindEnabled) {

        final DatabaseParams.CloudFileProperties cloudFileParams =
            (DatabaseParams.CloudFileProperties) databaseParams.getExtendedProperties();

        // The match covers name, connection type, grouped-parent flag and all five cloud-file
        // properties, but not the embedded flag. safeFindEnabled is passed through unchanged.
        return m_databaseDao.findCloudFile(safeFindEnabled, siteId, databaseParams.getName(),
            databaseParams.getConnectionType(), databaseParams.getIsGroupedParent(),
            cloudFileParams.getProvider(), cloudFileParams.getFileExtension(),
            cloudFileParams.getMimeType(), cloudFileParams.getFileId(),
            cloudFileParams.getRequestUrl());
    }

    @Override
    public String[] getTypeSpecificFieldsForDatabaseLock(DatabaseParams database) {

        final DatabaseParams.CloudFileProperties cloudFileProperties =
            (DatabaseParams.CloudFileProperties) database.getExtendedProperties();

        return getLockFields(database.getName(), database.getConnectionType(),
            cloudFileProperties.getProvider(), cloudFileProperties.getFileExtension(),
            cloudFileProperties.getMimeType(), cloudFileProperties.getFileId(),
            cloudFileProperties.getRequestUrl());
    }

    @Override
    public String[] getTypeSpecificFieldsForDatabaseLock(DatabaseAsset database) {

        return getLockFields(database.getName(), database.getConnectionType(),
            database.getProvider(), database.getFileExtension(), database.getMimeType(),
            database.getFileId(), database.getRequestUrl());
    }

    /**
     * Both overloads feed this one builder, so arrays from params and from assets share the order
     * name, connection type, provider, extension, MIME type, file id, request URL. That keeps them
     * aligned element by element.
     */
    private String[] getLockFields(String name, String connectionType, String provider,
        String fileExtension, String mimeType, String fileId, String requestUrl) {

        return new String[]{name, connectionType, provider, fileExtension, mimeType, fileId,
            requestUrl};
    }
}
