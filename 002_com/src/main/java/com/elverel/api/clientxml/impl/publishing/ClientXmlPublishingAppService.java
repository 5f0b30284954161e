/*
 * Turns client XML publishing requests for data sources, extracts and workbooks into domain
 * publish parameters, passes them to the publishing service, and wraps the result as a JAXB root
 * element for the reply. Each publish or update method follows the same path. Helpers resolve the
 * target project and find the content, either from an earlier upload or by writing request parts
 * to temp files. For publishes they also decrypt any keychains and parse schedules, tags and
 * permissions. The service then runs the work directly or as a job, and a view model factory
 * shapes the answer. Publish-check methods instead turn the service's check results into view
 * models with localized warnings.
 */
package com.elverel.api.clientxml.impl.publishing;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Splitter;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.utils.preconditions.StringPreconditions;
import com.elverel.api.clientxml.impl.ClientXmlProjectRetriever;
import com.elverel.api.clientxml.viewmodels.ConnectionViewModel;
import com.elverel.api.clientxml.viewmodels.ConnectionViewModelList;
import com.elverel.api.clientxml.viewmodels.CreatedJobViewModel;
import com.elverel.api.clientxml.viewmodels.DatasourcePrecheckViewModel;
import com.elverel.api.clientxml.viewmodels.DatasourcePublishCheckViewModel;
import com.elverel.api.clientxml.viewmodels.DatasourceViewModel;
import com.elverel.api.clientxml.viewmodels.DatasourceViewModelFactory;
import com.elverel.api.clientxml.viewmodels.ViewObjectFactory;
import com.elverel.api.clientxml.viewmodels.WorkbookPublishCheckViewModel;
import com.elverel.api.clientxml.viewmodels.WorkbookViewModel;
import com.elverel.api.clientxml.viewmodels.WorkbookViewModelFactory;
import com.elverel.api.clientxml.viewmodels.WorkbookViewModelType;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.content.datasources.DatasourcePublishCheckResultData;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.projects.ContainerParams;
import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.content.publishing.ExplicitPermissionsData;
import com.elverel.domain.content.publishing.KeychainData;
import com.elverel.domain.content.publishing.Metrics;
import com.elverel.domain.content.publishing.PublishViewParams;
import com.elverel.domain.content.publishing.PublishingClientType;
import com.elverel.domain.content.tags.ITagService;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.exception.PublishingException;
import com.elverel.domain.fileupload.IFileUpload;
import com.elverel.domain.fileupload.IFileUploadService;
import com.elverel.domain.publishing.DatasourcePublishingParams;
import com.elverel.domain.publishing.EncryptionKeyId;
import com.elverel.domain.publishing.KeychainParams;
import com.elverel.domain.publishing.MetricsParams;
import com.elverel.domain.publishing.PublishingJobModel;
import com.elverel.domain.publishing.RefreshScheduleParams;
import com.elverel.domain.publishing.WorkbookPublishingParams;
import com.elverel.domain.publishing.WorkbookPublishingViewParams;
import com.elverel.domain.publishing.datasource.PublishDatasourceParams;
import com.elverel.domain.publishing.extracts.UpdateExtractParams;
import com.elverel.domain.publishing.service.IPublishingService;
import com.elverel.domain.publishing.shared.PermissionsXmlParser;
import com.elverel.domain.publishing.workbook.PublishWorkbookParams;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.ISessionService;
import com.elverel.domain.user.auth.PrivateKey;
import com.elverel.instrumentation.Instrumented;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBElement;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

/**
 * Spring-managed bean whose fields are all final and set once in the constructor, so per-request
 * data moves only through method arguments and local builders.
 */
@Component
public class ClientXmlPublishingAppService implements IClientXmlPublishingAppService {

    /**
     * Used only at info level, for direct-file uploads and for keychain read failures.
     */
    private final Logger m_logger = LoggerFactory.getLogger(ClientXmlPublishingAppService.class);

    /**
     * Parses a permissions XML that has already been written to a temp path, selecting nodes by a
     * DOM path that differs between data sources and workbook views.
     */
    private final PermissionsXmlParser m_permissionsXmlParser;
    private final IPublishingService m_publishingService;
    /**
     * Looks up earlier uploads by owner and upload id. The found upload's absolute path becomes
     * the content path, and the upload itself is handed to the builder as the upload to delete.
     */
    private final IFileUploadService m_fileUploadService;
    /**
     * Wraps view models into the JAXB root elements that every public method returns.
     */
    private final ViewObjectFactory m_viewObjectFactory;
    private final ITagService m_tagService;
    /**
     * Supplies the private key matching the request's encryption key id, which is needed to
     * decrypt keychain files.
     */
    private final ISessionService m_sessionService;
    private final ILocalizedStrings m_localizedStrings;
    private final ISiteService m_siteService;
    private final DatasourceViewModelFactory m_datasourceViewModelFactory;
    /**
     * Maps a project name plus an optional parent path to a numeric project id when the request
     * carries no id.
     */
    private final ClientXmlProjectRetriever m_projectRetriever;
    private final WorkbookViewModelFactory m_workbookViewModelFactory;
    /**
     * Decrypts keychain text using the private key's modulus and exponent together with a per-file
     * key string.
     */
    private final IEncryptedAttributesService m_encryptedAttributesService;


