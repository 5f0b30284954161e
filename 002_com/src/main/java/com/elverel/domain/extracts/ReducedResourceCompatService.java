/*
 * Builds a packaged workbook (.twbx) or datasource (.tdsx) file by opening a transient VQL session
 * for the user and having the native extracts commands write their output into a new temp file.
 * Both public methods follow the same order: build a SessionAction, create the session, set its
 * keychain, choose the command by resource type, then close the session in a finally block.
 * SessionAction owns one session handle and uses the outer class's command and factory objects.
 * Its temp-file wrapper returns the file when the command succeeds and deletes it when the command
 * fails, so a returned file is left for the caller to manage.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.user.IUser;
import com.elverel.domain.vql.ITransientSessionFactory;
import com.elverel.domain.vql.ITransientSessionHandle;
import com.elverel.instrumentation.Instrumented;
import com.elverel.nativeapi.commands.IExtractsCommands;
import com.elverel.nativeapi.session.IVqlSessionId;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.file.FileUtil;

import java.io.File;
import java.util.function.Consumer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Service used to manipulate workbook and datasource resources.
 */
@Service
public class ReducedResourceCompatService implements IReducedResourceCompatService
{
  /**
   * Constructor.
   *
   * @param extractsCommands
   * @param transientSessionFactory
   */
  @Autowired
  public ReducedResourceCompatService(IExtractsCommands extractsCommands, ITransientSessionFactory transientSessionFactory)
  {
    m_extractsCommands = extractsCommands;
    m_transientSessionFactory = transientSessionFactory;
  }

  @Override
  @Instrumented(value = "service.vqlSession.prepareResourceRevisionFile")
  public File prepareResourceRevisionFile(ResourceType resourceType, String resourceName, String srcFilePath, IUser user, String cookieWorkgroupSessionId)
  {
    // Building SessionAction already creates the handle, so the finally block below has a handle
    // to close even if createSession throws.
    SessionAction sessionAction = new SessionAction(user, cookieWorkgroupSessionId);
    try
    {
      sessionAction.createSession();
      sessionAction.setSessionKeychain();
      // A null resourceType makes this enum switch throw NullPointerException. Any other unlisted
      // constant falls out of the switch to the exception below, after the session is closed.
      switch (resourceType)
      {
        case Datasource:
          return sessionAction.doNativeApiDatasourceTdeExtractAction(resourceName, srcFilePath);
        case Workbook:
          return sessionAction.doNativeApiWorkbookTdeExtractAction(resourceName, srcFilePath);
      }
    }
    finally
    {
      // Runs on every path, including after a return value has been computed, so each call opens
      // and closes exactly one handle.
      sessionAction.closeSession();
    }
    // Reached only when the switch matched no case; the session is already closed by then.
    throw new TableauRuntimeException(
        "Not expected type for published resource",
        new ServerStatusInfo(
            new TableauErrorCode(-848143888),
            TableauErrorSource.NeedsClassification,
            TableauStatusCode.UNKNOWN));
  }

  /**
   * Same flow as prepareResourceRevisionFile, but it calls the connected-extract commands and
   * takes the source as a File instead of a path.
   */
  @Override
  public File constructCompleteResourceRevisionFile(IUser user, String resourceName, ResourceType resourceType, File srcFile, String cookieWorkgroupSessionId)
  {
    final SessionAction sessionAction = new SessionAction(user, cookieWorkgroupSessionId);
    try
    {
      sessionAction.createSession();
      sessionAction.setSessionKeychain();
      switch (resourceType)
      {
        case Datasource:
          // A null srcFile fails here before any native call, and the finally block still closes
          // the session.
          return sessionAction.doNativeApiDatasourceConnectedExtractAction(resourceName,
              srcFile.getAbsolutePath());
        case Workbook:
          return sessionAction.doNativeApiWorkbookConnectedExtractAction(resourceName, srcFile.getAbsolutePath());
      }
    }
    finally
    {
      sessionAction.closeSession();
    }
    throw new TableauRuntimeException(
        "Not expected type for published resource",
        new ServerStatusInfo(
            new TableauErrorCode(-2084833116),
            TableauErrorSource.NeedsClassification,
            TableauStatusCode.UNKNOWN));
  }

