/*
 * Turns a batch of metrics into Solr input documents for the metric core, plus a reduced
 * content-core document built from each one. createSiteScopedDocuments first loads everything a
 * batch references in bulk: owners, projects, explicit permissions, usage and favorite counts,
 * customized views and views. It then builds one document per metric from those lookups. A site
 * feature flag decides whether projects are found per metric id or through each metric's legacy
 * parent project id. A metric whose referenced entity is gone is logged and left out, so the rest
 * of the batch is still indexed.
 */
package com.elverel.domain.solr.content.metrics.document;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IContentItemWithProjectId;
import com.elverel.domain.content.IMixedContentSearchService;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.usagestats.IUsageStatsService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.solr.DocumentCreatorCommon;
import com.elverel.domain.solr.content.document.ContentDocumentCreator;
import com.elverel.domain.solr.content.metrics.MetricSolrStatType;
import com.elverel.domain.solr.content.metrics.schema.MetricDocumentFields;
import com.elverel.domain.solr.document.ISolrInputDocumentCreator;
import com.elverel.domain.solr.exception.EntityGoneException;
import com.elverel.domain.solr.schema.ContentDocumentFields;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IFavoritesService;
import com.elverel.domain.user.IUser;
import com.elverel.search.indexing.ExplicitIndexingPermissions;
import com.elverel.search.indexing.IContentIndexingService;
import com.elverel.solr.Core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.solr.common.SolrInputDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring component; the authorization and site services go only to the ContentDocumentCreator
 * superclass, and the rest are kept for building documents.
 */
@Component
public class MetricDocumentCreator extends ContentDocumentCreator<IMetric> implements ISolrInputDocumentCreator<IMetric> {

    /**
     * Used only to log metrics skipped because a referenced entity is gone.
     */
    private final Logger m_logger = LoggerFactory.getLogger(MetricDocumentCreator.class);

    /**
     * The "searchserver.index.hitcounts.enabled" key is read both in getUsageStats and in the
     * document loop; the loop reads the hit maps only when the key is true, which is exactly when
     * getUsageStats filled them.
     */
    private final IAppConfig m_appConfig;
    private final IContentIndexingService m_contentIndexingService;
    private final DocumentCreatorCommon m_documentCreatorCommon;
    private final IUsageStatsService m_usageStatsService;
    private final IFavoritesService m_favoritesService;
    private final IFeatureActivationService m_featureActivationService;

    @Autowired
    public MetricDocumentCreator(IAppConfig appConfig, IAuthorizationService authorizationService, IContentIndexingService contentIndexingService,
                            DocumentCreatorCommon documentCreatorCommon, IUsageStatsService usageStatsService, IFavoritesService favoritesService,
                            IFeatureActivationService featureActivationService, ISiteService siteService) {
        super(authorizationService, siteService);
        m_appConfig = appConfig;
        m_contentIndexingService = contentIndexingService;
        m_documentCreatorCommon = documentCreatorCommon;
        m_usageStatsService = usageStatsService;
        m_favoritesService = favoritesService;
        m_featureActivationService = featureActivationService;
    }

