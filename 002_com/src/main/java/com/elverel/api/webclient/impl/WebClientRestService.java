/*
 * Implements the web client's REST operations as a Spring service, mostly by passing each call to
 * an injected domain service and wrapping results in view models where needed. Workbook,
 * datasource and flow downloads each check the session against the requested site before fetching,
 * and the file names are set by UtilMethods helpers. getWorkbookFile alone falls back to a guest
 * login when there is no matching session, runs the fetch inside a single-site query context, and
 * logs the guest out afterwards. The rest covers SAML, logos, user images, CSV user imports, OAuth
 * and credential storage, and snapshot images. The only shared state is the set of final
 * dependencies fixed in the constructor.
 */
package com.elverel.api.webclient.impl;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.api.shared.utils.ConfigOptions;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.webclient.rest.IWebClientRestService;
import com.elverel.api.webclient.util.VizportalLinkHelper;
import com.elverel.api.webclient.viewmodels.ActionIdViewModel;
import com.elverel.api.webclient.viewmodels.CustomLogoViewModel;
import com.elverel.api.webclient.viewmodels.ProfilePictureViewModel;
import com.elverel.api.webclient.viewmodels.SiteSAMLConfigurationViewModel;
import com.elverel.core.controller.UserImageUrlHelper;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.FileData;
import com.elverel.domain.ImageData;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.content.auth.IOAuthCredentialsService;
import com.elverel.domain.content.auth.OAuthRequestState;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.drafts.IFlowDraftService;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.credentials.CredentialTarget;
import com.elverel.domain.credentials.ICredentialTarget;
import com.elverel.domain.credentials.ICredentialsService;
import com.elverel.domain.credentials.Secrets;
import com.elverel.domain.exceptions.InvalidSessionException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteCustomizationService;
import com.elverel.domain.site.ISiteLogo;
import com.elverel.domain.site.ISiteSAMLConfiguration;
import com.elverel.domain.site.ISiteSAMLConfigurationService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.site.LogoType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserManagementService;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.auth.IAuthenticationService;
import com.elverel.domain.user.auth.SessionParameters;
import com.elverel.domain.user.auth.SiteUserAuthSetting;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.vizsnapshot.service.IVizSnapshotDataService;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring bean; every field is final and set once, so the instance keeps no
 * per-request state of its own.
 */
@Service
public class WebClientRestService implements IWebClientRestService
{
    private final IAuthenticationService                         m_authenticationService;
    private final IVizSnapshotDataService                        m_vizSnapshotDataService;
    private final IWorkbookService                               m_workbookService;
    private final IFlowService                                   m_flowService;
    private final IDatasourceService                             m_datasourceService;
    private final IDataConnectionService                         m_dataConnectionService;
    private final IUserManagementService                         m_userManagementService;
    private final IKeychainService                               m_keychainService;
    private final IOAuthCredentialsService                       m_oauthCredentialsService;
    private final ISiteSAMLConfigurationService                  m_siteSAMLConfigurationService;
    private final ISiteCustomizationService                      m_siteCustomizationService;
    private final ISiteService                                   m_siteService;
    private final ISiteSettingsService                           m_siteSettingsService;
    private final ISystemUserService                             m_systemUserService;
    private final IFlowDraftService                              m_flowDraftService;
    /**
     * Application configuration; read for the header logo link in the logo methods and for the
     * OAuth redirect host list.
     */
    private final IAppConfig                                     m_app;
    /**
     * Used only by getWorkbookFile, to run the download within the resolved user's site.
     */
    private final ISingleSiteQueryHandler                        m_singleSiteQueryHandler;
    private final IUserService                                   m_userService;
    private final ICredentialsService                            m_credentialsService;

