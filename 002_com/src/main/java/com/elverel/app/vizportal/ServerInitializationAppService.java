/*
 * Sets up a fresh server with its first system administrator, who can be a local password user, a
 * user imported from Active Directory, or an external user. Each public initializer first checks
 * that the caller is the primary or a worker and that the server is not yet initialized. It then
 * provisions the internal system user, ensures a free system-admin license, creates and promotes
 * the admin, and runs finishInitializingServer inside a single-site query on the default site.
 * That last step sets up the default site and handles samples, by starting an async publishing job
 * or by moving assets off a built-in samples user, and finally marks the server initialized.
 * verifyServerIsInitialized gates later requests on that same flag.
 */
package com.elverel.app.vizportal;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.app.vizportal.exceptions.ServerNotInitializedException;
import com.elverel.app.vizportal.exceptions.UntrustedMachineException;
import com.elverel.app.vizportal.exceptions.errorcodes.VizportalErrorCode;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.IRemoteIP;
import com.elverel.domain.admin.IServerInitializationService;
import com.elverel.domain.asyncjobs.IAsyncJob;
import com.elverel.domain.asyncjobs.IAsyncJobService;
import com.elverel.domain.asyncjobs.IAsyncWorker;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ISamplesService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.licensing.ILicensingRoleService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IDomainService;
import com.elverel.domain.user.IExternalUser;
import com.elverel.domain.user.IExternalUserProvider;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserManagementService;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.UserIdentity;
import com.elverel.domain.user.auth.IAuthenticationService;
import com.elverel.domain.user.auth.ISessionService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * This class contains the logic for the initial server initialization with a first administrator
 */
@Component
public class ServerInitializationAppService {

    /**
     * Used by both precondition checks to decide whether a caller address belongs to the primary
     * or a worker.
     */
    private final IRemoteIP m_remoteIP;

    /**
     * Holds the two flags every path reads: "initialized", which is set at the end of
     * finishInitializingServer, and "reset mode", which skips site and internal-user provisioning.
     */
    private final IServerInitializationService m_serverInitializationService;

    private final IUserManagementService m_userManagementService;

    private final IAuthorizationService m_authorizationService;

    private final IUserService m_userService;

    private final ISiteService m_siteService;

    private final IProjectService m_projectService;

    private final ISamplesService m_samplesService;

    private final IWorkbookService m_workbookService;

    private final IAuthenticationService m_authenticationService;

    private final ISessionService m_sessionService;

    private final IDomainService m_domainService;

    private final IAppConfig m_app;

    private final ILicensingRoleService m_licensingRoleService;

    private final IExternalUserProvider m_onlineUserProvider;

    private final ILocalizedStrings m_localizedStrings;

    private final IAsyncJobService m_asyncJobService;

    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

    /**
     * Spring supplies every collaborator through this constructor, and each is kept in a final
     * field, so the component has no other mutable state.
     */
    @Autowired
    public ServerInitializationAppService(IRemoteIP remoteIP,
            IServerInitializationService serverInitializationService,
            IUserManagementService userManagementService,
            IAuthorizationService authorizationService,
            IUserService userService, ISiteService siteService,
            IProjectService projectService, ISamplesService samplesService,
            IWorkbookService workbookService,
            IAuthenticationService authenticationService,
            ISessionService sessionService,
            IDomainService domainService,
            IAppConfig app,
            ILicensingRoleService licensingRoleService,
            IExternalUserProvider onlineUserProvider,
            ILocalizedStrings localizedStrings,
            IAsyncJobService asyncJobService,
            ISystemUserService systemUserService,
            ICrossSiteQueryHandler crossSiteQueryHandler,
            ISingleSiteQueryHandler singleSiteQueryHandler) {
        this.m_remoteIP = remoteIP;
        this.m_serverInitializationService = serverInitializationService;
        this.m_userManagementService = userManagementService;
        this.m_authorizationService = authorizationService;
        this.m_userService = userService;
        this.m_siteService = siteService;
        this.m_projectService = projectService;
        this.m_samplesService = samplesService;
        this.m_workbookService = workbookService;
        this.m_authenticationService = authenticationService;
        this.m_sessionService = sessionService;
        this.m_domainService = domainService;
        this.m_app = app;
        this.m_licensingRoleService = licensingRoleService;
        this.m_onlineUserProvider = onlineUserProvider;
        this.m_localizedStrings = localizedStrings;
        this.m_asyncJobService = asyncJobService;
        this.m_crossSiteQueryHandler = crossSiteQueryHandler;
        this.m_singleSiteQueryHandler = singleSiteQueryHandler;
    }

