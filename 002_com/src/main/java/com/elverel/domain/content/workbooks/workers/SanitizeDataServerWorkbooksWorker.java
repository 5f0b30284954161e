/*
 * A background job that, when a feature flag is set, strips secure connection attributes from the
 * stored files of each workbook that the workbook service reports as having data server
 * connections. execute loops over those workbooks and hands each one to
 * sanitizeDataServerWorkbook, logging any failure so one bad workbook does not stop the rest. For
 * the main file and the reduced file, the code picks a registry store (string ids) or the
 * repository (long ids). It rewrites the file through the VQL server service into a temp file and
 * stores the result only when attributes were actually removed. The workbook row is then updated
 * with a JPQL statement guarded by its lockVersion.
 */
package com.elverel.domain.content.workbooks.workers;

import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.repository.RepositoryException;
import com.elverel.model.repository.service.IRepositoryService;
import com.elverel.model.workgroup.service.VqlServerService;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.sos.IAccess;
import com.elverel.sos.IRegistry;

import java.io.File;
import java.io.IOException;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Background job to remove secure connection attribute information from workbooks with data server connections.
 *
 */
@Component
public class SanitizeDataServerWorkbooksWorker extends AbstractWorker {
  /**
   * Feature flag enabling the sanitizer
   */
  private static final String SANITIZER_FEATURE_FLAG = "features.WorkbookSanitizer";

  /**
   * Entity manager for the "workgroup" persistence unit, used only by executeJPQL to run the bulk
   * updates.
   */
  @PersistenceContext(unitName = "workgroup")
  private EntityManager m_entityManager;

  private Logger m_logger = LoggerFactory.getLogger(SanitizeDataServerWorkbooksWorker.class);

  private IWorkbookService m_workbookService;

  private IAuthorizationService m_authorizationService;

  private IRepositoryService m_repositoryService;

  private VqlServerService m_vqlServerService;

  /**
   * Decides per file type ("workbook", "workbook_reduced") whether the string-id store path is
   * taken, and supplies the access object for that store.
   */
  private IRegistry m_registry;

  /**
   * Read only to check the sanitizer feature flag on each run.
   */
  private final IAppConfig m_app;

  /**
   * Create a new static connection sanitization worker.
   */
  @Autowired
  public SanitizeDataServerWorkbooksWorker(final IBackgroundJobService backgroundJobService,
       final IWorkbookService workbookService,
       final IAuthorizationService authorizationService,
       final IRepositoryService repositoryService,
       final VqlServerService vqlServerService,
       final IRegistry registry,
       final IAppConfig app,
       final IInternationalizationService i18nService) {
    super(backgroundJobService, i18nService);
    m_workbookService = workbookService;
    m_authorizationService = authorizationService;
    m_repositoryService = repositoryService;
    m_vqlServerService = vqlServerService;
    m_registry = registry;
    m_app = app;
  }

  /**
   * ${@inheritDoc}
   */
  @Trace(dispatcher = true, metricName = "worker.sanitizeDataServerWorkbooks.execute")
  @Instrumented("worker.sanitizeDataServerWorkbooks.execute")
  @Override
  public void execute(final Object... args) throws Exception {
    // With the flag unset, the job does nothing and completes normally.
    if (FeatureFlags.isFeatureFlagSet(m_app, SANITIZER_FEATURE_FLAG)) {
      // The workbook lookup runs under the authenticated service process user rather than a site
      // user.
      for (final IWorkbook workbook : m_workbookService.findAllWithDataServerConnections(
          m_authorizationService.getAuthenticatedServiceProcessUser())) {
        // The per-workbook try/catch logs the exception and moves on, so execute itself never
        // fails because of a single workbook.
        try {
          sanitizeDataServerWorkbook(workbook);
        } catch (Exception e) {
          m_logger.error("Couldn't sanitize workbook with sqlproxy connection(s):", e);
        }
      }
    }
  }

  /**
   * Method implementation required by AbstractWorker. This job has no site associated with it,
   * so it must never be asked whether to run on a suspended site.
   *
   * @param args
   *          jobs arguments
   * @throws TableauRuntimeException always
   */
  @Override
  public boolean runIfSiteSuspended(Object... args) {
    throw new TableauRuntimeException("Bad method call. SanitizeDataServerWorkbooks job "
                                            + "should have no site associated with it.",
                                      new ServerStatusInfo(
                                        new TableauErrorCode(1664547961), // 0x6336FC79
                                        TableauErrorSource.NeedsClassification,
                                        TableauStatusCode.UNKNOWN));
  }

  /**
   * ${@inheritDoc}
   */
  @Override
  public BackgroundJobType getImplementedJobType() {
    return BackgroundJobType.SanitizeDataServerWorkbooks;
  }

