/*
 * Places a restore file pushed to this host into the data directory of a local service.
 * processFile reads JSON restore params from the transfer's file name field and resolves the
 * destination under that service's data directory, refusing any name that escapes it. It then asks
 * the local transfer service where the received file lives, decompresses or copies it according to
 * the file type, and resets permissions on the result. The local host, port and transfer service
 * arrive through setters and must be set before processFile runs. Pull-style requests are
 * rejected.
 */
package com.elverel.tabadmin.agent.services;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.elverel.file.transfer.compressor.Compressor;
import com.elverel.file.transfer.endpoint.TabadminAgentFileTransferError;
import com.elverel.file.transfer.endpoint.TransferInfo;
import com.elverel.file.transfer.filetransferservice.client.FileTransferClient;
import com.elverel.file.transfer.filetransferservice.server.FileTransferServiceHandler;
import com.elverel.file.transfer.filetransferservice.server.IMultiplexedFileTransferHandler;
import com.elverel.security.PermissionsAdministratorFactory;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceIdentity;
import com.elverel.tabadmin.agent.state.ServiceStateFileSink;
import com.elverel.tabadmin.restore.RestoreFileTransferParams;
import com.elverel.tabadmin.security.IFilePermissions;
import com.elverel.tabadmin.service.ICurrentServiceInstanceProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Optional;
import java.util.Set;

import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Class to process file transfers (restores).
 * <p>
 * When processing a restore we are given a transfer identifier, a file, and
 * restore params for finding where the file should be copied.
 * <p>
 * This provides handling for finding the local file, which is then copied or
 * decompressed into its final location.
 */
@Component
public class TRestoreFileTransferHandler implements IMultiplexedFileTransferHandler
{
  private static final Logger S_LOGGER = LoggerFactory.getLogger(TRestoreFileTransferHandler.class);

  private ServiceStateFileSink m_serviceStateFileSink;
  private ICurrentServiceInstanceProvider m_currentServiceInstanceProvider;
  private ObjectMapper m_mapper;

  /**
   * Host, port and transfer service are filled in after construction by the setters below;
   * processFile uses them to reach the local transfer endpoint and to delete the transfer.
   */
  private String m_localHost;
  private int m_localPort;
  private FileTransferServiceHandler m_fileTransferService;

  @Autowired
  public TRestoreFileTransferHandler(ServiceStateFileSink serviceStateFileSink,
                                     ICurrentServiceInstanceProvider currentServiceInstanceProvider,
                                     ObjectMapper mapper)
  {
    m_serviceStateFileSink = serviceStateFileSink;
    m_currentServiceInstanceProvider = currentServiceInstanceProvider;
    m_mapper = mapper;
  }

  @Override
  public void requestFileFromServices(TransferInfo transferInfo, Set<String> services) throws TException
  {
    // Only push transfers handled by processFile are supported, so both request entry points
    // throw.
    throw new UnsupportedOperationException();
  }

  @Override
  public void requestFile(TransferInfo transferInfo) throws TException
  {
    throw new UnsupportedOperationException("Pull not supported");
  }

  @Override
  public void processFile(TransferInfo transferInfo) throws TException
  {
    // parse the restore params we sent
    try {
      // The file name field carries serialized RestoreFileTransferParams rather than a name;
      // malformed JSON surfaces as an IOException and is rethrown at the outer catch as a
      // RuntimeException.
      RestoreFileTransferParams params = m_mapper.readValue(transferInfo.getFileInfo().getFileName(),
                                                            RestoreFileTransferParams.class);
      S_LOGGER.debug("Processing {}", params);
      // Resolved before the client opens, so a bad destination or unknown service propagates
      // without reaching the inner catch or its delete.
      final Path destinationFile = getDestinationFile(params);

      // The client connects to this host's own transfer service only to map the transfer id to a
      // local file path, and is closed when the block ends.
      try (FileTransferClient localClient = new FileTransferClient(m_localHost, m_localPort, "RestoreFileTransferHandler")) {
        File transferFile = new File(localClient.getLocalFileName(transferInfo.transferId));
        S_LOGGER.debug("Copying transfer file {} to {}", transferFile.getAbsolutePath(), destinationFile.toAbsolutePath());
        handleFile(params, transferFile, destinationFile);
        S_LOGGER.debug("Done copying transfer file {} to {}", transferFile.getAbsolutePath(), destinationFile.toAbsolutePath());

        S_LOGGER.debug("Resetting permissions for {}", destinationFile.toAbsolutePath());
        IFilePermissions filePermission = PermissionsAdministratorFactory.newFilePermissions();
        // Runs after the copy or extraction so it applies to the file as finally placed, including
        // any attributes carried over by the copy.
        filePermission.resetPermissions(destinationFile);
      } catch (Exception e) {
        // Every failure inside the block, including IOException from handleFile, becomes a
        // TabadminAgentFileTransferError carrying only the message.
        S_LOGGER.error("Error in process file.", e);
        TabadminAgentFileTransferError r = new TabadminAgentFileTransferError();
        r.setMessage(e.getMessage());
        throw r;
      } finally {
        if (transferInfo != null) {
          // In finally, so the received transfer is removed whether the restore succeeded or
          // failed.
          m_fileTransferService.deleteTransfer(transferInfo);
        }
      }
    } catch (IOException ioe) {
      throw new RuntimeException(ioe);
    }
  }

