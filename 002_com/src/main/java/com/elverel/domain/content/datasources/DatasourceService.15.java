package com.elverel.domain.content.datasources;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.PublishedResourceService;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.content.datasources.permissions.DatasourceActionsPermissionsHelper;
import com.elverel.domain.content.datasources.permissions.DatasourcePermissionsHelper;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.permissions.PermissionDataParams;
import com.elverel.domain.content.tags.ITagService;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Serves datasource lookups, tags and permission data. It is instantiated through a delayed proxy
 * to allow circular bean dependencies.
 */
@Component("VizPortalDatasourceService")
@UseDelayedInstantiationProxy(justification = "circular dependencies, what else")
public class DatasourceService extends PublishedResourceService<Datasource> implements IDatasourceService, IContentPermissionProvider, IContentProvider {

    private final IDatasourceDao m_datasourceDao;

    private final ITagService m_tagService;

    private final DatasourceActionsPermissionsHelper m_datasourceActionsPermissionsHelper;

    private final IPendingItemsTrackerFactory m_trackerFactory;

    private final DatasourcePermissionsHelper m_datasourcePermissionsHelper;

    @Autowired
    private final IFeatureFlagService m_featureFlagService;

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public IDatasource getByProjectIdParentWorkbookIdAndHiddenName(int projectId, int parentWorkbookId, String hiddenName) {
        Datasource entity = m_datasourceDao.findByProjectIdParentWorkbookIdAndHiddenName(projectId, parentWorkbookId, hiddenName);
        // The entity is converted as the service process user rather than any caller, so the
        // result is not limited by an end user's permissions. A missing datasource yields null,
        // not an exception.
        return entity == null ? null : convertToIDatasource(m_authorizationService.getAuthenticatedServiceProcessUser(),
                                                            entity, true, true);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public IDatasource getByProjectIdParentWorkbookIdAndName(int projectId, int parentWorkbookId, String name) {
        Datasource entity = m_datasourceDao.findByProjectIdParentWorkbookIdAndName(projectId, parentWorkbookId, name);
        // As above, the conversion runs as the service process user, and a missing datasource
        // yields null.
        return entity == null ? null : convertToIDatasource(m_authorizationService.getAuthenticatedServiceProcessUser(),
                                                            entity, true, true);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public void deleteEmbeddedDatasources(int workbookId) {
        // Removes every datasource whose parent workbook is workbookId; no permission check is
        // made here.
        m_datasourceDao.deleteByParentWorkbookId(workbookId);
    }

    /**
     * Gets the data sources from the given project IDs paged by the startId and maxItems.
     * No user cap checks are performed. This must be performed by a service process user.
     *
     * @param user           current logged in user
     * @param projectIds     project IDs to get data sources from, must be non-null
     * @param startId        starting data source ID to return
     * @param maxItems       number of items to return starting at startId
     * @return A list containing the data sources belonging to a site and a project that satisfies the
     * constraints defined by startId and maxItems.
     */
    @Transactional(propagation = Propagation.REQUIRED)
    @Override
    public List<IDatasource> getDatasourcesForInternalOperation(IAuthenticatedUser user,
        final Collection<Integer> projectIds, int startId, int maxItems) {
        if (!m_authorizationService.isAuthenticatedServiceProcessUser(user)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                                "User " + user.getUserId() + " is not a service process user.");
        }

        // An empty project list returns early with a new, modifiable list and never reaches the
        // DAO. A null collection is not handled and fails here.
        if (projectIds.isEmpty()) {
            return new ArrayList<>();
        }

        // Results are scoped to the caller's site even though no capability check is made. Paging
        // is by startId and maxItems.
        List<Datasource> datasources = m_datasourceDao.findByProjectIdsPaged(user.getSiteId(), projectIds, startId, maxItems);
        return datasources.stream()
                .map(x -> {
                    // Each entity is wrapped with null collaborators and a false flag, so the
                    // result carries only what the entity holds.
                    return new com.elverel.domain.content.datasources.Datasource(x, null, null, null, false);
                }).collect(Collectors.toList());
    }


    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public void setDatasourceUpdatedAt(IAuthenticatedUser user, int datasourceId, Date updatedAt) {
        // The lookup is scoped to the caller's site, so an ID from another site is not found.
        Datasource datasource = m_datasourceDao.findBySiteIdAndId(user.getSiteId(), datasourceId);
        validateUserCapabilityOnResource(user, datasource.getId(), Cap.read);
        datasource.setUpdatedAt(updatedAt);
    }

    @Transactional(propagation = Propagation.REQUIRED)
    @Override
    public Map getPermissionDataByLuids(final IAuthenticatedUser authUser,
        ContentType contentType, final List<String> contentLuids,
        final PermissionDataParams optionalParams) {

        // noop while feature flag is disabled
        if (!m_featureFlagService.isEnabledForServer("PermissionSets")) {
            return new HashMap<>();
        }

        if (!authUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only a service process user may access permission sets");
        }

        // The content type is checked only after the caller passes the service process check, so a
        // non-service caller gets a permission error rather than a parameter error.
        if (contentType != ContentType.DATASOURCE) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                String.format("%s only supports fetching permission data for %s", DatasourceService.class,
                    ContentType.DATASOURCE));
        }

        // Lookup is limited to the caller's site, so luids from other sites do not contribute
        // entries.
        final List<Datasource> datasources =
            m_datasourceDao.findByLuids(authUser.getSiteId(), contentLuids);

        return m_datasourcePermissionsHelper.getPermissionDataMappedByLuids(authUser, datasources, optionalParams);
    }

    /**
     * Adds tags on a datasource.
     *
     * @param user user to perform the operation of adding tags on datasource
     * @param datasourceId datasource id to add tags on
     * @param tags a set of tag objects to add
     */
    @Transactional
    @Override
    public void addDatasourceTags(IAuthenticatedUser user, int datasourceId, Set tags) {
        // Loading by site and ID ties the datasource to the caller's site before the permission
        // check sees it.
        Datasource datasource = getBySiteIdAndIdOrFail(user.getSiteId(), datasourceId);

        if (!m_datasourceActionsPermissionsHelper.canPerformAction(ContentAction.ADD_REMOVE_TAGS, user, datasource)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User does not have enough permissions to add tags on the datasource.");
        }

        m_tagService.addTagsForContent(user, datasourceId, tags, ContentType.DATASOURCE);
        // Reindexing is scheduled only after the tags are added; an exception from the tag service
        // skips it.
        m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(
                SearchIndexEntityType.DATASOURCE,
                IPendingSearchUpdate.IndexOperation.UPDATE,
                datasourceId);
    }

    /**
     * Remove tags on a datasource.
     *
     * @param user user to perform the operation of removing tags on datasource
     * @param datasourceId datasource id to remove tags on
     * @param tags a set of tag names to remove
     */
    @Transactional
    @Override
    public void removeDatasourceTags(IAuthenticatedUser user, int datasourceId, Set<String> tags) {
        Datasource datasource = getBySiteIdAndIdOrFail(user.getSiteId(), datasourceId);

        if (!m_datasourceActionsPermissionsHelper.canPerformAction(ContentAction.ADD_REMOVE_TAGS, user, datasource)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + user.getUserId() + " does not have the remove tag permissions for datasource " +
                datasourceId);
        }

        m_tagService.removeTagsForContent(user, datasourceId, tags, ContentType.DATASOURCE);
    }

}