  /**
   * Sanitize a dataserver workbook, removing secure connection attribute information.
   *
   * Only the file id columns (dataId or repositoryDataId, reducedDataId or repositoryExtractDataId)
   * are updated, and only while the row's lockVersion still matches the given workbook.
   *
   * @param workbook The workbook to sanitize
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  void sanitizeDataServerWorkbook(final IWorkbook workbook) throws RepositoryException, IOException {
    // The store path is used only when dataId is set and the "workbook" store is enabled;
    // otherwise repositoryDataId is used if present. For example, dataId null and repositoryDataId
    // 42 takes the repository branch, and with both null the main file is left untouched.
    if (workbook.getDataId() != null && m_registry.isEnabled("workbook")) {
      final String sosId = sanitizeDataServerWorkbookRepositoryFile(workbook.getDataId(), "workbook");
      // If the row's lockVersion changed since the workbook was loaded, zero rows match and the
      // new id is dropped silently, because the update count is not checked. When nothing was
      // removed, sosId equals the old id, so the same value is written back.
      executeJPQL("UPDATE Workbook SET dataId = ?1 WHERE id = ?2 AND lockVersion = ?3",
                  sosId, workbook.getId(), workbook.getLockVersion());
    } else if (workbook.getRepositoryDataId() != null) {
      final long repoDataId = sanitizeDataServerWorkbookRepositoryFile(workbook.getRepositoryDataId().longValue());
      executeJPQL("UPDATE Workbook SET repositoryDataId = ?1 WHERE id = ?2 AND lockVersion = ?3",
                  repoDataId, workbook.getId(), workbook.getLockVersion());
    }

    // Same choice as for the main file, made independently, so the main and reduced files can take
    // different paths.
    if (workbook.getReducedDataId() != null && m_registry.isEnabled("workbook_reduced")) {
      final String sosId = sanitizeDataServerWorkbookRepositoryFile(workbook.getReducedDataId(), "workbook_reduced");
      executeJPQL("UPDATE Workbook SET reducedDataId = ?1 WHERE id = ?2 AND lockVersion = ?3",
                  sosId, workbook.getId(), workbook.getLockVersion());
    } else if (workbook.getRepositoryExtractDataId() != null) {
      final long repoExtractDataId =
        sanitizeDataServerWorkbookRepositoryFile(workbook.getRepositoryExtractDataId().longValue());
      executeJPQL("UPDATE Workbook SET repositoryExtractDataId = ?1 WHERE id = ?2 AND lockVersion = ?3",
                  repoExtractDataId, workbook.getId(), workbook.getLockVersion());
    }
  }

  /**
   * Downloads the repository file into one temp file and writes the sanitized copy to a second. It
   * returns either the original id or the id of a newly inserted file. The finally block deletes
   * both temp files on every outcome and ignores the delete results.
   */
  private long sanitizeDataServerWorkbookRepositoryFile(final long repositoryId)
      throws RepositoryException, IOException {
    File workbookFile = File.createTempFile("workbookTwbFile", ".tmp");
    File workbookFileEdited = File.createTempFile("workbookTwbFileEdited", ".tmp");

    try {
      m_repositoryService.getFile(workbookFile.getPath(), repositoryId);

      final int numSecureAttributesRemoved =
        m_vqlServerService.removeWorkbookSecureAttributes(workbookFile, workbookFileEdited);

      // Returning the unchanged id avoids storing an identical copy when the workbook had no
      // secure attributes.
      if (numSecureAttributesRemoved == 0){
        return repositoryId;
      }

      // The edited copy becomes a new repository entry; the entry for the old id is not removed
      // here.
      return m_repositoryService.insertFile(workbookFileEdited.getPath(), "");
    } finally {
      workbookFileEdited.delete();
      workbookFile.delete();
    }
  }

  /**
   * The store variant reads the file straight from the store access, so only the edited temp file
   * is created and cleaned up here. A missing file raises a TableauRuntimeException, which reaches
   * the per-workbook catch in execute and is logged there.
   */
  private String sanitizeDataServerWorkbookRepositoryFile(final String id, final String type)
      throws IOException {
    final IAccess access = m_registry.getAccess(type);

    File workbookFile = access.getFile(id);
    if (null == workbookFile) {
      throw new TableauRuntimeException("no " + type
                                              + " found for " + id,
                                        new ServerStatusInfo(
                                          new TableauErrorCode(763279676), // 0x2D7EB93C
                                          TableauErrorSource.NeedsClassification,
                                          TableauStatusCode.UNKNOWN));
    }
    File workbookFileEdited = File.createTempFile("workbookTwbFileEdited", ".tmp");

    try {
      final int numSecureAttributesRemoved =
        m_vqlServerService.removeWorkbookSecureAttributes(workbookFile, workbookFileEdited);

      if (numSecureAttributesRemoved == 0){
        return id;
      }

      // putFile stores the edited copy and yields the id that replaces the old one in the workbook
      // row.
      String lastId = access.putFile(workbookFileEdited);

      return lastId;
    } finally {
      // deleteQuietly swallows cleanup failures, so an exception from the work above is not masked
      // by a failed delete.
      FileUtils.deleteQuietly(workbookFileEdited);
    }
  }

  /**
   * Binds the varargs to positional parameters in order, so ?1 gets parameters[0]. With the three
   * update arguments, ?1 is the new file id, ?2 the workbook id and ?3 the lockVersion. Returns
   * the number of rows updated.
   */
  private int executeJPQL(final String jpql, final Object... parameters) {
    Query foregroundQuery = m_entityManager.createQuery(jpql);

    for (int index = 1; index <= parameters.length; ++index) {
      foregroundQuery.setParameter(index, parameters[index - 1]);
    }

    return foregroundQuery.executeUpdate();
  }
}