    /**
     * Only stores the injected collaborators; nothing is looked up or validated here, so a null
     * collaborator surfaces only when a method first uses it.
     */
    @Autowired
    public ClientXmlPublishingAppService(IAppConfig appConfig,
                                         PermissionsXmlParser permissionsXmlParser,
                                         IPublishingService publishingService,
                                         IFileUploadService fileUploadService,
                                         ViewObjectFactory viewObjectFactory,
                                         ITagService tagService,
                                         ISessionService sessionService,
                                         ILocalizedStrings localizedStrings,
                                         ISiteService siteService,
                                         DatasourceViewModelFactory datasourceViewModelFactory,
                                         ClientXmlProjectRetriever projectRetriever,
                                         WorkbookViewModelFactory workbookViewModelFactory,
                                         IEncryptedAttributesService encryptedAttributesService) {
        m_permissionsXmlParser = permissionsXmlParser;
        m_publishingService = publishingService;
        m_fileUploadService = fileUploadService;
        m_viewObjectFactory = viewObjectFactory;
        m_tagService = tagService;
        m_sessionService = sessionService;
        m_localizedStrings = localizedStrings;
        m_siteService = siteService;
        m_datasourceViewModelFactory = datasourceViewModelFactory;
        m_projectRetriever = projectRetriever;
        m_workbookViewModelFactory = workbookViewModelFactory;
        m_encryptedAttributesService = encryptedAttributesService;
    }


    /**
     * Publishes in the calling thread and turns the stored data source into a view model in the
     * caller's language. Translation errors, such as keychain decryption or temp file failures,
     * raise a PublishingException before the publishing service is called.
     */
    @Instrumented("service.clientXmlApp.publishDatasource")
    @Override
    public JAXBElement<DatasourceViewModel> publishDatasource(
        IAuthenticatedUser user,
        DatasourcePublishingParams datasourcePublishingParams,
        LanguageCode languageCode
    ) throws Exception {
        PublishDatasourceParams publishDatasourceParams = translateDatasourcePublishingParams(user, datasourcePublishingParams, languageCode.getCode());
        IDatasource publishedDatasource = m_publishingService.publishDatasource(user, publishDatasourceParams);
        DatasourceViewModel datasourceViewModel = m_datasourceViewModelFactory.createViewModel(user, publishedDatasource, languageCode);
        return m_viewObjectFactory.createDatasourceRootElement(datasourceViewModel);
    }

    /**
     * Uses the same translation as the direct path, but the service queues a job. The reply
     * carries only the job id narrowed to int, the job luid and the polling interval as a long,
     * not the data source.
     */
    @Instrumented("service.clientXmlApp.publishDatasourceAsync")
    @Override
    public JAXBElement<CreatedJobViewModel> publishDatasourceAsync(
        IAuthenticatedUser user,
        DatasourcePublishingParams datasourcePublishingParams,
        LanguageCode languageCode
    ) throws Exception {
        PublishDatasourceParams publishDatasourceParams = translateDatasourcePublishingParams(user, datasourcePublishingParams, languageCode.getCode());
        PublishingJobModel publishingJobModel = m_publishingService.publishDatasourceAsync(user, publishDatasourceParams);
        CreatedJobViewModel createdJobViewModel = m_viewObjectFactory.createCreatedJobViewModel(publishingJobModel.getJobId().intValue(),
                                                                          publishingJobModel.getJobLuid(),
                                                                          publishingJobModel.getJobPollingInterval().longValue());
        return m_viewObjectFactory.createCreatedJobViewModelRootElement(createdJobViewModel);
    }

