/*
 * Decides whether a workbook can be broadcast through two separate checks that callers invoke
 * independently. One check reads the workbook's data connections from the repository. The other
 * hands a packaged workbook file to a worker validator, along with row and size limits taken from
 * config. Both checks look up the site by LUID and act as that site's service process user. Each
 * rejection surfaces as a BroadcastWorkbookValidationException, and mapException translates the
 * worker's failure types into broadcast types.
 */
package com.elverel.domain.broadcast.servicehooks;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerValidatePublicWorkbook;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.broadcast.exceptions.BroadcastWorkbookValidationException;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.nativeapi.exceptions.PublicValidationException;
import com.elverel.nativeapi.transport.IVizqlWorker;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class BroadcastWorkbookValidator implements IBroadcastWorkbookValidator {
  private static final Logger LOGGER = LoggerFactory.getLogger(BroadcastWorkbookValidator.class);

  private final IAppConfig m_appConfig;
  private final IAuthorizationService m_authorizationService;
  private final ISiteService m_siteService;
  private final IWorkbookService m_workbookService;
  private final IVizqlWorker m_vizqlWorker;

  @Autowired
  public BroadcastWorkbookValidator(
      IAppConfig appConfig,
      IAuthorizationService authorizationService,
      ISiteService siteService,
      IWorkbookService workbookService,
      IVizqlWorker vizqlWorker) {

    m_appConfig = appConfig;
    m_authorizationService = authorizationService;
    m_siteService = siteService;
    m_workbookService = workbookService;
    m_vizqlWorker = vizqlWorker;
  }

  /**
   * Passes only when the workbook has at least one data connection and every connection has an
   * extract. An empty list and a non-extract connection both fail with the
   * DataSourcesAreNotExtracts type, so only the message tells the two cases apart.
   */
  @Override
  public void validateWorkbookDataConnections(UUID siteLuid, UUID workbookLuid) {
    ISite site = m_siteService.getSiteByLuid(siteLuid.toString());
    IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(site.getId());

    IWorkbook workbook =
        m_workbookService.getWorkbookByLuid(user, workbookLuid.toString());

    List<IDataConnection> dataConnections =
        m_workbookService.getDataConnectionsForWorkbook(user, workbook.getId());

    if (dataConnections.isEmpty()) {
      LOGGER.debug("Workbook {} has no data connections", workbook.getLuid());
      throw new BroadcastWorkbookValidationException(
          "The workbook has no data connections",
          BroadcastWorkbookValidationException.ExceptionType.DataSourcesAreNotExtracts);
    }
    // Stops at the first connection without an extract; for connections [extract, live, extract],
    // the second throws and the third is never checked.
    for (IDataConnection connection : dataConnections) {
      if (!connection.hasExtract()) {
        throw new BroadcastWorkbookValidationException(
            "The workbook has non-extract connections",
            BroadcastWorkbookValidationException.ExceptionType.DataSourcesAreNotExtracts);
      }
    }
  }

  /**
   * Returns normally when the worker raises nothing. Both limits are read from config on every
   * call, so a config change applies to the next validation without rebuilding this component.
   */
  @Override
  public void validateWorkbookFile(UUID siteLuid, File twbxFile) {
    ISite site = m_siteService.getSiteByLuid(siteLuid.toString());
    IAuthenticatedUser user =
        m_authorizationService.getAuthenticatedServiceProcessUser(site.getId());

    // Extracts are always required here, matching the connection check above; the row limit is
    // read as an int and the size limit as a long.
    VizqlWorkerValidatePublicWorkbook.ValidatePublicWorkbookParameters params =
        VizqlWorkerValidatePublicWorkbook.ValidatePublicWorkbookParameters.newBuilder()
            .setExtractsRequired(true)
            .setSiteName(site.getName())
            .setSiteLuid(site.getLuid())
            .setUserName(user.getName())
            .setRowLimit(m_appConfig.getInt("broadcast.row_limit"))
            .setSizeLimit(m_appConfig.getLong("broadcast.workbook_size_limit"))
            .setFileName(twbxFile.getPath())
            .build();

    // Only PublicValidationException is caught and translated; any other exception from the worker
    // propagates unchanged.
    try {
      m_vizqlWorker.validatePublicWorkbook(params);
    } catch (PublicValidationException e) {
      LOGGER.info("Workbook is not broadcastable", e);
      throw mapException(e);
    }
  }

  /**
   * Package-private, so it can be called directly. It turns the worker's validation type into the
   * broadcast exception type and keeps the worker exception as the cause so its details survive.
   */
  BroadcastWorkbookValidationException mapException(PublicValidationException e) {
    BroadcastWorkbookValidationException.ExceptionType mappedType =
        BroadcastWorkbookValidationException.ExceptionType.Unknown;

    switch (e.getType()) {
      // Three worker types collapse into one, so a file that is not an archive is reported the
      // same way as a workbook with no extract or an inactive one.
      case NotAnArchive:
      case NoExtract:
      case ExtractNotActive:
        mappedType =
            BroadcastWorkbookValidationException.ExceptionType.DataSourcesAreNotExtracts;
        break;
      case RowLimitExceeded:
        mappedType =
            BroadcastWorkbookValidationException.ExceptionType.RowLimitExceeded;
        break;
      case SizeLimitExceeded:
        mappedType =
            BroadcastWorkbookValidationException.ExceptionType.SizeLimitExceeded;
        break;
      case ContainsUserFilter:
        mappedType =
            BroadcastWorkbookValidationException.ExceptionType.ContainsUserFilter;
        break;
      case ContainsCustomSQL:
        mappedType =
            BroadcastWorkbookValidationException.ExceptionType.ContainsCustomSQL;
        break;
      case ContainsCube:
        mappedType =
            BroadcastWorkbookValidationException.ExceptionType.ContainsCube;
        break;
      case ContainsExtSvcScript:
        mappedType =
            BroadcastWorkbookValidationException.ExceptionType.ContainsExtSvcScript;
        break;
      // Any other type value maps to Unknown, the same value the variable was initialised with.
      default:
        mappedType = BroadcastWorkbookValidationException.ExceptionType.Unknown;
        break;
    }

    LOGGER.debug("PublicValidationException type: {} , mapped type: {}", e.getType(), mappedType);

    return new BroadcastWorkbookValidationException(mappedType, e);
  }
}