    /**
     * Used for debug lines and also passed to the UtilMethods file-naming helpers.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger( WebClientRestService.class );

    /**
     * Constructor injection; the parameter order differs from the field order, so anyone building
     * this by hand must match arguments by type, not by position.
     */
    @Autowired
    public WebClientRestService( IAppConfig app,
                                 IAuthenticationService authenticationService,
                                 IVizSnapshotDataService vizSnapshotDataService,
                                 IFlowService flowService,
                                 IWorkbookService workbookService,
                                 IDatasourceService datasourceService,
                                 IDataConnectionService dataConnectionService,
                                 IUserManagementService userManagementService,
                                 IKeychainService keychainService,
                                 IOAuthCredentialsService oauthCredentialsService,
                                 ISiteSAMLConfigurationService siteSAMLConfigurationService,
                                 ISiteCustomizationService siteCustomizationService,
                                 ISiteService siteService,
                                 ISiteSettingsService siteSettingsService,
                                 ISystemUserService systemUserService,
                                 IFlowDraftService flowDraftService,
                                 ISingleSiteQueryHandler singleSiteQueryHandler,
                                 IUserService userService,
                                 ICredentialsService credentialsService )
    {
        m_app = app;
        m_authenticationService = authenticationService;
        m_vizSnapshotDataService = vizSnapshotDataService;
        m_flowService = flowService;
        m_workbookService = workbookService;
        m_datasourceService = datasourceService;
        m_dataConnectionService = dataConnectionService;
        m_userManagementService = userManagementService;
        m_keychainService = keychainService;
        m_oauthCredentialsService = oauthCredentialsService;
        m_siteSAMLConfigurationService = siteSAMLConfigurationService;
        m_siteCustomizationService = siteCustomizationService;
        m_siteService = siteService;
        m_siteSettingsService = siteSettingsService;
        m_systemUserService = systemUserService;
        m_flowDraftService = flowDraftService;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
        m_userService = userService;
        m_credentialsService = credentialsService;
    }

    @Override
    public ImageData getWorkbookThumbnail( IAuthenticatedUser user, Integer workbookId, String etag ) throws ContentNotFoundException, PermissionDeniedException
    {
        // The etag is passed unchanged; any cache or not-modified handling is up to the workbook
        // service.
        return m_workbookService.getWorkbookThumbnail( user, workbookId, etag );
    }

    @Override
    public ImageData getViewThumbnail( IAuthenticatedUser user, Integer viewId, String etag ) throws PermissionDeniedException, ContentNotFoundException
    {
        return m_workbookService.getViewThumbnail( user, viewId, etag );
    }

    @Override
    public ImageData getFlowThumbnail( IAuthenticatedUser user, Integer viewId, String etag ) throws PermissionDeniedException, ContentNotFoundException
    {
        // The argument named viewId is passed to the flow service as the flow identifier.
        return m_flowService.getFlowThumbnail( user, viewId, etag );
    }

    @Override
    public FileData getWorkbookFile( IAuthenticatedUser user, String workbookUrl, String siteUrlNamespace, boolean withExtract, String requestUrl,
            String remoteIP ) throws Exception
    {
        // Same as the full overload with a null formatVersion, which reaches getWorkbookFileData
        // unchanged.
        return getWorkbookFile( user, workbookUrl, siteUrlNamespace, withExtract, requestUrl, remoteIP, null );
    }

    @Override
    public FileData getWorkbookFile( IAuthenticatedUser user, String workbookUrl, String siteUrlNamespace, boolean withExtract, String requestUrl,
            String remoteIP, String formatVersion ) throws Exception
    {
        // Resolves which user the download runs as. Example: a session on site "a" asking for site
        // "b" is dropped here; if site "b" allows guests the request goes on as a guest of "b",
        // otherwise it fails with INVALID_SESSION.
        if ( user != null )
        {
            // Looks up the session's own site; String.equals is case-sensitive, and a null
            // siteUrlNamespace never matches, so either case drops the session.
            ISite site = m_siteService.getSite( user, user.getSiteId() );
            if ( !site.getUrlNamespace().equals( siteUrlNamespace ) )
            {
                // Setting the user to null instead of throwing lets a mismatched request reach the
                // guest path below.
                user = null;
            }
        }
        if ( user == null )
        {
            // if site allows users as guests, then attempt to log in as guest
            ISite site = m_siteService.getSiteByUrlNamespace( siteUrlNamespace );
            // A guest login is tried only when the target site's guest setting is on; the caller's
            // remote IP goes into the new session's parameters.
            if ( m_siteSettingsService.isGuestEnabledOnSite( site.getId() ) )
            {
                SessionParameters sessionParameters = SessionParameters.builder()
                        .withRemoteHostIP( remoteIP )
                        .build();
                user = m_authenticationService.loginAsGuest( siteUrlNamespace, sessionParameters );
            }
        }
        // Reached with null when there was no usable session and the site does not allow guests,
        // or when loginAsGuest gave no user.
        if ( user == null )
        {
            throw new InvalidSessionException( CommonErrorCode.INVALID_SESSION, "No valid session found." );
        }

        // The lambda below needs an effectively final reference, and user may have been reassigned
        // above.
        final IAuthenticatedUser finalUser = user;

        // Runs the fetch in the context of the resolved user's site id, which is the guest's site
        // when a guest login happened; the lambda's checked Exception propagates to the caller.
        return m_singleSiteQueryHandler.makeSingleSiteQueryThrowsException(
                user.getSiteId(),
                () -> getWorkbookFileWithSiteContext( finalUser, workbookUrl, withExtract, requestUrl, formatVersion )
        );
    }

