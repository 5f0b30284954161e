package com.elverel.tabadmin.agent.status.monitor;

import com.google.common.base.Strings;
import com.sun.jna.platform.win32.Advapi32;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.Kernel32Util;
import com.sun.jna.platform.win32.WinBase;
import com.elverel.security.windows.AutoCloseableHandle;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import javax.security.auth.login.CredentialException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contains static utility methods used by Windows specific code for status monitors.
 *
 */
public enum WindowsStatusUtility {
  /**
   * An enum with no constants serves as a holder for static methods that can never be
   * instantiated.
   */
  ;

  private static final Logger LOGGER = LoggerFactory.getLogger(WindowsStatusUtility.class);

  /**
   * Copy a file from the source directory to the target directory as the given user on
   * Windows like this:
   *
   * <p>Robocopy.exe sourcedir targetdir filename /R:retries /W:wait
   */
  public static void copyFileWithJNA(
      String username,
      String password,
      String domain,
      Path sourceDir,
      Path targetDir,
      String filename,
      int retries,
      int waitSec,
      int timeoutMs)
      throws Exception {
    String command = "Robocopy.exe";
    String commandline =
        String.format(
            "%s \"%s\" \"%s\" \"%s\" /R:%d /W:%d",
            command,
            sourceDir.toAbsolutePath(),
            targetDir.toAbsolutePath(),
            filename,
            retries,
            waitSec);

    LOGGER.trace("Command: {}", commandline);
    LOGGER.trace("Authentication: username: {}, domain: {}", username, domain);

    WinBase.PROCESS_INFORMATION processInformation = new WinBase.PROCESS_INFORMATION();

    try (AutoCloseableHandle handle = new AutoCloseableHandle(processInformation.hProcess)) {
      boolean result =
          Advapi32.INSTANCE.CreateProcessWithLogonW(
              username,
              Strings.isNullOrEmpty(domain) ? "." : domain,
              Strings.isNullOrEmpty(password) ? "" : password,
              2, // LOGON_NETCREDENTIALS_ONLY
              null,
              commandline,
              0,
              null,
              null,
              new WinBase.STARTUPINFO(),
              processInformation);
      if (!result) {
        int error = Kernel32.INSTANCE.GetLastError();
        throw new CredentialException(
            "OS error: 0x"
                + Integer.toHexString(error)
                + ": "
                + Kernel32Util.formatMessageFromLastErrorCode(error));
      }
      // Only the wait result is logged. A timeout does not throw, and Robocopy's exit code is not
      // checked.
      try (AutoCloseableHandle process = new AutoCloseableHandle(processInformation.hProcess);
          AutoCloseableHandle thread = new AutoCloseableHandle(processInformation.hThread)) {
        int rval = Kernel32.INSTANCE.WaitForSingleObject(processInformation.hProcess, timeoutMs);
        LOGGER.trace("WaitForSingleObject returned 0x{}", Integer.toHexString(rval));
      }
    }
  }

  /**
   * Check if the contents of two files are the same
   *
   * <p>Note: this ignores the line end differences between Windows and *nix environments.
   */
  public static boolean areFilesTheSame(Path original, Path copy) throws IOException {
    // A missing file on either side gives false, not an exception.
    return original.toFile().exists()
        && copy.toFile().exists()
        && FileUtils.contentEqualsIgnoreEOL(
            original.toFile(), copy.toFile(), StandardCharsets.UTF_8.name());
  }

  /**
   * Writes the date, formatted as yyyy-MM-dd HH:mm:ss.SSS Z, into the given file.
   *
   * @param testFilePath the file to write to.
   */
  public static void writeTimestampFile(Path testFilePath) throws IOException {
    // Z prints the numeric offset, for example -0800, so the line shows the system default zone in
    // use.
    String format = "yyyy-MM-dd HH:mm:ss.SSS Z";

    Instant instant = Instant.now();
    long timeStampMillis = instant.toEpochMilli();

    ZoneId zone = ZoneId.systemDefault();
    DateTimeFormatter df = DateTimeFormatter.ofPattern(format).withZone(zone);
    String time = df.format(Instant.ofEpochMilli(timeStampMillis));

    try (BufferedWriter writer =
        Files.newBufferedWriter(
            testFilePath.toAbsolutePath(), StandardCharsets.UTF_8, StandardOpenOption.CREATE)) {
      writer.write("External File Store status checked at: " + time);
    }
  }
}
