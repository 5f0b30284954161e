package com.elverel.api.clientxml;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.clientxml.impl.publishing.IClientXmlPublishingAppService;
import com.elverel.api.clientxml.util.ClientXmlPagingParams;
import com.elverel.api.clientxml.viewmodels.IdentityViewModel;
import com.elverel.api.clientxml.viewmodels.LoginResponseViewModel;
import com.elverel.api.util.publishing.PublishRequestSizeValidator;
import com.elverel.app.vizportal.exceptions.Return404Exception;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.session.SessionCookieResolver;
import com.elverel.core.util.IRemoteIP;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.InvalidSessionException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.publishing.DatasourcePublishingParams;
import com.elverel.domain.publishing.EncryptionKeyId;
import com.elverel.domain.publishing.WorkbookPublishingParams;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.RemoteIPChain;
import com.elverel.utils.EncodingUtils;

import java.io.File;
import java.util.List;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBElement;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * Every endpoint under /api/clientxml answers as UTF-8 XML. Each publishing entry point checks the
 * authenticity token before any other work.
 */
@ApiRegistry(teamAlias = "devplat")
@ClientXmlApiMethodCollection(
        prefix = "vizportal.urlprefix"
)
@Controller
@RequestMapping(value = "/api/clientxml", produces = "application/xml;charset=utf-8")
public class ClientXmlApiController {

    private final IClientXmlLoginAppService m_clientXmlLoginAppService;
    private final SessionCookieResolver m_sessionResolverService;
    private final IRemoteIP m_remoteIP;
    private final PublishRequestSizeValidator m_publishRequestSizeValidator;
    private final IClientXmlHandshakeAppService m_clientXmlHandshakeAppService;
    private final IClientXmlPublishingAppService m_clientXmlPublishingAppService;
    private final Logger m_logger = LoggerFactory.getLogger(ClientXmlApiController.class);
    @Autowired
    private IClientXmlAppService m_clientXmlAppService;
    @Autowired
    private IClientXmlSystemAppService m_clientXmlSystemAppService;

    /**
     * Starts an asynchronous job that publishes a new datasource from the given file.
     */
    static final JAXBElement createDatasourceJob_aroundBody82(
            ClientXmlApiController controller,
            IAuthenticatedUser currentUser,
            String name,
            String caption,
            boolean includeFiles,
            LanguageCode languageCode,
            Integer projectId,
            String projectName,
            String parentProjectPath,
            String tags,
            boolean noOverwrite,
            boolean computeMetadata,
            MultipartFile permissionsFile,
            String scheduleIds,
            String incrementalScheduleIds,
            String tdsUploadId,
            MultipartFile tdsFile,
            String tdeUploadId,
            MultipartFile tdeFile,
            String description,
            String oAuthUsername,
            boolean embedOAuthCredential,
            boolean checkConnection,
            String connectionCheckRequiredConnections,
            boolean useRemoteQueryAgent,
            String keyId,
            Boolean encryptExtracts,
            String userAgent,
            MultipartHttpServletRequest request,
            JoinPoint point) {
        // Token check, key id default and size check all run before the parameters are built.
        // Reordering them would let unauthenticated or oversized requests reach extraction.
        try {
            try {
                // Only the first authenticity_token value is checked. A missing parameter (null
                // array), an empty array and any failure in validateXSRF all land in the catch
                // below and surface as the same InvalidSessionException, so a client cannot tell a
                // missing token from a wrong one.
                String authenticityToken = request.getParameterValues("authenticity_token")[0];
                controller.validateXSRF(currentUser, authenticityToken);
            } catch (Exception exp) {
                // Missing or invalid authenticity token
                throw new InvalidSessionException("Session not found.");
            }

            // Get full_keychain to use with publishing operations
            if (keyId == null || keyId.isEmpty()) {
                // With no explicit key id, the session token becomes the encryption key id. An
                // empty string is treated the same as null.
                keyId = currentUser.getSessionToken();
            }

            // The request size is checked before any parameters are extracted or the publish
            // starts. The upload id passed is derived from the tds and tde upload ids together.
            controller.m_publishRequestSizeValidator.validateRequestSize(request, languageCode, controller.getDatasourceFileUploadId(tdsUploadId, tdeUploadId));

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
                    .withMetricParams(controller.extractPublishMetricParams(request, false/*isWorkbook*/, userAgent))
                    .withEncryptionKeyId(new EncryptionKeyId(keyId))
                    .withEncryptExtracts(encryptExtracts)
                    .withPublishingClientMetrics(controller.extractParameterWithoutEscape(request, "publish_start_time"))
                    .build(name);

            // The publish runs as a job, so the returned element describes the job and not the
            // finished datasource.
            return controller.m_clientXmlPublishingAppService.publishDatasourceAsync(currentUser, datasourcePublishingParams, languageCode);
        } catch (Throwable thrown) {
            // Every failure, including the InvalidSessionException for a bad token, leaves through
            // rethrow$.
            throw rethrow$(thrown);
        }
    }

