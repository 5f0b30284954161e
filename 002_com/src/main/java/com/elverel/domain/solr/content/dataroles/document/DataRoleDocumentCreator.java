/*
 * Builds Solr input documents for data roles in one site, one document per data role, and derives
 * a content-core document from each. createSiteScopedDocuments first fetches every lookup for the
 * whole batch: owners, parent projects, explicit permissions of the data roles and of their
 * projects, and the personal space name. It then walks the data roles once and fills each document
 * from those shared results. The RefactorProject feature chooses whether parent projects are found
 * by data role id or by the legacy parent project id carried on each item. A data role whose
 * lookups throw EntityGoneException is logged and left out, and the rest of the batch is still
 * built.
 */
package com.elverel.domain.solr.content.dataroles.document;

import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItemWithProjectId;
import com.elverel.domain.content.IMixedContentSearchService;
import com.elverel.domain.content.dataroles.IDataRole;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.solr.DocumentCreatorCommon;
import com.elverel.domain.solr.content.dataroles.schema.DataRoleDocumentFields;
import com.elverel.domain.solr.content.document.ContentDocumentCreator;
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
import java.util.stream.Collectors;

import org.apache.solr.common.SolrInputDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DataRoleDocumentCreator extends ContentDocumentCreator<IDataRole> implements ISolrInputDocumentCreator<IDataRole> {
    private final Logger m_logger = LoggerFactory.getLogger(DataRoleDocumentCreator.class);

    private final DocumentCreatorCommon m_documentCreatorCommon;
    private final IContentIndexingService m_contentIndexingService;
    private final IFeatureActivationService m_featureActivationService;

    /**
     * The authorization and site services go to the shared content creator base class; the other
     * three services are kept here for building documents.
     */
    @Autowired
    public DataRoleDocumentCreator(
        IAuthorizationService authorizationService,
        DocumentCreatorCommon documentCreatorCommon,
        IContentIndexingService contentIndexingService,
        ISiteService siteService,
        IFeatureActivationService featureActivationService) {
        super(authorizationService, siteService);
        m_documentCreatorCommon = documentCreatorCommon;
        m_contentIndexingService = contentIndexingService;
        m_featureActivationService = featureActivationService;
    }

    /**
     * Returns documents in the iteration order of dataRoles, so the result can hold fewer
     * documents than the input when some are skipped. Feature checks use the caller's site id,
     * while the SITE_ID field of each document comes from the data role itself.
     */
    @Override
    public Collection<SolrInputDocument> createSiteScopedDocuments(IAuthenticatedUser processUser, Collection<IDataRole> dataRoles) {
        // Empty input returns an immutable empty list before any service call, so no lookup is
        // made with empty id lists.
        if (dataRoles.isEmpty()) {
            return Collections.emptyList();
        }

        Collection<SolrInputDocument> returnValue = new ArrayList<>();

        final int siteId = processUser.getSiteId();

        // Collect the needed ids.
        Collection<Integer> dataRoleIds = dataRoles.stream()
            .map(ISearchServiceItem::getId)
            .collect(Collectors.toList());

        // Owner ids are gathered once so that all owners are fetched in a single call rather than
        // once per data role.
        final Collection<Integer> ownerIds = DocumentCreatorCommon.collectOwnerIds(dataRoles);

        DocumentCreatorCommon.ReferencedObjects<IUser> owners = m_documentCreatorCommon.getAssociatedUsers(processUser, ownerIds);
        DocumentCreatorCommon.ReferencedObjects<IProject> projectIdToProjectMap = null;
        DocumentCreatorCommon.ReferencedObjects<IProject> dataRoleIdToProjectMap = null;
        Collection<Integer> projectIds;
        // The flag is read once and reused in the loop below. This keeps the per-item project
        // lookup on the same map that was built here, even if the feature state changes during the
        // call.
        final boolean refactorProjectActive = m_featureActivationService.isFeatureActive("RefactorProject", siteId);
        if (refactorProjectActive) {
            // This map is keyed by data role id, and the project ids are taken from the projects
            // it returns. A data role with no project therefore adds no project id.
            dataRoleIdToProjectMap = m_documentCreatorCommon.getContentIdToProjectMap(processUser, dataRoleIds, ContentType.DATAROLE);
            projectIds = m_documentCreatorCommon.collectIds(dataRoleIdToProjectMap.items());
        } else {
            // The legacy path casts each data role to IContentItemWithProjectId, so an item of any
            // other type throws ClassCastException here.
            projectIds = new ArrayList<>();
            for (IDataRole dataRole : dataRoles) {
                projectIds.add(((IContentItemWithProjectId) dataRole).getParentProjectIdLegacy());
            }
            // This map is keyed by project id, not by data role id, so the loop looks it up with
            // the legacy parent project id.
            projectIdToProjectMap = m_documentCreatorCommon.getAssociatedProjects(processUser, projectIds);
        }

        // Permissions for all data roles, and for all their projects, come from two batched calls
        // and are then looked up per id inside the loop.
        final ExplicitIndexingPermissions permissions = m_contentIndexingService.getExplicitPermissions(processUser, AuthorizableType.DATAROLE,
            dataRoleIds);
        final ExplicitIndexingPermissions projectPermissions = m_contentIndexingService.getExplicitPermissions(processUser,
            AuthorizableType.PROJECT, projectIds);

        // Stays null when PersonalSpace is off; it is only read in the branch that checks the same
        // flag again.
        String personalSpaceName = null;
        if (m_featureActivationService.isFeatureActive("PersonalSpace", siteId)) {
            personalSpaceName = m_documentCreatorCommon.getPersonalSpaceName();
        }

        for (final IDataRole dataRole : dataRoles) {
            int dataRoleId = dataRole.getId();
            try {
                IProject parentProject;
                // Takes the same branch as the lookup above, because only the map for that branch
                // was built.
                if (refactorProjectActive) {
                    // A data role with no entry in the map yields a null parent project, which
                    // selects the personal space branch below when that feature is on.
                    parentProject = dataRoleIdToProjectMap.getOrDefault(dataRoleId, null);
                } else {
                    parentProject = projectIdToProjectMap.get(((IContentItemWithProjectId) dataRole)
                        .getParentProjectIdLegacy());
                }
                final SolrInputDocument document = new SolrInputDocument();
                // The owner comes from the batch fetched above, keyed by the data role's owner id.
                // Its system user and domain are read without null checks below.
                IUser owner = owners.get(dataRole.getOwnerId());
                // The UUID is built from the data role's site id and LUID rather than from its
                // numeric id.
                document.setField(DataRoleDocumentFields.UUID.getName(), IMixedContentSearchService.getUuid(dataRole.getSiteId(),
                                                                                                            dataRole.getLuid()));
                document.setField(DataRoleDocumentFields.ID.getName(), dataRoleId);
                document.setField(DataRoleDocumentFields.SITE_ID.getName(), dataRole.getSiteId());
                // The site LUID is taken from the process user, unlike the site id, which comes
                // from the data role.
                document.setField(DataRoleDocumentFields.SITE_LUID.getName(), processUser.getSiteLuid());
                document.setField(DataRoleDocumentFields.OWNER_ID.getName(), dataRole.getOwnerId());
                document.setField(DataRoleDocumentFields.LUID.getName(), dataRole.getLuid());
                document.setField(DataRoleDocumentFields.NAME.getName(), dataRole.getName());

                document.setField(DataRoleDocumentFields.OWNER_NAME.getName(), m_documentCreatorCommon.getUserFriendlyName(owner,
                                                                                                                           null));
                document.setField(DataRoleDocumentFields.OWNER_ALIAS.getName(), owner.getSystemUser().getName());
                document.setField(DataRoleDocumentFields.OWNER_EMAIL.getName(), owner.getEmail());
                document.setField(DataRoleDocumentFields.OWNER_DOMAIN.getName(), owner.getSystemUser().getDomain().getName());

                document.setField(DataRoleDocumentFields.DESCRIPTION.getName(), dataRole.getDescription());
                document.setField(DataRoleDocumentFields.CREATED_TIME.getName(), dataRole.getCreatedAt());
                document.setField(DataRoleDocumentFields.MODIFIED_TIME.getName(), dataRole.getUpdatedAt());

                // With PersonalSpace on and no parent project, the data role is indexed as living
                // in the personal space, and no project or leader fields are set. Otherwise the
                // parent project's id, owner and name are stored, and the name serves as both
                // project name and container name.
                if (m_featureActivationService.isFeatureActive("PersonalSpace", siteId)
                    && parentProject == null) {
                    document.setField(DataRoleDocumentFields.CONTAINER_NAME.getName(), personalSpaceName);
                    document.setField(DataRoleDocumentFields.CONTAINER_TYPE.getName(), ContainerType.PERSONAL_SPACE.name());
                } else {
                    final String parentProjectName = parentProject.getName();

                    document.setField(DataRoleDocumentFields.PROJECT_ID.getName(), parentProject.getId());
                    document.setField(DataRoleDocumentFields.PROJECT_OWNER_ID.getName(), parentProject.getOwnerId());
                    document.setField(DataRoleDocumentFields.PROJECT_NAME.getName(), parentProjectName);
                    document.setField(DataRoleDocumentFields.CONTAINER_NAME.getName(), parentProjectName);
                    document.setField(DataRoleDocumentFields.CONTAINER_TYPE.getName(), ContainerType.PROJECT.name());

                    // Leader permissions come from the project permissions, keyed by the parent
                    // project's id rather than the data role's id.
                    document.setField(DataRoleDocumentFields.DENIED_LEADER_USER_IDS.getName(), projectPermissions
                        .getDeniedLeaderUserIds(parentProject.getId()));
                    document.setField(DataRoleDocumentFields.ALLOWED_LEADER_USER_IDS.getName(), projectPermissions
                        .getAllowedLeaderUserIds(parentProject.getId()));
                    document.setField(DataRoleDocumentFields.DENIED_LEADER_GROUP_IDS.getName(),
                                      projectPermissions.getDeniedLeaderGroupIds(parentProject.getId()));
                    document.setField(DataRoleDocumentFields.ALLOWED_LEADER_GROUP_IDS.getName(), projectPermissions
                        .getAllowedLeaderGroupIds(parentProject.getId()));
                }

                // The data role's own user and group permissions are set on every document,
                // whatever its container.
                document.setField(DataRoleDocumentFields.DENIED_USER_IDS.getName(), permissions.getDeniedUserIds(dataRoleId));
                document.setField(DataRoleDocumentFields.ALLOWED_USER_IDS.getName(), permissions.getAllowedUserIds(dataRoleId));
                document.setField(DataRoleDocumentFields.DENIED_GROUP_IDS.getName(), permissions.getDeniedGroupIds(dataRoleId));
                document.setField(DataRoleDocumentFields.ALLOWED_GROUP_IDS.getName(), permissions.getAllowedGroupIds(dataRoleId));

                // Only the document returned by setReservedFields is added to the result.
                returnValue.add(DocumentCreatorCommon.setReservedFields(document));
            } catch (EntityGoneException ex) {
                // Ignore dataRoles that are being deleted.
                m_logger.info("Referenced entity not found for dataRole [" + dataRoleId + "]. It is possible that it is being deleted.", ex);
            }
        }
        return returnValue;
    }

    @Override
    public Core getCore() {
        // Documents from this creator belong to the DATA_ROLE core.
        return Core.DATA_ROLE;
    }

    @Override
    public Class<IDataRole> getSearchServiceItemClass() {
        return IDataRole.class;
    }

    /**
     * Copies the fields named in ContentDocumentFields.ALL_FIELDS from the data-role document,
     * marks the copy as DATAROLE content, and then lets the base class apply its common fields.
     */
    @Override
    public SolrInputDocument createContentDocument(SolrInputDocument sourceDocument) {
        SolrInputDocument contentDocument = new SolrInputDocument();
        copyCommonFields(contentDocument, sourceDocument, ContentDocumentFields.ALL_FIELDS);
        setContentType(contentDocument, ContentType.DATAROLE);
        applyCommonFields(contentDocument);
        return contentDocument;
    }
}