    /**
     * Initializes the server using a local user (password-based). Throws if the server is already
     * initialized.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void initializeServerWithLocalUser(String encryptionToken, String username, String displayName, String encryptedPassword,
            String remoteIp) {
        // Runs before any read or write, so an untrusted caller or an already initialized server
        // stops the call with nothing provisioned.
        verifyInitializationPreconditions(remoteIp);

        ISite defaultSite = m_siteService.getDefaultSite();
        // The default site's service process user is the actor for every provisioning call below
        // and inside the finishing step.
        IAuthenticatedUser serviceProcessUser =
                m_authorizationService.getAuthenticatedServiceProcessUser(defaultSite.getId());
        // The local domain id is resolved here, outside the single-site query, and passed into
        // finishInitializingServer for the samples-user lookup.
        int localDomainId = m_domainService.getLocalDomain(serviceProcessUser).getId();
        
        // The internal system user and the free admin license are handled before the new user is
        // created and promoted two lines later.
        initializeInternalSystemUserIfNecessary(serviceProcessUser);
        m_licensingRoleService.ensureFreeSystemAdminLicense(serviceProcessUser);

        // The password arrives still encrypted and is passed along with its encryption token; this
        // method never decrypts it.
        IUser newUser = m_userManagementService.createInitialLocalUser(serviceProcessUser, username, displayName, encryptedPassword, encryptionToken);
        m_userManagementService.updateSystemUserAdminStatus(serviceProcessUser, newUser.getSystemUser().getSystemUserId(), true);

        // The remaining steps run in a query context scoped to the default site's id. The lambda
        // captures the user, the site and the local domain id computed above.
        m_singleSiteQueryHandler.makeSingleSiteQuery(defaultSite.getId(), () -> finishInitializingServer(serviceProcessUser, newUser,
                defaultSite, localDomainId));
    }

    /**
     * Initializes the server using Active Directory. Throws if the server is already initialized.
     * @param username A name of the initial system administrator in the active directory.
     * @param encryptedPassword A password of the initial system administrator in the active
     *            directory.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void initializeServerWithActiveDirectoryUser(String encryptionToken, String username,
            String encryptedPassword, String remoteIp) {
        // Same precondition gate as the other initializers; it runs before the password is
        // decrypted or any domain is created.
        verifyInitializationPreconditions(remoteIp);

        final String decryptedPassword;
        try {
            // A MissingDataException from decrypt is turned into
            // InvalidParameterException(ENCRYPTION_TOKEN_NOT_FOUND), so an unknown key id reaches
            // the caller as a bad parameter.
            decryptedPassword =
                    m_sessionService.decrypt(encryptionToken, encryptedPassword, false);
        } catch (MissingDataException ex) {
            throw new InvalidParameterException(CommonErrorCode.ENCRYPTION_TOKEN_NOT_FOUND,
                    "Unknown or wrong keyId");
        }

        // Ensures the domain named by the config keys wgserver.domain.default and
        // wgserver.domain.nickname exists before the directory is queried.
        m_domainService.findOrCreateDomain(
                m_app.getString("wgserver.domain.default"),
                m_app.getString("wgserver.domain.nickname"));

        // The decrypted password is used only for this directory lookup. The returned identity's
        // domain is then found or created under the short name the domain service derives from it.
        UserIdentity userIdentity =
                m_authenticationService.getUserIdentityFromActiveDirectory(username,
                        decryptedPassword);
        m_domainService.findOrCreateDomain(
                userIdentity.getDomain(),
                m_domainService.getDomainShortName(userIdentity.getDomain()));

        ISite defaultSite = m_siteService.getDefaultSite();
        IAuthenticatedUser serviceProcessUser =
                m_authorizationService.getAuthenticatedServiceProcessUser(defaultSite.getId());
        int localDomainId = m_domainService.getLocalDomain(serviceProcessUser).getId();
        initializeInternalSystemUserIfNecessary(serviceProcessUser);
        m_licensingRoleService.ensureFreeSystemAdminLicense(serviceProcessUser);

        // The import works from the username alone, and the admin is then promoted by its
        // system-user id exactly as in the local path.
        IUser newUser = m_userManagementService.importInitialUserFromActiveDirectory(serviceProcessUser, username);
        m_userManagementService.updateSystemUserAdminStatus(serviceProcessUser, newUser.getSystemUser().getSystemUserId(), true);

        m_singleSiteQueryHandler.makeSingleSiteQuery(defaultSite.getId(), () -> finishInitializingServer(serviceProcessUser, newUser,
                defaultSite, localDomainId));
    }

    /**
     * Initializes the server using an external user. Throws if the server is already initialized.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void initializeServerWithExternalUser(String encryptionToken, String username, String remoteIp) {
        // Same precondition gate as the other initializers.
        verifyInitializationPreconditions(remoteIp);

        ISite defaultSite = m_siteService.getDefaultSite();
        IAuthenticatedUser serviceProcessUser =
                m_authorizationService.getAuthenticatedServiceProcessUser(defaultSite.getId());
        // The external user is fetched before the internal system user, license and new-user
        // steps, so those steps work with an already resolved external record.
        IExternalUser externalUser = m_onlineUserProvider.getExternalUser(serviceProcessUser, username);
        int localDomainId = m_domainService.getLocalDomain(serviceProcessUser).getId();
        initializeInternalSystemUserIfNecessary(serviceProcessUser);
        m_licensingRoleService.ensureFreeSystemAdminLicense(serviceProcessUser);

        IUser newUser = m_userManagementService.createInitialExternalUser(serviceProcessUser, externalUser);
        m_userManagementService.updateSystemUserAdminStatus(serviceProcessUser, newUser.getSystemUser().getSystemUserId(), true);

        m_singleSiteQueryHandler.makeSingleSiteQuery(defaultSite.getId(), () -> finishInitializingServer(serviceProcessUser, newUser,
                defaultSite, localDomainId));
    }

    /**
     * The trust check comes first. An untrusted caller therefore gets
     * REQUEST_FROM_UNTRUSTED_MACHINE whether or not the server is initialized, and only trusted
     * callers can get SERVER_ALREADY_INITIALIZED.
     */
    private void verifyInitializationPreconditions(String initializationRemoteIp) {
        if (!m_remoteIP.requestIsFromWorker(initializationRemoteIp)) {
            throw new ForbiddenOperationException(
                    VizportalErrorCode.REQUEST_FROM_UNTRUSTED_MACHINE,
                    "Request must come from the primary or a worker. Please "
                    + "use \"localhost\" as the server hostname");
        }

        if (m_serverInitializationService.isServerInitializated()) {
            throw new ForbiddenOperationException(
                    VizportalErrorCode.SERVER_ALREADY_INITIALIZED, "The server is already initialized.");
        }
    }