    /**
     * This only checks a workbook. It takes no key id, performs no size validation and publishes
     * nothing.
     */
    static final JAXBElement workbookPublishCheck_aroundBody84(
            ClientXmlApiController controller,
            IAuthenticatedUser currentUser,
            MultipartFile twbFile,
            LanguageCode languageCode,
            HttpServletRequest request,
            JoinPoint point) {
        // The token is checked before the upload is copied to disk, so a request that fails the
        // check never writes a temp file.
        try {
            try {
                String authenticityToken = request.getParameterValues("authenticity_token")[0];
                controller.validateXSRF(currentUser, authenticityToken);
            } catch (Exception exp) {
                // Missing or invalid authenticity token
                throw new InvalidSessionException("Session not found.");
            }

            // Temporary copy of the uploaded workbook
            File twbTempFile = null;

            try {
                // If createTempFile or transferTo fails, the temp reference may still be null.
                // FileUtils.deleteQuietly accepts null, so the finally block does not throw.
                twbTempFile = File.createTempFile("workbookPublishCheck", "-twb.tmp");
                twbFile.transferTo(twbTempFile);

                // The check runs on the copied file, and the result is computed before the finally
                // block removes the copy. Anything that must read the file has to happen inside
                // this try.
                return controller.m_clientXmlPublishingAppService.workbookPublishCheck(currentUser, twbTempFile, languageCode);
            } finally {
                // The copy is removed on both success and failure, so it never outlives the
                // request.
                FileUtils.deleteQuietly(twbTempFile);
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * All parameters are collected into WorkbookPublishingParams, and the workbook name is applied
     * at build time.
     */
    static final JAXBElement createWorkbook_aroundBody86(ClientXmlApiController controller,
                                                         IAuthenticatedUser currentUser,
                                                         String name,
                                                         LanguageCode languageCode,
                                                         Integer projectId,
                                                         String projectName,
                                                         String parentProjectPath,
                                                         boolean includeFiles,
                                                         String tags,
                                                         String impersonateUserName,
                                                         String impersonateGroupName,
                                                         boolean noOverwrite,
                                                         boolean computeMetadata,
                                                         boolean tabsAllowed,
                                                         boolean denyRawAccess,
                                                         MultipartFile permissionsFile,
                                                         String scheduleIds,
                                                         String incrementalScheduleIds,
                                                         String twbUploadId,
                                                         MultipartFile twbFile,
                                                         String description,
                                                         String oAuthUsername,
                                                         boolean embedOAuthCredential,
                                                         boolean autoRefresh,
                                                         String connectionCheckRequiredConnections,
                                                         boolean publishedAllSheets,
                                                         String keyId,
                                                         Boolean encryptExtracts,
                                                         String userAgent,
                                                         MultipartHttpServletRequest request,
                                                         JoinPoint point) {
        // The same token, key id and size steps as the job variant run before the workbook
        // parameters are built.
        try {
            try {
                String authenticityToken = request.getParameterValues("authenticity_token")[0];
                controller.validateXSRF(currentUser, authenticityToken);
            } catch (Exception exp) {
                // Missing or invalid authenticity token
                throw new InvalidSessionException("Session not found.");
            }

            // Get full_keychain to use with publishing operations
            if (keyId == null || keyId.isEmpty()) {
                keyId = currentUser.getSessionToken();
            }

            // Only the twb upload id is used for the size check. The permissions file has no
            // upload id of its own here.
            controller.m_publishRequestSizeValidator.validateRequestSize(request, languageCode, twbUploadId);

            WorkbookPublishingParams workbookPublishingParams = WorkbookPublishingParams.builder()
                    .withAutoRefresh(autoRefresh)
                    .withComputeMetadata(computeMetadata)
                    .withConnectionCheckRequiredConnections(connectionCheckRequiredConnections)
                    .withCreateWorkbookViewParams(controller.extractCreateWorkbookViewParams(request))
                    .withDenyRawAccess(denyRawAccess)
                    .withDescription(description)
                    .withEmbedOauthCredential(embedOAuthCredential)
                    .withHost(controller.extractHost(request))
                    .withImpersonateUserName(impersonateUserName)
                    .withImpersonateGroupName(impersonateGroupName)
                    .withIncrementalScheduleIds(incrementalScheduleIds)
                    .withIncludeFiles(includeFiles)
                    .withNoOverwrite(noOverwrite)
                    .withOAuthUsername(oAuthUsername)
                    .withPermissionsFile(permissionsFile)
                    .withProjectId(projectId)
                    .withProjectName(projectName)
                    .withParentProjectPath(parentProjectPath)
                    .withPublishedAllSheets(publishedAllSheets)
                    .withRequestUrl(controller.m_remoteIP.getServerUrl(request))
                    .withScheduleIds(scheduleIds)
                    .withTabsAllowed(tabsAllowed)
                    .withTags(tags)
                    .withTwbFile(twbFile)
                    .withTwbUploadId(twbUploadId)
                    .withKeychainParams(controller.extractPublishKeychainParams(request))
                    .withMetricsParams(controller.extractPublishMetricParams(request, true /*isWorkbook*/, userAgent))
                    .withEncryptionKeyId(new EncryptionKeyId(keyId))
                    .withEncryptExtracts(encryptExtracts)
                    .build(name);

            // This publishes synchronously and returns the finished result. Unlike the job
            // variant, no publish_start_time client metric is attached.
            return controller.m_clientXmlPublishingAppService.publishWorkbook(currentUser, workbookPublishingParams, languageCode);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }


    /**
     * Starts an asynchronous job that publishes a new workbook from the given file.
     */
    static final JAXBElement createWorkbookJob_aroundBody88(ClientXmlApiController controller,
                                                            IAuthenticatedUser currentUser,
                                                            String name,
                                                            LanguageCode languageCode,
                                                            Integer projectId,
                                                            String projectName,
                                                            String parentProjectPath,
                                                            boolean includeFiles,
                                                            String tags,
                                                            String impersonateUserName,
                                                            String impersonateGroupName,
                                                            boolean noOverwrite,
                                                            boolean computeMetadata,
                                                            boolean tabsAllowed,
                                                            boolean denyRawAccess,
                                                            MultipartFile permissionsFile,
                                                            String scheduleIds,
                                                            String incrementalScheduleIds,
                                                            String twbUploadId,
                                                            MultipartFile twbFile,
                                                            String description,
                                                            String oAuthUsername,
                                                            boolean embedOAuthCredential,
                                                            boolean autoRefresh,
                                                            String connectionCheckRequiredConnections,
                                                            boolean publishedAllSheets,
                                                            String keyId,
                                                            Boolean encryptExtracts,
                                                            String userAgent,
                                                            MultipartHttpServletRequest request,
                                                            JoinPoint point) {
        // The token is checked first, then the key id default is applied, then the request size is
        // validated.
        try {
            try {
                String authenticityToken = request.getParameterValues("authenticity_token")[0];
                controller.validateXSRF(currentUser, authenticityToken);
            } catch (Exception exp) {
                // Missing or invalid authenticity token
                throw new InvalidSessionException("Session not found.");
            }

            // Get full_keychain to use with publishing operations
            if (keyId == null || keyId.isEmpty()) {
                keyId = currentUser.getSessionToken();
            }

            controller.m_publishRequestSizeValidator.validateRequestSize(request, languageCode, twbUploadId);

            WorkbookPublishingParams workbookPublishingParams = WorkbookPublishingParams.builder()
                    .withAutoRefresh(autoRefresh)
                    .withComputeMetadata(computeMetadata)
                    .withConnectionCheckRequiredConnections(connectionCheckRequiredConnections)
                    .withCreateWorkbookViewParams(controller.extractCreateWorkbookViewParams(request))
                    .withDenyRawAccess(denyRawAccess)
                    .withDescription(description)
                    .withEmbedOauthCredential(embedOAuthCredential)
                    .withHost(controller.extractHost(request))
                    .withImpersonateUserName(impersonateUserName)
                    .withImpersonateGroupName(impersonateGroupName)
                    .withIncrementalScheduleIds(incrementalScheduleIds)
                    .withIncludeFiles(includeFiles)
                    .withNoOverwrite(noOverwrite)
                    .withOAuthUsername(oAuthUsername)
                    .withPermissionsFile(permissionsFile)
                    .withProjectId(projectId)
                    .withProjectName(projectName)
                    .withParentProjectPath(parentProjectPath)
                    .withPublishedAllSheets(publishedAllSheets)
                    .withRequestUrl(controller.m_remoteIP.getServerUrl(request))
                    .withScheduleIds(scheduleIds)
                    .withTabsAllowed(tabsAllowed)
                    .withTags(tags)
                    .withTwbFile(twbFile)
                    .withTwbUploadId(twbUploadId)
                    .withKeychainParams(controller.extractPublishKeychainParams(request))
                    .withMetricsParams(controller.extractPublishMetricParams(request, true /*isWorkbook*/, userAgent))
                    .withEncryptionKeyId(new EncryptionKeyId(keyId))
                    .withEncryptExtracts(encryptExtracts)
                    .withPublishingClientMetrics(controller.extractParameterWithoutEscape(request, "publish_start_time"))
                    .build(name);

            // The publish runs as a job, so the response describes the job rather than the
            // finished workbook.
            return controller.m_clientXmlPublishingAppService.publishWorkbookAsync(currentUser, workbookPublishingParams, languageCode);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    static final JAXBElement getProjectList_aroundBody90(
            ClientXmlApiController controller,
            IAuthenticatedUser currentUser,
            Intent intent,
            Integer parentProjectId,
            ClientXmlPagingParams pagingParams,
            LanguageCode languageCode,
            JoinPoint point) {
        // The intent is passed through getOverriddenUnknownIntent before listing, so the service
        // never receives the raw value.
        intent = controller.getOverriddenUnknownIntent(intent);
        return controller.m_clientXmlAppService.getProjectList(currentUser, intent, parentProjectId, pagingParams, languageCode);
    }

    /**
     * Lists the projects the user can view below the given parent project.
     */
    static final JAXBElement getDestinationProjects_aroundBody92(
            ClientXmlApiController controller,
            IAuthenticatedUser currentUser,
            Integer parentProjectId,
            ClientXmlPagingParams pagingParams,
            LanguageCode languageCode,
            JoinPoint point) {

        return controller.m_clientXmlAppService.getViewableProjectsList(currentUser, parentProjectId, pagingParams, languageCode);
    }

    /**
     * Gets the first project that we can publish into.
     */
    static final JAXBElement getFirstDestinationProject_aroundBody94(
            ClientXmlApiController controller,
            IAuthenticatedUser currentUser,
            LanguageCode languageCode,
            JoinPoint point) {

        return controller.m_clientXmlAppService.getFirstDestinationProject(currentUser, languageCode);
    }

    /**
     * The request parameter is accepted but not used to resolve the user info.
     */
    static final JAXBElement getUserInfo_aroundBody96(
            ClientXmlApiController controller,
            IAuthenticatedUser currentUser,
            String userName,
            ClientXmlPagingParams clientXmlPagingParams,
            LanguageCode languageCode,
            HttpServletRequest request,
            JoinPoint point) {
        try {
            // The name arrives URL-encoded and the service receives the decoded form. Decoding a
            // name twice would change names that contain a percent sign.
            userName = EncodingUtils.urlDecode(userName);

            return controller.m_clientXmlAppService.getUserInfo(currentUser, userName, clientXmlPagingParams, languageCode);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Only the current user identifies the trial request. The language code and request are not
     * forwarded.
     */
    static final JAXBElement requestTrial_aroundBody98(
            ClientXmlApiController controller,
            IAuthenticatedUser currentUser,
            LanguageCode languageCode,
            HttpServletRequest request,
            JoinPoint point) {
        try {
            return controller.m_clientXmlAppService.requestDesktopTrial(currentUser);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    static final JAXBElement getRecentTags_aroundBody100(
            ClientXmlApiController controller,
            IAuthenticatedUser currentUser,
            LanguageCode languageCode,
            JoinPoint point) {
        try {
            return controller.m_clientXmlAppService.getRecentTags(currentUser, languageCode);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Find all workbook publishers currently available for the user.
     */
    static final JAXBElement getWorkbookPublishers_aroundBody102(
            ClientXmlApiController controller,
            IAuthenticatedUser currentUser,
            ClientXmlPagingParams clientXmlPagingParams,
            LanguageCode languageCode,
            JoinPoint point) {
        try {
            return controller.m_clientXmlAppService.getViewableWorkbookPublishers(currentUser, clientXmlPagingParams, languageCode);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    static final JAXBElement getJobStatus_aroundBody104(ClientXmlApiController controller,
                                                       IAuthenticatedUser currentUser,
                                                       String jobId,
                                                       String jobLuid,
                                                       String jobType,
                                                       LanguageCode languageCode,
                                                       JoinPoint point) {
        // A blank, non-numeric or out-of-range jobId leaves the id at 0. For example, "abc" or
        // "3000000000" makes parseInt fail, an error is logged, and job 0 is monitored. The
        // jobLuid and jobType are passed on unchanged either way.
        int intJobId = 0;
        if (StringUtils.isNotBlank(jobId)) {
            try {
                intJobId = Integer.parseInt(jobId);
            } catch (Exception e) {
                controller.m_logger.error("Invalid jobId: {}. Defaulting to {}", jobId, intJobId);
            }
        }

        // Both the numeric id and the luid are forwarded, so a request may identify the job by
        // either one.
        return controller.m_clientXmlAppService.monitorJob(currentUser, intJobId, jobLuid, jobType);
    }

    static final JAXBElement searchWorkbooksOrDatasources_aroundBody106(
            ClientXmlApiController controller,
            IAuthenticatedUser currentUser,
            Intent intent,
            String query,
            ClientXmlPagingParams clientXmlPagingParams,
            List sortClauses,
            LanguageCode languageCode,
            JoinPoint point) {

        // The suffix must match exactly at the end, including its leading space and lower case.
        // "sales and type:workbook" gives the criteria "sales", while "sales AND type:workbook" is
        // searched as the whole string. A null query throws here.
        String workbookTypeSuffix = " and type:workbook";
        String criteria = query;

        if (query.endsWith(workbookTypeSuffix)) {
            criteria = query.substring(0, query.length() - workbookTypeSuffix.length());
        } else {
            controller.m_logger.info("Not found expected type attribute in search query: [" + query + "] assuming 'workbooks' anyway");
        }

        // Only this intent is served, and always as a workbook search. Any other intent is
        // rejected after the query has already been parsed.
        if (intent == Intent.open) {
            return controller.m_clientXmlAppService.searchWorkbooks(currentUser, criteria, clientXmlPagingParams, sortClauses, languageCode);
        } else {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                    "Got unexpected intent with SearchUrlT: " + intent);
        }
    }

    /**
     * Get system status; the full status is only provided if the HTTP request comes from an allowed IP.
     */
    static final JAXBElement getSystemStatus_aroundBody108(
            ClientXmlApiController controller,
            IAuthenticatedUser currentUser,
            HttpServletRequest request,
            JoinPoint point) {
        try {
            // Whether the full or the reduced status is returned depends only on the caller's IP,
            // not on the user.
            boolean allowedIP = controller.m_remoteIP.requestIsFromSysteminfoAllowedIP(request);
            return controller.m_clientXmlSystemAppService.getSystemStatus(currentUser, allowedIP);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    static final JAXBElement searchIdentities_aroundBody110(
            ClientXmlApiController controller,
            IAuthenticatedUser currentUser,
            String query,
            boolean noGuest,
            LanguageCode languageCode,
            JoinPoint point) {
        try {
            // The flag is negated here, so noGuest=true passes false to the service and
            // noGuest=false passes true.
            return controller.m_clientXmlAppService.searchIdentities(currentUser, query, !noGuest, languageCode);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Looks up whether the given groups and users exist.
     */
    static final JAXBElement lookupIdentities_aroundBody112(
            ClientXmlApiController controller,
            IAuthenticatedUser currentUser,
            JAXBElement<IdentityViewModel> identitiesPart,
            LanguageCode languageCode,
            JoinPoint point) {
        // The group and user lists are passed on as they come in the body, so either one may be
        // empty.
        IdentityViewModel identities = identitiesPart.getValue();
        List groupNames = identities.getGroup();
        List userNames = identities.getUser();

        return controller.m_clientXmlAppService.lookupGroupsAndUsers(currentUser, groupNames, userNames, languageCode);
    }

    static final JAXBElement resetPassword_aroundBody114(
            ClientXmlApiController controller,
            IAuthenticatedUser currentUser,
            LanguageCode languageCode,
            JoinPoint point) {
        // Password reset is not offered here; the request always answers 404
        throw new Return404Exception(new RuntimeException());
    }

    /**
     * The quota is resolved from the current user together with the keychain key and datetime the
     * client sent.
     */
    static final JAXBElement getQuota_aroundBody116(
            ClientXmlApiController controller,
            IAuthenticatedUser currentUser,
            String fullKeychainKey,
            String datetime,
            JoinPoint point) {
        try {
            return controller.m_clientXmlLoginAppService.getQuota(currentUser, fullKeychainKey, datetime);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * All arguments are forwarded unchanged. Validation of the URL and checksum is left entirely
     * to the service.
     */
    static final JAXBElement validatePublicWorkbookUrl_aroundBody118(
            ClientXmlApiController controller,
            IAuthenticatedUser currentUser,
            String sessionIdForPrivateKey,
            String workbookRepoUrl,
            String checksumKey,
            String encryptedChecksum,
            JoinPoint point) {
        try {
            return controller.m_clientXmlAppService.validatePublicWorkbookUrl(currentUser, sessionIdForPrivateKey,
                    workbookRepoUrl, checksumKey, encryptedChecksum);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * No user is involved here. The status is resolved from the keychain key and datetime alone
     * through the handshake service.
     */
    static final JAXBElement getSystemStatus_aroundBody120(
            ClientXmlApiController controller,
            String fullKeychainKey,
            String datetime,
            JoinPoint point) {
        try {
            return controller.m_clientXmlHandshakeAppService.getSystemStatus(fullKeychainKey, datetime);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    static final String checkUserGroupMembership_aroundBody122(
            ClientXmlApiController controller,
            IAuthenticatedUser currentUser,
            String groupName,
            String userName,
            JoinPoint point) {

        // Both names are URL-decoded before the check. The answer is the plain string "true" or
        // "false", not an XML element.
        userName = EncodingUtils.urlDecode(userName);
        groupName = EncodingUtils.urlDecode(groupName);

        boolean ret = controller.m_clientXmlAppService.checkGroupMembership(currentUser, groupName, userName);
        return Boolean.toString(ret);
    }

    /**
     * Session info is looked up through the login service using the client's keychain key and
     * datetime.
     */
    static final JAXBElement getSessionInfo_aroundBody124(
            ClientXmlApiController controller,
            IAuthenticatedUser currentUser,
            String fullKeychainKey,
            String datetime,
            JoinPoint point) {
        try {
            return controller.m_clientXmlLoginAppService.getSessionInfo(currentUser, fullKeychainKey, datetime);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * A new site session is issued for the same user, and the client's cookie is moved to it.
     */
    static final JAXBElement switchSite_aroundBody126(
            ClientXmlApiController controller,
            IAuthenticatedUser currentUser,
            String urlNamespace,
            HttpServletRequest request,
            HttpServletResponse response,
            JoinPoint point) {
        try {
            // The caller's IP chain is captured from this request before the switch, so the new
            // site login is tied to it.
            RemoteIPChain remoteIpChain = controller.m_remoteIP.createRemoteIPChain(request);

            JAXBElement<LoginResponseViewModel> loginResponseViewModel = controller.m_clientXmlLoginAppService.switchSite(currentUser, urlNamespace, remoteIpChain);

            // The session id comes from the response for the new site, not from the current user's
            // session.
            String sessionId = loginResponseViewModel.getValue().getWorkgroupSessionId();
            // Hand the session of the user on the new site back to the client
            controller.m_sessionResolverService.setAuthenticatedUserInResponse(request, response, sessionId);

            // The login response is returned unchanged after the session has been set on the HTTP
            // response.
            return loginResponseViewModel;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }
}
