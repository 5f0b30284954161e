/*
 * Turns a batch of workbooks into search-index documents for the workbook core. It first fetches
 * everything the batch refers to in bulk: users, default views, projects, explicit permissions,
 * datasource ids, connection flags, usage stats, alerts and extract failures. Then it fills one
 * SolrInputDocument per workbook using map lookups only. Project resolution follows one of two
 * paths picked by the "RefactorProject" flag, and the "PersonalSpace" flag decides how a workbook
 * without a project is filed. createContentDocument derives a generic content document from a
 * finished workbook document, and WorkbookHitTotals pulls one workbook's hit counts out of the
 * prefetched stats.
 */
package com.elverel.domain.solr.content.workbooks.document;

import com.google.common.collect.ImmutableSet;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.alerts.AlertData;
import com.elverel.domain.alerts.AlertableResourceType;
import com.elverel.domain.alerts.IAlertService;
import com.elverel.domain.alerts.IExtractRefreshAlertService;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItemWithProjectId;
import com.elverel.domain.content.IMixedContentSearchService;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.content.workbooks.WorkbookConnectionFlags;
import com.elverel.domain.extracts.IExtractOperationService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.materializedviews.service.IMaterializedViewService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.solr.DocumentCreatorCommon;
import com.elverel.domain.solr.content.dataroles.schema.DataRoleDocumentFields;
import com.elverel.domain.solr.content.document.ContentDocumentCreator;
import com.elverel.domain.solr.content.workbooks.WorkbookSolrStatType;
import com.elverel.domain.solr.content.workbooks.schema.WorkbookDocumentFields;
import com.elverel.domain.solr.document.ISolrInputDocumentCreator;
import com.elverel.domain.solr.exception.EntityGoneException;
import com.elverel.domain.solr.schema.ContentDocumentFields;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.search.indexing.ExplicitIndexingPermissions;
import com.elverel.search.indexing.IContentIndexingService;
import com.elverel.solr.Core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.solr.common.SolrInputDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This service transforms instances of IWorkbook into SolrInputDocument objects, to make them indexed in search server.
 *
 */
