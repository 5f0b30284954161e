/*
 * Builds Solr input documents for a batch of views and derives generic content documents from
 * them. createSiteScopedDocuments first fetches, in bulk, everything the views refer to: owners,
 * workbooks, the projects holding those workbooks, comment texts, explicit view and project
 * permissions, and usage and favorite counts. It then fills one document per view from those
 * lookups. The RefactorProject feature flag, read once per batch, decides how workbooks are mapped
 * to projects. A view whose processing throws EntityGoneException is logged and left out, and the
 * rest of the batch still goes through.
 */
package com.elverel.domain.solr.content.views.document;

import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.commenting.CommentableType;
import com.elverel.domain.commenting.IComment;
import com.elverel.domain.commenting.service.GetCommentsParams;
import com.elverel.domain.commenting.service.ICommentingService;
import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItemWithProjectId;
import com.elverel.domain.content.IMixedContentSearchService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.usagestats.IUsageStatsService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.solr.DocumentCreatorCommon;
import com.elverel.domain.solr.content.document.ContentDocumentCreator;
import com.elverel.domain.solr.content.flows.schema.FlowDocumentFields;
import com.elverel.domain.solr.content.views.ViewSolrStatType;
import com.elverel.domain.solr.content.views.schema.ViewDocumentFields;
import com.elverel.domain.solr.document.ISolrInputDocumentCreator;
import com.elverel.domain.solr.exception.EntityGoneException;
import com.elverel.domain.solr.schema.BaseDocumentFields;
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
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.solr.common.SolrInputDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring component for the VIEW core. Each call gets its data from the injected services, and no
 * instance field changes after construction.
 */