  // ===========================================================
  // PRIVATE
  // ===========================================================

  private final IExtractsCommands m_extractsCommands;
  private final ITransientSessionFactory m_transientSessionFactory;


  // ---------------------------------------------------------
  // Scoped Session Lifetime Helpers

  /**
   * Represents a VQL session with a lifetime scoped to the current method.
   */
  private final class SessionAction
  {
    private SessionAction(IUser user, String cookieWorkgroupSessionId)
    {
      // Each SessionAction gets its own handle from the shared factory, marked as an extract
      // action before any session is created on it.
      m_sessionHandle = m_transientSessionFactory.create(user, cookieWorkgroupSessionId);
      m_sessionHandle.setIsExtractAction(true);
    }

    private IVqlSessionId getSessionId()
    {
      return m_sessionHandle.getSessionId();
    }

    private String getSessionKeychain()
    {
      return m_sessionHandle.getKeychain();
    }

    private void closeSession()
    {
      m_sessionHandle.close();
    }

    /**
     * Calls command on a new temp file built from the prefix and suffix. For example, if
     * downloadWorkbookTdeExtracts throws, the partly written .twbx file is passed to
     * FileUtil.deleteAndLogFailure and the same exception propagates. Because Consumer declares no
     * checked exceptions, rethrowing the caught Throwable compiles without wrapping it.
     */
    private File runCommandOnTempFile(String fileNamePrefix, String tempFileSuffix, Consumer<File> command)
    {
      File tempFile = ExtractActionUtil.createTempFile(fileNamePrefix, tempFileSuffix);
      try
      {
        command.accept(tempFile);
        return tempFile;
      }
      catch (Throwable ex)
      {
        FileUtil.deleteAndLogFailure(tempFile);
        throw ex;
      }
    }

    private File doNativeApiWorkbookTdeExtractAction(String workbookName, String srcTwbPath)
    {
      // The session id and keychain are read only when the lambda runs, which is after the caller
      // has called createSession and setSessionKeychain.
      return runCommandOnTempFile("WorkbookExtractActionDownload", ".twbx", outputFile ->
          m_extractsCommands.downloadWorkbookTdeExtracts(getSessionId(), getSessionKeychain(), workbookName, srcTwbPath,
              outputFile.getAbsolutePath()));
    }

    private File doNativeApiWorkbookConnectedExtractAction(String workbookName, String srcTwbPath)
    {
      return runCommandOnTempFile("WorkbookExtractActionDownload", ".twbx", outputFile ->
          m_extractsCommands.downloadWorkbookConnectedExtracts(getSessionId(), getSessionKeychain(), workbookName, srcTwbPath,
              outputFile.getAbsolutePath()));
    }

    private File doNativeApiDatasourceTdeExtractAction(String datasourceName, String srcTdsPath)
    {
      // Datasource variants use the .tdsx suffix, while the workbook variants above use .twbx.
      return runCommandOnTempFile("DatasourceExtractActionDownload", ".tdsx", outputFile ->
          m_extractsCommands.downloadDatasourceTdeExtracts(getSessionId(), getSessionKeychain(), datasourceName, srcTdsPath, outputFile.getAbsolutePath()));
    }

    private File doNativeApiDatasourceConnectedExtractAction(String datasourceName, String srcTdsPath)
    {
      return runCommandOnTempFile("DatasourceExtractActionDownload", ".tdsx", outputFile ->
          m_extractsCommands.downloadDatasourceConnectedExtracts(getSessionId(), getSessionKeychain(), datasourceName, srcTdsPath, outputFile.getAbsolutePath()));
    }

    private void setSessionKeychain()
    {
      // Passes null for both arguments. Callers invoke this right after createSession and before
      // any command reads getSessionKeychain.
      m_sessionHandle.setKeychain(null, null);
    }

    private void createSession()
    {
      // Called first on the handle by both public methods, before the keychain is set or any
      // command is run.
      m_sessionHandle.createSession(null, true);
    }

    // ===========================================================
    // PRIVATE

    private final ITransientSessionHandle m_sessionHandle;
  }
}// ReducedResourceCompatService
