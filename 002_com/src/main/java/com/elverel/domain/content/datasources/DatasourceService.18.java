package com.elverel.domain.content.datasources;
import com.google.common.collect.Lists;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.PublishedResourceService;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.annotation.Nonnull;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Component("VizPortalDatasourceService")
@UseDelayedInstantiationProxy(justification = "circular dependencies, what else")
public class DatasourceService extends PublishedResourceService<com.elverel.domain.content.datasources.entity.Datasource> implements IDatasourceService, IContentPermissionProvider, IContentProvider
{
    private static final Logger LOGGER = LoggerFactory.getLogger(DatasourceService.class);
    private final IDatasourceDao m_datasourceDao;
    private final IPendingItemsTrackerFactory m_trackerFactory;
    private final IBackgroundJobService m_backgroundJobService;

    @Transactional(propagation = Propagation.REQUIRES_NEW)
    @Override
    public void setDatasourceExtractCreationPendingAndUpdateSolr(@Nonnull Set<Integer> datasourceIds, boolean extractCreationPending) {
        if (!CollectionUtils.isEmpty(datasourceIds)) {
            setDatasourceExtractCreationPending(datasourceIds, extractCreationPending);
            // The per-id step runs only after the flag is stored for every id in the set.
            datasourceIds.stream().forEach(dsId -> _lambda$setDatasourceExtractCreationPendingAndUpdateSolr$20(dsId));
        }
    }

    @Override
    @Transactional
    public void saveRepoExtractId(Integer datasourceId, String updatedSosId, String revision, Long size) {
        com.elverel.domain.content.datasources.entity.Datasource ds = getDatasourceEntityById(datasourceId);

        // A repository extract id or a reduced data id marks the extract as reduced
        boolean reducedExtract = (ds.getRepositoryExtractDataId() != null) || (ds.getReducedDataId() != null);

        // Because this throws whenever a reduced data id exists, reducedExtract below can only be
        // true through a repository extract id.
        if(ds.getReducedDataId() != null) {
            throw new IllegalStateException("workbook has been imported into SOS; this method is not valid");
        }

        // A null or empty revision keeps the stored one.
        if (revision != null && !revision.isEmpty()) {
            ds.setRevision(revision);
        }

        // Only fill in the size when no size was stored yet
        if (ds.getSize() == 0 && size != null && size > 0) {
            ds.setSize(size);
        }

        // The new id goes into one slot and clears its partner: ReducedDataId with
        // RepositoryExtractDataId, or DataId with RepositoryDataId.
        if (reducedExtract) {
            ds.setReducedDataId(updatedSosId);
            ds.setRepositoryExtractDataId(null);
        } else {
            ds.setDataId(updatedSosId);
            ds.setRepositoryDataId(null);
        }
        m_datasourceDao.persist(ds);
        // The size notice is sent even when the stored size was left unchanged.
        notifyDatasourceSizeChange(ds);
    }

    /**
     * The flag is true only when the workbook has exactly one datasource and exactly one is
     * permitted. For example, 1 datasource permitted gives true, while 2 datasources with 1
     * permitted gives false. The count and the candidates come from different queries.
     */
    @Override
    public Pair<List<IDatasource>, Boolean> getNLPPermittedDatasources(final IAuthenticatedUser user, final int workbookId) {
        final List<com.elverel.domain.content.datasources.entity.Datasource> rawDatasources = m_datasourceDao.findPublishedDatasourcesInAnyViewByWorkbookId(workbookId);
        final List<com.elverel.domain.content.datasources.entity.Datasource> permittedDatasources = new ArrayList<>();

        for(com.elverel.domain.content.datasources.entity.Datasource datasource : rawDatasources) {
            // This makes one permission check per candidate datasource.
            if(isNLPPermittedDatasource(user, datasource.getId())) {
                permittedDatasources.add(datasource);
            }
        }

        final List<IDatasource> result = convertToIDatasources(user, permittedDatasources, false, true);
        final int totalDataSourceCount = m_datasourceDao.findByParentWorkbookId(workbookId).size();
        final Boolean permittedDataSourceIsOne = totalDataSourceCount == 1 && permittedDatasources.size() == 1;

        return Pair.of(result, permittedDataSourceIsOne);
    }

    @Override
    @Transactional
    public void cancelExtractCreationJob(@Nonnull IAuthenticatedUser user, int datasourceId) {
        IDatasource ds = getDatasource(user, datasourceId);
        ISite site = m_siteService.getSite(user, ds.getSiteId());
        // The feature check runs before the permission check, so a site without web extraction
        // reports FeatureNotEnabled even to users without rights.
        if (!site.isWebExtractionEnabled()) {
            throw new FeatureNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "cancelExtractCreation API is not enabled.");
        }
        List<ContentAction> actions = Lists.newArrayList(ContentAction.CREATE_EXTRACTS);
        if (!canPerformAction(user, actions, datasourceId)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Calling user does not have permissions for this method.");
        }
        // The set keeps a single entry when the caller is also the owner.
        final Set<Integer> usersToNotify = new HashSet<>(Arrays.asList(
                user.getUserId(),
                ds.getOwnerId()));
        int totalPendingJobNum = m_backgroundJobService.cancelIncompleteBackgroundJobs(user,
                ds.getId(), ds.getName(), ITask.TargetType.Datasource,
                job -> _lambda$cancelExtractCreationJob$21(ds, job),
                BackgroundJobType.CreateExtracts, usersToNotify);
        // With no job to cancel, nothing else clears the pending flag, so it is cleared here and
        // search is told to reindex.
        if (totalPendingJobNum == 0) {
            LOGGER.info("Didn't find the pending creation job for datasource id {}, reset Pending status", datasourceId);
            setDatasourceExtractCreationPending(Collections.singleton(ds.getId()), false);
            m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.DATASOURCE, IPendingSearchUpdate.IndexOperation.UPDATE, ds.getId());
        }
    }
}