    /**
     * Builds the data source publish params in a fixed order. Project id and metrics come first,
     * then the connection-check list, keychain and schedules, and last the content files and
     * permissions, which are the only steps that write temp files. Permission temp files are
     * collected here and registered after the chain. Content temp files are registered inside
     * applyDatasourceContentPayload.
     */
    @VisibleForTesting
    PublishDatasourceParams translateDatasourcePublishingParams(
            IAuthenticatedUser user,
            DatasourcePublishingParams inputParams,
            String languageCode) throws Exception{

        // An explicit project id wins, so an id of 12 is used as is even if a name is also sent.
        // Only a null id triggers the nested lookup by name and parent path.
        int projectId = (inputParams.getProjectId() == null) ?
                m_projectRetriever.getNestedProjectID(user, inputParams.getProjectName(), inputParams.getParentProjectPath()) :
                inputParams.getProjectId();

        // The client type depends only on the compute-metadata flag: true gives TAB_CMD and false
        // gives DESKTOP. The session token and the request URL are passed through unchanged.
        PublishDatasourceParams.Builder builder = PublishDatasourceParams.Builder.create(getPublishMetrics(inputParams.getMetricsParams()))
                .setPublishingClientMetrics(inputParams.getPublishingClientMetrics())
                .setPublishingClientType(inputParams.isComputeMetadata() ? PublishingClientType.TAB_CMD : PublishingClientType.DESKTOP)
                .setWorkgroupSessionId(user.getSessionToken())
                .setXmlbase(inputParams.getRequestUrl());

        // Holds temp files written for the permissions part, so they can be registered on the
        // builder once the chain is done.
        List<File> tempFilesToDelete = new ArrayList<>();
        // Splits on commas and drops empty pieces without trimming: "a,,b" gives [a, b], "a, b"
        // keeps the leading space in " b", and an empty string gives an empty list.
        Splitter commaSplitter = Splitter.on(",").omitEmptyStrings();
        List<String> connectionCheckRequiredConnections = commaSplitter.splitToList(inputParams.getConnectionCheckRequiredConnections());
        // Listing any connection to check turns the connection check on; otherwise the request's check flag applies
        boolean requiredConnectionCheck = (connectionCheckRequiredConnections.size() > 0) ? true : inputParams.isCheckConnection();

        // Resolved before any temp file is persisted, so a failure here leaves no files behind.
        KeychainData keychainData = extractKeychainData(inputParams.getEncryptionKeyId(), inputParams.getKeychainParams());
        // Full and incremental schedules are parsed separately, so "" and "NO_SCHEDULE_UPDATE"
        // clear one and keep the other. A non-numeric id throws here, before any temp file exists.
        RefreshScheduleParams fullScheduleParams = parseScheduleIdString(inputParams.getScheduleIds());
        RefreshScheduleParams incrementalScheduleParams = parseScheduleIdString(inputParams.getIncrementalScheduleIds());

        // Returns the same builder with the tds or tde path and includeFiles already set. A blank
        // caption such as "  " falls back to the name. Keychain params must be present, because
        // their discard flag is read here after extractKeychainData has already used them.
        applyDatasourceContentPayload(user, builder, inputParams)
                .setProjectId(projectId)
                .setComputeMetadata(inputParams.isComputeMetadata())
                .setLanguageCode(languageCode)
                .setEncryptExtracts(inputParams.getEncryptExtracts())
                .setDatasourceName(inputParams.getName())
                .setCaption(StringUtils.isBlank(inputParams.getCaption()) ? inputParams.getName() : inputParams.getCaption())
                .setDescription(inputParams.getDescription())
                .setNoOverwrite(inputParams.isNoOverwrite())
                .setTags(m_tagService.parseTags(inputParams.getTags()))
                .setExplicitPermissionsData(extractParsedPermissionsData(
                        inputParams.getPermissionsFile(),
                        tempFilesToDelete,
                        "/permissions/datasources/datasource"))
                .setKeychainData(keychainData)
                .setDiscardKeychain(inputParams.getKeychainParams().isDiscardKeychain())
                .setUseRemoteQueryAgent(inputParams.isUseRemoteQueryAgent())
                .setOAuthUsername(inputParams.getOAuthUsername())
                .setEmbedOAuthCredential(inputParams.isEmbedOauthCredential())
                .setFullScheduleParams(fullScheduleParams)
                .setIncrementalScheduleParams(incrementalScheduleParams)
                .setCheckConnection(requiredConnectionCheck)
                .setConnectionCheckRequiredConnections(connectionCheckRequiredConnections);

        // Each permissions temp file is handed to the builder through setTempFileToDelete; nothing
        // in this class deletes them.
        for (File file : tempFilesToDelete) {
            builder.setTempFileToDelete(file);
        }

        // build runs only after every temp file has been registered, so the params carry all of
        // them.
        return builder.build();

    }

    /**
     * Picks the content source by strict precedence: a tds upload id, else a tde upload id, else
     * the raw files in the request. Only the last branch can set both a tds and a tde at once. A
     * tde from either source counts as an extract and forces includeFiles to true. Returns the
     * builder it was given, so callers can keep chaining.
     */
    PublishDatasourceParams.Builder applyDatasourceContentPayload(
            IAuthenticatedUser user,
            PublishDatasourceParams.Builder builder,
            DatasourcePublishingParams inputParams) {

        // Stays false for a tds-only publish, so includeFiles then follows the request flag.
        boolean isExtract = false;

        // Checks for fileUpload usage first
        if(inputParams.getTdsUploadId() != null) {
            // retrieve file from fileUploadService
            IFileUpload fileUpload = m_fileUploadService.findByOwnerAndUploadId(user, inputParams.getTdsUploadId());
            // The upload's own absolute path is used, so this branch writes no temp file; the
            // upload is registered for deletion instead.
            builder.setTdsPath(fileUpload.getAbsolutePath().toString());
            builder.setFileUploadToDelete(fileUpload);
        } else if (inputParams.getTdeUploadId() != null) {
            // retrieve file from fileUploadService
            IFileUpload fileUpload = m_fileUploadService.findByOwnerAndUploadId(user, inputParams.getTdeUploadId());
            builder.setTdePath(fileUpload.getAbsolutePath().toString());
            builder.setFileUploadToDelete(fileUpload);
            isExtract = true;
        } else {
            // Kept separate from the caller's list and registered at the end of this branch, so
            // content temp files never enter the caller's permissions loop.
            List<File> tempFilesToDelete = new ArrayList<>();

            // Otherwise use the files sent directly in the request
            if(inputParams.getTdsFile() != null) {
                // Written to the default temp directory with a name ending in -tds.tmp. A null
                // file never reaches this point because of the guard above.
                builder.setTdsPath(persistToTempFile(inputParams.getTdsFile(), "tds", tempFilesToDelete));
                m_logger.info("Received tds file directly in request, uploader was not used");
            }

            if(inputParams.getTdeFile() != null) {
                builder.setTdePath(persistToTempFile(inputParams.getTdeFile(), "tde", tempFilesToDelete));
                m_logger.info("Received tde file directly in request, uploader was not used");
                isExtract = true;
            }

            for (File file : tempFilesToDelete) {
                builder.setTempFileToDelete(file);
            }
        }

        // For example, a tds file with includeFiles false stays false, while a tde upload with
        // includeFiles false still sets true.
        builder.setIncludeFiles(isExtract ? true : inputParams.isIncludeFiles());

        return builder;
    }

