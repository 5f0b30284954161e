package com.elverel.api.webclient.rest;

import com.elverel.api.webclient.viewmodels.ActionIdViewModel;
import com.elverel.api.webclient.viewmodels.CustomLogoViewModel;
import com.elverel.api.webclient.viewmodels.ProfilePictureViewModel;
import com.elverel.api.webclient.viewmodels.SiteSAMLConfigurationViewModel;
import com.elverel.domain.FileData;
import com.elverel.domain.ImageData;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.content.auth.OAuthRequestState;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.site.LogoType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.SiteUserAuthSetting;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Interface to the service layer used by the webclient's REST endpoints.
 */
public interface IWebClientRestService {

   /**
    * Returns the workbook's thumbnail.
    * 
    * @param user
    *            the site user requesting for the thumbnail.
    * @param workbookId
    *            ID of the requested workbook.
    * @param siteUrlNamespace
    *            Site's url namespace.
    * @return workbook's thumbnail.
    * @throws ContentNotFoundException
    * @throws PermissionDeniedException
    */
   ImageData getWorkbookThumbnail(IAuthenticatedUser user, Integer workbookId, String siteUrlNamespace)
         throws ContentNotFoundException, PermissionDeniedException;

   /**
    * Returns the view's thumbnail.
    * 
    * @param user
    *            the site user requesting for the thumbnail.
    * @param viewId
    *            ID of the requested view.
    * @param siteUrlNamespace
    *            Site's url namespace.
    * @return view's thumbnail.
    * @throws PermissionDeniedException
    * @throws ContentNotFoundException
    */
   ImageData getViewThumbnail(IAuthenticatedUser user, Integer viewId, String siteUrlNamespace)
         throws PermissionDeniedException, ContentNotFoundException;

   /**
    * Returns the flow's thumbnail.
    * 
    * @param user
    *            the site user requesting for the thumbnail.
    * @param flowId
    *            ID of the requested flow.
    * @param siteUrlNamespace
    *            Site's url namespace.
    * @return flow's thumbnail.
    * @throws PermissionDeniedException
    * @throws ContentNotFoundException
    */
   ImageData getFlowThumbnail(IAuthenticatedUser user, Integer flowId, String siteUrlNamespace)
         throws PermissionDeniedException, ContentNotFoundException;

   /**
    * Checks the access of the provided user against the given workflow, and if they have sufficient access, returns the
    * flow extract as a FileData object.
    * 
    * @param user
    *            the user requesting access to the flow
    * @param flowUrl
    *            the content URL of the flow
    * @return the flow file representation returned along with its metadata
    * @throws PermissionDeniedException
    *             if the user doesn't have permission to access this flow
    * @throws ContentNotFoundException
    *             if the flow with the given contentURL does not exist
    * @throws Exception
    *             in the case that the workflow XML body can't be read
    */
   FileData getFlowFile(IAuthenticatedUser user, String flowUrl)
         throws PermissionDeniedException, ContentNotFoundException, Exception;

   /**
    * Checks the access of the provided user against the given workflow, and if they have sufficient access, returns the
    * flow draft as a FileData object.
    * 
    * @param user
    *            the user requesting access to the flow
    * @param flowUrl
    *            the content URL of the flow
    * @return the flow file representation returned along with its metadata
    * @throws PermissionDeniedException
    *             if the user doesn't have permission to access this flow
    * @throws ContentNotFoundException
    *             if the flow with the given contentURL does not exist
    * @throws Exception
    *             in the case that the workflow XML body can't be read
    */
   FileData getFlowDraftFile(IAuthenticatedUser user, String flowUrl)
         throws PermissionDeniedException, ContentNotFoundException, Exception;

   /**
    * Retrieves the "flow pill" graph thumbnail for a given flow object.
    * 
    * @param user
    *            the user executing the command
    * @return graph thumbnail image
    * @throws PermissionDeniedException
    * @throws ContentNotFoundException
    */
   ImageData getFlowGraphImage(IAuthenticatedUser user, Integer flowId)
         throws PermissionDeniedException, ContentNotFoundException;

