package com.elverel.api.clientxml.impl;

import com.google.common.base.Strings;
import com.vallalor.certificates.CertificateUtils;
import com.vallalor.certificates.validation.exceptions.CertificateDigestBlocklistException;
import com.vallalor.certificates.validation.exceptions.EcdsaEllipticCurveSizeInvalidException;
import com.vallalor.certificates.validation.exceptions.RSAKeySizeInvalidException;
import com.vallalor.certificates.validators.CertificateValidator;
import com.vallalor.certificates.validators.KeyValidator;
import com.vallalor.certificates.validators.impl.CertificateDigestAlgorithmValidator;
import com.vallalor.certificates.validators.impl.EcdsaEllipticCurveSizeValidator;
import com.vallalor.certificates.validators.impl.RsaKeySizeValidator;
import com.elverel.api.clientxml.IClientXmlAppService;
import com.elverel.api.clientxml.viewmodels.ErrorViewModel;
import com.elverel.api.clientxml.viewmodels.JobStatusViewModel;
import com.elverel.api.clientxml.viewmodels.SiteViewModelList;
import com.elverel.api.clientxml.viewmodels.ViewObjectFactory;
import com.elverel.app.vizportal.ServerInitializationAppService;
import com.elverel.app.vizportal.exceptions.errorcodes.VizportalErrorCode;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.extracts.IExtractActionServiceDispatcher;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.exceptions.InternalServerErrorException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.extracts.IVizportalExtractCreationService;
import com.elverel.domain.materializedviews.exceptions.MaterializedViewErrorCode;
import com.elverel.domain.materializedviews.exceptions.MaterializedViewException;
import com.elverel.domain.materializedviews.service.IMaterializedViewService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteLimitedView;
import com.elverel.domain.site.ISiteSAMLConfiguration;
import com.elverel.domain.site.ISiteSAMLConfigurationService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.configuration.ISAMLConfiguration;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;
import javax.xml.bind.JAXBElement;
import org.apache.commons.lang3.ArrayUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Application service used by the client xml API.
 */
@Component
@SuppressFBWarnings(
        value = "NP_NULL_ON_SOME_PATH_EXCEPTION",
        justification = "TFS 1198525")
public class ClientXmlAppService implements IClientXmlAppService {

    static {
        ajc$preClinit();
    }

    private final Logger m_logger = LoggerFactory.getLogger(ClientXmlAppService.class);
    private final ViewObjectFactory m_viewObjectFactory;
    private final IProjectService m_projectService;
    private final IDatasourceService m_datasourceService;
    private final IWorkbookService m_workbookService;
    private final ILocalizedStrings m_localizedStrings;
    private final ISiteService m_siteService;
    private final ClientXmlProjectRetriever m_projectRetriever;
    private final IMaterializedViewService m_materializedViewService;
    private final IExtractActionServiceDispatcher m_extractActionServiceDispatcher;
    private final IVizportalExtractCreationService m_extractCreationService;
    private final ISiteSAMLConfigurationService m_siteSAMLConfigurationService;
    private final ISAMLConfiguration m_samlConfiguration;
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;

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

        // Failures here are reported as localized text collected in errorList rather than thrown.
        // The method always returns an error element, and empty details mean the update went
        // through.
        StringBuilder errorList = new StringBuilder();
        String operationName = isMaterializedViewsEnabled ? "enable" : "disable";
        String errorMessage = m_localizedStrings.get("materializeviews.errors.workbook_updating_errors", languageCode);

        Integer projectId = null;
        // Any exception from the project lookup, whatever its cause, is turned into a single
        // "project path does not exist" message.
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
        // Any failure to find the workbook is reported as "not in project". The project is fetched
        // again only to put its name in the message.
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

        // This overload turns MaterializedViewException into messages in errorList. Any other
        // exception propagates to the caller.
        updateMaterializedViewsSettingForWorkbook(callingUser,
                isMaterializedViewsEnabled,
                shouldMaterializeNow,
                workbook,
                errorList,
                languageCode);