    /**
     * Runs inside the single-site query started by each initializer and is the only place that
     * marks the server initialized.
     */
    private void finishInitializingServer(IAuthenticatedUser serviceProcessUser, IUser newUser, ISite defaultSite,
            int localDomainIdNumeric) {
        // Kept for the samples-user lookup in the non-async branch.
        int defaultSiteIdNumeric = defaultSite.getId();

        // Perform the remaining provisioning operations that need to be run in a site context
        // Site setup is skipped when the server is in reset mode
        if (!m_serverInitializationService.isServerInResetMode()) {
            // Default-site setup happens before any samples work, so the samples project and the
            // transferred assets land in an initialized site.
            m_siteService.initializeDefaultSite(serviceProcessUser, defaultSite);

            // features.ImprovedSamples picks the branch: publish samples in an async job, or
            // transfer assets from the samples user. If the feature is on but
            // install.component.samples is off, no samples work is done at all.
            if (m_app.getBool("features.ImprovedSamples")) {
                if (m_app.getBool("install.component.samples")) {
                    // Only the admin's id is captured for the anonymous worker, which resolves the
                    // user again by id when it runs.
                    final int initialAdminId = newUser.getId();
                    try {
                        // The worker is handed to the async job service with the service process
                        // user. An IllegalStateException thrown while starting it is wrapped at
                        // the catch below; other exceptions propagate to the initializer's
                        // transaction.
                        m_asyncJobService.start(serviceProcessUser, new IAsyncWorker() {
                            @Override
                            public void execute(IJobProgressHandler jobProgress) throws Exception {
                                // executeJob runs inside a cross-site query context. The lambda
                                // returns null only because this query helper expects a
                                // value-returning callable.
                                m_crossSiteQueryHandler.makeCrossSiteQueryThrowsException("Publishing samples in background thread", () -> {
                                    executeJob(jobProgress);
                                    return null;
                                });
                            }

                            // The publishing flag is set on entry and always cleared in the
                            // finally block, even when the retry, project creation or publishing
                            // fails.
                            public void executeJob(IJobProgressHandler jobProgress) throws Exception {
                                // Mark samples as being published while this job runs.
                                m_samplesService.setPublishingState(true);

                                try {
                                    // Probe for the initial admin user a few times before giving up.
                                    RetryPolicy retryOptions = new RetryPolicy()
                                            .withMaxRetries(5)
                                            .withBackoff(100, 3200, TimeUnit.MILLISECONDS);

                                    // Each null from getUserForId throws, and Failsafe retries up
                                    // to 5 times after the first try. The backoff starts at 100 ms
                                    // and doubles, giving waits of 100, 200, 400, 800 and 1600 ms
                                    // (3.1 s in total); the 3200 ms cap is never reached. After
                                    // the last failure the exception falls into the catch below.
                                    Failsafe.with(retryOptions).run(() -> {
                                        if (CheckedExceptionHandler.wrapUserVisibilityException(
                                                () -> m_userService.getUserForId(serviceProcessUser, initialAdminId) == null)) {
                                            throw new Exception("Initial admin user not found");
                                        }
                                    });

                                    // The configured tableau_projects.language value is used as a
                                    // Locale tag to pick the localized project name and
                                    // description.
                                    final LanguageCode languageCode = new LanguageCode(new Locale(m_app
                                            .getString("tableau_projects.language")));

                                    String localizedProjectName = m_localizedStrings.get("project.tableau_samples.name", languageCode);
                                    String localizedProjectDescription = m_localizedStrings
                                            .get("project.tableau_samples.description", languageCode);

                                    // The job acts as the impersonated admin, so the new project
                                    // and the published samples belong to the admin rather than
                                    // the service process user.
                                    final IAuthenticatedUser initialAdmin = m_authorizationService.impersonateUser(serviceProcessUser, initialAdminId);

                                    // The project is created first so its id can be passed to
                                    // publishSamples in the next cross-site query.
                                    int samplesProjectId = m_crossSiteQueryHandler.makeCrossSiteQuery("Creating initial project uses Service Process User in background thread", () -> {
                                        IProject project = m_projectService.createProject(initialAdmin, localizedProjectName,
                                                localizedProjectDescription, false, false, null);
                                        return project.getId();
                                    });
                                    m_crossSiteQueryHandler.makeCrossSiteQueryThrowsException("Initial publishing is done in a background thread by Service Process User", () -> m_samplesService.publishSamples(initialAdmin, samplesProjectId));
                                }
                                catch (Exception e) {
                                    // Any failure in the retry, lookup, project creation or
                                    // publishing is rethrown as a runtime exception with a fixed
                                    // status code and the original cause.
                                    throw new TableauRuntimeException("Failed to publish samples", new ServerStatusInfo(new TableauErrorCode(-1535451076), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
                                }
                                finally {
                                    // Clear the publishing state once the job is done.
                                    m_samplesService.setPublishingState(false);
                                }
                            }

                            // Identifies this job to the async job service as a samples-publishing
                            // job.
                            @Override
                            public IAsyncJob.Type getType() {
                                return IAsyncJob.Type.PUBLISH_SAMPLES;
                            }
                        });
                    } catch(IllegalStateException e) {
                        // Covers only an IllegalStateException from starting the job; failures
                        // inside the job are handled within executeJob.
                        throw new TableauRuntimeException("Failed to publish samples", new ServerStatusInfo(new TableauErrorCode(245765272), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
                    }
                }
            } else {
                // Transfer initial assets from samples user to the new user
                final IUser internalSamplesUser = transferAssetsFromSamplesUser(serviceProcessUser, newUser, defaultSiteIdNumeric,
                        localDomainIdNumeric);

                // Revoke admin status from the samples user and delete it, if it exists
                if (internalSamplesUser != null) {
                    // The samples user is demoted before it is deleted, and both steps run only
                    // after its projects and workbooks have moved to the new admin.
                    m_userManagementService.updateUserAdminStatus(serviceProcessUser, internalSamplesUser.getId(), false);
                    m_userManagementService.deleteUserForDeleteSite(serviceProcessUser, internalSamplesUser.getId());
                }
            }

            // Runs after either samples branch, but only outside reset mode.
            m_userManagementService.updateUsersBasedOnCurrentLicenseStatus();
        }

        // Set last, and also in reset mode. verifyServerIsInitialized passes only after every
        // earlier step has returned, though a started publishing job may still be running.
        m_serverInitializationService.setServerAsInitialized();
    }

    /**
     * Helper method to go find the old samples user, and transfer the samples assets owned by that
     * user to the new user
     */
    private IUser transferAssetsFromSamplesUser(IAuthenticatedUser serviceProcessUser, IUser newUser,
            int siteIdNumeric, int localDomainIdNumeric) {

        // Look up the "Tableau Software" samples user
        final IUser internalSamplesUser = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService
                .getUserByNameAndDomainId(serviceProcessUser, "Tableau Software", localDomainIdNumeric, siteIdNumeric));

        // Without a samples user there are no assets to move, and the new admin starts with none.
        if (internalSamplesUser != null) {
            // transfer repository objects according to the information read above
            transferInitialAssets(serviceProcessUser, internalSamplesUser.getId(),
                    newUser.getId());
        }

        // Returned so the caller can demote and delete the same user whose assets were just
        // transferred.
        return internalSamplesUser;
    }

    // Transfers project and workbook ownership from one user to another.
    private void transferInitialAssets(
            IAuthenticatedUser authenticatedUser,
            int currentAdminId, int newAdminId) {
        // Projects move first, then workbooks together with their views, all under the given
        // authenticated user.
        m_projectService.transferProjectOwnership(authenticatedUser, currentAdminId, newAdminId);
        m_workbookService.transferWorkbooksAndViewsOwnership(authenticatedUser, currentAdminId,
                newAdminId);
    }

    // ==================================================================================================================
    // Server status verifications
    // ==================================================================================================================

    /**
     * Throws an exception if the server is not initialized. Also validates
     * that the request comes from a worker.
     */
    public void verifyServerIsInitialized(String remoteIp) throws ForbiddenOperationException {
        // An initialized server passes for any caller address. The IP is checked only while
        // initialization is pending, so an untrusted caller gets UntrustedMachineException and a
        // trusted one gets ServerNotInitializedException.
        if (m_serverInitializationService.isServerInitializated()) {
            // We're good
            return;
        }

        if (!m_remoteIP.requestIsFromWorker(remoteIp)) {
            throw new UntrustedMachineException(
                    VizportalErrorCode.REQUEST_FROM_UNTRUSTED_MACHINE);
        }

        throw new ServerNotInitializedException(
                VizportalErrorCode.SERVER_NOT_INITIALIZED);
    }

    /**
     * Shares the reset-mode check with finishInitializingServer, so in reset mode neither the
     * internal system user nor the default site is provisioned.
     */
    private void initializeInternalSystemUserIfNecessary(IAuthenticatedUser serviceProcessUser) {
        // Skipped when the server is in reset mode
        if (!m_serverInitializationService.isServerInResetMode()) {
            m_userManagementService.initializeInternalSystemUser(serviceProcessUser);
        }
    }
}