    /**
     * Wraps the fetch so any guest user is logged out in finally, whether the fetch returns or
     * throws; a regular session is left open.
     */
    private FileData getWorkbookFileWithSiteContext(
            IAuthenticatedUser user,
            String workbookUrl,
            boolean withExtract,
            String requestUrl,
            String formatVersion ) throws Exception
    {
        try
        {
            return getFileData( m_workbookService, user, workbookUrl, withExtract, requestUrl, formatVersion );
        }
        finally
        {
            // This tests the user itself, so a guest session that the caller passed in is also
            // logged out here, not only one created by getWorkbookFile.
            if ( user.isGuest() )
            {
                m_authenticationService.logout( user );
            }
        }
    }

    /**
     * Static helper that fetches workbook file data and names the file; the fourth argument to
     * getWorkbookFileData is always false here.
     */
    private static FileData getFileData(
            final IWorkbookService workbookService,
            final IAuthenticatedUser user,
            final String workbookUrl,
            final boolean withExtract,
            final String requestUrl,
            final String formatVersion ) throws Exception
    {
        final FileData workbookFileData = workbookService.getWorkbookFileData(
                user,
                workbookUrl,
                withExtract,
                false,
                requestUrl,
                formatVersion
        );

        // The file name is set on the same FileData instance that is returned, so callers see the
        // adjusted name.
        UtilMethods.setWorkbookFileName( LOGGER, workbookFileData );
        return workbookFileData;
    }

    @Override
    public FileData getFlowFile( IAuthenticatedUser user, String flowLuid ) throws Exception
    {
        // Unlike the workbook and datasource downloads, no site namespace check is done here;
        // access checks are left to the flow service.
        return m_flowService.getFlowFile( user, flowLuid );
    }

    @Override
    public FileData getFlowDraftFile( IAuthenticatedUser user, String draftLuid )
    {
        return m_flowDraftService.getFlowDraftFile( user, draftLuid );
    }

    @Override
    public ImageData getFlowGraphImage( IAuthenticatedUser user, Integer flowId ) throws PermissionDeniedException, ContentNotFoundException
    {
        return m_flowService.getFlowGraphImage( user, flowId );
    }

    /**
     * Versioned download with no guest fallback: user must be non-null because it is dereferenced
     * at once, and a site mismatch throws at once.
     */
    @Override
    public FileData getWorkbookVersionFile( IAuthenticatedUser user, String workbookUrl, String siteUrlNamespace, Integer versionNumber,
            boolean withExtract, String requestUrl, String remoteIP ) throws Exception
    {
        // the session must belong to the requested site
        ISite site = m_siteService.getSite( user, user.getSiteId() );
        if ( !site.getUrlNamespace().equals( siteUrlNamespace ) )
        {
            throw new InvalidSessionException( CommonErrorCode.INVALID_SESSION, "No valid session found." );
        }

        // versionNumber is passed as given; checking that the version exists is left to the
        // workbook service.
        FileData workbookFileData = m_workbookService.getWorkbookVersionFile( user, workbookUrl, versionNumber, withExtract, requestUrl );

        // The naming helper is given versionNumber along with the file data.
        UtilMethods.setVersionedWorkbookFileName( LOGGER, workbookFileData, versionNumber );

        // Assumes the returned FileData carries a file, since its absolute path is read for the
        // debug line.
        LOGGER.debug( "Ready to stream file from path " + workbookFileData.getFile().getAbsolutePath() );
        return workbookFileData;
    }

