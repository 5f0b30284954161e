/*
 * Builds Solr input documents for lenses in batches. Owners, parent projects and explicit
 * permissions are fetched once per batch, and then one document is filled per lens.
 * createSiteScopedDocuments does the lookups and the loop, and passes each lens with its resolved
 * owner, project and permission sets to createDocument. createDocument writes the lens fields, the
 * project-level leader permissions and the lens-level user and group permissions. The
 * RefactorProject feature flag chooses how parent projects are found: by a lens-to-project lookup,
 * or by each lens's legacy parent project ID. A lens whose referenced entity is gone is logged and
 * left out rather than failing the batch, and createContentDocument derives a generic content
 * document from a finished lens document.
 */
package com.elverel.domain.solr.content.lenses.document;

import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItemWithProjectId;
import com.elverel.domain.content.IMixedContentSearchService;
import com.elverel.domain.content.lenses.ILens;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.solr.DocumentCreatorCommon;
import com.elverel.domain.solr.DocumentCreatorCommon.ReferencedObjects;
import com.elverel.domain.solr.content.document.ContentDocumentCreator;
import com.elverel.domain.solr.content.lenses.schema.LensDocumentFields;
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

/**
 * Creates SolrInputDocuments for lenses.
 */
@Component
public class LensDocumentCreator extends ContentDocumentCreator<ILens> implements ISolrInputDocumentCreator<ILens> {

    /**
     * Logs the lenses that are skipped because a referenced entity could not be found.
     */
    private final Logger m_logger = LoggerFactory.getLogger(LensDocumentCreator.class);

    /**
     * Supplies the batched owner and project lookups, the ID collection and the user display names
     * used while building documents.
     */
    private final DocumentCreatorCommon m_documentCreatorCommon;
    /**
     * Source of the explicit allow and deny lists for both lenses and their parent projects.
     */
    private final IContentIndexingService m_contentIndexingService;
    /**
     * Read once per batch to choose between the two ways of finding parent projects.
     */
    private final IFeatureActivationService m_featureActivationService;

    /**
     * Constructor for dependency injection.
     */
    @Autowired
    public LensDocumentCreator(IAuthorizationService authorizationService,
                               DocumentCreatorCommon documentCreatorCommon,
                               IContentIndexingService contentIndexingService,
                               ISiteService siteService,
                               IFeatureActivationService featureActivationService) {
        // The authorization and site services go to the base class, and this class keeps only the
        // other three dependencies.
        super(authorizationService, siteService);
        m_documentCreatorCommon = documentCreatorCommon;
        m_contentIndexingService = contentIndexingService;
        m_featureActivationService = featureActivationService;
    }

