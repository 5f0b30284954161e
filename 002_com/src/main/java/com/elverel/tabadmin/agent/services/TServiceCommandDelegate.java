package com.elverel.tabadmin.agent.services;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Sets;
import com.elverel.exec.ListSinkProcessor;
import com.elverel.exec.TabProcessRunner;
import com.elverel.file.transfer.compressor.Compressor;
import com.elverel.file.transfer.endpoint.TNonFatalFileTransferException;
import com.elverel.file.transfer.endpoint.TabadminAgentFileTransferError;
import com.elverel.file.transfer.endpoint.TransferInfo;
import com.elverel.file.transfer.filetransferservice.client.FileTransferClient;
import com.elverel.file.transfer.filetransferservice.server.FileTransferServiceHandler;
import com.elverel.file.transfer.filetransferservice.server.IMultiplexedFileTransferHandler;
import com.elverel.security.PermissionsAdministratorFactory;
import com.elverel.service.NodeInfoProvider;
import com.elverel.service.ServiceConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceIdentity;
import com.elverel.service.ServiceManifest;
import com.elverel.service.Services;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.tabadmin.agent.state.AgentServiceStateMachine.AgentServiceState;
import com.elverel.tabadmin.agent.state.ServiceStateFileSink;
import com.elverel.tabadmin.security.IFilePermissions;
import com.elverel.tabadmin.service.ICurrentServiceInstanceProvider;
import com.elverel.tabadmin.service.ServiceCommandDelegateParams;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Class to process file transfers (service commands).  We need to process a service command and
 * send the results back to the requesting agent.
 *
 * Typically we request something like a ziplogs or support package.  The results of the command
 * are written to possibly multiple files.  This class does 3 things:
 * <ol>
 *     <li>Run the command on all services</li>
 *     <li>Collect all outputs (and errors) into a temp dir</li>
 *     <li>Send the outputs back to our initiating agent</li>
 * </ol>
 */
@Component
public class TServiceCommandDelegate implements IMultiplexedFileTransferHandler
{
  /** Services to receive if client is selective for receivers */
  private static final String[] ALWAYS_INCLUDE_SERVICES = new String[] {
      ServiceConfiguration.TABADMINCONTROLLER.getServiceName(),
      ServiceConfiguration.TABADMINAGENT.getServiceName()
  };

  private static final Logger S_LOGGER = LoggerFactory.getLogger(TServiceCommandDelegate.class);
  private static final IFilePermissions FILE_PERMISSIONS = PermissionsAdministratorFactory.newFilePermissions();

  private String m_localHost;
  private int m_localPort;
  private FileTransferServiceHandler m_fileTransferService;
  private final ServiceStateFileSink m_serviceStateFileSink;
  private final ICurrentServiceInstanceProvider m_currentServiceInstanceProvider;
  private final NodeInfoProvider m_nodeInfoProvider;
  private final ObjectMapper m_mapper;

  private static class ServiceNameAndFuture
  {
    public final String name;
    public final CompletableFuture<Integer> future;

    ServiceNameAndFuture(String name, CompletableFuture<Integer> future)
    {
      this.name = name;
      this.future = future;
    }
  }

  @Autowired
  public TServiceCommandDelegate(ServiceStateFileSink serviceStateFileSink,
                                 ICurrentServiceInstanceProvider currentServiceInstanceProvider,
                                 NodeInfoProvider nodeInfoProvider)
  {
    m_serviceStateFileSink = serviceStateFileSink;
    m_currentServiceInstanceProvider = currentServiceInstanceProvider;
    m_nodeInfoProvider = nodeInfoProvider;
    m_mapper = new ObjectMapper();
  }

  @Override
  public void requestFile(TransferInfo transferInfo) throws TException
  {
    requestFileFromServices(transferInfo, Collections.emptySet());
  }