    @Override
    public FileData getDatasourceVersionFile( IAuthenticatedUser user, String datasourceUrl, String siteUrlNamespace, Integer versionNumber,
            boolean withExtract, String requestUrl, String remoteIP ) throws Exception
    {
        // the session must belong to the requested site
        ISite site = m_siteService.getSite( user, user.getSiteId() );
        if ( !site.getUrlNamespace().equals( siteUrlNamespace ) )
        {
            throw new InvalidSessionException( CommonErrorCode.INVALID_SESSION, "No valid session found." );
        }

        FileData datasourceFile;
        // Fetches the requested datasource version, then names the file using the version number,
        // the same pattern as the workbook variant.
        datasourceFile = m_datasourceService.getDatasourceVersionFile( user, datasourceUrl, versionNumber, withExtract, requestUrl );

        UtilMethods.setVersionedDatasourceFileName( LOGGER, datasourceFile, versionNumber );

        LOGGER.debug( "Ready to stream file " + datasourceFile.getFilename() + " from path " + datasourceFile.getFile().getAbsolutePath() );
        return datasourceFile;
    }

    @Override
    public FileData getFlowVersionFile( IAuthenticatedUser user, String flowLuid, Integer versionNumber )
    {
        // No site namespace check is made for flow versions; the flow service receives the user
        // and version as given.
        FileData flowFile = m_flowService.getFlowVersionFile( user, flowLuid, versionNumber );
        LOGGER.debug( "Ready to stream file " + flowFile.getFilename() + " from path " + flowFile.getFile().getAbsolutePath() );
        return flowFile;
    }

    @Override
    public FileData getDatasourceFile( IAuthenticatedUser user, String datasourceUrl, String siteUrlNamespace, boolean withExtract,
            String requestUrl ) throws Exception
    {
        // the session must belong to the requested site
        ISite site = m_siteService.getSite( user, user.getSiteId() );
        if ( !site.getUrlNamespace().equals( siteUrlNamespace ) )
        {
            throw new InvalidSessionException( CommonErrorCode.INVALID_SESSION, "No valid session found." );
        }

        // Site check first, then fetch, then name; the helper changes the returned object before
        // it goes back to the caller.
        FileData datasourceFileData = m_datasourceService.getDatasourceFile( user, datasourceUrl, withExtract, requestUrl );

        UtilMethods.setDatasourceFileName( LOGGER, datasourceFileData );
        return datasourceFileData;
    }

    @Override
    public String getWorkbookPageUrl( IAuthenticatedUser user, String workbookUrl, String siteUrlNamespace )
    {
        // Unlike the download methods, a null user is rejected here with INVALID_SESSION, and a
        // site mismatch uses the separate INVALID_SITE code.
        if ( user == null )
        {
            throw new InvalidSessionException( CommonErrorCode.INVALID_SESSION, "No valid session found." );
        }

        ISite site = m_siteService.getSite( user, user.getSiteId() );
        if ( !site.getUrlNamespace().equals( siteUrlNamespace ) )
        {
            throw new InvalidSessionException( CommonErrorCode.INVALID_SITE, "Session not valid for this site." );
        }

        IWorkbook workbook = m_workbookService.getWorkbook( user, workbookUrl );
        // The link is built from the workbook's numeric id, not from the workbookUrl the caller
        // passed.
        return VizportalLinkHelper.getWorkbookPageUrl( workbook.getId(), siteUrlNamespace );
    }

    @Override
    public String getDatasourceDetailsPageUrl( IAuthenticatedUser user, String datasourceUrl, String siteUrlNamespace )
    {
        if ( user == null )
        {
            throw new InvalidSessionException( CommonErrorCode.INVALID_SESSION, "No valid session found." );
        }

        ISite site = m_siteService.getSite( user, user.getSiteId() );
        if ( !site.getUrlNamespace().equals( siteUrlNamespace ) )
        {
            throw new InvalidSessionException( CommonErrorCode.INVALID_SITE, "Session not valid for this site." );
        }

        // Resolving the datasource by URL first means a datasource the user cannot reach fails
        // before any link is built.
        IDatasource datasource = m_datasourceService.getDatasource( user, datasourceUrl );

        // The details page is addressed by the unified data connection id derived from the
        // published datasource id, not by the datasource id itself.
        return VizportalLinkHelper.getDatasourceDetailsPageUrl(
                m_dataConnectionService.getUnifiedDataConnectionIdFromPublishedDatasourceId( datasource.getId() ),
                siteUrlNamespace );
    }

