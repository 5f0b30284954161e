package com.elverel.api.clientxml;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.clientxml.impl.publishing.IClientXmlPublishingAppService;
import com.elverel.api.util.publishing.PublishRequestSizeValidator;
import com.elverel.app.vizportal.exceptions.Return404Exception;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.IRemoteIP;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.workbooks.identifier.WorkbookIdentifier;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.InvalidSessionException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.publishing.DatasourcePublishingParams;
import com.elverel.domain.publishing.EncryptionKeyId;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.utils.EncodingUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBElement;

import org.apache.commons.io.FileUtils;
import org.aspectj.lang.JoinPoint;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * Controller for the client XML API under /api/clientxml; every response defaults to UTF-8 XML
 * unless a method sets its own content type. Each static method below takes the controller
 * instance and reaches its services through it.
 */
@ApiRegistry(teamAlias = "devplat")
@ClientXmlApiMethodCollection(prefix = "vizportal.urlprefix")
@Controller
@RequestMapping(value = "/api/clientxml", produces = MediaType.APPLICATION_XML_VALUE + ";charset=utf-8")
public class ClientXmlApiController
{
    @Autowired
    private IClientXmlAppService m_clientXmlAppService;

    @Autowired
    private IClientXmlSystemAppService m_clientXmlSystemAppService;

    private final IClientXmlPublishingAppService m_clientXmlPublishingAppService;

    private final IRemoteIP m_remoteIP;

    private final PublishRequestSizeValidator m_publishRequestSizeValidator;

    /**
     * Used by getKeychainAvailability to parse the JSON connection string, so it must be set
     * before that method runs.
     */
    private ObjectMapper m_objectMapper;

    /**
     * Number of leading characters cut from star_Workbook_ and star_View_ form keys in
     * updateFavorite before the rest is parsed as an id.
     */
    private static final int FAVORITE_WORKBOOK_PREFIX_LENGTH;
    private static final int FAVORITE_VIEW_PREFIX_LENGTH;

    static final JAXBElement getKeychainAvailability_aroundBody30(ClientXmlApiController controller,
            IAuthenticatedUser user, String connectionStr, JoinPoint point) throws IOException
    {
        TypeReference typeRef1 = new TypeReference<HashMap<String, String>>() {};
        // connectionStr must be a JSON object whose values bind to strings. Malformed JSON
        // surfaces as an IOException from this method, since Jackson's parse errors extend
        // IOException.
        HashMap connection = (HashMap) controller.m_objectMapper.readValue(connectionStr,typeRef1);
        return controller.m_clientXmlSystemAppService.getKeychainAvailability(user, connection);
    }

    static final JAXBElement getGroupMembers_aroundBody32(ClientXmlApiController controller,
            IAuthenticatedUser user, Integer groupId, Integer page, LanguageCode languageCode,
            JoinPoint point)
    {
        return controller.m_clientXmlAppService.getGroupMembers(user, groupId, page, languageCode);
    }

    static final JAXBElement getMetadata_aroundBody34(ClientXmlApiController controller,
            IAuthenticatedUser user, String datasourceUrl, String workbookUrl, String viewUrl,
            LanguageCode languageCode, HttpServletRequest request, JoinPoint point)
    {
        try
        {
            // A missing authenticity_token makes getParameterValues return null, and the indexing
            // then fails. That failure, like a rejected token, is caught below and reported as an
            // invalid session.
            String authenticityToken = request.getParameterValues("authenticity_token")[0];

            // validate the token
            controller.validateXSRF(user, authenticityToken);
        }
        catch (Exception exp)
        {
            throw new InvalidSessionException("Session not found.");
        }

        String repositoryUrl = null;
        ContentType contentType = null;
        // Precedence is workbook, then datasource, then view; when several are given, only the
        // first non-empty one is used. Empty strings count as absent.
        if (workbookUrl != null && !workbookUrl.isEmpty())
        {
            repositoryUrl = workbookUrl;
            contentType = ContentType.WORKBOOK;
        }
        else if (datasourceUrl != null && !datasourceUrl.isEmpty())
        {
            repositoryUrl = datasourceUrl;
            contentType = ContentType.DATASOURCE;
        }
        else if (viewUrl != null && !viewUrl.isEmpty())
        {
            repositoryUrl = viewUrl;
            contentType = ContentType.VIEW;
        }

        // Reached with contentType still null only when all three URLs are null or empty.
        if (contentType == null || repositoryUrl == null)
        {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER,
                    "datasource_id, workbook_id, or view_id must be specified.");
        }