@Component
public class ViewDocumentCreator extends ContentDocumentCreator<IView>
    implements ISolrInputDocumentCreator<IView>
{
    private final Logger m_logger = LoggerFactory.getLogger(ViewDocumentCreator.class);

    /**
     * Every common content field except DESCRIPTION. createContentDocument copies these fields and
     * then fills DESCRIPTION from the view's CAPTION instead.
     */
    public static final Set<BaseDocumentFields.DocumentField<?>> VIEW_FIELDS =
        ContentDocumentFields.ALL_FIELDS.stream()
            .filter(f -> f != ContentDocumentFields.DESCRIPTION)
            .collect(Collectors.toSet());

    /**
     * Read for the "searchserver.index.hitcounts.enabled" flag in two places: when stats are
     * fetched and when they are written into each document.
     */
    private final IAppConfig m_app;
    private final IContentIndexingService m_contentIndexingService;
    private final DocumentCreatorCommon m_documentCreatorCommon;
    private final IFavoritesService m_favoritesService;
    private final IUsageStatsService m_usageStatsService;
    private final ICommentingService m_commentingService;
    /**
     * Queried once per batch for the RefactorProject flag, which picks how projects are resolved.
     */
    private final IFeatureActivationService m_featureActivationService;

    @Autowired
    public ViewDocumentCreator(
            IAppConfig app,
            IAuthorizationService authorizationService,
            IContentIndexingService contentIndexingService,
            DocumentCreatorCommon documentCreatorCommon,
            IFavoritesService favoritesService,
            IUsageStatsService usageStatsService,
            ICommentingService commentingService,
            ISiteService siteService,
            IFeatureActivationService featureActivationService)
    {
        // The parent keeps the authorization service, and getCommentsForViews reads it there as
        // m_authorizationService.
        super(authorizationService, siteService);

        this.m_app = app;
        this.m_contentIndexingService = contentIndexingService;
        this.m_documentCreatorCommon = documentCreatorCommon;
        this.m_favoritesService = favoritesService;
        this.m_usageStatsService = usageStatsService;
        this.m_commentingService = commentingService;
        this.m_featureActivationService = featureActivationService;
    }

    @Override
    public Collection<SolrInputDocument> createSiteScopedDocuments(
        IAuthenticatedUser processUser,
        Collection<IView> views)
    {
        // An empty batch returns an immutable empty list before any service call.
        if (views.isEmpty()) {
            return Collections.emptyList();
        }

        // Used only for the site-scoped feature flag check below.
        int siteId = processUser.getSiteId();
        Collection<SolrInputDocument> returnValue = new ArrayList<SolrInputDocument>();

        // Owners are fetched once for the whole batch, then looked up per view inside the loop.
        DocumentCreatorCommon.ReferencedObjects<IUser> owners =
            m_documentCreatorCommon.getAssociatedUsers(
                processUser, DocumentCreatorCommon.collectOwnerIds(views));

        Collection<Integer> projectIds;

        // Workbook IDs are passed as a set, so ten views of one workbook cause a single lookup for
        // that workbook.
        DocumentCreatorCommon.ReferencedObjects<IWorkbook> workbooks =
            m_documentCreatorCommon.getAssociatedWorkbooks(processUser, collectWorkbookIdsForViews(views));

        DocumentCreatorCommon.ReferencedObjects<IProject> projectIdToProjectMap = null;
        DocumentCreatorCommon.ReferencedObjects<IProject> workbookIdToProjectMap = null;
        // Read once and held in a final local, so the map built here and the lookup branch in the
        // loop always follow the same path.
        final boolean refactorProjectActive = m_featureActivationService.isFeatureActive("RefactorProject", siteId);
        if (refactorProjectActive) {
            // IDs come from the workbooks actually returned, not from the views' workbook IDs, so
            // only workbooks that were found are mapped to projects.
            List<Integer>  workbookIds = workbooks.items().stream()
                                                          .map(ISearchServiceItem::getId)
                                                          .collect(Collectors.toList());
            workbookIdToProjectMap = m_documentCreatorCommon.getContentIdToProjectMap(processUser, workbookIds, ContentType.WORKBOOK);
            // With this flag on, project IDs are taken from the resolved project objects; they are
            // only needed for the project permission fetch.
            projectIds = m_documentCreatorCommon.collectIds(workbookIdToProjectMap.items());
        } else {
            // Legacy path: parent project IDs are read from the workbooks and then resolved to
            // project objects keyed by project ID.
            projectIds = m_documentCreatorCommon.collectParentProjectIdsForContents(processUser, ContentType.WORKBOOK, workbooks.items());
            projectIdToProjectMap = m_documentCreatorCommon.getAssociatedProjects(processUser, projectIds);
        }

        Collection<Integer> viewIds = m_documentCreatorCommon.collectIds(views);
        // One commenting service call is made per view ID; see getCommentsForViews.
        DocumentCreatorCommon.ReferencedObjects<Collection<String>> comments = getAssociatedComments(viewIds);

        ExplicitIndexingPermissions permissions =
            m_contentIndexingService.getExplicitPermissions(processUser, AuthorizableType.VIEW, viewIds);

        // Project-level permissions feed the leader user and group fields, which are set only for
        // views inside a project.
        ExplicitIndexingPermissions projectPermissions =
            m_contentIndexingService.getExplicitPermissions(processUser, AuthorizableType.PROJECT, projectIds);

        /*
         * Note: Called even when searchserver.index.hitcounts.enabled is
         * false, because the favorites totals are always indexed.
         */
        Map<ViewSolrStatType, Map<Integer, Long>> usageInfoMap = getViewUsageStats(processUser, viewIds);

        // Every field is built inside the try, so a view that throws EntityGoneException never
        // adds a partly filled document.
        for (IView view : views) {
            int viewId = view.getId();
            try {
                SolrInputDocument document = new SolrInputDocument();
                IWorkbook workbook = workbooks.get(view.getWorkbookId());
                IUser owner = owners.get(view.getOwnerId());

                // With RefactorProject active, the project is looked up by workbook ID;
                // otherwise by the workbook's legacy parent project ID.
                IProject project = null;
                // Takes the branch taken when the maps were built. Only workbookIdToProjectMap
                // exists when RefactorProject is active, and only projectIdToProjectMap exists when
                // it is not; the other one stays null.
                if (refactorProjectActive) {
                    // A workbook with no mapped project yields null here, and the view is then
                    // indexed under the personal space.
                    project = workbookIdToProjectMap.getOrDefault(workbook.getId(), null);
                } else {
                    // The legacy map is keyed by project ID, so the workbook's legacy parent
                    // project ID is used as the key.
                    project = projectIdToProjectMap.get(((IContentItemWithProjectId)workbook).getParentProjectIdLegacy());
                }

                // The UUID is derived from the view's site ID and LUID through the shared
                // mixed-content helper.
                document.setField(ViewDocumentFields.UUID.getName(), IMixedContentSearchService.getUuid(view.getSiteId(), view.getLuid()));
                document.setField(ViewDocumentFields.ID.getName(), viewId);
                document.setField(ViewDocumentFields.LUID.getName(), view.getLuid());
                document.setField(ViewDocumentFields.SITE_ID.getName(), view.getSiteId());
                document.setField(ViewDocumentFields.SITE_LUID.getName(), processUser.getSiteLuid());
                document.setField(ViewDocumentFields.OWNER_ID.getName(), view.getOwnerId());
                document.setField(ViewDocumentFields.WORKBOOK_ID.getName(), workbook.getId());
                document.setField(ViewDocumentFields.NAME.getName(), view.getName());
                document.setField(ViewDocumentFields.OWNER_NAME.getName(),
                    m_documentCreatorCommon.getUserFriendlyName(owner, null));
                document.setField(ViewDocumentFields.OWNER_ALIAS.getName(), owner.getSystemUser().getName());
                document.setField(ViewDocumentFields.OWNER_EMAIL.getName(), owner.getEmail());
                document.setField(ViewDocumentFields.OWNER_DOMAIN.getName(), owner.getSystemUser().getDomain().getName());
                document.setField(ViewDocumentFields.TAGS.getName(), view.getTags());
                document.setField(ViewDocumentFields.WORKBOOK_NAME.getName(), workbook.getName());
                // The workbook name is also written to the container name field, so the workbook
                // acts as the view's container.
                document.setField(FlowDocumentFields.CONTAINER_NAME.getName(), workbook.getName());
                document.setField(ViewDocumentFields.WORKBOOK_DESCRIPTION.getName(), workbook.getDescription());
                document.setField(ViewDocumentFields.REPOSITORY_URL.getName(), view.getRepositoryUrl());
                document.setField(ViewDocumentFields.TITLE.getName(), view.getTitle());
                document.setField(ViewDocumentFields.FIELDS.getName(), view.getFields());
                document.setField(ViewDocumentFields.CAPTION.getName(), view.getCaption());
                // Views with no comments are missing from the comment map, so they get an empty
                // list here.
                document.setField(ViewDocumentFields.COMMENTS.getName(), comments.getOrDefault(viewId, new ArrayList<>()));
                document.setField(ViewDocumentFields.CREATED_TIME.getName(), view.getCreatedAt());
                document.setField(ViewDocumentFields.MODIFIED_TIME.getName(), view.getUpdatedAt());
                document.setField(ViewDocumentFields.SHEET_NUMBER.getName(), view.getIndex());
                document.setField(ViewDocumentFields.PATH.getName(), view.getPath());
                document.setField(ViewDocumentFields.SHEET_ID.getName(), view.getSheetId());
                document.setField(ViewDocumentFields.SHEET_TYPE.getName(), view.getSheetType());
                document.setField(ViewDocumentFields.THUMBNAIL_ID.getName(), view.getThumbnailId());

                // All counters start at zero, so when hit counts are disabled the five hit fields
                // are still written, as 0.
                long hitsTotal = 0L;
                long hitsLastTwoWeeksTotal = 0L;
                long hitsLastOneMonthTotal = 0L;
                long hitsLastThreeMonthsTotal = 0L;
                long hitsLastTwelveMonthsTotal = 0L;
                long favoritesTotal = 0L;

                // Without a project, no project ID, owner, name or leader permission fields are
                // set. Only the container type and location are written.
                if (project == null) {
                    // Default on PERSONAL_SPACE
                    document.setField(ViewDocumentFields.CONTAINER_TYPE.getName(), ContainerType.PERSONAL_SPACE.name());
                    document.setField(ViewDocumentFields.LOCATION_NAME.getName(), "Personal Space");
                } else {
                    String parentProjectName = project.getName();
                    document.setField(ViewDocumentFields.CONTAINER_TYPE.getName(), ContainerType.PROJECT.name());
                    document.setField(ViewDocumentFields.PROJECT_ID.getName(), project.getId());
                    document.setField(ViewDocumentFields.PROJECT_OWNER_ID.getName(), project.getOwnerId());
                    document.setField(ViewDocumentFields.PROJECT_NAME.getName(), parentProjectName);
                    document.setField(ViewDocumentFields.LOCATION_NAME.getName(), parentProjectName);
                    // Leader permissions are looked up by the project's ID in the project-level
                    // permission set, not in the view-level one.
                    document.setField(ViewDocumentFields.DENIED_LEADER_USER_IDS.getName(), projectPermissions.getDeniedLeaderUserIds(project.getId()));
                    document.setField(ViewDocumentFields.ALLOWED_LEADER_USER_IDS.getName(), projectPermissions.getAllowedLeaderUserIds(project.getId()));
                    document.setField(ViewDocumentFields.DENIED_LEADER_GROUP_IDS.getName(), projectPermissions.getDeniedLeaderGroupIds(project.getId()));
                    document.setField(ViewDocumentFields.ALLOWED_LEADER_GROUP_IDS.getName(), projectPermissions.getAllowedLeaderGroupIds(project.getId()));
                }

                // This must be the same flag getViewUsageStats checks, because the hit-count maps
                // exist only when it was true there.
                if (m_app.getBool("searchserver.index.hitcounts.enabled")) {
                    hitsTotal = usageInfoMap.get(ViewSolrStatType.HITS_TOTAL).get(viewId);
                    hitsLastTwoWeeksTotal =
                        usageInfoMap.get(ViewSolrStatType.HITS_LAST_TWO_WEEKS_TOTAL).get(viewId);
                    hitsLastOneMonthTotal =
                        usageInfoMap.get(ViewSolrStatType.HITS_LAST_ONE_MONTH_TOTAL).get(viewId);
                    hitsLastThreeMonthsTotal =
                        usageInfoMap.get(ViewSolrStatType.HITS_LAST_THREE_MONTHS_TOTAL).get(viewId);
                    hitsLastTwelveMonthsTotal =
                        usageInfoMap.get(ViewSolrStatType.HITS_LAST_TWELVE_MONTHS_TOTAL).get(viewId);

                    // If total hit count is lower than the last twelve months,
                    // assign it the value of the last twelve months.
                    if (hitsTotal < hitsLastTwelveMonthsTotal) {
                        // For example, a total of 40 with 55 hits in the last twelve months writes
                        // 55. The total written is never below the twelve-month figure.
                        hitsTotal = hitsLastTwelveMonthsTotal;
                    }
                }

                // The favorites map is always filled by getViewUsageStats, so this key is present
                // whatever the hit-count flag is.
                favoritesTotal = usageInfoMap.get(ViewSolrStatType.FAVORITES_TOTAL).get(viewId);

                document.setField(ViewSolrStatType.HITS_TOTAL.toSolrName(), hitsTotal);
                document.setField(ViewSolrStatType.HITS_LAST_TWO_WEEKS_TOTAL.toSolrName(), hitsLastTwoWeeksTotal);
                document.setField(ViewSolrStatType.HITS_LAST_ONE_MONTH_TOTAL.toSolrName(), hitsLastOneMonthTotal);
                document.setField(ViewSolrStatType.HITS_LAST_THREE_MONTHS_TOTAL.toSolrName(), hitsLastThreeMonthsTotal);
                document.setField(ViewSolrStatType.HITS_LAST_TWELVE_MONTHS_TOTAL.toSolrName(), hitsLastTwelveMonthsTotal);
                document.setField(ViewSolrStatType.FAVORITES_TOTAL.toSolrName(), favoritesTotal);

                // These four fields use view-level permissions keyed by view ID, separate from the
                // project leader fields above.
                document.setField(ViewDocumentFields.DENIED_USER_IDS.getName(), permissions.getDeniedUserIds(viewId));
                document.setField(ViewDocumentFields.ALLOWED_USER_IDS.getName(), permissions.getAllowedUserIds(viewId));
                document.setField(ViewDocumentFields.DENIED_GROUP_IDS.getName(), permissions.getDeniedGroupIds(viewId));
                document.setField(ViewDocumentFields.ALLOWED_GROUP_IDS.getName(), permissions.getAllowedGroupIds(viewId));

                // The document gets the shared reserved fields before it joins the result.
                returnValue.add(DocumentCreatorCommon.setReservedFields(document));
            } catch (EntityGoneException ex) {
                // Logged at info level with the exception. The loop continues with the next view.
                m_logger.info("Referenced entity not found for view [" + viewId
                          + "]. It is possible that view is being deleted.", ex);
            }
        }

        // The result can hold fewer documents than the input had views, one fewer for each view
        // that was skipped.
        return returnValue;
    }

    @Override
    public Core getCore() {
        // Documents from this creator belong to the VIEW core.
        return Core.VIEW;
    }

    @Override
    public Class<IView> getSearchServiceItemClass() {
        return IView.class;
    }

    /**
     * Turns a finished view document into a generic content document. It copies the common fields
     * and moves the caption into the description slot, then tags the result as VIEW content.
     */
    @Override
    public SolrInputDocument createContentDocument(SolrInputDocument viewDocument)
    {
        final SolrInputDocument contentDocument = new SolrInputDocument();
        copyCommonFields(contentDocument, viewDocument, VIEW_FIELDS);
        // Because VIEW_FIELDS leaves DESCRIPTION out, this line is the only source of the content
        // description: the view's caption.
        copyField(viewDocument, ViewDocumentFields.CAPTION, contentDocument, ContentDocumentFields.DESCRIPTION);
        setContentType(contentDocument, ContentType.VIEW);
        // Runs last, after the content type is set, so the shared fields are applied to the
        // complete document.
        applyCommonFields(contentDocument);
        return contentDocument;
    }

    private static Collection<Integer> collectWorkbookIdsForViews(Collection<IView> views) {
        // Collected as a set to drop duplicate workbook IDs when several views share a workbook.
        return views.stream().map(IView::getWorkbookId).collect(Collectors.toSet());
    }

    private DocumentCreatorCommon.ReferencedObjects<Collection<String>> getAssociatedComments(
        Collection<Integer> viewIds)
    {
        // Wraps the plain map so the loop can use getOrDefault for views without comments.
        return new DocumentCreatorCommon.ReferencedObjects<Collection<String>>(getCommentsForViews(viewIds));
    }

    /**
     * Creates a map from view ID to comments for that view. The comments are
     * just comment texts. This method effectively acts as an adapter between
     * the CommentingService and Solr.
     *
     * @param viewIds IDs of views
     *
     * @return map that is keyed by the view ID and with values of all of the
     *         comments for that view (the comment text)
     */
    private Map<Integer, Collection<String>> getCommentsForViews(
        Collection<Integer> viewIds)
    {
        // Keyed by view ID. Each value holds only the comment text strings, in the order the page
        // returns them.
        Map<Integer, Collection<String>> map = Maps.newHashMap();

        for (Integer viewId : viewIds) {
            // Comments are read as the authenticated service process user from the parent, not as
            // the processUser given to createSiteScopedDocuments. The three trailing arguments are
            // passed as null.
            PageOfItems<IComment> comments = m_commentingService
                .getCommentsForCommentableTypeAndId(new GetCommentsParams(
                    m_authorizationService.getAuthenticatedServiceProcessUser(), viewId,
                    CommentableType.VIEW, null, null, null));
            // Only views with at least one comment get an entry, so views with no comments stay
            // absent from the map.
            if (comments.totalCount.intValue() > 0) {
                map.put(viewId, new ArrayList<String>());
            }
            for (IComment comment : comments.itemsInPage) {
                // The list is found by the comment's own commentable ID, which is expected to
                // match the view ID requested.
                Collection<String> collection = map.get(comment.getCommentableId());
                collection.add(comment.getText());
            }
        }

        return map;
    }

    /**
     * Returns a Map of hit counts (total, last two weeks, last one month,
     * last three months, last twelve months) and total favorites counts for
     * all of the views in the given collection. The key of the first
     * Map is the ViewSolrStatType, the key of the second Map is the view's ID.
     * Hit counts are only fetched when hit count indexing is enabled.
     *
     * @param processUser The user representing this service being used to fetch
     * data.
     * @param viewIds Collection of all of the views to fetch stats for.
     *
     * @return Map keyed off of ViewSolrStatType of a map of all
     * of the stats for all of the views in this collection.
     */
    private Map<ViewSolrStatType, Map<Integer, Long>> getViewUsageStats(
        IAuthenticatedUser processUser,
        Collection<Integer> viewIds)
    {
        // Note: Keys for each of the internal maps are the view IDs.
        Map<ViewSolrStatType, Map<Integer, Long>> usageInfoMap = Maps.newHashMap();

        // The five hit-count maps are added only when the flag is on. When it is off, the returned
        // map holds just FAVORITES_TOTAL.
        if (m_app.getBool("searchserver.index.hitcounts.enabled")) {
            usageInfoMap.put(ViewSolrStatType.HITS_TOTAL,
                             m_usageStatsService.getTotalHitsMap(processUser, ContentType.VIEW, viewIds));
            usageInfoMap.put(ViewSolrStatType.HITS_LAST_TWO_WEEKS_TOTAL,
                             m_usageStatsService.getLastTwoWeeksTotalHitsMap(processUser, ContentType.VIEW, viewIds));
            usageInfoMap.put(ViewSolrStatType.HITS_LAST_ONE_MONTH_TOTAL,
                             m_usageStatsService.getLastOneMonthTotalHitsMap(processUser, ContentType.VIEW, viewIds));
            usageInfoMap.put(ViewSolrStatType.HITS_LAST_THREE_MONTHS_TOTAL,
                             m_usageStatsService.getLastThreeMonthsTotalHitsMap(processUser, ContentType.VIEW, viewIds));
            usageInfoMap.put(ViewSolrStatType.HITS_LAST_TWELVE_MONTHS_TOTAL,
                             m_usageStatsService.getLastTwelveMonthsTotalHitsMap(processUser, ContentType.VIEW, viewIds));
        }

        // Favorites are indexed even when hit counts are not.
        usageInfoMap.put(ViewSolrStatType.FAVORITES_TOTAL,
                         m_favoritesService.getTotalFavoritesForContentMap(processUser, viewIds, ContentType.VIEW));

        // Inner maps are used as the services return them. The caller reads them by view ID and
        // assigns each value to a long.
        return usageInfoMap;
    }
}