    /**
     * Returns null when there is no full keychain file, and the managed and saved-credential files
     * are then ignored. Otherwise each present file is read as UTF-8 text and decrypted with its
     * own key string. All of them use the single private key fetched for the encryption key id. A
     * present file whose key string is null or empty fails the precondition.
     */
    private KeychainData extractKeychainDataImpl(EncryptionKeyId encryptionKeyId, KeychainParams keychainParams) throws Exception {
        MultipartFile fullKeychainFile = keychainParams.getFullKeychainFile();
        if (Objects.isNull(fullKeychainFile)) {
            return null;
        }

        String fullKeychainKeyString = keychainParams.getKeychainKey();
        // Checked before the private key lookup, so a missing key string fails without touching
        // the session service.
        StringPreconditions.requireNotNullOrEmpty(fullKeychainKeyString);
        // Fetched once and reused for up to three decryptions: the full keychain, the managed
        // keychain and the saved credentials.
        PrivateKey privateKey = m_sessionService.getPrivateKey(encryptionKeyId.get());
        String decryptedKeychain = m_encryptedAttributesService.decryptKeychain(privateKey.getPrivateKeyMod(), privateKey.getPrivateKeyExp(),
                fullKeychainKeyString, new String(fullKeychainFile.getBytes(), "UTF-8"));
        KeychainData keychainData = new KeychainData();
        keychainData.setDecryptedKeychain(decryptedKeychain);

        MultipartFile managedKeychainFile = keychainParams.getManagedKeychainFile();
        if (Objects.nonNull(managedKeychainFile)) {
            String managedKeychainKeyString = keychainParams.getManagedKeychainKey();
            StringPreconditions.requireNotNullOrEmpty(managedKeychainKeyString);
            String decryptedManagedKeychain = m_encryptedAttributesService.decryptKeychain(privateKey.getPrivateKeyMod(), privateKey.getPrivateKeyExp(),
                    managedKeychainKeyString, new String(managedKeychainFile.getBytes(), "UTF-8"));

            keychainData.setDecryptedManagedKeychain(decryptedManagedKeychain);
        }

        MultipartFile savedCredentialsFile = keychainParams.getSavedCredentialsFile();
        if (Objects.nonNull(savedCredentialsFile)) {
            String savedCredentialsKeyString = keychainParams.getSavedCredentialsKey();
            StringPreconditions.requireNotNullOrEmpty(savedCredentialsKeyString);
            String decryptedSavedCredentials = m_encryptedAttributesService.decryptKeychain(privateKey.getPrivateKeyMod(), privateKey.getPrivateKeyExp(),
                    savedCredentialsKeyString, new String(savedCredentialsFile.getBytes(), "UTF-8"));

            keychainData.setDecryptedSavedCredentials(decryptedSavedCredentials);

        }

        return keychainData;
    }

    /**
     * Wraps every exception from reading or decrypting, including precondition and I/O failures,
     * in a PublishingException with a system-sourced internal status, and logs the key id with the
     * cause. A missing full keychain file is not an error and simply yields null.
     */
    protected KeychainData extractKeychainData(EncryptionKeyId encryptionKeyId, KeychainParams keychainParams) {
        try {
            return extractKeychainDataImpl(encryptionKeyId, keychainParams);
        } catch (Exception e) {
            m_logger.info("Exception thrown while reading keychain data for key = {}", encryptionKeyId, e);
            throw new PublishingException("Exception thrown while reading keychain data.",
                    new ServerStatusInfo(new TableauErrorCode(830214004),
                            TableauErrorSource.System,
                            TableauStatusCode.INTERNAL),
                    e);
        }
    }

    /**
     * Returns null when no permissions file was sent. Otherwise it writes the file to a temp file,
     * appends that file to the caller's list, and parses it at domPath, for example
     * "/permissions/datasources/datasource" for data sources or "/permissions/views/view" for
     * workbooks.
     */
    private ExplicitPermissionsData extractParsedPermissionsData(MultipartFile permissionsFile,
                                                                 List<File> tempFilesToDelete,
                                                                 String domPath) {
        if (Objects.isNull(permissionsFile)) {
            return null;
        }

        String permissionsFilePath = persistToTempFile(permissionsFile, "perm", tempFilesToDelete);
        return m_permissionsXmlParser.parsePermissionsXml(permissionsFilePath, domPath);
    }


