package com.elverel.tabadmin.agent.services;

import com.google.common.annotations.VisibleForTesting;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstraction for global (bootstrapper-level) resources created when remoting node launch commands.
 * Helper class to synchronously process those resources on node launch failure/success.
 * If multiple resources need to be abstracted in the future (such as file handles that need to be
 * closed immediately), add a list of those and check for them in {@link #copyAndCleanupLog()}.
 */
public class ServiceCommandOutputFuture {
  private static final Logger S_LOGGER = LoggerFactory.getLogger(ServiceCommandOutputFuture.class);

  private Future<Integer> m_serviceOutputFuture;
  private Path m_log;
  private String m_instanceName;
  private List<Exception> m_errors = new ArrayList<>();

  public void setServiceOutputFuture(Future<Integer> future) {
    m_serviceOutputFuture = future;
  }

  /**
   * Once any error is recorded, the future and the log are no longer handed out.
   */
  public Future<Integer> getServiceOutputFuture() {
    if (hasErrors()) {
      throw new IllegalStateException();
    }
    return m_serviceOutputFuture;
  }

  public void setLog(Path log) {
    m_log = log;
  }

  public Path getLog() {
    if (hasErrors()) {
      throw new IllegalStateException();
    }
    return m_log;
  }

  public void setInstanceName(String instanceName) {
    m_instanceName = instanceName;
  }

  public String getInstanceName() {
    return m_instanceName;
  }

  public void addError(Exception e) {
    m_errors.add(e);
  }

  public boolean hasErrors() {
    return m_errors.size() > 0;
  }

  /**
   * Each entry is prefixed with the instance name, which prints as "null" if it was never set.
   */
  public List<String> getFormattedErrors() {
    return m_errors.stream()
        .map(error -> getInstanceName() + ": " + error.toString())
        .collect(Collectors.toList());
  }

  public Supplier<Integer> toLoggingSupplier() {
    if (hasErrors()) {
      throw new IllegalStateException();
    }
    // The error check above happens only when the supplier is created. Errors added later are
    // caught inside instrumentedGet.
    return () -> instrumentedGet();
  }

  /**
   * Never throws. Any failure, including interruption or an ExecutionException, is recorded and
   * mapped to 1. The log is copied and removed on both success and failure.
   */
  private int instrumentedGet() {
    try {
      // Goes through the getter, so an error recorded earlier makes this throw
      // IllegalStateException, which also maps to 1.
      return getServiceOutputFuture().get();
    } catch (Exception e) {
      return handleServiceCommandException(e);
    } finally {
      copyAndCleanupLog();
    }
  }

  @VisibleForTesting
  int handleServiceCommandException(Exception e) {
    S_LOGGER.warn("Failed to collect output from " + getInstanceName(), e);
    addError(e);
    return 1;
  }

  @VisibleForTesting
  void copyAndCleanupLog() {
    // Read the field directly so the log is still cleaned up after a recorded error
    final Path log = m_log;
    // Lines are echoed at debug level, and the file is deleted only if reading succeeds. On
    // failure the file stays and the error is recorded even after a successful get.
    if (log != null && log.toFile().exists()) {
      try (Stream<String> stream = Files.lines(log)) {
        stream.forEach(S_LOGGER::debug);
        FileUtils.deleteQuietly(log.toFile());
      } catch (Exception e) {
        S_LOGGER.warn("Failed to copy logs from " + log, e);
        addError(e);
      }
    }
  }
}