        return getErrorRootElement(errorList, errorMessage);
    }

    @Override
    public JAXBElement<JobStatusViewModel> createExtractForDatasource(IAuthenticatedUser callingUser,
                                                                      String datasourceName,
                                                                      String nestedProjectName,
                                                                      String parentNestedProjectPath,
                                                                      Boolean encryptExtract) {
        // The project is resolved by name within the parent path. The datasource is then looked up
        // by name inside that project.
        int projectId = m_projectRetriever.getNestedProjectID(callingUser, nestedProjectName, parentNestedProjectPath);
        IDatasource datasource = m_datasourceService.getDatasourceByProjectIdAndName(callingUser, projectId, datasourceName);
        IBackgroundJob job = m_extractCreationService.createExtractsForDatasource(callingUser, datasource.getId(), encryptExtract);

        // A null job means a matching extract job is already queued. The call fails instead of
        // queuing a second one.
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

        // The name takes precedence. The URL is used only when the name is null, and with both
        // null the lookup fails as not found.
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
        // A null or empty array leaves the list null rather than empty, and the extract service
        // receives it that way.
        if (datasourceNameArray != null && datasourceNameArray.length > 0) {
            datasourceIdList = new ArrayList<>(datasourceNameArray.length);
            // Every named datasource must exist in this workbook. One missing name aborts the call
            // before any job is created. IDs are passed on as decimal strings.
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

        // Same duplicate rule as for datasources, with the workbook name in the message.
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
        // Resolved the same way as for extract creation before the removal is dispatched.
        int projectId = m_projectRetriever.getNestedProjectID(callingUser, nestedProjectName, parentNestedProjectPath);
        IDatasource datasource = m_datasourceService.getDatasourceByProjectIdAndName(callingUser, projectId, datasourceName);

        // Extracts are removed first, then the extract tasks. A workbook is not given for a
        // datasource, so null is passed in its place.
        m_extractActionServiceDispatcher.removeExtractsForDatasource(callingUser, datasource);
        m_extractActionServiceDispatcher.removeExtractTasks(null, datasource, callingUser);
    }

    private IWorkbook getWorkbook(IAuthenticatedUser callingUser, String workbookName, String workbookUrl, int projectId) {
        IWorkbook workbook = null;

        // Same lookup order as when creating extracts: name first, then URL, else not found.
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
        // A null or empty array leaves datasources null. Any missing name aborts before anything
        // is removed.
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

        // A null includeAllDatasources counts as false.
        m_extractActionServiceDispatcher.removeExtractsForWorkbook(
                callingUser,
                workbook,
                datasources,
                Boolean.TRUE.equals(includeAllDatasources));

        // Tasks are removed after the extracts, with a workbook and no datasource.
        m_extractActionServiceDispatcher.removeExtractTasks(workbook, null, callingUser);
    }

    @Override
    public JAXBElement<SiteViewModelList> validateSiteSamlIdpCertificates(final IAuthenticatedUser user,
                                                                           final String[] blocklistedDigestAlgorithms,
                                                                           final int minimumAllowedRSAKeySize,
                                                                           final int minimumAllowedEllipticCurveSize,
                                                                           final String[] sites,
                                                                           final LanguageCode languageCode) {
        // The permission check comes first, so a non-admin gets permission denied even where site
        // SAML is off.
        if (!user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Calling user does not have permissions for this method.");
        } else if (!m_samlConfiguration.isSiteSpecificSAMLEnabled() || m_samlConfiguration.isSaaS()) {
            // Site-specific SAML must be enabled and this must not be SaaS to get to this point.
            throw new FeatureNotEnabledException("Site saml must be enabled to run this command");
        }

        Set<String> blocklistedAlgorithms;
        // Entries from the caller are trimmed and blank ones dropped, so {" SHA1 ", " "} becomes
        // {"SHA1"}. If every entry is blank the set ends up empty and no digest algorithm is
        // blocked. The configured list is only used when the array itself is null or has no
        // elements.
        if (ArrayUtils.isNotEmpty(blocklistedDigestAlgorithms)) {
            blocklistedAlgorithms = Arrays.stream(blocklistedDigestAlgorithms)
                    .map(o -> o.trim())
                    .filter(x -> !Strings.isNullOrEmpty(x))
                    .collect(Collectors.toSet());
        } else {
            blocklistedAlgorithms = m_samlConfiguration.getBlocklistedAlgorithms();
        }

        // Any value other than -1 is used as given, including other negative numbers.
        int minAllowedRSAKeySize = minimumAllowedRSAKeySize == -1/*-1 means use the configured default*/
                ? m_samlConfiguration.getMinimumAllowedRSAKeySize()
                : minimumAllowedRSAKeySize;

        int minAllowedEllipticCurveSize = minimumAllowedEllipticCurveSize == -1/*-1 means use the configured default*/
                ? m_samlConfiguration.getMinimumAllowedEllipticCurveSize()
                : minimumAllowedEllipticCurveSize;

        // Sites are kept ordered by name, so the result lists them alphabetically whatever order
        // they were found in. Two sites with the same name count as one entry, and only the first
        // one added is kept.
        final SortedSet<ISite> sitesUsingProvidedCertProperties = new TreeSet<ISite>(Comparator.comparing(ISiteLimitedView::getName));
        if (ArrayUtils.isNotEmpty(sites)) {
            // Each requested name is looked up on its own. Sites come from the user's list only
            // when no names are given.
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
        // A site with no SAML configuration has no IdP certificates to check, so it is never
        // reported.
        final ISiteSAMLConfiguration samlConfig = m_siteSAMLConfigurationService.getSAMLConfiguration(site.getLuid());

        if (samlConfig == null) {
            return false;
        }

        final List<CertificateValidator> certificateValidators = Arrays.asList(
                new CertificateDigestAlgorithmValidator(blocklistedDigestAlgorithms));

        final List<KeyValidator> keyValidators = Arrays.asList(
                new RsaKeySizeValidator(minAllowedRSAKeySize),
                new EcdsaEllipticCurveSizeValidator(minAllowedEllipticCurveSize));

        // Certificates are checked in the order returned. The first one that fails a validator
        // marks the whole site, and the rest are not read. Any other failure, such as a
        // certificate that cannot be parsed, aborts the entire request rather than skipping this
        // site.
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
                throw new InternalServerErrorException(String.format("Error while trying to read and validate the certificate content for site %s",
                            site.getName()), e);
            }
        }

        return false;
    }

    /**
     * The same code, 100, is used for every error this class builds. The details are whatever was
     * appended to errorList, possibly nothing.
     */
    private JAXBElement<ErrorViewModel> getErrorRootElement(StringBuilder errorList, String errorMessage) {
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
            IErrorCode errorCode = ex.getErrorCode();

            // Each known error code maps to its own localized message. Any other code gets a
            // generic message naming the workbook. Only one message is appended per call.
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
        // Only enabling takes shouldMaterializeNow. When disabling, the flag is ignored.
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

    static final void initializeServerWithLocalUser_aroundBody0(ClientXmlAppService service, ServerInitializationAppService serverInitializationAppService, String encryptedAuthTicket, String localUserName, String localUserDisplayName, String encryptedPassword, String workerMachineIPAddressOrHostname, JoinPoint joinPoint) {
        serverInitializationAppService.initializeServerWithLocalUser(encryptedAuthTicket, localUserName, localUserDisplayName, encryptedPassword, workerMachineIPAddressOrHostname);
    }

    static final void initializeServerWithExternalUser_aroundBody2(ClientXmlAppService service, ServerInitializationAppService serverInitializationAppService, String encryptedAuthTicket, String externalUserName, String workerMachineIPAddressOrHostname, JoinPoint joinPoint) {
        serverInitializationAppService.initializeServerWithExternalUser(encryptedAuthTicket, externalUserName, workerMachineIPAddressOrHostname);
    }

    static final void initializeServerWithActiveDirectoryUser_aroundBody4(ClientXmlAppService service, ServerInitializationAppService serverInitializationAppService, String encryptedAuthTicket, String activeDirectoryUserName, String activeDirectoryUserPassword, String workerMachineIPAddressOrHostname, JoinPoint joinPoint) {
        serverInitializationAppService.initializeServerWithActiveDirectoryUser(encryptedAuthTicket, activeDirectoryUserName, activeDirectoryUserPassword, workerMachineIPAddressOrHostname);
    }

    /**
     * Pairs a total count with a list of results. The count is stored as given and is not derived
     * from the list.
     */
    class ResultListWithTotalCount<T> {
        /** The total number of results for a query. */
        int m_totalCount;

        /** The results returned by the request. */
        List<T> m_results;

        int getTotalCount() {
            return m_totalCount;
        }

        List<T> getResults() {
            return m_results;
        }

        ResultListWithTotalCount(int totalCount, List<T> results) {
            m_totalCount = totalCount;
            m_results = results;
        }
    }

    class WorkbookResult extends ResultAndOffset<IWorkbook> {
        WorkbookResult(IWorkbook workbook, int offset) {
            super(workbook, offset);
        }
    }

    private static void ajc$preClinit() {
        // Called once from the static initializer, so the three static parts are set before any
        // instance method can read them.
        Factory factory = new Factory("ClientXmlAppService.java", ClientXmlAppService.class);
        ajc$tjp_0 = factory.makeSJP("method-call", factory.makeMethodSig("1", "initializeServerWithLocalUser", "com.elverel.app.vizportal.ServerInitializationAppService", "java.lang.String:java.lang.String:java.lang.String:java.lang.String:java.lang.String", "encryptionToken:username:displayName:encryptedPassword:remoteIp", "", "void"), 476);
        ajc$tjp_1 = factory.makeSJP("method-call", factory.makeMethodSig("1", "initializeServerWithExternalUser", "com.elverel.app.vizportal.ServerInitializationAppService", "java.lang.String:java.lang.String:java.lang.String", "encryptionToken:username:remoteIp", "", "void"), 460);
        ajc$tjp_2 = factory.makeSJP("method-call", factory.makeMethodSig("1", "initializeServerWithActiveDirectoryUser", "com.elverel.app.vizportal.ServerInitializationAppService", "java.lang.String:java.lang.String:java.lang.String:java.lang.String", "encryptionToken:username:encryptedPassword:remoteIp", "", "void"), 444);
    }
}