  @Override
  public void requestFileFromServices(TransferInfo transferInfo, Set<String> services) throws TException
  {
    // Get our environments for next steps.  Filter if needed due to directed ziplogs.
    Set<TabServiceEnvironment> serviceEnvironments = getDeployedTabServiceEnvironments();
    if (!services.isEmpty()) {
      Set<TabServiceEnvironment> selectedServiceEnvironments = new HashSet<>();
      for (TabServiceEnvironment env : serviceEnvironments) {
        String instanceName = env.getInstanceName().toLowerCase();
        // Always include the agent/controller services.
        if (Arrays.stream(ALWAYS_INCLUDE_SERVICES).anyMatch(s -> instanceName.startsWith(s)) ||
            services.stream().anyMatch(s -> instanceName.startsWith(s))) {
          selectedServiceEnvironments.add(env);
        }
      }
      serviceEnvironments = selectedServiceEnvironments;
    }
    S_LOGGER.debug("Services to be processed: {}",
                   serviceEnvironments.stream()
                       .map(s -> s.getDisplayName() + " (" + s.getInstanceName() + ")")
                       .collect(Collectors.joining(", ")));
    Path hostOutput = null;
    List<String> errors = new ArrayList<>();
    try {
      // Read our embedded command and params.  (Just a marshalled representation of our action
      // params.)
      ServiceCommandDelegateParams params =
          m_mapper.readValue(transferInfo.getFileInfo().getFileName(), ServiceCommandDelegateParams.class);
      // Run the command in all the services
      Set<Path> serviceOutputs = callServices(serviceEnvironments, params, errors);
      // Move all outputs into a temp dir
      hostOutput = collectServiceOutputsToTempDirectory(serviceOutputs);
      // Send the outputs to our requesting agent.
      transferHostOutput(transferInfo, hostOutput);
    } catch (Exception e) {
      S_LOGGER.error("Error requesting ziplogs", e);
      convertException(e);
    } finally {
      // Clean up the temp host output dir
      if (hostOutput != null) {
        try {
          FileUtils.deleteDirectory(hostOutput.toFile());
        } catch (IOException e) {
          S_LOGGER.warn("Unable to delete directory {}: {}", hostOutput, e.getMessage());
        }
      }
    }
    // If we failed to process any service let the caller know.
    if (!errors.isEmpty()) {
      throw new TNonFatalFileTransferException(errors);
    }
  }

  /** Transfer the host output to the requesting receiver. */
  private void transferHostOutput(TransferInfo transferInfo, Path hostOutput) throws Exception
  {
    String remoteHost = transferInfo.getReceiverHost();
    int remotePort = transferInfo.getReceiverPort();

    TransferInfo hostOutputTransfer = null;
    try (FileTransferClient remoteClient = new FileTransferClient(remoteHost,
                                                                  remotePort,
                                                                  "ServiceCommandDelegate")) {
      S_LOGGER.debug("Opened client against {}:{}.", remoteHost, remotePort);

      hostOutputTransfer = m_fileTransferService.prepareDirectoryForTransfer(transferInfo,
                                                                             hostOutput.toFile());
      S_LOGGER.debug("Sending {}, {} bytes, to {}", hostOutput, Files.size(hostOutput), transferInfo.getReceiverHost());
      remoteClient.send(transferInfo, new File(m_fileTransferService.getLocalFileName(hostOutputTransfer.getTransferId())));
    } finally {
      if (hostOutputTransfer != null) {
        m_fileTransferService.deleteTransfer(hostOutputTransfer);
      }
    }
  }

  /** Take service outputs from all over and bring them together. */
  private Path collectServiceOutputsToTempDirectory(Set<Path> serviceOutputs) throws Exception
  {
    ServiceEnvironment currentService = m_currentServiceInstanceProvider.getCurrentServiceEnvironment();

    // Create temporary host output dir
    Path hostOutputDir = Files.createTempDirectory(
        currentService.getTempDir(),
        m_nodeInfoProvider.getUniqueNodeIdentifier() + UUID.randomUUID());

    // Move all service outputs into the temporary host output dir
    for (Path serviceOutput : serviceOutputs) {
      Files.move(serviceOutput, hostOutputDir.resolve(serviceOutput.getFileName()));
    }

    S_LOGGER.debug("Service outputs moved to " + hostOutputDir);
    return hostOutputDir;
  }

  /** Run the desired command in all the provided environments and collect any outputs. */
  @VisibleForTesting
  Set<Path> callServices(Set<TabServiceEnvironment> environments,
                         ServiceCommandDelegateParams params,
                         List<String> errors) throws Exception
  {
    // Thread-safe list of output paths printed from the log callers.  If the ziplogs requester
    // outputs extra (non-path) info then it will be ignored (illegal path names are skipped).
    List<String> serviceOutputPathNames = Collections.synchronizedList(new ArrayList<>());
    ListSinkProcessor lineProcessor = new ListSinkProcessor(serviceOutputPathNames);

    // Final output path set
    Set<Path> serviceOutputPaths = Sets.newHashSet();
    
    List<ServiceCommandOutputFuture> serviceOutputFutures = startFutures(environments, params, lineProcessor);

    // Executor for running the service output suppliers
    ExecutorService executor = Executors.newWorkStealingPool();

    // A set of futures that report logging if the command was a success.  (Joined below)
    List<ServiceNameAndFuture> serviceNamesAndFutures =
        serviceOutputFutures.stream()
            .map(f -> new ServiceNameAndFuture(f.getInstanceName(),
                                               CompletableFuture.supplyAsync(f.toLoggingSupplier(), executor)))
            .collect(Collectors.toList());

    // Join all the futures
    S_LOGGER.debug("Starting service output join.");
    List<String> failedServices = serviceNamesAndFutures.stream()
        .map(s -> {
          try {
            int errorCode = s.future.get();
            // 0 is success -- don't return it as "failed"
            return errorCode == 0 ? null : s.name + ": errorCode=" + errorCode;
          } catch (Exception e) {
            return s.name + ": " + e.getMessage();
          }
        })
        .filter(msg -> msg != null)
        .collect(Collectors.toList());
    executor.shutdown();

    if (failedServices.isEmpty()) {
      S_LOGGER.debug("Service output join complete: all successful.");
    } else {
      S_LOGGER.error("Service output join complete: {} failed:\n\t{}",
                     failedServices.size(), String.join("\n\t", failedServices));
      errors.addAll(failedServices);
    }
    
    // Add the legal absolute paths printed by the services to our path list.
    serviceOutputPathNames.stream()
        .filter(pathName -> {
          try {
            Paths.get(pathName);
            return true;
          } catch (Exception e) {
            // Path was illegal
            return false;
          }
        })
        .map(pathName -> Paths.get(pathName))
        .filter(Path::isAbsolute)
        .forEach(path -> serviceOutputPaths.add(path));

    // Process errors and retrieve the created file (if any errors)
    Optional<Path> errorsFile = processErrors(serviceOutputFutures);
    if (errorsFile.isPresent()) {
      serviceOutputPaths.add(errorsFile.get());
    }

    return serviceOutputPaths;
  }

