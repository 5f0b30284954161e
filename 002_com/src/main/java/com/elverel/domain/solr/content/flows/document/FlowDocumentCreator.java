/*
 * Builds Solr input documents for flows on the flow core, and derives content-core documents from
 * them. createSiteScopedDocuments first loads everything the batch needs: favorites totals,
 * owners, projects, flow and project permissions, and the latest alerts. It then walks the flows
 * once, reading those lookups by flow, owner or project id to fill one document per flow. Flows
 * that throw EntityGoneException while being built are logged and dropped, so the result can hold
 * fewer documents than the input. createContentDocument copies the shared fields of a finished
 * flow document into a new document and stamps the flow content type.
 */
package com.elverel.domain.solr.content.flows.document;

import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.domain.alerts.AlertData;
import com.elverel.domain.alerts.AlertableResourceType;
import com.elverel.domain.alerts.IAlertService;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItemWithProjectId;
import com.elverel.domain.content.IMixedContentSearchService;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.drafts.IFlowDraftService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.solr.DocumentCreatorCommon;
import com.elverel.domain.solr.content.document.ContentDocumentCreator;
import com.elverel.domain.solr.content.flows.FlowFavoritesInfo;
import com.elverel.domain.solr.content.flows.schema.FlowDocumentFields;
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

import org.apache.solr.common.SolrInputDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Serves Flow documents to the mixed content indexer.
 */
@Component
public class FlowDocumentCreator extends ContentDocumentCreator<IFlow> implements ISolrInputDocumentCreator<IFlow>
{
    private final Logger m_logger = LoggerFactory.getLogger(FlowDocumentCreator.class);
    /**
     * Read only for the MaestroServerV1 switch, which gates all document creation in
     * createSiteScopedDocuments.
     */
    private final IAppConfig m_app;
    private final IContentIndexingService m_contentIndexingService;
    private final DocumentCreatorCommon m_documentCreatorCommon;
    private final IFavoritesService m_favoritesService;
    private final IAlertService m_alertService;
    private final IFlowService m_flowService;
    private final IFlowDraftService m_flowDraftService;
    /**
     * Checked by numeric site id for RefactorProject, which picks the project lookup, and for
     * PersonalSpace, which enables the personal-space container.
     */
    private final IFeatureActivationService m_featureActivationService;

    /**
     * Checked by site LUID, once per flow, for PrometheusFlows, which decides whether hidden flows
     * are skipped.
     */
    private final IFeatureFlagService m_featureFlagService;

    /**
     * The authorization and site services go to the ContentDocumentCreator base class; every other
     * dependency is kept in a field for the batch build.
     */
    @Autowired
    public FlowDocumentCreator(IAppConfig app,
                               IAuthorizationService authorizationService, IContentIndexingService contentIndexingService,
                               DocumentCreatorCommon documentCreatorCommon, IFavoritesService favoritesService,
                               IAlertService alertService, IFlowService flowService, IFlowDraftService flowDraftService,
                               ISiteService siteService, IFeatureActivationService featureActivationService,
                               IFeatureFlagService featureFlagService)
    {
        super(authorizationService, siteService);
        m_app = app;
        m_contentIndexingService = contentIndexingService;
        m_documentCreatorCommon = documentCreatorCommon;
        m_favoritesService = favoritesService;
        m_alertService = alertService;
        m_flowService = flowService;
        m_flowDraftService = flowDraftService;
        m_featureActivationService = featureActivationService;
        m_featureFlagService = featureFlagService;
    }