   /**
    * Retrieves workbook in file format
    * 
    * @param user
    *           the site user requesting for the workbook.
    * @param workbookUrl
    *           content URL of the requested workbook.
    * @param withExtract
    *           if true with extract data appended
    * @param requestUrl
    *           the URL from the client request
    * @return the workbook file representation and other metadata
    */
   FileData getWorkbookFile(IAuthenticatedUser user, String workbookUrl, String siteUrlNamespace, boolean withExtract,
         String requestUrl, String remoteIP) throws PermissionDeniedException, ContentNotFoundException, Exception;

   /**
    * Retrieves workbook in file format
    * 
    * @param user
    *           the site user requesting for the workbook.
    * @param workbookUrl
    *           content URL of the requested workbook.
    * @param withExtract
    *           if true with extract data appended
    * @param requestUrl
    *           the URL from the client request
    * @param activeSheetUrl
    *            the active sheet to open in the downloaded workbook
    * @return the workbook file representation and other metadata
    */
   FileData getWorkbookFile(IAuthenticatedUser user, String workbookUrl, String siteUrlNamespace, boolean withExtract,
           String requestUrl, String remoteIP, String activeSheetUrl)
           throws PermissionDeniedException, ContentNotFoundException, Exception;
   
   /**
    * Retrieves datasource in file format
    * 
    * @param user
    *           the site user requesting for the datasource.
    * @param datasourceUrl
    *           content URL of the requested datasource.
    * @param withExtract
    *           if true with extract data appended
    * @param requestUrl
    *           the URL from the client request
    * @return the datasource file representation and other metadata
    */
   FileData getDatasourceFile(IAuthenticatedUser user, String datasourceUrl, String siteUrlNamespace,
         boolean withExtract, String requestUrl) throws PermissionDeniedException, ContentNotFoundException, Exception;

   /**
    * Returns Workbook Page Url
    * 
    * @param user
    *           the site user requesting for the workbook
    * @param workbookUrl
    *           workbook's Content Url
    * @param siteUrlNamespace
    *           the site's url namespace
    * @return the workbook's url
    */
   String getWorkbookPageUrl(IAuthenticatedUser user, String workbookUrl, String siteUrlNamespace);

   /**
    * Returns Datasource Details Page Url
    * 
    * @param user
    *           the site user requesting for the datasource
    * @param datasourceUrl
    *           datasource's Content Url
    * @param siteUrlNamespace
    *           the site's url namespace
    * @return the datasource details page url
    */
   String getDatasourceDetailsPageUrl(IAuthenticatedUser user, String datasourceUrl, String siteUrlNamespace);

   /**
    * Imports users from a file submitted by the user/client
    * 
    * @param user
    *           the site user who is initiating the import
    * @param siteUrlNamespace
    *           the site with which the users are being imported
    * @param file
    *           csv file with user information to be imported
    * @return an actionID of this import which can be used to fetch the job status
    * @throws IOException
    *            if there is a problem related to the input/output stream needed for
    *            transferring the file
    */
   ActionIdViewModel importUsersFromCsvFile(IAuthenticatedUser user, String siteUrlNamespace, File file)
         throws Exception;

   /**
    * Imports internal users from a file submitted by the user/client
    * 
    * @param user
    *           the site user who is initiating the import
    * @param siteUrlNamespace
    *           the site with which the users are being imported
    * @param file
    *           csv file with user information to be imported
    * @param userAuthSetting
    *           internal user auth setting for the users being imported
    * @return an actionID of this import which can be used to fetch the job status
    * @throws IOException
    *            if there is a problem related to the input/output stream needed for
    *            transferring the file
    */
   ActionIdViewModel importThirdPartyUsersFromCsvFile(IAuthenticatedUser user, String siteUrlNamespace, File file,
         SiteUserAuthSetting userAuthSetting) throws Exception;