    /**
     * Replaces the extract of an existing data source and returns the updated data source as a
     * view model. The project is always resolved by name and parent path, and the extract always
     * comes from an earlier upload.
     */
    @Instrumented("service.clientXmlApp.updateDSPublish")
    @Override
    public JAXBElement<DatasourceViewModel> updateDSPublish (
        IAuthenticatedUser user,
        String tdeUploadId,
        String datasourceName,
        String projectName,
        String parentProjectPath,
        String repositoryUrl,
        String updateMode,
        Boolean encryptExtracts,
        String publishStartTime,
        String requestId,
        String userAgent,
        PublishingClientType publishingClientType,
        LanguageCode languageCode) throws Exception {

        // There is no project id input on this path, so the name lookup runs on every call.
        int projectId = m_projectRetriever.getNestedProjectID(user, projectName, parentProjectPath);

        UpdateExtractParams updateExtractParams = buildUpdateExtractParams(user,
                                                                           tdeUploadId,
                                                                           datasourceName,
                                                                           projectId,
                                                                           repositoryUrl,
                                                                           updateMode,
                                                                           encryptExtracts,
                                                                           requestId,
                                                                           userAgent,
                                                                           publishingClientType,
                                                                           languageCode);

        IDatasource updatedIDatasource = m_publishingService.updateExtract(user, updateExtractParams);
        DatasourceViewModel datasourceViewModel = m_datasourceViewModelFactory.createViewModel(user, updatedIDatasource, languageCode);

        return m_viewObjectFactory.createDatasourceRootElement(datasourceViewModel);
    }

    /**
     * Takes the same inputs as updateDSPublish, but the service returns a job, and the reply
     * carries its id, luid and polling interval.
     */
    @Instrumented("service.clientXmlApp.updateDSPublishAsync")
    @Override
    public JAXBElement<CreatedJobViewModel> updateDSPublishAsync(
        IAuthenticatedUser user,
        String tdeUploadId,
        String datasourceName,
        String projectName,
        String parentProjectPath,
        String repositoryUrl,
        String updateMode,
        Boolean encryptExtracts,
        String publishStartTime,
        String requestId,
        String userAgent,
        PublishingClientType publishingClientType,
        LanguageCode languageCode) throws Exception {

        int projectId = m_projectRetriever.getNestedProjectID(user, projectName, parentProjectPath);
        UpdateExtractParams updateExtractParams = buildUpdateExtractParams(user,
                                                                           tdeUploadId,
                                                                           datasourceName,
                                                                           projectId,
                                                                           repositoryUrl,
                                                                           updateMode,
                                                                           encryptExtracts,
                                                                           requestId,
                                                                           userAgent,
                                                                           publishingClientType,
                                                                           languageCode);
        PublishingJobModel updateJobViewModel = m_publishingService.updateExtractAsync(user, updateExtractParams);
        CreatedJobViewModel createdJobViewModel = m_viewObjectFactory.createCreatedJobViewModel(updateJobViewModel.getJobId().intValue(),
                                                                          updateJobViewModel.getJobLuid(),
                                                                          updateJobViewModel.getJobPollingInterval().longValue());
        return m_viewObjectFactory.createCreatedJobViewModelRootElement(createdJobViewModel);
    }

    /**
     * Resolves the tde upload to its absolute path and registers the upload for deletion. The
     * caller supplies the client type here, whereas the publish paths derive it from the
     * compute-metadata flag.
     */
    @VisibleForTesting
    UpdateExtractParams buildUpdateExtractParams (
            IAuthenticatedUser user,
            String tdeUploadId,
            String datasourceName,
            Integer projectId,
            String repositoryUrl,
            String updateMode,
            Boolean encryptExtracts,
            String requestId,
            String userAgent,
            PublishingClientType publishingClientType,
            LanguageCode languageCode) {

        // Argument order matters: this helper takes the request id first, and it passes the user
        // agent first to Metrics.
        Metrics metrics = getExtractPublishMetrics(requestId, userAgent);
        IFileUpload fileUpload = m_fileUploadService.findByOwnerAndUploadId(user, tdeUploadId);
        String extractPath = fileUpload.getAbsolutePath().toString();

        return UpdateExtractParams.builder(metrics, publishingClientType)
                .setExtractPath(extractPath)
                .setDatasourceName(datasourceName)
                .setProjectId(projectId)
                .setRepositoryUrl(repositoryUrl)
                .setUpdateMode(updateMode)
                .setEncryptExtracts(encryptExtracts)
                .setLanguageCode(languageCode.getCode())
                .setFileUploadToDelete(fileUpload)
                .build();

    }

    /**
     * Runs the same service check as datasourcePublishCheck but maps the result by Spring bean
     * property copying. Only properties with matching names and compatible types are copied, and
     * no warning is localized.
     */
    @Override
    public JAXBElement<DatasourcePrecheckViewModel> datasourcePrecheck(IAuthenticatedUser user, File tdsFile, LanguageCode languageCode) {
        DatasourcePublishCheckResultData datasourcePublishCheckViewModel = m_publishingService.datasourcePublishCheck(user, tdsFile, languageCode.getCode());

        DatasourcePrecheckViewModel viewModel = new DatasourcePrecheckViewModel();
        BeanUtils.copyProperties(datasourcePublishCheckViewModel, viewModel);

        return m_viewObjectFactory.createDatasourcePrecheckRootElement(viewModel);
    }