    @Override
    public Collection<SolrInputDocument> createSiteScopedDocuments(IAuthenticatedUser processUser, Collection<IMetric> metrics) {
        // An empty batch returns an empty list before any bulk lookup or feature-flag check is
        // made.
        if (metrics.isEmpty()) {
            return Collections.emptyList();
        }

        int siteId = processUser.getSiteId();
        final Collection<SolrInputDocument> returnValue = new ArrayList<>();
        // Metric ids key the permission, usage and project lookups; owner ids are collected as a
        // list, so owners shared by several metrics appear more than once.
        final Collection<Integer> metricIds = metrics.stream().map(ISearchServiceItem::getId).collect(Collectors.toList());
        final Collection<Integer> ownerIds = metrics.stream().map(IContentItem::getOwnerId).collect(Collectors.toList());

        // Owners for the whole batch are fetched in one call and looked up by owner id inside the
        // loop.
        final DocumentCreatorCommon.ReferencedObjects<IUser> owners = m_documentCreatorCommon.getAssociatedUsers(processUser, ownerIds);
        // Both maps start as null; only the one matching the flag below is assigned.
        DocumentCreatorCommon.ReferencedObjects<IProject> projectIdToProjectMap = null;
        DocumentCreatorCommon.ReferencedObjects<IProject> metricIdToProjectMap = null;
        final Collection<Integer> projectIds;

        // Exactly one of the two project maps is filled, chosen by this flag. The flag is read
        // once, so the lookup inside the loop reads only the map filled here.
        final boolean refactorProjectActive = m_featureActivationService.isFeatureActive("RefactorProject", siteId);
        if (refactorProjectActive) {
            metricIdToProjectMap = m_documentCreatorCommon.getContentIdToProjectMap(processUser, metricIds, ContentType.METRIC);
            // With the flag on, the project ids for the permission lookup come from the projects
            // actually found for the metrics.
            projectIds = m_documentCreatorCommon.collectIds(metricIdToProjectMap.items());
        } else {
            // The legacy path requires every metric to also implement IContentItemWithProjectId,
            // since each one is cast to read its parent project id.
            projectIds = collectProjectIdsForMetrics(metrics);
            projectIdToProjectMap = m_documentCreatorCommon.getAssociatedProjects(processUser, projectIds);
        }

        // Explicit allow and deny lists are fetched per metric id here and per project id below,
        // then read per item in the loop.
        final ExplicitIndexingPermissions permissions = m_contentIndexingService.getExplicitPermissions(processUser,
                AuthorizableType.METRIC, metricIds);
        final ExplicitIndexingPermissions projectPermissions = m_contentIndexingService.getExplicitPermissions(processUser,
                AuthorizableType.PROJECT, projectIds);

        // Holds one id-to-count map per stat type; the hit maps are present only when hit counts
        // are enabled.
        final Map<MetricSolrStatType, Map<Integer, Long>> usageInfoMap = getUsageStats(processUser, metricIds);

        // Null customized view ids are dropped, and the set removes duplicates before the bulk
        // lookup.
        final Set<Integer> customizedViewIds = metrics.stream().map(IMetric::getCustomizedViewId).filter(Objects::nonNull).collect(Collectors.toSet());

        final DocumentCreatorCommon.ReferencedObjects<ICustomizedView> customizedViews =
                m_documentCreatorCommon.getAssociatedCustomizedViews(processUser, customizedViewIds);
        // A metric with no direct view but tied to a customized view takes its view id from that
        // customized view, so the base views it points to are loaded too. Metrics with no view of
        // either kind add nothing.
        final Set<Integer> viewIds = metrics.stream().map(m -> {
            if (m.getViewId() == null && m.getCustomizedViewId() != null) {
                return customizedViews.get(m.getCustomizedViewId()).getViewId();
            }
            return m.getViewId();
        }).filter(Objects::nonNull).collect(Collectors.toSet());

        // Loads the views named directly by metrics together with those reached through customized
        // views, so both workbook branches in the loop can find their view.
        final DocumentCreatorCommon.ReferencedObjects<IView> views = m_documentCreatorCommon.getAssociatedViews(processUser, viewIds);

        // Any EntityGoneException raised while building one metric's document skips only that
        // metric; it is logged and the loop goes on.
        for (IMetric metric : metrics) {
            final int metricId = metric.getId();
            try {
                final IUser owner = owners.get(metric.getOwnerId());
                IProject project;
                // Branches on the flag value read before the loop.
                if (refactorProjectActive) {
                    project = metricIdToProjectMap.get(metric.getId());
                } else {
                    // The key here is the legacy parent project id, the same id
                    // collectProjectIdsForMetrics gathered for the bulk project lookup.
                    project = projectIdToProjectMap.get(((IContentItemWithProjectId) metric).getParentProjectIdLegacy());
                }
                // A direct view wins over a customized view. For example, a metric with no view id
                // and customized view 7, which points to view 3 in workbook 12, gets workbook id
                // 12; a metric with neither view kind gets null.
                final Integer workbookId;
                if (metric.getViewId() != null){
                    workbookId = views.get(metric.getViewId()).getWorkbookId();
                } else if (metric.getCustomizedViewId() != null) {
                    workbookId = views.get(customizedViews.get(metric.getCustomizedViewId())
                            .getViewId()).getWorkbookId();
                } else {
                    workbookId = null;
                }

                SolrInputDocument document = new SolrInputDocument();
                // The UUID is derived from the metric's site id and LUID, while the site LUID
                // field comes from the processing user's site.
                document.setField(MetricDocumentFields.UUID.getName(),
                        IMixedContentSearchService.getUuid(metric.getSiteId(), metric.getLuid()));
                document.setField(MetricDocumentFields.ID.getName(), metricId);
                document.setField(MetricDocumentFields.SITE_ID.getName(), metric.getSiteId());
                document.setField(MetricDocumentFields.SITE_LUID.getName(), processUser.getSiteLuid());
                document.setField(MetricDocumentFields.OWNER_ID.getName(), metric.getOwnerId());
                // The project's id also keys the leader permission fields further down, so they
                // follow whichever project map was used.
                document.setField(MetricDocumentFields.PROJECT_ID.getName(), project.getId());
                document.setField(MetricDocumentFields.PROJECT_OWNER_ID.getName(), project.getOwnerId());
                document.setField(MetricDocumentFields.LUID.getName(), metric.getLuid());
                document.setField(MetricDocumentFields.VIEW_ID.getName(), metric.getViewId());
                document.setField(MetricDocumentFields.CUSTOMIZED_VIEW_ID.getName(), metric.getCustomizedViewId());
                // The suspend state is stored as its string form, not as the enum value.
                document.setField(MetricDocumentFields.SUSPEND_STATE.getName(), metric.getSuspendState().toString());
                document.setField(MetricDocumentFields.NAME.getName(), metric.getName());
                document.setField(MetricDocumentFields.OWNER_NAME.getName(), m_documentCreatorCommon.getUserFriendlyName(owner, null));
                // Alias and domain both come from the owner's system user, while the friendly name
                // is resolved by the shared helper with no fallback argument.
                document.setField(MetricDocumentFields.OWNER_ALIAS.getName(), owner.getSystemUser().getName());
                document.setField(MetricDocumentFields.OWNER_EMAIL.getName(), owner.getEmail());
                document.setField(MetricDocumentFields.OWNER_DOMAIN.getName(), owner.getSystemUser().getDomain().getName());
                document.setField(MetricDocumentFields.DESCRIPTION.getName(), metric.getDescription());
                document.setField(MetricDocumentFields.CREATED_TIME.getName(), metric.getCreatedAt());
                document.setField(MetricDocumentFields.MODIFIED_TIME.getName(), metric.getUpdatedAt());
                // The project name is written twice, as the project name and as the generic
                // container name.
                final String projectName = project.getName();
                document.setField(MetricDocumentFields.PROJECT_NAME.getName(), projectName);
                document.setField(MetricDocumentFields.CONTAINER_NAME.getName(), projectName);
                document.setField(MetricDocumentFields.TAGS.getName(), metric.getTags());
                document.setField(MetricDocumentFields.CONNECTED_VIEW_PATH.getName(), metric.getConnectedViewPath());
                document.setField(MetricDocumentFields.CONNECTED_VIEW_NAME.getName(), metric.getConnectedViewName());
                document.setField(MetricDocumentFields.WORKBOOK_ID.getName(), workbookId);
                // The four user and group lists are keyed by metric id; the four leader lists that
                // follow are keyed by the project id from project permissions.
                document.setField(MetricDocumentFields.DENIED_USER_IDS.getName(), permissions.getDeniedUserIds(metricId));
                document.setField(MetricDocumentFields.ALLOWED_USER_IDS.getName(), permissions.getAllowedUserIds(metricId));
                document.setField(MetricDocumentFields.DENIED_GROUP_IDS.getName(), permissions.getDeniedGroupIds(metricId));
                document.setField(MetricDocumentFields.ALLOWED_GROUP_IDS.getName(), permissions.getAllowedGroupIds(metricId));
                document.setField(MetricDocumentFields.DENIED_LEADER_USER_IDS.getName(), projectPermissions.getDeniedLeaderUserIds(project.getId()));
                document.setField(MetricDocumentFields.ALLOWED_LEADER_USER_IDS.getName(), projectPermissions.getAllowedLeaderUserIds(project.getId()));
                document.setField(MetricDocumentFields.DENIED_LEADER_GROUP_IDS.getName(), projectPermissions.getDeniedLeaderGroupIds(project.getId()));
                document.setField(MetricDocumentFields.ALLOWED_LEADER_GROUP_IDS.getName(), projectPermissions.getAllowedLeaderGroupIds(project.getId()));

                // Every counter starts at zero, so with hit counts disabled the hit fields are
                // still written, as zeros.
                long hitsTotal = 0;
                long hitsLastTwoWeeksTotal = 0;
                long hitsLastOneMonthTotal = 0;
                long hitsLastThreeMonthsTotal = 0;
                long hitsLastTwelveMonthsTotal = 0;
                long favoritesTotal = 0;

                if (m_appConfig.getBool("searchserver.index.hitcounts.enabled")) {
                    // Each count is looked up by metric id in its stat map and unboxed into the
                    // long counter.
                    hitsTotal = usageInfoMap.get(MetricSolrStatType.HITS_TOTAL).get(metricId);
                    hitsLastTwoWeeksTotal = usageInfoMap.get(MetricSolrStatType.HITS_LAST_TWO_WEEKS_TOTAL).get(metricId);
                    hitsLastOneMonthTotal = usageInfoMap.get(MetricSolrStatType.HITS_LAST_ONE_MONTH_TOTAL).get(metricId);
                    hitsLastThreeMonthsTotal = usageInfoMap.get(MetricSolrStatType.HITS_LAST_THREE_MONTHS_TOTAL).get(metricId);
                    hitsLastTwelveMonthsTotal = usageInfoMap.get(MetricSolrStatType.HITS_LAST_TWELVE_MONTHS_TOTAL).get(metricId);

                    // The overall total is never reported below the last twelve months total
                    if (hitsTotal < hitsLastTwelveMonthsTotal) {
                        // Example: a total of 40 with 55 hits in the last twelve months stores 55
                        // as the total.
                        hitsTotal = hitsLastTwelveMonthsTotal;
                    }
                }
                // Favorites are read whatever the hit-count setting, because getUsageStats always
                // fills this map.
                favoritesTotal = usageInfoMap.get(MetricSolrStatType.FAVORITES_TOTAL).get(metricId);

                // Stat fields take their names from MetricSolrStatType.toSolrName rather than from
                // MetricDocumentFields.
                document.setField(MetricSolrStatType.HITS_TOTAL.toSolrName(), hitsTotal);
                document.setField(MetricSolrStatType.HITS_LAST_TWO_WEEKS_TOTAL.toSolrName(), hitsLastTwoWeeksTotal);
                document.setField(MetricSolrStatType.HITS_LAST_ONE_MONTH_TOTAL.toSolrName(), hitsLastOneMonthTotal);
                document.setField(MetricSolrStatType.HITS_LAST_THREE_MONTHS_TOTAL.toSolrName(), hitsLastThreeMonthsTotal);
                document.setField(MetricSolrStatType.HITS_LAST_TWELVE_MONTHS_TOTAL.toSolrName(), hitsLastTwelveMonthsTotal);
                document.setField(MetricSolrStatType.FAVORITES_TOTAL.toSolrName(), favoritesTotal);

                // The document returned by setReservedFields is what gets collected for the batch.
                returnValue.add(DocumentCreatorCommon.setReservedFields(document));
            } catch (EntityGoneException ex) {
                // Logged at info level, with the exception attached, and the metric is not
                // indexed.
                m_logger.info("Referenced entity not found for metric [" + metricId + "]. It is possible that it is being deleted.", ex);
            }
        }


        // The result can hold fewer documents than metrics given, one fewer for each metric
        // skipped in the loop.
        return returnValue;
    }

