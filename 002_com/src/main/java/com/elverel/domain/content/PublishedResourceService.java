/*
 * Provides the shared logic for services that keep published content with a revision history.
 * Subclasses supply the content type, error codes, display name, file retrieval and the swap
 * between data id and reduced data id. Version listing builds each page from the entity's current
 * (head) version plus stored version rows. Removal, download and listing all check that version
 * history is enabled and that the caller can manage versions. Downloads can have their extracts
 * recombined from the head file. Extract-refresh permission checks, validation and repair of
 * reduced-data resources, and per-site storage totals are also handled here, and validation writes
 * into one static log shared by all instances.
 */
package com.elverel.domain.content;

import com.google.common.io.Files;
import com.elverel.domain.FileData;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.dao.IPublishedResourceDao;
import com.elverel.domain.content.dao.IPublishedResourceVersionDao;
import com.elverel.domain.content.datasources.Datasource;
import com.elverel.domain.content.editor.IFileEdit;
import com.elverel.domain.content.editor.PublishedResourceFileEditor;
import com.elverel.domain.content.editor.ResourceFileProperties;
import com.elverel.domain.content.editor.ResourceFilePropertiesFactory;
import com.elverel.domain.content.flows.FlowImpl;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.publishing.PublishedResourceFileStoringHandler;
import com.elverel.domain.content.workbooks.Workbook;
import com.elverel.domain.exceptions.FeatureDisabledException;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.RevisionNotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.web.utils.HttpUrlParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Contains common functionality for services that store a resource
 * that can have revisions
 */