    @Override
    public Collection<SolrInputDocument> createSiteScopedDocuments(IAuthenticatedUser processUser, Collection<ILens> lenses) {
        // An empty batch returns at once, so none of the lookups below run with empty ID lists.
        if (lenses.isEmpty()) {
            return Collections.<SolrInputDocument>emptyList();
        }

        final Collection<SolrInputDocument> returnValue = new ArrayList<SolrInputDocument>();
        final int siteId = processUser.getSiteId();

        // Lens IDs key both the lens-to-project lookup and the lens permission query, while owner
        // IDs feed a single batched user lookup.
        final Collection<Integer> lensIds = lenses.stream().map(ISearchServiceItem::getId).collect(Collectors.toList());
        final Collection<Integer> ownerIds = DocumentCreatorCommon.collectOwnerIds(lenses);

        final ReferencedObjects<IUser> owners = m_documentCreatorCommon.getAssociatedUsers(processUser, ownerIds);

        // Only one of these two maps is filled, depending on the flag. The other stays null and is
        // never read, because the loop checks the same flag value.
        ReferencedObjects<IProject> projectIdToProjectMap = null;
        ReferencedObjects<IProject> lensIdToProjectMap = null;
        Collection<Integer> projectIds;

        // The flag is read once, so the per-lens loop reads only the map filled here.
        final boolean refactorProjectActive = m_featureActivationService.isFeatureActive("RefactorProject", siteId);
        if (refactorProjectActive) {
            lensIdToProjectMap = m_documentCreatorCommon.getContentIdToProjectMap(processUser, lensIds, ContentType.LENS);
            projectIds = m_documentCreatorCommon.collectIds(lensIdToProjectMap.items());
        } else {
            // Each lens is cast on this path, so every lens must implement
            // IContentItemWithProjectId. A ClassCastException is not caught by the loop's handler
            // and would end the whole batch.
            projectIds = new ArrayList<Integer>();
            for (ILens lens : lenses) {
                projectIds.add(((IContentItemWithProjectId) lens).getParentProjectIdLegacy());
            }
            projectIdToProjectMap = m_documentCreatorCommon.getAssociatedProjects(processUser, projectIds);
        }

        // Permissions are fetched in one call for all lenses and one call for all their projects,
        // then looked up by ID inside createDocument.
        final ExplicitIndexingPermissions permissions =
                m_contentIndexingService.getExplicitPermissions(processUser, AuthorizableType.LENS, lensIds);

        final ExplicitIndexingPermissions projectPermissions =
                m_contentIndexingService.getExplicitPermissions(processUser, AuthorizableType.PROJECT, projectIds);

        for (ILens lens : lenses) {
            final int lensId = lens.getId();

            // Only EntityGoneException is caught, and it skips just the current lens. Any other
            // exception escapes and aborts the batch, so returnValue can hold fewer documents than
            // lenses passed in, but never more.
            try {
                final IUser owner = owners.get(lens.getOwnerId());

                IProject parentProject;
                if (refactorProjectActive) {
                    // A lens with no project throws EntityGoneException, caught below, and is skipped.
                    parentProject = lensIdToProjectMap.get(lensId);
                } else {
                    parentProject = projectIdToProjectMap.get(((IContentItemWithProjectId) lens).getParentProjectIdLegacy());
                }

                final SolrInputDocument document =
                        createDocument(processUser, lens, owner, parentProject, permissions, projectPermissions);
                // Only lenses that got through every lookup reach this add, and the result of
                // setReservedFields is what gets collected.
                returnValue.add(DocumentCreatorCommon.setReservedFields(document));
            } catch (EntityGoneException ex) {
                // The exception is logged at info level and the loop goes on with the next lens.
                m_logger.info("Referenced entity not found for lens [" + lensId + "]. "
                        + "It is possible that it is being deleted.", ex);
            }
        }

        return returnValue;
    }

    @Override
    public Core getCore() {
        return Core.LENS;
    }

    @Override
    public Class<ILens> getSearchServiceItemClass() {
        return ILens.class;
    }

