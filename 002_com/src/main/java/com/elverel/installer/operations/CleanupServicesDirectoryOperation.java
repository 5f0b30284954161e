/*
 * Removes the installer's environment root with all of its contents, and returns quietly when the
 * root does not exist.
 */
package com.elverel.installer.operations;

import com.elverel.files.FileUtils;
import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;

import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CleanupServicesDirectoryOperation extends Operation<Void> {
  private static Logger s_logger = LoggerFactory.getLogger(CleanupServicesDirectoryOperation.class);
  
  public CleanupServicesDirectoryOperation(InstallerConfiguration configuration) {
    super(configuration);
  }

  @Override
  public void perform() {
    Path envRoot = m_configuration.getEnvironmentRoot();
    // A missing root counts as already clean, so running this operation twice does no harm.
    if (!Files.exists(envRoot)) return;

    s_logger.info("Deleting everything under {}", envRoot.toString());
    FileUtils.deleteDirRecursively(envRoot);
  }
}