  /** Start the desired command in all the provided environments. */
  public List<ServiceCommandOutputFuture> startFutures(Set<TabServiceEnvironment> environments,
                                                       ServiceCommandDelegateParams params,
                                                       ListSinkProcessor lineProcessor)

  {
    // Futures for aggregating the error codes of the calls into the callable services.
    List<ServiceCommandOutputFuture> futures = new ArrayList<>();
    // For each command type write the params files and call.
    for (TabServiceEnvironment environment : environments) {
      ServiceCommandOutputFuture scoFuture = new ServiceCommandOutputFuture();
      scoFuture.setInstanceName(environment.getInstanceName());
      try {
        ServiceManifest manifest = environment.getManifest();
        String commandLine =
            Services.getActionCommandLine(environment, manifest.getActions().getAction(params.getAction()));
        // Write the params to disk first.
        writeCommandParams(environment, params);

        // Set up our stderr outputs in our own log directory
        ServiceEnvironment currentService = m_currentServiceInstanceProvider.getCurrentServiceEnvironment();
        Path log = Files.createTempFile(currentService.getLogDir(), environment.getUniqueName() + ".scdelegate",".log");

        /* Run the command asynchronously so that one slow service doesn't block the others. */
        Future<Integer> future = TabProcessRunner.newInstance()
            .withDirectory(environment.getServiceDir())
            .withCommandLine(commandLine)
            .withLineProcessor(lineProcessor)
            .withRedirectErrorToFile(log.toFile())
            .executeAsync();
        scoFuture.setServiceOutputFuture(future);
        scoFuture.setLog(log);
      } catch (Exception e) {
        S_LOGGER.warn("Failed to request logs for " + environment.getInstanceName(), e);
        scoFuture.addError(e);
      }
      futures.add(scoFuture);
    }
    return futures;
  }

  @VisibleForTesting
  Optional<Path> processErrors(List<ServiceCommandOutputFuture> futures)
  {
    // Return early if no errors;
    List<ServiceCommandOutputFuture> errors = futures.stream()
        .filter(ServiceCommandOutputFuture::hasErrors)
        .collect(Collectors.toList());
    if (errors.isEmpty()) {
      return Optional.empty();
    }

    try {
      Path errorsFile = Files.createTempFile("errors", ".txt");
      List<String> formattedErrors = errors.stream()
          .map(ServiceCommandOutputFuture::getFormattedErrors)
          .flatMap(Collection::stream)
          .collect(Collectors.toList());

      Files.write(errorsFile, formattedErrors);
      return Optional.of(errorsFile);
    } catch (IOException e) {
      S_LOGGER.warn("Could not write errors.txt file: {}", e.getMessage());
      return Optional.empty();
    }
  }


  /**
   * Write the action command params for the desired command session to disk.
   */
  @VisibleForTesting
  void writeCommandParams(TabServiceEnvironment environment, ServiceCommandDelegateParams params) throws IOException
  {
    Path paramFile = environment.getTempDir()
        .resolve(params.getActionParamsDir())
        .resolve(environment.getUniqueName() + "."  + params.getActionParamsFile());
    Files.createDirectories(paramFile.getParent());
    Files.write(paramFile, params.getActionParamsValue().getBytes());
  }