   /**
    * Imports Server users from a file submitted by the user/client
    * 
    * @param user
    *           the site user who is initiating the import
    * @param siteUrlNamespace
    *           the site with which the users are being imported
    * @param file
    *           csv file with user information to be imported
    * @return an actionID of this import which can be used to fetch the job status
    * @throws IOException
    *            if there is a problem related to the input/output stream needed for
    *            transferring the file
    */
   ActionIdViewModel importServerUsersFromCsvFile(IAuthenticatedUser user, String siteUrlNamespace, File file)
         throws Exception;

   /**
    * Returns the Site SAML Logs.
    * 
    * @param user
    *           the site user requesting for the Site SAML Logs.
    * @return site SAML logs.
    * @throws PermissionDeniedException
    */
   String getSiteSAMLLog(IAuthenticatedUser user) throws PermissionDeniedException;

   /**
    * Updates Identity Provider configuration.
    * 
    * @param user
    *           the site user initiating the update action.
    * @param identityProvider
    *           identity provider URL to be set.
    * @return Site's SAML configuration with updated identity provider.
    */
   SiteSAMLConfigurationViewModel updateIdentityProvider(IAuthenticatedUser user, String identityProvider);

   /**
    * Uploads user image onto the server.
    *
    * @param user
    *           the user trying to upload its own data.
    * @param siteUrlNamespace
    *           the site of the user.
    * @param userIdOfImageOwner
    *           the user id of the user who owns the image
    * @param imageData
    *           the byte array of a valid image. The content type is determined based on the file header.
    * @return the Url of the uploaded image.
    */
   ProfilePictureViewModel updateUserImage(IAuthenticatedUser user, String siteUrlNamespace, String userIdOfImageOwner,
         byte[] imageData);

   /**
    * Uploads a logo of the given logo type for the user's site.
    * 
    * @param authenticatedUser the user uploading the custom logo.
    * @param logoType type of logo to be uploaded for the site.
    * @param logoData image data of the logo to be uploaded.
    * @return a viewmodel of the logo state.
    */
   CustomLogoViewModel uploadSiteLogo(IAuthenticatedUser authenticatedUser, LogoType logoType, byte[] logoData);

   /**
    * Removes site logo of the given logo type.
    * 
    * @param authenticatedUser the user removing the custom logo.
    * @param logoType type of logo to be removed. 
    */
   CustomLogoViewModel removeSiteLogo(IAuthenticatedUser authenticatedUser, LogoType logoType);

   /**
    * Constructs an OAuth request URL using the given connection class, whether the user chose to embed credentials or
    * not, redirect URL, and a callback URL.
    *
    * @param user
    *           The user who connected to the datasource
    * @param siteUrlNamespace
    *           the site's namespace
    * @param connectionClass
    *           The connection class associated with the datasource
    * @param embedCredentials
    *           Boolean that specifies if the user chose to embed credentials.
    * @param redirectUrl
    *           The redirect URL in case of a desktop client. If null, means the redirect URL is the webclient page.
    * @param requestUrl
    *           The URL used in the user's browser request
    * @return The auth provider's request URL used to start the OAuth process
    */
   String createOAuthRequestUrl(IAuthenticatedUser user, String siteUrlNamespace, String connectionClass,
         boolean embedCredentials, String redirectUrl, String requestUrl) throws IOException;
   
   /**
    * In the case that an OAuth provider redirects to Tableau with a code in the URL, add the OAuth token to the database,
    * or reset the OAuth Request state if the code exists but a refresh token was not granted. In the latter case, we try to 
    * continue the flow again and get a refresh token by attempting to again generate a new request token on the OAuth provider
    * (which should return the same code as before) and then generate another redirect URI.
    * 
    * @param user the user adding the OAuth token
    * @param siteUrlNamespace the namespace of the site
    * @param connectionClass the connection class for retrieving the appropriate OAuth provider
    * @param requestState the OAuth request object containing necessary state information
    * @param requestUrl the current absolute URL of the page
    * @return the absolute redirect URL for the user to continue the OAuth authorization process
    * @throws IOException
    */
   String addOAuthToken(IAuthenticatedUser user, String siteUrlNamespace, String connectionClass,
         OAuthRequestState requestState, String requestUrl, String currentRedirectUri, String remoteIP)
         throws IOException;