    @Override
    public Collection<SolrInputDocument> createSiteScopedDocuments(IAuthenticatedUser processUser, Collection<IFlow> flows)
    {
        // When the switch is off or no flows are passed, nothing is looked up and an empty list is
        // returned.
        if (m_app.getBool("features.MaestroServerV1") && !flows.isEmpty())
        {
            int siteId = processUser.getSiteId();
            Collection<SolrInputDocument> returnValue = new ArrayList<>();
            // These flow ids are the keys for the favorites, content-to-project, permission and
            // alert lookups below.
            Collection<Integer> flowIds = m_documentCreatorCommon.collectIds(flows);
            Map<FlowFavoritesInfo.StatType, Map<Integer, Long>> flowUsageStats = getFlowUsageStats(processUser, flowIds);
            // Owner ids are de-duplicated first, so flows sharing an owner cause one user lookup.
            DocumentCreatorCommon.ReferencedObjects<IUser> owners = m_documentCreatorCommon.getAssociatedUsers(
                    processUser, collectOwnerIdsForFlows(flows));
            DocumentCreatorCommon.ReferencedObjects<IProject> projectIdToProjectMap = null;
            DocumentCreatorCommon.ReferencedObjects<IProject> contentIdToProjectMap = null;
            Collection<Integer> projectIds;
            // Read once and reused inside the loop, so the project for every flow comes from the
            // same map. Only the map built in the chosen branch is non-null; the other stays null.
            final boolean refactorProjectActive = m_featureActivationService.isFeatureActive("RefactorProject", siteId);
            if (refactorProjectActive) {
                // With RefactorProject active, projects are resolved from the flow ids themselves,
                // and the project ids for permissions come from the projects found.
                contentIdToProjectMap = m_documentCreatorCommon.getContentIdToProjectMap(processUser, flowIds, ContentType.FLOW);
                projectIds = m_documentCreatorCommon.collectIds(contentIdToProjectMap.items());
            } else {
                // Without RefactorProject, the legacy parent project id stored on each flow gives
                // both the project ids and the projects.
                projectIds = collectProjectIdsForFlows(flows);
                projectIdToProjectMap = m_documentCreatorCommon.getAssociatedProjects(processUser, projectIds);
            }
            // Find out which entities the user is explicitly allowed or denied
            ExplicitIndexingPermissions permissions = m_contentIndexingService
                    .getExplicitPermissions(processUser, AuthorizableType.FLOW, flowIds);

            // Project permissions are keyed by project id and are read only for flows placed in a
            // project.
            ExplicitIndexingPermissions projectPermissions = m_contentIndexingService
                    .getExplicitPermissions(processUser, AuthorizableType.PROJECT, projectIds);

            // Holds the most recent alert per flow id. A flow with no entry is written with
            // HAS_ALERT_FLOW set to false.
            Map<Integer, AlertData.Alert> alertsByFlowId = m_alertService.getMostRecentAlertForResources(processUser, flowIds, AlertableResourceType.Flow);

            // The personal space name is the same for the whole batch, so it is fetched once, and
            // only when PersonalSpace is active.
            String personalSpaceName = null;
            if (m_featureActivationService.isFeatureActive("PersonalSpace", siteId))
            {
                personalSpaceName =  m_documentCreatorCommon.getPersonalSpaceName();
            }

            for (IFlow flow: flows)
            {
                // Boolean.TRUE.equals treats a null hidden value as not hidden, so only flows
                // explicitly marked hidden are skipped, and only when PrometheusFlows is on for
                // the site.
                if (m_featureFlagService.isEnabledForSite("PrometheusFlows", processUser.getSiteLuid())  && Boolean.TRUE.equals(flow.getHidden()))
                {
                    m_logger.info("Skip creating separate solr document for flow id {} because it set as hidden", flow.getId());
                    continue;
                }
                int flowId = flow.getId();
                try
                {
                    // The flow id key works with the RefactorProject map and the legacy parent
                    // project id key works with the other, matching how each map was built above.
                    IProject project;
                    if (refactorProjectActive) {
                        project = contentIdToProjectMap.getOrDefault(flow.getId(), null);
                    } else {
                        project = projectIdToProjectMap.get(((IContentItemWithProjectId) flow).getParentProjectIdLegacy());
                    }
                    IUser owner = owners.get(flow.getOwnerId());

                    SolrInputDocument document = new SolrInputDocument();
                    // The UUID is derived from the flow's site id and LUID.
                    document.setField(FlowDocumentFields.UUID.getName(), IMixedContentSearchService.getUuid(flow.getSiteId(), flow.getLuid()));
                    document.setField(FlowDocumentFields.ID.getName(), flowId);
                    document.setField(FlowDocumentFields.SITE_ID.getName(), flow.getSiteId());
                    // the flows' list reads each document's type (Flow.getType)
                    document.setField(FlowDocumentFields.CONTENT_TYPE.getName(), ContentType.FLOW.name().toLowerCase());
                    // The site LUID comes from the process user, not from the flow.
                    document.setField(FlowDocumentFields.SITE_LUID.getName(), processUser.getSiteLuid());
                    document.setField(FlowDocumentFields.OWNER_ID.getName(), flow.getOwnerId());
                    document.setField(FlowDocumentFields.LUID.getName(), flow.getLuid());
                    document.setField(FlowDocumentFields.CONTENT_VERSION.getName(), flow.getContentVersion());
                    document.setField(FlowDocumentFields.SIZE.getName(), flow.getSize());
                    document.setField(FlowDocumentFields.FILE_TYPE.getName(), flow.getFileType().getValue());
                    document.setField(
                            FlowDocumentFields.OUTPUT_DATASOURCE_IDS.getName(),
                            m_flowService.getOutputDatasourceIdsForFlow(processUser, flowId ));
                    // The draft owner ids are converted to an array before being stored in the
                    // field.
                    document.setField(
                            FlowDocumentFields.UNPUBLISHED_CHANGE_OWNER_IDS.getName(),
                            m_flowDraftService.getAllNonVirtualDraftOwnerIdsForFlow(processUser, flowId).toArray());
                    document.setField(FlowDocumentFields.NAME.getName(), flow.getName());
                    document.setField(FlowDocumentFields.OWNER_NAME.getName(), m_documentCreatorCommon.getUserFriendlyName(owner, null));
                    document.setField(FlowDocumentFields.OWNER_ALIAS.getName(), owner.getSystemUser().getName());
                    document.setField(FlowDocumentFields.OWNER_EMAIL.getName(), owner.getEmail());
                    document.setField(FlowDocumentFields.OWNER_DOMAIN.getName(), owner.getSystemUser().getDomain().getName());

                    document.setField(FlowDocumentFields.DESCRIPTION.getName(), flow.getDescription());
                    document.setField(FlowDocumentFields.TAGS.getName(), flow.getTags());
                    // The totals map is keyed by flow id, using the same flow ids that were passed
                    // to the favorites service.
                    long favoritesTotal = flowUsageStats.get(FlowFavoritesInfo.StatType.FAVORITES_TOTAL).get(flowId);
                    document.setField(FlowFavoritesInfo.StatType.FAVORITES_TOTAL.toSolrName(), favoritesTotal);

                    document.setField(FlowDocumentFields.CREATED_TIME.getName(), flow.getCreatedAt());
                    document.setField(FlowDocumentFields.MODIFIED_TIME.getName(), flow.getUpdatedAt());
                    // A flow with no project is written as a personal-space item, but only while
                    // PersonalSpace is active. In that case the project fields and leader
                    // permission fields are left unset.
                    if (m_featureActivationService.isFeatureActive("PersonalSpace", siteId) && project == null)
                    {
                        document.setField(FlowDocumentFields.CONTAINER_NAME.getName(), personalSpaceName);
                        document.setField(FlowDocumentFields.CONTAINER_TYPE.getName(), 
                                ContainerType.PERSONAL_SPACE.name());
                    }
                    else
                    {
                        // The project name is written twice, as PROJECT_NAME and as
                        // CONTAINER_NAME, so searches by container find project and personal-space
                        // items alike.
                        String parentProjectName = project.getName();
                        document.setField(FlowDocumentFields.PROJECT_ID.getName(), project.getId());
                        document.setField(FlowDocumentFields.PROJECT_LUID.getName(), project.getLuid());
                        document.setField(FlowDocumentFields.PROJECT_OWNER_ID.getName(), project.getOwnerId());
                        document.setField(FlowDocumentFields.PROJECT_NAME.getName(), parentProjectName);
                        document.setField(FlowDocumentFields.CONTAINER_NAME.getName(), parentProjectName);
                        document.setField(FlowDocumentFields.CONTAINER_TYPE.getName(), ContainerType.PROJECT.name());
                        // Leader permissions come from the flow's project, not from the flow, so
                        // every flow in one project gets the same four leader lists.
                        document.setField(FlowDocumentFields.DENIED_LEADER_USER_IDS.getName(), projectPermissions.getDeniedLeaderUserIds(project.getId()));
                        document.setField(FlowDocumentFields.ALLOWED_LEADER_USER_IDS.getName(), projectPermissions.getAllowedLeaderUserIds(project.getId()));
                        document.setField(FlowDocumentFields.DENIED_LEADER_GROUP_IDS.getName(), projectPermissions.getDeniedLeaderGroupIds(project.getId()));
                        document.setField(FlowDocumentFields.ALLOWED_LEADER_GROUP_IDS.getName(), projectPermissions.getAllowedLeaderGroupIds(project.getId()));

                    }
                    // Flow-level allow and deny lists are written whatever the container is, keyed
                    // by this flow's id.
                    document.setField(FlowDocumentFields.DENIED_USER_IDS.getName(), permissions.getDeniedUserIds(flowId));
                    document.setField(FlowDocumentFields.ALLOWED_USER_IDS.getName(), permissions.getAllowedUserIds(flowId));
                    document.setField(FlowDocumentFields.DENIED_GROUP_IDS.getName(), permissions.getDeniedGroupIds(flowId));
                    document.setField(FlowDocumentFields.ALLOWED_GROUP_IDS.getName(), permissions.getAllowedGroupIds(flowId));
                    // The extract encryption state is stored as its value() form rather than the
                    // enum itself.
                    document.setField(FlowDocumentFields.EXTRACT_ENCRYPTION_STATE.getName(), flow.getExtractEncryptionState().value());

                    // For a flow with an alert, the failure time and the failed output step run
                    // ids come from the single most recent alert.
                    if (alertsByFlowId.containsKey(flowId)){
                        AlertData.Alert alert = alertsByFlowId.get(flowId);
                        // The flag is stored as the string "true" or "false", not as a boolean.
                        document.setField(FlowDocumentFields.HAS_ALERT_FLOW.getName(), "true");
                        document.setField(FlowDocumentFields.ALERT_CREATED_AT.getName(), alert.failureTimestampInternal);
                        document.setField(FlowDocumentFields.FAILED_FLOW_OUTPUT_STEP_RUN_IDS.getName(), alert.failedFlowOutputStepRunIds);
                    } else {
                        document.setField(FlowDocumentFields.HAS_ALERT_FLOW.getName(), "false");
                    }

                    // setReservedFields is applied to every document before it is added to the
                    // result.
                    returnValue.add(DocumentCreatorCommon.setReservedFields(document));
                }
                catch (EntityGoneException ex) {
                    // Only this flow is lost; the loop continues with the next one, and the
                    // documents already built are kept.
                    m_logger.info("Referenced entity not found for flow [" + flowId +
                            "]. It is possible that flow is being deleted.", ex);
                }
            }
            return returnValue;
        }
        // Returned when MaestroServerV1 is off or the input collection is empty.
        return Collections.emptyList();
    }

