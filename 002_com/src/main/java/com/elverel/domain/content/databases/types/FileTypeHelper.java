/*
 * Handles the file kind of database record. It normalizes the file path, which also becomes the
 * record's name, copies the path and embedded flag onto a stored asset, finds an existing asset
 * and supplies lock-key values. Path normalization depends on whether the file is embedded and on
 * a global setting for slash direction. Lookup, locking and property copying all read the extended
 * properties as file properties.
 */
package com.elverel.domain.content.databases.types;

import com.google.common.base.Strings;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.domain.content.databases.DatabaseParams;
import com.elverel.domain.content.databases.IDatabase;
import com.elverel.domain.content.databases.dao.IDatabaseAssetDao;
import com.elverel.domain.content.databases.entity.DatabaseAsset;

import java.util.Objects;

import org.apache.commons.io.FilenameUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FileTypeHelper extends DatabaseTypeSpecificHelper {

    private final IDatabaseAssetDao m_databaseDao;
    private final IGlobalSettingService m_globalSettingService;

    @Autowired
    public FileTypeHelper(IDatabaseAssetDao databaseAssetDao,
        IGlobalSettingService globalSettingService) {

        m_databaseDao = databaseAssetDao;
        m_globalSettingService = globalSettingService;
    }

    @Override
    public IDatabase.DatabaseType getType() {
        return IDatabase.DatabaseType.File;
    }

    @Override
    protected DatabaseParams getTypeSpecificCanonicalizedParams(DatabaseParams databaseParams) {

        final DatabaseParams.Builder builder = DatabaseParams.Builder.fromDatabaseParams(
            databaseParams);

        final DatabaseParams.FileProperties extendedDatabaseParams =
            (DatabaseParams.FileProperties) databaseParams.getExtendedProperties();

        final String filePath;
        // With the setting off, an embedded file keeps only its last path segment, and other files
        // keep the trimmed path as given. With it on, non-embedded paths have forward slashes
        // turned into backslashes, so "data/sales.csv" becomes "data\sales.csv". Embedded files
        // still keep only the name, such as "sales.csv". The path is trimmed without a null check,
        // so it must be non-null.
        if (!m_globalSettingService.getBoolean(
            GlobalSetting.Setting.FIX_SLASH_DIRECTION_STARTED)) {
            filePath = extendedDatabaseParams.getIsEmbedded() ?
                FilenameUtils.getName(extendedDatabaseParams.getFilePath().trim()) :
                extendedDatabaseParams.getFilePath().trim();
        } else {
            filePath = extendedDatabaseParams.getIsEmbedded() ?
                FilenameUtils.getName(extendedDatabaseParams.getFilePath().trim()) :
                FilenameUtils.separatorsToWindows(extendedDatabaseParams.getFilePath().trim());
        }

        /* Replace an empty file path with the internal identifier */
        final String path = Strings.isNullOrEmpty(filePath) &&
            !Strings.isNullOrEmpty(databaseParams.getInternalIdentifier()) ?
            databaseParams.getInternalIdentifier() : filePath;

        // The resulting path, which may be the internal identifier, serves as both the record's
        // name and its stored file path. It replaces any name the base step produced.
        builder.setName(path);

        builder.setExtendedProperties(new DatabaseParams.FileProperties(path,
            extendedDatabaseParams.getIsEmbedded()));

        return builder.build();
    }

    @Override
    public void setExtendedProperties(final DatabaseAsset database,
        final DatabaseParams.IExtendedProperties params) {

        final DatabaseParams.FileProperties fileParams = (DatabaseParams.FileProperties) params;
        database.setFilePath(fileParams.getFilePath());
        database.setIsEmbedded(fileParams.getIsEmbedded());
    }

    @Override
    public DatabaseAsset findDatabaseByParams(int siteId, DatabaseParams databaseParams,
        boolean safeFindEnabled) {

        final DatabaseParams.FileProperties fileParams = (DatabaseParams.FileProperties)
            databaseParams.getExtendedProperties();

        // Besides name, connection type, grouped-parent flag and the file properties, the match
        // covers source type, source id and the internal identifier, with a null identifier passed
        // as an empty string.
        return m_databaseDao.findFile(safeFindEnabled, siteId, databaseParams.getName(),
            databaseParams.getConnectionType(), databaseParams.getIsGroupedParent(),
            fileParams.getFilePath(), fileParams.getIsEmbedded(), databaseParams.getSourceType(),
            databaseParams.getSourceId(),
            Strings.nullToEmpty(databaseParams.getInternalIdentifier()));
    }

    @Override
    public String[] getTypeSpecificFieldsForDatabaseLock(DatabaseParams database) {

        final DatabaseParams.FileProperties fileProperties =
            (DatabaseParams.FileProperties) database.getExtendedProperties();

        return getLockFields(database.getName(), database.getConnectionType(),
            fileProperties.getFilePath(), fileProperties.getIsEmbedded());
    }

    @Override
    public String[] getTypeSpecificFieldsForDatabaseLock(DatabaseAsset database) {

        return getLockFields(database.getName(), database.getConnectionType(),
            database.getFilePath(), database.getIsEmbedded());
    }

    private String[] getLockFields(String name, String connectionType, String filePath,
        Boolean isEmbedded) {

        // Objects.toString turns the embedded flag into "true", "false" or "null". Both overloads
        // use the order name, connection type, path, embedded flag, so their arrays line up.
        return new String[]{name, connectionType, filePath, Objects.toString(isEmbedded)};
    }
}
