package com.elverel.domain.publishing.workbook;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.core.lock.ConcurrentUpdateException;
import com.elverel.core.lock.ILockService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.databases.IDatabaseService;
import com.elverel.domain.content.databases.SourceType;
import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.publishing.shared.GenerateRepositoryUrl;
import com.elverel.domain.publishing.shared.PublishingHelperService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Used to update or create database entities during a workbook publish operation.
 */
@Component
public class PublishWorkbookDatabaseAction {
    private final IWorkbookDao m_workbookDao;
    private final IDatabaseService m_databaseService;
    private final PublishingHelperService m_publishingHelperService;
    private final IEncryptedAttributesService m_encryptedAttributesService;
    private final IFeatureActivationService m_featureActivationService;
    private final ILockService m_lockService;
    private final IAuthorizationService m_authorizationService;
    private GenerateRepositoryUrl m_generateRepositoryUrlFunction;
    protected Logger m_logger = LoggerFactory.getLogger(PublishWorkbookDatabaseAction.class);

    @Autowired
    public PublishWorkbookDatabaseAction(IWorkbookDao workbookDao, IDatabaseService databaseService,
                                         PublishingHelperService publishingHelperService,
                                         IEncryptedAttributesService encryptedAttributesService,
                                         IFeatureActivationService featureActivationService,
                                         ILockService lockService, IAuthorizationService authorizationService) {
        m_workbookDao = workbookDao;
        m_databaseService = databaseService;
        m_publishingHelperService = publishingHelperService;
        m_encryptedAttributesService = encryptedAttributesService;
        m_featureActivationService = featureActivationService;
        m_lockService = lockService;
        m_generateRepositoryUrlFunction = new GenerateRepositoryUrl(getRepositoryUrlExistenceChecker());
        m_authorizationService = authorizationService;
    }

    @VisibleForTesting
    public BiFunction<String, Integer, Boolean> getRepositoryUrlExistenceChecker() {
        // Returns true when the candidate URL name cannot be used: a workbook on the site already
        // has it, or another publish holds the lock on (name, siteId). When it returns false, this
        // call holds that lock.
        return (name, siteId) -> {
            // Check if the name we're trying to use for the workbook is already used by an existing workbook
            // If it is, we can't use this candidate name
            Workbook workbook = m_workbookDao.findByRepositoryUrl(name, siteId);
            if (workbook != null) {
                return true;
            }

            try {
                // Non-blocking, so a contested name is skipped at once instead of waiting for the
                // other publish to finish.
                m_lockService.lockOnStringsWithoutBlocking(name, String.valueOf(siteId));
            } catch (ConcurrentUpdateException ex) {
                // The lock is already held so some other workbook must be publishing using this name
                return true;
            }

            // We got the lock so no other request is using this name for a workbook, and no other workbook exists
            // with this name.
            return false;
        };
    }

