package com.elverel.installer.operations;

import com.sun.jna.Platform;
import com.elverel.installer.Operation;
import com.elverel.installer.PreFlightCheckException;
import com.elverel.installer.configuration.InstallerConfiguration;

import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;

/**
 * A pre-flight check to make sure that the product version folder for the binaries that ship with
 * Tableau Server is ahead of the previous version on the java.library.path.
 * <p>
 * <b>Note</b>: This is a Windows only check.
 */
public class VerifyLibraryPathIsCorrectOperation extends Operation<Void> {

  public VerifyLibraryPathIsCorrectOperation(InstallerConfiguration configuration) {
    super(configuration);

    m_beforePerformMessageKey = "upgrader.verify_library_path_correct";
    m_performFailedMessageKey = "upgrader.verify_library_path_correct_failed";
  }

  @Override
  public void perform() {

    // Check to see if this is a Windows operating system.
    if (Platform.isWindows()) {

      String binPath = getInstallDirectory()
          .resolve("packages")
          .resolve(String.format("bin.%s", m_configuration.getVersion()))
          .toString();

      String oldBinPath = getInstallDirectory()
          .resolve("packages")
          .resolve(String.format("bin.%s", m_configuration.getOldVersion()))
          .toString();

      //  Get a list of all paths on the java.library.path.
      String libraryPath = System.getProperty("java.library.path");
      // The split on ";" follows the Windows path-list separator. Entries are read in order, and
      // the first one that matches either bin folder decides the result.
      String[] parts = libraryPath.split(";");

      for (String part : parts) {
        try {
          // Canonical form lets relative entries and redundant separators match the built paths.
          // The case-insensitive compare below follows Windows file-name rules.
          String path = getCanonicalPath(part);

          if (path.equalsIgnoreCase(binPath)) {
            // Expected behavior, a bin folder from the new versions is on top
            return;
          } else if (path.equalsIgnoreCase(oldBinPath)) {
            // The old bin folder appeared before any entry for the new one, so old binaries would
            // load first.
            throw new PreFlightCheckException(
                "Detected the old version of Tableau Server takes precedence on the system PATH.");
          }

        } catch (IOException | InvalidPathException io) {
          // Do nothing.
          // It's safe to ignore paths that aren't resolvable as they don't apply.
        }
      }

      // Did not find our bin directory in there at all, thus something is awry.
      throw new PreFlightCheckException(
          "Did not find the new version of Tableau Server on the system PATH.");
    }
  } // End of perform method.

  /**
   * Throws IOException for entries that cannot be resolved. The loop skips those entries rather
   * than failing.
   */
  protected String getCanonicalPath(String path) throws IOException {
    return java.nio.file.Paths.get(path).toFile().getCanonicalPath();
  }

}