    /*
     * ------------------------------------------------------------------------------------
     * |                   External REST client specific services                         |
     * ------------------------------------------------------------------------------------
     */

    @Override
    public String getSiteSAMLLog( IAuthenticatedUser user )
    {
        // Returns the SAML log text as given by the SAML configuration service, with no site or
        // namespace check here.
        return m_siteSAMLConfigurationService.getSiteSAMLLog( user );
    }

    @Override
    public SiteSAMLConfigurationViewModel updateIdentityProvider( IAuthenticatedUser user, String entityDescriptor )
    {
        // The updated configuration is wrapped in a view model for the REST response.
        ISiteSAMLConfiguration config = m_siteSAMLConfigurationService.updateIdentityProvider( user, entityDescriptor );
        return new SiteSAMLConfigurationViewModel( config );
    }

    @Override
    public ProfilePictureViewModel updateUserImage( final IAuthenticatedUser user, final String domainName, final String username, byte[] newImage )
    {
        // Finds the target user by domain and user name inside wrapUserVisibilityException, which
        // takes the lookup as a lambda.
        final SystemUserId systemUserId = CheckedExceptionHandler.wrapUserVisibilityException(
                () -> m_systemUserService.findSystemUserByDomainAndName( user, domainName, username ).getSystemUserId() );

        // The image is stored before the thumbnail id is read below, so the returned URL is built
        // from the id read after the update.
        m_userManagementService.updateUserImageData( user, systemUserId, newImage );

        final int userImageId = CheckedExceptionHandler.wrapUserVisibilityException(
                () -> m_userManagementService.getUserImageId( user, systemUserId, IUser.ImageType.THUMBNAIL ) );

        // The profile picture URL comes from the thumbnail image id only, not from the uploaded
        // bytes.
        String imgUrl = UserImageUrlHelper.getUserImageUrl( userImageId );
        return new ProfilePictureViewModel( imgUrl );
    }

    @Override
    public CustomLogoViewModel uploadSiteLogo( IAuthenticatedUser user, LogoType logoType, byte[] logoData )
    {
        ISiteLogo logo = m_siteCustomizationService.uploadLogo( user, logoType, logoData );
        // The response carries the new logo's URL and size plus the configured header logo link.
        return new CustomLogoViewModel( logo.getUrl(), m_app.getString( "wgserver.header_logo.link" ), logo.getWidth(), logo.getHeight() );
    }

    @Override
    public CustomLogoViewModel removeSiteLogo( IAuthenticatedUser user, LogoType logoType )
    {
        m_siteCustomizationService.deleteLogo( user, logoType );
        // After deletion the response has a null URL and zero width and height, but still carries
        // the configured link.
        return new CustomLogoViewModel( null, m_app.getString( "wgserver.header_logo.link" ), 0, 0 );
    }

    @Override
    public ActionIdViewModel importUsersFromCsvFile( final IAuthenticatedUser user, final String reason, final File csvFile )
    {
        // Starts a CSV import in the calling user's language, looked up through their system user
        // id; the import is identified by the returned job id, and the authentication setting and
        // the next two arguments are null.
        final Integer jobId = m_userManagementService.importUsersFromCsv(
                user, csvFile, null, null, null, new LanguageCode( m_userService.getLanguageForSystemUser( user.getUser().getSystemUser().getSystemUserId() ) ) );

        return new ActionIdViewModel( jobId );
    }

    @Override
    public ActionIdViewModel importThirdPartyUsersFromCsvFile( final IAuthenticatedUser user, final String reason, final File csvFile, final SiteUserAuthSetting authSetting )
    {
        // Same as importUsersFromCsvFile except the caller's authentication setting is passed to
        // the import.
        final Integer jobId = m_userManagementService.importUsersFromCsv(
                user, csvFile, authSetting, null, null, new LanguageCode( m_userService.getLanguageForSystemUser( user.getUser().getSystemUser().getSystemUserId() ) ) );

        return new ActionIdViewModel( jobId );
    }

    @Override
    public ActionIdViewModel importServerUsersFromCsvFile( IAuthenticatedUser user, final String reason, final File csvFile )
    {
        // Imports server-level users with the caller's language; the returned job id is wrapped
        // for the response.
        final Integer jobId = m_userManagementService.importSystemUsersFromCsv(
                user, csvFile, null, new LanguageCode( m_userService.getLanguageForSystemUser( user.getUser().getSystemUser().getSystemUserId() ) ) );
        return new ActionIdViewModel( jobId );
    }

