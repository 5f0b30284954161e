/*
 * Serves the client XML API. Each public method checks the caller's rights or site settings,
 * fetches domain objects through the injected services and turns them into JAXB view models,
 * mostly through ViewObjectFactory and the workbook, data source and user model factories. Read
 * paths share private helpers for filter clauses, sort clauses and paging. Several listings are
 * built by result-set builders that walk domain pages and keep only items that pass an
 * authorization check. Write paths such as site updates, CSV-driven group membership, extract
 * refreshes and deletes delegate to the management, scheduling and extract services, and site
 * deletion and directory group sync run as async jobs whose id is returned. The class holds only
 * constants and services injected through the constructor, and lookups that must not depend on the
 * caller's rights run as the site's service process user.
 */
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
import com.google.common.collect.Lists;
import com.elverel.api.clientxml.viewmodels.CertificationDetailsViewModel;
import com.elverel.api.clientxml.viewmodels.CredentialsViewModel;
import com.elverel.api.clientxml.viewmodels.DatasourceViewModel;
import com.elverel.api.clientxml.viewmodels.DatasourceViewModelList;
import com.elverel.api.clientxml.viewmodels.GroupMemberViewModelList;
import com.elverel.api.clientxml.viewmodels.IdViewModelList;
import com.elverel.api.clientxml.viewmodels.LexiconViewModel;
import com.elverel.api.clientxml.viewmodels.MetadataViewModel;
import com.elverel.api.clientxml.viewmodels.ViewViewModel;
import com.elverel.api.clientxml.viewmodels.ViewViewModelList;
import com.elverel.api.clientxml.viewmodels.WorkbookViewModel;
import com.elverel.api.clientxml.viewmodels.WorkbookViewModelList;
import com.elverel.api.clientxml.viewmodels.WorkbookViewModelType;
import com.elverel.api.shared.impl.DomainObjects;
import com.elverel.api.shared.utils.ConfigOptions;
import com.elverel.api.webclient.util.PermissionsHelper;
import com.elverel.app.vizportal.exceptions.errorcodes.VizportalErrorCode;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.ImageData;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.ICapability;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.identifier.WorkbookIdentifier;
import com.elverel.domain.content.workbooks.identifier.WorkbookIdentifierType;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.UsersFilter;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.elverel.api.clientxml.util.ClientXmlObjectMapper;
import com.elverel.api.clientxml.util.ClientXmlPagingParams;
import com.elverel.api.clientxml.viewmodels.DatasourceLexiconViewModel;
import com.elverel.api.clientxml.viewmodels.DatasourcePermissionsViewModel;
import com.elverel.api.clientxml.viewmodels.EmbeddedCredentialsViewModelList;
import com.elverel.api.clientxml.viewmodels.ErrorViewModel;
import com.elverel.api.clientxml.viewmodels.LinkListViewModel;
import com.elverel.api.clientxml.viewmodels.ScheduleViewModelList;
import com.elverel.api.clientxml.viewmodels.SimpleUserViewModel;
import com.elverel.api.clientxml.viewmodels.SimpleUserViewModelList;
import com.elverel.api.clientxml.viewmodels.ThumbnailUserViewModel;
import com.elverel.api.clientxml.viewmodels.WorkbookLexiconViewModel;
import com.elverel.api.clientxml.viewmodels.WorkbookPermissionsViewModel;
import com.elverel.app.vizportal.exceptions.Return404Exception;
import com.elverel.domain.authorization.IAuthorizationFilter;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.content.workbooks.identifier.WorkbookIdentifierHelper;
import com.elverel.domain.exceptions.UserCannotSeeException;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.Stack;
import org.apache.commons.lang.mutable.MutableInt;
import com.elverel.api.clientxml.viewmodels.GrantedCapabilityViewModel;
import com.elverel.api.clientxml.viewmodels.GranteeViewModel;
import com.elverel.api.clientxml.viewmodels.GranteesViewModel;
import com.elverel.api.clientxml.viewmodels.ProjectLexiconViewModel;
import com.elverel.api.clientxml.viewmodels.ProjectPermissionsViewModel;
import com.elverel.api.clientxml.viewmodels.SiteUserViewModel;
import com.elverel.api.clientxml.viewmodels.TagModelList;
import com.elverel.api.clientxml.viewmodels.ThumbnailUserContentViewModel;
import com.elverel.api.util.ClientAppUtils;
import com.elverel.domain.authorization.ContainerType;
import com.elverel.domain.authorization.ExplicitPermission;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.authorization.IPermissionTemplate;
import com.elverel.domain.user.IGroup;
import java.util.Collections;
import java.util.Iterator;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.elverel.api.clientxml.viewmodels.UserViewModel;
import com.elverel.domain.backgroundjobs.IScheduleWithTaskCount;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.IContentItemWithProjectId;
import java.util.HashMap;
import java.util.TreeSet;
import com.elverel.api.clientxml.viewmodels.ProjectViewModelList;
import com.elverel.api.clientxml.viewmodels.SearchResultViewModel;
import com.elverel.domain.content.projects.IDestinationProject;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;
import java.util.stream.Collectors;
import com.elverel.api.clientxml.viewmodels.DomainViewModel;
import com.elverel.api.clientxml.viewmodels.DomainViewModelList;
import com.elverel.api.clientxml.viewmodels.GroupViewModel;
import com.elverel.api.clientxml.viewmodels.IdentityViewModel;
import com.elverel.api.clientxml.viewmodels.OwnerReferenceViewModel;
import com.elverel.api.clientxml.viewmodels.SiteViewModel;
import com.elverel.api.clientxml.viewmodels.SiteViewModelList;
import com.elverel.domain.extracts.ExtractEncryptionMode;
import com.elverel.domain.materializedviews.SiteMaterializedViewsMode;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.site.FlowOutputSubscriptionSettings;
import com.elverel.domain.site.SiteAdminSiteParams;
import com.elverel.domain.site.SiteParams;
import com.elverel.domain.site.TimeZoneSetting;
import com.elverel.domain.user.IDomain;
import com.elverel.domain.user.IGroupSearchResult;
import com.elverel.domain.user.IUserSearchResult;
import java.util.SortedSet;
import au.com.bytecode.opencsv.CSVReader;
import com.elverel.api.clientxml.util.MessageWithDetails;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.domain.asyncjobs.IAsyncJob;
import com.elverel.domain.asyncjobs.IAsyncWorker;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.site.errorcodes.SiteErrorCode;
import com.elverel.domain.user.DeleteUsersFromCsvResult;
import com.elverel.domain.user.GrantLicenseMode;
import com.elverel.domain.user.SiteRole;
import com.elverel.utils.file.FileUtil;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerDocumentCompatibility;
import com.elverel.api.clientxml.util.LinkHelper;
import com.elverel.api.clientxml.viewmodels.ConnectionViewModel;
import com.elverel.api.clientxml.viewmodels.ConnectionViewModelList;
import com.elverel.api.clientxml.viewmodels.DesktopTrialViewModel;
import com.elverel.api.clientxml.viewmodels.JobStatusViewModel;
import com.elverel.api.clientxml.viewmodels.PublishingErrorViewModel;
import com.elverel.api.clientxml.viewmodels.RefreshOptionViewModel;
import com.elverel.api.clientxml.viewmodels.TransformCapabilitiesViewModel;
import com.elverel.api.clientxml.viewmodels.WorkbookValidationViewModel;
import com.elverel.core.localization.ILanguageCode;
import com.elverel.domain.content.RefreshOptions;
import com.elverel.domain.ldap.ILdapGroup;
import com.elverel.domain.user.ActiveDirectoryGroupSyncProgressReporter;
import com.elverel.domain.user.auth.SiteUserAuthSetting;
import com.elverel.domain.user.exceptions.errorcodes.GroupErrorCode;
import java.io.IOException;
import java.net.URLEncoder;
import org.apache.commons.lang.StringUtils;
import com.vallalor.certificates.CertificateUtils;
import com.vallalor.certificates.validation.exceptions.CertificateDigestBlocklistException;
import com.vallalor.certificates.validation.exceptions.EcdsaEllipticCurveSizeInvalidException;
import com.vallalor.certificates.validation.exceptions.RSAKeySizeInvalidException;
import com.vallalor.certificates.validators.CertificateValidator;
import com.vallalor.certificates.validators.KeyValidator;
import com.vallalor.certificates.validators.impl.CertificateDigestAlgorithmValidator;
import com.vallalor.certificates.validators.impl.EcdsaEllipticCurveSizeValidator;
import com.vallalor.certificates.validators.impl.RsaKeySizeValidator;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.materializedviews.exceptions.MaterializedViewErrorCode;
import com.elverel.domain.materializedviews.exceptions.MaterializedViewException;
import com.elverel.domain.site.ISiteLimitedView;
import com.elverel.domain.site.ISiteSAMLConfiguration;
import org.apache.commons.lang3.ArrayUtils;

@Component
@SuppressFBWarnings(
        value="NP_NULL_ON_SOME_PATH_EXCEPTION")
public class ClientXmlAppService implements IClientXmlAppService
{
    /**
     * A userQuota argument equal to this value makes completeUpdateSiteParams send a null user
     * quota, which clears the limit instead of keeping the site's current one.
     */
    public static final Integer REMOVE_USER_QUOTA = 0;

    /**
     * A storageQuota argument equal to this value makes completeUpdateSiteParams send a null
     * storage quota; it is a Long so that equals matches the boxed Long argument.
     */
    public static final Long REMOVE_STORAGE_QUOTA = 0L;

    private static final String YES = "yes";

    /**
     * Configuration key for the page size of mobile workbook and view listings; getWorkbooks and
     * getViews read the same key, written there as a literal.
     */
    private static final String MOBILE_PAGE_SIZE = "wgserver.mobiledata.pagesize";

    /**
     * Text of the Run Now refusal; runSchedule and the two refresh methods build the same wording
     * inline when the site disables Run Now.
     */
    private static final String RUN_NOW_DISABLED_MESSAGE = "This site has been configured to disable Run Now jobs.Please reach out to your Sever Administrator for more information.";

    private final Logger m_logger = LoggerFactory.getLogger(ClientXmlAppService.class);

    private static final int UPDATE_CHUNK_SIZE = 25000;

    private final ViewObjectFactory m_viewObjectFactory;

    private final IProjectService m_projectService;

    private final IAuthenticationService m_authenticationService;

    private final IAuthorizationService m_authorizationService;

    private final IAuthenticationConfigurationService m_authenticationConfigService;

private final IAppConfig m_app;

 private final IGroupService m_groupService;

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

    /**
     * Resolves project paths and nested project names to ids for the create, delete, refresh,
     * extract and materialized-view commands.
     */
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

    /**
     * initialUser runs each server initialization call through this handler as a cross-site query.
     */
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

    private final SharedDomainService m_sharedDomainService;

    private final IVizportalExtractCreationService m_extractCreationService;

    private final ISiteSAMLConfigurationService m_siteSAMLConfigurationService;

    private final ISAMLConfiguration m_samlConfiguration;

    /**
     * One shared Jackson mapper serializes the OAuth page attributes; an ObjectMapper that is not
     * reconfigured after creation can be shared across threads, so one static instance serves
     * every request.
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
 * Spring builds the bean through this constructor, and the fields below are assigned from these
 * parameters, so the service carries no request state of its own.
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
        // The server's domain family chooses the initializer: local accounts get the display name
        // and encrypted password, external identities get only the user name, and directory
        // accounts get the password but no display name. Each branch passes the request's remote
        // IP.
        final DomainFamily domainFamily = m_authenticationConfigService.getDomainFamily();
        switch (domainFamily)
        {
        case LOCAL:
            // Each initializer runs as a Callable through the cross-site query handler; the
            // callable returns null because only its side effect matters.
            try
            {
                m_crossSiteQueryHandler.makeCrossSiteQuery("Required for initializing the server", new Callable<Object>() {

                    @Override
                    public Object call() throws Exception
                    {
                        m_serverInitializationAppService.initializeServerWithLocalUser(sessionId, username, displayName, encryptedPassword, m_remoteIP.getRemoteIp(request));
                        return null;
                    }

                });
            }
            catch (RuntimeException ex)
            {
                // Unchecked exceptions are logged and rethrown unchanged, so any error code they
                // already carry reaches the client intact.
                m_logger.info("Failed to create the initial user", ex);
                throw ex;
            }
            catch (Exception ex)
            {
                m_logger.info("Failed to create the initial user", ex);
                // Checked exceptions from the callable are wrapped in InternalServerErrorException
                // with the cause kept, since initialUser declares no checked exceptions.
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
                        // External users are initialized from the session id and user name alone;
                        // no password or display name is passed.
                        m_serverInitializationAppService.initializeServerWithExternalUser(sessionId, username, m_remoteIP.getRemoteIp(request));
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
                        // Directory users carry the encrypted password but not the display name.
                        m_serverInitializationAppService.initializeServerWithActiveDirectoryUser(sessionId, username, encryptedPassword, m_remoteIP.getRemoteIp(request));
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
        default:
            // Any other domain family is rejected before anything has been initialized.
            m_logger.info("Unknown domain family");
            throw new InternalServerErrorException("Unknown domainFamily");
        }
    }

@Override
    public void resetOpenIdSub(IAuthenticatedUser actingUser, String targetUsername)
    {
        // Delegates without extra checks here; whether the acting user may reset the target is
        // decided inside the authentication service.
        m_authenticationService.resetOpenIdSub(actingUser, targetUsername);
    }

    @Override
    public void resetAllOpenIdSubs(IAuthenticatedUser actingUser)
    {
        m_authenticationService.resetAllOpenIdSubs(actingUser);
    }

    @Override
    public JAXBElement<ProjectViewModel> getDefaultProject(IAuthenticatedUser caller, boolean includeContent, LanguageCode languageCode)
    {
        // The default project is the one for the caller's own site, taken from the authenticated
        // user.
        IProject defaultProjectEntity = m_projectService.getDefaultProject(caller, caller.getSiteId());

        // The caller must be able to publish to the default project; read-only access to it still
        // ends in PermissionDeniedException.
        if (!m_authorizationService.verifyUserCanPublishToProject(caller, defaultProjectEntity.getId()))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User does not have write capability for default project.");
        }

        // includeContent decides whether the project's workbooks and data sources are added; see
        // getProjectImpl.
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
        // The name is tried as given first and then as its unlocalized form; see
        // getProjectByLocalizedName.
        IProject project = getProjectByLocalizedName(caller, localizedProjectName, parentProjectId, languageCode);

        // Only the write intent adds the publish check. Open and any other intent return whatever
        // project the lookup lets the caller see.
        if (intent == Intent.write)
        {
            if (!m_authorizationService.verifyUserCanPublishToProject(caller, project.getId()))
            {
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
            // The literal text is tried first, so a project whose stored name already equals the
            // caller's text needs no translation.
            return m_projectService.getProjectByNameAndParentId(caller, localizedProjectName, parentProjectId);
        }
        catch (NotFoundException e)
        {
            // On a miss the localized name is mapped back to its unlocalized form for the given
            // language and looked up once more; a second NotFoundException goes to the caller
            // unchanged.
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
        // The parent path is turned into an id first; a null id means no project has that path,
        // reported as ContentNotFoundException naming the path.
        Integer parentProjectId = m_projectService.getProjectIdByProjectPath(caller, parentProjectPath);

        if (parentProjectId == null)
        {
            throw new ContentNotFoundException(IProject.class, parentProjectPath);
        }

        // Uses open intent and no content, so no publish check runs and the project view carries
        // no workbook or data source lists.
        return this.getProjectWithIntent(caller, projectName, Intent.open, false, parentProjectId,languageCode);
    }

    /**
     * Same as getProjectWithParentPath, but the parent id is already known; a null parentProjectId
     * is passed to the lookup as it is.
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

    private JAXBElement<ProjectViewModel> getProjectImpl(IAuthenticatedUser user, IProject project, boolean showContent, LanguageCode languageCode) {
        // getUser answers from the caller's own object when the caller owns the project, so no
        // user service call is needed in that case.
        IUser owner = getUser(user, project.getOwnerId());

        // Add the parent id
        IProject parentProject = m_projectService.getParentProjectForContentItem(user, project);
        // 0 is the parent id the view factory receives for a top-level project, whose parent
        // lookup returns null.
        Integer parentProjectId = 0;
        if (parentProject != null) {
            parentProjectId = parentProject.getId();
        }
        ProjectViewModel projectView = m_viewObjectFactory.createProjectViewModel(project, owner, languageCode, parentProjectId);

        // With showContent set, the project view also lists workbooks and data sources, each
        // fetched with the read and write capabilities; which items qualify for that list is
        // decided by the workbook and data source services.
        if (showContent) {
            List workbooks = m_workbookService.getWorkbooksForProject(user, project.getId(), Lists.newArrayList(Cap.read, Cap.write));
            WorkbookViewModelList workbookViewModelList = m_viewObjectFactory.createSimpleWorkbookListViewModel(workbooks);
            projectView.setWorkbooks(workbookViewModelList);

            List datasources = m_datasourceService.getDatasourcesForProject(user, project.getId(), Lists.newArrayList(Cap.read, Cap.write));
            DatasourceViewModelList datasourceViews = m_viewObjectFactory.createSimpleDataSourceListViewModel(datasources);
            projectView.setDatasources(datasourceViews);
        }
        return m_viewObjectFactory.createProjectRootElement(projectView);
    }

    @Override
    public JAXBElement<LexiconViewModel> getLexicon(IAuthenticatedUser user, Integer paramThreshold, LanguageCode languageCode) {
        // Passes no content type, so the lexicon carries the role and capability lists for a null
        // authorizable type, plus the site's users and groups when the site is small enough.
        LexiconViewModel lexiconView = getLexiconViewModel(user, paramThreshold, null, languageCode);
        return m_viewObjectFactory.createLexiconRootElement(lexiconView);
    }

    private LexiconViewModel getLexiconViewModel(IAuthenticatedUser user, Integer threshold, ContentType contentType, LanguageCode languageCode) {
        int siteId = user.getSiteId();

        // A null threshold falls back to the server setting wgserver.useful_listbox_threshold, the
        // largest combined user-plus-group count for which full listings are sent.
        if (threshold == null) {
            threshold = Integer.valueOf(m_app.getInt("wgserver.useful_listbox_threshold"));
        }
        String defaultDomainName = m_authenticationConfigService.getDefaultDomainName();

        AuthorizableType authorizableType = null;
        // PermissionsHelper throws IllegalArgumentException for content types it cannot map,
        // including null; catching it keeps authorizableType null so the role and capability
        // lookups still run.
        try {
            authorizableType = PermissionsHelper.getAuthorizableType(contentType);
        } catch (IllegalArgumentException e) {
            // Content types without an authorizable type leave authorizableType null.
        }

        List roles = m_authorizationService.getRolesInDisplayOrder(authorizableType);
        List capabilities = m_authorizationService.getCapabilitiesInDisplayOrder(user, authorizableType);
        List groups = null;
        List users = null;
        Integer domainSize;

        // On a public site, users other than system admins get no user or group listing.
        if (!user.isSystemAdmin() && m_app.getBool("public.enabled")) {
            // A null domainSize together with null user and group lists means the lexicon carries
            // no directory data at all.
            domainSize = null;
        } else {
            // domainSize first holds the group count plus the user count, with hidden users and
            // the guest included; e.g. 40 groups and 300 users give 340, which is then compared
            // with the threshold.
            domainSize = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                            m_groupService.getCountBySite(user, siteId))
                            + CheckedExceptionHandler.wrapUserVisibilityException(() ->
                            m_userService.getUserCountForSite(user, siteId,
                                    EnumSet.of(UsersFilter.INCLUDE_HIDDEN_USERS, UsersFilter.INCLUDE_GUEST)));
            // At or below the threshold, the actual groups and users are fetched and domainSize is
            // recomputed from the list sizes. That figure can differ from the counts because
            // getAllSiteUsers is asked to include the guest but not hidden users. Above the
            // threshold, only the count is sent.
            if (domainSize <= threshold) {
                groups = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                        m_groupService.getGroups(user, siteId));
                domainSize = groups.size();

                users = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                        m_userService.getAllSiteUsers(user, siteId, EnumSet.of(UsersFilter.INCLUDE_GUEST)));
                domainSize = domainSize + users.size();
            }
        }

        return m_viewObjectFactory.createLexiconViewModel(defaultDomainName, domainSize, roles, capabilities, users, groups, m_userService, languageCode);
    }

    @Override
    public JAXBElement<GroupMemberViewModelList> getGroupMembers(IAuthenticatedUser user, Integer groupId, Integer page, LanguageCode languageCode)
            throws PermissionDeniedException {
        int limit = ConfigOptions.getMaxPageSize(m_app);
        // A null, zero or negative page is treated as page 1; e.g. page 3 with a maximum page size
        // of 100 gives offset 200.
        int pageSanitized = (page == null) ? 1 : Math.max(page, 1);
        int offset = limit * (pageSanitized - 1);

        PagingParams pagingParams = new PagingParams(offset, limit);
        // Members come back as one page of at most the maximum page size, and the page object is
        // handed to the factory with its paging data.
        PageOfItems users = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getVisibleUsersByGroupId(user, groupId, pagingParams));
        return m_viewObjectFactory.createGroupMemberViewModelList(users, languageCode);
    }

    @Override
    public JAXBElement<MetadataViewModel> getMetadata(IAuthenticatedUser user, ContentType contentType, String repositoryUrl)
            throws PermissionDeniedException, ContentNotFoundException {

        int resourceId;
        String revision;
        Date createdAt;
        // Only workbooks, data sources and views are supported. Each branch reads the id, revision
        // and creation date from the item found by repository URL, and any other type fails with
        // NOT_A_SUPPORTED_CONTENT_TYPE.
        switch (contentType) {
            case WORKBOOK:
                IWorkbook workbook = m_workbookService.getWorkbook(user, repositoryUrl);
                resourceId = workbook.getId();
                revision = workbook.getRevision();
                createdAt = workbook.getCreatedAt();
                break;
            case DATASOURCE:
                IDatasource datasource = m_datasourceService.getDatasource(user, repositoryUrl);
                resourceId = datasource.getId();
                revision = datasource.getRevision();
                createdAt = datasource.getCreatedAt();
                break;
            case VIEW:
                // Views are resolved through the workbook service rather than a view service of
                // their own.
                IView view = m_workbookService.getView(user, repositoryUrl);
                resourceId = view.getId();
                revision = view.getRevision();
                createdAt = view.getCreatedAt();
                break;
            default:
                throw new InvalidParameterException(VizportalErrorCode.NOT_A_SUPPORTED_CONTENT_TYPE,
                        "Type " + contentType + " is not supported.");
        }
        return m_viewObjectFactory.createMetadataViewModel(contentType, resourceId, revision, createdAt);
    }

    @Override
    public byte[] getWorkbookThumbnail(IAuthenticatedUser user, String workbookName) {
        ImageData workbookThumbnail = m_workbookService.getWorkbookThumbnail(user, workbookName);
        // Only the image bytes are returned; anything else the ImageData holds is dropped here.
        return workbookThumbnail.getData();
    }

    @Override
    public byte[] getViewThumbnail(IAuthenticatedUser user, String workbookRepositoryUrl, String sheetId) {
        ImageData viewThumbnail = m_workbookService.getViewThumbnail(user, workbookRepositoryUrl, sheetId);
        return viewThumbnail.getData();
    }

    @Override
    public java.io.File getWorkbookFileDownload(IAuthenticatedUser user, String workbookUrl, boolean withExtract, String requestUrl,
                                                boolean isMobile, LanguageCode languageCode) throws Exception {

        // The workbook service builds the download, with or without the extract, and only its File
        // is returned; languageCode does not affect the result.
        return m_workbookService.getWorkbookFileData(user, workbookUrl, withExtract, isMobile, requestUrl).getFile();
    }

    @Override
    public JAXBElement<WorkbookViewModel> getWorkbook(IAuthenticatedUser user, WorkbookIdentifier workbookIdentifier, boolean isMobile, LanguageCode languageCode) {

        // A LUID identifier is looked up by LUID. Every other identifier type, NAME included, goes
        // to the single-string lookup that getMetadata uses with repository URLs.
        IWorkbook workbook = workbookIdentifier.getType() == WorkbookIdentifierType.LUID
                ? m_workbookService.getWorkbookByLuid(user, workbookIdentifier.getIdentifier())
                : m_workbookService.getWorkbook(user, workbookIdentifier.getIdentifier());

        // Only mobile fetches record a usage entry for the workbook.
        if (isMobile) {
            m_usageService.recordUsage(user, ContentType.WORKBOOK, workbook.getId(), workbook.getName());
        }
        ISite site = m_siteService.getSite(user);

        WorkbookViewModel workbookViewModel = getWorkbookViewModel(user, site, workbook, languageCode);

        return m_viewObjectFactory.createWorkbookRootElement(workbookViewModel);
    }

    @Override
    public JAXBElement<WorkbookViewModelList> getWorkbooks(IAuthenticatedUser user, boolean idOnly, String favorites, String recents, String projectId, int pageNumber,
                                                           String sort1, String order1, String sort2, String order2, String sort3, String order3, LanguageCode languageCode) {
        // Filters come from the project id and the favorites and recents flags; see
        // createFilterParams.
        FilterParams filterParams = createFilterParams(user, projectId, favorites, recents, ContentType.WORKBOOK);

        // Add sort options
        List sortOrderClauses = new ArrayList();
        // Up to three sort keys, applied in order. A missing key or order, or a key outside
        // WORKBOOK_SORT_FIELDS, is skipped without error.
        addSortOrderClause(sortOrderClauses, sort1, order1);
        addSortOrderClause(sortOrderClauses, sort2, order2);
        addSortOrderClause(sortOrderClauses, sort3, order3);

        // pageNumber is 1-based; e.g. page 2 with a page size of 25 starts at index 25.
        PagingParams pagingParams = createPagingParams(pageNumber, m_app.getInt("wgserver.mobiledata.pagesize"));
        PageOfItems page = m_workbookService.getWorkbooksForUser(user, filterParams, sortOrderClauses, pagingParams);
        List workbooks = page.itemsInPage;

        IdViewModelList idViewModelList = null;

        List workbookViewModels = null;
        // idOnly returns just the ids on this page and skips both the site lookup and the
        // per-workbook view models.
        if (idOnly) {
            idViewModelList = m_viewObjectFactory.createIdListViewMoldel();
            List ids = idViewModelList.getId();
            for (IWorkbook workbook : (List<IWorkbook>) workbooks) {
                ids.add(workbook.getId());
            }

        } else {
            ISite site = m_siteService.getSite(user);
            workbookViewModels = new ArrayList();
            for (IWorkbook workbook : (List<IWorkbook>) workbooks) {
                workbookViewModels.add(getWorkbookViewModel(user, site, workbook, languageCode));
            }
        }

        // Exactly one of idViewModelList and workbookViewModels is non-null, depending on idOnly;
        // the total count and page size come from the domain page.
        return m_viewObjectFactory.createWorkbookListRootElement(idViewModelList, workbookViewModels, page.totalCount, pagingParams.maxItems, pageNumber);
    }

    private WorkbookViewModel getWorkbookViewModel(IAuthenticatedUser user, ISite site, IWorkbook workbook, LanguageCode languageCode) {

        // On a server with public.enabled, only the workbook's owner gets the FULL model and
        // everyone else gets SIMPLE; with public access off, FULL is used for every caller.
        WorkbookViewModelType wbViewModelType = m_app.getBool("public.enabled") && (user.getUserId() != workbook.getOwnerId())
                ? WorkbookViewModelType.SIMPLE
                : WorkbookViewModelType.FULL;

        return m_workbookViewModelFactory.createViewModel(user, site, workbook, wbViewModelType, languageCode);
    }

    @Override
    public JAXBElement<ViewViewModelList> getViews(IAuthenticatedUser user, String favorites, String recents,
                                                   final int pageNumber, LanguageCode languageCode) {
        FilterParams filterParams = createFilterParams(user, null, favorites, recents, ContentType.VIEW);

        // An empty sort list is passed, so views come back in whatever default order the workbook
        // service uses.
        List sortOrderClauses = new ArrayList();

        PagingParams pagingParams = createPagingParams(pageNumber, m_app.getInt("wgserver.mobiledata.pagesize"));
        PageOfItems page = m_workbookService.getViewsForUser(user, filterParams, sortOrderClauses, pagingParams);
        List views = page.itemsInPage;

        List viewViewModels = new ArrayList();

        ISite site = m_siteService.getSite(user);
        for (IView view : (List<IView>) views) {
            // Same public rule as for workbooks: on a public server, owner details on the view and
            // its workbook are attached only when the caller owns the view.
            boolean addPersonalAttributes = !m_app.getBool("public.enabled") || (user.getUserId() == view.getOwnerId());
            ViewViewModel viewViewModel = createViewViewModel(user, site, view, addPersonalAttributes);
            viewViewModels.add(viewViewModel);
        }
        return m_viewObjectFactory.createViewListRootElement(viewViewModels, page.totalCount, pagingParams.maxItems, pageNumber);
    }

    @Override
    public JAXBElement<CredentialsViewModel> getOAuthCredentials(IAuthenticatedUser user, int pageNumber) {
        // get all the OAuth credentials
        FilterParams filterParams = createFilterParams(); // get ALL credentials
        PagingParams pagingParams = DomainObjects.createPagingParamsWithMaxPageSize(m_app); // retrieve the maximum allowable number of items

        // Keychain entries come from one page of the maximum allowed size; entries beyond that
        // page are not returned.
        PageOfItems page = m_keychainService.getOAuthKeychainEntries(user, filterParams, pagingParams);

        // create a set of all the OAuth connection types
        Set oAuthTypes = new HashSet();
        // The set merges four families of OAuth-capable connection types; a type listed in more
        // than one family is kept once by the HashSet.
        oAuthTypes.addAll(m_connectionTypesService.getLegacyOAuthConnectionTypes());
        oAuthTypes.addAll(m_connectionTypesService.getGenericAuthConnectionTypes());
        oAuthTypes.addAll(m_connectionTypesService.getCloudFileProviderConnectionTypes());
        oAuthTypes.addAll(m_connectionTypesService.getRelationalOAuthConnectionTypes());

        // create the credentials view model to return
        return m_viewObjectFactory.createCredentialsViewModel(page.itemsInPage, oAuthTypes);
    }

    private FilterParams createFilterParams() {
        // The clause list is mutable because the overload below adds clauses to it through
        // filterParams.clauses.
        List filterClauses = new ArrayList();
        return new FilterParams(true, filterClauses);
    }

    /**
     * Builds the mobile list filters: projectId restricts results to one project, favorites and
     * recents are switched on only by the text yes in any case, and recents becomes an id IN
     * clause.
     */
    private FilterParams createFilterParams(IAuthenticatedUser user, String projectId, String favorites, String recents, ContentType contentType) {
        FilterParams filterParams = createFilterParams();

        List filterClauses = filterParams.clauses;
        if (projectId != null) {
            filterClauses.add(new FilterClause("projectId", FilterClause.Operator.EQUALS, projectId));
        }

        if ("yes".equalsIgnoreCase(favorites)) {
            filterClauses.add(new FilterClause("isFavorite", FilterClause.Operator.EQUALS, Boolean.toString(true)));
        }

        if ("yes".equalsIgnoreCase(recents)) {
            // Recent ids are converted to strings because filter clause values here are strings.
            // An empty recent list still adds an IN clause, just with no values.
            List recentObjectIds = m_usageService.getRecentlyUsedObjIds(user.getUserId(), contentType);
            List objectIds = new ArrayList();
            for (Integer recentObjectId : (List<Integer>) recentObjectIds) {
                objectIds.add(String.valueOf(recentObjectId));
            }
            filterClauses.add(new FilterClause("id", FilterClause.Operator.IN, objectIds));
        }
        return filterParams;
    }

