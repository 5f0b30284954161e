package com.elverel.api.clientxml.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.api.clientxml.IClientXmlAppService;
import com.elverel.api.clientxml.Intent;
import com.elverel.api.clientxml.viewmodels.DatasourceViewModelFactory;
import com.elverel.api.clientxml.viewmodels.ProjectViewModel;
import com.elverel.api.clientxml.viewmodels.SimpleUserViewModelFactory;
import com.elverel.api.clientxml.viewmodels.ViewObjectFactory;
import com.elverel.api.clientxml.viewmodels.WorkbookViewModelFactory;
import com.elverel.api.shared.impl.SharedDomainService;
import com.elverel.app.vizportal.ServerInitializationAppService;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.IRemoteIP;
import com.elverel.domain.asyncjobs.IAsyncJobService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.content.IConnectionTypesService;
import com.elverel.domain.content.ISamplesService;
import com.elverel.domain.content.IUsageService;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.extracts.IExtractActionServiceDispatcher;
import com.elverel.domain.content.extracts.IExtractEncryptionApiService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.tags.ITagService;
import com.elverel.domain.content.util.IUrlBuilder;
import com.elverel.domain.content.workbooks.IWorkbookChecksumService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.InternalServerErrorException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.extracts.IVizportalExtractCreationService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.ldap.ILdapSearchService;
import com.elverel.domain.materializedviews.service.IMaterializedViewService;
import com.elverel.domain.site.IPodAwarenessService;
import com.elverel.domain.site.ISiteManagementService;
import com.elverel.domain.site.ISiteSAMLConfigurationService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IFavoritesService;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.IUserManagementService;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.auth.DomainFamily;
import com.elverel.domain.user.auth.IAuthenticationConfigurationService;
import com.elverel.domain.user.auth.IAuthenticationService;
import com.elverel.domain.user.auth.ISessionService;
import com.elverel.domain.user.configuration.ISAMLConfiguration;
import com.elverel.nativeapi.transport.IVizqlWorker;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.concurrent.Callable;

import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.JAXBElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@SuppressFBWarnings(
        value="NP_NULL_ON_SOME_PATH_EXCEPTION",
        justification="TFS 1198525")
public class ClientXmlAppService implements IClientXmlAppService
{
    public static final Integer REMOVE_USER_QUOTA = 0;
    public static final Long REMOVE_STORAGE_QUOTA = 0L;
    private static final String YES = "yes";
    private static final String MOBILE_PAGE_SIZE = "wgserver.mobiledata.pagesize";
    private static final String RUN_NOW_DISABLED_MESSAGE = "This site has been configured to disable Run Now jobs.Please reach out to your Sever Administrator for more information.";

    private final Logger m_logger = LoggerFactory.getLogger(ClientXmlAppService.class);

    private static final int UPDATE_CHUNK_SIZE = 25000;
    private final ViewObjectFactory m_viewObjectFactory;
    private final IProjectService m_projectService;
    private final IAuthenticationService m_authenticationService;
    private final IAuthorizationService m_authorizationService;
    private final IAuthenticationConfigurationService m_authenticationConfigService;
private final IAppConfig m_app; private final IGroupService m_groupService;
    private final IUserService m_userService;
    private final IDatasourceService m_datasourceService;
    private final IDataConnectionService m_dataConnectionService;
    private final IWorkbookService m_workbookService;
    private final IFavoritesService m_favoritesService;
private final ILocalizedStrings m_localizedStrings;
    private final ISchedulingService m_schedulingService;
    private final IBackgroundJobService m_backgroundJobService;
private final ITagService m_tagService;
    private final IInternationalizationService m_i18nService;
    private final ISiteService m_siteService;
    private final ISiteManagementService m_siteManagementService;
    private final ISessionService m_sessionService;
    private final IUsageService m_usageService;
    private final IUserManagementService m_userManagementService;
    private final IGlobalSettingService m_globalSettingService;
    private final IAsyncJobService m_asyncJobService;
    private final ILdapSearchService m_ldapSearchService;
    private final IKeychainService m_keychainService;
private final ServerInitializationAppService m_serverInitializationAppService;
    private final IRemoteIP m_remoteIP;
    private final IPodAwarenessService m_podAwarenessService;
private final DatasourceViewModelFactory m_datasourceViewModelFactory;
    private final ClientXmlProjectRetriever m_projectRetriever;
private final ISamplesService m_samplesService;
    private final IConnectionTypesService m_connectionTypesService;
    private final IVizqlWorker m_vizqlWorker;
private final IExtractEncryptionApiService m_extractEncryptionApiService;
private final WorkbookViewModelFactory m_workbookViewModelFactory;
private final SimpleUserViewModelFactory m_simpleUserViewModelFactory;
private final IMaterializedViewService m_materializedViewService;
private final ISiteSettingsService m_siteSettingsService;
    private final IExtractActionServiceDispatcher m_extractActionServiceDispatcher;
private final IUrlBuilder m_urlBuilder;
    private final IFeatureActivationService m_featureActivationService;
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;
    private final SharedDomainService m_sharedDomainService;
    private final IVizportalExtractCreationService m_extractCreationService;
    private final ISiteSAMLConfigurationService m_siteSAMLConfigurationService;
    private final ISAMLConfiguration m_samlConfiguration;