    @Override
    public Core getCore() {
        // Documents from this creator belong to the metric core.
        return Core.METRIC;
    }

    @Override
    public Class<IMetric> getSearchServiceItemClass() {
        // Tells callers which search-item type this creator accepts.
        return IMetric.class;
    }

    @Override
    public SolrInputDocument createContentDocument(SolrInputDocument sourceDocument) {
        // Builds a fresh document: only the fields listed in ContentDocumentFields.ALL_FIELDS are
        // copied from the metric document, the content type is set to METRIC, and the common
        // content fields are applied after that.
        SolrInputDocument contentDocument = new SolrInputDocument();
        copyCommonFields(contentDocument, sourceDocument, ContentDocumentFields.ALL_FIELDS);
        setContentType(contentDocument, ContentType.METRIC);
        applyCommonFields(contentDocument);
        return contentDocument;
    }

    /**
     * Returns one id-to-count map per stat type for the given metric ids; the five hit maps are
     * added only when hit counts are enabled, while the favorites map is always added.
     */
    private Map<MetricSolrStatType, Map<Integer, Long>> getUsageStats(IAuthenticatedUser processUser, Collection<Integer> metricIds) {
        final Map<MetricSolrStatType, Map<Integer, Long>> usageInfoMap = Maps.newHashMap();
        if (m_appConfig.getBool("searchserver.index.hitcounts.enabled")) {
            usageInfoMap.put(MetricSolrStatType.HITS_TOTAL,
                    m_usageStatsService.getTotalHitsMap(processUser, ContentType.METRIC, metricIds));
            usageInfoMap.put(MetricSolrStatType.HITS_LAST_TWO_WEEKS_TOTAL,
                    m_usageStatsService.getLastTwoWeeksTotalHitsMap(processUser, ContentType.METRIC, metricIds));
            usageInfoMap.put(MetricSolrStatType.HITS_LAST_ONE_MONTH_TOTAL,
                    m_usageStatsService.getLastOneMonthTotalHitsMap(processUser, ContentType.METRIC, metricIds));
            usageInfoMap.put(MetricSolrStatType.HITS_LAST_THREE_MONTHS_TOTAL,
                    m_usageStatsService.getLastThreeMonthsTotalHitsMap(processUser, ContentType.METRIC, metricIds));
            usageInfoMap.put(MetricSolrStatType.HITS_LAST_TWELVE_MONTHS_TOTAL,
                    m_usageStatsService.getLastTwelveMonthsTotalHitsMap(processUser, ContentType.METRIC, metricIds));
        }

        usageInfoMap.put(MetricSolrStatType.FAVORITES_TOTAL,
                m_favoritesService.getTotalFavoritesForContentMap(processUser, metricIds, ContentType.METRIC));

        return usageInfoMap;
    }

    /**
     * Collects each metric's legacy parent project id into an immutable set that drops duplicates
     * and keeps first-seen order; for example, metrics in projects 5, 5 and 9 give {5, 9}.
     */
    private static Collection<Integer> collectProjectIdsForMetrics(Collection<IMetric> metrics) {
        final ImmutableSet.Builder<Integer> builder = ImmutableSet.builder();
        for (IMetric metric : metrics) {
            builder.add(((IContentItemWithProjectId) metric).getParentProjectIdLegacy());
        }
        return builder.build();
    }
}