    /**
     * Creates the set of fields necessary to index a lens.
     *
     * @return the SolrInputDocument for the lens.
     */
    private SolrInputDocument createDocument(IAuthenticatedUser authenticatedUser,
                                             ILens lens,
                                             IUser owner,
                                             IProject parentProject,
                                             ExplicitIndexingPermissions permissions,
                                             ExplicitIndexingPermissions projectPermissions) {
        // Both owner and parentProject are dereferenced below, so they must be non-null. The
        // caller obtains them from lookups inside its try block.
        final SolrInputDocument document = new SolrInputDocument();
        // The UUID is built from the lens's own site ID and LUID, while SITE_ID and SITE_LUID
        // below come from the processing user.
        document.setField(LensDocumentFields.UUID.getName(),
                IMixedContentSearchService.getUuid(lens.getSiteId(), lens.getLuid()));
        document.setField(LensDocumentFields.ID.getName(), lens.getId());
        document.setField(LensDocumentFields.SITE_ID.getName(), authenticatedUser.getSiteId());
        document.setField(LensDocumentFields.SITE_LUID.getName(), authenticatedUser.getSiteLuid());

        document.setField(LensDocumentFields.OWNER_ID.getName(), lens.getOwnerId());
        document.setField(LensDocumentFields.LUID.getName(), lens.getLuid());
        document.setField(LensDocumentFields.DATASOURCE_ID.getName(), lens.getDatasourceId());
        document.setField(LensDocumentFields.REPOSITORY_URL.getName(), lens.getRepositoryUrl());

        document.setField(LensDocumentFields.NAME.getName(), lens.getName());
        document.setField(LensDocumentFields.OWNER_NAME.getName(),
                m_documentCreatorCommon.getUserFriendlyName(owner, null));
        // Alias and domain both come from owner.getSystemUser(), which must return a user whose
        // domain is non-null.
        document.setField(LensDocumentFields.OWNER_ALIAS.getName(), owner.getSystemUser().getName());
        document.setField(LensDocumentFields.OWNER_EMAIL.getName(), owner.getEmail());
        document.setField(LensDocumentFields.OWNER_DOMAIN.getName(), owner.getSystemUser().getDomain().getName());

        document.setField(LensDocumentFields.DESCRIPTION.getName(), lens.getDescription());
        document.setField(LensDocumentFields.CREATED_TIME.getName(), lens.getCreatedAt());
        document.setField(LensDocumentFields.MODIFIED_TIME.getName(), lens.getUpdatedAt());

        // The project name is written twice, as PROJECT_NAME and CONTAINER_NAME. The container
        // type is always PROJECT, so lens documents fill the generic container fields the same way
        // every time.
        final String parentProjectName = parentProject.getName();
        document.setField(LensDocumentFields.PROJECT_ID.getName(), parentProject.getId());
        document.setField(LensDocumentFields.PROJECT_OWNER_ID.getName(), parentProject.getOwnerId());
        document.setField(LensDocumentFields.PROJECT_NAME.getName(), parentProjectName);
        document.setField(LensDocumentFields.CONTAINER_NAME.getName(), parentProjectName);
        document.setField(LensDocumentFields.CONTAINER_TYPE.getName(), ContainerType.PROJECT.name());

        // Leader allow and deny lists come from the project permissions keyed by the parent
        // project's ID, so every lens in the same project gets identical leader lists.
        document.setField(LensDocumentFields.DENIED_LEADER_USER_IDS.getName(),
                projectPermissions.getDeniedLeaderUserIds(parentProject.getId()));
        document.setField(LensDocumentFields.ALLOWED_LEADER_USER_IDS.getName(),
                projectPermissions.getAllowedLeaderUserIds(parentProject.getId()));
        document.setField(LensDocumentFields.DENIED_LEADER_GROUP_IDS.getName(),
                projectPermissions.getDeniedLeaderGroupIds(parentProject.getId()));
        document.setField(LensDocumentFields.ALLOWED_LEADER_GROUP_IDS.getName(),
                projectPermissions.getAllowedLeaderGroupIds(parentProject.getId()));

        // Plain user and group allow and deny lists come from the lens permissions keyed by the
        // lens's own ID, so they can differ between lenses in one project.
        document.setField(LensDocumentFields.DENIED_USER_IDS.getName(),
                permissions.getDeniedUserIds(lens.getId()));
        document.setField(LensDocumentFields.ALLOWED_USER_IDS.getName(),
                permissions.getAllowedUserIds(lens.getId()));
        document.setField(LensDocumentFields.DENIED_GROUP_IDS.getName(),
                permissions.getDeniedGroupIds(lens.getId()));
        document.setField(LensDocumentFields.ALLOWED_GROUP_IDS.getName(),
                permissions.getAllowedGroupIds(lens.getId()));

        return document;
    }

    @Override
    public SolrInputDocument createContentDocument(SolrInputDocument sourceDocument) {
        SolrInputDocument contentDocument = new SolrInputDocument();
        // The set of fields handed to copyCommonFields is ContentDocumentFields.ALL_FIELDS. The
        // type is then fixed to LENS before the inherited common fields are applied.
        copyCommonFields(contentDocument, sourceDocument, ContentDocumentFields.ALL_FIELDS);
        setContentType(contentDocument, ContentType.LENS);
        applyCommonFields(contentDocument);
        return contentDocument;
    }
}