@Component
public class WorkbookDocumentCreator 
        extends ContentDocumentCreator<IWorkbook> 
        implements ISolrInputDocumentCreator<IWorkbook>
{

    private final Logger m_logger = LoggerFactory.getLogger(WorkbookDocumentCreator.class);
    /**
     * Read for the hit-count switch, the default-view thumbnail switch, the saas/public switches
     * and the acceleration UI property, and handed to each WorkbookHitTotals.
     */
    private final IAppConfig m_appConfig;
    private final IContentIndexingService m_contentIndexingService;
    private final DocumentCreatorCommon m_documentCreatorCommon;
    private final IAlertService m_alertService;
    private final IWorkbookService m_workbookService;
    private final IDatasourceService m_datasourceService;
    private final IDataConnectionService m_dataConnectionService;
    private final IFeatureActivationService m_featureActivationService;
    /**
     * Only used for the per-workbook IS_ACCELERATED value, which is fetched one call per workbook
     * rather than in bulk.
     */
    private final IMaterializedViewService m_materializedViewSerivce;
    private final IExtractOperationService m_extractOperationService;

    /**
     * Spring injects every dependency; the authorization and site services go only to the
     * ContentDocumentCreator base, and the rest are kept in fields for createSiteScopedDocuments
     * and its helpers.
     */
    @Autowired
    public WorkbookDocumentCreator(
            IAppConfig appConfig,
            IAuthorizationService authorizationService,            
            IContentIndexingService contentIndexingService,
            DocumentCreatorCommon documentCreatorCommon,
            IAlertService alertService,
            IWorkbookService workbookService,
            IDatasourceService datasourceService,
            IDataConnectionService dataConnectionService,
            ISiteService siteService,
            IFeatureActivationService featureActivationService,
            IMaterializedViewService materializedViewSerivce,
            IExtractOperationService extractOperationService
           
            )
    {
        super(authorizationService, siteService);
        m_appConfig = appConfig;
        m_contentIndexingService = contentIndexingService;
        m_documentCreatorCommon = documentCreatorCommon;
        m_alertService = alertService;
        m_workbookService = workbookService;
        m_datasourceService = datasourceService;
        m_dataConnectionService = dataConnectionService;
        m_featureActivationService = featureActivationService;
        m_materializedViewSerivce = materializedViewSerivce;
        m_extractOperationService = extractOperationService;
    }

    /**
     * Returns one document per workbook that has at least one view and whose referenced entities
     * are still present, in the input's iteration order. All service calls that take id lists
     * happen before the loop, so the loop itself only reads maps and the workbook, apart from the
     * acceleration check.
     */
    @Override
    public Collection<SolrInputDocument> createSiteScopedDocuments(
            IAuthenticatedUser processUser, Collection<IWorkbook> workbooks) {
        
        // An empty batch returns at once, so none of the bulk services is called with an empty id
        // list.
        if ( workbooks.isEmpty() ) {
            return Collections.emptyList();
        }

        // Every feature-flag check below uses the process user's site, not each workbook's own
        // site id.
        final int siteId = processUser.getSiteId();
        
        Collection<SolrInputDocument> returnValue = new ArrayList<SolrInputDocument>();

        // Owner and modifier ids are merged into one list so a single user lookup serves both
        // fields; an id present in both lists is passed twice.
        final Collection<Integer> workbookIds = m_documentCreatorCommon.collectIds(workbooks);
        final Collection<Integer> ownerIds = DocumentCreatorCommon.collectOwnerIds(workbooks);
        final Collection<Integer> modifiedByUserIds = DocumentCreatorCommon.collectModifiedByUserIdsForWorkbooks(workbooks);
        final DocumentCreatorCommon.ReferencedObjects<IUser> users = m_documentCreatorCommon.getAssociatedUsers(
                processUser,
                Stream.concat(ownerIds.stream(),modifiedByUserIds.stream()).collect(Collectors.toList()));
        final DocumentCreatorCommon.ReferencedObjects<IView> defaultViews = getDefaultViews(processUser, workbookIds);

        // Exactly one of the two project maps is filled and the other stays null; projectIds is
        // filled on both paths because it drives the project permission lookup.
        final DocumentCreatorCommon.ReferencedObjects<IProject> projectIdToProjectMap;
        final DocumentCreatorCommon.ReferencedObjects<IProject> workbookIdToProjectMap;
        final Collection<Integer> projectIds;
        final boolean refactorProjectActive = m_featureActivationService.isFeatureActive("RefactorProject", siteId);
        // With RefactorProject on, projects are resolved directly from workbook ids and projectIds
        // comes from the resolved projects. With it off, parent project ids are gathered from the
        // workbooks first and the projects are then fetched by those ids.
        if (refactorProjectActive) {
            workbookIdToProjectMap = m_documentCreatorCommon.getContentIdToProjectMap(processUser, workbookIds,
                                    ContentType.WORKBOOK);
            projectIds = m_documentCreatorCommon.collectIds(workbookIdToProjectMap.items());
            projectIdToProjectMap = null;
        } else {
            projectIds = m_documentCreatorCommon.collectParentProjectIdsForContents(processUser,
                    ContentType.WORKBOOK, workbooks);
            projectIdToProjectMap = m_documentCreatorCommon.getAssociatedProjects(processUser, projectIds);
            workbookIdToProjectMap = null;
        }

        // Workbook permissions fill the plain allowed/denied fields, while the project
        // permissions, keyed by project id, fill the leader fields of a workbook filed under a
        // project.
        final ExplicitIndexingPermissions permissions = m_contentIndexingService.getExplicitPermissions(processUser, AuthorizableType.WORKBOOK, workbookIds);
        final ExplicitIndexingPermissions projectPermissions = m_contentIndexingService.getExplicitPermissions(processUser, AuthorizableType.PROJECT, projectIds);
        
        // All four maps are keyed by workbook id; a workbook missing from a map is handled field
        // by field in the loop.
        Map<Integer,List<Integer>> idToDatasourcesIdMap = getWorkbookIdToDatasourcesIdsMap(processUser, workbookIds);
        Map<Integer,WorkbookConnectionFlags> connectionFlagsMap = m_dataConnectionService.findConnectionFlagsForWorkbookIds(processUser, workbookIds);
        Map<WorkbookSolrStatType,Map<Integer,Long>> workbookUsageStats = m_documentCreatorCommon.getWorkbookUsageStats(processUser, workbookIds);
        Map<Integer,AlertData.Alert> alertsByWorkbookIds = m_alertService.getMostRecentAlertForResources(processUser, workbookIds, AlertableResourceType.Workbook);
        
        // Fetched once per batch and only when PersonalSpace is on; it is read only inside the
        // branch guarded by the same flag, so the null default is never written.
        String personalSpaceName = null;
        if (m_featureActivationService.isFeatureActive("PersonalSpace", siteId))
        {
            personalSpaceName = m_documentCreatorCommon.getPersonalSpaceName();
        }

        Set<Integer> workbooksHaveExtractDraft =
                m_extractOperationService.findAssociatedWorkbookIdsForFailure(workbookIds);
        // A null result is replaced with an empty set, so the variable never holds null.
        workbooksHaveExtractDraft =
                (workbooksHaveExtractDraft == null) ? new HashSet<>() : workbooksHaveExtractDraft;

        for ( IWorkbook workbook : workbooks ) {
            final int workbookId = workbook.getId();
            // The try is per workbook, so an EntityGoneException drops only that workbook and the
            // loop goes on with the next.
            try {
                // A workbook with zero views gets no document at all.
                if ( workbook.getViewCount() == 0 ) continue;
                final IView defaultView = defaultViews.get(workbookId);
                final IUser owner = users.get(workbook.getOwnerId());
                final IUser modifiedByUser = users.get(workbook.getModifiedByUserId());
                final IProject project;
                // Takes the same branch as the flag check above, since only the map filled there
                // is non-null.
                if (refactorProjectActive) {
                    // A workbook with no entry in the map gets a null project, which the
                    // PersonalSpace branch files as personal space.
                    project = workbookIdToProjectMap.getOrDefault(workbook.getId(), null);
                } else {
                    // The legacy path casts the workbook to IContentItemWithProjectId and looks
                    // its parent project up by id in the batch's project map.
                    project = projectIdToProjectMap.get(((IContentItemWithProjectId) workbook).getParentProjectIdLegacy());
                }

                final SolrInputDocument document = new SolrInputDocument();
                // The UUID is built from the workbook's site id and LUID through
                // IMixedContentSearchService.getUuid.
                document.setField(WorkbookDocumentFields.UUID.getName(),IMixedContentSearchService.getUuid(workbook.getSiteId(), workbook.getLuid()));
                document.setField(WorkbookDocumentFields.ID.getName(), workbookId);
                document.setField(WorkbookDocumentFields.LUID.getName(), workbook.getLuid());
                document.setField(WorkbookDocumentFields.SITE_ID.getName(), workbook.getSiteId());
                // Taken from the process user rather than the workbook, so every document in one
                // batch carries the same site LUID.
                document.setField(WorkbookDocumentFields.SITE_LUID.getName(), processUser.getSiteLuid());
                document.setField(WorkbookDocumentFields.OWNER_ID.getName(),workbook.getOwnerId());
                document.setField(WorkbookDocumentFields.MODIFIED_BY_USER_ID.getName(), workbook.getModifiedByUserId());
                document.setField(WorkbookDocumentFields.MODIFIED_BY_USER_NAME.getName(),
                        m_documentCreatorCommon.getUserFriendlyName(modifiedByUser, null));
                document.setField(WorkbookDocumentFields.NAME.getName(), workbook.getName());
                document.setField(WorkbookDocumentFields.OWNER_NAME.getName(),
                        m_documentCreatorCommon.getUserFriendlyName(owner, null));
                // Alias and domain are read through the owner's system user, not from the friendly
                // name above.
                document.setField(WorkbookDocumentFields.OWNER_ALIAS.getName(), owner.getSystemUser().getName());
                document.setField(WorkbookDocumentFields.OWNER_EMAIL.getName(), owner.getEmail());
                document.setField(WorkbookDocumentFields.OWNER_DOMAIN.getName(),owner.getSystemUser().getDomain().getName());
                document.setField(WorkbookDocumentFields.DESCRIPTION.getName(), workbook.getDescription());
                document.setField(WorkbookDocumentFields.TAGS.getName(), workbook.getTags());
                document.setField(WorkbookDocumentFields.CREATED_TIME.getName(), workbook.getCreatedAt());
                document.setField(WorkbookDocumentFields.MODIFIED_TIME.getName(), workbook.getUpdatedAt());
                // The flag is checked again for each workbook with the same site id as the check
                // before the loop.
                if (m_featureActivationService.isFeatureActive("PersonalSpace", siteId))
                {
                    // Personal-space documents get a container name and type but no project id,
                    // project name or leader permission fields.
                    if (project == null)
                    {
                        document.setField(WorkbookDocumentFields.CONTAINER_NAME.getName(), personalSpaceName);
                        document.setField(DataRoleDocumentFields.CONTAINER_TYPE.getName(), ContainerType.PERSONAL_SPACE.name());
                    }
                    else
                    {
                        // Under a project the container name equals the project name, and the four
                        // leader fields come from the project permissions for that project id.
                        final String parentProjectName = project.getName();
                        document.setField(WorkbookDocumentFields.PROJECT_ID.getName(), project.getId());
                        document.setField(WorkbookDocumentFields.PROJECT_OWNER_ID.getName(), project.getOwnerId());
                        document.setField(WorkbookDocumentFields.PROJECT_NAME.getName(), parentProjectName);
                        document.setField(WorkbookDocumentFields.CONTAINER_NAME.getName(), parentProjectName);
                        document.setField(DataRoleDocumentFields.CONTAINER_TYPE.getName(), ContainerType.PROJECT.name());
                        document.setField(WorkbookDocumentFields.DENIED_LEADER_USER_IDS.getName(), projectPermissions.getDeniedLeaderUserIds(project.getId()));
                        document.setField(WorkbookDocumentFields.ALLOWED_LEADER_USER_IDS.getName(), projectPermissions.getAllowedLeaderUserIds(project.getId()));
                        document.setField(WorkbookDocumentFields.DENIED_LEADER_GROUP_IDS.getName(), projectPermissions.getDeniedLeaderGroupIds(project.getId()));
                        document.setField(WorkbookDocumentFields.ALLOWED_LEADER_GROUP_IDS.getName(), projectPermissions.getAllowedLeaderGroupIds(project.getId()));
                    }
                }
                else //personal space disabled
                {
                    // With PersonalSpace off, every workbook is filed under its project; the
                    // fields written match the project case above.
                    final String parentProjectName = project.getName();
                    document.setField(WorkbookDocumentFields.PROJECT_ID.getName(), project.getId());
                    document.setField(WorkbookDocumentFields.PROJECT_OWNER_ID.getName(), project.getOwnerId());
                    document.setField(WorkbookDocumentFields.PROJECT_NAME.getName(), parentProjectName);
                    document.setField(WorkbookDocumentFields.CONTAINER_NAME.getName(), parentProjectName);
                    document.setField(DataRoleDocumentFields.CONTAINER_TYPE.getName(), ContainerType.PROJECT.name());
                    document.setField(WorkbookDocumentFields.DENIED_LEADER_USER_IDS.getName(), projectPermissions.getDeniedLeaderUserIds(project.getId()));
                    document.setField(WorkbookDocumentFields.ALLOWED_LEADER_USER_IDS.getName(), projectPermissions.getAllowedLeaderUserIds(project.getId()));
                    document.setField(WorkbookDocumentFields.DENIED_LEADER_GROUP_IDS.getName(), projectPermissions.getDeniedLeaderGroupIds(project.getId()));
                    document.setField(WorkbookDocumentFields.ALLOWED_LEADER_GROUP_IDS.getName(), projectPermissions.getAllowedLeaderGroupIds(project.getId()));
                }
                // Stores the view count, which is never zero here because zero-view workbooks were
                // skipped.
                document.setField(WorkbookDocumentFields.SHEET_COUNT.getName(), workbook.getViewCount());
                document.setField(WorkbookDocumentFields.SIZE.getName(), workbook.getSize());
                document.setField(WorkbookDocumentFields.DISPLAY_TABS.getName(), workbook.getDisplayTabs());
                document.setField(WorkbookDocumentFields.REPOSITORY_URL.getName(),workbook.getRepositoryUrl());
                document.setField(WorkbookDocumentFields.REVISION.getName(),workbook.getRevision());
                document.setField(WorkbookDocumentFields.HAS_EXTRACTS.getName(), workbook.hasRefreshableExtracts());
                // The encryption state is stored as its value() form rather than as the enum
                // itself.
                document.setField(WorkbookDocumentFields.EXTRACT_ENCRYPTION_STATE.getName(), workbook.getExtractEncryptionState().value());
                document.setField(WorkbookDocumentFields.HAS_ENCRYPTABLE_EXTRACTS.getName(), workbook.hasEncryptableExtracts());
                document.setField(WorkbookDocumentFields.EXTRACT_CREATION_PENDING.getName(), workbook.isExtractCreationPending());
                // Flags come from the bulk connection lookup; a workbook without an entry is
                // written with both flags false.
                WorkbookConnectionFlags wcf = connectionFlagsMap.get(workbook.getId());
                if(wcf!=null){
                    document.setField(WorkbookDocumentFields.HAS_LIVE_CONNECTION.getName(), wcf.hasLive());
                    document.setField(WorkbookDocumentFields.HAS_PUBLISHED_DATASOURCE.getName(), wcf.hasPublishedDataSource());
                }else{
                    // Just in case the solrInputDocument isn't fresh and this is an update operation, we need to have these fields false, 
                    // otherwise their old values would remain in search server as before
                    document.setField(WorkbookDocumentFields.HAS_LIVE_CONNECTION.getName(), false);
                    document.setField(WorkbookDocumentFields.HAS_PUBLISHED_DATASOURCE.getName(), false);
                }
                
                // HAS_ALERT_WORKBOOK is written for every workbook, with the alert possibly null,
                // but ALERT_CREATED_AT only when an alert exists.
                AlertData.Alert alert =  alertsByWorkbookIds.get(workbookId);
                document.setField(WorkbookDocumentFields.HAS_ALERT_WORKBOOK.getName(), getAlertDependenceTypeForWorkbookAlert(alert));
                if(alert != null){
                    document.setField(WorkbookDocumentFields.ALERT_CREATED_AT.getName(),alert.failureTimestampInternal); 
                }
             
                // The datasource id list is taken as-is from the bulk map for this workbook id.
                document.setField(WorkbookDocumentFields.DATASOURCE_IDS.getName(),idToDatasourcesIdMap.get(workbookId));
                document.setField(WorkbookDocumentFields.HAS_INCREMENTAL_EXTRACT.getName(),workbook.hasIncrementalExtract());
                

                // The favorites count is read from the stats map directly, so unlike the hit
                // counts it does not depend on the hit-count config switch.
                long favoritesTotal = 0l;
                // calculateHitTotals must run before the public fields are read; if the hit-count
                // switch is off, all five totals stay at their default of zero.
                WorkbookHitTotals hitTotals = new WorkbookHitTotals(m_appConfig, workbookUsageStats, workbookId);
                hitTotals.calculateHitTotals();
                favoritesTotal = workbookUsageStats.get(WorkbookSolrStatType.FAVORITES_TOTAL).get(workbookId);

                // Stat fields use WorkbookSolrStatType.toSolrName rather than
                // WorkbookDocumentFields names.
                document.setField(WorkbookSolrStatType.HITS_TOTAL.toSolrName(), hitTotals.m_total);
                document.setField(WorkbookSolrStatType.HITS_LAST_TWO_WEEKS_TOTAL.toSolrName(), hitTotals.m_lastTwoWeeks);
                document.setField(WorkbookSolrStatType.HITS_LAST_ONE_MONTH_TOTAL.toSolrName(), hitTotals.m_lastOneMonth);
                document.setField(WorkbookSolrStatType.HITS_LAST_THREE_MONTHS_TOTAL.toSolrName(), hitTotals.m_lastThreeMonths);
                document.setField(WorkbookSolrStatType.HITS_LAST_TWELVE_MONTHS_TOTAL.toSolrName(), hitTotals.m_lastTwelveMonths);
                document.setField(WorkbookSolrStatType.FAVORITES_TOTAL.toSolrName(), favoritesTotal);

                // Set user and group permissions on the workbook.
                document.setField(WorkbookDocumentFields.DENIED_USER_IDS.getName(), permissions.getDeniedUserIds(workbookId));
                document.setField(WorkbookDocumentFields.ALLOWED_USER_IDS.getName(), permissions.getAllowedUserIds(workbookId));
                document.setField(WorkbookDocumentFields.DENIED_GROUP_IDS.getName(), permissions.getDeniedGroupIds(workbookId));
                document.setField(WorkbookDocumentFields.ALLOWED_GROUP_IDS.getName(), permissions.getAllowedGroupIds(workbookId));

                // Id, path and thumbnail id come from the default view prefetched for this
                // workbook.
                document.setField(WorkbookDocumentFields.DEFAULT_VIEW_ID.getName(), defaultView.getId());
                document.setField(WorkbookDocumentFields.DEFAULT_VIEW_URL.getName(), defaultView.getPath());
                document.setField(WorkbookDocumentFields.DEFAULT_VIEW_THUMBNAIL_ID.getName(), defaultView.getThumbnailId());

                // Adds acceleration fields only when both the on-prem check and the UI property
                // pass; otherwise the document has neither field.
                setFieldsForDataAccelerationIfNeeded(processUser, document, workbook);

                // Reserved fields are applied to each document before it is added to the result.
                returnValue.add(DocumentCreatorCommon.setReservedFields(document));
            }
            catch ( EntityGoneException ex ) {
                // Logged at info with the exception; the workbook is left out of the result rather
                // than failing the batch.
                m_logger.info("Referenced entity not found for workbook [" + workbookId + "]. It is possible that workbook is being deleted.",ex);
            }
        }   
        
        return returnValue;
    }

    /**
     * Two early returns gate the method: the site must not be saas or public, and the acceleration
     * UI property must be true. When both pass, CAN_BE_ACCELERATED is always true, and
     * IS_ACCELERATED asks the materialized view service about this one workbook.
     */
    private void setFieldsForDataAccelerationIfNeeded(IAuthenticatedUser processUser, SolrInputDocument document, IWorkbook workbook) {
        if (!isOnPrem())
            return;

        // the workbook acceleration UI system property must also be set.
        boolean workbookAccelerationUIEnabled =
            m_appConfig.getProperty("features.WorkbookAccelerationUIEnabled", Boolean.class).orElse(false);
        if (!workbookAccelerationUIEnabled)
            return;

        long oneGigabytes =  1024L * 1024L * 1024L;
        document.setField(WorkbookDocumentFields.IS_ACCELERATED.getName(), m_materializedViewSerivce.isMaterializedViewsEnabled(processUser, workbook.getId()));
        document.setField(WorkbookDocumentFields.CAN_BE_ACCELERATED.getName(), true);
    }

    /**
     * True only when neither saas.enabled nor public.enabled is true; a missing property counts as
     * false. For example, saas false and public true gives false.
     */
    private boolean isOnPrem() {
        // not a saas site but also not a SaaS public launcher site
        return  !m_appConfig.getProperty("saas.enabled", Boolean.class).orElse(false) && !m_appConfig.getProperty("public.enabled", Boolean.class).orElse(false);
    }

    @Override
    public Core getCore() {
        // Documents from this creator belong to the workbook core.
        return Core.WORKBOOK;
    }

    @Override
    public Class<IWorkbook> getSearchServiceItemClass() {
        return IWorkbook.class;
    }

    /**
     * Builds a new document rather than changing the workbook one: only fields listed in
     * ContentDocumentFields.ALL_FIELDS are copied, then the content type is set to WORKBOOK, then
     * the common fields are applied.
     */
    @Override
    public SolrInputDocument createContentDocument(SolrInputDocument workbookDocument) {
        SolrInputDocument contentDocument = new SolrInputDocument();
        copyCommonFields(contentDocument, workbookDocument, ContentDocumentFields.ALL_FIELDS);
        setContentType(contentDocument, ContentType.WORKBOOK);
        applyCommonFields(contentDocument);
        return contentDocument;
    }
    
    /**
     * The thumbnail config switch is passed through to the workbook service, and the views it
     * returns are wrapped so the loop can look them up per workbook.
     */
    private DocumentCreatorCommon.ReferencedObjects<IView> getDefaultViews(
            IAuthenticatedUser user, Collection<Integer> workbookIds) {
        return new DocumentCreatorCommon.ReferencedObjects<>(
                m_workbookService.getDefaultViewsForWorkbooks(user, workbookIds,
                        m_appConfig.getBool("wgserver.default_view_thumb.enabled")));
    }
    

    /**
     * Delegates to the datasource service's indexing lookup for the whole id batch.
     */
    private Map<Integer, List<Integer>> getWorkbookIdToDatasourcesIdsMap(IAuthenticatedUser processUser,
            Collection<Integer> workbookIds) {
       Map<Integer, List<Integer>> returnVal = m_datasourceService.getDatasourceIdsByWorkbookIdsForIndexing(processUser,
                workbookIds);
        return returnVal;
    }

    /**
     * Maps the alert, possibly null, to its AlertDependenceType through
     * getAlertTypeForWorkbookAlert and stores that type as a string.
     */
    private String getAlertDependenceTypeForWorkbookAlert(AlertData.Alert alert) {
        return IExtractRefreshAlertService.AlertDependenceType.getAlertTypeForWorkbookAlert(alert).toString();
    }

    /**
     * Gathers the legacy parent project ids of the workbooks into an immutable set, so repeats
     * collapse while first-seen order is kept; ids 5, 5, 7 give {5, 7}.
     */
    private static Collection<Integer> collectProjectIdsForWorkbooks(Collection<IWorkbook> workbooks)
    {
        final ImmutableSet.Builder<Integer> builder = ImmutableSet.builder();
        for (final IWorkbook workbook : workbooks)
        {
            builder.add(((IContentItemWithProjectId) workbook).getParentProjectIdLegacy());
        }
        return builder.build();
    }

    /**
     * Holds the hit counts of one workbook. Callers construct it, call calculateHitTotals, then
     * read the public fields.
     */
    public static class WorkbookHitTotals {
        private final IAppConfig m_app;
        private final Map<WorkbookSolrStatType,Map<Integer,Long>> m_usageInfoMap;
        private final int m_workbookId;
        public long m_total;
        public long m_lastTwoWeeks;
        public long m_lastOneMonth;
        public long m_lastThreeMonths;
        public long m_lastTwelveMonths;
       
        
        /**
         * Only stores references; nothing is read from the stats map until calculateHitTotals
         * runs.
         */
        public WorkbookHitTotals(IAppConfig app, Map<WorkbookSolrStatType, Map<Integer,Long>> usageInfoMap, int workbookId) {
            m_usageInfoMap = usageInfoMap;
            m_workbookId = workbookId;
            m_app = app;
        }

        /**
         * Copies the five hit counts for this workbook out of their stat maps, then raises the
         * total to the twelve-month count if it is lower. For example, a total of 40 with 55 hits
         * in twelve months is stored as 55.
         */
        public void calculateHitTotals() {
            // With the switch off, every field keeps its default of zero.
            if(!m_app.getBool("searchserver.index.hitcounts.enabled")) {
                return; // nothing to do here, everything is zero.
            }
            
            // Each lookup unboxes a Long, so each of the five stat maps needs an entry for this
            // workbook.
            m_total = m_usageInfoMap.get(WorkbookSolrStatType.HITS_TOTAL).get(m_workbookId);
            m_lastTwoWeeks = m_usageInfoMap.get(WorkbookSolrStatType.HITS_LAST_TWO_WEEKS_TOTAL).get(m_workbookId); 
            m_lastOneMonth = m_usageInfoMap.get(WorkbookSolrStatType.HITS_LAST_ONE_MONTH_TOTAL).get(m_workbookId); 
            m_lastThreeMonths = m_usageInfoMap.get(WorkbookSolrStatType.HITS_LAST_THREE_MONTHS_TOTAL).get(m_workbookId); 
            m_lastTwelveMonths = m_usageInfoMap.get(WorkbookSolrStatType.HITS_LAST_TWELVE_MONTHS_TOTAL).get(m_workbookId); 

            // the total is never reported as less than the twelve-month count
            if(m_total < m_lastTwelveMonths) m_total = m_lastTwelveMonths;
        }
    }
}