    /**
     * Checks every data source in the workbook file. Each result becomes its own view model, in
     * the order the service returns them, with warnings localized to the request language.
     */
    @Override
    public JAXBElement<WorkbookPublishCheckViewModel> workbookPublishCheck(IAuthenticatedUser user, File twbFile, LanguageCode languageCode) {
        List<DatasourcePublishCheckResultData> publishCheckResults = m_publishingService.workbookPublishCheck(user, twbFile, languageCode.getCode());

        List<DatasourcePublishCheckViewModel> datasourcePublishCheckViewModels = publishCheckResults.stream()
                .map(resultData -> createDatasourcePublishCheckViewModel(resultData, languageCode))
                .collect(Collectors.toList());

        return m_viewObjectFactory.createWorkbookPublishCheckRootElement(datasourcePublishCheckViewModels);
    }

    /**
     * Single data source counterpart to workbookPublishCheck, sharing the same view model mapping.
     */
    @Override
    public JAXBElement<DatasourcePublishCheckViewModel> datasourcePublishCheck(IAuthenticatedUser user, File tdsFile, LanguageCode languageCode) {
        DatasourcePublishCheckResultData resultData = m_publishingService.datasourcePublishCheck(user, tdsFile, languageCode.getCode());
        DatasourcePublishCheckViewModel datasourcePublishCheckViewModel = createDatasourcePublishCheckViewModel(resultData, languageCode);
        return m_viewObjectFactory.createDatasourcePublishCheckRootElement(datasourcePublishCheckViewModel);
    }

    /**
     * Copies the flags and name one to one. The warning is localized only when details exist,
     * using their string id and arguments. credentialsRequired and the connection list are set
     * only when at least one connection needs credentials; otherwise both keep the view model's
     * defaults.
     */
    private DatasourcePublishCheckViewModel createDatasourcePublishCheckViewModel(DatasourcePublishCheckResultData resultData, LanguageCode languageCode) {
        String warningMessage = null;
        if (resultData.getWarningMessageDetails() != null) {
            warningMessage = m_localizedStrings.get(resultData.getWarningMessageDetails().getStringId(), languageCode, resultData.getWarningMessageDetails().getArgs());
        }

        DatasourcePublishCheckViewModel datasourcePublishCheckViewModel = new DatasourcePublishCheckViewModel();
        datasourcePublishCheckViewModel.setWarningMessage(warningMessage);
        datasourcePublishCheckViewModel.setPublishable(resultData.isPublishable());
        datasourcePublishCheckViewModel.setExtractRequired(resultData.isExtractRequired());
        datasourcePublishCheckViewModel.setSchedulable(resultData.isSchedulable());

        datasourcePublishCheckViewModel.setRemoteQueryAgentRecommended(resultData.isRemoteQueryAgentRecommended());

        datasourcePublishCheckViewModel.setName(resultData.getName());

        if (CollectionUtils.isNotEmpty(resultData.getCredentialsRequiredConnections())) {
            ConnectionViewModelList connectionViewModelList = new ConnectionViewModelList();
            // Only connection names are carried over, so two connections named A and B become a
            // list with two entries, A and B.
            connectionViewModelList.getConnection().addAll(resultData.getCredentialsRequiredConnections().stream().map(connection -> {
                ConnectionViewModel connectionViewModel = new ConnectionViewModel();
                connectionViewModel.setName(connection.getName());
                return connectionViewModel;
            }).collect(Collectors.toList()));
            datasourcePublishCheckViewModel.setCredentialsRequiredConnections(connectionViewModelList);
            datasourcePublishCheckViewModel.setCredentialsRequired(true);
        }
        return datasourcePublishCheckViewModel;
    }

    /**
     * Publishes in the calling thread, then loads the caller's site so the factory can build a
     * FULL workbook view model.
     */
    @Instrumented("service.clientXmlApp.publishWorkbook")
    @Override
    public JAXBElement<WorkbookViewModel> publishWorkbook(IAuthenticatedUser user, WorkbookPublishingParams workbookPublishingParams, LanguageCode languageCode) throws Exception {
        PublishWorkbookParams createWorkbookParams = translateCreateWorkbookParams(user, workbookPublishingParams, languageCode.getCode());
        IWorkbook workbook = m_publishingService.publishWorkbook(user, createWorkbookParams);

        ISite site = m_siteService.getSite(user);
        WorkbookViewModel viewModel = m_workbookViewModelFactory.createViewModel(user, site, workbook, WorkbookViewModelType.FULL, languageCode);
        return m_viewObjectFactory.createWorkbookRootElement(viewModel);
    }

    /**
     * Same translation as publishWorkbook, but the reply is a job reference with id, luid and
     * polling interval instead of the workbook.
     */
    @Instrumented("service.clientXmlApp.publishWorkbookAsync")
    @Override
    public JAXBElement<CreatedJobViewModel> publishWorkbookAsync(IAuthenticatedUser user, WorkbookPublishingParams workbookPublishingParams, LanguageCode languageCode) throws Exception {
        PublishWorkbookParams createWorkbookParams = translateCreateWorkbookParams(user, workbookPublishingParams, languageCode.getCode());
        PublishingJobModel publishingJobModel = m_publishingService.publishWorkbookAsync(user, createWorkbookParams);
        CreatedJobViewModel createdJobViewModel = m_viewObjectFactory.createCreatedJobViewModel(publishingJobModel.getJobId().intValue(),
                                                                          publishingJobModel.getJobLuid(),
                                                                          publishingJobModel.getJobPollingInterval().longValue());
        return m_viewObjectFactory.createCreatedJobViewModelRootElement(createdJobViewModel);
    }

