/*
 * Fills in the name of unnamed Google Sheets cloud-file records from their file id. The filter
 * selects CloudFile records with connection type google-sheets and a name equal to the empty
 * string. findConflictingDatabase looks for a cloud file that already has that file id as its name
 * and shares the other keys. recanonicalize then copies the file id into the name.
 */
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Implements a canonicalization change which sets the empty name of Google Sheets cloud files
 * (google-sheets connection type) to the value of their file id.
 */
@Component
public class DatabaseGoogleSheetNameChange extends DatabaseCanonicalizationChange {

    /**
     * Logger named after this class, separate from the loggers of the other changes.
     */
    protected Logger m_logger = LoggerFactory.getLogger(DatabaseGoogleSheetNameChange.class);

    @Autowired
    public DatabaseGoogleSheetNameChange(IDatabaseAssetDao databaseAssetDao,
                                        DatabaseServiceHelper databaseServiceHelper,
                                        IVizportalNotificationService vizportalNotificationService,
                                        DatabaseTypeHelper databaseTypeHelper, ILockService lockService) {
        // No state of its own; the conflict lookup reads the inherited m_databaseDao.
        super(databaseAssetDao, databaseServiceHelper, vizportalNotificationService, databaseTypeHelper, lockService);
    }


    /**
     * Match name="" and both type and connection-type
     */
    @Override
    public FilterParams getFilterParams() {
        // The third clause matches records whose name equals the empty string, the same condition
        // recanonicalize checks before it renames anything.
        return new FilterParams(ImmutableList.of(
                new FilterClause("type", FilterClause.Operator.EQUALS, IDatabase.DatabaseType.CloudFile.toString()),
                new FilterClause("connectionType", FilterClause.Operator.EQUALS, "google-sheets"),
                new FilterClause("name", FilterClause.Operator.EQUALS, "")
        ));
    }


    /**
     * Mutates the record in place and persists nothing here.
     */
    @Override
    public void recanonicalize(DatabaseAsset database) {

            // The empty-name check is repeated, so a record reaching this method without the
            // filter is renamed only if its name is blank. A null file id leaves the name as "".
            // getName must not return null, or isEmpty throws. Example: name "" and file id abc1
            // gives name abc1.
            if (database.getName().isEmpty() && database.getFileId() != null) {
                // Use the file id as the name.
                database.setName(database.getFileId());
            }
    }

    @Override
    public IDatabaseService.CanonicalizationChangeType getChangeType() {

        // Enum tag that identifies this change.
        return IDatabaseService.CanonicalizationChangeType.GoogleSheetsNameChange;
    }

    @Override
    public GlobalSetting.Setting getSetting() {

        // Global setting key tied to this change; this class only returns it.
        return GlobalSetting.Setting.DB_SVC_GOOGLE_SHEETS_NAME_STARTED;
    }

    @Override
    protected DatabaseAsset findConflictingDatabase(DatabaseAsset database) {
        // When the file id is null, the lookup runs with a null name even though recanonicalize
        // would leave such a record unchanged. Every key except the name is taken from the record
        // as is.
        String newName = database.getFileId();

        // Look to see if a database with the new name already exists
        return m_databaseDao.findCloudFile(
            false,
            database.getSiteId(),
            newName,
            database.getConnectionType(),
            database.getIsGroupedParent(),
            database.getProvider(),
            database.getFileExtension(),
            database.getMimeType(),
            database.getFileId(),
            database.getRequestUrl()
            );
    }
}