  /**
   * Convenience method to put service identities into environments.
   */
  private Set<TabServiceEnvironment> getDeployedTabServiceEnvironments()
  {
    Set<ServiceIdentity> deployedServices = getDeployedServices();
    ServiceEnvironment currentService = m_currentServiceInstanceProvider.getCurrentServiceEnvironment();
    Path environmentRoot = currentService.getServiceDir().getParent();

    return deployedServices.stream()
        .map(identity -> getServiceEnvironment(environmentRoot, identity))
        .collect(Collectors.toSet());
  }

  @VisibleForTesting
  protected Set<ServiceIdentity> getDeployedServices()
  {
    // Include all states where services have been deployed to the host.
    EnumSet<AgentServiceState> deployedStates = EnumSet.allOf(AgentServiceState.class);
    deployedStates.remove(AgentServiceState.NONE);
    deployedStates.remove(AgentServiceState.DEPLOYING);
    deployedStates.remove(AgentServiceState.DEPLOY_FAILED);
    deployedStates.remove(AgentServiceState.REMOVING);
    deployedStates.remove(AgentServiceState.REMOVE_FAILED);

    Map<ServiceIdentity, AgentServiceState> currentServiceStates = m_serviceStateFileSink.getServicesCurrentState();

    return currentServiceStates.entrySet()
        .stream()
        .filter(entry -> deployedStates.contains(entry.getValue()))
        .map(Entry::getKey)
        .collect(Collectors.toSet());
  }

  private TabServiceEnvironment getServiceEnvironment(Path environmentRoot, ServiceIdentity identity)
  {
    String serviceDirName = ServiceIdentity.getDirectoryName(
        identity.getBaseName(), identity.getInstanceId(), identity.getVersion());
    Path serviceDir = environmentRoot.resolve(serviceDirName);

    ServiceEnvironment serviceEnvironment =
        ServiceEnvironment.newEnvironmentFromDirectory(serviceDir);
    return TabServiceEnvironment.newEnvironment(serviceEnvironment);
  }

  @Override
  public void processFile(TransferInfo transferInfo) throws TException
  {
    Path localCompressed = Paths.get(m_fileTransferService.getLocalFileName(transferInfo.getTransferId()));
    //
    // Set a temporary path that is to house the file too.
    //  This is used to perform the reset permission.
    //  After that, the file is uncompressed into the "targetDir".
    //
    Path permissionResetCompressed = getControllerServiceEnvironment().getTempDir()
                                                                      .resolve(transferInfo.getTransferId() + ".compressed");
    Path targetDir = getTargetPath(transferInfo);
    try {
      S_LOGGER.debug("Moving {} to {}", localCompressed, permissionResetCompressed);
      Files.move(localCompressed, permissionResetCompressed);


      FILE_PERMISSIONS.resetPermissions(permissionResetCompressed);

      Files.createDirectory(targetDir);
      S_LOGGER.debug("Decompressing output file to {}.", targetDir);
      Compressor.uncompress(permissionResetCompressed.toString(), targetDir.toString());
    } catch (Exception e) {
      S_LOGGER.error("Error processing ziplogs", e);
      convertException(e);
    } finally {
      m_fileTransferService.deleteTransfer(transferInfo);
      permissionResetCompressed.toFile().delete ();
    }
  }

  /** Convert a basic exception to a thrift exception */
  private void convertException(Exception e) throws TabadminAgentFileTransferError {
    TabadminAgentFileTransferError re = new TabadminAgentFileTransferError();
    re.setMessage(e.getMessage());
    throw re;
  }

  @Override
  public String getName()
  {
    return "ServiceCommandDelegate";
  }

  @Override
  public void setLocalHost(String host)
  {
    m_localHost = host;
  }

  @Override
  public void setLocalPort(int port)
  {
    m_localPort = port;
  }

  @Override
  public void setFileTransferService(FileTransferServiceHandler service)
  {
    m_fileTransferService = service;
  }

  private Path getTargetPath(TransferInfo transferInfo)
  {
    return getControllerServiceEnvironment().getTempDir().resolve(transferInfo.getTransferId());
  }

  /**
   * Lookup controller since that's the service that initiates service commands
   */
  private ServiceEnvironment getControllerServiceEnvironment()
  {
    Optional<ServiceIdentity> controllerServiceIdentity = m_serviceStateFileSink.getKnownServices().stream()
        .filter(s -> s.getBaseName().equals(ServiceConfiguration.TABADMINCONTROLLER.getServiceName()))
        .findFirst();

    if (!controllerServiceIdentity.isPresent()) {
      throw new RuntimeException("Controller should be present on host that initiated service command.");
    } else {
      String controllerServiceName = controllerServiceIdentity.get().toString();
      Path controllerServicePath = m_currentServiceInstanceProvider
          .getCurrentServiceEnvironment()
          .getServiceDir().getParent().resolve(controllerServiceName);
      return ServiceEnvironment.newEnvironmentFromDirectory(controllerServicePath);
    }
  }
}
