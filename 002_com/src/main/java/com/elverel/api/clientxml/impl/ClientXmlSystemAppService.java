/*
 * Builds the JAXB root elements that the client XML endpoints return: public key info, keychain
 * availability, file upload progress, error bodies and system status. Each public method calls one
 * injected domain service and then passes plain values to a private builder. The builder fills a
 * view model from the shared ObjectFactory and wraps it in a root element. All fields are final
 * and set once at construction, so calls share no per-request state. getSystemStatus takes the
 * longest path: it creates one worker entry per known host, then sends each process status to
 * createProcessViewModel, which appends a typed entry to that worker's matching list.
 */
package com.elverel.api.clientxml.impl;

import com.google.common.collect.Maps;
import com.elverel.api.clientxml.IClientXmlSystemAppService;
import com.elverel.api.clientxml.viewmodels.ErrorViewModel;
import com.elverel.api.clientxml.viewmodels.FileUploadResultViewModel;
import com.elverel.api.clientxml.viewmodels.KeyInfoViewModel;
import com.elverel.api.clientxml.viewmodels.KeychainAvailabilityViewModel;
import com.elverel.api.clientxml.viewmodels.ObjectFactory;
import com.elverel.api.clientxml.viewmodels.SystemInfoViewModel;
import com.elverel.api.clientxml.viewmodels.ViewObjectFactory;
import com.elverel.api.clientxml.viewmodels.WorkerViewModel;
import com.elverel.core.configuration.IWorkerIdentityService;
import com.elverel.core.encryption.IEncryptionProvider;
import com.elverel.domain.admin.IAdminService;
import com.elverel.domain.admin.ISystemStatus;
import com.elverel.domain.admin.IWorkerFilestoreProcessStatus;
import com.elverel.domain.admin.IWorkerProcessInfo;
import com.elverel.domain.admin.IWorkerProcessStatus;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.content.auth.IOAuthCredentialsService;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.fileupload.IFileUpload;
import com.elverel.domain.fileupload.IFileUploadService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.ISessionService;
import com.elverel.domain.user.auth.PublicKey;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ClientXmlSystemAppService implements IClientXmlSystemAppService {
    private final Logger m_logger = LoggerFactory.getLogger(ClientXmlSystemAppService.class);
    /**
     * One ObjectFactory is used by every builder below to create both the view models and the
     * JAXBElement wrappers around them.
     */
    private final ObjectFactory m_objectFactory = new ObjectFactory();
    private final IFileUploadService m_fileUploadService;
    private final ISessionService m_sessionService;
    private final IOAuthCredentialsService m_oauthCredentialsService;
    private final IAdminService m_adminService;
    private final IWorkerIdentityService m_workerIdentityService;
    private final ViewObjectFactory m_viewObjectFactory;
    private final IEncryptionProvider m_encryptionProvider;

    /**
     * Spring injects every collaborator through this constructor. Nothing is checked here, so a
     * missing collaborator only fails when a method first uses it.
     */
    @Autowired
    public ClientXmlSystemAppService(
        final IFileUploadService fileUploadService,
        final ISessionService sessionService,
        final IOAuthCredentialsService oauthCredentialsService,
        final IAdminService adminService,
        final IWorkerIdentityService workerIdentityService,
        final ViewObjectFactory viewObjectFactory,
        final IEncryptionProvider encryptionProvider) throws Exception {
        m_fileUploadService = fileUploadService;
        m_sessionService = sessionService;
        m_oauthCredentialsService = oauthCredentialsService;
        m_adminService = adminService;
        m_workerIdentityService = workerIdentityService;
        m_viewObjectFactory = viewObjectFactory;
        m_encryptionProvider = encryptionProvider;
    }

    @Override
    public JAXBElement<KeyInfoViewModel> getPublicKey(IAuthenticatedUser user, final boolean isSSLRequest) throws Exception {
        PublicKey publicKey = null;
        if (user == null) {
            // not an active user, use the login session key
            publicKey = m_sessionService.getPublicKeyForLoginSession(isSSLRequest);
        }
        else {
            publicKey = m_sessionService.getPublicKey(user.getSession());
        }

        return createKeyInfoElement(publicKey, null);
    }

    @Override
    public JAXBElement<KeyInfoViewModel> getPublicKeyWithId(IAuthenticatedUser user) throws Exception {
        PublicKey publicKey = m_sessionService.getPublicKeyForLoginSession(false);

        return createKeyInfoElement(publicKey, publicKey.getSessionToken());
    }

    @Override
    public JAXBElement<KeychainAvailabilityViewModel> getKeychainAvailability(
        IAuthenticatedUser user, final Map<String, String> connection)
        throws PermissionDeniedException, ContentNotFoundException {
        final boolean found = m_oauthCredentialsService.checkManagedConnection(user, connection);
        return createKeychainAvailabilityViewModel(found);
    }

    @Override
    public JAXBElement<FileUploadResultViewModel> uploadCreate(IAuthenticatedUser user) {
        final String uploadId = m_fileUploadService.createUpload(user, IFileUploadService.ProcessType.VIZPORTAL);
        m_logger.info("Created file upload with id: " + uploadId);

        return createUploadResultRootElement(uploadId,
                                              0,
                                              0,
                                              m_fileUploadService.getSupportedChecksumHashAlgorithms());
    }

    @Override
    public JAXBElement<FileUploadResultViewModel> uploadAppend(
        IAuthenticatedUser user,
                                                                InputStream inputStream,
                                                                final String uploadId,
        long offset,
                                                                final Optional<String> checksum) throws Exception {
        // The offset is wrapped in Optional.of, so the service always receives an explicit
        // position. The optional checksum is converted into the service's checksum object first.
        final IFileUpload fileUpload = m_fileUploadService.append(user,
                                                                  uploadId,
                                                                  inputStream,
                                                                  Optional.of(offset),
                                                                  m_fileUploadService.createUploadChecksum(checksum));
        // Data is the file size after the append minus the starting offset. For example, an offset
        // of 1000 and a size of 1500 after the append give data 500 and total 1500.
        long uploadDataSize = fileUpload.getFileSize() - offset;
        return createUploadResultRootElement(uploadId, uploadDataSize, fileUpload.getFileSize(), null);
    }

    @Override
    public JAXBElement<FileUploadResultViewModel> uploadStatus(IAuthenticatedUser user, final String uploadId)
        throws ContentNotFoundException {
        // A status query writes nothing, so data is 0 and total is the size stored so far. An
        // unknown id surfaces as ContentNotFoundException.
        IFileUpload fileUpload = m_fileUploadService.getStatus(user, uploadId);
        return createUploadResultRootElement(uploadId, 0L, fileUpload.getFileSize(), null);
    }

    @Override
    public JAXBElement<ErrorViewModel> createErrorResponse(final Integer code,
                                                       final String message,
                                                       final String detail,
                                                       final String requestId) {
        // The values are copied as given; null arguments leave the matching fields unset.
        final ErrorViewModel errorElement = createErrorElement(code, message, detail, requestId);
        return m_objectFactory.createError(errorElement);
    }


    @Override
    public JAXBElement<SystemInfoViewModel> getSystemStatus(
        IAuthenticatedUser user, final boolean allowedIP) throws Exception {
        // The status is fetched before any view model is built, so an exception from the admin
        // service stops the method with nothing returned.
        final ISystemStatus systemStatus = m_adminService.getSystemStatus(user, allowedIP);

        final SystemInfoViewModel systemInfoViewModel = createSystemInfoViewModel();
        // Keys are non-local host names. Two hosts that resolve to the same name share one entry,
        // because the later put replaces the earlier one.
        final Map<String, WorkerViewModel> workerViewModelMap = Maps.newHashMap();

        // initialize all nodes first, so we get services for nodes even with no processes on them
        for (String workerHostname: m_adminService.getAllHosts()) {
            final String dnsName = m_workerIdentityService.getNonLocalName(workerHostname);
            workerViewModelMap.put(dnsName, createWorkerViewModel(dnsName, false));
        }

        // external services are grouped under their own "external" node
        boolean hasExternalService = false;
        // The external node is always built, but it is added to the output only when at least one
        // external process was found.
        final com.elverel.api.clientxml.viewmodels.WorkerViewModel externalNodeViewModel
            = createWorkerViewModel("external", true);

        for (IWorkerProcessStatus workerProcessStatus : systemStatus.getWorkerProcessStatuses()) {
            final IWorkerProcessInfo workerProcessInfo = workerProcessStatus.getWorkerProcessInfo();
            if (workerProcessInfo.isExternal()) {
                hasExternalService = true;
                m_logger.debug("Adding service {} to external host in view", workerProcessInfo.getType().serviceName());
                createProcessViewModel(externalNodeViewModel, workerProcessStatus);
            } else {
                // The lookup uses the non-local name of the process's reported host, matching the
                // keys used above.
                WorkerViewModel workerViewModel = workerViewModelMap.get(
                    m_workerIdentityService.getNonLocalName(workerProcessInfo.getHost()));
                createProcessViewModel(workerViewModel, workerProcessStatus);
            }
        }

        // The overall status goes into the Service element that createSystemInfoViewModel set up
        // in advance.
        systemInfoViewModel.getService().setStatus(systemStatus.getOverallSystemStatus().getValue());
        // HashMap iteration order is unspecified, so machines may appear in any order. When
        // present, the external node is always added after them, so it comes last.
        systemInfoViewModel.getMachines().getMachine().addAll(workerViewModelMap.values());
        if (hasExternalService) {
            systemInfoViewModel.getMachines().getMachine().add(externalNodeViewModel);
        }
        return m_objectFactory.createSysteminfo(systemInfoViewModel);
    }


    private JAXBElement<KeychainAvailabilityViewModel> createKeychainAvailabilityViewModel(final boolean found) {
        final KeychainAvailabilityViewModel keychainAvailabilityViewModel =
            m_objectFactory.createKeychainAvailabilityViewModel();
        keychainAvailabilityViewModel.setAvailable(found);
        return m_objectFactory.createKeychain(keychainAvailabilityViewModel);
    }

    /**
     * Service and Machines are created here so that getSystemStatus can call getService() and
     * getMachines() directly without null checks.
     */
    private SystemInfoViewModel createSystemInfoViewModel() {
        final SystemInfoViewModel systemInfoViewModel = m_objectFactory.createSystemInfoViewModel();
        systemInfoViewModel.setService(m_objectFactory.createSystemInfoViewModelService());
        systemInfoViewModel.setMachines(m_objectFactory.createWorkerViewModelList());
        return systemInfoViewModel;
    }

    /**
     * The parameter named request is stored as the request id.
     */
    private ErrorViewModel createErrorElement(final Integer code,
                                              final String message,
                                              final String detail,
                                              final String request) {
        final ErrorViewModel errorViewModel = m_objectFactory.createErrorViewModel();
        errorViewModel.setCode(code);
        errorViewModel.setMessage(message);
        errorViewModel.setDetails(detail);
        errorViewModel.setRequestid(request);

        return errorViewModel;
    }

    /**
     * Modulus, exponent and session token are copied from the key, and publicKey must be non-null.
     * KeyId is set only when keyId is non-null, and the key name is always "public_key". The
     * symmetric algorithms are joined with commas: two algorithms A and B give "A,B", and an empty
     * list gives "".
     */
    private JAXBElement<KeyInfoViewModel> createKeyInfoElement(PublicKey publicKey, String keyId) {
        final KeyInfoViewModel keyInfoViewModel = m_objectFactory.createKeyInfoViewModel();
        keyInfoViewModel.setModulus(publicKey.getPublicKeyMod());
        keyInfoViewModel.setExponent(publicKey.getPublicKeyExp());
        keyInfoViewModel.setSessionToken(publicKey.getSessionToken());
        if (keyId != null) {
            keyInfoViewModel.setKeyId(keyId);
        }
        keyInfoViewModel.setKeyname("public_key");
        keyInfoViewModel.setSupportedSymmetricAlgorithms(
            String.join(",",
                        m_encryptionProvider.getSupportedSymmetricAlgorithms()
                                            .stream()
                                            .map(algorithm -> algorithm.toString())
                                            .collect(Collectors.toList())));
        return m_objectFactory.createKeyinfo(keyInfoViewModel);
    }

    /**
     * The name is a non-local host name, or "external" for the grouping node.
     */
    private WorkerViewModel createWorkerViewModel(String name, boolean isExternal) {
        WorkerViewModel worker = m_objectFactory.createWorkerViewModel();
        worker.setName(name);
        worker.setExternal(isExternal);
        return worker;
    }

    /**
     * Each process type maps to its own typed entry, and the entry is appended to the matching
     * list of the given worker. Some list names differ from the type: VIZPORTAL goes to
     * Applicationserver, SEARCHSERVER to Searchandbrowse and ZOOKEEPER to Coordination. Most
     * entries carry only the status value and the host:port string.
     */
    void createProcessViewModel(final WorkerViewModel workerViewModel,
                                final IWorkerProcessStatus workerProcessStatus) {
        final IWorkerProcessInfo workerProcessInfo = workerProcessStatus.getWorkerProcessInfo();
        // For example, host node1 and port 8000 give "node1:8000". This value is used for every
        // process type.
        final String workerString = workerProcessInfo.getHost() + ":" + workerProcessInfo.getPort();
        switch (workerProcessInfo.getType()) {
            case VIZQLSERVER: {
                final WorkerViewModel.Vizqlserver vizql = m_objectFactory.createWorkerViewModelVizqlserver();
                vizql.setStatus(workerProcessStatus.getStatus().getValue());
                vizql.setWorker(workerString);
                workerViewModel.getVizqlserver().add(vizql);
                break;
            }
            case BACKGROUNDER: {
                final WorkerViewModel.Backgrounder backgrounder = m_objectFactory.createWorkerViewModelBackgrounder();
                backgrounder.setStatus(workerProcessStatus.getStatus().getValue());
                backgrounder.setWorker(workerString);
                workerViewModel.getBackgrounder().add(backgrounder);
                break;
            }
            case FLOWPROCESSOR: {
                final WorkerViewModel.Flowprocessor flowprocessor = m_objectFactory.createWorkerViewModelFlowprocessor();
                flowprocessor.setStatus(workerProcessStatus.getStatus().getValue());
                flowprocessor.setWorker(workerString);
                workerViewModel.getFlowprocessor().add(flowprocessor);
                break;
            }
            case DATASERVER: {
                final WorkerViewModel.Dataserver dataserver = m_objectFactory.createWorkerViewModelDataserver();
                dataserver.setStatus(workerProcessStatus.getStatus().getValue());
                dataserver.setWorker(workerString);
                workerViewModel.getDataserver().add(dataserver);
                break;
            }
            case DATAENGINE: {
                final WorkerViewModel.Dataengine dataengine = m_objectFactory.createWorkerViewModelDataengine();
                dataengine.setStatus(workerProcessStatus.getStatus().getValue());
                dataengine.setWorker(workerString);
                workerViewModel.getDataengine().add(dataengine);
                break;
            }
            case REPOSITORY: {
                final WorkerViewModel.Repository repository = m_objectFactory.createWorkerViewModelRepository();
                repository.setStatus(workerProcessStatus.getStatus().getValue());
                repository.setWorker(workerString);

                // indicate the repostory preferred worker setting
                repository.setPreferred(workerProcessStatus.getWorkerProcessInfo().isPreferred());
                workerViewModel.getRepository().add(repository);
                break;
            }
            case GATEWAY: {
                final WorkerViewModel.Gateway gateway = m_objectFactory.createWorkerViewModelGateway();
                gateway.setStatus(workerProcessStatus.getStatus().getValue());
                gateway.setWorker(workerString);
                workerViewModel.getGateway().add(gateway);
                break;
            }
            case HYPER: {
                final WorkerViewModel.Hyper hyper = m_objectFactory.createWorkerViewModelHyper();
                hyper.setStatus(workerProcessStatus.getStatus().getValue());
                hyper.setWorker(workerString);
                workerViewModel.getHyper().add(hyper);
                break;
            }
            case VIZPORTAL: {
                final WorkerViewModel.Applicationserver applicationserver = m_objectFactory.createWorkerViewModelApplicationserver();
                applicationserver.setStatus(workerProcessStatus.getStatus().getValue());
                applicationserver.setWorker(workerString);
                workerViewModel.getApplicationserver().add(applicationserver);
                break;
            }
            case SEARCHSERVER: {
                final WorkerViewModel.Searchandbrowse searchandbrowse = m_objectFactory.createWorkerViewModelSearchandbrowse();
                searchandbrowse.setStatus(workerProcessStatus.getStatus().getValue());
                searchandbrowse.setWorker(workerString);
                workerViewModel.getSearchandbrowse().add(searchandbrowse);
                break;
            }
            case CACHESERVER: {
                final WorkerViewModel.Cacheserver cacheserver = m_objectFactory.createWorkerViewModelCacheserver();
                cacheserver.setStatus(workerProcessStatus.getStatus().getValue());
                cacheserver.setWorker(workerString);
                workerViewModel.getCacheserver().add(cacheserver);
                break;
            }
            case FILESTORE: {
                // A FILESTORE status must implement IWorkerFilestoreProcessStatus, otherwise this
                // cast throws ClassCastException. Building the entry is handed to
                // ViewObjectFactory instead of the inline setters used by the other cases.
                final IWorkerFilestoreProcessStatus filestoreStatus
                    = (IWorkerFilestoreProcessStatus)workerProcessStatus;
                final WorkerViewModel.Filestore filestore =
                    m_viewObjectFactory.createFilestoreViewModel(filestoreStatus, workerString);
                workerViewModel.getFilestore().add(filestore);
                break;
            }
            case CLUSTERCONTROLLER: {
                final WorkerViewModel.Clustercontroller clustercontroller = m_objectFactory.createWorkerViewModelClustercontroller();
                clustercontroller.setStatus(workerProcessStatus.getStatus().getValue());
                clustercontroller.setWorker(workerString);
                workerViewModel.getClustercontroller().add(clustercontroller);
                break;
            }
            case ZOOKEEPER: {
                final WorkerViewModel.Coordination coordination = m_objectFactory.createWorkerViewModelCoordination();
                coordination.setStatus(workerProcessStatus.getStatus().getValue());
                coordination.setWorker(workerString);
                workerViewModel.getCoordination().add(coordination);
                break;
            }
            case METRICS: {
                final WorkerViewModel.Metrics metrics = m_objectFactory.createWorkerViewModelMetrics();
                metrics.setStatus(workerProcessStatus.getStatus().getValue());
                metrics.setWorker(workerString);
                workerViewModel.getMetrics().add(metrics);
                break;
            }
            default: {
                // Any type without a case above fails the whole status request rather than being
                // skipped.
                throw new TableauRuntimeException("unhandled type: " + workerProcessInfo.getType().toString(),
                        new ServerStatusInfo(new TableauErrorCode(-541129309),
                                             TableauErrorSource.NeedsClassification,
                                             TableauStatusCode.UNKNOWN));
            }
        }

    }

    JAXBElement<FileUploadResultViewModel> createUploadResultRootElement(
            String guid,
            long data,
            long total,
            Collection<IFileUploadService.SupportedChecksumHashAlgorithm> supportedChecksumHashAlgorithmList) {
        // Guid, data and total are always set.
        final FileUploadResultViewModel uploadResultViewModel
            = m_objectFactory.createFileUploadResultViewModel();

        uploadResultViewModel.setGuid(guid);
        uploadResultViewModel.setData(data);
        uploadResultViewModel.setTotal(total);

        // A null list leaves SupportedChecksumTypes unset. This is the case for append and status
        // responses. Otherwise the names are joined with commas, for example two algorithms X and
        // Y give "X,Y".
        if (supportedChecksumHashAlgorithmList != null) {
            List<String> checksumAlgorithms =
                    supportedChecksumHashAlgorithmList.stream()
                    .map((algo) -> algo.toString())
                    .collect(Collectors.toList());
            uploadResultViewModel.setSupportedChecksumTypes(
                    String.join(",", checksumAlgorithms));
        }

        return m_objectFactory.createResult(uploadResultViewModel);
    }
}