    /**
     * One mapper is shared by every request. It must be fully configured before first use and not
     * reconfigured afterwards, or concurrent callers could see different settings.
     */
    private static final ObjectMapper JSON_MAPPER = new ObjectMapper();

    // Maps client sort keys to workbook sort fields
    private static final ImmutableMap<String, String> WORKBOOK_SORT_FIELDS = new ImmutableMap.Builder<String, String>()
            .put("updated_at", "updatedAt")
            .put("view_count", "numSheets")
            .put("size", "size")
            .put("owner.friendly_name", "ownerName")
            .put("project", "projectName")
            .put("name", "name")
            .build();

/**
 * All collaborators come in through constructor injection and are held in final fields. The
 * instance holds no mutable state of its own besides these.
 */
@Autowired
    public ClientXmlAppService(
            IProjectService projectService,
            ISessionService sessionService,
            IAuthenticationConfigurationService authenticationConfigService,
            IAppConfig app,
            IAuthenticationService authenticationService,
            IAuthorizationService authorizationService,
            IGroupService groupService,
            IUserService userService,
            ILocalizedStrings localizedStrings,
            IDatasourceService datasourceService,
            IDataConnectionService dataConnectionService,
            IWorkbookService workbookService,
            IWorkbookChecksumService workbookChecksumService,
            IFavoritesService favoritesService,
            ISchedulingService schedulingService,
            IBackgroundJobService backgroundJobService,
            ITagService tagService,
            IInternationalizationService i18nService,
            ISiteService siteService,
            ISiteManagementService siteManagementService,
            IUsageService usageService,
            IUserManagementService userManagementService,
            IGlobalSettingService globalSettingService,
            IAsyncJobService asyncJobService,
            ILdapSearchService ldapSearchService,
            IKeychainService keychainService,
            ViewObjectFactory viewObjectFactory,
            ServerInitializationAppService initializationAppService,
            IRemoteIP remoteIP,
            IPodAwarenessService podAwarenessService,
            ISamplesService samplesService,
            IConnectionTypesService connectionTypesService,
            IVizqlWorker vizqlWorker,
            IExtractEncryptionApiService extractEncryptionApiService,
            DatasourceViewModelFactory datasourceViewModelFactory,
            ClientXmlProjectRetriever projectRetriever,
            WorkbookViewModelFactory workbookViewModelFactory,
            SimpleUserViewModelFactory simpleUserViewModelFactory,
            IMaterializedViewService materializedViewService,
            ISiteSettingsService siteSettingsService,
            IExtractActionServiceDispatcher extractActionServiceDispatcher,
            IUrlBuilder urlBuilder,
            IFeatureActivationService featureActivationService,
            ICrossSiteQueryHandler crossSiteQueryHandler,
            SharedDomainService sharedDomainService,
            IVizportalExtractCreationService extractCreationService,
            ISAMLConfiguration samlConfiguration,
            ISiteSAMLConfigurationService siteSAMLConfigurationService)
{
        m_crossSiteQueryHandler = crossSiteQueryHandler;
        m_projectService = projectService;
        m_sessionService = sessionService;
        m_authenticationService = authenticationService;
        m_authorizationService = authorizationService;
        m_authenticationConfigService = authenticationConfigService;
        m_app = app;
        m_groupService = groupService;
        m_userService = userService;
        m_localizedStrings = localizedStrings;
        m_datasourceService = datasourceService;
        m_dataConnectionService = dataConnectionService;
        m_workbookService = workbookService;
        m_favoritesService = favoritesService;
        m_schedulingService = schedulingService;
        m_backgroundJobService = backgroundJobService;
        m_tagService = tagService;
        m_i18nService = i18nService;
        m_siteService = siteService;
        m_siteManagementService = siteManagementService;
        m_usageService = usageService;
        m_userManagementService = userManagementService;
        m_globalSettingService = globalSettingService;
        m_asyncJobService = asyncJobService;
        m_ldapSearchService = ldapSearchService;
        m_keychainService = keychainService;
        m_viewObjectFactory = viewObjectFactory;
        m_serverInitializationAppService = initializationAppService;
        m_remoteIP = remoteIP;
        m_podAwarenessService = podAwarenessService;
        m_datasourceViewModelFactory = datasourceViewModelFactory;
        m_projectRetriever = projectRetriever;
        m_workbookViewModelFactory = workbookViewModelFactory;
        m_simpleUserViewModelFactory = simpleUserViewModelFactory;
        m_samplesService = samplesService;
        m_connectionTypesService = connectionTypesService;
        m_vizqlWorker = vizqlWorker;
        m_extractEncryptionApiService = extractEncryptionApiService;
        m_materializedViewService = materializedViewService;
        m_siteSettingsService = siteSettingsService;
        m_extractActionServiceDispatcher = extractActionServiceDispatcher;
        m_urlBuilder = urlBuilder;
        m_featureActivationService = featureActivationService;
        m_sharedDomainService = sharedDomainService;
        m_extractCreationService = extractCreationService;
        m_samlConfiguration = samlConfiguration;
        m_siteSAMLConfigurationService = siteSAMLConfigurationService;
}
    //---------------------------------------------------------------------------------------------------
    //------------------------------------Initialization----------------------------------------------
    //---------------------------------------------------------------------------------------------------

@Override
    public void initialUser(
            final HttpServletRequest request,
            final String sessionId,
            final String username,
            final String displayName,
            final String encryptedPassword,
            LanguageCode languageCode)
    {
        // The domain family is read once per call and picks exactly one initializer. Each branch
        // runs its work through the cross-site query handler and handles failures the same way.
        final DomainFamily domainFamily = m_authenticationConfigService.getDomainFamily();
        switch (domainFamily)
        {
        case LOCAL:
            try
            {
                // The initializer runs inside the cross-site query handler, which is given a
                // description of why the query is needed. The Callable returns null because only
                // its side effect matters.
                m_crossSiteQueryHandler.makeCrossSiteQuery("Required for initializing the server", new Callable<Object>() {

                    @Override
                    public Object call() throws Exception
                    {
                        // Local accounts are the only branch that passes both a display name and
                        // the encrypted password. The remote IP is read from the request when the
                        // callable runs.
                        m_serverInitializationAppService.initialLocalUser(sessionId, username, displayName, encryptedPassword, m_remoteIP.getRemoteIp(request));
                        return null;
                    }

                });
            }
            catch (RuntimeException ex)
            {
                // Runtime exceptions, including domain exceptions such as permission or not-found
                // errors, are logged and rethrown unchanged so callers still see their original
                // type.
                m_logger.info("Failed to create the initial user", ex);
                throw ex;
            }
            catch (Exception ex)
            {
                // Only checked exceptions reach this handler, because RuntimeException is caught
                // first. They are wrapped so this method never throws a checked exception.
                m_logger.info("Failed to create the initial user", ex);
                throw new InternalServerErrorException("Error while initializing users", ex);
            }
            break;
        case EXTERNAL:
            try
            {
                m_crossSiteQueryHandler.makeCrossSiteQuery("Required for initializing the server", new Callable<Object>() {

                    @Override
                    public Object call() throws Exception
                    {
                        // External authentication creates the initial user from the username
                        // alone. No password or display name is passed.
                        m_serverInitializationAppService.initialExternalUser(sessionId, username, m_remoteIP.getRemoteIp(request));
                        return null;
                    }

                });
            }
            catch (RuntimeException ex)
            {
                m_logger.info("Failed to create the initial user", ex);
                throw ex;
            }
            catch (Exception ex)
            {
                m_logger.info("Failed to create the initial user", ex);
                throw new InternalServerErrorException("Error while initializing users", ex);
            }

            break;
        case ACTIVEDIRECTORY:
            try
            {
                m_crossSiteQueryHandler.makeCrossSiteQuery("Required for initializing the server", new Callable<Object>() {

                    @Override
                    public Object call() throws Exception
                    {
                        // Active Directory passes the encrypted password but no display name.
                        m_serverInitializationAppService.initialActiveDirectoryUser(sessionId, username, encryptedPassword, m_remoteIP.getRemoteIp(request));
                        return null;
                    }

                });
            }
            catch (RuntimeException ex)
            {
                m_logger.info("Failed to create the initial user", ex);
                throw ex;
            }
            catch (Exception ex)
            {
                m_logger.info("Failed to create the initial user", ex);
                throw new InternalServerErrorException("Error while initializing users", ex);
            }

            break;
        // A DomainFamily value without a case above fails the request instead of skipping
        // initialization. A new family needs its own case here.
        default:
            m_logger.info("Unknown domain family");
            throw new InternalServerErrorException("Unknown domainFamily");
        }
    }
@Override
    public void resetOpenIdSub(IAuthenticatedUser actingUser, String targetUsername)
    {
        // This layer checks nothing about the acting user. Authorization for resetting another
        // user's OpenID subject is left to the authentication service.
        m_authenticationService.resetOpenIdSub(actingUser, targetUsername);
    }

