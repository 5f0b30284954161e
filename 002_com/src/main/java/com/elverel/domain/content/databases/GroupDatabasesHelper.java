package com.elverel.domain.content.databases;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.columns.ColumnParams;
import com.elverel.domain.content.databases.entity.DatabaseAsset;
import com.elverel.domain.content.databases.exceptions.errorcodes.DatabaseErrorCode;
import com.elverel.domain.content.tables.TableParams;
import com.elverel.domain.content.tables.dao.ITableAssetSourceDao;
import com.elverel.domain.content.tables.entity.TableAsset;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.springframework.stereotype.Component;

/**
 * Checks and conversions shared by database grouping and ungrouping.
 */
@Component
public class GroupDatabasesHelper {
    private final IAppConfig m_app;
    private final ISiteSettingsService m_siteSettingsService;
    private final ITableAssetSourceDao m_tableSourceDao;
    private final IUserService m_userService;
    private final CanonicalizationHelper m_canonicalizationHelper;

    public GroupDatabasesHelper(IAppConfig app, ISiteSettingsService siteSettingsService,
            ITableAssetSourceDao tableSourceDao, IUserService userService,
            CanonicalizationHelper canonicalizationHelper) {
        m_app = app;
        m_siteSettingsService = siteSettingsService;
        m_tableSourceDao = tableSourceDao;
        m_userService = userService;
        m_canonicalizationHelper = canonicalizationHelper;
    }

    /**
     * Maps each table to TableParams under the given parent database.
     * @param tables the tables to map
     * @param parentDatabaseId databaseId of database in the tableParams
     * @return the TableParams of each table
     */
    Map<TableAsset, TableParams> mapTablesToTableParams(Collection<TableAsset> tables, int parentDatabaseId) {
        Map<TableAsset, TableParams> tablesToTableParams = new HashMap<>();

        for (TableAsset primaryTable: tables) {
            TableParams tableParams = tableParamsFromTableAsset(parentDatabaseId, primaryTable);
            tablesToTableParams.put(primaryTable, tableParams);
        }

        return tablesToTableParams;
    }

    /**
     * Creates a new TableParams, without columns, from a table.
     * @param parentDatabaseId the parent database this table belongs to.
     * @param primaryTable the TableAsset to create table params from.
     * @return TableParams for the table.
     */
    private TableParams tableParamsFromTableAsset(
            int parentDatabaseId, TableAsset primaryTable) {
        List<ColumnParams> columnParams = Collections.emptyList();
        // The site comes from the source table, not the parent database. Columns are left empty.
        TableParams tableParams = new TableParams(primaryTable.getSiteId(),
                parentDatabaseId, primaryTable.getName(), primaryTable.getFullName(),
                primaryTable.getSchema(), null, null, columnParams);

        return tableParams;
    }

    /**
     * Reads metadata from the database and constructs an object with the params.
     * @param user Current user.
     * @param source the database to read
     * @return the description, contact and permissions setting of the DatabaseAsset
     */
    DatabaseUpdateParams readDatabaseMetadata(IAuthenticatedUser user, DatabaseAsset source) {
        DatabaseUpdateParams updateParams = new DatabaseUpdateParams();
        updateParams.setDescription(source.getDescription());
        // The contact luid is "" when the database has no contact or the contact user is not
        // found.
        updateParams.setContactLuid(getUserLuid(user, source.getContactId()));
        updateParams.setContactType(source.getContactType());
        updateParams.setIsControlledPermissionsEnabled(source.getControlledPermissionsEnabled());
        return updateParams;
    }

    /** Returns the user luid or the empty string if one can't be found. */
    private String getUserLuid(IAuthenticatedUser authenticatedUser, Integer userId) {
        // A missing contact id returns "" without calling the user service.
        if (userId == null) {
            return "";
        }

        IUser user = CheckedExceptionHandler.wrapUserVisibilityException(
            () -> m_userService.getUserBySiteAndUserId(authenticatedUser, userId));

        // A null user from the lookup also yields "" rather than a null luid.
        if (user != null) {
            return user.getLuid();
        }
        return "";
    }


    /** Throws unsupported operation if external content is not enabled. */
    void checkExternalContentFeatureFlag() {
        if (!m_app.getBool("features.ExternalContent")) {
            throw new UnsupportedOperationException("Not implemented");
        }
    }

    /** Throws unsupported operation if grouping / ungrouping databases is not enabled. */
    void checkGroupDatabaseFeatureFlag() {
        // Grouping needs both flags. ExternalContent is checked first, and either missing flag
        // throws the same exception.
        this.checkExternalContentFeatureFlag();
        if (!m_app.getBool("features.MergeDedupeDatabases")) {
            throw new UnsupportedOperationException("Not implemented");
        }
    }

    /**
     * Checks that cataloging is enabled for the current site.
     * @throws ForbiddenOperationException if cataloging is not enabled.
     */
    void checkCatalogingEnabled(IAuthenticatedUser user) {
        if (!m_siteSettingsService.isCatalogingEnabled(user, user.getSiteId())) {
            throw new ForbiddenOperationException(DatabaseErrorCode.CATALOGING_NOT_ENABLED,
                    "Cataloging disabled on site.");
        }
    }

    /**
     * Checks whether the current user is a site or system admin.
     * @throws PermissionDeniedException if neither site nor system admin.
     */
    void checkIsAdmin(IAuthenticatedUser user) {
        // Either admin role is enough. Only a user with neither is rejected.
        if (!user.isSiteAdmin() && !user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " is not authorized to act on this database.");
        }
    }

    /**
     * Throws NotFoundException when asset is null. The switch runs first, so contentType must be
     * non-null even for a non-null asset. Types other than database, table or column report
     * CommonErrorCode.NONE.
     */
    void throwNotFoundIfNull(Object asset, ContentType contentType, String id) {
        CommonErrorCode errorCode;
        switch (contentType) {
            case DATABASE:
                errorCode = CommonErrorCode.DATABASE_NOT_FOUND;
                break;

            case TABLE:
                errorCode = CommonErrorCode.TABLE_NOT_FOUND;
                break;

            case COLUMN:
                errorCode = CommonErrorCode.COLUMN_NOT_FOUND;
                break;

            default:
                errorCode = CommonErrorCode.NONE;
        }
        if (asset == null) {
            throw new NotFoundException(errorCode, contentType.toString()
                    + " with id " + id + " could not be found.");
        }
    }

    /**
     * Maps each ungrouped table to the first grouped table with the same full name, if any.
     */
    public Map<TableAsset, Optional<TableAsset>> ungroupedTableToGroupedTableUseFullNameEquality(
            Collection<TableAsset> ungroupedTableAssets, Collection<TableAsset> groupedTableAssets) {
        Map<TableAsset, Optional<TableAsset>> answer = new HashMap<>();
        // Every ungrouped table gets an entry, with an empty Optional if nothing matches. This is
        // a linear scan of the grouped tables per ungrouped table.
        for (TableAsset ungroupedTableAsset : ungroupedTableAssets) {
            // Objects.equals lets two null full names match. With several same-named grouped
            // tables, the first in the collection's iteration order wins.
            Optional<TableAsset> optGroupedTableAsset = groupedTableAssets.stream()
                    .filter(groupedTableAsset -> Objects.equals(groupedTableAsset.getFullName(), ungroupedTableAsset.getFullName()))
                    .findFirst();
            answer.put(ungroupedTableAsset, optGroupedTableAsset);
        }
        return answer;
    }
}
