/*
 * Runs the solr-bin copy of the Solr script with the given arguments as a child process, setting
 * the same PATH and SOLR_INCLUDE as the run script. It returns the combined stdout and stderr
 * text. Output is read on a daemon thread, and reading plus waiting share one TIMEOUT budget.
 */
package com.elverel.searchserver;

import com.google.common.base.Preconditions;
import com.elverel.service.ServiceEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class SolrCLI {

  /**
   * Seconds.
   */
  private static final long TIMEOUT = 20;
  private static final Logger LOGGER = LoggerFactory.getLogger(SolrCLI.class);

  private final ServiceEnvironment m_serviceEnvironment;

  SolrCLI(ServiceEnvironment serviceEnvironment) {
    m_serviceEnvironment = Preconditions.checkNotNull(serviceEnvironment);
  }

  String run(List<String> args) throws InterruptedException, IOException {
    // For example, args ["stop", "-p", "8983"] give [<serviceDir>/solr-bin/solr, stop, -p, 8983].
    List<String> command = new ArrayList<>();
    Path solrBinDir = SearchServerConfiguration.getCustomSolrBinDirPath(m_serviceEnvironment);
    command.add(
        solrBinDir.resolve(SearchServerConfiguration.getSolrShellScriptName()).toString());
    command.addAll(args);
    LOGGER.debug("Running command {}", command.toString());

    ProcessBuilder procBuilder = new ProcessBuilder(command);
    Map<String, String> procBuilderEnv = procBuilder.environment();
    // expandVars is true because ProcessBuilder runs no shell that would expand $PATH or %Path%.
    procBuilderEnv.put(SearchServerConfiguration.getPathEnvironmentVariable(),
        SearchServerConfiguration.getBasicSystemPath(true));
    Path solrIncludePath = SearchServerConfiguration.getSolrIncludeFilePath(m_serviceEnvironment);
    procBuilderEnv.put("SOLR_INCLUDE", solrIncludePath.toString());

    // Merging stderr into stdout lets one reader drain both streams.
    procBuilder.redirectErrorStream(true);
    Process p = procBuilder.start();
    StringBuffer output = new StringBuffer();
    AtomicReference<IOException> readError = new AtomicReference<>();
    // The deadline is fixed before reading starts, so the join and waitFor below share the 20
    // seconds.
    long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(TIMEOUT);

    Thread outputThread = new Thread(() -> {
      try (BufferedReader outputReader = new BufferedReader(
          new InputStreamReader(p.getInputStream()))) {
        String line;
        while ((line = outputReader.readLine()) != null) {
          // Lines are appended without separators, so the returned text has no line breaks;
          // StringBuffer is used because another thread reads it.
          output.append(line);
        }
      } catch (IOException e) {
        readError.set(e);
      }
    });
    // As a daemon, a reader still blocked does not keep the JVM alive.
    outputThread.setDaemon(true);
    outputThread.start();
    // Waits up to 20 seconds; a read error caught before then is rethrown here.
    outputThread.join(TimeUnit.SECONDS.toMillis(TIMEOUT));
    if (readError.get() != null) {
      throw readError.get();
    }
    // Reading and waiting together are capped at TIMEOUT seconds, and the output read so far is
    // returned either way.
    p.waitFor(Math.max(0L, deadline - System.nanoTime()), TimeUnit.NANOSECONDS);
    return output.toString();
  }

}