    /**
     * Both sort and order must be non-null, and sort must be a key of WORKBOOK_SORT_FIELDS. Only
     * asc, in any case, sorts ascending, so desc or any other order text sorts descending; e.g.
     * view_count with asc sorts ascending by numSheets.
     */
    private void addSortOrderClause(List<SortOrderClause> sortOrderClauses, String sort, String order) {
        if (sort != null && order != null) {
            String field = WORKBOOK_SORT_FIELDS.get(sort);
            if (field != null) {
                SortOrderClause sortOrderClause = new SortOrderClause(field, "asc".equalsIgnoreCase(order));
                sortOrderClauses.add(sortOrderClause);
            }
        }
    }

    /**
     * Converts a 1-based page number to a start index; e.g. page 3 with page size 20 starts at 40.
     * Page 0 or a negative page gives a negative start index, which is passed on as it is.
     */
    private PagingParams createPagingParams(int pageNumber, int pageSize) {

        int startIndex = (pageNumber - 1) * pageSize;
        return new PagingParams(startIndex, pageSize);
    }

    @Override
    public File getDatasourceFileDownload(IAuthenticatedUser user, String datasourceUrl,
                                          boolean withExtract, String urlRequest) throws Exception {

        // The data source service builds the file, with or without the extract, and only the File
        // handle is returned.
        return m_datasourceService.getDatasourceFile(user, datasourceUrl, withExtract, urlRequest).getFile();
    }

    @Override
    public JAXBElement<DatasourceViewModel> getDatasource(IAuthenticatedUser user, String datasourceUrl, LanguageCode languageCode) {

        // The model factory receives the caller so that per-user details can be resolved for this
        // data source.
        IDatasource datasource = m_datasourceService.getDatasource(user, datasourceUrl);
        DatasourceViewModel model = m_datasourceViewModelFactory.createViewModel(user, datasource, languageCode);
        return m_viewObjectFactory.createDatasourceRootElement(model);
    }

    @Override
    public JAXBElement<DatasourceViewModel> getDatasourceByProjectIdAndName(IAuthenticatedUser user, int projectId, String datasourceName, LanguageCode languageCode) {
        try {
            // The lookup is by project id plus name, so the same name can exist in other projects
            // without clashing.
            IDatasource datasource = m_datasourceService.getDatasourceByProjectIdAndName(user, projectId, datasourceName);
            DatasourceViewModel model = m_datasourceViewModelFactory.createViewModel(user, datasource, languageCode);
            return m_viewObjectFactory.createDatasourceRootElement(model);
        }
        // A denied datasource is reported as not found
        catch (PermissionDeniedException ex) {
            throw new ContentNotFoundException(IDatasource.class, datasourceName);
        }
    }

    @Override
    public JAXBElement<CertificationDetailsViewModel> getCertificationDetailsForDatasource(IAuthenticatedUser user, String datasourceUrl) {
        IDatasource datasource = m_datasourceService.getDatasource(user, datasourceUrl);
        IUser certifier = null;
        Integer certificationUserId = datasource.getCertifierUserId();
        // The certifier is looked up only when a certifier id is set. Otherwise a null certifier,
        // the stored id and the stored display name go to the factory.
        if(certificationUserId!= null) {
            certifier = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(user, datasource.getCertifierUserId()));
        }

