/*
 * Fetches a workbook's packaged file for a broadcast. The workbook is first looked up by LUID, and
 * its repository URL is then passed to the workbook service, which returns file data holding the
 * local File. The actor overload builds the user first: it takes the service process user of the
 * actor's site, impersonates the actor's user, and delegates to the user overload. Server
 * exceptions pass through unchanged, and every other failure while fetching file data is wrapped
 * in a server exception.
 */
package com.elverel.domain.broadcast.servicehooks;

import com.vallalor.microservices.context.v1.IActor;
import com.elverel.domain.FileData;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.server.exception.TableauServerException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.File;
import java.util.Map;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class BroadcastWorkbookDownloader implements IBroadcastWorkbookDownloader {

  private final IAuthorizationService m_authorizationService;
  private final IWorkbookService m_workbookService;

  @Autowired
  public BroadcastWorkbookDownloader(
      IWorkbookService workbookService,
      IAuthorizationService authorizationService) {
    m_authorizationService = authorizationService;
    m_workbookService = workbookService;
  }

  /**
   * The lookup by LUID runs before the file fetch because getWorkbookFileData takes the repository
   * URL, not the LUID; both calls run as the same user.
   */
  @Override
  public File downloadWorkbook(
      IAuthenticatedUser user,
      UUID workbookLuid,
      String requestUrl) {

    IWorkbook workbook =
        m_workbookService.getWorkbookByLuid(user, workbookLuid.toString());

    FileData fileData;
    try {
      fileData = m_workbookService.getWorkbookFileData(
          user,
          workbook.getRepositoryUrl(),
          true,
          true,
          requestUrl);
    } catch (TableauServerException e) {
      // Rethrown unchanged so a server error keeps its own error code and status instead of being
      // reported as unexpected.
      throw e;
    } catch (Exception e) {
      // Any other exception from the file fetch, checked or not, becomes a generic
      // unexpected-error server exception with a system source and unknown status, and the
      // original is kept as the cause.
      throw new TableauServerException(
          CommonErrorCode.UNEXPECTED_ERROR_OCCURRED,
          "Unexpected error creating workbook file",
          new ServerStatusInfo(
              new TableauErrorCode(1989649111),
              TableauErrorSource.System,
              TableauStatusCode.UNKNOWN,
              Map.of()),
          e);
    }

    File file = fileData.getFile();
    return file;
  }

  @Override
  public File downloadWorkbook(
      IActor actor,
      UUID workbookLuid) {
    // The site-level service process user is created first and then replaced by the result of
    // impersonateUser for the actor's user id, so both service calls in the other overload run as
    // that impersonated user.
    IAuthenticatedUser authUser = m_authorizationService.getAuthenticatedServiceProcessUser(actor.getSiteId());
    authUser = m_authorizationService.impersonateUser(authUser, actor.getUserId());

    // using "https://localhost" as placeholder requestUrl
    return downloadWorkbook(authUser, workbookLuid, "https://localhost");
  }
}