    @Override
    public String createOAuthRequestUrl( IAuthenticatedUser user, String dataClass, String dataSubClass, boolean secure, String instanceURL,
            String role ) throws IOException
    {
        // Builds the OAuth request URL from the data class, subclass, secure flag, instance URL
        // and role.
        return m_oauthCredentialsService.createOAuthRequestUrl( user, dataClass, dataSubClass, secure, instanceURL, role );
    }

    @Override
    public String addOAuthToken( IAuthenticatedUser user, String error, String code, OAuthRequestState state, String oAuthToken, String oAuthVerifier,
            String realmId ) throws IOException
    {
        // Same as the full overload with no output map, so no keychain values are copied back to
        // the caller.
        return addOAuthToken( user, error, code, state, oAuthToken, oAuthVerifier, realmId, null );
    }

    @Override
    public String addOAuthToken( IAuthenticatedUser user, String error, String code, OAuthRequestState state, String oAuthToken, String oAuthVerifier,
            String realmId, Map<String, String> outKeychainValues ) throws IOException
    {
        // Exchanges the callback parameters for a temporary pair of maps: m_value holds the secret
        // values and m_connection the connection attributes.
        final IOAuthCredentialsService.TempKeychainPair keychainPair = m_oauthCredentialsService.getOAuthCredentialsFromAuthCode( user, error, code, state, oAuthToken, oAuthVerifier, realmId );
        final Map<String, String> keychainValues = keychainPair.m_value;
        final Map<String, String> keychainConnection = keychainPair.m_connection;

        // Optional output: when given, the caller's map receives every value entry, and putAll
        // overwrites any entries already present under the same keys.
        if ( outKeychainValues != null )
            outKeychainValues.putAll( keychainPair.m_value );

        // slack oauth credentials are stored through the credentials service instead of the keychain
        if ( "slack".equals( state.getDataClass() ) )
        {
            // The target is built from the connection's "team.name" and "class" entries, with the
            // auth type fixed; a missing key gives null from Map.get.
            final ICredentialTarget target = new CredentialTarget.CredentialTargetBuilder()
                .setTargetEndpoint( keychainConnection.get( "team.name" ) )
                .setTargetClass( keychainConnection.get("class") )
                .setTargetAuth("auth-oauth")
                .build();
            // Only the data class matched above goes through the credentials service, and its
            // result is returned as is.
            return m_credentialsService.createCredential( user, target, Secrets.of( keychainValues ) );
        }
        else
        {
            // Every other data class is stored as a keychain entry tied to the caller's session
            // id; the result is turned into a String so both branches return the same type.
            return String.valueOf( m_keychainService.addOAuthKeychainEntry( user, user.getSessionId(), keychainConnection, keychainValues ) );
        }
    }

    @Override
    public Integer addGenericAuthCredentials( IAuthenticatedUser user, String username, String password, String dbClass, String usernameAlias,
            String instanceUrl, String role )
    {
        // Stores the credentials in the keychain under the caller's session id and returns the
        // keychain service's Integer result.
        return m_keychainService.addGenericAuthCredentials( user, user.getSessionId(), username, password, dbClass, usernameAlias, instanceUrl, role );
    }

    @Override
    public List<String> getOAuthWhitelistRedirectPodOriginHosts()
    {
        // Reads the allowed redirect hosts from application configuration on each call; nothing is
        // cached here.
        return ConfigOptions.getOAuthWhitelistRedirectPodOriginHosts( m_app );
    }

    @Override
    public byte[] getVizSnapshotImage( IAuthenticatedUser user, final int vizSnapshotId )
    {
        // Returns the snapshot image bytes as given by the snapshot data service.
        return m_vizSnapshotDataService.getVizSnapshotImage( user, vizSnapshotId );
    }

    @Override
    public byte[] getVizSnapshotThumbnail( IAuthenticatedUser user, final int vizSnapshotId )
    {
        // Same delegation as getVizSnapshotImage, for the thumbnail bytes.
        return m_vizSnapshotDataService.getVizSnapshotThumbnail( user, vizSnapshotId );
    }
}