   /**
    * In the case that an OAuth provider redirects to Tableau with a code in the URL, add the OAuth token to the database,
    * or reset the OAuth Request state if the code exists but a refresh token was not granted. In the latter case, we try to 
    * continue the flow again and get a refresh token by attempting to again generate a new request token on the OAuth provider
    * (which should return the same code as before) and then generate another redirect URI.
    * 
    * @param user the user adding the OAuth token
    * @param siteUrlNamespace the namespace of the site
    * @param connectionClass the connection class for retrieving the appropriate OAuth provider
    * @param requestState the OAuth request object containing necessary state information
    * @param requestUrl the current absolute URL of the page
    * @param extraParameters extra parameters for the OAuth provider
    * @return the absolute redirect URL for the user to continue the OAuth authorization process
    * @throws IOException
    */
   String addOAuthToken(IAuthenticatedUser user, String siteUrlNamespace, String connectionClass,
         OAuthRequestState requestState, String requestUrl, String currentRedirectUri, String remoteIP,
         Map<String, String> extraParameters) throws IOException;

   /**
    * Returns OAuth Whitelisted Pod Origin Hosts.
    * 
    * @return a list of OAuth Whitelisted Pod Origin Hosts string.
    */
   List<String> getOAuthWhitelistRedirectPodOriginHosts();

   /**
    * Returns workbook with specified version in file format
    * 
    * @param user
    *           the site user requesting for the workbook.
    * @param workbookUrl
    *           content URL of the requested workbook.
    * @param version
    *           The version (or archive id) of the workbook.
    * @param withExtract
    *           if true with extract data appended
    * @param requestUrl
    *           the URL from the client request
    * @return the workbook file representation and other metadata
    */
   FileData getWorkbookVersionFile(IAuthenticatedUser user, String workbookUrl, String siteUrlNamespace, Integer version,
         boolean withExtract, String requestUrl, String remoteIP) throws Exception;

   /**
    * Returns datasource with specified version in file format
    * 
    * @param user
    *           the site user requesting the datasource
    * @param datasourceUrl
    *           content URL of the requested datasource.
    * @param siteUrlNamespace
    *           the datasource's current site url namespace.
    * @param version
    *           The version (or archive id) of the datasource.
    * @param withExtract
    *           if true with extract data appended
    * @param requestUrl
    *           the URL from the client request
    * @return FileData object that encapsulates the datasource represented by the file url
    */
   FileData getDatasourceVersionFile(IAuthenticatedUser user, String datasourceUrl, String siteUrlNamespace,
         Integer version, boolean withExtract, String requestUrl, String remoteIP) throws Exception;

   /**
    * Add a new (non-OAuth) set of credentials.
    *
    * @param user
    *           The user who connected to the datasource.
    * @param siteUrlNamespace
    *           The site's namespace.
    * @param connectionClass
    *           The connection class associated with the datasource.
    * @param username
    *           The username (may be null) for the credentials.
    * @param password
    *           The password for the credentials.
    * @param domain
    *           The domain for the credentials.
    * @param authType
    *           The authentication type of the credentials.
    * @return The CredentialsHolderId associated with the generic credentials.
    */
   Integer addGenericAuthCredentials(IAuthenticatedUser user, String siteUrlNamespace, String connectionClass,
         String username, String password, String domain, String authType);

   /**
    * Get the viz's current snapshot image.
    *
    * @param authUser The user who wants the snapshot image.
    * @param vizId The ID of the viz.
    */
   byte[] getVizSnapshotImage(IAuthenticatedUser authUser, int vizId);

   /**
    * This returns the thumbnail counterpart of getVizSnapshotImage for the same user and viz id.
    */
   byte[] getVizSnapshotThumbnail(IAuthenticatedUser authUser, int vizId);

   /**
    * Returns a versioned flow file.
    *
    * @param user
    *           the site user requesting for the flow.
    * @param flowUrl
    *           content URL of the requested flow.
    * @param version
    *           The version (or archive id) of the flow.
    * @return the flow file representation and other metadata
    */
   FileData getFlowVersionFile(IAuthenticatedUser user, String flowUrl, Integer version);
}
