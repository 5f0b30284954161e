/*
 * Acts as one link in a chain of manifest retrievers. It resolves the manifest path under
 * install.dir, returns it if the file exists, and otherwise hands the lookup to the successor set
 * through setSuccessor. With no successor set, a missing file ends in an IllegalStateException.
 */
package com.elverel.tabadmin.agent.services;

import com.elverel.tabadmin.agent.interfaces.IServiceManifestRetriever;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.nio.file.Files;
import java.nio.file.Path;

public class ServiceManifestLocator implements IServiceManifestRetriever {
  private IServiceManifestRetriever m_successor = null;
  private final IConfiguration m_config;

  public ServiceManifestLocator(IConfiguration config) {
    m_config = config;
  }

  @Override
  public Path retrieve(ServiceManifestParams params) {
    Path file = getLocalPath(m_config.getProperty("install.dir"), params);
    // Fall back to the successor when the manifest is not found locally
    if (!Files.exists(file)) {
      if (m_successor != null) {
        return m_successor.retrieve(params);
      }
      // This exception is reached only when there is no successor, and the message includes the
      // absolute path that was checked.
      throw new IllegalStateException(String.format("Unable to find the manifest for service %s version %s. " +
                                                    "File does not exist: %s", params.getServiceName(),
                                                    params.getVersion(),
                                                    file.toAbsolutePath()));
    }
    return file;
  }

  @Override
  public void setSuccessor(IServiceManifestRetriever successor) {
    m_successor = successor;
  }
}
