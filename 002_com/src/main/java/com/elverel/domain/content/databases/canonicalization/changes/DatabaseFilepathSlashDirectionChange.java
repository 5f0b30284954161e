package com.elverel.domain.content.databases.canonicalization.changes;

import com.google.common.collect.ImmutableList;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.lock.ILockService;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.content.databases.DatabaseServiceHelper;
import com.elverel.domain.content.databases.DatabaseTypeHelper;
import com.elverel.domain.content.databases.IDatabase;
import com.elverel.domain.content.databases.IDatabaseService;
import com.elverel.domain.content.databases.canonicalization.DatabaseCanonicalizationChange;
import com.elverel.domain.content.databases.dao.IDatabaseAssetDao;
import com.elverel.domain.content.databases.entity.DatabaseAsset;
import com.elverel.domain.observation.IVizportalNotificationService;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Implements a canonicalization change which converts the path separators of non-embedded file databases
 * to Windows style. The name is converted too when it is the same as the file path.
 */
@Component
public class DatabaseFilepathSlashDirectionChange extends DatabaseCanonicalizationChange {

    protected Logger m_logger = LoggerFactory.getLogger(DatabaseFilepathSlashDirectionChange.class);

    @Autowired
    public DatabaseFilepathSlashDirectionChange(IDatabaseAssetDao databaseDao,
            DatabaseServiceHelper databaseServiceHelper,
            IVizportalNotificationService vizportalNotificationService, DatabaseTypeHelper databaseTypeHelper,
            ILockService lockService) {
        super(databaseDao, databaseServiceHelper, vizportalNotificationService, databaseTypeHelper, lockService);
    }

    @Override
    public GlobalSetting.Setting getSetting() {
        return GlobalSetting.Setting.FIX_SLASH_DIRECTION_STARTED;
    }

    @Override
    protected DatabaseAsset findConflictingDatabase(DatabaseAsset file) {
        // Converts forward slashes to backslashes, e.g. "C:/data/a.csv" becomes "C:\data\a.csv".
        // The file path must be non-null, because equals is called on it below.
        String newFilePath = FilenameUtils.separatorsToWindows(file.getFilePath());
        // Only change the name when it is the same as the file path; otherwise keep it the same.
        String newName = file.getName();
        // The comparison uses the unconverted values. A name "C:/x.csv" equal to the path becomes
        // "C:\x.csv"; a name "x.csv" stays as it is.
        if (file.getFilePath().equals(file.getName())) {
            newName = FilenameUtils.separatorsToWindows(file.getName());
        }

        // Look to see if the new name/path combination already exists in the database
        return m_databaseDao.findFile(
                false,
                file.getSiteId(),
                newName,
                file.getConnectionType(),
                file.getIsGroupedParent(),
                newFilePath,
                file.getIsEmbedded(),
                file.getSourceType(),
                file.getSourceId(),
                null);
    }

    @Override
    public void recanonicalize(DatabaseAsset file) {
        // Must compute the same name and path as findConflictingDatabase, so the conflict check
        // covers exactly what gets written.
        String newFilePath = FilenameUtils.separatorsToWindows(file.getFilePath());

        // Only change the name when it is the same as the file path.
        String newName = file.getName();
        if (file.getFilePath().equals(file.getName())) {
            newName = FilenameUtils.separatorsToWindows(file.getName());
        }

        // Both values were computed from the originals above, so the order of these two setters
        // does not matter.
        file.setName(newName);
        file.setFilePath(newFilePath);
    }

    @Override
    public IDatabaseService.CanonicalizationChangeType getChangeType() {
        return IDatabaseService.CanonicalizationChangeType.SlashDirectionChange;
    }

    @Override
    public FilterParams getFilterParams() {
        return new FilterParams(ImmutableList.of(
                new FilterClause("type", FilterClause.Operator.EQUALS, IDatabase.DatabaseType.File.toString()),
                new FilterClause("isEmbedded", FilterClause.Operator.EQUALS, "false")
        ));
    }
}