public abstract class PublishedResourceService<
    T extends Serializable & IPublishedResource
    > {

    private static final Logger LOGGER = LoggerFactory.getLogger(PublishedResourceService.class);

    protected final IPublishedResourceDao<T> m_resourceDao;
    protected final IPublishedResourceVersionDao<? extends IResourceVersion> m_resourceVersionDao;
    protected final IAuthorizationService m_authorizationService;
    protected final ISiteService m_siteService;
    protected final ISiteSettingsService m_siteSettingsService;
    /**
     * Public and replaceable through setFileStoringHandler. Version removal and download go
     * through whichever handler is set when they run: it drops revision file references, deletes
     * revision content, restores revision files and returns head files.
     */
    public PublishedResourceFileStoringHandler m_publishedResourceFileStoringHandler;

    /**
     * Platform line separator that ends each entry written to the validation log.
     */
    private static final String NEWLINE = System.getProperty("line.separator");

    /**
     * Static, so one builder is shared by every instance and subclass. validateResource clears and
     * fills it while holding its lock. repairAndValidateResource appends to it only when called
     * from inside that lock.
     */
    public static StringBuilder m_validationLog = new StringBuilder();

    /**
     * The case-insensitive pattern needs class dataengine or hyper, then a dbname containing
     * .hyper or .tde, then schema Extract or Hyper. Each line is matched with a new Matcher
     * from this instance's pattern.
     */
    private static Matcher s_extractTypeMatcher = Pattern.compile(".*class=[ '\"]*(dataengine|hyper)[ '\"].*dbname=.*(\\.hyper|\\.tde).*schema=[ '\"]*(Extract|Hyper)[ '\"]*.*", Pattern.CASE_INSENSITIVE).matcher("");

    /**
     * Field-injected, so it is set after the constructor runs and cannot be used there. It builds
     * the file properties that combineWithExtracts compares.
     */
    @Autowired
    public ResourceFilePropertiesFactory m_filePropertiesFactory;

    /**
     * Field-injected. It resolves the parent project of workbooks, datasources and flows in
     * getProjectIdForPublishedResource.
     */
    @Autowired
    protected IProjectService m_projectService;

    /**
     * Must return WORKBOOK, VIEW, PROJECT, DATASOURCE or FLOW, or every capability check throws
     * from getAuthorizableTypeFromResourceType. It also appears in permission and not-found
     * messages.
     */
    protected abstract ContentType getContentType();

    protected abstract CommonErrorCode getContentNotFoundError();

    protected abstract IErrorCode getVersioningFeatureNotEnabledError();

    protected abstract String getPrettyContentName();

    /**
     * validateResource and repairAndValidateResource call this with readOnly false and a null
     * short name. Any exception it throws is treated as a broken resource.
     */
    protected abstract File getResourceFile(IAuthenticatedUser user, String repoUrl, boolean readOnly, String shortFileName) throws Exception;

    /**
     * Called by repair before the entity is reloaded and its file fetched again. The companion
     * method below reverses it when that fetch fails.
     */
    protected abstract void replaceDataIdWithReducedDataId(Integer id);
    protected abstract void replaceReducedDataIdWithDataId(Integer id);

    protected PublishedResourceService(
        IPublishedResourceDao<T> resourceDao,
        IPublishedResourceVersionDao<? extends IResourceVersion> resourceVersionDao,
        IAuthorizationService authorizationService,
        PublishedResourceFileStoringHandler publishedResourceFileStoringHandler,
        ISiteService siteService,
        ISiteSettingsService siteSettingsService
    ) {
        m_resourceDao = resourceDao;
        m_resourceVersionDao = resourceVersionDao;
        m_authorizationService = authorizationService;
        m_publishedResourceFileStoringHandler = publishedResourceFileStoringHandler;
        m_siteService = siteService;
        m_siteSettingsService = siteSettingsService;
    }

    /**
     * Replaces the handler used by later removals and downloads; calls already in progress keep
     * the reference they read.
     */
    protected void setFileStoringHandler(PublishedResourceFileStoringHandler publishedResourceFileStoringHandler)
    {
        m_publishedResourceFileStoringHandler = publishedResourceFileStoringHandler;
    }

    /**
     * Looks up the entity only within the given site, so an id from another site is reported as
     * not found. Never returns null: a missing entity throws NotFoundException whose message is
     * the display name, the id and "cannot be found."
     */
    protected final T findContentEntity(int userSiteId, int resourceId) {
        T entity = m_resourceDao.findBySiteIdAndId(userSiteId, resourceId);
        if (entity == null) {
            throw new NotFoundException(getContentNotFoundError(), getPrettyContentName() + " " + resourceId + " cannot be found.");
        }
        return entity;
    }

    /**
     * Checks that the user holds every given capability on the resource.
     * Service process users are not checked.
     * @param resourceId
     */
    protected final void validateUserCapabilityOnResource(IAuthenticatedUser user, int resourceId, Cap... caps) {
        // Service process users skip all capability checks and are not logged.
        if(user.isServiceProcessUser())
        {
            return;
        }
        // Each capability is checked on its own call, and the first one the user lacks throws,
        // naming that capability. An empty caps array passes without any calls.
        for (Cap cap : caps) {
            boolean result = m_authorizationService.userHasCapabilityForContent(
                user.getUserId(),
                getAuthorizableTypeFromResourceType(getContentType()),
                resourceId,
                cap
            );
            if (!result) {
                throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " not authorized for capability " + cap
                        + " on " + getContentType()
                        + " with id " + resourceId
                );

            }
        }
        // The guard avoids building the formatted string when debug logging is off.
        if(LOGGER.isDebugEnabled())
        {
            LOGGER.debug(String.format("User %s passed capability checks for %s.", user.getUserId(), Arrays.toString(caps)));
        }
    }


    /**
     * Maps the subclass content type to the authorization type; any other value throws a runtime
     * exception carrying a server status.
     */
    private AuthorizableType getAuthorizableTypeFromResourceType(ContentType resourceType)
    {
        switch (resourceType) {
            case WORKBOOK: return AuthorizableType.WORKBOOK;
            case VIEW: return AuthorizableType.VIEW;
            case PROJECT: return AuthorizableType.PROJECT;
            case DATASOURCE: return AuthorizableType.DATASOURCE;
            case FLOW: return AuthorizableType.FLOW;
            default:
                throw new TableauRuntimeException(
                        "Unexpected type " + resourceType,
                        new ServerStatusInfo(
                                new TableauErrorCode(1874445952),
                                TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN
                        )
                );
        }
    }

    /**
     * Get a page of entity versions
     * @param user Acting user
     * @param contentId ID of the resource to return the versions of
     * @return page of item versions
     */
    @Transactional(readOnly=true,noRollbackFor=Exception.class, propagation = Propagation.REQUIRED)
    protected final <V extends IResourceVersion> PageOfItems<V> getContentVersions(
        IAuthenticatedUser user,
        int contentId,
        PagingParams pagingParams,
        Function<T, V> headVersionCreator
    ) {
        // The site is loaded first so a site with version history disabled fails before any entity
        // lookup or permission check.
        ISite site = m_siteService.getSite(user, user.getSiteId());
        if (!site.isVersionHistoryEnabled()) {
            throw new FeatureDisabledException(getVersioningFeatureNotEnabledError(), "Cannot get versions. Version history is not currently enabled.");
        }

        LOGGER.info(String.format("User [%s] getting content versions for %s [%s].", user.getUserId(), getPrettyContentName(), contentId));

        int userSiteId = user.getSiteId();
        T contentEntity = findContentEntity(userSiteId, contentId);
        // Lookup happens before the permission check, so a missing id gives NotFoundException
        // rather than a permission error.
        verifyUserCanManageVersions(user, contentEntity);

        List<V> entityVersions = new ArrayList<>();
        // If we're on the first page, put the head version in
        // Only insert it if we actually want versions
        boolean manuallyInsertHead = pagingParams.startIndex == 0 && pagingParams.maxItems > 0;
        if (manuallyInsertHead) {
            LOGGER.info("Adding head version to the list of returned versions with number " + contentEntity.getContentVersion());
            entityVersions.add(headVersionCreator.apply(contentEntity));
        }

        // We retrieve the data from the db using the start index and max items that are DIRECTLY given to us
        // Since retrieving headVersion is separate, we subtract one from the startIndex to account for it
        // We ensure the startIndex is not a negative number however
        int searchStartIndex = Math.max(0, pagingParams.startIndex - 1);

        // Add one to the maxItems that was given to us, we can retrieve the "more" flag by seeing if there is more than
        // maxItems.
        int maxItems = pagingParams.maxItems + 1;

        List<? extends IResourceVersion> versions = m_resourceVersionDao.findVersionsByResourceId(
            userSiteId, contentEntity.getId(), searchStartIndex, maxItems, true);

        // The more flag is true by default when the first page is asked for with 0 maxItems
        boolean more = pagingParams.startIndex == 0 && pagingParams.maxItems == 0;
        // If the max items is less than the page size (e.g. the number of entries returned), add them to the list
        // and account for the first extra entry only to get if "more"
        for (IResourceVersion e : versions) {
            // Reaching maxItems before the rows run out means at least one extra row exists. With
            // maxItems 0 this fires on the first row, and more starts as true on the first page.
            if (entityVersions.size() == pagingParams.maxItems) {
                more = true;
                break;
            }

            // The cast is not checked at runtime, so callers must pick V to match the rows this
            // DAO returns.
            @SuppressWarnings("unchecked")
            V entityVersion= (V) e;
            entityVersions.add(entityVersion);
        }

        // Number of versions in DB + one for the "head" version
        int totalItems = Math.toIntExact(m_resourceVersionDao.getVersionCountForResource(contentEntity.getSiteId(), contentEntity.getId())) + 1;

        LOGGER.info(String.format("Returning %d items in page, there are %s items.", entityVersions.size(), more ? "more" : "no more"));

        return new PageOfItems<>(entityVersions, totalItems, more);
    }

    /**
     * Steps run in this order: version history enabled, resource exists on the caller's site,
     * version is not the head, caller can manage versions, then the stored reference and its file
     * content are removed.
     */
    protected void removeVersionContent(IAuthenticatedUser user, int contentId, int versionNumber) throws Exception {
        ISite site = m_siteService.getSite(user, user.getSiteId());
        if (!site.isVersionHistoryEnabled()) {
            throw new FeatureDisabledException(getVersioningFeatureNotEnabledError(), "Cannot remove version content because version history is not currently enabled." );
        }

        LOGGER.info(String.format("User [%s] removing %s version number [%s] of id [%s].", user.getUserId(), getPrettyContentName(), versionNumber, contentId));

        int siteId = user.getSiteId();
        IPublishedResource resource = getPublishedResourceBySiteIdAndId(contentId, siteId);

        if (resource == null) {
            throw new NotFoundException(getContentNotFoundError(), "Resource with id " + contentId + " not found on site with id " + user.getSiteId());
        }

        // Integer.equals returns false when the content version is null, so the head check cannot
        // throw on a missing version.
        boolean isVersionHeadRevision = Integer.valueOf(versionNumber).equals(resource.getContentVersion());
        if (isVersionHeadRevision) {
            throw new ForbiddenOperationException(CommonErrorCode.CANNOT_DELETE_HEAD_REVISION);
        }

        verifyUserCanManageVersions(user, resource);

        // The reference is removed first and yields the file store key. A null key means no such
        // revision exists, and nothing is deleted from file storage.
        String contentFileStoreKey = m_publishedResourceFileStoringHandler.removeResourceRevisionFileReference(user.getUser(), resource, versionNumber);

        if (contentFileStoreKey == null) {
            throw new RevisionNotFoundException(
                String.format(
                    "Resource with id %d and version number %d not found on site with id %d.",
                    contentId, versionNumber, user.getSiteId()
                )
            );
        }
        m_publishedResourceFileStoringHandler.removeResourceRevisionFileContent(contentFileStoreKey);
    }

    @Transactional( rollbackFor=Exception.class,propagation=Propagation.REQUIRED )
    private IPublishedResource getPublishedResourceBySiteIdAndId(
        int resourceId,
        int siteId
    ) {
        return m_resourceDao.findBySiteIdAndId(siteId, resourceId);
    }

    /**
     * Resolves the owning project, then applies the project and capability checks of the overload
     * below.
     */
    protected void verifyUserCanManageVersions(IAuthenticatedUser user, IPublishedResource contentEntity) {
        int projectId = getProjectIdForPublishedResource(user, contentEntity);
        verifyUserCanManageVersions(user, contentEntity.getId(), projectId);
    }

    /**
     * The project publish check applies to every caller, while the write, read and export_xml
     * capability check below is skipped for service process users.
     */
    protected void verifyUserCanManageVersions(IAuthenticatedUser user, int contentEntityId, int projectId) {
        boolean userHasPublishAbilityToProject = m_authorizationService.verifyUserCanPublishToProject(user, projectId);
        if (!userHasPublishAbilityToProject) {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + user.getUserId() + " cannot manage versions, user lacks publish ability to project " +
                    "for " + getContentType() + " with id " + contentEntityId);
        }
        // capabilities needed to view/alter versions
        validateUserCapabilityOnResource(user, contentEntityId, Cap.write, Cap.read, Cap.export_xml);
    }

    /**
     * Workbooks, datasources and flows are cast to their entity classes, so the object must really
     * be that class or a ClassCastException follows. Their project is resolved as the site's
     * service process user, not as the caller. Other resource types fall back to the project id
     * stored on the resource.
     */
    protected int getProjectIdForPublishedResource(IAuthenticatedUser user, IPublishedResource publishedResource) {
        IProject parentProject;
        switch (publishedResource.getResourceType()) {
            case Workbook:
                parentProject = m_projectService.getParentProjectForContentItem(
                    m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId()),
                    new Workbook((com.elverel.domain.content.workbooks.entity.Workbook) publishedResource)
                );
                break;
            case Datasource:
                parentProject = m_projectService.getParentProjectForContentItem(
                    m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId()),
                    new Datasource(
                        (com.elverel.domain.content.datasources.entity.Datasource) publishedResource)
                );
                break;
            case Flow:
                parentProject = m_projectService.getParentProjectForContentItem(
                    m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId()),
                    new FlowImpl((Flow) publishedResource));
                break;
            default:
                LOGGER.debug("Published Resource type not supported in project_content system: " + publishedResource.getResourceType());
                return publishedResource.getProjectId();
        }
        return parentProject.getId();
    }

    /**
     * Helper to verify the user can trigger an extract refresh
     */
    protected void assertExtractOperationAllowedForUser(IAuthenticatedUser user, T resourceToRefresh, boolean allowsScheduling, boolean doCheckSchedules) {
        // value to note whether or not we should make sure the resourceToRefresh.getSiteId == user.getSiteId()
        boolean doCheckSite  = true;

        // Roles are tried in order: system admin, site admin, owner, then leader of the resource's
        // project. Anyone else is refused.
        IPublishedResource.Type resourceType = resourceToRefresh.getResourceType();
        // Ensure that the user is an admin, the owner of the object or a leader of its project
        if (user.isSystemAdmin()) {
            // System admins are the only role exempt from the site match check at the end.
            doCheckSite = false;
            LOGGER.debug("System admin is attempting to refresh extract for "+resourceType.name()+" id "+resourceToRefresh.getId());
        } else if (user.isSiteAdmin()) {
            // Site admins pass without the scheduling check, but the resource must still be on
            // their site.
            LOGGER.debug("Content admin is attempting to refresh extract for " + resourceType.name() + " id " + resourceToRefresh.getId());
        } else if (resourceToRefresh.getOwnerId().equals(user.getUserId())) {
            // Owners, and project leaders below, are also refused when doCheckSchedules is set and
            // allowsScheduling is false.
            if (doCheckSchedules) {
                assertRefreshSchedulingAllowed(allowsScheduling);
            }
            LOGGER.debug("Workbook owner is attempting to refresh extract for " + resourceType.name() + " id " + resourceToRefresh.getId());
        } else { // Calling user is not site admin or content owner
            // The project id comes from getProjectIdForPublishedResource, so workbooks,
            // datasources and flows use their resolved parent project.
            if (m_authorizationService.userIsProjectLeaderOfProjects(user, List.of(getProjectIdForPublishedResource(user, resourceToRefresh)))) {
                if (doCheckSchedules) {
                    assertRefreshSchedulingAllowed(allowsScheduling);
                }
                LOGGER.debug("Workbook project leader is attempting to refresh extract for " + resourceType.name() + " id " + resourceToRefresh.getId());
            } else {
                throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Calling user does not have permissions for this method."
                );
            }
        }

        // getSiteId is unboxed here, so a resource with a null site id throws NullPointerException
        // instead of being refused.
        if (doCheckSite && (resourceToRefresh.getSiteId().intValue() != user.getSiteId())) {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS
            );
        }
    }

    /**
     * Throws only when allowsScheduling is false, and is called only when doCheckSchedules is set.
     */
    protected void assertRefreshSchedulingAllowed(boolean allowsScheduling) {
        if (!allowsScheduling) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Calling user does not have permissions for this method.");
        }
    }

    /**
     * Helper to remove all versions on the user's site
     */
    protected void removeAllVersionsOnSite(IAuthenticatedUser user) {
        // Both system admins and site admins pass. Deletion is limited to the caller's own site.
        if (!user.isSystemAdmin() && !user.isSiteAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a system administrator can remove all content on a site");
        }

        LOGGER.info(String.format("User [%d] removing all %s versions on site [%d].", user.getUserId(), getPrettyContentName(), user.getSiteId()));

        m_resourceVersionDao.deleteAllVersionsOnSite(user.getSiteId());
    }

    protected <FD extends FileData> FD getResourceVersionFile(IAuthenticatedUser user, final String resourceUrl, final Integer versionNumber, final boolean asExtract, final String schemeHostAndPort, IResourceVersionFileHelper<FD, T> helper) throws Exception {
        ISite site = m_siteService.getSite(user, user.getSiteId());
        if (!site.isVersionHistoryEnabled()) {
            throw new FeatureDisabledException(getVersioningFeatureNotEnabledError(), "Cannot get version content, version history is not currently enabled.");
        }

        LOGGER.info(String.format("User [%s] downloading %s version number [%s] of url [%s].", user.getUserId(), getPrettyContentName(), versionNumber, resourceUrl));

        // The resource is found by repository URL within the caller's site, not by numeric id.
        T resource = m_resourceDao.findByRepositoryUrl(resourceUrl, user.getSiteId());
        if (resource == null) {
            throw new NotFoundException(getContentNotFoundError(), getContentType() + resourceUrl + " not found on site Id " + user.getSiteId());
        }

        // The version row is read only for its storage type, which combineWithExtracts uses when
        // asExtract is set.
        IResourceVersion selectedVersion = m_resourceVersionDao.findVersionByResourceIdAndVersionNumber(
            resource.getSiteId(), resource.getId(), versionNumber
        );

        verifyUserCanManageVersions(user, resource);

        // The restored revision file is what gets returned, possibly after extract recombination
        // and download edits by the helper.
        File versionFile = m_publishedResourceFileStoringHandler.restoreResourceRevisionFile(resource, versionNumber);

        if (asExtract) {
            // The head file supplies the current datasources and extracts that the old revision is
            // matched against.
            File headFile = m_publishedResourceFileStoringHandler.getPublishedResourceFile(user, resource, false);
            versionFile = combineWithExtracts(resource, selectedVersion, versionFile, headFile, helper);
        }

        // The host parsed from the scheme, host and port string is handed to the helper so it can
        // rewrite the file for the requesting server.
        HttpUrlParser.Host host = HttpUrlParser.parseSchemeHostAndPort(schemeHostAndPort);
        versionFile = helper.editResourceOnDownload(versionFile, host);

        return helper.createFileData(versionFile, resource);
    }

    /**
     * Compares the datasources in the revision and head files and rewrites the revision's extract
     * references to match the head. Root extract connections are also rewritten, but only for
     * versions in the newer storage. The extract is then bundled in through the helper when both
     * sides have something to join.
     */
    private File combineWithExtracts(T resource, IResourceVersion selectedVersion, File versionFile, File headFile, IResourceVersionFileHelper<?, T> helper) throws Exception {
        PublishedResourceFileEditor resourceFileEditor = helper.getResourceFileEditor();
        ResourceFileProperties versionFileInfo = m_filePropertiesFactory.newFileProperties(versionFile, resource.getResourceType());
        ResourceFileProperties headFileInfo = m_filePropertiesFactory.newFileProperties(headFile, resource.getResourceType());

        IFileEdit fileEdit = resourceFileEditor.updateExtractReferences(
            versionFileInfo.getAllDatasources(), headFileInfo.getAllDatasources()
        );

        // Versions with a storage type set are kept in the newer version storage
        boolean usesNewVersionStorage = selectedVersion.getSosType() != null;

        if (usesNewVersionStorage) {
            fileEdit = fileEdit.merge(
                resourceFileEditor.updateRootExtractConnectionReferences(
                    versionFileInfo.getAllDatasources(), headFileInfo.getAllDatasources()
                )
            );
        }

        versionFile = fileEdit.apply(versionFile);

        // Example: the head has extracts, and the revision has only root extract connections. With
        // a storage type set, the result is true and the extract is bundled. With a null storage
        // type, it is false and the edited revision is returned alone.
        boolean needToIncludeExtracts = (headFileInfo.hasExtracts() || headFileInfo.hasRootExtractConnections())
            && (versionFileInfo.hasExtracts() || (usesNewVersionStorage && versionFileInfo.hasRootExtractConnections()));

        if(needToIncludeExtracts) {
            return helper.combineFileWithExtract(versionFile, resource);
        }

        return versionFile;
    }

    /**
     * Only system and site admins may call this, and the count covers the caller's site only.
     */
    protected int getNumExcessRevisions(IAuthenticatedUser user, int startingNumber) {
        if (!user.isSystemAdmin() && !user.isSiteAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a system/site administrator can getNumExcessRevisions");
        }

        // The limit counts the head, which has no version row. Example: a limit of 25 means up to
        // 24 stored rows, and rows beyond that are counted as excess.
        int startingNumberExcludingHeadRevision = startingNumber - 1;
        return Math.toIntExact(m_resourceVersionDao.getNumVersionsOverLimitOnSite(user.getSiteId(), startingNumberExcludingHeadRevision));
    }

    /**
     * Checks that a resource flagged with a reduced data id still contains an extract,
     * optionally repairing it. Returns the validation log.
     */
    protected String validateResource(IAuthenticatedUser user, int contentId, boolean repairInvalidResource) {
        // Locking the static log serializes all validations across every instance, so one call's
        // output is never mixed with another's.
        synchronized (m_validationLog) {
        T contentEntity = null;
        Integer resourceId = null;
        String resourceName = null;
        // The log is cleared each call, so the returned text covers only this resource.
        m_validationLog.setLength(0);
        int userSiteId = user.getSiteId();
        try {
            contentEntity = findContentEntity(userSiteId, contentId);
            resourceId = contentEntity.getId();
            resourceName = contentEntity.getName();
            // The file is fetched even when no reduced data id is set, so a retrieval failure is
            // logged for any resource.
            File resourceFile = getResourceFile(user, contentEntity.getRepositoryUrl(), false, null);
            // The flag counts as set only when non-null and non-empty. The archive is scanned only
            // in that case, because && stops evaluating early.
            if (contentEntity.getReducedDataId() != null
                && !contentEntity.getReducedDataId().equalsIgnoreCase("")
                && !resourceFileContainsAnExtract(resourceFile)) {
                String msg = String.format("The " + getPrettyContentName()
                    + " %s (ID: %d) has the reduced_data_id flag set but does not have a valid extract.",
                    resourceName, resourceId);
                LOGGER.info(msg);
                // When repairing, the detection message is not logged here; the repair writes its
                // own success or failure line instead.
                if (repairInvalidResource) {
                    repairAndValidateResource(contentEntity, user);
                } else {
                    m_validationLog.append(msg + NEWLINE);
                }
            }
        } catch (Exception e) {
            // Any exception lands here, including a missing entity. In that case the name and id
            // are still null and print as "null". Repair is attempted only if the entity was
            // loaded.
            String msg = String.format(getPrettyContentName() + " file retrieval error, failed downloading: %s (id: %d)",
                resourceName, resourceId);
            m_validationLog.append(msg + NEWLINE);
            LOGGER.error(msg, e);
            if (repairInvalidResource && contentEntity != null) {
                repairAndValidateResource(contentEntity, user);
            }
        }
        return m_validationLog.toString();
        }
    }

    /**
     * Swaps in the reduced data id, reloads the entity and fetches its file as a check. Success is
     * logged from the finally block. A failure logs an error and restores the original data id.
     */
    private void repairAndValidateResource(IPublishedResource contentEntity, IAuthenticatedUser user) {
        boolean validResource = true;
        Integer resourceId = null;
        String resourceName = null;
        String resourceType = getPrettyContentName();
        String msg;
        try {
            resourceId = contentEntity.getId();
            resourceName = contentEntity.getName();
            replaceDataIdWithReducedDataId(resourceId);
            // Reloaded so the repository URL reflects the database after the id swap.
            contentEntity = findContentEntity(user.getSiteId(), resourceId);
            getResourceFile(user, contentEntity.getRepositoryUrl(), false, null);
        } catch (Exception ex) {
            msg = String.format("The " + resourceType + ": %s (id: %d) cannot be repaired, you may need to remove this "
                + resourceType + ", then re-publish from a local copy.", resourceName, resourceId);
            LOGGER.error(msg, ex);
            m_validationLog.append(msg + NEWLINE);
            validResource = false;
            // Put the original data id back
            replaceReducedDataIdWithDataId(resourceId);
            return;
        } finally {
            // The finally block also runs after the return in the catch, so this flag keeps the
            // success message from being written on failure.
            if (validResource) {
                msg = String.format("The " + resourceType + ": %s (id: %d) has been repaired successfully.",
                    resourceName, resourceId);
                LOGGER.info(msg);
                m_validationLog.append(msg + NEWLINE);
            }
        }
    }

    /**
     * Unpacks the resource archive and looks for a tds/twb whose connection points to an extract.
     */
    public boolean resourceFileContainsAnExtract(File repoFile) throws Exception {
        // Stays null until the temp directory exists, so cleanup only deletes a directory that was
        // created.
        File tempExtractDir = null;
        // A file that is not a valid zip makes ZipFile throw, and the exception propagates to the
        // caller.
        try (ZipFile zipFile = new ZipFile(repoFile)) {
            tempExtractDir = Files.createTempDir();
            // The trailing separator makes the prefix test exact. Without it, a sibling such as
            // /tmp/abcd would pass a check against /tmp/abc.
            String tempExtractDirPath = tempExtractDir.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File entryDestination = new File(tempExtractDir, entry.getName());
                // Skip entries that would land outside the temporary directory
                if (!entryDestination.getCanonicalPath().startsWith(tempExtractDirPath)) {
                    continue;
                }
                // Parents are created before writing, because archives may list files without
                // separate directory entries.
                entryDestination.getParentFile().mkdirs();
                if (entry.isDirectory()) {
                    entryDestination.mkdirs();
                    continue;
                }
                // Every accepted entry is written to disk, but only tds and twb files are read
                // afterwards.
                try (InputStream in = zipFile.getInputStream(entry);
                     OutputStream out = new FileOutputStream(entryDestination)) {
                    IOUtils.copy(in, out);
                }
                // The extension is lowercased, so .TWB and .Tds are scanned too.
                String extension = Files.getFileExtension(entry.getName()).toLowerCase();
                // String.matches tests the whole string, so only the exact extensions tds or twb
                // qualify.
                if (extension.matches("tds|twb")) {
                    try (FileInputStream fis = new FileInputStream(entryDestination);
                         BufferedReader reader = new BufferedReader(new InputStreamReader(fis, StandardCharsets.UTF_8))) {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // The whole line must match, with class, dbname and schema in that
                            // order. For example, a line containing class='hyper' dbname='a.hyper'
                            // schema='Extract' matches.
                            if (s_extractTypeMatcher.pattern().matcher(line).matches()) {
                                // Returning early still runs the finally block, which deletes the
                                // extracted files.
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        } finally {
            if (tempExtractDir != null) {
                FileUtils.deleteQuietly(tempExtractDir);
            }
        }
    }

    /**
     * An empty or null site set returns an empty map before any permission check. Otherwise, each
     * requested site maps to its resource storage plus its version storage. A site missing from
     * either DAO map counts 0 there: 100 plus nothing gives 100.
     */
    @Transactional(readOnly=true,noRollbackFor=Exception.class, propagation = Propagation.REQUIRED)
    public Map<Integer, Long> getTotalStorageUsed(IAuthenticatedUser user, Set<Integer> siteIds) {
        if (siteIds == null || siteIds.isEmpty()) {
            return new HashMap<>();
        }
        checkIsSiteMember(user, siteIds);
        Map<Integer, Long> resourceStorage = m_resourceDao.getStorageUsed(siteIds);
        Map<Integer, Long> resourceVersionStorage = m_resourceVersionDao.getStorageUsed(siteIds);
        Map<Integer, Long> totalStorage = siteIds.stream()
            .collect(Collectors.toMap(
                Function.identity(),
                siteId -> resourceStorage.getOrDefault(siteId, 0L) + resourceVersionStorage.getOrDefault(siteId, 0L)
            ));
        return totalStorage;
    }

    /**
     * Service process users and system admins may query any sites. Others may query only a set
     * holding exactly their own site, so a set of their site plus another is refused.
     */
    private void checkIsSiteMember(IAuthenticatedUser user, Set<Integer> siteIds) {
        if (user.isServiceProcessUser() || user.isSystemAdmin()) {
            return;
        }
        if (siteIds.size() == 1 && siteIds.contains(user.getSiteId())) {
            return;
        }

        throw new PermissionDeniedException(
            CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
            "User with ID " + user.getUserId() + " does not have permission to view the sites request."
        );
    }

    /**
     * Interface that composes the helper methods used to retrieve
     * and edit resource versions
     * @param <FD> File data object
     * @param <T> Entity type class
     */
    public interface IResourceVersionFileHelper<
        FD extends FileData,
        T extends IPublishedResource
        > {

        /**
         * Supplies the editor that combineWithExtracts uses to build reference rewrites.
         */
        PublishedResourceFileEditor getResourceFileEditor();

        /**
         * Applied to every downloaded revision, after any extract recombination, with the host
         * parsed from the request.
         */
        File editResourceOnDownload(File file, HttpUrlParser.Host siteHost) throws Exception;

        /**
         * Wraps the final file and its resource into the result returned by
         * getResourceVersionFile.
         */
        FD createFileData(File file, T resource);

        /**
         * Called only when both the head and the revision have extract content to join.
         */
        File combineFileWithExtract(File versionFile, T resource) throws Exception;

    }

}