        // Return detailed metadata.
        return controller.m_clientXmlAppService.getMetadata(user, contentType, repositoryUrl);
    }

    static final JAXBElement getProjectPermissions_aroundBody36(ClientXmlApiController controller,
            IAuthenticatedUser user, String projectName, LanguageCode languageCode, Integer threshold,
            String objectType, Integer parentProjectId, JoinPoint point)
    {
        // The project name arrives URL-encoded and is decoded before lookup.
        projectName = EncodingUtils.urlDecode(projectName);
        return controller.m_clientXmlAppService.getProjectLexiconViewModel(user, projectName, threshold, objectType,
                parentProjectId, languageCode);
    }

    static final JAXBElement getWorkbookPermissions_aroundBody38(ClientXmlApiController controller,
            IAuthenticatedUser user, String workbookName, LanguageCode languageCode, Integer threshold,
            ClientType clientType, HttpServletRequest request, JoinPoint point)
    {
        // A null clientType counts as not mobile.
        boolean isMobile = clientType == ClientType.MOBILE;
        return controller.m_clientXmlAppService.getWorkbookLexiconViewModel(user, workbookName, threshold,
                controller.m_remoteIP.getServerUrl(request), isMobile, languageCode);
    }

    static final void getWorkbookThumbnail_aroundBody40(ClientXmlApiController controller,
            IAuthenticatedUser user, String workbookName, HttpServletResponse response,
            JoinPoint point) throws IOException
    {
        byte thumbnail[] = controller.m_clientXmlAppService.getWorkbookThumbnail(user, workbookName);
        // The content type must be set before the output stream is written, because writing can
        // commit the response headers.
        response.setContentType(MediaType.IMAGE_PNG_VALUE);
        response.getOutputStream().write(thumbnail);
    }

    static final void getViewThumbnail_aroundBody42(ClientXmlApiController controller,
            IAuthenticatedUser user, String workbookRepositoryUrl, String sheetId, HttpServletResponse response,
            JoinPoint point) throws IOException
    {
        byte thumbnail[] = controller.m_clientXmlAppService.getViewThumbnail(user, workbookRepositoryUrl, sheetId);
        response.setContentType(MediaType.IMAGE_PNG_VALUE);
        response.getOutputStream().write(thumbnail);
    }

    static final void getWorkbookTWB_aroundBody44(ClientXmlApiController controller,
            IAuthenticatedUser user, String workbookUrl, String siteUrlNamespace, Boolean noExtract,
            LanguageCode languageCode, ClientType clientType,
            HttpServletRequest request, HttpServletResponse response, JoinPoint point)
    {
        try
        {
            controller.verifySite(user, siteUrlNamespace);

            try
            {
                boolean isMobile = clientType == ClientType.MOBILE;
                // noExtract must be non-null; unboxing null throws NullPointerException, which
                // goes to the outer catch.
                boolean withExtract = !noExtract;
                String requestUrl = controller.m_remoteIP.getServerUrl(request);
                File file = controller.m_clientXmlAppService.getWorkbookFileDownload(user, workbookUrl, withExtract,
                        requestUrl, isMobile, languageCode);
                // The file body is not written here. Only its absolute path goes out in the
                // X-SENDFILE header, so the returned file must still exist after this method
                // returns.
                response.addHeader("X-SENDFILE", file.getAbsolutePath());
                response.setContentType("application/x-twb");
            }
            catch (NotFoundException exc)
            {
                // Only NotFoundException becomes a 404. Everything else, including failures from
                // verifySite, goes to the outer catch and through rethrow$.
                throw new Return404Exception(exc);
            }
        }
        catch (Throwable throwable)
        {
            throw rethrow$(throwable);
        }
    }

    static final void getWorkbookTWBX_aroundBody46(ClientXmlApiController controller,
            IAuthenticatedUser user, String workbookUrl, String siteUrlNamespace, Boolean noExtract,
            ClientType clientType, LanguageCode languageCode,
            HttpServletRequest request, HttpServletResponse response, JoinPoint point)
    {
        try
        {
            controller.verifySite(user, siteUrlNamespace);

            try
            {
                boolean isMobile = clientType == ClientType.MOBILE;
                boolean withExtract = !noExtract;
                String requestUrl = controller.m_remoteIP.getServerUrl(request);
                File file = controller.m_clientXmlAppService.getWorkbookFileDownload(user, workbookUrl, withExtract,
                        requestUrl, isMobile, languageCode);
                response.addHeader("X-SENDFILE", file.getAbsolutePath());
                response.setContentType("application/x-twb");
            }
            catch (NotFoundException exc)
            {
                throw new Return404Exception(exc);
            }
        }
        catch (Throwable throwable)
        {
            throw rethrow$(throwable);
        }
    }

    static final JAXBElement getWorkbook_aroundBody48(ClientXmlApiController controller,
            IAuthenticatedUser user, String workbookUrl, ClientType clientType, LanguageCode languageCode,
            HttpServletRequest request, JoinPoint point)
    {
        try
        {
            boolean isMobile = clientType == ClientType.MOBILE;

            try
            {
                WorkbookIdentifier workbookIdentifier = WorkbookIdentifier.createNameIdentifier(workbookUrl);
                return controller.m_clientXmlAppService.getWorkbook(user, workbookIdentifier, isMobile, languageCode);
            }
            catch (PermissionDeniedException exc)
            {
                // Permission denial is reported as not found, so a caller without access gets the
                // same response as for a missing workbook.
                throw new Return404Exception(exc);
            }
        }
        catch (Throwable throwable)
        {
            throw rethrow$(throwable);
        }
    }

    static final JAXBElement getWorkbookList_aroundBody50(ClientXmlApiController controller,
            IAuthenticatedUser user, Boolean idOnly, String favorites, String recents, String projectId,
            Integer pageNumber, String sort1, String order1, String sort2, String order2, String sort3,
            String order3, LanguageCode languageCode, HttpServletRequest request, JoinPoint point)
    {
        // A null idOnly is treated as false.
        return controller.m_clientXmlAppService.getWorkbooks(user, idOnly != null && idOnly, favorites, recents,
                projectId, pageNumber, sort1, order1, sort2, order2, sort3, order3, languageCode);
    }

    static final JAXBElement getViewList_aroundBody52(ClientXmlApiController controller,
            IAuthenticatedUser user, String favorites, String recents, Integer pageNumber, LanguageCode languageCode,
            HttpServletRequest request, JoinPoint point)
    {
        return controller.m_clientXmlAppService.getViews(user, favorites, recents, pageNumber, languageCode);
    }

    static final JAXBElement getOAuthCredentials_aroundBody54(ClientXmlApiController controller,
            IAuthenticatedUser user, Integer pageNumber, JoinPoint point)
    {
        return controller.m_clientXmlAppService.getOAuthCredentials(user, pageNumber);
    }

    static final void updateFavorite_aroundBody56(ClientXmlApiController controller,
            IAuthenticatedUser user, HttpServletRequest request,
            HttpServletResponse response, JoinPoint point)
    {
        Map formParameters = request.getParameterMap();
        Set<String> formKeys = formParameters.keySet();

        for (String key : formKeys)
        {
            // Keys matching neither prefix are ignored.
            if (key.startsWith("star_Workbook_"))
            {
                // A non-numeric suffix throws NumberFormatException, which is not caught here.
                // Favorites set for keys handled earlier in the loop stay set.
                int id = Integer.parseInt(key.substring(FAVORITE_WORKBOOK_PREFIX_LENGTH));
                // Only the first value is used when a key is repeated.
                String value = ((String[]) formParameters.get(key))[0];
                controller.m_clientXmlAppService.setFavorite(user, id, value, true);
            }
            else if (key.startsWith("star_View_"))
            {
                int id = Integer.parseInt(key.substring(FAVORITE_VIEW_PREFIX_LENGTH));
                String value = ((String[]) formParameters.get(key))[0];
                controller.m_clientXmlAppService.setFavorite(user, id, value, false);
            }
        }
    }

    static final JAXBElement getDatasourcePermissions_aroundBody58(ClientXmlApiController controller,
            IAuthenticatedUser user, String datasourceName, LanguageCode languageCode, Integer threshold,
            JoinPoint point)
    {
        return controller.m_clientXmlAppService.getDatasourceLexiconViewModel(user, datasourceName, threshold,
                languageCode);
    }

    static final void getDatasourceBinaryNoExtract_aroundBody60(ClientXmlApiController controller,
            IAuthenticatedUser user, String datasourceUrl, String siteUrlNamespace,
            LanguageCode languageCode, HttpServletRequest request, HttpServletResponse response,
            JoinPoint point)
    {
        try
        {
            controller.verifySite(user, siteUrlNamespace);

            try
            {
                String requestUrl = controller.m_remoteIP.getServerUrl(request);
                // Differs from getDatasourceBinaryOriginal only in passing false here instead of
                // true.
                File file = controller.m_clientXmlAppService.getDatasourceFileDownload(user, datasourceUrl, false,
                        requestUrl);
                response.addHeader("X-SENDFILE", file.getAbsolutePath());
                response.setContentType("application/x-tds");
            }
            catch (NotFoundException exc)
            {
                throw new Return404Exception(exc);
            }
        }
        catch (Throwable throwable)
        {
            throw rethrow$(throwable);
        }
    }

    static final void getDatasourceBinaryOriginal_aroundBody62(ClientXmlApiController controller,
            IAuthenticatedUser user, String datasourceUrl, String siteUrlNamespace,
            LanguageCode languageCode, HttpServletRequest request,
            HttpServletResponse response, JoinPoint point)
    {
        try
        {
            controller.verifySite(user, siteUrlNamespace);

            try
            {
                String requestUrl = controller.m_remoteIP.getServerUrl(request);
                File file = controller.m_clientXmlAppService.getDatasourceFileDownload(user, datasourceUrl, true,
                        requestUrl);
                response.addHeader("X-SENDFILE", file.getAbsolutePath());
                response.setContentType("application/x-tds");
            }
            catch (NotFoundException exc)
            {
                throw new Return404Exception(exc);
            }
        }
        catch (Throwable throwable)
        {
            throw rethrow$(throwable);
        }
    }

    static final JAXBElement getDatasource_aroundBody64(ClientXmlApiController controller,
            IAuthenticatedUser user, String datasourceUrl, LanguageCode languageCode,
            JoinPoint point)
    {
        try
        {
            try
            {
                return controller.m_clientXmlAppService.getDatasource(user, datasourceUrl, languageCode);
            }
            catch (PermissionDeniedException exc)
            {
                // As with workbooks, denial is reported as not found.
                throw new Return404Exception(exc);
            }
        }
        catch (Throwable throwable)
        {
            throw rethrow$(throwable);
        }
    }

    static final JAXBElement getCertificationDetailsForDatasource_aroundBody66(ClientXmlApiController controller,
            IAuthenticatedUser user, String datasourceUrl, JoinPoint point)
    {
        try
        {
            try
            {
                return controller.m_clientXmlAppService.getCertificationDetailsForDatasource(user, datasourceUrl);
            }
            catch (PermissionDeniedException exc)
            {
                throw new Return404Exception(exc);
            }
        }
        catch (Throwable throwable)
        {
            throw rethrow$(throwable);
        }
    }

    static final void redirectToDatasourceOAuthPage_aroundBody68(ClientXmlApiController controller,
            HttpServletRequest request, HttpServletResponse response,
            IAuthenticatedUser user, String siteUrlNamespace,
            String datasourceUrl, LanguageCode languageCode, JoinPoint point)
    {
        try
        {
            // A null user means no session, so the caller is sent to sign in instead of to the
            // OAuth page.
            if (user != null)
            {
                String datasourcePageUrl = controller.m_clientXmlAppService.getDatasourceOAuthPageUrl(user, languageCode,
                        datasourceUrl);
                response.sendRedirect(datasourcePageUrl);
            }
            else
            {
                // Not logged in. Redirect to the signin page.
                // Set the externalRedirect parameter to this page so that once
                // the user logs in, we can redirect them back to this page.
                String originalUrl = String.format("%s%s", (siteUrlNamespace.isEmpty()) ? "" : "/t/" + siteUrlNamespace,
                        request.getRequestURI());
                // The target follows "#", so the sign-in route and its externalRedirect are
                // handled client-side. Example:
                // "/#/signin?site=sales&externalRedirect=/t/sales/api/clientxml/x".
                String redirectUrl = String.format("/#/signin?site=%s&externalRedirect=%s", siteUrlNamespace, originalUrl);

                response.sendRedirect(redirectUrl);
            }
        }
        catch (Throwable throwable)
        {
            throw rethrow$(throwable);
        }
    }

    static final JAXBElement checkSiteQuotaWB_aroundBody70(ClientXmlApiController controller,
            IAuthenticatedUser user, long size, Integer projectId, String resourceName, LanguageCode languageCode,
            String requestId, HttpServletResponse response, JoinPoint point)
    {
        // A non-null result means the workbook would not fit the site quota; it is returned as the
        // body with a 403. A null result leaves the status unchanged.
        JAXBElement errorViewModel = controller.m_clientXmlAppService.checkSiteQuota(user, ContentType.WORKBOOK,
                projectId, resourceName, size, requestId, languageCode);

        if (errorViewModel != null)
        {
            response.setStatus(HttpStatus.FORBIDDEN.value());
        }

        return errorViewModel;
    }

    static final JAXBElement checkSiteQuota_aroundBody72(ClientXmlApiController controller,
            IAuthenticatedUser user, long size, Integer projectId, String resourceName, LanguageCode languageCode,
            String requestId, HttpServletResponse response, JoinPoint point)
    {
        // Same as checkSiteQuotaWB, but checks against the datasource quota.
        JAXBElement errorViewModel = controller.m_clientXmlAppService.checkSiteQuota(user, ContentType.DATASOURCE,
                projectId, resourceName, size, requestId, languageCode);

        if (errorViewModel != null)
        {
            response.setStatus(HttpStatus.FORBIDDEN.value());
        }

        return errorViewModel;
    }

    static final JAXBElement getSchedules_aroundBody74(ClientXmlApiController controller,
            IAuthenticatedUser user, LanguageCode languageCode, JoinPoint point)
    {
        return controller.m_clientXmlAppService.getAllNonHiddenSchedules(user, languageCode);
    }

    static final JAXBElement datasourcePrecheck_aroundBody76(ClientXmlApiController controller,
            IAuthenticatedUser user, MultipartFile tdsFile,
            LanguageCode languageCode, HttpServletRequest request, JoinPoint point)
    {
        try
        {
            try
            {
                // The token is checked before anything is written to disk, so a request with a
                // missing or bad token never creates a temp file.
                String authenticityToken = request.getParameterValues("authenticity_token")[0];

                // validate the token
                controller.validateXSRF(user, authenticityToken);
            }
            catch (Exception exp)
            {
                throw new InvalidSessionException("Session not found.");
            }

            // The service needs a File, so the upload is copied to a temp file first. The finally
            // block deletes it whether the precheck returns or throws, so the service must be done
            // with the file before it returns. deleteQuietly accepts the null left when
            // createTempFile fails.
            File tdsTempFile = null;
            try
            {
                tdsTempFile = File.createTempFile("datasourcePrecheck", "-tds.tmp");
                tdsFile.transferTo(tdsTempFile);

                return controller.m_clientXmlPublishingAppService.datasourcePrecheck(user, tdsTempFile, languageCode);
            }
            finally
            {
                FileUtils.deleteQuietly(tdsTempFile);
            }
        }
        catch (Throwable throwable)
        {
            throw rethrow$(throwable);
        }
    }

    static final JAXBElement datasourcePublishCheck_aroundBody78(ClientXmlApiController controller,
            IAuthenticatedUser user, MultipartFile tdsFile,
            LanguageCode languageCode, HttpServletRequest request, JoinPoint point)
    {
        try
        {
            try
            {
                String authenticityToken = request.getParameterValues("authenticity_token")[0];

                // validate the token
                controller.validateXSRF(user, authenticityToken);
            }
            catch (Exception exp)
            {
                throw new InvalidSessionException("Session not found.");
            }

            // Same temp-file lifecycle as datasourcePrecheck.
            File tdsTempFile = null;
            try
            {
                tdsTempFile = File.createTempFile("datasourcePublishCheck", "-tds.tmp");
                tdsFile.transferTo(tdsTempFile);

                return controller.m_clientXmlPublishingAppService.datasourcePublishCheck(user, tdsTempFile, languageCode);
            }
            finally
            {
                FileUtils.deleteQuietly(tdsTempFile);
            }
        }
        catch (Throwable throwable)
        {
            throw rethrow$(throwable);
        }
    }

    static final JAXBElement createDatasource_aroundBody80(ClientXmlApiController controller,
            IAuthenticatedUser user, String name, String caption, boolean includeFiles,
            LanguageCode languageCode, Integer projectId, String projectName, String parentProjectPath,
            String tags, boolean noOverwrite, boolean computeMetadata, MultipartFile permissionsFile,
            String scheduleIds, String incrementalScheduleIds, String tdsUploadId, MultipartFile tdsFile,
            String tdeUploadId, MultipartFile tdeFile, String description, String oAuthUsername,
            boolean embedOAuthCredential, boolean checkConnection, String connectionCheckRequiredConnections,
            boolean useRemoteQueryAgent, String keyId, Boolean encryptExtracts, String userAgent,
            MultipartHttpServletRequest request, JoinPoint point)
    {
        try
        {
            try
            {
                String authenticityToken = request.getParameterValues("authenticity_token")[0];

                // validate the token
                controller.validateXSRF(user, authenticityToken);
            }
            catch (Exception exp)
            {
                // Convert exceptions into invalid session
                // (this catches getParameterValues null errors
                // and validateToken permission denied errors)
                throw new InvalidSessionException("Session not found.");
            }

            // With no explicit key id, the user's session token is used as the encryption key id.
            if (keyId == null || keyId.isEmpty())
            {
                keyId = user.getSessionToken();
            }

            // The request size is validated before the parameters are built and before anything is
            // published, so an oversized upload fails before any publish work starts.
            controller.m_publishRequestSizeValidator.validateRequestSize(request, languageCode,
                    controller.getDatasourceFileUploadId(tdsUploadId, tdeUploadId));

            // Keychain and metric parameters are read from the multipart request itself, not from
            // the bound arguments.
            DatasourcePublishingParams datasourcePublishingParams = DatasourcePublishingParams.builder()
                    .withCaption(caption)
                    .withProjectId(projectId)
                    .withProjectName(projectName)
                    .withParentProjectPath(parentProjectPath)
                    .withDescription(description)
                    .withComputeMetadata(computeMetadata)
                    .withIncludeFiles(includeFiles)
                    .withTags(tags)
                    .withNoOverwrite(noOverwrite)
                    .withScheduleIds(scheduleIds)
                    .withIncrementalScheduleIds(incrementalScheduleIds)
                    .withCheckConnection(checkConnection)
                    .withConnectionCheckRequiredConnections(connectionCheckRequiredConnections)
                    .withUseRemoteQueryAgent(useRemoteQueryAgent)
                    .withOAuthUsername(oAuthUsername)
                    .withEmbedOauthCredential(embedOAuthCredential)
                    .withTdsUploadId(tdsUploadId)
                    .withTdsFile(tdsFile)
                    .withTdeUploadId(tdeUploadId)
                    .withTdeFile(tdeFile)
                    .withPermissionsFile(permissionsFile)
                    .withRequestUrl(controller.m_remoteIP.getServerUrl(request))
                    .withKeychainParams(controller.extractPublishKeychainParams(request))
                    .withMetricParams(controller.extractPublishMetricParams(request, false, userAgent))
                    .withEncryptionKeyId(new EncryptionKeyId(keyId))
                    .withEncryptExtracts(encryptExtracts)
                    .build(name);

            // Any failure, including the invalid-session conversion above, leaves through the
            // outer catch and rethrow$.
            return controller.m_clientXmlPublishingAppService.publishDatasource(user, datasourcePublishingParams, languageCode);
        }
        catch (Throwable throwable)
        {
            throw rethrow$(throwable);
        }
    }
}