    /**
     * The compute-metadata flag picks both the client type and which parser runs. TAB_CMD requests
     * take the project from an id or a name lookup and get OAuth and keychain flags. DESKTOP
     * requests take an optional project id plus schedules and auto-refresh. Temp files from view
     * thumbnails, permissions and a directly sent twb all go into one list that is registered at
     * the end.
     */
    @VisibleForTesting
    PublishWorkbookParams translateCreateWorkbookParams(IAuthenticatedUser user, WorkbookPublishingParams inputParams, String languageCode) throws Exception {

        ArrayList<File> tempFileToDelete = new ArrayList<>();

        PublishingClientType publishingClientType = (inputParams.isComputeMetadata()) ? PublishingClientType.TAB_CMD : PublishingClientType.DESKTOP;

        // Data access is the inverse of the request flag: denyRawAccess true gives allowDataAccess
        // false.
        PublishWorkbookParams.Builder builder = PublishWorkbookParams.Builder.create(getPublishMetrics(inputParams.getMetricParams()), publishingClientType)
                .withWorkbookName(inputParams.getName())
                .withDescription(inputParams.getDescription())
                .withNoOverwrite(inputParams.isNoOverwrite())
                .withDisplayTabs(inputParams.isTabsAllowed())
                .withAllowDataAccess(!inputParams.isDenyRawAccess())
                .withTags(m_tagService.parseTags(inputParams.getTags()))
                .withImpersonateUsername(inputParams.getImpersonateUserName())
                .withImpersonateGroupname(inputParams.getImpersonateGroupName())
                .withIncludeFiles(inputParams.isIncludeFiles())
                .withHost(inputParams.getHost())
                .withXmlbase(inputParams.getRequestUrl());

        // Resolved before any temp file is persisted, so a failure here leaves no files behind.
        KeychainData keychainData = extractKeychainData(inputParams.getEncryptionKeyId(), inputParams.getKeychainParams());
        // Only the desktop branch sets schedules and auto-refresh, so schedule ids sent with a
        // TAB_CMD request are not applied here.
        if (inputParams.isComputeMetadata()) {
            parseTabcmdParamsForWorkbook(inputParams, builder, user);
        } else {
            parseDesktopParams(inputParams, builder);
        }

        // Thumbnails are written before the permissions file, and both are added to
        // tempFileToDelete.
        builder.withViewParamsList(translateViewParams(inputParams, tempFileToDelete))
                .withExplicitPermissionsData(extractParsedPermissionsData(
                        inputParams.getPermissionsFile(),
                        tempFileToDelete,
                        "/permissions/views/view"))
                .withKeychainData(keychainData)
                .withPublishingClientMetrics(inputParams.getPublishingClientMetrics());


        // A twb file sent in the request takes precedence. Only when it is null is the twb upload
        // id looked up, so one of the two must be present.
        if (Objects.isNull(inputParams.getTwbFile())) {
            IFileUpload fileUpload = m_fileUploadService.findByOwnerAndUploadId(user, inputParams.getTwbUploadId());
            builder.withFileUploadToDelete(fileUpload)
                   .withTwbPath(fileUpload.getAbsolutePath().toString());
        } else {
            builder.withTwbPath(persistToTempFile(inputParams.getTwbFile(), "twb", tempFileToDelete));
        }

        // Runs after the twb step, so a directly sent twb temp file is registered too.
        for (File fileToDelete : tempFileToDelete) {
            builder.withFileToDelete(fileToDelete);
        }

        // Build PublishWorkbookParams
        return builder.withComputeMetadata(inputParams.isComputeMetadata())
                .withLanguageCode(languageCode)
                .withEncryptExtracts(inputParams.getEncryptExtracts())
                .build();
    }

    /**
     * Maps each requested view one to one, in request order, and uses the view name as the
     * published name. A view without a thumbnail gets a null thumbnail path and no temp file; each
     * written thumbnail file is appended to the caller's list.
     */
    @VisibleForTesting
    List<PublishViewParams> translateViewParams(WorkbookPublishingParams workbookPublishingParams, List<File> tempFilesToDelete) {
        List<PublishViewParams> viewParamsList = new ArrayList<>();

        for (WorkbookPublishingViewParams requestViewParams : workbookPublishingParams.getCreateWorkbookViewParams()) {
            PublishViewParams viewParams = new PublishViewParams();
            viewParams.setName(requestViewParams.getName());
            viewParams.setPublishedName(requestViewParams.getName());
            viewParams.setFields(requestViewParams.getFields());
            viewParams.setTitle(requestViewParams.getTitle());
            viewParams.setCaption(requestViewParams.getCaption());
            viewParams.setSheetType(requestViewParams.getSheetType());
            viewParams.setUnpublished(requestViewParams.isUnpublished());
            viewParams.setThumbnailPath(persistToTempFile(requestViewParams.getThumbnailFile(), "thmb", tempFilesToDelete));
            viewParamsList.add(viewParams);
        }
        return viewParamsList;
    }

