package com.elverel.domain.content.databases;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.IContainerItem;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.columns.ColumnImpl;
import com.elverel.domain.content.columns.ColumnUpdateParams;
import com.elverel.domain.content.columns.IColumn;
import com.elverel.domain.content.columns.dao.IColumnAssetDao;
import com.elverel.domain.content.columns.entity.ColumnAsset;
import com.elverel.domain.content.columns.exceptions.errorcodes.ColumnErrorCode;
import com.elverel.domain.content.columns.observers.ColumnEventParams;
import com.elverel.domain.content.databases.entity.DatabaseAsset;
import com.elverel.domain.content.databases.observers.DatabaseEventParams;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.tables.dao.ITableAssetDao;
import com.elverel.domain.content.tables.entity.TableAsset;
import com.elverel.domain.content.tables.observers.TableEventParams;
import com.elverel.domain.content.tables.permissions.TableActionsPermissionsHelper;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.utils.UnicodeUtils;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class DatabaseService implements IDatabaseService, IContentPermissionProvider, IContentProvider
{
    private final IAppConfig m_app;
    private final ITableAssetDao m_tableDao;
    private final IColumnAssetDao m_columnDao;
    private final TableActionsPermissionsHelper m_tableActionsPermissionsHelper;
    private final IAuthorizationService m_authorizationService;
    private final IVizportalNotificationService m_vizportalNotificationService;
    private final ISiteService m_siteService;
    private final IDatabaseServiceFeatures m_databaseServiceFeatures;
    private final DatabaseAssetDeleter m_databaseAssetDeleter;
    private final IProjectService m_projectService;

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void removeTableContact(IAuthenticatedUser user, int tableId) {
        checkExternalContentFeatureFlag();
        TableAsset table = getTableBySiteIdAndIdOrFail(user.getSiteId(), tableId);
        table.setContactId(null);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteTable(IAuthenticatedUser user, String tableLuid) {
        TableAsset table = m_tableDao.findByLuid(user.getSiteId(), tableLuid);
        deleteTableEntity(user, table, false);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteTable(IAuthenticatedUser user, int tableId) {
        TableAsset table = getTableBySiteIdAndIdOrFail(user.getSiteId(), tableId);
        deleteTableEntity(user, table, false);
    }

    void deleteTableEntity(IAuthenticatedUser user, TableAsset table, boolean isGroupUngroup) {
        checkExternalContentFeatureFlag();
        if (!m_tableActionsPermissionsHelper.canPerformAction(ContentAction.DELETE, user, table)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + user.getName() + " does not have delete permissions for table " + table.getId());
        }
        ISite site = m_siteService.getSite(user, user.getSiteId());
        m_databaseAssetDeleter.deleteTable(user, table, isGroupUngroup, site.getLuid());
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IColumn updateColumn(IAuthenticatedUser user, String columnLuid, ColumnUpdateParams params) {
        ColumnAsset column = m_columnDao.findByLuid(user.getSiteId(), columnLuid);
        if (params.getDescription() != null) {
            setColumnEntityDescription(user, params.getDescription(), false, column);
        }
        TableAsset parentTable = getTableBySiteIdAndIdOrFail(user.getSiteId(), column.getTableId());
        return new ColumnImpl(column, parentTable, getTags(column));
    }

    @Override
    public List<IColumn> getColumnsForUserForTable(
        IAuthenticatedUser authenticatedUser,
        String tableLuid,
        List<Cap> capabilities,
        FilterParams filterParams,
        List<SortOrderClause> sortOrderClauses,
        PagingParams pagingParams)
    {
        checkExternalContentFeatureFlag();
        TableAsset tableEntity = m_tableDao.findByLuid(authenticatedUser.getSiteId(), tableLuid);

        // check that users has capabilities on table
        List<Integer> resourceIds = m_authorizationService.filterResourceIdsByCapsForUser(
            authenticatedUser,
            authenticatedUser.getUserId(),
            AuthorizableType.TABLE,
            ImmutableList.of(tableEntity.getId()),
            capabilities);
        if (resourceIds.size() < 1) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Insufficient permissions.");
        }

        // add the tableId filter
        FilterClause tableIdFilterClause = new FilterClause("tableId", FilterClause.Operator.EQUALS, Integer.toString(tableEntity.getId()));
        filterParams = addFilterClausesToFilterParams(filterParams, ImmutableList.of(tableIdFilterClause));
        pagingParams = setPagingParams(pagingParams);

        List<ColumnAsset> columnEntities = new ArrayList<ColumnAsset>(m_columnDao.getColumns(filterParams, sortOrderClauses, pagingParams));
        return wrapColumns(columnEntities, tableEntity);

    }

    private FilterParams addFilterClausesToFilterParams(FilterParams filterParams, List<FilterClause> filterClauses) {
        if (filterParams == null) {
            return new FilterParams(filterClauses);
        } else {
            return new FilterParams(Stream.of(filterParams.clauses, filterClauses).flatMap(Collection::stream).collect(Collectors.toList()));
        }
    }

    private List<IColumn> wrapColumns(List<ColumnAsset> columns, TableAsset table) {
        List<Integer> columnIds = columns.stream().map(ColumnAsset::getId).collect(Collectors.toList());
        final Map<Integer, Set<String>> columnIdTags = getTags(columnIds, ContentType.COLUMN);

        return columns.stream().map(c -> new ColumnImpl(c, table, columnIdTags.get(c.getId()))).collect(Collectors.toList());
    }

    @Override
    public void setColumnDescription(IAuthenticatedUser authenticatedUser, int columnId, String description) {
        checkExternalContentFeatureFlag();
        checkCatalogingEnabled(authenticatedUser);
        setColumnDescription(authenticatedUser, columnId, description, false);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void setColumnDescription(IAuthenticatedUser user, int columnId, String description, boolean isGroupUngroup) {
        ColumnAsset columnEntity = getColumnBySiteIdAndIdOrFail(user.getSiteId(), columnId);
        setColumnEntityDescription(user, description, isGroupUngroup, columnEntity);
    }

    void setColumnEntityDescription(IAuthenticatedUser user, String description, boolean isGroupUngroup, ColumnAsset columnEntity) {
        setColumnDescriptionOnEntity(user, columnEntity, description);

        if (!isGroupUngroup) {
            m_vizportalNotificationService.publish(Topic.COLUMN_UPDATED, new ColumnEventParams(
                columnEntity.getSiteId(), columnEntity.getTableId(), columnEntity.getId(), user.getUserId()));
            m_vizportalNotificationService.publish(Topic.TABLE_UPDATED, new TableEventParams.Builder()
                .setTableId(columnEntity.getTableId())
                .setSiteId(columnEntity.getSiteId())
                .setChangeTypes(ImmutableSet.of(TableEventParams.ChangeType.CHILD_COLUMN_CHANGED))
                .build());
        }
    }

    private void setColumnDescriptionOnEntity(IAuthenticatedUser user, ColumnAsset columnEntity, String description) {
        description = Strings.nullToEmpty(description).trim();
        int maxNumberOfDescriptionCharacters = m_app.getInt("vizportal.max_description_length");
        if (UnicodeUtils.getUnicodeCharacterCount(description) > maxNumberOfDescriptionCharacters) {
            throw new InvalidParameterException(ColumnErrorCode.COLUMN_DESCRIPTION_TOO_LONG,
              "description cannot have more than " + maxNumberOfDescriptionCharacters + " characters");
        }
        if (description.equals(Strings.nullToEmpty(columnEntity.getDescription()))) {
            return;
        }
        TableAsset parentTable = getTableBySiteIdAndIdOrFail(user.getSiteId(), columnEntity.getTableId());
        if (!m_tableActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_DESCRIPTION, user, parentTable)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + user.getName() + " does not have write permissions for column " + columnEntity.getId());
        }
        columnEntity.setDescription(description);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteColumn(IAuthenticatedUser user, int columnId) {
        ColumnAsset column = getColumnBySiteIdAndIdOrFail(user.getSiteId(), columnId);
        deleteColumnEntity(user, column, false);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteColumn(IAuthenticatedUser user, String columnLuid) {
        ColumnAsset column = getColumnBySiteIdAndLuid(user.getSiteId(), columnLuid).orElseThrow(() -> notFound(columnLuid));
        deleteColumnEntity(user, column, false);
    }

    private void deleteColumnEntity(IAuthenticatedUser user, ColumnAsset column, boolean isGroupUngroup) {
        TableAsset parentTable = getTableBySiteIdAndIdOrFail(user.getSiteId(), column.getTableId());
        if (!m_tableActionsPermissionsHelper.canPerformAction(ContentAction.DELETE, user, parentTable)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + user.getName() + " does not have delete permissions for column " + column.getId());
        }
        m_databaseAssetDeleter.deleteColumn(user, column, isGroupUngroup);
    }

    @Override
    public List<Integer> getTableIdsForInternalOperation(IAuthenticatedUser user, Collection<Integer> databaseIds) {
        checkExternalContentFeatureFlag();
        checkServiceProcessUserPermissions(user);
        if (!databaseIds.isEmpty()) {
            return m_tableDao.findIdsByDatabaseIds(databaseIds);
        }

        return new ArrayList<>();
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setDatabaseControlledPermissionsEnabled(IAuthenticatedUser user, List<Integer> databaseIds, boolean controlledPermissionsEnabled)
    {
        for (Integer databaseId: databaseIds) {
            DatabaseAsset entity = getDatabaseOrFail(user.getSiteId(), databaseId);

            setDatabaseControlledPermissionsEnabledOnEntity(user, entity, controlledPermissionsEnabled);
        }
    }

    private boolean setDatabaseControlledPermissionsEnabledOnEntity(
        IAuthenticatedUser user,
        DatabaseAsset entity,
        boolean controlledPermissionsEnabled)
    {
        int databaseId = entity.getId();

        if (!m_authorizationService.isEffectiveOwner(user, AuthorizableType.DATABASE, databaseId)) {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + user.getUserId() + " is not authorized to change permissions for database: " + databaseId
            );
        }

        IContainerItem containerItem = m_projectService.getParentProject(user, ContentType.DATABASE, entity.getId());
        if (m_databaseServiceFeatures.isDatabasesInProjectsFeatureEnabled(user)) {
            if (containerItem != null && containerItem.isControlledPermissionsEnabled() && !controlledPermissionsEnabled) {
                throw new ForbiddenOperationException(
                    CommonErrorCode.LOCKED_CHILD_PROJECT_CANNOT_BE_CHANGED,
                    String.format("Locked child can not be explicitly modified (projectId: %s databaseId %s",
                              containerItem.getId(), databaseId));
            }
        }

        if (entity.getControlledPermissionsEnabled() != controlledPermissionsEnabled) {
            entity.setControlledPermissionsEnabled(controlledPermissionsEnabled);

            if (controlledPermissionsEnabled) {
                IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
                m_authorizationService.updatePermissionSetForContentInContainer(serviceProcessUser, AuthorizableType.DATABASE, entity.getId());
            }

            m_vizportalNotificationService.publish(Topic.DATABASE_UPDATED, new DatabaseEventParams.Builder()
                .setDatabaseId(entity.getId())
                .setSiteId(entity.getSiteId())
                .setActorUserId(user.getUserId())
                .build());

            return true;
        }
        return false;
    }

    void setDatabaseIsTombstonedOnEntity(IAuthenticatedUser user, DatabaseAsset entity, boolean isTombstoned) {
        checkGroupDatabaseFeatureFlag();
        checkIsAdmin(user);
        if (entity.getIsTombstoned() != isTombstoned) {
            entity.setIsTombstoned(isTombstoned);
        }
    }

    void setDatabaseParentId(IAuthenticatedUser user, DatabaseAsset entity, Integer groupedParentId) {
        checkGroupDatabaseFeatureFlag();
        checkIsAdmin(user);
        if (!Objects.equals(entity.getGroupedParentId(), groupedParentId)) {
            entity.setGroupedParentId(groupedParentId);
        }
    }
}
