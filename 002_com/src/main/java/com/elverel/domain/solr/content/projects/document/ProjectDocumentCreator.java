/*
 * Builds Solr input documents for a batch of projects. It first loads everything the batch needs
 * in bulk: owners, explicit permissions, parent projects, controlling-permissions projects and
 * favorite counts. It then walks the projects and fills one document for each from those lookups.
 * A project that raises EntityGoneException is logged and left out, so the result can hold fewer
 * documents than there were projects. createContentDocument separately turns a finished project
 * document into a generic content document. It copies the shared fields and moves the parent id
 * and owner id onto the content-level project fields. The RefactorProject flag is read once per
 * call for the process user's site and decides how parents are looked up.
 */
package com.elverel.domain.solr.content.projects.document;

import com.google.common.collect.Maps;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.IContainerItem;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItemWithProjectId;
import com.elverel.domain.content.IMixedContentSearchService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.solr.DocumentCreatorCommon;
import com.elverel.domain.solr.content.document.ContentDocumentCreator;
import com.elverel.domain.solr.content.projects.schema.ProjectDocumentFields;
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
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.solr.common.SolrInputDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ProjectDocumentCreator extends ContentDocumentCreator<IProject>
    implements ISolrInputDocumentCreator<IProject>
{
    private final Logger m_logger = LoggerFactory.getLogger(ProjectDocumentCreator.class);

    // Common content fields copied as-is; project id, project owner id and tags are set separately or skipped.
    public static final Set<BaseDocumentFields.DocumentField<?>> PROJECT_FIELDS = ContentDocumentFields.ALL_FIELDS.stream()
        .filter(field -> field != ContentDocumentFields.PROJECT_ID)
        .filter(field -> field != ContentDocumentFields.PROJECT_OWNER_ID)
        .filter(field -> field != ContentDocumentFields.TAGS)
        .collect(Collectors.<BaseDocumentFields.DocumentField<?>>toSet());

    /**
     * Supplies the per-project allow and deny id lists written at the end of each document.
     */
    private final IContentIndexingService m_contentIndexingService;
    private final DocumentCreatorCommon m_documentCreatorCommon;
    private final IFavoritesService m_favoritesService;
    private final IFeatureActivationService m_featureActivationService;
    private final IProjectService m_projectService;

    @Autowired
    public ProjectDocumentCreator(final IAuthorizationService authorizationService,
                                  final IContentIndexingService contentIndexingService,
                                  final DocumentCreatorCommon documentCreatorCommon,
                                  final IFavoritesService favoritesService,
                                  final ISiteService siteService,
                                  final IFeatureActivationService featureActivationService,
                                  final IProjectService projectService)
    {
        // The authorization and site services go only to the superclass; this class keeps no
        // reference to them.
        super(authorizationService, siteService);
        m_contentIndexingService = contentIndexingService;
        m_documentCreatorCommon = documentCreatorCommon;
        m_favoritesService = favoritesService;
        m_featureActivationService = featureActivationService;
        m_projectService = projectService;
    }

    @Override
    public Collection<SolrInputDocument> createSiteScopedDocuments(
        final IAuthenticatedUser processUser, final Collection<IProject> projects)
    {
        // An empty batch returns an empty list before any bulk lookup or feature-flag check is
        // made.
        if (projects.isEmpty()) {
            return Collections.emptyList();
        }

        // Used only for the feature-flag check. The documents take SITE_ID from each project
        // instead.
        int siteId = processUser.getSiteId();
        Collection<SolrInputDocument> returnValue = new ArrayList<SolrInputDocument>();

        // Owners are loaded once for every distinct owner id in the batch and looked up per
        // project in the loop.
        final DocumentCreatorCommon.ReferencedObjects<IUser> associatedUsers =
            m_documentCreatorCommon.getAssociatedUsers(
                processUser, DocumentCreatorCommon.collectOwnerIds(projects));

        // This id list is reused by the permissions lookup, the refactored parent lookup and the
        // favorites lookup.
        final Collection<Integer> projectIds = m_documentCreatorCommon.collectIds(projects);
        // One bulk permissions call for the whole batch. Each permission field below is then read
        // from it by project id.
        final ExplicitIndexingPermissions permissions = m_contentIndexingService.
            getExplicitPermissions(processUser, AuthorizableType.PROJECT, projectIds);

        DocumentCreatorCommon.ReferencedObjects<IProject> parentProjectIdToParentProjectMap = null;
        DocumentCreatorCommon.ReferencedObjects<IProject> projectIdToParentProjectMap = null;

        // The flag decides which map is filled. With it on, parents are keyed by the child
        // project's id; with it off, they are keyed by the parent's own id. The flag is read once,
        // so the loop reads only that map.
        final boolean refactorProjectActive = m_featureActivationService.isFeatureActive("RefactorProject", siteId);
        if (refactorProjectActive)
        {
            // Keyed by child id. For example, child 12 under parent 5 yields the entry 12 →
            // project 5, read back with project.getId().
            projectIdToParentProjectMap = m_documentCreatorCommon.getContentIdToProjectMap(processUser,
                projectIds, ContentType.PROJECT);
        }
        else
        {
            // Legacy path. Parent ids are collected first and then their projects are loaded, so
            // the loop must look parents up by getParentProjectIdLegacy().
            final Collection<Integer> parentProjectIds =
                    m_documentCreatorCommon.collectParentProjectIdsForContents(
                            processUser, ContentType.PROJECT, projects);

            parentProjectIdToParentProjectMap = m_documentCreatorCommon.getAssociatedProjects(processUser, parentProjectIds);
        }

        // Also looking for ControllingPermissions projects.
        final Collection<Integer> controllingProjectIds =
            projects.stream()
                .map(project -> project.getControllingPermissionsProjectId())
                .collect(Collectors.<Integer>toSet());
        // The ids were gathered into a set, so projects sharing a controlling project cause only
        // one fetch. Three projects all controlled by project 7 request 7 once.
        final Collection<IProject> controllingProjects = m_projectService.getProjectsForIds(
            processUser, controllingProjectIds);
        // Guava's uniqueIndex throws IllegalArgumentException if two returned projects share an
        // id. The resulting map is immutable.
        final Map<Integer, IProject> controllingProjectMap = Maps.uniqueIndex(
            controllingProjects, project -> ((IContainerItem) project).getId());

        // Favorite counts keyed by project id. A project missing from this map gets no
        // FAVORITES_TOTAL field at all, rather than a zero.
        final Map<Integer, Long> projectFavoritesTotalMap =
            m_favoritesService.getTotalFavoritesForContentMap(
                processUser, projectIds, ContentType.PROJECT);

        // Each project is handled inside its own try, so EntityGoneException skips only that
        // project and the batch continues.
        for (IProject project : projects) {
            try {
                // Stays null for top-level projects.
                IProject parentProject = null;

                // Top-level projects skip the lookup, so parentProject stays null. The same
                // isTopLevelProject check guards CONTAINER_NAME below and supplies
                // TOP_LEVEL_PROJECT.
                if (!m_documentCreatorCommon.isTopLevelProject(project))
                {
                    if (refactorProjectActive)
                    {
                        // Reads only the map that the flag filled; the other map is null on this
                        // path.
                        parentProject = projectIdToParentProjectMap.get(project.getId());
                    }
                    else
                    {
                        // The cast assumes each project also implements IContentItemWithProjectId;
                        // if it does not, a ClassCastException escapes, since only
                        // EntityGoneException is caught.
                        parentProject = parentProjectIdToParentProjectMap.get(
                                ((IContentItemWithProjectId) project).getParentProjectIdLegacy());
                    }
                }

                SolrInputDocument document = new SolrInputDocument();

                // The owner comes from the bulk-loaded users. Its name, alias, email and domain
                // are all read from it below.
                IUser owner = associatedUsers.get(project.getOwnerId());
                // The UUID combines the project's own site id and luid.
                document.setField(
                    ProjectDocumentFields.UUID.getName(),
                    IMixedContentSearchService.getUuid(
                        project.getSiteId(), project.getLuid()));
                document.setField(ProjectDocumentFields.ID.getName(), project.getId());
                document.setField(ProjectDocumentFields.LUID.getName(), project.getLuid());
                document.setField(ProjectDocumentFields.SITE_ID.getName(), project.getSiteId());
                // SITE_LUID comes from the process user, while SITE_ID above comes from the
                // project.
                document.setField(ProjectDocumentFields.SITE_LUID.getName(), processUser.getSiteLuid());
                document.setField(ProjectDocumentFields.OWNER_ID.getName(), project.getOwnerId());
                document.setField(ProjectDocumentFields.NAME.getName(), project.getName());
                if (!m_documentCreatorCommon.isTopLevelProject(project))
                {
                    // Written only for nested projects and uses the parent resolved above, so a
                    // top-level project has no CONTAINER_NAME field.
                    document.setField(ProjectDocumentFields.CONTAINER_NAME.getName(), parentProject.getName());
                }
                document.setField(
                    ProjectDocumentFields.OWNER_NAME.getName(),
                    m_documentCreatorCommon.getUserFriendlyName(owner, null));
                // The alias and domain are read through the owner's system user, not the owner
                // record itself.
                document.setField(
                    ProjectDocumentFields.OWNER_ALIAS.getName(),
                    owner.getSystemUser().getName());
                document.setField(ProjectDocumentFields.OWNER_EMAIL.getName(), owner.getEmail());
                document.setField(
                    ProjectDocumentFields.OWNER_DOMAIN.getName(),
                    owner.getSystemUser().getDomain().getName());
                document.setField(
                    ProjectDocumentFields.DESCRIPTION.getName(), project.getDescription());
                document.setField(
                    ProjectDocumentFields.CONTROLLED_PERMISSIONS_ENABLED.getName(),
                    project.isControlledPermissionsEnabled());
                document.setField(
                    ProjectDocumentFields.NESTED_PROJECTS_PERMISSIONS_INCLUDED.getName(),
                    project.isNestedProjectsPermissionsIncluded());
                // The raw controlling id is stored as given. Its luid is resolved separately from
                // the bulk-loaded map.
                document.setField(
                    ProjectDocumentFields.CONTROLLING_PERMISSIONS_PROJECT_ID.getName(),
                    project.getControllingPermissionsProjectId());
                final IProject controllingProject =
                    controllingProjectMap.get(project.getControllingPermissionsProjectId());
                document.setField(
                    ProjectDocumentFields.CONTROLLING_PERMISSIONS_PROJECT_LUID.getName(),
                    controllingProject == null ? null : controllingProject.getLuid());
                // Parent id and luid are null for top-level projects.
                final Integer parentProjectId = parentProject == null ? null : parentProject.getId();
                document.setField(ProjectDocumentFields.PARENT_PROJECT_ID.getName(), parentProjectId);
                final String parentProjectLuid = parentProject == null ? null : parentProject.getLuid();
                document.setField(ProjectDocumentFields.PARENT_PROJECT_LUID.getName(), parentProjectLuid);
                document.setField(ProjectDocumentFields.TOP_LEVEL_PROJECT.getName(),
                    m_documentCreatorCommon.isTopLevelProject(project));

                // Guarded so that projects with no favorites entry leave the field unset instead
                // of storing null.
                if (projectFavoritesTotalMap.containsKey(project.getId())) {
                    document.setField(
                        ContentDocumentFields.FAVORITES_TOTAL.getName(),
                        projectFavoritesTotalMap.get(project.getId()));
                }

                // The project's createdAt and updatedAt values become CREATED_TIME and
                // MODIFIED_TIME.
                document.setField(ProjectDocumentFields.CREATED_TIME.getName(), project.getCreatedAt());
                document.setField(ProjectDocumentFields.MODIFIED_TIME.getName(), project.getUpdatedAt());

                // Twelve permission fields follow: allowed and denied, for users and groups, at
                // the plain, write and leader levels, each read by this project's id.
                document.setField(
                        ProjectDocumentFields.DENIED_USER_IDS.getName(),
                        permissions.getDeniedUserIds(project.getId()));

                document.setField(
                        ProjectDocumentFields.ALLOWED_USER_IDS.getName(),
                        permissions.getAllowedUserIds(project.getId()));

                document.setField(
                        ProjectDocumentFields.DENIED_GROUP_IDS.getName(),
                        permissions.getDeniedGroupIds(project.getId()));

                document.setField(
                        ProjectDocumentFields.ALLOWED_GROUP_IDS.getName(),
                        permissions.getAllowedGroupIds(project.getId()));

                document.setField(
                        ProjectDocumentFields.DENIED_WRITE_USER_IDS.getName(),
                        permissions.getDeniedWriteUserIds(project.getId()));

                document.setField(
                        ProjectDocumentFields.ALLOWED_WRITE_USER_IDS.getName(),
                        permissions.getAllowedWriteUserIds(project.getId()));

                document.setField(
                        ProjectDocumentFields.DENIED_WRITE_GROUP_IDS.getName(),
                        permissions.getDeniedWriteGroupIds(project.getId()));

                document.setField(
                        ProjectDocumentFields.ALLOWED_WRITE_GROUP_IDS.getName(),
                        permissions.getAllowedWriteGroupIds(project.getId()));

                document.setField(
                        ProjectDocumentFields.DENIED_LEADER_USER_IDS.getName(),
                        permissions.getDeniedLeaderUserIds(project.getId()));

                document.setField(
                        ProjectDocumentFields.ALLOWED_LEADER_USER_IDS.getName(),
                        permissions.getAllowedLeaderUserIds(project.getId()));

                document.setField(
                        ProjectDocumentFields.DENIED_LEADER_GROUP_IDS.getName(),
                        permissions.getDeniedLeaderGroupIds(project.getId()));

                document.setField(
                        ProjectDocumentFields.ALLOWED_LEADER_GROUP_IDS.getName(),
                        permissions.getAllowedLeaderGroupIds(project.getId()));

                // Reserved fields are applied last, after every other field, and the returned
                // document is what gets collected.
                returnValue.add(DocumentCreatorCommon.setReservedFields(document));
            } catch (EntityGoneException ex) {
                // Logged at info level with the exception; the project produces no document.
                m_logger.info(
                    "Referenced entity not found for project [" + project.getId() + "]. " +
                    "It is possible that project is being deleted.", ex);
            }
        }

        return returnValue;
    }

    @Override
    public Core getCore() {
        // Names the Solr core that documents built here belong to.
        return Core.PROJECT;
    }

    @Override
    public Class<IProject> getSearchServiceItemClass()
    {
        return IProject.class;
    }

    @Override
    public org.apache.solr.common.SolrInputDocument createContentDocument(
        org.apache.solr.common.SolrInputDocument projectDocument)
    {
        SolrInputDocument contentDocument = new SolrInputDocument();
        // Copies every common content field except project id, project owner id and tags, which
        // PROJECT_FIELDS filters out.
        copyCommonFields(contentDocument, projectDocument, PROJECT_FIELDS);

        // In the content document, a project's "project" is its parent. A project under parent 5
        // is stored with PROJECT_ID 5.
        copyField(
            projectDocument, ProjectDocumentFields.PARENT_PROJECT_ID,
            contentDocument, ContentDocumentFields.PROJECT_ID);
        // The project's own owner becomes PROJECT_OWNER_ID in the content document.
        copyField(
            projectDocument, ProjectDocumentFields.OWNER_ID,
            contentDocument, ContentDocumentFields.PROJECT_OWNER_ID);

        // The content type is set to PROJECT before applyCommonFields runs on the new document.
        setContentType(contentDocument, ContentType.PROJECT);
        applyCommonFields(contentDocument);

        return contentDocument;
    }
}