    /**
     * Creates a new workbook row in the DB or updates the existing one.
     *
     * @param publishWorkbookContext for access to site, principal, parameters from the client
     *
     * @return the workbook itself
     */
    public Workbook createOrUpdateWorkbook(IPublishWorkbookContext publishWorkbookContext,
                                           Optional<IWorkbook> existingWorkbook, Date publishDateUtc,
                                           String embeddedAndAssetKey, String docVersionStr, Integer impersonateUserId) {

        ISite site = publishWorkbookContext.getSite();
        IAuthenticatedUser publishUser = publishWorkbookContext.getAuthenticatedUser();
        PublishWorkbookParams publishPrams = publishWorkbookContext.getInput();
        String workbookName = publishPrams.getWorkbookName();

        Workbook workbook;
        if (!existingWorkbook.isPresent()) {
            m_logger.info("No workbook entity exists, creating a new one.");

            // A new workbook starts active at revision "1.0" with a fresh random LUID; its URL name
            // is chosen through the existence checker above.
            workbook = new Workbook();
            workbook.setState(Workbook.State.active);
            workbook.setRevision("1.0");
            workbook.setLuidUUID(UUID.randomUUID());
            if (site.getVersionHistoryEnabled()) {
                // only set the content version if versioning is turned on for the site
                workbook.setContentVersion(1);
            }
            workbook.setFirstPublishedAt(publishDateUtc);
            String repositoryUrl = m_generateRepositoryUrlFunction
                    .apply(workbookName, site.getId());
            workbook.setRepositoryUrl(repositoryUrl);
            workbook.setShareDescription(workbookName);
        } else {
            IWorkbook existingWb = existingWorkbook.get();
            IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(site.getId());
            // Runs before the row is reloaded and changed, as the site's service process user
            // rather than as the publisher.
            m_databaseService.deleteTableSourceB4ContentRepublish(serviceProcessUser, existingWb.getId(),
                SourceType.Workbook);

            m_logger.info("Updating workbook entity with Luid " + existingWb.getLuid());
            // Reloaded by site and LUID.
            workbook = m_workbookDao
                    .findByLuid(site.getId(), existingWb.getLuid());
            if (site.getVersionHistoryEnabled()) {
                // only update the content version if versioning is turned on for the site
                Integer currentVersion = workbook.getContentVersion();
                if (currentVersion == null) {
                    // No version recorded yet, so this republish becomes version 2
                    m_logger.debug(
                            "No content version on workbook record, we will set it to 2 for workbook Id {}",
                                    workbook.getId());
                    workbook.setContentVersion(2);
                } else {
                    // For example, version 3 becomes 4. A null version becomes 2, because the
                    // first publish counts as 1.
                    int newVersion = currentVersion + 1;
                    m_logger.debug("Incrementing content version to {} for workbook Id {}",
                            newVersion, workbook.getId());
                    workbook.setContentVersion(Integer.valueOf(newVersion));
                }
            }
            // The new revision is derived from the revision on existingWorkbook, not from the
            // reloaded row.
            workbook.setRevision(m_publishingHelperService.incrementRevision(existingWb.getRevision()));
        }

        String description = publishPrams.getDescription();
        // A null description keeps the current one on republish, while an empty string replaces
        // it.
        if (description != null) {
            workbook.setDescription(description);
        }
        workbook.setOwnerId(getNewOwnerUserId(publishUser, existingWorkbook));
        workbook.setModifiedByUserId(publishUser.getUser().getId());
        workbook.setSiteId(site.getId());
        workbook.setName(workbookName);
        workbook.setDisplayTabs(publishPrams.isDisplayTabs());
        workbook.setDocumentVersion(docVersionStr);
        workbook.setLastPublishedAt(publishDateUtc);
        workbook.setPublishedAllSheets(publishPrams.isPublishedAllSheets());
        // The impersonated user id is passed as-is, including null.
        workbook.setThumbUserId(impersonateUserId);
        // The key is passed to the entity only in encrypted form.
        workbook.setEmbeddedAndAssetKey(m_encryptedAttributesService
                .encryptAttribute(embeddedAndAssetKey));

        IContainerParams inProject = publishWorkbookContext.getContainerParams();
        // The project is set only for container projects; otherwise a new workbook gets none here
        // and a republished one keeps its current project.
        if(inProject.isContainerProject()) {
            workbook.setProjectId(inProject.getNumericalContainerId());
        }

        // Persist the object
        m_workbookDao.persist(workbook);

        return workbook;
    }

    /**
     * If non-owners are allowed to save, the owner of the previous version stays the owner (or the current
     * publisher if no previous version exists); otherwise the publishing user becomes the owner.
     */
    @VisibleForTesting
    protected int getNewOwnerUserId(IAuthenticatedUser publishUser, Optional<IWorkbook> existingWorkbook) {
        if (m_featureActivationService.isFeatureActive("AllowNonOwnersToSave", publishUser.getSiteId())) {
            if (existingWorkbook.isPresent()) {
                return existingWorkbook.get().getOwnerId();
            } else {
                return publishUser.getUser().getId();
            }
        } else {
            return publishUser.getUser().getId();
        }
    }
}