  /**
   * Find the destination file inside the data directory of the destination
   * service installed on this host.
   */
  @VisibleForTesting
  Path getDestinationFile(RestoreFileTransferParams params)
  {
    // look up service environment based on destination service name
    ServiceEnvironment destinationServiceEnv = getServiceEnvironment(params.getDestinationService());
    Path dataDir = destinationServiceEnv.getDataDir();
    Path destinationFile = dataDir.resolve(params.getDestinationName());

    // Both paths are made absolute and normalized before comparing. With data dir /svc/data, the
    // name "../../etc/x" normalizes to /etc/x and is rejected, while "backups/a" becomes
    // /svc/data/backups/a and passes. Path.startsWith compares whole name elements, so /svc/data2
    // does not count as inside /svc/data.
    Path baseDir = dataDir.toAbsolutePath().normalize();
    if (!destinationFile.toAbsolutePath().normalize().startsWith(baseDir)) {
      throw new IllegalArgumentException("Destination " + params.getDestinationName()
                                         + " is not inside the data directory " + baseDir);
    }
    // The unnormalized resolved path is returned; only the check uses the normalized form.
    return destinationFile;
  }

  @Override
  public String getName()
  {
    return "RestoreFileTransferHandler";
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


  /**
   * Handle the file based on the params.
   */
  private void handleFile(RestoreFileTransferParams params, File transferFile, Path destinationFile) throws IOException
  {
    RestoreFileTransferParams.FileType fileType = params.getFileType();

    // GZIP
    if (fileType == RestoreFileTransferParams.FileType.GZIP_ARCHIVE) {
      Compressor.uncompress(transferFile.toString(), destinationFile.toString());
    // TAR
    } else if (fileType == RestoreFileTransferParams.FileType.TAR_ARCHIVE) {
      // Same call as the GZIP case with an extra true argument.
      Compressor.uncompress(transferFile.toString(), destinationFile.toString(), true);
    // flat-file
    } else if (fileType == RestoreFileTransferParams.FileType.GENERIC_FILE) {
      copyFile(transferFile, destinationFile);
    } else {
      // Any other value, including a null file type, ends up here; processFile turns this into the
      // transfer error.
      throw new RuntimeException("Unrecognized file type: " + params.getFileType());
    }
  }

  private void copyFile(File transferFile, Path destinationFile) throws IOException
  {

    // REPLACE_EXISTING lets a restore overwrite an existing file, and COPY_ATTRIBUTES carries the
    // source file's attributes over before permissions are reset.
    CopyOption[] copyOptions =
        new CopyOption[] { StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES };
    Files.copy(transferFile.toPath(), destinationFile, copyOptions);
  }

  /**
   * Find the provided service's environment on this host. Since the service is searched for
   * with a simple name (no instance or version) we just take the first match we find.
   */
  private ServiceEnvironment getServiceEnvironment(RestoreFileTransferParams.Service service)
  {
    // Matches on base name only, so when several instances or versions share it, the first one in
    // the stream's order is used.
    Optional<ServiceIdentity> serviceIdentity = m_serviceStateFileSink.getKnownServices().stream()
        .filter(s -> s.getBaseName().equals(service.getName()))
        .findFirst();
    if (!serviceIdentity.isPresent()) {
      throw new RuntimeException(service.getName() + " was not present on this host.");
    } else {
      String serviceName = serviceIdentity.get().toString();
      // The service directory is assumed to sit beside the current service's directory: with the
      // current service at /opt/svc/agent, the target becomes /opt/svc/ followed by the identity's
      // string form.
      Path servicePath = m_currentServiceInstanceProvider
        .getCurrentServiceEnvironment()
        .getServiceDir().resolveSibling(serviceName);
      return ServiceEnvironment.newEnvironmentFromDirectory(servicePath);
    }
  }
}
