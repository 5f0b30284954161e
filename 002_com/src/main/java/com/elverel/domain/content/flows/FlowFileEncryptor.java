package com.elverel.domain.content.flows;

import com.vallalor.keymanagement.keys.IKey;
import com.elverel.domain.vql.ITransientSessionFactory;
import com.elverel.domain.vql.ITransientSessionHandle;
import com.elverel.nativeapi.commands.ExtractsCommands;
import com.elverel.nativeapi.session.IVqlSessionId;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Encrypts, decrypts and rekeys flow files, each through its own VQL session. Output files are
 * written into the configured temp directory.
 */
public class FlowFileEncryptor {

  private final ITransientSessionFactory m_transientSessionFactory;
  private final ExtractsCommands m_extractsCommands;
  private final File m_tmpDir;

  public FlowFileEncryptor(ITransientSessionFactory transientSessionFactory,
                           ExtractsCommands extractsCommands,
                           File tmpDirPath) {
    m_transientSessionFactory = transientSessionFactory;
          m_extractsCommands = extractsCommands;
    m_tmpDir = tmpDirPath;
      }

  /**
   * For example, a key whose base64 is "QUJD" is formatted as "base64:QUJD".
   */
  public static String formatKey(IKey k) {
    return String.format("base64:%s", k.getBase64());
  }

  /**
   * createTempFile reserves a unique name, and the file is then deleted. The command receives a
   * path that does not exist yet and creates the output itself.
   */
  private String getOutputFileName() throws IOException {
    File outputFile = File.createTempFile("encrypt", ".hyper", m_tmpDir);
    String outputFileName = outputFile.getAbsolutePath();
    outputFile.delete();
    return outputFileName;
  }

  /**
   * createTempFile throws IllegalArgumentException if the prefix is shorter than three characters.
   */
  public String getTempFileName(String prefix, String suffix) throws IOException {
    File tmpFile = File.createTempFile(prefix, suffix, m_tmpDir);
    if (tmpFile.exists()) {
      tmpFile.delete();
    }
    return tmpFile.getAbsolutePath();
  }

  /**
   * Given an encryption key, inputFileName path, and siteId, creates a new VQL session
   * and returns the path to the encrypted output file.
   */
  public String encryptFile(String key, String inputFile, int siteId) throws Exception {
    // The handle is closed by try-with-resources even when the command throws. The output path is
    // returned only on success.
    try (ITransientSessionHandle handle = m_transientSessionFactory.create(siteId)) {
      handle.createSession(null, false);
      IVqlSessionId flowVqlSessionId = handle.getSessionId();
      String outputFileName = getOutputFileName();
      m_extractsCommands.performFlowEncryption(flowVqlSessionId, key, inputFile, outputFileName);
      return outputFileName;
    }
  }

  /**
   * Given an encryption key, inputFileName path, and siteId, creates a new VQL session
   * and returns the path to the decrypted output file.
   * @param useSameName whether or not created decrypted file uses the same name as inputFile, or just some temp name
   */
  public String decryptFile(String key, String inputFile, int siteId, boolean useSameName) throws Exception {
    try (ITransientSessionHandle handle = m_transientSessionFactory.create(siteId)) {
      handle.createSession(null, false);
      IVqlSessionId flowVqlSessionId = handle.getSessionId();
      String outputFileName = getOutputFileName();
      m_extractsCommands.performFlowDecryption(flowVqlSessionId, key, inputFile, outputFileName);
      // For example, input /data/x.tfl becomes <tmpDir>/x.tfl.
      if (useSameName) {
        File file = new File(inputFile);
        String filename = file.getName();
        // The input is deleted before the move. If the move fails, only the temp-named output
        // remains.
        file.delete();
        String path = m_tmpDir.getAbsolutePath() + File.separator + filename;
        Files.move(Paths.get(outputFileName), Paths.get(path), StandardCopyOption.REPLACE_EXISTING);
        return path;
      }
      return outputFileName;
    }
  }

  /**
   * Given a current and replacement encryption key, inputFileName path, and siteId,
   * creates a new VQL session and returns the path to the re-encrypted output file.
   */
  public String rekeyFile(String currentKey, String newKey, String inputFile, int siteId)
    throws Exception {
    try (ITransientSessionHandle handle = m_transientSessionFactory.create(siteId)) {
      handle.createSession(null, false);
      IVqlSessionId flowVqlSessionId = handle.getSessionId();
      String outputFileName = getOutputFileName();
      m_extractsCommands.performFlowRekey(
        flowVqlSessionId, currentKey, newKey, inputFile, outputFileName);
      return outputFileName;
    }
  }
}