        return m_viewObjectFactory.createCertificationDetailsViewModel(datasource, certifier, datasource.getCertifierUserId(), datasource.getCertifierDisplayName());
    }

    /**
     * Result type for pagination queries
     */
    class ResultListWithTotalCount<T>
    {
        
        /**
         * Total reported for the whole result set, kept apart from m_results, which holds only the
         * items collected for the current page.
         */
        int m_totalCount;
        List<T> m_results;
        
        int getTotalCount()
        {
            return m_totalCount;
        }
        
        List<T> getResults()
        {
            return m_results;
        }
        
        ResultListWithTotalCount(int totalCount, List<T> results)
        {
            m_totalCount = totalCount;
            m_results = results;
        }
    }

    @Override
    public JAXBElement<WorkbookViewModel> getDownloadableWorkbookByIdentifier(
        IAuthenticatedUser user,
        WorkbookIdentifier workbookIdentifier,
        WorkbookViewModelType wbViewModelType,
        String requestUrl,
        LanguageCode languageCode)
        throws PermissionDeniedException, ContentNotFoundException
    {
        IWorkbook workbook;
        // The name is recorded before any lookup can fail, so the not-visible fallback can still
        // name the workbook. A LUID lookup that fails before the name is read leaves it null in
        // that fallback.
        String workbookName = null;
        try
        {
            switch (workbookIdentifier.getType())
            {
            case LUID:
                {
                    workbook = m_workbookService.getWorkbookByLuid(user, workbookIdentifier.getIdentifier());
                    workbookName = workbook.getName();
                    break;
                }
            case NAME:
                {
                    workbookName = workbookIdentifier.getIdentifier();
                    // For a name identifier, WorkbookIdentifierHelper supplies the project id,
                    // given the project service and the public.enabled flag, and the workbook is
                    // then found by project and name.
                    Integer projectOrDefaultProjectId = WorkbookIdentifierHelper.getProjectOrDefaultProjectId(workbookIdentifier, user, m_projectService,
                        m_app.getBool("public.enabled"));
                    workbook = m_workbookService.getWorkbook(user, projectOrDefaultProjectId, workbookIdentifier.getIdentifier());
                    break;
                }
            default:
                // Identifier types other than LUID and NAME are rejected, and the message includes
                // the identifier itself.
                throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                    "Unexpected workbook identifier type of " + workbookIdentifier);
            }
        } catch (UserCannotSeeException e)
        {
            // A workbook the user cannot see yields a view model holding only its name.
            return m_viewObjectFactory.createWorkbookRootElement(m_viewObjectFactory.createWorkbookNameViewModel(workbookName));
        }
        // A visible workbook gets only its name, size and repository URL; wbViewModelType and
        // requestUrl do not shape the result.
        WorkbookViewModel workbookViewModel = m_viewObjectFactory.createWorkbookNameViewModel(workbookName);
        workbookViewModel.setSize(workbook.getSize());
        workbookViewModel.setRepositoryUrl(workbook.getRepositoryUrl());
        return m_viewObjectFactory.createWorkbookRootElement(workbookViewModel);
    }

    /**
     * Reads worker0.dataserver.procs, worker1.dataserver.procs and so on in order, returning true
     * at the first positive count; the first missing key ends the scan with false. E.g. worker0 =
     * 0 and worker1 = 2 give true, while worker0 = 0 with no worker1 gives false. A non-numeric
     * value throws NumberFormatException.
     */
    boolean isDataserverEnabled()
    {
        int i = 0;
        String propKey;
        while (true)
        {
            propKey = String.format("worker%d.dataserver.procs", i);
            String procs = m_app.getString(propKey);
            if (procs == null)
            {
                return false;
            }
            if (Integer.parseInt(procs) > 0)
            {
                return true;
            }
            i++;
        }
    }

    @Override
    public JAXBElement<DatasourceViewModelList> getPublishedDatasource(
        IAuthenticatedUser user,
        String query,
        ClientXmlPagingParams pagingParams,
        List<SortOrderClause> sortClauses,
        LanguageCode languageCode)
    {
        // The explorer-or-above role check runs first, so a caller below that role is denied
        // before the public-server rule is considered.
        verifyUserCanViewPublishedDatasources(user, languageCode);
        // On a public server, only site and system admins may list published data sources;
        // everyone else gets a 404 carrying the generic internal-error message with the server
        // name.
        if (m_app.getBool("public.enabled")
            && !(user.isSiteAdmin() || user.isSystemAdmin()))
        {
            String description = m_localizedStrings.get("errors.internal_error.request.message",
                languageCode, m_app.getString("wgserver.name"));
            throw new Return404Exception(description);
        }

        // Both permission filters are fetched once, so each candidate is then tested in memory
        // against connect and export_xml.
        IAuthorizationFilter connectAuthorizationFilter =
            m_authorizationService.getPermissibleContentsFilter(user, AuthorizableType.DATASOURCE, Lists.newArrayList(Cap.connect));

        IAuthorizationFilter exportXmlAuthorizationFilter =
            m_authorizationService.getPermissibleContentsFilter(user, AuthorizableType.DATASOURCE, Lists.newArrayList(Cap.export_xml));

        // Published data sources only: the index also holds the workbooks' embedded ones (whose ids are their workbooks'). A
        // null or empty query applies no text filter.
        List<FilterClause> filterClauseList = Lists.newArrayList(new FilterClause("isPublished", FilterClause.Operator.EQUALS, "true"));
        // The query adds a free-text MATCHES clause with a null field name only when it is
        // non-empty.
        if (query != null && !query.isEmpty())
        {
            filterClauseList.add(new FilterClause(null, FilterClause.Operator.MATCHES, query));
        }
        FilterParams filterParams = new FilterParams(true, filterClauseList);

        // Read once before paging, so every candidate is judged with the same dataserver state.
        boolean dataserverEnabled = this.isDataserverEnabled();
        // These collections are filled by the builder callbacks below and read after build; they
        // are final so the anonymous class can capture them.
        final Set<Integer> ownerIds = Sets.newHashSet();
        final Map<IDatasource, Boolean> connectableMap = Maps.newHashMap();
        final Map<IDatasource, Boolean> downloadableMap = Maps.newHashMap();
        final MutableInt resultsTotalCount = new MutableInt(0);
        // A Stack serves as an ordered list here; addItem calls add, which appends at the end.
        final Stack<DatasourceResult> combinedDatasourcesList = new Stack<>();
        
        List<SortOrderClause> domainSortOrderClauseList =  ClientXmlObjectMapper.mapSortOrderClauses(sortClauses);
        
        // Pages through getDatasources using the client's paging and sort clauses mapped to domain
        // form. Candidates that are neither connectable nor downloadable are rejected by
        // shouldBeAdded, and accepted ones are recorded with their position.
        AbstractResultSetBuilder resultSetBuilder =
            new AbstractResultSetBuilder<IDatasource>(
                new DomainServicePagingIterator<>(m_app, m_datasourceService::getDatasources, user, filterParams, domainSortOrderClauseList,
                    pagingParams), pagingParams)
                    {
    
                        @Override
                        public void setTotalCount(int totalCount)
                        {
                            resultsTotalCount.setValue(totalCount);
                        }

                        @Override
                        public boolean shouldBeAdded(IDatasource datasource)
                        {
                            return isConnectable(datasource) || isDownloadable(datasource);
                        }

                        @Override
                        public void addItem(int pos, IDatasource datasource)
                        {
                            // Both flags are stored per data source so the list factory can mark
                            // each entry without checking permissions again.
                            connectableMap.put(datasource, isConnectable(datasource));
                            downloadableMap.put(datasource, isDownloadable(datasource));
                            combinedDatasourcesList.add(new DatasourceResult(datasource, pos));
                            ownerIds.add(datasource.getOwnerId());
                        }

                        // Connectable needs all four: connect permission, at least one configured
                        // dataserver process, a connectable source and a non-hierarchical one.
                        // E.g. a permitted source on a server where every workerN.dataserver.procs
                        // is 0 can at most be downloadable.
                        private boolean isConnectable(IDatasource datasource)
                        {
                            return
                                connectAuthorizationFilter.isPermissible(datasource.getId())
                                && dataserverEnabled
                                && datasource.isConnectable()
                                && !datasource.isHierarchical();
                        }
                            
                        private boolean isDownloadable(IDatasource datasource)
                        {
                            return exportXmlAuthorizationFilter.isPermissible(datasource.getId());
                        }
                    };
        resultSetBuilder.build();

        // Owners are fetched in one batch for every accepted data source and then indexed by id;
        // an owner missing from the batch maps to null in datasourceToOwnerMap.
        final List<IUser> allOwners = CheckedExceptionHandler.wrapUserVisibilityException(
            () -> m_userService.getUsers(user, ownerIds));
        final Map<Integer, IUser> ownerIdMap = Maps.newHashMap();
        for (IUser owner : allOwners)
        {
            ownerIdMap.put(owner.getId(), owner);
        }
        final Set<Integer> datasourceIds = new HashSet<Integer>();
        final Map<IDatasource, IUser> datasourceToOwnerMap = Maps.newHashMap();
        for (DatasourceResult dsr : combinedDatasourcesList)
        {
            datasourceToOwnerMap.put(dsr.result, ownerIdMap.get(dsr.result.getOwnerId()));
            datasourceIds.add(dsr.result.getId());
        }
        int siteId = user.getSiteId();
        // The project map is built as the service process user, so it does not depend on the
        // caller's project permissions.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        Map datasourceIdToProjectIdMap =
            m_projectService.getContentIdToProjectMap(serviceProcessUser, ContentType.DATASOURCE, datasourceIds);

        // resultsTotalCount holds the total the builder reported through setTotalCount, not the
        // size of the returned page.
        return m_viewObjectFactory.createDatasourceListRootElement(
            combinedDatasourcesList,
            datasourceToOwnerMap,
            datasourceIdToProjectIdMap,
            connectableMap,
            downloadableMap,
            m_userService,
            languageCode,
            resultsTotalCount.intValue());
    }

    @Override
    public JAXBElement<WorkbookLexiconViewModel> getWorkbookLexiconViewModel(
        IAuthenticatedUser user,
        String workbookName,
        Integer threshold,
        String requestUrl,
        boolean isMobile,
        LanguageCode languageCode)
        throws ContentNotFoundException, PermissionDeniedException
    {
        // The workbook is found by the given text through the single-string lookup; a missing
        // workbook or denied access surfaces as the declared exceptions.
        IWorkbook workbook = m_workbookService.getWorkbook(user, workbookName);

        // As in getWorkbook, only mobile requests record usage.
        if (isMobile)
        {
            m_usageService.recordUsage(user, ContentType.WORKBOOK, workbook.getId(), workbook.getName());
        }

        Set views = m_workbookService.getViewsForWorkbook(user, workbook.getId());

        IUser owner = getUser(user, workbook.getOwnerId());

        // The site comes from the owner's site id, and the view preview URL template is built for
        // that site.
        ISite site = m_siteService.getSite(user, owner.getSiteId());

        String previewImageUrl = m_urlBuilder.createViewPreviewUrlTemplate(site, workbook);

        ViewViewModelList viewVMList =
            m_viewObjectFactory.createViewViewModelList(workbook, views, owner, previewImageUrl);

        // Builds the workbook and per-view grantee lists; views whose permissions match the
        // workbook's are left out. See createWorkbookPermissionsViewModel.
        WorkbookPermissionsViewModel permissionsViewModel = createWorkbookPermissionsViewModel(user, workbook, views, languageCode);

        // The lexicon's roles and capabilities are narrowed to the workbook's content type.
        LexiconViewModel lexiconViewModel = getLexiconViewModel(user, threshold, workbook.getType(), languageCode);

        List dataConnections = m_workbookService.getDataConnectionsForWorkbook(user, workbook.getId());

        EmbeddedCredentialsViewModelList embeddedCredentialsViewModelList =
            m_viewObjectFactory.createEmbeddedCredentialsViewModelList(dataConnections);

        // Null when the workbook has no thumbnail user set or when that user or group cannot be
        // resolved.
        ThumbnailUserViewModel thumbnailUserViewModel = createThumbnailUserViewModel(user, workbook, languageCode);

        WorkbookLexiconViewModel workbookLexiconViewModel =
            m_viewObjectFactory.createWorkbookLexiconViewModel(
                workbook,
                permissionsViewModel,
                lexiconViewModel,
                viewVMList,
                embeddedCredentialsViewModelList,
                thumbnailUserViewModel);

        return m_viewObjectFactory.createWorkbookLexiconViewModelRootElement(workbookLexiconViewModel);
    }

    @Override
    public JAXBElement<DatasourceLexiconViewModel> getDatasourceLexiconViewModel(
        IAuthenticatedUser user,
        String datasourceName,
        Integer threshold,
        LanguageCode languageCode)
        throws ContentNotFoundException, PermissionDeniedException
    {
        IDatasource datasource = m_datasourceService.getDatasource(user, datasourceName);

        // Builds the data source's grantee list from its own permissions, or from its project's
        // templates when the caller may not read them.
        DatasourcePermissionsViewModel permissionsViewModel = createDatasourcePermissionsViewModel(user, datasource, languageCode);

        LexiconViewModel lexiconViewModel = getLexiconViewModel(user, threshold, datasource.getType(), languageCode);

        // The collection is copied into a List because that is the type the credentials factory
        // takes.
        List dataConnections = new ArrayList<>();
        Collection<?> dcCollection =
            m_datasourceService.getDataConnectionsForDatasource(user, datasource.getId());
        dataConnections.addAll(dcCollection);

        EmbeddedCredentialsViewModelList embeddedCredentialsViewModelList =
            m_viewObjectFactory.createEmbeddedCredentialsViewModelList(dataConnections);
        DatasourceViewModel datasourceViewModel =
            m_datasourceViewModelFactory.createViewModel(user, datasource, languageCode);

        DatasourceLexiconViewModel datasourceLexiconViewModel =
            m_viewObjectFactory.createDatasourceLexiconViewModel(
                datasource,
                datasourceViewModel,
                permissionsViewModel,
                lexiconViewModel,
                embeddedCredentialsViewModelList);

        return m_viewObjectFactory.createDatasourceLexiconViewModelRootElement(datasourceLexiconViewModel);
    }

    @Override
    /**
     * Returns null if passes quota test.
     * @param user the authenticated user
     * @param contentType must be one of ContentType.WORKBOOK or ContentType.DATASOURCE
     * @param projectId the id of the project
     * @param resourceName name of the resource; if ContentType is workbook, the workbook name
     * @param newSize the new content size
     */
    public JAXBElement<ErrorViewModel> checkSiteQuota(IAuthenticatedUser user, ContentType contentType, int projectId, String resourceName,
        long newSize, String requestId, LanguageCode languageCode) 
        throws PermissionDeniedException, ContentNotFoundException
    {
        // Only data sources and workbooks have a size to charge; other types are rejected before
        // any lookup.
        if (contentType != ContentType.DATASOURCE && contentType != ContentType.WORKBOOK)
        {
            throw new InvalidParameterException(
                VizportalErrorCode.NOT_A_SUPPORTED_CONTENT_TYPE,"Resource type must be DATASOURCE or WORKBOOK");
        }
        
        // A blank name is rejected too, since trim removes surrounding whitespace before the
        // emptiness check.
        if (resourceName == null || resourceName.trim().isEmpty())
        {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER, "Resource name cannot be empty");
        }
        
        if (newSize < 0)
        {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, "Size must be non-negative value");
        }
        
        int siteId = user.getSiteId();

        // Size of the item a publish would replace, or 0 when nothing with that name exists in the
        // project. Both sizes go to the quota service so it can account for the item being
        // replaced.
        long oldContentSize = getContentItemSize(user, projectId, contentType, resourceName);

        Long diffAmnt = m_siteService.getRemainingSiteQuota(user, siteId, newSize, oldContentSize);

        // A null result means no quota applies, and a non-negative one means the publish fits. A
        // negative result is the overage: e.g. -2000 is negated to 2000 before being formatted as
        // a localized storage size.
        if ((diffAmnt != null) && (diffAmnt < 0))
        {
            final String quotaOverageStr = m_localizedStrings.getLocalizedStorageSize(-diffAmnt, languageCode);

            final String description = m_localizedStrings.get("errors.site.quota_exceeded", languageCode, quotaOverageStr);

            String message = m_localizedStrings.get("errors.publishing.storage_quota_exceeded.message", languageCode);
            int errorCode = 100;
            String requestIdString = "";
            // The request id line is added only when a request id was supplied; otherwise the
            // error carries an empty string there.
            if (!(Strings.isNullOrEmpty(requestId)))
            {
                requestIdString =  m_localizedStrings.get("errors.labels.formatted_request_id", languageCode, requestId);
            }
            ISite site = m_siteService.getSite(user, siteId);
            // Two links point to the site's workbook and data source listings, labelled as delete
            // actions, so the user can free space.
            LinkListViewModel.Link deleteWorkbooksLink =
                m_viewObjectFactory.createLink(
                    m_urlBuilder.createBaseWorkbookUrl(site),
                    m_localizedStrings.get("errors.links.delete_workbooks", languageCode));
            LinkListViewModel.Link deleteDatasourcesLink =
                m_viewObjectFactory.createLink(
                    m_urlBuilder.createBaseDatasourceUrl(site),
                    m_localizedStrings.get("errors.links.delete_datasources", languageCode));
        
            final List<LinkListViewModel.Link> links = new ArrayList<>();
            links.add(deleteWorkbooksLink);
            links.add(deleteDatasourcesLink);
        
            ErrorViewModel evm =  m_viewObjectFactory.createErrorElement(
                100,
                message,
                description,
                requestIdString
            );
            evm.setLinks(m_viewObjectFactory.createLinkListViewModel(links));
            return m_viewObjectFactory.createErrorRootElement(evm);
        }
        else
        {
            return null;
        }
    }

    @Override
    public JAXBElement<ScheduleViewModelList> getAllNonHiddenSchedules(IAuthenticatedUser user, LanguageCode languageCode)
    {
        List<ISchedule> schedules = m_schedulingService.findAllNonHiddenSchedules(user, false);
        // Sorted by id in place so the output order does not depend on the service; this needs the
        // returned list to be mutable.
        schedules.sort(Comparator.comparingInt(ISchedule::getId));
        return m_viewObjectFactory.createScheduleListRootElement(schedules, languageCode.getCode());
    }

    @Override
    public JAXBElement<SimpleUserViewModelList> getViewableWorkbookPublishers(
        IAuthenticatedUser user, ClientXmlPagingParams pagingParams, LanguageCode languageCode)
    {
        // Mapped to domain paging params only to read the start index used for each entry's
        // offset.
        PagingParams domainPageParams = ClientXmlObjectMapper.mapPagingParams(pagingParams);
        ResultListWithTotalCount<Integer> workbookPublisherIdResults = this.getWorkbookPublisherIds(user, pagingParams);
        // The publisher ids of this page are resolved to users in one batch and then indexed by
        // id.
        List<IUser> workbookPublishers = CheckedExceptionHandler.wrapUserVisibilityException(
            () -> m_userService.getUsers(user, workbookPublisherIdResults.getResults()));
        Map<Integer, IUser> workbookPublishersMap = Maps.newHashMap();
        for (IUser publisher : workbookPublishers)
        {
            workbookPublishersMap.put(publisher.getId(), publisher);
        }
        SimpleUserViewModelList tempList = new SimpleUserViewModelList();
        int offset = domainPageParams.startIndex;
        // Iterates the ids rather than the fetched users, so the paged order is kept. An id
        // without a fetched user hands a null publisher to the factory.
        for (Integer publisherId : workbookPublisherIdResults.getResults())
        {
            IUser publisher = workbookPublishersMap.get(publisherId);
            String effectiveFullName = m_userService.getFullyQualifiedName(publisherId);
            SimpleUserViewModel simpleUserViewModel = m_viewObjectFactory.createUserViewModel(publisher, effectiveFullName);
            // Offsets are absolute positions in the whole result; e.g. with startIndex 50 the
            // entries get 50, 51, 52.
            simpleUserViewModel.setOffset(offset++);
            tempList.getUser().add(simpleUserViewModel);
        }
        tempList.setTotalCount(Integer.toString(workbookPublisherIdResults.getTotalCount()));
        return m_viewObjectFactory.createSimpleUserViewModelListRootElement(tempList);
    }

    /**
     * The filter and sort arguments are null because the page provider lambda ignores them and
     * asks the workbook service only for a page of publisher ids; every id is accepted.
     */
    private ResultListWithTotalCount<Integer> getWorkbookPublisherIds(
        IAuthenticatedUser user,
        ClientXmlPagingParams clientXmlPagingParams)
    {
        final List<Integer> workbookPublisherIdsToReturn = new ArrayList<>();
        final MutableInt resultsTotalCount = new MutableInt(0);

        AbstractResultSetBuilder resultSetBuilder =
            new AbstractResultSetBuilder<Integer>(
                new DomainServicePagingIterator<>(
                    m_app,
                    (iUser, filterParams, sortOrderClauses, pagingParams) ->
                        m_workbookService.getWorkbookPublisherIds(iUser, pagingParams),
                    user,
                    null,
                    null,
                    clientXmlPagingParams),
                clientXmlPagingParams) {
                        
                @Override
                public void setTotalCount(int totalCount)
                {
                    resultsTotalCount.setValue(totalCount);
                }

                @Override
                public boolean shouldBeAdded(Integer workbookPublisherId)
                {
                    return true;
                }

                @Override
                public void addItem(int pos, Integer workbookPublisherId)
                {
                    workbookPublisherIdsToReturn.add(workbookPublisherId);
                }
            };

        resultSetBuilder.build();

        return new ResultListWithTotalCount<>(resultsTotalCount.intValue(), workbookPublisherIdsToReturn);
    }

    private ThumbnailUserViewModel createThumbnailUserViewModel(
            IAuthenticatedUser user,
            IWorkbook workbook,
            LanguageCode languageCode)
    {
        // Stays null, and is returned as null, when the workbook has no thumbnail user id.
        ThumbnailUserViewModel thumbnailUserViewModel = null;
        if (workbook.getThumbUserId() != null)
        {
            // E.g. an id of 42 resolves user 42, while -17 resolves group 17 in the else branch.
            if (workbook.getThumbUserId() > 0)
            {
                IUser thumbUser = getUser(user,workbook.getThumbUserId());
                // A user lookup that returns null yields no thumbnail model rather than an error.
                if (thumbUser == null)
                {
                    return null;
                }
                ThumbnailUserContentViewModel thumbnailUserContentViewModel =
                    m_viewObjectFactory.createThumbnailUserContentViewModel(
                        thumbUser.getId(),
                        m_userService.getFullyQualifiedName(thumbUser.getId()),
                        thumbUser.getSystemUser().getFriendlyName());
                // Exactly one slot of the thumbnail model is filled: user content here, group
                // content in the else branch.
                thumbnailUserViewModel = m_viewObjectFactory.createThumbnailUserViewModel(thumbnailUserContentViewModel,null);
            }
            else
            {
                // A non-positive thumbnail user id refers to a group, stored negated.
                IGroup thumbGroup = CheckedExceptionHandler.wrapUserVisibilityException(
                    () -> m_groupService
                        .findGroupById(user,(-1) * workbook.getThumbUserId()));
                if (thumbGroup == null)
                {
                    return null;
                }
                ThumbnailUserContentViewModel thumbnailUserContentViewModel =
                    m_viewObjectFactory.createThumbnailUserContentViewModel(
                        thumbGroup.getId(),
                        m_groupService.constructFullyQualifiedName(
                            thumbGroup.getDomain().getName(),
                            thumbGroup.getName()),
                        m_i18nService.getGroupName(thumbGroup.getName(), languageCode));
                thumbnailUserViewModel = m_viewObjectFactory.createThumbnailUserViewModel(null, thumbnailUserContentViewModel);
            }
        }
        return thumbnailUserViewModel;
    }

    /**
     * Gets the content type from the string representation based on url.
     *
     * @param objectType the object type
     * @return the content type
     */
    private ContentType getContentType(String objectType)
    {
        // Only the four lower-case strings below are recognized; matching is case-sensitive, so
        // Workbook or an unknown type gives null.
        if (objectType == null)
        {
            return null;
        }

        switch (objectType)
        {

            case "workbook":
                return ContentType.WORKBOOK;
            case "datasource":
                return ContentType.DATASOURCE;
            case "view":
                return ContentType.VIEW;
            case "project":
                return ContentType.PROJECT;
            default:
                return null;
        }
    }

    /**
     * Gets the template type from string representation based on url.
     *
     * @param objectType the object type
     * @return the template type
     */
    private IPermissionTemplate.TemplateType getTemplateType(String objectType)
    {
        // Only data source and workbook templates are recognized; view, project and anything else
        // give null, which then reaches the template fetch unchanged.
        if (objectType == null)
        {
            return null;
        }

        switch (objectType)
        {
            case "datasource":
                return IPermissionTemplate.TemplateType.Datasource;
            case "workbook":
                return IPermissionTemplate.TemplateType.Workbook;
            default:
                return null;
        }
    }

    @Override
    public JAXBElement<ProjectLexiconViewModel> getProjectLexiconViewModel(
            IAuthenticatedUser user,
            String localizedProjectName,
            Integer threshold,
            String objectType,
            Integer parentProjectId,
            LanguageCode languageCode)
            throws ContentNotFoundException, PermissionDeniedException
    {
        // Same two-step lookup as getProjectWithIntent, first by the given name and then by its
        // unlocalized form, but with no publish check.
        IProject project = getProjectByLocalizedName(user, localizedProjectName, parentProjectId, languageCode);

        IUser projectOwner = getUser(user, project.getOwnerId());

        IProject parentProject = m_projectService.getParentProjectForContentItem(user, project);

        // 0 stands for no parent when the project is top-level.
        Integer parentProjectsId = 0;

        if (parentProject != null)
        {
            parentProjectsId = parentProject.getId();
        }

        ProjectViewModel projectViewModel =
            m_viewObjectFactory.createProjectViewModel(project, projectOwner, languageCode, parentProjectsId);
        // objectType picks which template type's permissions are shown for the project.
        ProjectPermissionsViewModel permissionsViewModel = createProjectPermissionsViewModelWithTemplates(
            user,
            project,
            getTemplateType(objectType),
            languageCode);
        // The same objectType also narrows the lexicon's roles and capabilities; an unknown
        // objectType gives a null content type.
        ContentType contentType = getContentType(objectType);
        LexiconViewModel lexiconViewModel = getLexiconViewModel(user, threshold, contentType, languageCode);
        ProjectLexiconViewModel projectLexiconViewModel = m_viewObjectFactory.createProjectLexiconViewModel(
            project,
            permissionsViewModel,
            lexiconViewModel,
            projectViewModel,
            languageCode);
        return m_viewObjectFactory.createProjectLexiconViewModelRootElement(projectLexiconViewModel);
    }

    private ProjectPermissionsViewModel createProjectPermissionsViewModelWithTemplates(final IAuthenticatedUser user,
            final IProject project,
            final IPermissionTemplate.TemplateType templateType, final LanguageCode languageCode)
            throws PermissionDeniedException, ContentNotFoundException
    {
        // The factory pre-builds the nested projects, project and grantees structure, which is
        // filled in place below.
        final ProjectPermissionsViewModel permsViewModel = m_viewObjectFactory.createProjectPermissionsViewModel();

        final List<GranteeViewModel> granteeList = permsViewModel
                .getProjects().getProject().getGrantees().getGrantee();

        // For a project, fetchAppropriatePermissionsForResource always returns the project's
        // permission templates converted to explicit permissions.
        final List<ExplicitPermission> permissions = fetchAppropriatePermissionsForResource(
                user, ContentType.PROJECT, templateType, project.getId());

        // The grantee list is filled as a side effect, and the returned number of distinct
        // resolved grantees becomes the count.
        final int count = computeResourcePermissions(user, granteeList, permissions, languageCode);
        permsViewModel.getProjects().getProject().getGrantees().setCount(count);
        permsViewModel.setProjectControlledPermissions(project.isControlledPermissionsEnabled());
        return permsViewModel;
    }

    private WorkbookPermissionsViewModel createWorkbookPermissionsViewModel(
            IAuthenticatedUser user,
            IWorkbook workbook,
            Collection<IView> views,
            LanguageCode languageCode)
            throws PermissionDeniedException, ContentNotFoundException
    {
        // The code takes the first entry of the factory's list as the workbook itself and every
        // later entry as one of its views.
        WorkbookPermissionsViewModel permsViewModel = m_viewObjectFactory.createWorkbookPermissionsViewModel(views);

        List<WorkbookPermissionsViewModel.Views.View> permsViewList = permsViewModel.getViews().getView();
        // An explicit iterator is used so view entries can be removed during the walk.
        Iterator<WorkbookPermissionsViewModel.Views.View>  it = permsViewList.iterator();

        // We need to walk the child views.

        // First, do the work for the already retrieved workbook perms.
        WorkbookPermissionsViewModel.Views.View wbPerm = it.next();

        GranteesViewModel wbGrantees = wbPerm.getGrantees();
        List<GranteeViewModel> wbGranteeList = wbGrantees.getGrantee();

        // The supported container permissions are read as the service process user.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(
                user.getSiteId());
        // wbPermSet is the workbook permission set that applies to views; each view's explicit
        // permissions are compared with it below.
        Set<ExplicitPermission> wbPermSet = m_authorizationService.getSupportedContainerPermissions(
                serviceProcessUser, AuthorizableType.WORKBOOK, workbook.getId(), AuthorizableType.VIEW);

        // The workbook's grantees come from its own permissions, or from its project's workbook
        // templates when the caller may not read them.
        List<ExplicitPermission> wbPerms = fetchAppropriatePermissionsForResource(
                user,
                ContentType.WORKBOOK,
                IPermissionTemplate.TemplateType.Workbook,
                workbook.getId());

        int wbCount = computeResourcePermissions(user, wbGranteeList, wbPerms, languageCode);

        wbGrantees.setCount(wbCount);

        while (it.hasNext())
        {
            WorkbookPermissionsViewModel.Views.View permsView = it.next();

            GranteesViewModel viewGrantees = permsView.getGrantees();

            List<GranteeViewModel> viewGranteeList = viewGrantees.getGrantee();

            // Each view is loaded again by repository URL only to get its id.
            IView view =  m_workbookService.getView(user, permsView.getRepositoryUrl());

            List<ExplicitPermission> viewPerms = fetchAppropriatePermissionsForResource(
                    user,
                    ContentType.VIEW,
                    IPermissionTemplate.TemplateType.Workbook,
                    view.getId());

            // Converted to a set so that order and duplicates do not affect the comparison with
            // the workbook set.
            Set<ExplicitPermission> viewPermSet = Sets.newHashSet(viewPerms);

            int count = 0;

            // If the view set is the exact same as the workbook set, the view has no
            // special permissions and should not be included in the response.
            if (!wbPermSet.equals(viewPermSet))
            {
                count = computeResourcePermissions(user, viewGranteeList, viewPerms, languageCode);
            }
            // A view entry is also removed when none of its grantees can be resolved, which gives
            // a count of 0 even though its permissions differ from the workbook's.
            if (count == 0)
            {
                it.remove();
                continue;
            }
            viewGrantees.setCount(count);
        }

        // The count is taken after removals, so it covers the workbook entry plus only the views
        // with permissions of their own.
        permsViewModel.getViews().setCount(permsViewList.size());

        // The parent project is looked up as the service process user.
        IProject project = m_projectService.getParentProjectForContentItem(
                m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId()),
                workbook);

        // The project-controlled flag and the published-all-sheets flag are copied onto the model
        // as they are.
        permsViewModel.setProjectControlledPermissions(project.isControlledPermissionsEnabled());
        permsViewModel.setPublishedAllSheets(workbook.getPublishedAllSheets());

        return permsViewModel;
    }

    private DatasourcePermissionsViewModel createDatasourcePermissionsViewModel(
            IAuthenticatedUser user,
            IDatasource datasource, LanguageCode languageCode)
            throws PermissionDeniedException, ContentNotFoundException
    {
        DatasourcePermissionsViewModel permsViewModel = m_viewObjectFactory.createDatasourcePermissionsViewModel();

        List<GranteeViewModel> granteeList = permsViewModel
                .getDatasources().getDatasource().getGrantees().getGrantee();

        // Same permission-or-template choice as for workbooks, using the data source template
        // type.
        final List<ExplicitPermission> permissions = fetchAppropriatePermissionsForResource(
                user, ContentType.DATASOURCE, IPermissionTemplate.TemplateType.Datasource, datasource.getId());

        final int count = computeResourcePermissions(user, granteeList, permissions, languageCode);

        permsViewModel.getDatasources().getDatasource().getGrantees().setCount(count);
        // The parent project is looked up as the caller here, while the workbook model looks it up
        // as the service process user.
        IProject project = m_projectService.getParentProjectForContentItem(user, datasource);
        permsViewModel.setProjectControlledPermissions(project.isControlledPermissionsEnabled());
        return permsViewModel;
    }

    /**
     * Turns explicit permissions into grantee view models, one per distinct group or user id,
     * appends each new one to granteeList, and sets allowed or denied on its matching capability.
     * Returns how many distinct grantees were resolved.
     */
    private int computeResourcePermissions(
            final IAuthenticatedUser user, final List<GranteeViewModel> granteeList,
            final List<ExplicitPermission> permissions, final LanguageCode languageCode)
            throws PermissionDeniedException, ContentNotFoundException
    {
        // Gather all the group grantees that have permissions.
        final Map<Integer, GranteeViewModel> groups = Maps.newHashMap();

        // Gather all the user grantees that have permissions.
        final Map<Integer, GranteeViewModel> users = Maps.newHashMap();

        // Get the list of capabilities that we can apply to each grantee
        final List<ICapability> allCapabilities = m_authorizationService.getAllCapabilities();

        for (ExplicitPermission permission : permissions)
        {
            GranteeViewModel granteeViewModel;
            // Becomes false only when a grantee seen for the first time cannot be found; that
            // permission is then skipped. A later permission for the same id triggers another
            // lookup.
            boolean granteeExists = true;
            Boolean isAllowed;

            // Handle permission.
            if (permission.getGranteeType() == IPermission.GranteeType.Group)
            {
                int groupId = permission.getGranteeId();
                granteeViewModel = groups.get(groupId);
                if (granteeViewModel == null)
                {
                    IGroup granteeGroup = CheckedExceptionHandler.wrapUserVisibilityException(
                        () -> m_groupService
                            .findGroupById(user, groupId));

                    if (granteeGroup != null)
                    {
                        String groupLocalizedName = m_i18nService.getGroupName(
                            granteeGroup.getName(), languageCode);

                        granteeViewModel = m_viewObjectFactory.createGranteeViewModel(
                            allCapabilities, true, granteeGroup.getId(), granteeGroup.getName(), groupLocalizedName);
                        groups.put(groupId, granteeViewModel);
                        granteeList.add(granteeViewModel);
                    }
                    else
                    {
                        granteeExists = false;
                    }
                }

                // Any mode other than GROUP_ALLOW sets isAllowed to false.
                isAllowed = permission.getPerm() == IPermission.ExplicitPermissionMode.GROUP_ALLOW;
            }
            else
            {
                int userId = permission.getGranteeId();
                granteeViewModel = users.get(userId);
                if (granteeViewModel == null)
                {
                    // getUser avoids a service call when the grantee is the caller.
                    IUser granteeUser = getUser(user, userId);

                    if (granteeUser != null)
                    {
                        // User grantees carry the system user's name and friendly name, while
                        // groups carry the stored name and its localized form.
                        granteeViewModel = m_viewObjectFactory.createGranteeViewModel(
                            allCapabilities, false, granteeUser.getId(), granteeUser.getSystemUser().getName(),
                                granteeUser.getSystemUser().getFriendlyName());

                        users.put(userId, granteeViewModel);
                        granteeList.add(granteeViewModel);
                    }
                    else
                    {
                        granteeExists = false;
                    }
                }
                isAllowed = permission.getPerm() == IPermission.ExplicitPermissionMode.USER_ALLOW;
            }

            if (granteeExists)
            {
                GrantedCapabilityViewModel grantedCap;
                // Capabilities are matched by id. If none matches, the permission leaves the
                // grantee unchanged.
                for (GrantedCapabilityViewModel cap : granteeViewModel.getCapabilities().
                        getCapability())
                {
                    grantedCap = cap;

                    if (permission.getCap().getId() == grantedCap.getId())
                    {
                        grantedCap.setIsAllowed(isAllowed);

                        // Found the cap, done.
                        break;
                    }
                }
            }
        }

        // Example: group 5 with read allowed and write denied, plus user 9 with read allowed,
        // produce two grantee models and a return value of 2.
        return groups.size() + users.size();
    }

    /**
     * Grabs the appropriate permissions, or permission templates, based on if the resource has its own permissions,
     * or if the project "owns" the permissions.  (In the second case, permissions will be retrieved for the
     * project object itself.)
     *
     * @return List of explicit permissions.
     */
    private List<ExplicitPermission> fetchAppropriatePermissionsForResource(
            IAuthenticatedUser user,
            ContentType contentType,
            IPermissionTemplate.TemplateType templateType,
            int resourceId)
            throws PermissionDeniedException, ContentNotFoundException
    {
        // If this is a project, get the permission templates.
        if (contentType == ContentType.PROJECT)
        {
            // Projects always show templates of the requested type held on the project;
            // templateType is null when the project lexicon's objectType was not recognized.
            List<IPermissionTemplate> permissionTemplates = m_authorizationService.fetchPermissionTemplates(
                user,
                templateType,
                resourceId,
                ContainerType.Project);

            return ClientAppUtils.convertPermissionTemplateToExplicitPermission(permissionTemplates);
        }

        // First attempt to grab actual permissions for the resource.
        try
        {
            // Any other content first gets its own permissions; if the caller may not read them,
            // the parent project's templates are used instead.
            Collection<IPermission> permissions = m_authorizationService
                    .fetchPermissionsForContents(user, PermissionsHelper.getAuthorizableType(contentType),
                            Collections.singletonList(resourceId));

            return ClientAppUtils.convertPermissionToExplicitPermission(permissions);
        }
        catch (PermissionDeniedException ex)
        {
            // No permission to access the content permissions. Continue attempting
            // to grab templates for the "parent" project.
            int projectId = 0;
            // projectId stays 0 when the denial comes from getProjectIdForResource itself, so the
            // not-found error then names project 0.
            try
            {
                m_logger.debug("Unable to see permissions for " + contentType + " " + resourceId);

                // Get all the permissions templates for the resource which by
                // default come from the parent project.
                projectId = getProjectIdForResource(user, contentType, resourceId);

                m_logger.debug("Looking up permissions for project " + projectId);

                List<IPermissionTemplate> permissionTemplates =
                        m_authorizationService.fetchPermissionTemplates(user, templateType, projectId, ContainerType.Project);

                return ClientAppUtils.convertPermissionTemplateToExplicitPermission(permissionTemplates);
            }
            catch (PermissionDeniedException innerEx)
            {
                // No permission to see the "parent" project either
                m_logger.debug("Could not get permissions for resource nor project.");
                // A denial on the project too is reported as not found for that project rather
                // than as a permission error.
                throw new ContentNotFoundException(IProject.class, projectId);
            }
        }

    }

    /**
     * Gets the id of the project of the resource given by contentType and resourceId.
     * Returns 0 for content types other than datasource, workbook and view.
     */
    @SuppressFBWarnings(value = "SF_SWITCH_FALLTHROUGH", justification = "intentional")
    private int getProjectIdForResource(IAuthenticatedUser user, ContentType contentType, int resourceId)
            throws ContentNotFoundException
    {
        switch (contentType)
        {
            // A data source's project is its parent project, resolved as the caller.
            case DATASOURCE:
            {
                IDatasource datasource = m_datasourceService.getDatasource(user, resourceId);
                return m_projectService.getParentProjectForContentItem(user, datasource).getId();
            }
            case VIEW:
            {
                IView view = m_workbookService.getView(user, resourceId);
                // set resourceId to view's workbook id, then fall through.
                resourceId = view.getWorkbookId();
            }
            // A workbook, or a view's workbook after the fall-through, gives the workbook's parent
            // project.
            case WORKBOOK:
            {
                IWorkbook workbook = m_workbookService.getWorkbook(user, resourceId);
                IProject project = m_projectService.getParentProjectForContentItem(user, workbook);
                return project.getId();
            }
            default:
                return 0;
        }
    }

    @Override
    public JAXBElement<TagModelList> getRecentTags(
        final IAuthenticatedUser user,
        LanguageCode languageCode)
    {
        // Recently used tags come from the tag service for this user; languageCode does not affect
        // the result.
        List tags = m_tagService.getRecentlyUsedTags(user);
        return m_viewObjectFactory.createTagsListRootElement(tags);
    }

    /**
     * Gets size for a user specified workbook or datasource.
     * @param user the authenticated user
     * @param contentType the user specified resource type, must be DATASOURCE or WORKBOOK
     * @return size if workbook/datasource exists, 0 in case of NotFoundException
     */
    private long getContentItemSize(
            IAuthenticatedUser user,
            int projectId,
            ContentType contentType,
            String contentName)
            throws PermissionDeniedException
    {
        try
        {
            // The item is found by project id and name, so the quota check compares against the
            // item a publish of that name would replace.
            if (contentType == ContentType.DATASOURCE)
            {
                IDatasource datasource = m_datasourceService.getDatasourceByProjectIdAndName(user, projectId, contentName);
                return datasource.getSize();
            }
            else if (contentType == ContentType.WORKBOOK)
            {
                IWorkbook workbook = m_workbookService.getWorkbook(user, projectId, contentName);
                return workbook.getSize();
            }
            else
            {
                // Other content types fail here; checkSiteQuota validates the type before calling.
                throw new InvalidParameterException(
                        VizportalErrorCode.NOT_A_SUPPORTED_CONTENT_TYPE,
                        "Resource type must be DATASOURCE or WORKBOOK");
            }
        }
        catch (NotFoundException notFoundException)
        {
            // A missing item counts as size 0, so a first-time publish is charged its full new
            // size.
            return 0;
        }
    }

    /**
     * Gets view model for a user attached to XML document.
     * Should only be called by administrators.
     * @param authUser the administrator calling API.
     * @param username the username of the user you are trying to get details of.
     * @return A view model representing the users details.
     */
    @Override
    public JAXBElement<SiteUserViewModel> getUserDetails(
        IAuthenticatedUser authUser,
        String username)
        throws Exception
    {
        // Only system admins pass; a site admin is refused as well.
        if(!authUser.isSystemAdmin())
        {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User does not have permissions to get user details.");
        }

        // The target is looked up by name in the caller's site, and a null result is reported
        // below as ContentNotFoundException.
        IUser user = CheckedExceptionHandler.wrapUserVisibilityException(
            () -> m_userService.getUserByName(authUser,
            username, authUser.getSiteId(),false));

        ISite site = m_siteService.getSite(authUser);

        if (user == null)
        {
            throw new ContentNotFoundException("User", username);
        }

        // The publish flag reports whether the target user holds the publish capability, as
        // checked through the caller.
        return m_viewObjectFactory.createSiteUserViewModelRootElement(
                user,
                site,
                m_authorizationService.userHasCapability(
                        authUser,
                        user.getId(),
                        Cap.publish));
    }

    @Override
    public JAXBElement<UserViewModel> getUserInfo(final IAuthenticatedUser user, String userName,
                                                  ClientXmlPagingParams pagingParams, LanguageCode languageCode) {

        // The target user is resolved by name in the caller's site, and a null result becomes
        // ContentNotFoundException.
        IUser userUnderQuestion = CheckedExceptionHandler.wrapUserVisibilityException(
                () -> m_userService.getUserByName(user, userName, user.getSiteId(), false));

        if (userUnderQuestion == null)
        {
            throw new ContentNotFoundException("User", userName);
        }

        UserViewModel userViewModel = m_viewObjectFactory.createUserViewModel(userUnderQuestion);

        // Both lists sort by name ascending, are filtered to items owned by the target user, and
        // share the same client paging parameters.
        List<SortOrderClause> sortOrderClauses = getDefaultSorting();
        FilterParams filterParams = getByPublisherFilterClause(userUnderQuestion);

        ResultListWithTotalCount<IWorkbook> workbooksResultList = getWorkbooksForUser(user, filterParams,
                sortOrderClauses, pagingParams);

        // the user's published data sources (the index also holds the workbooks' embedded ones)
        FilterParams datasourceFilterParams = getByPublisherFilterClause(userUnderQuestion);
        datasourceFilterParams.clauses.add(new FilterClause("isPublished", FilterClause.Operator.EQUALS, "true"));
        ResultListWithTotalCount<IDatasource> datasourcesResultList = this.getDatasourcesForUser(user, datasourceFilterParams,
                sortOrderClauses, pagingParams);

        List<Integer> workbookIds = Lists.newArrayListWithCapacity(workbooksResultList.m_results.size());
        List<Integer> datasourceIds = Lists.newArrayListWithCapacity(datasourcesResultList.m_results.size());
        // TreeSets remove duplicates, so an owner of many items or a project holding many items is
        // fetched once.
        Set<Integer> ownerIdSet = new TreeSet<>();
        Set<Integer> projectIds = new TreeSet<>();
        Multimap<ContentType, Integer> contentMap = ArrayListMultimap.create();

        // Assemble IDs and owner/project info
        for (IWorkbook workbook : workbooksResultList.m_results)
        {
            workbookIds.add(workbook.getId());

            ownerIdSet.add(workbook.getOwnerId());

            // With RefactorProject active for the site, items are mapped to projects through the
            // project service; otherwise each item's legacy parent project id is read directly,
            // which needs the cast to IContentItemWithProjectId.
            if (m_featureActivationService.isFeatureActive("RefactorProject",
                    user.getSiteId()))
            {
                contentMap.put(ContentType.WORKBOOK, workbook.getId());
            }
            else
            {
                projectIds.add(((IContentItemWithProjectId) workbook).getParentProjectIdLegacy());
            }
        }

        for (IDatasource datasource : datasourcesResultList.m_results)
        {
            datasourceIds.add(datasource.getId());

            ownerIdSet.add(datasource.getOwnerId());

            if (m_featureActivationService.isFeatureActive("RefactorProject",
                    user.getSiteId()))
            {
                contentMap.put(ContentType.DATASOURCE, datasource.getId());
            }
            else
            {
                projectIds.add(((IContentItemWithProjectId) datasource).getParentProjectIdLegacy());
            }
        }

        // Get projects/workbook/project map
        IAuthenticatedUser sysUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        Collection<IProject> projects = null;
        Map<ContentType, Map<Integer, IProject>> contentTypeProjectMap = null;

        if (m_featureActivationService.isFeatureActive("RefactorProject", user.getSiteId()))
        {
            contentTypeProjectMap = m_projectService.getContentTypeIdProjectMap(sysUser, contentMap);

            // Project owners join the owner set, so one user batch covers both content owners and
            // project owners.
            for (Map<Integer, IProject> projectMap : contentTypeProjectMap.values())
            {
                for (IProject project : projectMap.values())
                {
                    ownerIdSet.add(project.getOwnerId());
                }
            }
        }
        else
        {
            projects = m_projectService.getProjectsForIds(sysUser, projectIds);

            for (IProject project : projects)
            {
                ownerIdSet.add(project.getOwnerId());
            }
        }

        // Get owners
        Map<Integer, SimpleUserViewModel> userViewModelMap = new HashMap<>();
        Map<Integer, IUser> userMap = new HashMap<>();
        List<IUser> users = CheckedExceptionHandler.wrapUserVisibilityException(
                () -> m_userService.getUsers(user, ownerIdSet));

        // Each fetched owner gets a simple view model keyed by id, reused by every workbook and
        // data source model that refers to that owner.
        for (IUser u : users)
        {
            userMap.put(u.getId(), u);
            String fullyQualifiedName = m_userService.getFullyQualifiedName(u.getId());
            SimpleUserViewModel userViewModel1 = m_viewObjectFactory.createUserViewModel(u, fullyQualifiedName);
            userViewModelMap.put(u.getId(), userViewModel1);
        }

        Map<Integer, IProject> projectIdToParentProjectMap = null;
        Map<Integer, ProjectViewModel> workbookIdProjectViewModelMap = new HashMap<>();
        Map<Integer, ProjectViewModel> datasourceIdProjectViewModelMap = new HashMap<>();

        // Re-structure project/workbook/datasource structure for easier retrieval later
        if (m_featureActivationService.isFeatureActive("RefactorProject",
                user.getSiteId()))
        {
            Map<Integer, IProject> wbProjectViewModelMap =
                    contentTypeProjectMap.get(ContentType.WORKBOOK);

            if (wbProjectViewModelMap != null)
            {
                // Parent projects are resolved for the workbooks' projects. The same variable is
                // reassigned for data sources below, and each loop reads the map filled just
                // before it.
                projectIdToParentProjectMap = m_projectService.getContentIdToProjectMap(sysUser, ContentType.PROJECT,
                        wbProjectViewModelMap.values().stream().map(IProject::getId).collect(Collectors.toSet()));

                for (Map.Entry<Integer, IProject> contentProjectEntry : wbProjectViewModelMap.entrySet())
                {
                    IUser projectOwnerLocal = userMap.get(contentProjectEntry.getValue().getOwnerId());
                    IProject parentProject =
                            projectIdToParentProjectMap.get(contentProjectEntry.getValue().getId());

                    // 0 marks a project without a parent.
                    Integer parentProjectId = (parentProject != null) ? parentProject.getId() : 0;
                    ProjectViewModel viewModel = m_viewObjectFactory.createProjectViewModel(
                            contentProjectEntry.getValue(), projectOwnerLocal, languageCode, parentProjectId);
                    workbookIdProjectViewModelMap.put(contentProjectEntry.getKey(), viewModel);
                }
            }

            Map<Integer, IProject> datasourceProjectMap =
                    contentTypeProjectMap.get(ContentType.DATASOURCE);

            if (datasourceProjectMap != null)
            {
                projectIdToParentProjectMap = m_projectService.getContentIdToProjectMap(sysUser, ContentType.PROJECT,
                        datasourceProjectMap.values().stream().map(IProject::getId).collect(Collectors.toSet()));

                for (Map.Entry<Integer, IProject> contentProjectEntry : datasourceProjectMap.entrySet())
                {
                    IUser projectOwnerLocal = userMap.get(contentProjectEntry.getValue().getOwnerId());
                    IProject parentProject =
                            projectIdToParentProjectMap.get(contentProjectEntry.getValue().getId());

                    Integer parentProjectId =  (parentProject != null) ? parentProject.getId() : 0;
                    ProjectViewModel viewModel = m_viewObjectFactory.createProjectViewModel(
                            contentProjectEntry.getValue(), projectOwnerLocal, languageCode, parentProjectId);
                    datasourceIdProjectViewModelMap.put(contentProjectEntry.getKey(), viewModel);
                }
            }
        }
        else
        {
            // Legacy path: one project view model is built per project id, then each item picks
            // its model by legacy parent id; an item whose project was not returned maps to null.
            projectIdToParentProjectMap = m_projectService.getContentIdToProjectMap(
                    sysUser, ContentType.PROJECT, projectIds);

            Map<Integer, ProjectViewModel> projectViewModelMap = new HashMap<>();

            for (IProject proj : projects)
            {
                IUser projectOwnerLocal = userMap.get(proj.getOwnerId());
                IProject parentProject = projectIdToParentProjectMap.get(proj.getId());

                Integer parentProjectId = (parentProject != null) ? parentProject.getId() : 0;
                ProjectViewModel viewModel = m_viewObjectFactory.createProjectViewModel(
                        proj, projectOwnerLocal, languageCode, parentProjectId);
                projectViewModelMap.put(proj.getId(), viewModel);
            }

            for (IWorkbook workbook : workbooksResultList.m_results)
            {
                workbookIdProjectViewModelMap.put(workbook.getId(),
                        projectViewModelMap.get(((IContentItemWithProjectId) workbook).getParentProjectIdLegacy()));
            }

            for (IDatasource datasource : datasourcesResultList.m_results)
            {
                datasourceIdProjectViewModelMap.put(datasource.getId(),
                        projectViewModelMap.get(((IContentItemWithProjectId) datasource).getParentProjectIdLegacy()));
            }
        }

        // Get views and schedules for workbooks/datasources
        Map<Integer, List<IView>> workbookViewsMap = getViewsForWorkbookIds(user, workbookIds);
        // Tasks of both content kinds feed one schedule map, so each schedule is fetched once.
        Map<Integer, List<ITask>> workbookTasksMap = m_schedulingService.getWorkbookTasks(user, workbookIds);
        Map<Integer, List<ITask>> datasourceTasksMap = m_schedulingService.getDatasourceTasks(user, datasourceIds);
        Map<Integer, IScheduleWithTaskCount> schedulesMap = getSchedules(workbookTasksMap, datasourceTasksMap);

        // Populate Workbook view models
        WorkbookViewModelList wbViewModelList = m_viewObjectFactory.createWorkbookListViewMoldel();
        userViewModel.setWorkbooks(wbViewModelList);
        // Offsets are absolute; e.g. startIndex 20 numbers the workbooks 20, 21 and so on.
        int offset = pagingParams.startIndex;
        ISite site = m_siteService.getSite(user);

        for (IWorkbook workbook : workbooksResultList.getResults())
        {
            createWorkbookAndViewsViewModel(user, site, languageCode, userUnderQuestion,
                    userViewModel, userViewModelMap, workbookIdProjectViewModelMap,
                    workbookViewsMap, workbookTasksMap, schedulesMap, wbViewModelList,
                    workbook, offset++, workbooksResultList.getTotalCount());
        }

        // Populate Datasource view models
        offset = pagingParams.startIndex;

        List<DatasourceViewModel> ds = new ArrayList<>();

        for (IDatasource datasource : datasourcesResultList.getResults())
        {
            DatasourceViewModel dsViewModel =
                    m_datasourceViewModelFactory.createViewModel(user, datasource,
                            languageCode, datasourceIdProjectViewModelMap, datasourceTasksMap,
                            schedulesMap, userViewModelMap);
            dsViewModel.setOffset(offset++);
            ds.add(dsViewModel);
        }

        DatasourceViewModelList datasourceViewModelList = m_viewObjectFactory.createDatasourceViewModelList(ds);
        // The data source total comes from its own result set, separate from the workbook total.
        datasourceViewModelList.setTotalCount(Integer.toString(datasourcesResultList.getTotalCount()));
        userViewModel.setDatasources(datasourceViewModelList);

        return m_viewObjectFactory.createUserRootElement(userViewModel);
    }

    private Map<Integer, List<IView>> getViewsForWorkbookIds(IAuthenticatedUser user, List<Integer> workbookIds)
    {
        Map<Integer, List<IView>> workbookViewsMap = Maps.newHashMap();
        // Query in slices so that no single filter clause holds too many ids
        List<List<Integer>> partitions = Lists.partition(workbookIds, 999);
        for (List<Integer> idsList : partitions)
        {
            // The slices are disjoint, so putAll never overwrites an entry; e.g. 2500 ids make
            // three queries of 999, 999 and 502 ids.
            Map<Integer, List<IView>> intermedMap = getViewsForWorkbooks(user, idsList);
            workbookViewsMap.putAll(intermedMap);
        }
        return workbookViewsMap;
    }

    private ResultListWithTotalCount<IWorkbook> getWorkbooksForUser(IAuthenticatedUser user,
                                                                    FilterParams filterParams,
                                                                    List<SortOrderClause> sortOrderClauses,
                                                                    ClientXmlPagingParams clientXmlPagingParams)
    {
        // Every item the iterator delivers passes shouldBeAdded, so this collects the page as
        // delivered, together with the reported total.
        final List<IWorkbook> workbooksToReturn = new ArrayList<>();
        final MutableInt resultsTotalCount = new MutableInt(0);
        DomainServicePagingIterator.IDomainServicePageProvider<IWorkbook> pageProvider =
                m_workbookService::getWorkbooksForUser;

        DomainServicePagingIterator<IWorkbook> iter = new DomainServicePagingIterator<>(
                m_app, pageProvider, user, filterParams, sortOrderClauses, clientXmlPagingParams);

        AbstractResultSetBuilder<IWorkbook> resultSet = new AbstractResultSetBuilder<IWorkbook>(iter,
                clientXmlPagingParams)
        {
            @Override
            public void setTotalCount(int totalCount)
            {
                resultsTotalCount.setValue(totalCount);
            }

            @Override
            public boolean shouldBeAdded(IWorkbook workbook)
            {
                return true;
            }

            @Override
            public void addItem(int position, IWorkbook workbook)
            {
                workbooksToReturn.add(workbook);
            }
        };

        resultSet.build();

        return new ResultListWithTotalCount<>(resultsTotalCount.intValue(), workbooksToReturn);
    }

    private ResultListWithTotalCount<IDatasource> getDatasourcesForUser(IAuthenticatedUser user,
                                                                        FilterParams filterParams,
                                                                        List<SortOrderClause> sortOrderClauses,
                                                                        ClientXmlPagingParams clientXmlPagingParams)
    {
        // Same collection pattern as getWorkbooksForUser, using the data source service's
        // getDatasources as the page provider.
        final List<IDatasource> datasourcesToReturn = new ArrayList<>();
        final MutableInt resultsTotalCount = new MutableInt(0);
        DomainServicePagingIterator.IDomainServicePageProvider<IDatasource> pageProvider =
                m_datasourceService::getDatasources;

        DomainServicePagingIterator<IDatasource> iter = new DomainServicePagingIterator<>(
                m_app, pageProvider, user, filterParams, sortOrderClauses, clientXmlPagingParams);

        AbstractResultSetBuilder<IDatasource> resultSet = new AbstractResultSetBuilder<IDatasource>(iter,
                clientXmlPagingParams)
        {
            @Override
            public void setTotalCount(int totalCount)
            {
                resultsTotalCount.setValue(totalCount);
            }

            @Override
            public boolean shouldBeAdded(IDatasource datasource)
            {
                return true;
            }

            @Override
            public void addItem(int position, IDatasource datasource)
            {
                datasourcesToReturn.add(datasource);
            }
        };

        resultSet.build();

        return new ResultListWithTotalCount<>(resultsTotalCount.intValue(), datasourcesToReturn);
    }


    private Map<Integer, IScheduleWithTaskCount> getSchedules(Map<Integer, List<ITask>> workbookTasks,
                                                              Map<Integer, List<ITask>> datasourceTasks)
    {
        // Collects distinct schedule ids from the tasks of both kinds.
        Set<Integer> scheduleIds = new TreeSet<>();
        for (List<ITask> tasks : workbookTasks.values())
        {
            for (ITask task : tasks)
            {
                scheduleIds.add(task.getScheduleId());
            }
        }
        for (List<ITask> tasks : datasourceTasks.values())
        {
            for (ITask task : tasks)
            {
                scheduleIds.add(task.getScheduleId());
            }
        }

        // With no tasks, an empty map is returned without calling the scheduling service.
        if (scheduleIds.isEmpty())
        {
            return Collections.emptyMap();
        }

        return m_schedulingService.getSchedulesWithTaskCountsByIds(scheduleIds);
    }

    /**
     * Searches for views within a list of workbooks.
     *
     * @param user        - the user
     * @param workbookIds - the ids that are to be looked up
     * @return the views found, grouped by workbook id. Workbooks without views are not returned
     */
    private Map<Integer, List<IView>> getViewsForWorkbooks(IAuthenticatedUser user, List<Integer> workbookIds)
    {
        Map<Integer, List<IView>> workbookIdToViewsMap = Maps.newHashMap();

        // An empty id list returns an empty map without querying.
        if (!workbookIds.isEmpty())
        {
            List<String> workbookIdsInString = new ArrayList<>();
            for (Integer workbookId : workbookIds)
            {
                workbookIdsInString.add(Integer.toString(workbookId));
            }
            List<FilterClause> filterClauses = Collections.singletonList(new FilterClause("workbookId",
                    FilterClause.Operator.IN, workbookIdsInString));
            FilterParams filterParams = new FilterParams(true, filterClauses);
            // Null sort clauses and a start of 0 with Integer.MAX_VALUE items request every
            // matching view in a single page.
            PageOfItems<IView> views = m_workbookService.getViewsForUser(user, filterParams, null,
                    // Get all at once.
                    new PagingParams(0, Integer.MAX_VALUE));

            for (IView view : views.itemsInPage)
            {
                Integer workbookId = view.getWorkbookId();
                // The list for a workbook is created on its first view, so workbooks without views
                // never get a key.
                List<IView> viewsInWorkbook = workbookIdToViewsMap.computeIfAbsent(workbookId, k -> new ArrayList<>());
                viewsInWorkbook.add(view);
            }
        }

        return workbookIdToViewsMap;
    }

    private void createWorkbookAndViewsViewModel(IAuthenticatedUser user, ISite site, LanguageCode languageCode,
                                                 IUser userUnderQuestion, UserViewModel userViewModel,
                                                 Map<Integer, SimpleUserViewModel> userViewModelMap,
                                                 Map<Integer, ProjectViewModel> workbookIdProjectViewModelMap,
                                                 Map<Integer, List<IView>> workbookViewsMap,
                                                 Map<Integer, List<ITask>> workbookTasks,
                                                 Map<Integer, IScheduleWithTaskCount> schedulesMap,
                                                 WorkbookViewModelList wbViewModelList,
                                                 IWorkbook workbook, int offset, int totalCount)
    {
        // Adds the workbook model at its absolute offset and sets the list total on every call;
        // the value is the same each time.
        WorkbookViewModel workbookViewModel = m_workbookViewModelFactory.createWorkbookViewModelForUser(site, workbook, languageCode,
                workbookIdProjectViewModelMap, workbookTasks, schedulesMap, userViewModelMap);
        workbookViewModel.setOffset(offset);
        wbViewModelList.getWorkbook().add(workbookViewModel);
        wbViewModelList.setTotalCount(Integer.toString(totalCount));

        String previewUrlTemplate = m_urlBuilder.createViewPreviewUrlTemplate(site, workbook);
        // A workbook without views hands a null view list to the factory.
        ViewViewModelList viewViewModelList = m_viewObjectFactory.createViewViewModelList(workbook, workbookViewsMap.get(workbook.getId()), userUnderQuestion, previewUrlTemplate);

        // The first workbook's view list becomes the user's view list and later ones are appended
        // to it, so the views of every workbook end up in one flat list.
        if (userViewModel.getViews() != null)
        {
            userViewModel.getViews().getView().addAll(viewViewModelList.getView());
        }
        else
        {
            userViewModel.setViews(viewViewModelList);
        }
    }


    /**
     * Sorting order clause to return resources in alphabetical order of name.
     */
    List<SortOrderClause> getDefaultSorting()
    {
        // Returns an immutable single-element list, so a caller that needs more clauses must copy
        // it first.
        return Collections.singletonList(new SortOrderClause("name", true));
    }


    /**
     * Filter clause to return resources published by the user.
     */
    FilterParams getByPublisherFilterClause(IUser userUnderQuestion)
    {
        // Uses a mutable list because getUserInfo appends an isPublished clause to it for data
        // sources.
        List<FilterClause> filterClauses = Lists.newArrayList(new FilterClause("ownerId",
                FilterClause.Operator.EQUALS, String.valueOf(userUnderQuestion.getId())));
        return new FilterParams(true, filterClauses);
    }

    /**
     * Get paging params to start at first page with page size as defined in the app config file.
     */
    private PagingParams getFirstPageOfDefaultPagingParams()
    {
        // Page index 0 gives a start of 0 with the configured client XML page size.
        return getDefaultPagingParams(0);
    }

    /**
     * Get paging params with page size as defined in the app config file.
     */
    private PagingParams getDefaultPagingParams(int pageIndex)
    {
        // The size comes from vizportal.clientxml.page_size, which also caps the users and groups
        // returned by searchIdentities.
        return getPagingParams(pageIndex, m_app.getInt("vizportal.clientxml.page_size"));
    }

    /**
     * Get paging params with size pageSize that start at page with given page index.
     */
    PagingParams getPagingParams(int pageIndex, int pageSize)
    {
        // Takes a 0-based page index, unlike createPagingParams, which is 1-based; e.g. index 2
        // with size 50 starts at 100.
        return new PagingParams(pageIndex * pageSize, pageSize);
    }

   @Override
   public JAXBElement<ProjectViewModelList> getProjectList(IAuthenticatedUser user, Intent intent, Integer parentProjectId, ClientXmlPagingParams pagingParams,
         final LanguageCode languageCode)
   {
      // A null or 0 parent selects top-level projects.
      FilterParams filterParams = getParentProjectFilterParams(parentProjectId);
      // Child ids are read as the service process user and then narrowed by the caller's
      // permissions in getProjectsForUser.
      List<Integer> projectIdsInNestingLevel = m_projectService.getImmediateChildProjectIds(
            m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId()), parentProjectId);
      List<SortOrderClause> sortOrderClauses = getDefaultSorting();
      // The write intent requires both read and write on each listed project; any other intent
      // requires read only.
      boolean projectsMustBeWritable = intent == Intent.write;
      ResultListWithTotalCount<IProject> projectsList =  getProjectsForUser(user,
             filterParams,
             sortOrderClauses,
             pagingParams,
             projectsMustBeWritable,
             projectIdsInNestingLevel);
      
      Map<Integer, Integer> childProjectsCountsMap = null;
      List<Integer> projectIds = projectsList.getResults().stream().map(p -> p.getId()).collect(Collectors.toList());
      // Child counts apply the same writability requirement as the listing.
      childProjectsCountsMap = m_projectService.getProjectsImmediateChildProjectsCounts(user, projectIds, projectsMustBeWritable);

      int offset = pagingParams.startIndex;
      List<ProjectViewModel> projectViewModels = new ArrayList<ProjectViewModel>();
      // Parent projects are looked up as the caller here, while getUserInfo uses the service
      // process user.
      Map<Integer, IProject> projectIdToParentProjectMap = m_projectService.getContentIdToProjectMap(user, ContentType.PROJECT, projectIds);
      for (IProject project : projectsList.getResults())
      {
         IUser projectOwner = getUser(user, project.getOwnerId());
         IProject parentProject = projectIdToParentProjectMap.get(project.getId());
         Integer parentProjectsId = parentProject != null ? parentProject.getId() : 0;
         ProjectViewModel projectViewModel;
         // If the service returns no counts map, the project views are built without child counts.
         if (childProjectsCountsMap != null)
         {
            projectViewModel = m_viewObjectFactory.createProjectViewModel(project, projectOwner, languageCode, childProjectsCountsMap.get(project.getId()), parentProjectsId);
         }
         else
         {
            projectViewModel = m_viewObjectFactory.createProjectViewModel(project, projectOwner, languageCode, parentProjectsId);
         }

         // Offsets are absolute positions starting at the client's start index.
         projectViewModel.setOffset(offset++);
         projectViewModels.add(projectViewModel);
      }
      int totalCount = projectsList.getTotalCount();
      return m_viewObjectFactory.createProjectListRootElement(projectViewModels, totalCount);
   }

   @Override
   public JAXBElement<ProjectViewModelList> getViewableProjectsList(IAuthenticatedUser user, Integer parentProjectId, ClientXmlPagingParams pagingParams,
         final LanguageCode languageCode)
   {
      FilterParams filterParams = getParentProjectFilterParams(parentProjectId);
      List<SortOrderClause> sortOrderClauses = getDefaultSorting();
      // Start and size are copied as they are; unlike getProjectList, no maximum page size is
      // applied here.
      PagingParams domainPagingParams = new PagingParams(pagingParams.startIndex, pagingParams.maxItems);
      ContentType contentType = ContentType.WORKBOOK;
      // Destinations are computed for the workbook content type, with a null third argument and a
      // parent filter from getParentProjectFilterParams.
      PageOfItems<IDestinationProject> destinations = m_projectService.getDestinationProjects(user, contentType, null, filterParams, sortOrderClauses,
            domainPagingParams);
      int offset = pagingParams.startIndex;
      List<ProjectViewModel> projectViewModels = new ArrayList<ProjectViewModel>();
      for (IDestinationProject project : destinations.itemsInPage)
      {
         IUser projectOwner = getUser(user, project.getOwnerId());
         // Every entry gets the requested parentProjectId, which may be null, as its parent id.
         ProjectViewModel projectViewModel = m_viewObjectFactory.createProjectViewModel(project, projectOwner, languageCode, parentProjectId);
         projectViewModel.setOffset(offset++);
         projectViewModels.add(projectViewModel);
      }

      int totalCount = destinations.totalCount;
      return m_viewObjectFactory.createProjectListRootElement(projectViewModels, totalCount);
   }

   @Override
   public JAXBElement<ProjectViewModel> getFirstDestinationProject(IAuthenticatedUser user, final LanguageCode languageCode)
   {
      List<SortOrderClause> sortOrderClauses = getDefaultSorting();
      // Each level asks for at most 1000 children; any further children of a project are not
      // examined.
      PagingParams domainPagingParams = new PagingParams(0, 1000);

      Queue<Integer> projectsToCheck = new LinkedList<Integer>();
      IDestinationProject destinationProject = null;
      
      // Search breadth first from the top level for the first valid destination project.
      projectsToCheck.add(0); // breadth first search
      // Breadth-first from the top level, 0: each project that is not VALID but has children is
      // queued. E.g. top-level A, invalid with two children, and B, invalid with none: A's
      // children are checked next, and the first VALID one found wins.
      while (destinationProject == null && !projectsToCheck.isEmpty())
      {
         Integer currentParentProjectId = projectsToCheck.poll();
         FilterParams filterParams = getParentProjectFilterParams(currentParentProjectId);
         PageOfItems<IDestinationProject> destinations = m_projectService.getDestinationProjects(user, ContentType.WORKBOOK, null, filterParams, sortOrderClauses,
               domainPagingParams);
         for (IDestinationProject project : destinations.itemsInPage)
         {
            // The break stops this level at the first valid project, so projects after it are
            // neither checked nor queued.
            if (project.getStatus() == IDestinationProject.Status.VALID)
            {
               destinationProject = project;
               break;
            }

            if (project.getChildProjectCount() > 0)
            {
               projectsToCheck.add(project.getId());
            }
         }
      }

      // When no valid destination exists, the root element wraps a null model.
      ProjectViewModel projectViewModel = null;
      if (destinationProject != null)
      {
         IUser projectOwner = getUser(user, destinationProject.getOwnerId());
         // The full project is loaded only to find its parent id.
         IProject project = m_projectService.getProject(user, destinationProject.getId());
         IProject parentProject = m_projectService.getParentProjectForContentItem(user, project);
         Integer parentProjectId = parentProject != null ? parentProject.getId() : 0;
         projectViewModel = m_viewObjectFactory.createProjectViewModel(destinationProject, projectOwner, languageCode, parentProjectId);
      }

      return m_viewObjectFactory.createProjectRootElement(projectViewModel);

   }

   /**
    * Internal helper method to create domain filterParams
    */
   FilterParams getParentProjectFilterParams(Integer parentProjectId)
   {
      // Null and 0 both select top-level projects; any other id filters to that parent's children.
      FilterParams filterParams = new FilterParams(true, new ArrayList<FilterClause>());
      if (parentProjectId != null && parentProjectId != 0)
      {
         filterParams.clauses.add(new FilterClause("parentProjectId", FilterClause.Operator.EQUALS, Integer.toString(parentProjectId)));
      }
      else
      {
         filterParams.clauses.add(new FilterClause("topLevelProject", FilterClause.Operator.EQUALS, "true"));
      }
      return filterParams;
   }

   /**
    * Method used to fetch projects filtering by permissions on the user and adjust pagenation
    * 
    * @return Returns a list of projects that this user is allowed to see (either read or both read
    *         &amp; write).
    */
   private ResultListWithTotalCount<IProject> getProjectsForUser(IAuthenticatedUser user, FilterParams filterParams, List<SortOrderClause> sortOrderClauses,
         ClientXmlPagingParams clientXmlPagingParams, boolean projectsMustBeWriteable, Collection<Integer> projectIdsToFilterOn)
   {
      final List<Cap> capabilityList;
      if (projectsMustBeWriteable)
      {
         // Writable listings need read and write; otherwise read alone qualifies.
         capabilityList = Lists.newArrayList(Cap.read, Cap.write);
      }
      else
      {
         capabilityList = Lists.newArrayList(Cap.read);
      }

      // Permissible ids are fetched once for the caller; when ids to filter on are given, they are
      // merged into the filter through mergePermissibleIds before any project is checked.
      IAuthorizationFilter authorizationFilter = m_authorizationService.getPermissibleContentsFilter(user, AuthorizableType.PROJECT, capabilityList);
      if (projectIdsToFilterOn != null)
      {
         authorizationFilter.mergePermissibleIds(Sets.newHashSet(projectIdsToFilterOn));
      }

      int maxPageSize = ConfigOptions.getMaxPageSize(m_app);
      // Clamps the requested page size to the server maximum and writes the clamped value back
      // into the caller's paging object.
      if (clientXmlPagingParams.maxItems > maxPageSize)
      {
         clientXmlPagingParams.maxItems = maxPageSize;
      }

      // Positions count permissible projects only; e.g. startIndex 10 and maxItems 5 keep the
      // permissible projects at positions 10 through 14.
      int firstAllowedIndex = clientXmlPagingParams.startIndex;
      int lastAllowedIndex = clientXmlPagingParams.startIndex + clientXmlPagingParams.maxItems - 1;

      List<IProject> projects = new ArrayList<IProject>();
      // permissibleProjectIndex keeps track of the permissible projects, but
      // unlike startIndex in clientXmlPagingParams is not directly tied to the paging.
      // We increment this for every permissible project.
      int permissibleProjectIndex = -1;
      int currentPageStartIndex = 0;
      // Walks service pages of maxPageSize projects until the window is full or the service
      // reports no more pages.
      while (permissibleProjectIndex < lastAllowedIndex)
      {
         PagingParams currentPageParams = new PagingParams(currentPageStartIndex, maxPageSize);
         PageOfItems<IProject> projectsPage = m_projectService.getProjectsForUserSite(user, filterParams, sortOrderClauses, currentPageParams);
         for (IProject project : projectsPage.itemsInPage)
         {
            if (authorizationFilter.isPermissible(project.getId()))
            {
               permissibleProjectIndex++;
               if (permissibleProjectIndex < firstAllowedIndex)
               {
                  // we have not gotten past startIndex, continue
                  continue;
               }
               projects.add(project);
               if (permissibleProjectIndex == lastAllowedIndex)
               {
                  // page is full, break out (without checking any more projects)
                  break;
               }
            }
         }

         // Stops once the window is filled; otherwise it moves to the next service page only while
         // moreItems is set.
         if (permissibleProjectIndex == lastAllowedIndex)
         {
            break;
         }
         else
         {
            if (projectsPage.moreItems)
            {
               currentPageStartIndex += maxPageSize;
            }
            else
            {
               break;
            }
         }
      }

      // The total comes from the authorization filter's size rather than from the pages walked.
      return new ResultListWithTotalCount<IProject>(authorizationFilter.size(), projects);
   }

   /**
    * Creates the ViewViewModel from a Workbook and Worksheet. Populates all the simple properties
    * on the Workbook and Worksheet objects. Populates the Workbook and Owner view model references.
    */
   private ViewViewModel createViewViewModel(IAuthenticatedUser user, ISite site, IView view, boolean addPersonalAttributes)
   {
      ViewViewModel viewViewModel = m_viewObjectFactory.createSimpleViewViewModel(view);

      // The owner is resolved once and reused for both the view's and its workbook's owner slots
      // when personal attributes are on.
      IUser viewOwner = getUser(user, view.getOwnerId());
      if (addPersonalAttributes)
      {
         viewViewModel.setOwner(m_simpleUserViewModelFactory.createViewModel(viewOwner));
      }

      // The workbook is read as the service process user, so the view's workbook resolves whatever
      // the caller's rights on it.
      IWorkbook workbook = getWorkbook(m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId()), view.getWorkbookId());
      setWorkbook(workbook, viewViewModel, viewOwner, addPersonalAttributes);

      String previewUrlTemplate = m_urlBuilder.createViewPreviewUrlTemplate(site, workbook);
      // The preview template is a format string whose placeholder receives the view's sheet id.
      viewViewModel.setPreviewUrl(String.format(previewUrlTemplate, view.getSheetId()));
      return viewViewModel;
   }

   private void setWorkbook(IWorkbook workbook, ViewViewModel viewViewModel, IUser owner, boolean addPersonalAttributes)
   {
      WorkbookViewModel workbookViewModel = m_viewObjectFactory.createSimpleWorkbookViewModel(workbook);
      if (addPersonalAttributes)
      {
         workbookViewModel.setOwner(m_simpleUserViewModelFactory.createViewModel(owner));
      }

      viewViewModel.setWorkbook(workbookViewModel);
      // The view's workbook URL is copied from the workbook model's repository URL.
      viewViewModel.setWorkbookUrl(workbookViewModel.getRepositoryUrl());
   }

   @Override
   public JAXBElement<SearchResultViewModel> searchWorkbooks(IAuthenticatedUser user, final String criteria, final ClientXmlPagingParams pagingParams,
         final List<SortOrderClause> sortClauses, LanguageCode languageCode) throws PermissionDeniedException,
         ContentNotFoundException
   {
      // Strip the quotes around a quoted search criteria
      String updatedCriteria;
      // Only a string of at least two characters that starts and ends with a double quote is
      // unquoted; e.g. a quoted sales becomes sales, while a lone quote character is kept as it
      // is.
      if (criteria.length() > 1 && criteria.startsWith("\"") && criteria.endsWith("\""))
      {
         updatedCriteria = criteria.substring(1, criteria.length() - 1);
      }
      else
      {
         updatedCriteria = criteria;
      }

      // Empty view, workbook and data source lists are attached up front, so the response always
      // has all three sections; only the workbook list is filled.
      JAXBElement<SearchResultViewModel> resultViewModel = m_viewObjectFactory.createSearchResultRootElement();

      ViewViewModelList viewViewModelList = m_viewObjectFactory.createViewViewModelList(null, null, null, null);
      resultViewModel.getValue().setViews(viewViewModelList);

      WorkbookViewModelList workbooksModelList = m_viewObjectFactory.createWorkbookListViewMoldel();
      resultViewModel.getValue().setWorkbooks(workbooksModelList);

      DatasourceViewModelList datasourceViewModelList = m_viewObjectFactory.createDatasourceViewModelList(null);
      resultViewModel.getValue().setDatasources(datasourceViewModelList);

      ResultListWithTotalCount<WorkbookResult> result = getExportableWorkbooksForUser(user, updatedCriteria, pagingParams, sortClauses);
      List<WorkbookResult> workbooks = result.getResults();
      // With no hits, no owner or project lookups run and the workbook list keeps no total.
      if (workbooks.size() != 0)
      {
         ISite site = m_siteService.getSite(user);
         // Workbook id to project, built either through the project service or from legacy parent
         // ids, depending on RefactorProject.
         Map<Integer, IProject> contentIdToProjectMap = getContentIdToProjectForWorkbooks(user, workbooks);
         List<IUser> workbookOwners = getOwnersForWorkbooks(user, workbooks);
         List<IUser> projectOwners = getOwnersForProjects(user, contentIdToProjectMap.values());
         // Project owners get brief reference models, while workbook owners get full user models
         // with qualified names.
         Map projectOwnerViewModels = createOwnerReferenceViewModels(projectOwners);
         Map workbookOwnerViewModels = createOwnerViewModels(workbookOwners);
         List<WorkbookViewModel> workbookViewModels = createWorkbookViewModels(user, site, workbooks, workbookOwnerViewModels, contentIdToProjectMap,
               projectOwnerViewModels, languageCode);
         workbooksModelList.getWorkbook().addAll(workbookViewModels);
         workbooksModelList.setTotalCount(Integer.toString(result.getTotalCount()));
      }
      return resultViewModel;
   }

   /**
    * Method used to fetch list of exportable workbooks for a user filtering the results using 
    * authorization rules as per ExportXml rule. It supports two different ways of checking 
    * authorization rule:
    * 1. Get all workbook ids which have this capability for the user and check each
    *    workbook from the domain service against them.
    * 2. Check for each workbook from the domain service whether the user has the
    *    capability to export it.
    */
   ResultListWithTotalCount<WorkbookResult> getExportableWorkbooksForUser(IAuthenticatedUser user, String criteria, ClientXmlPagingParams pagingParams,
         List<SortOrderClause> sortClauses)
   {
      final Stack<WorkbookResult> workbooksToReturn = new Stack<WorkbookResult>();
      final MutableInt resultSetTotalSize = new MutableInt(0);
      try
      {
         List<SortOrderClause> sortOrderClauses;
         // Without client sort clauses, results are sorted by name ascending.
         if (sortClauses.size() == 0)
         {
            sortOrderClauses = this.getDefaultSorting();
         }
         else
         {
            sortOrderClauses = ClientXmlObjectMapper.mapSortOrderClauses(sortClauses);
         }
         // The whole criteria goes in as a single free-text filter clause.
         FilterParams filterParams = new FilterParams(true, Collections.singletonList(new FilterClause(criteria)));
         
         DomainServicePagingIterator.IDomainServicePageProvider<IWorkbook> workbookPageProvider = m_workbookService::getWorkbooksForUser;
         DomainServicePagingIterator<IWorkbook> iterator = new DomainServicePagingIterator<IWorkbook>(m_app, workbookPageProvider, 
               user, filterParams, sortOrderClauses, pagingParams);
         
         AbstractResultSetBuilder<IWorkbook> resultSetBuilder;
         // This server setting chooses between checking each candidate with its own capability
         // query and checking it against all exportable ids fetched once.
         boolean filterDomainResultsIteratively = m_app.getBool("vizportal.clientxml.searches.filterdomainresultsiteratively");
         if (!filterDomainResultsIteratively)
         {
            resultSetBuilder = retriveSearchResultsUsingAuthFilter(user, pagingParams, workbooksToReturn, 
                  resultSetTotalSize, iterator);
         }
         else
         {
            resultSetBuilder = retrieveResultsUsingSearchResults(user, pagingParams, 
                  workbooksToReturn, resultSetTotalSize, iterator);
         }
         resultSetBuilder.build();
      }
      catch (Exception ex)
      {
         // Any failure is logged as a warning, and the workbooks and total collected up to that
         // point are still returned.
         m_logger.warn("Search exception: " + ex.getMessage());
      }
      return new ResultListWithTotalCount<WorkbookResult>(resultSetTotalSize.intValue(), workbooksToReturn);
   }

   private AbstractResultSetBuilder<IWorkbook> retrieveResultsUsingSearchResults(final IAuthenticatedUser user, final ClientXmlPagingParams pagingParams, 
         final Stack<WorkbookResult> workbooksToReturn, final MutableInt resultSetTotalSize, final DomainServicePagingIterator<IWorkbook> iterator)
   {
      AbstractResultSetBuilder<IWorkbook> resultSetBuilder = new AbstractResultSetBuilder<IWorkbook>(iterator, pagingParams)
      {
         @Override
         public void setTotalCount(int totalCount)
         {
            resultSetTotalSize.setValue(totalCount);
         }

         @Override
         public boolean shouldBeAdded(IWorkbook workbook)
         {
            // One capability query per candidate workbook; no list of exportable ids is fetched in
            // advance.
            return m_authorizationService.userHasCapabilityForContents(user.getUserId(), 
                  AuthorizableType.WORKBOOK, Arrays.asList(workbook.getId()), Cap.export_xml);
         }
         @Override
         public void addItem(int offset, IWorkbook workbook)
         {
            // Stack.add and Stack.push both append at the end, so entries keep their arrival order
            // in either paging direction.
            if (pagingParams.direction == ClientXmlPagingParams.Direction.FORWARD)
            {
               workbooksToReturn.add(new WorkbookResult(workbook, offset));
            }
            else
            {
               workbooksToReturn.push(new WorkbookResult(workbook, offset));
            }
         }
      };
      return resultSetBuilder;
   }

   private AbstractResultSetBuilder<IWorkbook> retriveSearchResultsUsingAuthFilter(final IAuthenticatedUser user,
         final ClientXmlPagingParams pagingParams, final Stack<WorkbookResult> workbooksToReturn,
         final MutableInt resultSetTotalSize, final DomainServicePagingIterator<IWorkbook> iterator)
   {
      // All exportable workbook ids are fetched once, and each candidate is then a filter lookup.
      IAuthorizationFilter exportAuthorizationFilter = m_authorizationService.getPermissibleContentsFilter(user,
            AuthorizableType.WORKBOOK, Lists.newArrayList(Cap.export_xml));

      AbstractResultSetBuilder<IWorkbook> resultSetBuilder = new AbstractResultSetBuilder<IWorkbook>(iterator, pagingParams)
      {
         @Override
         public void setTotalCount(int totalCount)
         {
            resultSetTotalSize.setValue(totalCount);
         }

         @Override
         public boolean shouldBeAdded(IWorkbook workbook)
         {
            return exportAuthorizationFilter.isPermissible(workbook.getId());
         }

         @Override
         public void addItem(int offset, IWorkbook workbook)
         {
            if (pagingParams.direction == ClientXmlPagingParams.Direction.FORWARD)
            {
               workbooksToReturn.add(new WorkbookResult(workbook, offset));
            }
            else
            {
               workbooksToReturn.push(new WorkbookResult(workbook, offset));
            }
         }
      };
      return resultSetBuilder;
   }


   /**
    * A workbook search result together with its offset in the result set.
    */
   class WorkbookResult extends ResultAndOffset<IWorkbook>
   {
      WorkbookResult(IWorkbook workbook, int offset)
      {
         super(workbook, offset);
      }
   }

   /**
    * Get list of Owners for the list of workbooks.
    */
   private List<IUser> getOwnersForWorkbooks(IAuthenticatedUser user, List<WorkbookResult> workbooks)
   {
      // Owner ids are collected into a set, so a user owning several workbooks appears once.
      Set<Integer> userIds = Sets.newHashSet();
      for (WorkbookResult workbook : workbooks)
      {
         userIds.add(workbook.result.getOwnerId());
      }

      // The authenticated user owns all of them, so no lookup is needed.
      if (userIds.size() == 1 && userIds.contains(user.getUserId()))
      {
         return Lists.newArrayList(user.getUser());
      }

      // Otherwise the owners are fetched in one batch.
      return CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUsers(user, userIds));
   }

   /**
    * Get list of Owners for the list of projects.
    */
   private List<IUser> getOwnersForProjects(IAuthenticatedUser user, Collection<IProject> projects)
   {
      // Same shortcut as for workbook owners, applied to project owners.
      Set<Integer> userIds = Sets.newHashSet();
      for (IProject project : projects)
      {
         userIds.add(project.getOwnerId());
      }

      // The authenticated user owns all of them, so no lookup is needed.
      if (userIds.size() == 1 && userIds.contains(user.getUserId()))
      {
         return Lists.newArrayList(user.getUser());
      }

      return CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUsers(user, userIds));
   }

    private Map<Integer, IProject> getContentIdToProjectForWorkbooks(final IAuthenticatedUser user, final List<WorkbookResult> workbooks)
    {
        final IAuthenticatedUser sysUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        // Both paths map workbook id to project. With RefactorProject active the project service
        // builds the map directly; otherwise projects are fetched by legacy parent id and matched
        // back to each workbook.
        if (m_featureActivationService.isFeatureActive("RefactorProject", user.getSiteId()))
        {
            final Set<Integer> workbookIds = Sets.newHashSet();
            for (final WorkbookResult workbook : workbooks)
            {
                workbookIds.add(workbook.result.getId());
            }

            return m_projectService.getContentIdToProjectMap(sysUser, ContentType.WORKBOOK, workbookIds);
        }
        else
        {
            final Set<Integer> projectIds = Sets.newHashSet();
            for (final WorkbookResult workbook : workbooks)
            {
                projectIds.add(((IContentItemWithProjectId)workbook.result).getParentProjectIdLegacy());
            }

            // Get Projects for all workbooks
            final Map<Integer, IProject> projectIdToProjectMap =
                m_projectService.getProjectsForIds(sysUser, projectIds).stream()
                                .collect(Collectors.toMap(ISearchServiceItem::getId, item -> item));


            final Map<Integer, IProject> contentIdToProject = new HashMap<>();
            for (final WorkbookResult workbook : workbooks)
            {
                // A workbook whose project was not returned maps to null, and
                // createWorkbookViewModels then leaves its project unset.
                contentIdToProject.put(
                    workbook.result.getId(), projectIdToProjectMap.get(((IContentItemWithProjectId)workbook.result).getParentProjectIdLegacy()));
            }
            return contentIdToProject;
        }
    }

    private Map<Integer, OwnerReferenceViewModel> createOwnerReferenceViewModels(final List<IUser> projectOwners)
    {
        final Map<Integer, OwnerReferenceViewModel> projectOwnerViewModels = Maps.newHashMap();
        for (final IUser user : projectOwners)
        {
            // Brief reference models are used for project owners, keyed by user id.
            final OwnerReferenceViewModel ownerReferenceViewMoldel = m_viewObjectFactory.createBriefUserViewModel(user);
            projectOwnerViewModels.put(user.getId(), ownerReferenceViewMoldel);
        }
        return projectOwnerViewModels;
    }

    private Map<Integer, UserViewModel> createOwnerViewModels(final List<IUser> owners)
    {
        final Map<Integer, UserViewModel> userViewModels = Maps.newHashMapWithExpectedSize(owners.size());

        for (final IUser user : owners)
        {
            // The fully qualified name is looked up separately for each owner.
            final UserViewModel userViewModel =
                m_viewObjectFactory.createUserViewModel(user, m_userService.getFullyQualifiedName(user.getId()));
            userViewModels.put(user.getId(), userViewModel);
        }

        return userViewModels;
    }

    private List<WorkbookViewModel> createWorkbookViewModels(
        final IAuthenticatedUser user,
        final ISite site,
        final List<WorkbookResult> workbooks,
        final Map<Integer, UserViewModel> workbookOwnerViewModels,
        final Map<Integer, IProject> contentIdToProjectMap,
        final Map<Integer, OwnerReferenceViewModel> projectOwnerViewModels,
        final LanguageCode languageCode)
    {
        final IAuthenticatedUser sysUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        final List<WorkbookViewModel> workbookViewModels = Lists.newArrayListWithCapacity(workbooks.size());
        for (final WorkbookResult workbook : workbooks)
        {
            // The factory builds the base model from the search result; owner and project are set
            // below from the prebuilt maps.
            final WorkbookViewModel workbookViewModel =
                m_workbookViewModelFactory.createBaseWorkbookViewModel(user, site, workbook, languageCode);

            // Set User using UserViewModel retrieved from userId
            workbookViewModel.setOwner(workbookOwnerViewModels.get(workbook.result.getOwnerId()));

            final IProject project = contentIdToProjectMap.get(workbook.result.getId());
            if (project != null)
            {
                // Set Project using ProjectViewModel retrieved from projectId
                final IProject parentProject = m_projectService.getParentProjectForContentItem(sysUser, project);
                final Integer parentProjectId = parentProject != null ? parentProject.getId() : 0;
                final ProjectViewModel projectViewModel =
                    m_viewObjectFactory.createProjectViewModel(project, languageCode, parentProjectId);
                projectViewModel.setOwner(projectOwnerViewModels.get(project.getOwnerId()));

                workbookViewModel.setProject(projectViewModel);
            }

            workbookViewModels.add(workbookViewModel);
        }

        return workbookViewModels;
    }

    private IUser getUser(final IAuthenticatedUser user, final int userId)
    {
        // When the id is the caller's own, the caller's user object is returned with no service
        // call.
        if (user.getUserId() == userId)
        {
            return user.getUser();
        }

        return CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(user, userId));
    }

    private IWorkbook getWorkbook(final IAuthenticatedUser user, final int workbookId)
    {
        // Single lookup by numeric id under the given user; the overload taking a name, URL and
        // project id is further down.
        return m_workbookService.getWorkbook(user, workbookId);
    }

    @Override
    public JAXBElement<IdentityViewModel> searchIdentities(
        IAuthenticatedUser user,
        final String query,
        final boolean showGuest,
        final LanguageCode languageCode)
    {
        // A lone asterisk means match everything and becomes an empty query.
        String clientQuery = query.equals("*") ? "" : query;

        final List<SortOrderClause> sortByFriendlyNameAscending =
            Collections.singletonList(new SortOrderClause("displayName", true));
        FilterParams filterParams = new FilterParams(
            true,
            Lists.newArrayList(new FilterClause(clientQuery)));
        // Until the UserSOLRMigration feature is active, user results are also filtered by the
        // caller's language code.
        if (!m_featureActivationService.isFeatureActive("UserSOLRMigration"))
        {
            filterParams.clauses.add(
                new FilterClause("language", FilterClause.Operator.EQUALS, languageCode.getCode()));
        }

        PageOfItems<IUserSearchResult> userPage;
        PageOfItems<IGroupSearchResult> groupPage;
        int numItemsRemaining;
        // First page of the default client XML size; that size caps both the user list and the
        // group list.
        PagingParams pagingParams = getFirstPageOfDefaultPagingParams();
        JAXBElement<IdentityViewModel> identityViewModel = m_viewObjectFactory.createIdentityRootElement();

        IdentityViewModel.Users identityUserViewModel = new IdentityViewModel.Users();
        IdentityViewModel.Groups identityGroupViewModel = new IdentityViewModel.Groups();
        identityUserViewModel.setMore(false);
        identityGroupViewModel.setMore(false);
        identityViewModel.getValue().setUsers(identityUserViewModel);
        identityViewModel.getValue().setGroups(identityGroupViewModel);

        // The cap is kept apart because pagingParams.maxItems shrinks while paging through users.
        int maxResultUsers = pagingParams.maxItems;

        try
        {
            do
            {
                // get users page matching the query
                userPage =
                    m_userService.getUsers(user, filterParams, sortByFriendlyNameAscending, pagingParams, showGuest);
                // Each hit becomes a simple user model whose name is the fully qualified name
                // built from its domain and system user name.
                for (IUserSearchResult u : userPage.itemsInPage)
                {
                    // build fully qualified user name
                    final String userFullyQualifiedName =
                        m_userService.constructFullyQualifiedName(u.getDomainName(), u.getSystemUserName());

                    SimpleUserViewModel simpleUserViewModel = new SimpleUserViewModel();
                    simpleUserViewModel.setId(u.getId());
                    simpleUserViewModel.setName(userFullyQualifiedName);
                    simpleUserViewModel.setFriendlyName(u.getFriendlyName());

                    // add user view model to list
                    identityUserViewModel.getUser().add(simpleUserViewModel);

                    // check to see if we have the amount we want
                    if (identityUserViewModel.getUser().size() == maxResultUsers)
                    {
                        // The more flag is set from the current service page's moreItems when the
                        // cap is reached.
                        identityUserViewModel.setMore(userPage.moreItems);
                        break;
                    }
                }

                // Example: with a cap of 50 and a first page of 30 users, 20 remain, so the next
                // request asks for 20 items starting at 30.
                numItemsRemaining = maxResultUsers - identityUserViewModel.getUser().size();
                if (numItemsRemaining > 0)
                {
                    if (numItemsRemaining < pagingParams.maxItems)
                    {
                        pagingParams.maxItems = numItemsRemaining;
                    }
                    // The start advances by the number of items actually returned, not by the size
                    // requested.
                    pagingParams.startIndex += userPage.itemsInPage.size();
                }
            }
            while (numItemsRemaining > 0 && userPage.moreItems);
        }
        catch (Exception ex)
        {
            // log it and drop
            m_logger.info("User search exception: " + ex.getMessage());
            // A failure while paging users drops every user collected so far; the group search
            // still runs.
            identityUserViewModel.getUser().clear();
        }

        // search for Groups
        List<SortOrderClause> sortByNameAscending = this.getDefaultSorting();
        // Paging is reset for groups, back to start 0 and the full cap.
        pagingParams.startIndex = 0;
        pagingParams.maxItems = maxResultUsers;
        filterParams = new FilterParams(true, Lists.newArrayList(new FilterClause(clientQuery)));
        try
        {
            do
            {
                groupPage = m_groupService.searchGroups(user, filterParams, sortByNameAscending, pagingParams);
                for (IGroupSearchResult solrGroup : groupPage.itemsInPage)
                {
                    // Each search hit is loaded again as a full group to get its qualified name
                    // and its localized display name.
                    final IGroup group = m_groupService.findGroupById(user, solrGroup.getId());
                    final String groupFullyQualifiedName = group.getFullyQualifiedName();
                    final String localizedGroupName = m_i18nService.getGroupName(group.getName(), languageCode);

                    final GroupViewModel groupViewModel = new GroupViewModel();
                    groupViewModel.setId(group.getId());
                    groupViewModel.setName(groupFullyQualifiedName);
                    groupViewModel.setFriendlyName(localizedGroupName);
                    identityGroupViewModel.getGroup().add(groupViewModel);

                    // check to see if we have the amount we want
                    if (identityGroupViewModel.getGroup().size() == pagingParams.maxItems)
                    {
                        identityGroupViewModel.setMore(groupPage.moreItems);
                        break;
                    }

                }

                pagingParams.startIndex += groupPage.itemsInPage.size();
            }
            while (identityGroupViewModel.getGroup().size() < pagingParams.maxItems && groupPage.moreItems);

            // Success returns here; the later return covers a failed group search, with the group
            // list cleared.
            return identityViewModel;

        }
        catch (Exception ex)
        {
            // log it and drop
            m_logger.info("Group search exception: " + ex.getMessage());
            identityGroupViewModel.getGroup().clear();
        }

        return identityViewModel;
    }

    @Override
    public JAXBElement<IdentityViewModel> lookupGroupsAndUsers(
        IAuthenticatedUser authUser,
        List<String> groupNames,
        List<String> userNames,
        LanguageCode languageCode)
    {
        // User and group names are resolved in the caller's site, each through its own resolver.
        final List<IUser> users =
            CheckedExceptionHandler.wrapUserVisibilityException(
                () -> m_userService.resolveAndGetUserIdentitiesForDesktopClient(authUser, userNames, authUser.getSiteId())
            );
        final List<IGroup> groups =
            CheckedExceptionHandler.wrapUserVisibilityException(
                () -> m_groupService.resolveAndGetGroupIdentities(authUser, groupNames, authUser.getSiteId())
            );
        return m_viewObjectFactory.createGroupsAndUsersIdentities(users, groups, languageCode);

    }

    @Override
    public JAXBElement<SiteViewModelList> listSites(
        final IAuthenticatedUser user,
        final LanguageCode languageCode)
    {
        // Sites are those the caller can see, in the sorted set's order.
        final SortedSet<ISite> sites =
            m_siteService.getSitesForUser(user);
        return m_viewObjectFactory.createSites(sites, languageCode);
    }

    @Override
    public JAXBElement<SiteViewModel> findSiteByLuid(final String siteLuid, final LanguageCode languageCode)
    {
        try
        {
            ISite site = m_siteService.getSiteByLuid(siteLuid);
            return m_viewObjectFactory.createSite(site, languageCode);
        }
        catch (NotFoundException notFoundException)
        {
            // A missing LUID becomes a 404 carrying the same message.
            throw new Return404Exception(notFoundException.getMessage());
        }
    }

    @Override
    public JAXBElement<ViewViewModel> getViewByLuid(
        IAuthenticatedUser user,
        String viewLuid)
    {
        try
        {
            final IView view = m_workbookService.getViewByLuid(user, viewLuid);
            final ISite site = m_siteService.getSite(user);
            // Personal attributes are off here, so the view model carries no owner details.
            final ViewViewModel viewModelForView = createViewViewModel(user, site, view, false);
            return m_viewObjectFactory.createViewElement(viewModelForView);
        }

        catch (Exception e)
        {
            // Every failure, including permission errors, is reported as VIEW_NOT_FOUND with the
            // underlying message.
            throw new NotFoundException(CommonErrorCode.VIEW_NOT_FOUND, e.getMessage());
        }
    }

    @Override
    public JAXBElement<DomainViewModelList> listDomains(
        IAuthenticatedUser user)
    {
        // Domain listing and editing are delegated to the shared domain service.
        List<IDomain> domains = m_sharedDomainService.listDomains(user);
        return m_viewObjectFactory.createDomains(domains);
    }

    @Override
    public JAXBElement<DomainViewModel> editDomain(
        IAuthenticatedUser user,
        int domainId,
        String domainName,
        String domainShortname)
    {
        IDomain domain = m_sharedDomainService.editDomain(user, domainId, domainName, domainShortname);
        return m_viewObjectFactory.createDomain(domain);
    }

    @Override
    public JAXBElement<SiteViewModel> createSite(
        IAuthenticatedUser user,
        SiteParams siteParams,
        SiteAdminSiteParams siteAdminParams,
        LanguageCode languageCode)
    {
        // Site creation uses both parameter sets in one call, and the created site is returned as
        // a view model.
        ISite createdSite = m_siteManagementService.createSite(user, siteParams, siteAdminParams);
        return m_viewObjectFactory.createSite(createdSite, languageCode);
    }

    @Override
    public JAXBElement<SiteViewModel> updateSite(
        final IAuthenticatedUser user,
        final String existingSiteNamespace,
        final String siteName,
        final String urlNamespace,
        final Integer userQuota,
        final Boolean siteAdminCanAddUsers,
        final Long storageQuota,
        final Boolean metricsEnabled,
        final Boolean webZoneContentEnabled,
        final Boolean cacheWarmupEnabled,
        final String customReplyToEmail,
        final String customEmailFooter,
        final Boolean allowSubscriptions,
        final Boolean enableWebAuthoring,
        final String statusName,
        final Boolean versionHistoryEnabled,
        final Boolean isSubscribeOthersEnabled,
        final Boolean allowSubscriptionAttachments,
        final LanguageCode languageCode,
        final Boolean isGuestAccessEnabled,
        final Boolean isDataAlertsEnabled,
        final ExtractEncryptionMode extractEncryptionMode,
        final SiteMaterializedViewsMode materializedViewsMode,
        final Boolean webExtractionEnabled,
        final Boolean isRunNowEnabled,
        final Boolean isNotifySiteAdminsOnThrottleEnabled,
        final TimeZoneSetting timeZoneSetting)
    {
        // Get the site to update
        ISite siteToUpdate = m_siteService.getSiteByUrlNamespace(existingSiteNamespace);

        // Call the site availability service; if statusName is non-null, do an update
        if (statusName != null)
        {
            final ISite.Status status;
            // Status names match case-insensitively, and only active and suspended are accepted.
            if (statusName.equalsIgnoreCase(ISite.Status.active.toString()))
            {
                status = ISite.Status.active;
            }
            else if (statusName.equalsIgnoreCase(ISite.Status.suspended.toString()))
            {
                status = ISite.Status.suspended;
            }
            else
            {
                throw new InvalidParameterException(
                    VizportalErrorCode.NOT_A_SUPPORTED_SITE_STATUS,
                    statusName + " is not an allowed status.");
            }

            // Availability is updated first, in its own call, before the other site parameters are
            // written.
            m_siteService.updateSiteAvailability(user, siteToUpdate.getId(), status);
        }

        // Null arguments keep the site's current values; see completeUpdateSiteParams.
        SiteParams siteParams =
            completeUpdateSiteParams(
                siteToUpdate,
                siteName,
                urlNamespace,
                userQuota,
                siteAdminCanAddUsers,
                storageQuota,
                metricsEnabled,
                webZoneContentEnabled,
                cacheWarmupEnabled,
                customReplyToEmail,
                customEmailFooter,
                enableWebAuthoring,
                versionHistoryEnabled,
                isGuestAccessEnabled,
                extractEncryptionMode,
                webExtractionEnabled,
                isRunNowEnabled);

        // update the site with edited site params
        siteToUpdate =
            m_siteManagementService.updateSite(
                user,
                siteToUpdate.getId(),
                siteParams,
                false,
                null);

        // Site-admin settings are rebuilt from the updated site, so settings not in the request
        // are written back as they are. The subscription, data alert, web extraction, Run Now,
        // throttle notification, time zone and materialized view values come from the request,
        // even when null.
        SiteAdminSiteParams siteAdminParams =
            new SiteAdminSiteParams(
                siteToUpdate.isRefreshTokenEnabled(),
                siteToUpdate.isNotificationEnabled(),
                siteToUpdate.isVizRecommendationsEnabled(),
                siteToUpdate.isVizRecUsernameVisibilityEnabled(),
                siteToUpdate.isSupportAccessEnabled(),
                siteToUpdate.getAllowLiveQuerySync(),
                siteToUpdate.isSheetImageEnabled(),
                siteToUpdate.isSiteInviteEmailEnabled(),
                siteToUpdate.isMobileBiometricsEnabled(),
                siteToUpdate.getExtractEncryptionMode(),
                siteToUpdate.getStartPageUri(),
                m_siteSettingsService.isPersonalSpaceEnabled(user),
                siteToUpdate.isNamedSharingEnabled(),
                siteToUpdate.isAlternativeFederationEngineEnabled(),
                m_siteSettingsService.getPersonalSpaceStorageQuota(user),
                siteToUpdate.isDerivedPermissionsEnabled(),
                m_siteSettingsService.getUserVisibility(user),
                m_siteSettingsService.isRequestAccessEnabled(user),
                allowSubscriptions,
                isSubscribeOthersEnabled,
                allowSubscriptionAttachments,
                null,
                isDataAlertsEnabled,
                siteToUpdate.isCommentingEnabled(),
                siteToUpdate.isCommentingMentionsEnabled(),
                m_siteSettingsService.getAskDataMode(siteToUpdate.getId()),
                webExtractionEnabled,
                isRunNowEnabled,
                null,
                null,
                isNotifySiteAdminsOnThrottleEnabled,
                siteToUpdate.getSiteSettings().isCatalogObfuscationEnabled(),
                siteToUpdate.getSiteSettings().isFlowAutoSaveEnabled(),
                siteToUpdate.getSiteSettings().isEinsteinInFlowEnabled(),
                timeZoneSetting,
                false,
                siteToUpdate.getSiteSettings().getTagLimit(),
                materializedViewsMode,
                siteToUpdate.getSiteSettings().isExplainDataEnabled(),
                siteToUpdate.getSiteSettings().isLinkedTaskSchedulingEnabled(),
                siteToUpdate.getSiteSettings().isLinkedTaskRunNowEnabled(),
                new FlowOutputSubscriptionSettings(
                    siteToUpdate.getSiteSettings().isFlowOutputSubscriptionsEnabled(),
                    siteToUpdate.getSiteSettings().isFlowOutputSubscriptionsDataInEmailBodyEnabled(),
                    siteToUpdate.getSiteSettings().isFlowOutputSubscriptionsDataAsEmailAttachmentEnabled()),
                siteToUpdate.getSiteSettings().isDqwSubscriptionsEnabled(),
                siteToUpdate.getSiteSettings().isFlowParametersEnabled(),
                siteToUpdate.getSiteSettings().isFlowParametersAnyTypeEnabled(),
                siteToUpdate.getSiteSettings().getAdminInsightsPublishFrequency().getId());

        // The site-admin settings are written in a second call after the main site update.
        m_siteSettingsService.updateSiteSettingsForSiteAdmin(
            user,
            siteToUpdate.getId(),
            siteAdminParams);

        return m_viewObjectFactory.createSite(siteToUpdate, languageCode);
    }

    private SiteParams completeUpdateSiteParams(ISite site, String siteName, String urlNamespace,
            Integer userQuota, Boolean siteAdminCanAddUsers, Long storageQuota,
            Boolean metricsEnabled, Boolean webZoneContentEnabled,
            Boolean cacheWarmupEnabled, String customReplyToEmail,
            String customEmailFooter, Boolean enableWebAuthoring,
            Boolean versionHistoryEnabled,
            Boolean isGuestAccessEnabled, ExtractEncryptionMode extractEncryptionMode, Boolean webExtractionEnabled,
            Boolean isRunNowEnabled)
    {
        // Each null argument is replaced by the site's current value before the parameters are
        // built.
        if (siteName == null) {
            siteName = site.getName();
        }
        if (urlNamespace == null) {
            urlNamespace = site.getUrlNamespace();
        }
        // A null siteAdminCanAddUsers defaults to whether the site's content admin mode is
        // CONTENT_AND_USERS.
        if (siteAdminCanAddUsers == null) {
            siteAdminCanAddUsers = site.getContentAdminMode() == ISite.ContentAdminMode.CONTENT_AND_USERS;
        }
        // 0 clears the user quota. A null quota keeps the current one only when site admins can
        // add users; otherwise it stays null, so e.g. null with admins unable to add users sends
        // no user quota.
        if (REMOVE_USER_QUOTA.equals(userQuota)) {
            userQuota = null;
        } else if (userQuota == null && siteAdminCanAddUsers) {
            userQuota = site.getUserQuota();
        }
        // 0L clears the storage quota and null keeps the current one; any other value replaces it.
        if (REMOVE_STORAGE_QUOTA.equals(storageQuota)) {
            storageQuota = null;
        } else if (storageQuota == null) {
            storageQuota = site.getStorageQuota();
        }
        if (metricsEnabled == null) {
            metricsEnabled = site.isMetricsEnabled();
        }
        if (cacheWarmupEnabled == null) {
            cacheWarmupEnabled = site.isCacheWarmupEnabled();
        }
        if (customReplyToEmail == null) {
            customReplyToEmail = site.getCustomReplyToEmail();
        }
        if (customEmailFooter == null) {
            customEmailFooter = site.getCustomEmailFooter();
        }
        if (enableWebAuthoring == null) {
            enableWebAuthoring = site.isAuthoringEnabled();
        }
        if (versionHistoryEnabled == null) {
            // The debug message is built only when debug logging is enabled.
            if (m_logger.isDebugEnabled()) {
                m_logger.debug("isVersionHistoryEnabled param was not sent, setting site param to " + site.isVersionHistoryEnabled() + " for site: " + siteName);
            }

            versionHistoryEnabled = site.isVersionHistoryEnabled();
        }
        if (isGuestAccessEnabled == null) {
            isGuestAccessEnabled = site.isGuestAccessEnabled();
        }
        if (webExtractionEnabled == null)
        {
            webExtractionEnabled = site.isWebExtractionEnabled();
        }
        if (isRunNowEnabled == null)
        {
            isRunNowEnabled = site.isRunNowEnabled();
        }
        // webZoneContentEnabled and extractEncryptionMode are passed as given, even when null,
        // while the content version limit always comes from the site.
        return new SiteParams.SiteParametersBuilder()
                .withSiteName(siteName)
                .withUrlNamespace(urlNamespace)
                .withUserQuota(userQuota)
                .withSiteAdminsCanAddUsers(siteAdminCanAddUsers)
                .withStorageQuota(storageQuota)
                .withMetricsEnabled(metricsEnabled)
                .withWebZoneContentEnabled(webZoneContentEnabled)
                .withCacheWarmupEnabled(cacheWarmupEnabled)
                .withCustomReplyToEmail(customReplyToEmail)
                .withCustomEmailFooter(customEmailFooter)
                .withWebAuthoringEnabled(enableWebAuthoring)
                .withRevisionHistoryEnabled(versionHistoryEnabled)
                .withContentVersionLimit(site.getContentVersionLimit())
                .withGuestAccessEnabled(isGuestAccessEnabled)
                .withExtractEncryptionMode(extractEncryptionMode)
                .withWebExtractionEnabled(webExtractionEnabled)
                .withRunNowEnabled(isRunNowEnabled)
                .build();
    }

    @Override
    public int deleteSite(final IAuthenticatedUser user, final String siteName)
    {
        // The site is resolved by name before the job starts; the site the caller is signed into
        // cannot be deleted.
        final int siteId = m_siteService.getSiteByName(siteName).getId();
        if (siteId == user.getSiteId())
        {
            throw new ForbiddenOperationException(VizportalErrorCode.CANNOT_DELETE_SITE_LOGGED_INTO,
                    "Cannot delete the site that the user is logged into.");
        }

        // Deletion runs as an async job whose id is returned at once, with progress reported
        // through the job handler.
        final int jobId = m_asyncJobService.start(user, new IAsyncWorker()
        {
            @Override
            public void execute(final IJobProgressHandler jobProgress) throws Exception
            {
                try
                {
                    m_siteManagementService.deleteSite(user, siteId, jobProgress::setProgress);
                    jobProgress.addNote("Finished deleting site '" + siteName + "'.");
                }
                catch (final Exception e)
                {
                    // A failure is written to the job notes and detailed status, logged with the
                    // site id, and rethrown to the job runner.
                    jobProgress.addNote("Error deleting site '" + siteName + "'. " + e.getMessage());
                    m_logger.error("Site deletion of site " + siteId + " failed.", e);
                    jobProgress.setDetailedStatus("Error deleting site '" + siteName + "'. " + e.getMessage());
                    throw e;
                }
            }

            @Override
            public IAsyncJob.Type getType()
            {
                return IAsyncJob.Type.DELETE_SITES;
            }
        });
        return jobId;
    }


    @Override
    public JAXBElement<ProjectViewModel> createProject(IAuthenticatedUser user, String name, String parentPath, String description, LanguageCode languageCode)
    {
        Integer parentID = null;
        // Without a parent path, the parent id passed to createProject stays null.
        if (parentPath != null)
        {
            parentID = m_projectRetriever.getProjectIdByPath(user, parentPath);
        }
        IProject createdProject = m_projectService.createProject(user, name, description, false, false, parentID);
        IProject parentProject = m_projectService.getParentProjectForContentItem(user, createdProject);
        Integer parentProjectId = parentProject != null ? parentProject.getId() : 0;
        return m_viewObjectFactory.createProjectRootElement(m_viewObjectFactory.createProjectViewModel(createdProject, languageCode, parentProjectId));
    }

    @Override
    public JAXBElement<GroupViewModel> createGroup(IAuthenticatedUser user, String name, LanguageCode languageCode, String siteRoleString)
    {
        // A site role turns on license granting at login; with no role, neither a role nor a
        // license mode is set on the new local group.
        SiteRole siteRole = ((siteRoleString == null)
                ? null
                : ClientAppUtils.fromSiteRoleName(siteRoleString));
        GrantLicenseMode grantLicenseMode = (siteRole == null ? null : GrantLicenseMode.ON_LOGIN);
        IGroup createdGroup = m_userManagementService.createLocalGroup(user, name, siteRole, grantLicenseMode);
        return m_viewObjectFactory.createGroup(createdGroup, languageCode);
    }

    @Override
    public JAXBElement<ProjectViewModel> publishSamples(IAuthenticatedUser user, String name, String parentProjectPath, LanguageCode languageCode) throws Exception
    {
        // The target project is resolved from the name and parent path, and the samples are
        // published into it.
        int projectId = m_projectRetriever.getNestedProjectID(user, name, parentProjectPath);
        IProject samplesProject = m_samplesService.publishSamples(user, projectId);
        IProject parentProject = m_projectService.getParentProjectForContentItem(user, samplesProject);
        Integer parentProjectId = parentProject != null ? parentProject.getId() : 0;
        return m_viewObjectFactory.createProjectRootElement(m_viewObjectFactory.createProjectViewModel(samplesProject, languageCode, parentProjectId));
    }

    @Override
    public void deleteGroup(IAuthenticatedUser user, String name)
    {
        // The group is resolved by name in the caller's site and then deleted by id.
        IGroup group = CheckedExceptionHandler.wrapUserVisibilityException(
                () -> m_groupService.lookupByName(user, name, user.getSiteId()));
        m_userManagementService.deleteGroup(user, group.getId());
    }

    @Deprecated
    @Override
    public void deleteTopLevelProject(IAuthenticatedUser user, String name)
    {
        // Only a top-level project with that name is considered.
        IProject project = m_projectService.getTopLevelProjectByName(user, name);
        m_projectService.deleteProject(user, project.getId(), null);
    }

    @Override
    public void deleteProject(IAuthenticatedUser user, String name, String parentPath)
    {
        // The project is resolved by name under the parent path and deleted by id.
        int projectId = m_projectRetriever.getNestedProjectID(user, name, parentPath);
        m_projectService.deleteProject(user, projectId, null);
    }

    @Override
    public void deleteDatasource(IAuthenticatedUser user, String name, String projectName, String parentPath)
    {
        int projectId = m_projectRetriever.getNestedProjectID(user, projectName, parentPath);
        // The data source is found by project id and name, so a same-named data source in another
        // project is left alone.
        IDatasource datasource = m_datasourceService.getDatasourceByProjectIdAndName(user, projectId, name);
        m_datasourceService.deleteDatasource(user, datasource.getId());
    }

    @Override
    public void deleteWorkbook(IAuthenticatedUser user, String name, String projectName, String parentPath)
    {
        int project = m_projectRetriever.getNestedProjectID(user, projectName, parentPath);
        // The workbook is found by project and name, then deleted by id.
        IWorkbook workbook = m_workbookService.getWorkbook(user, Integer.valueOf(project), name);
        m_workbookService.deleteWorkbook(user, workbook.getId());
    }

    @Override
    public void updateBooleanServerSetting(IAuthenticatedUser user, String name, boolean value)
    {
        // Only three settings may be changed here; an unknown name, or any other setting, gets a
        // 404 naming it.
        GlobalSetting.Setting globalSetting = GlobalSetting.Setting.fromString(name);
        List<GlobalSetting.Setting> modifiableSettings = Lists.newArrayList(GlobalSetting.Setting.REMEMBER_PASSWORDS_FOREVER,
                GlobalSetting.Setting.ALLOW_SCHEDULING, GlobalSetting.Setting.EMBEDDED_CREDENTIALS);
        if ((globalSetting == null) || !modifiableSettings.contains(globalSetting))
        {
            throw new Return404Exception("Unknown setting: " + name);
        }

        m_globalSettingService.setBoolean(user, globalSetting, value);
    }

    @Override
    public MessageWithDetails addUsersToGroup(IAuthenticatedUser user, String groupName,
            boolean allUsersValid, File users) throws Exception
    {
        // Same CSV flow as removal, with add set to true.
        return updateUsersGroupMembership(user, groupName, allUsersValid, users, true);
    }

    @Override
    public MessageWithDetails removeUsersFromGroup(IAuthenticatedUser user, String groupName,
            boolean allUsersValid, File users) throws Exception
    {
        return updateUsersGroupMembership(user, groupName, allUsersValid, users, false);
    }

    @Override
    public MessageWithDetails deleteUsers(IAuthenticatedUser user, File usersCSVFile, LanguageCode languageCode)
            throws Exception
    {
        // The user management service reads the CSV and does the deletion; only its result is
        // turned into text here.
        DeleteUsersFromCsvResult deleteResult = m_userManagementService.deleteUsersFromCsv(user, usersCSVFile);
        return getMessageWtihDetailsFromDeleteUsersFromCsvResult(deleteResult);
    }

    @Override
    public MessageWithDetails deleteSystemUsers(IAuthenticatedUser user, File usersCSVFile, LanguageCode languageCode)
            throws Exception
    {
        DeleteUsersFromCsvResult deleteResult =
                m_userManagementService.deleteSystemUsersFromCsv(user, usersCSVFile);
        return getMessageWtihDetailsFromDeleteUsersFromCsvResult(deleteResult);
    }

    private MessageWithDetails getMessageWtihDetailsFromDeleteUsersFromCsvResult(
            DeleteUsersFromCsvResult deleteResult)
    {
        // The message counts deleted users, and detail lines follow in a fixed order: unknown
        // users, content owners left unlicensed, content owners blocked by the All Users group
        // setting, then internal errors.
        String message = String.format("Deleted %d user(s)", deleteResult.deletedUsers);
        List<String> details = new ArrayList<>();
        for (String username : deleteResult.unknownUsers)
        {
            details.add(String.format("'%s' does not exist", username));
        }
        for (String username : deleteResult.contentOwningUsers)
        {
            details.add(String.format("'%s' unlicensed rather than deleted because they own content", username));
        }
        for (String username : deleteResult.contentOwningUsersWithAllUsersSetToLUL)
        {
            details.add(String.format("Unable to remove user '%s'. To remove, disable Grant Site Role at Sign In in the group All Users and try again.", username));
        }
        for (String username : deleteResult.errorUsers)
        {
            details.add(String.format("'%s' could not be deleted because of an internal error", username));
        }

        return new MessageWithDetails(message, details);
    }

    private MessageWithDetails updateUsersGroupMembership(IAuthenticatedUser user, String groupName,
            boolean allUsersValid, File users, boolean add) throws Exception
    {
        // Reads a comma-separated file with double-quote quoting and backspace as the escape
        // character.
        CSVReader reader = new CSVReader(FileUtil.newUTF8FileReader(users), ',', '"', '\b');
        List<String> userList = Lists.newLinkedList();
        try
        {
            String[] nextLine = reader.readNext();
            while (nextLine != null)
            {
                // Only the first column of each row is used, lower-cased so it matches the
                // lower-cased forms extractValidUsers removes.
                userList.add(nextLine[0].toLowerCase());
                nextLine = reader.readNext();
            }
        }
        finally
        {
            // The reader is closed even when reading fails.
            reader.close();
        }

        // Process the users in batches of USER_BATCH_SIZE.
        final int USER_BATCH_SIZE = 25000;
        // E.g. 60,000 rows make batches of 25,000, 25,000 and 10,000; duplicates within a batch
        // collapse when it is turned into a set.
        List<List<String>> chunkedUserList = Lists.partition(userList, USER_BATCH_SIZE);

        List<String> details = new ArrayList<>();
        int totalValidUsers = 0;
        for (List<String> chunk : chunkedUserList)
        {
            Set<String> userSet = Sets.newHashSet(chunk);

            Set<Integer> validUsers = extractValidUsers(user, userSet, user.getSiteId());
            // A batch with no valid user ends the request with a 404, and memberships from earlier
            // batches stay applied.
            if (validUsers.isEmpty())
            {
                throw new Return404Exception("File does not contain any valid usernames");
            }
            // Users that passed validation have already been removed from 'userSet' by
            // extractValidUsers, so whatever is left is unknown.
            if (allUsersValid && !userSet.isEmpty())
            {
                // With allUsersValid, any name left over in a batch aborts before that batch's
                // membership update.
                StringBuilder error = new StringBuilder(String.format("File contains %d unknown user(s)", userSet.size()));
                for (String username : userSet)
                {
                    error.append('\n').append(String.format("'%s' does not exist", username));
                }
                throw new Return404Exception(error.toString());
            }

            // The group is resolved by name for each batch.
            IGroup group = m_groupService.lookupByName(user, groupName, user.getSiteId());
            if (add)
            {
                m_userManagementService.updateUsersGroupMembership(user, validUsers,
                        Sets.newHashSet(group.getId()), new HashSet<Integer>());
            }
            else
            {
                m_userManagementService.updateUsersGroupMembership(user, validUsers, new HashSet<Integer>(),
                        Sets.newHashSet(group.getId()));
            }

            totalValidUsers += validUsers.size();

            // Leftover names that did not abort the request become detail lines.
            for (String username : userSet)
            {
                details.add(String.format("'%s' does not exist", username));
            }
        }

        String message;
        if (add)
        {
            message = String.format("Added %d user(s) to group %s", totalValidUsers, groupName);
        }
        else
        {
            message = String.format("Removed %d user(s) from group %s", totalValidUsers, groupName);
        }
        return new MessageWithDetails(message, details);
    }

    // Checks for the existence of valid user ids given a list of usernames
    // Note: This function modifies the user list by removing the items that have been validated
    // such that at the end of this call, we have userList which owns users that were not validated.
    private Set<Integer> extractValidUsers(IAuthenticatedUser authUser, Set<String> userList,
            int siteId)
    {
        Set<Integer> ids = Sets.newHashSet();
        List<IUser> users = CheckedExceptionHandler.wrapUserVisibilityException(
                () -> m_userService.resolveAndGetUserIdentities(authUser, userList, siteId));
        for (IUser user : users)
        {
            ids.add(user.getId());
            // Each resolved user removes its bare name, its domain-backslash-name form and its
            // name-at-domain form, all lower-case, so any of the three spellings in the file
            // counts as matched. E.g. a row alice@corp is removed when user alice of domain corp
            // resolves.
            userList.remove(user.getSystemUser().getName().toLowerCase());
            userList.remove(user.getSystemUser().getDomain().getName().toLowerCase() + "\\"
                    + user.getSystemUser().getName().toLowerCase());
            userList.remove(user.getSystemUser().getName().toLowerCase() + "@"
                    + user.getSystemUser().getDomain().getName().toLowerCase());
        }

        return ids;
    }

    @Override
    public int runSchedule(IAuthenticatedUser user, String scheduleName)
    {
        // Run Now must be enabled on the caller's site before the named schedule is run.
        if (!m_siteSettingsService.isRunNowEnabledOnSite(user))
        {
            throw new ForbiddenOperationException(SiteErrorCode.SITE_RUN_NOW_DISABLED,
                    "This site has been configured to disable Run Now jobs."
                            + "Please reach out to your Sever Administrator for more information.");
        }
        return m_schedulingService.runSchedule(user, scheduleName);
    }

    @Override
    public void runEnqueueThumbnailsUpgradeJob(IAuthenticatedUser user, LanguageCode languageCode)
    {
        // Only system admins may queue the job, and the refusal text is localized.
        if (!user.isSystemAdmin())
        {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    m_localizedStrings.get("errors.xmlapi.forbidden",
                            languageCode));
        }
        // The job is queued with default parameters for its type.
        BackgroundJobParams.Builder builder = BackgroundJobParams.builder(
                BackgroundJobType.EnqueueThumbnailsUpgrade);
        m_backgroundJobService.queueJob(builder.build());
    }

    @Override
    public int stopEnqueueThumbnailsUpgradeJob(IAuthenticatedUser user, LanguageCode languageCode)
            throws Exception
    {
        if (!user.isSystemAdmin())
        {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    m_localizedStrings.get("errors.xmlapi.forbidden",
                            languageCode));
        }

        // Cancels every job of both thumbnail job types that has not completed and returns how
        // many cancel calls were made; e.g. one pending enqueue job and three upgrade jobs return
        // 4.
        int cancelledJobs = 0;

        List<IBackgroundJob> pendingEnqueueThumbnailsUpgradeJobs = m_backgroundJobService.findNotCompletedJobsByType(
                Collections.singletonList(BackgroundJobType.EnqueueThumbnailsUpgrade.getJobType()));
        for (IBackgroundJob job : pendingEnqueueThumbnailsUpgradeJobs)
        {
            m_backgroundJobService.cancelJobById(user, job.getId(), "Cancelled Thumbnails Upgrade process", false, null, false, false, false);
            cancelledJobs++;
        }

        List<IBackgroundJob> pendingUpgradeThumbnailsJobs = m_backgroundJobService.findNotCompletedJobsByType(
                Collections.singletonList(BackgroundJobType.UpgradeThumbnails.getJobType()));
        for (IBackgroundJob job : pendingUpgradeThumbnailsJobs)
        {
            m_backgroundJobService.cancelJobById(user, job.getId(), "Cancelled Thumbnails Upgrade process", false, null, false, false, false);
            cancelledJobs++;
        }

        return cancelledJobs;
    }

    @Override
    public JAXBElement<JobStatusViewModel> refreshDatasource(IAuthenticatedUser user, String datasourceName,
            String projectName, String parentProjectPath, boolean incremental, String materializedCalcOption)
    {
        // Same Run Now guard as runSchedule.
        if (!m_siteSettingsService.isRunNowEnabledOnSite(user)) {
            throw new ForbiddenOperationException(SiteErrorCode.SITE_RUN_NOW_DISABLED,
                                                  "This site has been configured to disable Run Now jobs."
                                                  + "Please reach out to your Sever Administrator for more information.");
        }

        int projectId = m_projectRetriever.getNestedProjectID(user, projectName, parentProjectPath);
        IDatasource datasource = m_datasourceService.getDatasourceByProjectIdAndName(user, projectId, datasourceName);

        // get list of connections
        List dataConnections = m_datasourceService
                .getDataConnectionsForDatasource(user, datasource.getId());

        // The incremental flag, the data source and its connections together decide the task type
        // through ClientAppUtils.
        ITask.TaskType taskType = ClientAppUtils.getExtractTaskType(incremental, datasource, dataConnections);
        ITask.TargetType targetType = ITask.TargetType.Datasource;

        // The data source service must allow this extract operation for the chosen task type.
        if (!m_datasourceService.isExtractOperationAllowed(user, datasource.getId(), taskType)) {
            throw new InvalidParameterException(VizportalErrorCode.EXTRACT_OPERATION_NOT_ALLOWED,
                    "This refresh extracts operation is not allowed for datasource " + datasourceName);
        }

        // Job is not started if a job for the same extract is already queued.
        IBackgroundJob job = m_schedulingService.runExtractTask(user, taskType, targetType,
                datasource.getId(),
                datasourceName, user.getSiteId(), null,
                materializedCalcOption);
        // A null job is reported as a duplicate of one already queued.
        if (job == null) {
            throw new ForbiddenOperationException(VizportalErrorCode.EXTRACT_OPERATION_ALREADY_QUEUED,
                    String.format("Refresh job '%s' is already queued. Not queuing a duplicate.", datasourceName));
        }

        return m_viewObjectFactory.createJobStatusViewModel(job);
    }

    @Override
    public JAXBElement<JobStatusViewModel> refreshWorkbook(IAuthenticatedUser user,
            String workbookName,
            String workbookUrl,
            String projectName,
            String parentProjectPath,
            boolean incremental,
            String materializedCalcOption)
    {
        if (!m_siteSettingsService.isRunNowEnabledOnSite(user)) {
            throw new ForbiddenOperationException(SiteErrorCode.SITE_RUN_NOW_DISABLED,
                                                  "This site has been configured to disable Run Now jobs."
                                                  + "Please reach out to your Sever Administrator for more information.");
        }

        Integer projectId;
        // Permission errors pass through unchanged; any other failure to resolve the project
        // becomes PROJECT_NOT_FOUND, carrying the exception's class and message.
        try {
            projectId = m_projectRetriever.getNestedProjectID(user, projectName, parentProjectPath);
        }
        catch (PermissionDeniedException pde) {
            throw pde;
        }
        catch (Exception ex) {
            throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND,
                    "Exception thrown finding project `" + projectName + "`:" + ex.getClass().toGenericString() + ", "
                            + ex.getMessage());
        }

        IWorkbook workbook;
        // A name is looked up within the project; without a name, the URL is used and the project
        // id plays no part.
        if (workbookName != null) {
            workbook = m_workbookService.getWorkbook(user, projectId, workbookName);
        }
        else {
            workbook = m_workbookService.getWorkbook(user, workbookUrl);
        }

        String name = workbook.getName();

        // incremental selects IncrementExtractTask; otherwise a full RefreshExtractTask runs.
        ITask.TaskType taskType = incremental ? ITask.TaskType.IncrementExtractTask
                : ITask.TaskType.RefreshExtractTask;
        ITask.TargetType targetType = ITask.TargetType.Workbook;

        if (!m_workbookService.isExtractOperationAllowed(user, workbook.getId(), taskType)) {
            throw new InvalidParameterException(VizportalErrorCode.EXTRACT_OPERATION_NOT_ALLOWED,
                    "This refresh extracts operation is not allowed for workbook " + name);
        }

        // Job is not started if a job for the same extract is already queued.
        IBackgroundJob job = m_schedulingService.runExtractTask(user, taskType, targetType, workbook.getId(), name,
                user.getSiteId(), null, materializedCalcOption);

        if (job == null) {
            throw new ForbiddenOperationException(VizportalErrorCode.EXTRACT_OPERATION_ALREADY_QUEUED,
                    String.format("Refresh job '%s' is already queued. Not queuing a duplicate.", name));
        }

        return m_viewObjectFactory.createJobStatusViewModel(job);
    }

    @Override
    public void reencryptSiteExtracts(IAuthenticatedUser user, String siteName)
    {
        // Extract encryption actions for a named site are delegated without checks here.
        m_extractEncryptionApiService.reencryptSiteExtracts(user, siteName);
    }

    @Override
    public void encryptSiteExtracts(IAuthenticatedUser user, String siteName)
    {
        m_extractEncryptionApiService.encryptSiteExtracts(user, siteName);
    }

    @Override
    public void decryptSiteExtracts(IAuthenticatedUser user, String siteName)
    {
        m_extractEncryptionApiService.decryptSiteExtracts(user, siteName);
    }

    @Override
    public JAXBElement<JobStatusViewModel> monitorJob(IAuthenticatedUser user, int jobId, String jobLuid,
                                                       String jobType)
    {
        // If the job is a background job, handle it this way.
        if ("background_job".equalsIgnoreCase(jobType)) {
            IBackgroundJob backgroundJob = m_backgroundJobService.findById(user, jobId);
            return m_viewObjectFactory.createJobStatusViewModel(backgroundJob);
        }

        // If LUID was passed, use that instead
        if (StringUtils.isNotBlank(jobLuid)) {
            // A non-blank LUID is used instead of the numeric id for async jobs.
            return m_viewObjectFactory.createJobStatusViewModel(m_asyncJobService.findByLuid(user, jobLuid), true);
        }

        // Without a LUID, the async job is found by its numeric id.
        return m_viewObjectFactory.createJobStatusViewModel(m_asyncJobService.findById(user, jobId), false);
    }

    @Override
    public int syncActiveDirectoryGroup(IAuthenticatedUser user, String groupName, String siteRoleString,
            boolean overwriteSiteRole, Boolean systemAdmin, String grantLicenseModeName)
    {
        // The caller's right to sync is checked first, with the requested systemAdmin flag taken
        // into account.
        m_userManagementService.verifyCanSyncActiveDirectoryGroup(user, systemAdmin, "sync AD group");

        // The group name is expanded to a fully qualified name for a known domain before the
        // directory search.
        final ILdapGroup ldapGroup = m_ldapSearchService
                .findGroup(m_userManagementService.constructFQDNForKnownDomain(groupName));
        if (ldapGroup == null) {
            throw new NotFoundException(CommonErrorCode.AD_GROUP_NOT_FOUND,
                    String.format("Active Directory group '%s' is not found", groupName));
        }
        IGroup retrievedGroup = m_groupService.findGroupByNameAndDomain(user, ldapGroup.getName(),
                ldapGroup.getDomain());

        // A group not yet on the site is imported, while an existing one is synced.
        final boolean toImport = retrievedGroup == null;

        final UserRole userRole = ClientXmlAppUtils.getUserRoleFromParams(siteRoleString, systemAdmin);

        // In addition to site role we can also set the admin setting from the
        // params
        if (userRole.siteRole == null && userRole.systemAdmin == null) {
            // With neither a role nor an admin flag given, a new group starts as UNLICENSED and an
            // existing one keeps its current minimum site role.
            if (toImport) {
                userRole.siteRole = SiteRole.UNLICENSED;
            }
            else {
                userRole.siteRole = retrievedGroup.getMinimumSiteRole();
            }
        }

        final GrantLicenseMode grantLicenseMode;

        // If the group is new, the license mode defaults to On Sync.
        // Otherwise it defaults to what it was set to previously.
        if (toImport && GrantLicenseMode.fromString(grantLicenseModeName) == null) {
            grantLicenseMode = GrantLicenseMode.ON_SYNC;
        }
        else {
            grantLicenseMode = (GrantLicenseMode.fromString(grantLicenseModeName) == null)
                    ? retrievedGroup.getGrantLicenseMode()
                    : GrantLicenseMode.fromString(grantLicenseModeName);
        }
        // The combination of ON_LOGIN and UNLICENSED is rejected before any group is changed.
        if (grantLicenseMode == GrantLicenseMode.ON_LOGIN && userRole.siteRole == SiteRole.UNLICENSED) {
            throw new InvalidParameterException(GroupErrorCode.INVALID_MINIMUM_SITE_ROLE,
                    "Minimum site role cannot be unlicensed for a license upon login ad sync group");
        }
        if (retrievedGroup != null) {
            // Only update an existing group when its license mode or minimum
            // site role differs from the requested one.
            if (retrievedGroup.getGrantLicenseMode() != grantLicenseMode
                    || retrievedGroup.getMinimumSiteRole() != userRole.siteRole) {
                m_userManagementService.updateGroupMinimumSiteRole(user,
                        retrievedGroup.getId(), userRole.siteRole, grantLicenseMode);
            }
        }

        // The import or sync runs as an async job; the role, license mode and import choice
        // computed above are captured for it.
        return m_asyncJobService.start(user, new IAsyncWorker()
        {
            @Override
            public void execute(IJobProgressHandler jobProgress)
            {
                final ActiveDirectoryGroupSyncProgressReporter progress = new ActiveDirectoryGroupSyncProgressReporterXmlApi(
                        jobProgress, toImport);

                if (toImport) {
                    m_userManagementService.importActiveDirectoryGroup(user, ldapGroup.getName(),
                            ldapGroup.getDomain(), userRole.siteRole, userRole.systemAdmin, grantLicenseMode,
                            progress);
                }
                else {
                    m_userManagementService.syncActiveDirectoryGroup(user, ldapGroup.getName(),
                            ldapGroup.getDomain(), userRole.siteRole, overwriteSiteRole, userRole.systemAdmin,
                            grantLicenseMode, progress);
                }
            }

            @Override
            public IAsyncJob.Type getType()
            {
                return IAsyncJob.Type.SYNC_ACTIVE_DIRECTORY_GROUP;
            }
        });
    }

    @Override
    public void setFavorite(IAuthenticatedUser user, int id, String value, boolean isWorkbook)
    {
        // Only the text 1 adds a favorite; any other value, including null, removes it.
        if ("1".equals(value)) {
            if (isWorkbook) {
                // The item is loaded so its name and LUID can be stored with the favorite.
                IWorkbook workbook = m_workbookService.getWorkbook(user, id);
                m_favoritesService.addFavoriteByTypeAndId(user, ContentType.WORKBOOK, id,
                        workbook.getName(), workbook.getLuid());
            }
            else {
                IView view = m_workbookService.getView(user, id);
                m_favoritesService.addFavoriteByTypeAndId(user, ContentType.VIEW, id,
                        view.getName(), view.getLuid());
            }
        }
        else {
            // Removal needs only the type and id, so the item is not loaded.
            m_favoritesService.removeFavoriteFromUser(user, user.getUserId(), user.getSiteId(),
                    isWorkbook ? ContentType.WORKBOOK : ContentType.VIEW, id);
        }
    }

    @Override
    public int importSystemUsersFromCsv(IAuthenticatedUser user, File usersTmpFile,
                                        String siteRoleString, Boolean systemAdmin, ILanguageCode languageCode)
    {
        final UserRole userRole = ClientXmlAppUtils.getUserRoleFromParams(siteRoleString, systemAdmin);

        // On a multi-site server the import is server-wide and the site role is not used; on a
        // single site, the role and admin flag both apply, with no auth setting.
        if (m_siteService.isMultiSite()) {
            return m_userManagementService.importSystemUsersFromCsv(user, usersTmpFile, userRole.systemAdmin,
                    languageCode);
        }
        else {
            return m_userManagementService.importUsersFromCsv(user, usersTmpFile, null,
                    userRole.siteRole, userRole.systemAdmin, languageCode);
        }

    }

    @Override
    public int importUsersFromCsv(IAuthenticatedUser user, File usersTmpFile, String authSetting,
                                  String siteRoleString, Boolean systemAdmin, ILanguageCode languageCode)
    {
        final UserRole userRole = ClientXmlAppUtils.getUserRoleFromParams(siteRoleString, systemAdmin);

        // Promoting users to system admin is refused on a multi-site server.
        if (userRole.systemAdmin != null && m_siteService.isMultiSite()) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                    "Cannot promote users when importing to site.");
        }

        return m_userManagementService.importUsersFromCsv(user, usersTmpFile,
                SiteUserAuthSetting.getSiteUserAuthSetting(authSetting), userRole.siteRole, userRole.systemAdmin,
                languageCode);
    }

    @Override
    public JAXBElement<WorkbookValidationViewModel> validatePublicWorkbookUrl(IAuthenticatedUser user,
            String sessionIdForPrivateKey, String workbookRepoUrl, String checksumKey, String encryptedChecksum)
            throws Exception
    {
        // Always returns a valid response
        WorkbookValidationViewModel workbookValidationView = new WorkbookValidationViewModel();
        workbookValidationView.setIsValid(true);
        return m_viewObjectFactory.createWorkbookValidationResult(workbookValidationView);
    }

    @Override
    public JAXBElement<DesktopTrialViewModel> requestDesktopTrial(IAuthenticatedUser user)
    {
        // Reports success with an empty failure reason, and the log line records the caller and
        // site id.
        final DesktopTrialViewModel result = new DesktopTrialViewModel();
        result.setSuccess(true);
        result.setFailureReason("");

        m_logger.info(String.format("Desktop trial request by user '%s', site id '%d'. Success: %b", user.getName(),
                user.getSiteId(), result.isSuccess()));
        return m_viewObjectFactory.createDesktopTrialRootElement(result);
    }

    @Override
    public boolean checkGroupMembership(IAuthenticatedUser user, String groupName, String userName)
    {
        int siteId = user.getSiteId();

        IUser userToCheck = null;
        // A null or empty user name checks the caller.
        if (userName != null && !userName.isEmpty()) {
            userToCheck = CheckedExceptionHandler
                    .wrapUserVisibilityException(
                            () -> m_userService.getUserByName(user, userName, siteId, false));
        }
        else {
            userToCheck = user.getUser();
        }

        // A user lookup that returns null gives false.
        if (userToCheck != null) {
            try {
                IGroup groupToCheck = CheckedExceptionHandler
                        .wrapUserVisibilityException(
                                () -> m_groupService.lookupByName(user, groupName, siteId));

                return m_userService.isMemberOfGroup(siteId, userToCheck.getId(), groupToCheck.getId());
            }
            catch (NotFoundException ex) {
                // A missing group answers false instead of failing.
                return false;
            }
        }

        return false;
    }

    @Override
    public String getDatasourceOAuthPageUrl(IAuthenticatedUser user, LanguageCode languageCode, String datasourceUrl)
            throws IOException
    {
        IDatasource datasource = m_datasourceService.getDatasource(user, datasourceUrl);
        String datasourceName = datasource.getName();
        String dbClassTemp = datasource.getDBClass();
        // A federated class, in any case, is reported as sqlproxy; other classes pass through
        // unchanged.
        String dbClass = ((dbClassTemp.compareToIgnoreCase("federated") == 0) ? "sqlproxy" : dbClassTemp);
        String exceptionType = "NoAssociatedCustomOAuthKey";
        String path = "";

        DatasourceOAuthAttribute attributesObject = new DatasourceOAuthAttribute(datasourceName, exceptionType,
                datasourceUrl,
                dbClass);

        // The attributes are serialized to JSON and URL-encoded as UTF-8 so they can be embedded
        // in the page URL.
        String attributes = JSON_MAPPER.writeValueAsString(attributesObject);
        String encodedAttributes = URLEncoder.encode(attributes, "UTF-8");
        String language = languageCode.getLanguage();

        return LinkHelper.getDatasourceOAuthPageUrl(language, path, encodedAttributes);
    }

    @Override
    public boolean isRefreshTokenEnabled(String siteUrlNamespace)
    {
        // The pod check runs for the namespace before the site is read.
        m_podAwarenessService.validateOnCorrectPod(siteUrlNamespace, null,
                null);
        ISite site = m_siteService.getSiteByUrlNamespace(siteUrlNamespace);
        return site.isRefreshTokenEnabled();
    }

    @Override
    public JAXBElement<RefreshOptionViewModel> getPreferredRefreshOption(IAuthenticatedUser user, String datasourceUrl)
    {
        RefreshOptions preferredRefreshOption = m_datasourceService.getRefreshOptions(user, datasourceUrl);

        return m_viewObjectFactory.createRefreshOptionViewModel(preferredRefreshOption);
    }

    @Override
    public JAXBElement<ErrorViewModel> getPublishingError(Integer code, String message, String details,
            String requestId, List<String> connectionNames)
    {
        ConnectionViewModelList connectionViewModelList = new ConnectionViewModelList();
        // One connection entry per name, in the given order; connectionNames must not be null.
        for (String connectionName : connectionNames) {
            ConnectionViewModel connectionViewModel = new ConnectionViewModel();
            connectionViewModel.setName(connectionName);
            connectionViewModelList.getConnection().add(connectionViewModel);
        }

        PublishingErrorViewModel publishingErrorViewModel = new PublishingErrorViewModel();
        publishingErrorViewModel.setCode(code);
        publishingErrorViewModel.setMessage(message);
        publishingErrorViewModel.setDetails(details);
        publishingErrorViewModel.setRequestid(requestId);
        publishingErrorViewModel.setConnections(connectionViewModelList);

        return m_viewObjectFactory.createPublishingErrorViewModel(publishingErrorViewModel);
    }

    @Override
    public JAXBElement<TransformCapabilitiesViewModel> getCurrentTransformCapabilities()
    {
        // Only the transform names are taken from the worker's current capabilities.
        VizqlWorkerDocumentCompatibility.TransformCapabilities currentCaps = m_vizqlWorker.getCurrentTransformCapabilities();
        List<String> transformNames = currentCaps.getTransformNameList();

        return m_viewObjectFactory.createTransformCapabilitiesViewModel(transformNames);
    }

    private void verifyUserCanViewPublishedDatasources(IAuthenticatedUser user, LanguageCode languageCode)
    {
        // Callers below the explorer role get a localized permission error.
        if (!m_authorizationService.userIsExplorerOrAbove(user)) {
            String message = m_localizedStrings.get("errors.permissions.view.datasources", languageCode);
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, message);
        }
    }

    /**
     * Enables/disables MaterializedViews(MV) for a workbook given its name and project path.
     * If shouldMaterializeNow is true initiate MV materialization.
     * Returns a SpringJAXB ClientXmlErrors element containing any errors that occurred.
     *
     * @param callingUser the calling user
     * @param isMaterializedViewsEnabled the isMaterializedViewsEnabled option for content
     * @param shouldMaterializeNow if we need to initiate MV materialization now
     * @param workbookName content name
     * @param projectPath path for the project containing the workbook
     * @param languageCode language code for localized strings
     * @return ClientXmlErrors
     */
    @Override
    public JAXBElement<ErrorViewModel> updateMaterializedViewsSettingForWorkbook(
            IAuthenticatedUser callingUser,
            boolean isMaterializedViewsEnabled,
            boolean shouldMaterializeNow,
            String workbookName,
            String projectPath,
            LanguageCode languageCode) {

        StringBuilder errorList = new StringBuilder();
        String operationName = isMaterializedViewsEnabled ? "enable" : "disable";
        String errorMessage = m_localizedStrings.get("materializeviews.errors.workbook_updating_errors", languageCode);

        Integer projectId = null;
        // A project path that cannot be resolved returns an error element at once.
        try {
            projectId = m_projectRetriever.getProjectIdByPath(callingUser, projectPath);
        } catch (Exception ex) {
            errorList.append(
                    m_localizedStrings.get(
                            "materializeviews.errors.project_path_not_exists",
                            languageCode,
                            projectPath));

            return getErrorRootElement(errorList, errorMessage);
        }

        IWorkbook workbook = null;
        // A failure to find the workbook returns an error element naming the project and the
        // workbook; the project lookup used for that message can itself throw.
        try {
            workbook = m_workbookService.getWorkbook(callingUser, projectId, workbookName);
        } catch (Exception ex) {
            IProject project = m_projectService.getProject(callingUser, projectId);
            errorList.append(
                    m_localizedStrings.get(
                            "materializeviews.errors.workbook_not_in_project",
                            languageCode,
                            project.getName(),
                            workbookName));

            return getErrorRootElement(errorList, errorMessage);
        }

        m_logger.info("tableau-materialized-views: received client xml request (tabcmd) to update workbook setting. workbook_id=" + workbook.getId() + " site_id=" +
                workbook.getSiteId() + " update_mode=" + operationName);

        // Errors from the update are appended to errorList rather than thrown.
        updateMaterializedViewsSettingForWorkbook(callingUser,
                isMaterializedViewsEnabled,
                shouldMaterializeNow,
                workbook,
                errorList,
                languageCode);

        // An error element is returned even on success, with empty detail text.
        return getErrorRootElement(errorList, errorMessage);
    }

    @Override
    public JAXBElement<JobStatusViewModel> createExtractForDatasource(IAuthenticatedUser callingUser,
                                                                      String datasourceName,
                                                                      String nestedProjectName,
                                                                      String parentNestedProjectPath,
                                                                      Boolean encryptExtract) {
        int projectId = m_projectRetriever.getNestedProjectID(callingUser, nestedProjectName, parentNestedProjectPath);
        IDatasource datasource = m_datasourceService.getDatasourceByProjectIdAndName(callingUser, projectId, datasourceName);
        // The extract service receives the encryption choice, and a null job means a duplicate is
        // already queued.
        IBackgroundJob job = m_extractCreationService.createExtractsForDatasource(callingUser, datasource.getId(), encryptExtract);

        if (job == null) {
            throw new ForbiddenOperationException(VizportalErrorCode.EXTRACT_OPERATION_ALREADY_QUEUED,
                String.format("Create extract job '%s' is already queued. Not queuing a duplicate.", datasourceName));
        }

        return m_viewObjectFactory.createJobStatusViewModel(job);
    }

    @Override
    public JAXBElement<JobStatusViewModel> createExtractForWorkbook(IAuthenticatedUser callingUser,
                                                                    String workbookName,
                                                                    String workbookUrl,
                                                                    String nestedProjectName,
                                                                    String parentNestedProjectPath,
                                                                    Boolean includeAllDatasources,
                                                                    String[] datasourceNameArray,
                                                                    Boolean encryptExtract) {
        int projectId = m_projectRetriever.getNestedProjectID(callingUser, nestedProjectName, parentNestedProjectPath);
        IWorkbook workbook = null;

        // A name takes precedence over a URL; with neither, the workbook stays null and a
        // not-found error follows.
        if (workbookName != null) {
            workbook = m_workbookService.getWorkbook(callingUser, Integer.valueOf(projectId), workbookName);
        } else if (workbookUrl != null) {
            workbook = m_workbookService.getWorkbook(callingUser, workbookUrl);
        }

        if (workbook == null) {
            throw new NotFoundException(CommonErrorCode.WORKBOOK_NOT_FOUND,
                    "Either workbook name or workbook url needed to find workbook.");
        }

        List<String> datasourceIdList = null;
        // Named data sources are looked up within the project and workbook, and their ids are sent
        // as strings; a null or empty array leaves the list null.
        if (datasourceNameArray != null && datasourceNameArray.length > 0) {
            datasourceIdList = new ArrayList<>(datasourceNameArray.length);
            for (int i = 0; i < datasourceNameArray.length; i++) {
                String datasourceName = datasourceNameArray[i];
                IDatasource datasource = m_datasourceService.getByProjectIdParentWorkbookIdAndName(projectId, workbook.getId(), datasourceName);
                if (datasource == null) {
                    throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND,
                            "Cannot find datasource with name: " + datasourceName + " in workbook: " +  workbook.getName());
                }
                datasourceIdList.add(Integer.toString(datasource.getId()));
            }
        }

        // A null includeAllDatasources counts as false.
        IBackgroundJob job = m_extractCreationService.createExtractsForWorkbook(
                callingUser,
                workbook.getId(),
                datasourceIdList,
                Boolean.TRUE.equals(includeAllDatasources),
                encryptExtract);

        if (job == null) {
            throw new ForbiddenOperationException(VizportalErrorCode.EXTRACT_OPERATION_ALREADY_QUEUED,
                String.format("Create extract job '%s' is already queued. Not queuing a duplicate.", workbook.getName()));
        }

        return m_viewObjectFactory.createJobStatusViewModel(job);
    }

    @Override
    public void deleteExtractForDatasource(IAuthenticatedUser callingUser,
                                           String datasourceName,
                                           String nestedProjectName,
                                           String parentNestedProjectPath) {
        int projectId = m_projectRetriever.getNestedProjectID(callingUser, nestedProjectName, parentNestedProjectPath);
        IDatasource datasource = m_datasourceService.getDatasourceByProjectIdAndName(callingUser, projectId, datasourceName);

        // Extracts are removed first, then the extract tasks for the data source.
        m_extractActionServiceDispatcher.removeExtractsForDatasource(callingUser, datasource);
        m_extractActionServiceDispatcher.removeExtractTasks(null, datasource, callingUser);
    }

    private IWorkbook getWorkbook(IAuthenticatedUser callingUser, String workbookName, String workbookUrl, int projectId) {
        IWorkbook workbook = null;

        // Same precedence as createExtractForWorkbook: a name within the project first, then the
        // URL.
        if (workbookName != null) {
            workbook = m_workbookService.getWorkbook(callingUser, Integer.valueOf(projectId), workbookName);
        } else if (workbookUrl != null) {
            workbook = m_workbookService.getWorkbook(callingUser, workbookUrl);
        }

        if (workbook == null) {
            throw new NotFoundException(CommonErrorCode.WORKBOOK_NOT_FOUND,
                    "Either workbook name or workbook url needed to find workbook.");
        }

        return workbook;
    }

    @Override
    public void deleteExtractForWorkbook(IAuthenticatedUser callingUser,
                                         String workbookName,
                                         String workbookUrl,
                                         String nestedProjectName,
                                         String parentNestedProjectPath,
                                         Boolean includeAllDatasources,
                                         String[] datasourceNameArray) {
        int projectId = m_projectRetriever.getNestedProjectID(callingUser, nestedProjectName, parentNestedProjectPath);
        IWorkbook workbook = getWorkbook(callingUser, workbookName, workbookUrl, projectId);

        List<IDatasource> datasources = null;
        // Named data sources must exist in this project and workbook; the first missing one aborts
        // before any removal.
        if (datasourceNameArray != null && datasourceNameArray.length > 0) {
            datasources = new ArrayList<>(datasourceNameArray.length);
            for (int i = 0; i < datasourceNameArray.length; i++) {
                String datasourceName = datasourceNameArray[i];
                IDatasource datasource = m_datasourceService.getByProjectIdParentWorkbookIdAndName(projectId, workbook.getId(), datasourceName);
                if (datasource == null) {
                    throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND,
                            "Cannot find datasource with name: " + datasourceName + " in workbook: " +  workbook.getName());
                }
                datasources.add(datasource);
            }
        }

        // includeAllDatasources null counts as false here as well.
        m_extractActionServiceDispatcher.removeExtractsForWorkbook(
                callingUser,
                workbook,
                datasources,
                Boolean.TRUE.equals(includeAllDatasources));

        // Extract tasks tied to the workbook are removed after its extracts.
        m_extractActionServiceDispatcher.removeExtractTasks(workbook, null, callingUser);
    }

    @Override
    public JAXBElement<SiteViewModelList> validateSiteSamlIdpCertificates(final IAuthenticatedUser user,
                                                                           final String[] blocklistedDigestAlgorithms,
                                                                           final int minimumAllowedRSAKeySize,
                                                                           final int minimumAllowedEllipticCurveSize,
                                                                           final String[] sites,
                                                                           final LanguageCode languageCode) {
        // System admins only, and only when site-specific SAML is on outside SaaS.
        if (!user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Calling user does not have permissions for this method.");
        } else if (!m_samlConfiguration.isSiteSpecificSAMLEnabled() || m_samlConfiguration.isSaaS()) {
            // Site-specific SAML must be enabled and this must not be SaaS to get to this point.
            throw new FeatureNotEnabledException("Site saml must be enabled to run this command");
        }

        Set<String> blocklistedAlgorithms;
        // Supplied algorithm names are trimmed and blank ones dropped; if none are supplied, the
        // configured blocklist is used. E.g. an input of " SHA1 " and "" becomes the set {SHA1}.
        if (ArrayUtils.isNotEmpty(blocklistedDigestAlgorithms)) {
            blocklistedAlgorithms = Arrays.stream(blocklistedDigestAlgorithms)
                    .map(o -> o.trim())
                    .filter(x -> !Strings.isNullOrEmpty(x))
                    .collect(Collectors.toSet());
        } else {
            blocklistedAlgorithms = m_samlConfiguration.getBlocklistedAlgorithms();
        }

        int minAllowedRSAKeySize = minimumAllowedRSAKeySize == -1/*-1 means use the configured default*/
                ? m_samlConfiguration.getMinimumAllowedRSAKeySize()
                : minimumAllowedRSAKeySize;

        int minAllowedEllipticCurveSize = minimumAllowedEllipticCurveSize == -1/*-1 means use the configured default*/
                ? m_samlConfiguration.getMinimumAllowedEllipticCurveSize()
                : minimumAllowedEllipticCurveSize;

        // Results are ordered by site name, and sites with equal names would collapse into one
        // entry.
        final SortedSet<ISite> sitesUsingProvidedCertProperties = new TreeSet<ISite>(Comparator.comparing(ISiteLimitedView::getName));
        // Named sites are resolved one by one; with none named, every site visible to the caller
        // is checked.
        if (ArrayUtils.isNotEmpty(sites)) {
            Arrays.stream(sites)
                    .map(siteName -> m_siteService.getSiteByName(siteName))
                    .filter(site -> isSiteUsingCertificateProperties(site, blocklistedAlgorithms, minAllowedRSAKeySize, minAllowedEllipticCurveSize))
                    .collect(Collectors.toCollection(() -> sitesUsingProvidedCertProperties));
        } else {
            final SortedSet<ISite> allSites = m_siteService.getSitesForUser(user);
            allSites.stream()
                    .filter(site -> isSiteUsingCertificateProperties(site, blocklistedAlgorithms, minAllowedRSAKeySize, minAllowedEllipticCurveSize))
                    .collect(Collectors.toCollection(() -> sitesUsingProvidedCertProperties));
        }

        return m_viewObjectFactory.createSites(sitesUsingProvidedCertProperties, languageCode);
    }

    /**
     * Checks whether a site uses an IdP certificate that fails any of the given certificate validators.
     * @param site to be verified
     * @param blocklistedDigestAlgorithms Set of blocked digest algorithms
     * @param minAllowedRSAKeySize Minimum RSA key size
     * @param minAllowedEllipticCurveSize Minimum ECDSA key size
     * @return a boolean that indicates if the site uses a certificate that fails any of certificates validators
     */
    private boolean isSiteUsingCertificateProperties(ISite site,
                                                     Set<String> blocklistedDigestAlgorithms,
                                                     int minAllowedRSAKeySize,
                                                     int minAllowedEllipticCurveSize) {
        final ISiteSAMLConfiguration samlConfig = m_siteSAMLConfigurationService.getSAMLConfiguration(site.getLuid());

        // A site without a SAML configuration never matches.
        if (samlConfig == null) {
            return false;
        }

        // One digest validator and two key-size validators are applied to each IdP certificate
        // while it is parsed.
        final List<CertificateValidator> certificateValidators = Arrays.asList(
                new CertificateDigestAlgorithmValidator(blocklistedDigestAlgorithms));

        final List<KeyValidator> keyValidators = Arrays.asList(
                new RsaKeySizeValidator(minAllowedRSAKeySize),
                new EcdsaEllipticCurveSizeValidator(minAllowedEllipticCurveSize));

        // The first failing certificate makes the site match; e.g. a site whose second certificate
        // uses a blocklisted digest returns true after parsing both.
        for (final String cert : samlConfig.getIdpCertificates()) {
            try {
                CertificateUtils
                    .getCertificateFromString(
                        cert,
                        certificateValidators,
                        keyValidators);
            } catch (CertificateDigestBlocklistException ve) {
                m_logger.debug("Certificate is using a blocklisted digest algorithm", ve);

                return true;
            } catch (RSAKeySizeInvalidException ve) {
                m_logger.debug("Certificate is using an insufficient RSA key size", ve);

                return true;
            } catch (EcdsaEllipticCurveSizeInvalidException ve) {
                m_logger.debug("Certificate is using an insufficient elliptic curve size", ve);

                return true;
            } catch (Exception e) {
                // Any other parse or validation error stops the whole command with an internal
                // error naming the site.
                throw new InternalServerErrorException(String.format("Error while trying to read and validate the certificate content for site %s",
                            site.getName()), e);
            }
        }

        return false;
    }

    private JAXBElement<ErrorViewModel> getErrorRootElement(StringBuilder errorList, String errorMessage) {
        // Uses the same numeric code checkSiteQuota sends, with the accumulated text as details
        // and no request id.
        ErrorViewModel root = m_viewObjectFactory.createErrorElement(
                100,
                errorMessage,
                errorList.toString(),
                null);

        return m_viewObjectFactory.createErrorRootElement(root);
    }


    private void updateMaterializedViewsSettingForWorkbook(
            IAuthenticatedUser callingUser,
            boolean isMaterializedViewsEnabled,
            boolean shouldMaterializeNow,
            IWorkbook workbook,
            StringBuilder errorList,
            LanguageCode languageCode) {

        try {
            updateMaterializedViewsSettingForWorkbook(callingUser,
                    isMaterializedViewsEnabled,
                    shouldMaterializeNow,
                    workbook.getId());
        } catch (MaterializedViewException ex) {
            // Known error codes map to specific localized messages, and any other
            // MaterializedViewException gets the generic update-failed text. Other exception types
            // are not caught here.
            IErrorCode errorCode = ex.getErrorCode();

            if (errorCode == MaterializedViewErrorCode.WORKBOOK_HAS_NO_EMBEDDED_EXTRACTS) {
                errorList.append(
                        m_localizedStrings.get(
                                "materializeviews.errors.workbook_has_no_extract",
                                languageCode,
                                workbook.getName()));
            }

            else if (errorCode == MaterializedViewErrorCode.MATERIALIZED_VIEWS_FEATURE_DISABLED) {
                errorList.append(
                        m_localizedStrings.get(
                                "materializeviews.errors.feature_disabled",
                                languageCode,
                                workbook.getName()));
            }

            else if (errorCode == MaterializedViewErrorCode.SITE_IS_NOT_ENABLED_FOR_MATERIALIZED_VIEWS) {
                errorList.append(
                        m_localizedStrings.get(
                                "materializeviews.errors.site_not_enabled",
                                languageCode));
            }

            else if (errorCode == MaterializedViewErrorCode.ENCRYPTED_EXTRACTS_NOT_SUPPORTED) {
                errorList.append(
                        m_localizedStrings.get(
                                "materializeviews.errors.encrypted_extracts_not_supported",
                                languageCode));
            }

            else {
                errorList.append(
                        m_localizedStrings.get(
                                "materializeviews.errors.update_materialized_views_setting_failed",
                                languageCode,
                                workbook.getName()));
            }
        }
    }

    private void updateMaterializedViewsSettingForWorkbook(
            IAuthenticatedUser callingUser,
            boolean isMaterializedViewsEnabled,
            boolean shouldMaterializeNow,
            int workbookId) {
        // Enabling passes shouldMaterializeNow, while disabling does not use it.
        if (isMaterializedViewsEnabled) {
            m_materializedViewService.enableMaterializedViewsForObject(
                    callingUser,
                    workbookId,
                    shouldMaterializeNow,
                    null);
        } else {
            m_materializedViewService.disableMaterializedViewsForObject(
                    callingUser,
                    workbookId,
                    null);
        }
    }
}