    @Override
    public void resetAllOpenIdSubs(IAuthenticatedUser actingUser)
    {
        // This only delegates to the authentication service. Whether the acting user may reset
        // every subject is decided there.
        m_authenticationService.resetAllOpenIdSubs(actingUser);
    }
    @Override
    public JAXBElement<ProjectViewModel> getDefaultProject(IAuthenticatedUser caller, boolean includeContent, LanguageCode languageCode)
    {
        IProject defaultProjectEntity = m_projectService.getDefaultProject(caller, caller.getSiteId());

        // Fetching the default project needs publish permission, not just read access. Without it
        // the call fails before any view model is built.
        if (!m_authorizationService.verifyUserCanPublishToProject(caller, defaultProjectEntity.getId()))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User does not have write capability for default project.");
        }

        return getProjectImpl(caller, defaultProjectEntity, includeContent, languageCode);
    }

    /**
     * Retrieves the project by localizedProjectName first, falling back to the original project name.
     */
    @Override
    public JAXBElement<ProjectViewModel> getProjectWithIntent(
            IAuthenticatedUser caller,
            String localizedProjectName,
            Intent intent,
            boolean showContent,
            Integer parentProjectId,
            LanguageCode languageCode)
    {
        // The project is resolved by its localized name first, and only then by its original name.
        // An intent check can therefore apply to a project found under either name.
        IProject project = getProjectByLocalizedName(caller, localizedProjectName, parentProjectId, languageCode);

        // Only the write intent is checked for publish permission here. Other intents go straight
        // to building the view model.
        if (intent == Intent.write)
        {
            if (!m_authorizationService.verifyUserCanPublishToProject(caller, project.getId()))
            {
                // The error detail is the resolved project's name, which may be the original name
                // rather than the localized one the caller sent.
                throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, project.getName());
            }
        }

        return getProjectImpl(caller, project, showContent, languageCode);
    }

    /**
     * Attempts to retrieve project by localizedName, then by original name
     */
    private IProject getProjectByLocalizedName(IAuthenticatedUser caller, String localizedProjectName, Integer parentProjectId,
            LanguageCode languageCode)
    {
        try
        {
            // Only NotFoundException triggers the fallback. Any other failure from this lookup
            // propagates immediately.
            return m_projectService.getProjectByNameAndParentId(caller, localizedProjectName, parentProjectId);
        }
        catch (NotFoundException e)
        {
            // This is reached only when the name as given matches no project under the parent. The
            // name is mapped back through the i18n service for the caller's language and looked up
            // again. A NotFoundException from this second lookup goes to the caller.
            String projectName = m_i18nService.getOriginalProjectName(localizedProjectName,languageCode);
            return m_projectService.getProjectByNameAndParentId(caller, projectName, parentProjectId);
        }
    }

    @Override
    public JAXBElement<ProjectViewModel> getProjectWithParentPath(
            IAuthenticatedUser caller,
            String projectName,
            String parentProjectPath,
            LanguageCode languageCode)
    {
        Integer parentProjectId = m_projectService.getProjectIdByProjectPath(caller, parentProjectPath);

        // If the parent path resolves to no project, the error names the path itself. The name
        // lookup never runs with a null parent id from this method.
        if (parentProjectId == null)
        {
            throw new ContentNotFoundException(IProject.class, parentProjectPath);
        }

        // Lookups by parent path always use open intent and never include project content.
        return this.getProjectWithIntent(caller, projectName, Intent.open, false, parentProjectId,languageCode);
    }

    /**
     * Same as getProjectWithIntent with showContent false. No publish check is made for this call.
     */
    @Override
    public JAXBElement<ProjectViewModel> getProject(
            IAuthenticatedUser caller,
            String projectName,
            Integer parentProjectId,
            LanguageCode languageCode)
    {
        // Defaults to open intent.
        return this.getProjectWithIntent(caller, projectName, Intent.open, false, parentProjectId, languageCode);
    }

}