    /**
     * Returns null for a null file without touching the list. Otherwise it writes the part to a
     * new file in the default temp directory, named with the prefix publishWB, a generated middle
     * part and the suffix -extension.tmp. It records the file for deletion and returns its
     * absolute path; an IOException becomes a PublishingException with a system-sourced internal
     * status.
     */
    protected String persistToTempFile(MultipartFile inMemoryFile, String extension, List<File> tempFilesToDelete) {
        try {
            if (inMemoryFile == null) {
                return null;
            }

            File tempFile = File.createTempFile("publishWB", "-" + extension + ".tmp");
            inMemoryFile.transferTo(tempFile);

            tempFilesToDelete.add(tempFile);

            return tempFile.getAbsolutePath();
        }
        catch (IOException e) {
            throw new PublishingException("Exception thrown while persisting data to temp file.",
                    new ServerStatusInfo(new TableauErrorCode(1298748184),
                            TableauErrorSource.System,
                            TableauStatusCode.INTERNAL),
                    e);
        }
    }

    /**
     * Sets a project container only when an id is given; with a null id the container stays null
     * and no name lookup happens. The connection string is defaulted first, so a null value yields
     * an empty list.
     */
    @VisibleForTesting
    void parseDesktopParams(WorkbookPublishingParams inputParams, PublishWorkbookParams.Builder builder) {
        Splitter commaSplitter = Splitter.on(",").omitEmptyStrings();

        IContainerParams containerParams = null;
        if (inputParams.getProjectId() != null) {
            containerParams = new ContainerParams(Integer.toString(inputParams.getProjectId()), ContainerType.PROJECT.name());
        }

        builder.withContainerParams(containerParams)
               .withFullScheduleParams(parseScheduleIdString(inputParams.getScheduleIds()))
               .withIncrementalScheduleParams(parseScheduleIdString(inputParams.getIncrementalScheduleIds()))
               .withAutoRefresh(inputParams.isAutoRefresh())
               .withConnectionCheckRequiredConnections(commaSplitter.splitToList(StringUtils.defaultString(inputParams
                       .getConnectionCheckRequiredConnections())))
               .withPublishedAllSheets(inputParams.isPublishedAllSheets());
    }

    /**
     * Three cases apply. Null or empty clears all schedules. Either keyword keeps the existing
     * schedules. Anything else is read as comma-separated ids, so "4, 9" gives [4, 9]. Entries are
     * trimmed but never skipped, so "4,,9" or "4,x" throws NumberFormatException. The keywords
     * match exactly, so "no_schedule_update" is parsed as ids and throws.
     */
    @VisibleForTesting
    RefreshScheduleParams parseScheduleIdString(String scheduleIds) {
        if (StringUtils.isEmpty(scheduleIds)) { // empty schedules string means to set the WB to not have any schedules
            return RefreshScheduleParams.createParamsToSetEmptySchedule();
        }
        else if (scheduleIds.equals("NO_SCHEDULE_UPDATE") || scheduleIds.equals("NO_SCHEDULE_OVERWRITE")) {
            return RefreshScheduleParams.createParamsToKeepExistingSchedule(); // keyword means keep the WB's existing schedules
        }
        else {
            // the schedules string is a list of schedule IDs, separated by commas
            List<Integer> scheduleIdsList = Arrays.stream(scheduleIds.split(","))
                                                  .map(String::trim)
                                                  .mapToInt(Integer::parseInt)
                                                  .boxed()
                                                  .collect(Collectors.toList());
            return RefreshScheduleParams.createParamsToSetSchedule(scheduleIdsList);
        }
    }

    /**
     * Resolves the project the same way as the data source path: the id when given, else the
     * nested name lookup. It always builds a PROJECT container from the result. The project name
     * is passed through even when an id was used. Keychain params must be present because their
     * discard and credential flags are read.
     */
    @VisibleForTesting
    void parseTabcmdParamsForWorkbook(WorkbookPublishingParams inputParams, PublishWorkbookParams.Builder builder, IAuthenticatedUser user) {
        // handle nested project helper, only have either a projectId OR a projectName and optional parentProjectPath depending on inputParams
        int projectId = (inputParams.getProjectId() == null) ?
                m_projectRetriever.getNestedProjectID(user, inputParams.getProjectName(), inputParams.getParentProjectPath()) :
                inputParams.getProjectId();

        IContainerParams containerParams = new ContainerParams(Integer.toString(projectId), ContainerType.PROJECT.name());

        builder.withProjectName(inputParams.getProjectName())
               .withOAuthUsername(inputParams.getOAuthUsername())
               .withEmbedOAuthCredential(inputParams.isEmbedOauthCredential())
               .withDiscardKeychain(inputParams.getKeychainParams().isDiscardKeychain())
               .withConnectionCredentialProvided(inputParams.getKeychainParams().isConnectionCredentialProvided())
               .withContainerParams(containerParams);
    }

    /**
     * Builds metrics from the request's user agent and request id; the Metrics constructor takes
     * the user agent first.
     */
    @Instrumented("service.publishing.getPublishMetrics")
    private Metrics getPublishMetrics(MetricsParams inputMetricsParams) {
        return new Metrics(inputMetricsParams.getUserAgent(), inputMetricsParams.getRequestId());
    }

    /**
     * Produces the same Metrics shape as getPublishMetrics but from loose arguments given request
     * id first, so the order is swapped when passed on.
     */
    @Instrumented("service.publishing.getDatasourcePublishMetrics")
    private Metrics getExtractPublishMetrics(String requestId, String userAgent) {
        return new Metrics(userAgent, requestId);
    }

}