    @Override
    public Core getCore()
    {
        // Tells the indexer that documents from this creator belong to the flow core.
        return Core.FLOW;
    }

    @Override
    public Class<IFlow> getSearchServiceItemClass()
    {
        return IFlow.class;
    }

    @Override
    public SolrInputDocument createContentDocument(SolrInputDocument flowDocument) {
        SolrInputDocument contentDocument = new SolrInputDocument();
        copyCommonFields(contentDocument, flowDocument, ContentDocumentFields.ALL_FIELDS);
        setContentType(contentDocument, ContentType.FLOW);
        applyCommonFields(contentDocument);
        return contentDocument;
    }

    private static Collection<Integer> collectProjectIdsForFlows(
            Collection<IFlow> flows)
    {
        ImmutableSet.Builder<Integer> builder = ImmutableSet.builder();

        for (IFlow flow : flows)
        {
            builder.add(((IContentItemWithProjectId) flow).getParentProjectIdLegacy());
        }

        return builder.build();
    }

    private static Collection<Integer> collectOwnerIdsForFlows(Collection<IFlow> flows)
    {
        // Maps each flow to its owner id and drops repeats while keeping first-seen order: owners
        // 3, 5, 3 give [3, 5].
        return ImmutableSet.copyOf(Collections2.transform(flows, IFlow::getOwnerId)).asList();
    }

    private Map<FlowFavoritesInfo.StatType, Map<Integer, Long>> getFlowUsageStats(
            IAuthenticatedUser processUser, Collection<Integer> flowIds) {

        Map<FlowFavoritesInfo.StatType, Map<Integer, Long>> usageInfoMap = Maps.newHashMap();
        usageInfoMap.put(FlowFavoritesInfo.StatType.FAVORITES_TOTAL, m_favoritesService
                .getTotalFavoritesForContentMap(processUser, flowIds, ContentType.FLOW));
        return usageInfoMap;
    }
}
