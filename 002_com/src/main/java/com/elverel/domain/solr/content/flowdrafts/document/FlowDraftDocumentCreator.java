/*
 * Turns a batch of flow drafts into Solr input documents for the flow draft core, and can derive a
 * generic content document from one of them. createSiteScopedDocuments first checks a config
 * switch, then keeps only drafts with no flow id. It loads the sites, projects and owners those
 * drafts reference in one batch each, keyed by distinct id, and builds one document per remaining
 * draft from the draft and its looked-up objects. Drafts whose references cannot be resolved are
 * logged and skipped, so one bad draft does not abort the batch.
 */
package com.elverel.domain.solr.content.flowdrafts.document;

import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.flows.drafts.IFlowDraft;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.solr.DocumentCreatorCommon;
import com.elverel.domain.solr.content.document.ContentDocumentCreator;
import com.elverel.domain.solr.content.flowdrafts.schema.FlowDraftDocumentFields;
import com.elverel.domain.solr.document.ISolrInputDocumentCreator;
import com.elverel.domain.solr.exception.EntityGoneException;
import com.elverel.domain.solr.schema.ContentDocumentFields;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.solr.Core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.solr.common.SolrInputDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Factory responsible for creating solr documents representing flow drafts that
 * have not yet been published.
 */
@Component
public class FlowDraftDocumentCreator extends ContentDocumentCreator<IFlowDraft> implements
    ISolrInputDocumentCreator<IFlowDraft> {

    private final Logger m_logger = LoggerFactory.getLogger(FlowDraftDocumentCreator.class);

    /**
     * Supplies the boolean config switch read at the start of createSiteScopedDocuments; when it
     * reads false, no draft is indexed at all.
     */
    private final IAppConfig m_app;
    /**
     * Shared helper used to batch-load projects and users and to build owner display names.
     */
    private final DocumentCreatorCommon m_documentCreatorCommon;
    /**
     * Answers the per-site flag that decides whether hidden drafts are left out.
     */
    private final IFeatureFlagService m_featureFlagService;

    public FlowDraftDocumentCreator(IAppConfig app,
                                   IAuthorizationService authorizationService,
                                   DocumentCreatorCommon documentCreatorCommon, ISiteService siteService,
                                   IFeatureFlagService featureFlagService) {
        super(authorizationService, siteService);
        m_app = app;
        m_documentCreatorCommon = documentCreatorCommon;
        m_featureFlagService = featureFlagService;
    }

    @Override
    public Collection<SolrInputDocument> createSiteScopedDocuments(IAuthenticatedUser processUser,
                                                                   Collection<IFlowDraft> flowDrafts) {
        Collection<SolrInputDocument> documents = new ArrayList<>();

        // The gate returns the still-empty list, so a disabled switch yields no documents rather
        // than an error.
        if (!m_app.getBool("features.MaestroFlowEditingServerV1")) {
            return documents;
        }

        // The result is a Set, so equal drafts collapse into one and the documents come out in set
        // iteration order, not input order.
        flowDrafts = collectUnparentedFlowDrafts(flowDrafts);

        // Collect all referenced objects for flow drafts
        DocumentCreatorCommon.ReferencedObjects<ISite> sites = getAssociatedSites(processUser, flowDrafts);
        // Each lookup covers the whole batch over distinct ids, so ten drafts in two projects cost
        // one project query for two ids, not ten.
        DocumentCreatorCommon.ReferencedObjects<IProject> projects = getAssociatedProjects(processUser, flowDrafts);
        DocumentCreatorCommon.ReferencedObjects<IUser> owners = getAssociatedOwners(processUser, flowDrafts);

        for (IFlowDraft flowDraft : flowDrafts) {
            if (flowDraft.getFlowId() != null) {
                // Draft is associated with an existing flow.
                m_logger.info("Skip creating separate solr document for draft id {} because it is associated with existing flow id {}",
                            flowDraft.getId(), flowDraft.getFlowId());
                continue;
            }
            // Everything from the site lookup to adding the document sits inside the try, so an
            // EntityGoneException while resolving this draft's site, project or owner drops only
            // this draft and the loop continues with the next.
            try {
                ISite site = sites.get(flowDraft.getSiteId());
                // Boolean.TRUE.equals treats a null hidden value as not hidden. The site is
                // resolved first because the flag is checked per site luid, and hidden drafts are
                // skipped only on sites where the flag is on.
                if (m_featureFlagService.isEnabledForSite("PrometheusFlows", site.getLuid()) && Boolean.TRUE.equals(flowDraft.getHidden())) {
                    m_logger.info("Skip creating separate solr document for draft id {} because it set as hidden", flowDraft.getId());
                    continue;
                }
                SolrInputDocument document = new SolrInputDocument();

                document.setField(FlowDraftDocumentFields.ID.getName(), flowDraft.getId());
                String luid = flowDraft.getLuid();
                // UUID and LUID both receive the same draft luid.
                document.setField(FlowDraftDocumentFields.UUID.getName(), luid);
                document.setField(FlowDraftDocumentFields.LUID.getName(), luid);
                document.setField(FlowDraftDocumentFields.NAME.getName(), flowDraft.getName());
                document.setField(FlowDraftDocumentFields.SITE_ID.getName(), site.getId());
                document.setField(FlowDraftDocumentFields.SITE_LUID.getName(), site.getLuid());

                // These fields describe the parent project, so PROJECT_OWNER_ID is the project's
                // owner and can differ from the draft's owner.
                IProject project = projects.get(flowDraft.getParentProjectId());
                document.setField(FlowDraftDocumentFields.PROJECT_ID.getName(), project.getId());
                document.setField(FlowDraftDocumentFields.CONTAINER_NAME.getName(), project.getName());
                document.setField(FlowDraftDocumentFields.PROJECT_OWNER_ID.getName(), project.getOwnerId());

                IUser owner = owners.get(flowDraft.getOwnerId());
                document.setField(FlowDraftDocumentFields.OWNER_ID.getName(), owner.getId());
                // Alias and domain come from the owner's system user, while OWNER_NAME is built by
                // the shared helper from the owner record.
                ISystemUser systemUser = owner.getSystemUser();
                document.setField(FlowDraftDocumentFields.OWNER_ALIAS.getName(), systemUser.getName());
                document.setField(FlowDraftDocumentFields.OWNER_NAME.getName(),
                                  m_documentCreatorCommon.getUserFriendlyName(owner, null));
                document.setField(FlowDraftDocumentFields.OWNER_DOMAIN.getName(), systemUser.getDomain().getName());
                document.setField(FlowDraftDocumentFields.OWNER_EMAIL.getName(), owner.getEmail());

                document.setField(FlowDraftDocumentFields.CREATED_TIME.getName(), flowDraft.getCreatedAt());
                document.setField(FlowDraftDocumentFields.MODIFIED_TIME.getName(), flowDraft.getUpdatedAt());

                DocumentCreatorCommon.setReservedFields(document);

                documents.add(document);
            } catch (EntityGoneException ex) {
                // The flow draft references some content that no longer exists.
                m_logger.info("Referenced entity not found for flow draft [{}}]. It is possible that flow draft is being deleted.",
                              flowDraft.getId(), ex);
            }
        }
        // Can hold fewer documents than drafts passed in: drafts with a flow id, hidden drafts on
        // flagged sites and drafts with gone references are all left out.
        return documents;
    }

    @Override
    public Core getCore() {
        return Core.FLOW_DRAFT;
    }

    @Override
    public Class<IFlowDraft> getSearchServiceItemClass() {
        return IFlowDraft.class;
    }

    @Override
    public SolrInputDocument createContentDocument(SolrInputDocument sourceDocument) {
        // Builds a second document from an already built draft document. Only fields listed in
        // ContentDocumentFields.ALL_FIELDS are copied, then the content type is set to FLOW_DRAFT
        // before the common fields are applied.
        SolrInputDocument contentDocument = new SolrInputDocument();
        copyCommonFields(contentDocument, sourceDocument, ContentDocumentFields.ALL_FIELDS);
        setContentType(contentDocument, ContentType.FLOW_DRAFT);
        applyCommonFields(contentDocument);
        return contentDocument;
    }

    private static Set<IFlowDraft> collectUnparentedFlowDrafts(Collection<IFlowDraft> flowDrafts) {
        return flowDrafts.stream().filter(fd -> fd.getFlowId() == null).collect(Collectors.toSet());
    }

    /**
     * Maps each element through target and removes duplicates; drafts with site ids 3, 3 and 7
     * yield {3, 7}, so each referenced id is fetched once.
     */
    private static <T, S> Set<T> collectDistinctFromCollection(Collection<S> collection, Function<S, T> target) {
        return collection.stream().map(target).collect(Collectors.toSet());
    }

    private DocumentCreatorCommon.ReferencedObjects<ISite> getAssociatedSites(
        IAuthenticatedUser svcProcessUser, Collection<IFlowDraft> flowDrafts) {

        Set<Integer> siteIds = collectDistinctFromCollection(flowDrafts, IFlowDraft::getSiteId);
        List<ISite> sites = m_siteService.getSitesByIds(svcProcessUser, siteIds);
        // Guava's uniqueIndex keys the sites by id and throws IllegalArgumentException if two
        // returned sites share an id.
        Map<Integer, ISite> map = Maps.uniqueIndex(sites, ISearchServiceItem::getId);
        return new DocumentCreatorCommon.ReferencedObjects<>(map);
    }

    private DocumentCreatorCommon.ReferencedObjects<IProject> getAssociatedProjects(
        IAuthenticatedUser svcProcessUser, Collection<IFlowDraft> flowDrafts) {

        Set<Integer> projectIds = collectDistinctFromCollection(flowDrafts, IFlowDraft::getParentProjectId);
        // Project and owner loading goes to the shared helper, which returns the same
        // ReferencedObjects wrapper type as the site lookup.
        return m_documentCreatorCommon.getAssociatedProjects(svcProcessUser, projectIds);
    }

    private DocumentCreatorCommon.ReferencedObjects<IUser> getAssociatedOwners(
        IAuthenticatedUser svcProcessUser, Collection<IFlowDraft> flowDrafts) {

        Set<Integer> ownerIds = collectDistinctFromCollection(flowDrafts, IFlowDraft::getOwnerId);
        return m_documentCreatorCommon.getAssociatedUsers(svcProcessUser, ownerIds);
    }
}
