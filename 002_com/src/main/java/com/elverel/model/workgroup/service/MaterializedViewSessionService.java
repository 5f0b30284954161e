/*
 * Runs materialized-view work inside transient native query sessions. That work is materializing a
 * workbook's views (either through the full view pipeline or with supplied per-data-source
 * queries), changing the encryption state of view files already written, reading and deleting
 * stored performance stats, and pushing acceleration states into an existing session. Each public
 * entry point except the last opens a SessionAction, which owns one ITransientSessionHandle and
 * closes it when its try-with-resources block ends. Both materialization paths take the same steps
 * in order: get the site's service process user, open a session in a transaction for that user,
 * fetch the repository copy of the workbook file, load it into the session, and call the native
 * extracts command. The fetched file is deleted afterwards whether the call returned or threw. The
 * encryption and stats paths instead open a plain site-scoped session and start a new session on
 * the handle before issuing commands.
 */
package com.elverel.model.workgroup.service;

import com.vallalor.keymanagement.keys.IKey;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.localization.LocaleCode;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.extracts.encryption.IHyperEncryptionUtil;
import com.elverel.domain.extracts.storage.IExtractStorageService;
import com.elverel.domain.materializedviews.service.IMaterializedViewService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.vql.ITransientSessionFactory;
import com.elverel.domain.vql.ITransientSessionHandle;
import com.elverel.nativeapi.commands.IExtractsCommands;
import com.elverel.nativeapi.dll.VQLSessionPtr;
import com.elverel.nativeapi.presmodels.MaterializationResultPresModel;
import com.elverel.nativeapi.session.IVqlSessionId;
import com.elverel.nativeapi.session.VqlSessionId;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MaterializedViewSessionService {
    private final Logger m_logger = LoggerFactory.getLogger(MaterializedViewSessionService.class);

    /**
     * Spring injects these collaborators once through the constructor and they are never
     * reassigned, so the service keeps no per-call state; each call's session lives only in its
     * own SessionAction.
     */
    private final ITransientSessionFactory    m_transientSessionFactory;
    private final IAuthorizationService       m_authorizationService;
    private final IWorkbookService            m_workbookService;
    private final IExtractsCommands           m_extractsCommands;
    private final IHyperEncryptionUtil        m_hyperEncryptionUtil;
    private final IExtractStorageService      m_extractStorageService;
    private final IMaterializedViewService    m_materializedViewService;
    private final ISiteService                m_siteService;

    @Autowired
    public MaterializedViewSessionService(
        ITransientSessionFactory transientSessionFactory,
        IAuthorizationService authorizationService,
        IWorkbookService workbookService,
        IExtractsCommands extractsCommands,
        IHyperEncryptionUtil hyperEncryptionUtil,
        IExtractStorageService extractStorageService,
        IMaterializedViewService materializedViewService,
        ISiteService siteService)
    {
        m_transientSessionFactory = transientSessionFactory;
        m_authorizationService = authorizationService;
        m_workbookService = workbookService;
        m_extractsCommands = extractsCommands;
        m_hyperEncryptionUtil = hyperEncryptionUtil;
        m_extractStorageService = extractStorageService;
        m_materializedViewService = materializedViewService;
        m_siteService = siteService;
    }

    /**
     * Binds one transient session handle to the operations that need it; the handle is owned by
     * this object and released by close, so each instance is used in try-with-resources. The
     * sheetLuids flag decides whether loadWorkbookInSession tags sheets with their LUIDs before
     * the workbook is loaded.
     */
    private class SessionAction implements AutoCloseable {
        private final ITransientSessionHandle m_sessionHandle;
        private final boolean m_sheetLuidsNeededInSession;

        SessionAction(final ITransientSessionHandle sessionHandle, final boolean sheetLuidsNeeded) {
            m_sessionHandle = sessionHandle;
            // Applied at construction, so every command later issued through this handle runs
            // under the native task timeout, whichever newSessionAction overload created it.
            m_sessionHandle.setNativeTaskTimeout();
            m_sheetLuidsNeededInSession = sheetLuidsNeeded;
        }

        /**
         * Drops the stats stored under key through this session; persistPerformanceStats hands it
         * to the stats worker as the right, Consumer half of the pair.
         */
        public void deleteRedisKey(final String key) {
            m_extractsCommands.dropStatsFromRedis(getSessionId(), key);
        }

        /**
         * Loads the stats list stored under key through this session; this is the left, Function
         * half of the pair given to the stats worker.
         */
        public List<String> fetchRedisList(final String key) {
            return m_extractsCommands.loadStatsFromRedis(getSessionId(), key);
        }

        /**
         * Picks one native command by event: encrypt passes only the new key, decrypt only the old
         * key, rekey both; each reads the old path and writes the new path. For example
         * ExtractDecrypted with old key K calls performDecryption(session, K, src, dest) and the
         * new key is not used.
         */
        public void doNativeApiEncryptionAction(final IMaterializedViewService.MaterializedViewTriggerEvent event, final String oldEncryptionKey,
                                                final String newEncryptionKey, final String oldMaterializedViewFilePath,
                                                final String newMaterializedViewFilePath)
        {
            switch (event)
            {
                case ExtractEncrypted:
                    m_extractsCommands.performEncryption(m_sessionHandle.getSessionId(), newEncryptionKey,
                            oldMaterializedViewFilePath, newMaterializedViewFilePath);
                    break;
                case ExtractDecrypted:
                    m_extractsCommands.performDecryption(m_sessionHandle.getSessionId(), oldEncryptionKey,
                            oldMaterializedViewFilePath, newMaterializedViewFilePath);
                    break;
                case ExtractRekeyed:
                    m_extractsCommands.performRekey(m_sessionHandle.getSessionId(), oldEncryptionKey,
                            newEncryptionKey,oldMaterializedViewFilePath, newMaterializedViewFilePath);
                    break;
                // Any other trigger event is rejected with a runtime exception carrying a fixed
                // error code; in changeMaterializedViewsEncryptionState this happens on the first
                // file, before any file is converted.
                default:
                    throw new TableauRuntimeException(String.format("tableau-materialized-views: invalid trigger event received: %s", event),
                             new ServerStatusInfo(new TableauErrorCode(-1602724407),
                             TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
            }
        }
        IVqlSessionId getSessionId() { return m_sessionHandle.getSessionId(); }

        @Override
        public void close()
        {
            // Delegates to the handle; SessionAction holds nothing else that needs releasing.
            m_sessionHandle.close();
        }

        /**
         * Sets up the session for the workbook, maps its extract paths and loads it.
         * Sheet LUIDs are added to the session context first when requested.
         */
        void loadWorkbookInSession(final String twbPath, final IWorkbook workbook, final Date minDataTime)
        {
            m_sessionHandle.setupSessionForWorkbook(workbook, false, null, false, true);
            // Extract paths are mapped under this session's id as a string together with the
            // workbook's numeric id, which ties the mapping to this one session; it runs after
            // setup and before the load.
            m_extractStorageService.mapExtractPathsForWorkbook(m_sessionHandle.getSessionId().toString(), workbook.getId());
            if (m_sheetLuidsNeededInSession)
            {
                addLuidsToSessionContext(workbook);
            }
            // minDataTime is passed through unchanged; both materialize paths in this class supply
            // the current time.
            m_sessionHandle.loadWorkbook(twbPath, workbook, minDataTime);
        }

        /**
         * Starts a new session on the handle and sets its flags once for a whole batch: extract
         * action, warnings treated as errors, the caller's language, and skipping of non-matching
         * connections. changeMaterializedViewsEncryptionState calls it before any
         * doNativeApiEncryptionAction.
         */
        void setupEncryptionSession(final LanguageCode languageCode)
        {
            m_sessionHandle.newSession();
            m_sessionHandle.setIsExtractAction(true);
            m_sessionHandle.setWarningsAsErrors(true);
            m_sessionHandle.setLanguageCode(languageCode);
            m_sessionHandle.setSkipNonHyperConnections(true);
        }

        /**
         * Loads the workbook into this session with the current time as its minimum data time,
         * then runs the native materialize command using the session's keychain.
         */
        private MaterializationResultPresModel doNativeApiWorkbookMaterializeViewAction(IWorkbook workbook,
                                                                                        String workbookAbsolutePath,
                                                                                        long workbookSize,
                                                                                        List<String> allowedDSForExtraction,
                                                                                        String secondaryWhitelistString,
                                                                                        String queryWorkingDirectorySosPath,
                                                                                        String viewWorkingDirectorySosPath,
                                                                                        String viewDestDirectory,
                                                                                        Integer encryptionMode,
                                                                                        IKey kek,
                                                                                        List<String> sheetNames,
                                                                                        Map<String, String[]> customizedViewXMLs) throws Exception {
            loadWorkbookInSession(workbookAbsolutePath, workbook, new Date());
            // A null kek gives a null key string to the native call; otherwise the key is
            // formatted as a connection property by the encryption util.
            String kekStr = (kek == null) ? null : m_hyperEncryptionUtil.formatEncryptionKeyConnectionProperty(kek);
            // The workbook's LUID is passed here, whereas the given-queries variant passes
            // workbook.getId().
            return m_extractsCommands.materializeWorkbookViews(getSessionId(),
                                                                m_sessionHandle.getKeychain(),
                                                                allowedDSForExtraction,
                                                                viewDestDirectory,
                                                                queryWorkingDirectorySosPath,
                                                                viewWorkingDirectorySosPath,
                                                                secondaryWhitelistString,
                                                                encryptionMode,
                                                                kekStr,
                                                                sheetNames,
                                                                workbook.getLuid(),
                                                                customizedViewXMLs);
        }

        /**
         * Looks up the workbook's views as the site's service process user and sets a SHEET_LUID
         * attribute on the sheet named like each view; an empty view set leaves the session
         * unchanged.
         */
        private void addLuidsToSessionContext(IWorkbook workbook) {
            IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(workbook.getSiteId());
            SortedSet<IView> views = m_workbookService.getViewsForWorkbook(serviceUser, workbook.getId());
            // The cast requires the handle's VQL session to be a VQLSessionPtr; any other type
            // throws ClassCastException before any attribute is set.
            VQLSessionPtr vqlSession = (VQLSessionPtr) m_sessionHandle.getVqlSession();
            views.forEach(view -> vqlSession.SetSheetAttribute(view.getName(), "SHEET_LUID", view.getLuid()));
        }

        /**
         * Uses the same load step as the full materialization, then runs the native command with
         * the caller's queries keyed by data source, in place of sheet names, encryption settings
         * or customized view XML.
         */
        private MaterializationResultPresModel doNativeApiWorkbookMaterializeViewGivenQueriesAction(IWorkbook workbook,
                                                                                                    String workbookAbsolutePath,
                                                                                                    long workbookSize,
                                                                                                    List<String> allowedDSForExtraction,
                                                                                                    String secondaryWhitelistString,
                                                                                                    String queryWorkingDirectorySosPath,
                                                                                                    String viewWorkingDirectorySosPath,
                                                                                                    String viewDestDirectory,
                                                                                                    Map<String, List<String>> queriesForDataSources) throws Exception {
            loadWorkbookInSession(workbookAbsolutePath, workbook, new Date());
            return m_extractsCommands.materializeWorkbookViewsGivenQueries(getSessionId(),
                                                                            m_sessionHandle.getKeychain(),
                                                                            allowedDSForExtraction,
                                                                            viewDestDirectory,
                                                                            queryWorkingDirectorySosPath,
                                                                            viewWorkingDirectorySosPath,
                                                                            secondaryWhitelistString,
                                                                            queriesForDataSources,
                                                                            workbook.getId());
        }
    }

    /**
     * Hands the caller a pair of callbacks bound to one session on the default site: left reads
     * the list stored under a key, right deletes it. The callbacks are only usable while
     * statsWorker.accept runs, because the session is closed when the try block exits. Any
     * exception, including one thrown by the worker, is logged and not rethrown, so the caller
     * gets no failure signal.
     */
    public void persistPerformanceStats(final Consumer<ImmutablePair<Function<String, List<String>>, Consumer<String>>> statsWorker) {
        ISite defaultSite = m_siteService.getDefaultSite();
        try (SessionAction sessionAction = newSessionAction(defaultSite.getId())) {
            // A new session is started on the site-scoped handle before either callback can use
            // its session id.
            sessionAction.m_sessionHandle.newSession();
            statsWorker.accept(ImmutablePair.of(
                    sessionAction::fetchRedisList,
                    sessionAction::deleteRedisKey
            ));
        } catch (Exception ex) {
            m_logger.error("tableau-materialized-views: exception while persisting perf stats", ex);
        }
    }

    /**
     * Materializes the requested sheets of a workbook into viewDestDirectory and returns the
     * native result model; exceptions from the session or the native call propagate to the caller
     * after cleanup.
     */
    public MaterializationResultPresModel materializeViewsForWorkbook(final IWorkbook workbook,
                                                                      File currentWorkbookFile,
                                                                      List<String> allowedDatasourcesByName,
                                                                      LanguageCode languageCode,
                                                                      LocaleCode localeCode, Integer userId,
                                                                      final String secondaryWhitelistString,
                                                                      String queryWorkingDirectorySosPath,
                                                                      String viewWorkingDirectorySosPath,
                                                                      String viewDestDirectory,
                                                                      Integer encryptedType,
                                                                      IKey kek,
                                                                      List<String> sheetNames,
                                                                      boolean sheetLuidsNeededInSession,
                                                                      Map<String, String[]> customizedViewXMLs) throws Exception
    {
        // Holds the files to delete in finally; if getWorkbookFile throws, it stays empty and
        // nothing is deleted.
        final List<File> tempFiles = new ArrayList<>();
        final IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(workbook.getSiteId());
        // Opens the session in a transaction as the site's service process user for the workbook's
        // repository URL; sheetLuidsNeededInSession is passed on to decide whether sheet LUIDs are
        // set before loading.
        try (SessionAction sessionAction = newSessionAction(serviceUser, workbook.getRepositoryUrl(), sheetLuidsNeededInSession)) {
            File currentRepositoryWorkbook = m_workbookService.getWorkbookFile(workbook.getId());
            tempFiles.add(currentRepositoryWorkbook);

            return sessionAction.doNativeApiWorkbookMaterializeViewAction(workbook,
                    currentRepositoryWorkbook.getAbsolutePath(),
                    workbook.getSize(),
                    allowedDatasourcesByName,
                    secondaryWhitelistString,
                    queryWorkingDirectorySosPath,
                    viewWorkingDirectorySosPath,
                    viewDestDirectory,
                    encryptedType,
                    kek,
                    sheetNames,
                    customizedViewXMLs);
        } finally {
            // Runs after try-with-resources has already closed the session. Each delete sits in
            // its own try, so one failure is logged and the remaining files are still attempted.
            for (File file : tempFiles) {
                try {
                    file.delete();
                } catch (Exception exc) {
                    m_logger.warn("tableau-materialized-views: exception while cleaning up temp files in materializeViewsForWorkbook", exc);
                }
            }
        }
    }

    /**
     * Applies one encryption event to every listed view file in a single site session, writing
     * each output into destViewSosWorkingPath under the source's file name. Files are processed in
     * list order and the first failure stops the loop; the exception is logged and rethrown. An
     * empty list still opens and sets up a session but issues no commands.
     */
    public void changeMaterializedViewsEncryptionState(final int siteId,
                                                       final List<String> materializedViewFilePathsForEncryption,
                                                       final Path destViewSosWorkingPath,
                                                       final String oldEncryptionKey,
                                                       final String newEncryptionKey,
                                                       final IMaterializedViewService.MaterializedViewTriggerEvent event,
                                                       LanguageCode languageCode) throws Exception {
        try (MaterializedViewSessionService.SessionAction sessionAction = newSessionAction(siteId)) {
            sessionAction.setupEncryptionSession(languageCode);
            for (String materializedViewFilePath : materializedViewFilePathsForEncryption) {
                // The destination keeps only the source's file name: source /data/views/v1.bin
                // with working path /work gives /work/v1.bin, so two sources with the same name in
                // different folders map to the same destination.
                sessionAction.doNativeApiEncryptionAction(event, oldEncryptionKey,
                        newEncryptionKey,
                        materializedViewFilePath,
                        destViewSosWorkingPath.resolve(Paths.get(materializedViewFilePath).getFileName()).toString());
            }
        } catch (Exception ex) {
            m_logger.error("tableau-materialized-views: exception while changing encryption state.", ex);
            throw ex;
        }
    }

    /**
     * Create a new SessionAction in a new transaction.
     * Specifies that the server process user should
     * be used in the user session.
     *
     * @param serverProcessUser   The server process user that will be used to create the authenticated user for the session
     * @param workbookRepositoryUrl The repositoryUrl of the workbook we will load in the session.
     * @return the session action (must be closed when no longer needed)
     */
    private SessionAction newSessionAction(final IAuthenticatedUser serverProcessUser,
                                           final String workbookRepositoryUrl,
                                           final boolean sheetLuidsNeeded)
    {
        // Workbook lookups needed by the transactional session go through
        // m_workbookService::getWorkbook.
        return new SessionAction(
                m_transientSessionFactory.createInTransaction(serverProcessUser, workbookRepositoryUrl, m_workbookService::getWorkbook),
                sheetLuidsNeeded);
    }

    /**
     * Create a new SessionAction for the given site.
     * @param siteId the id of the site our user session is local to
     * @return the session action (must be closed when no longer needed)
     */
    private SessionAction newSessionAction(int siteId) {
        // Site-scoped sessions never set sheet LUIDs, since the flag is fixed to false here.
        return new SessionAction(m_transientSessionFactory.create(siteId), false);
    }

    /**
     * Like materializeViewsForWorkbook, but the native call runs the caller's per-data-source
     * queries, and sheet LUIDs are never set because the flag passed is false. The repository
     * workbook copy is deleted in finally in the same way.
     */
    public MaterializationResultPresModel materializeViewsGivenQueries(IWorkbook workbook,
                                                                       File currentWorkbookFile,
                                                                       List<String> allowedDatasourcesByName,
                                                                       LanguageCode languageCode,
                                                                       LocaleCode localeCode,
                                                                       Integer userId,
                                                                       String secondaryWhitelistString,
                                                                       String queryWorkingDirectorySosPath,
                                                                       String viewWorkingDirectorySosPath,
                                                                       String viewDestDirectory,
                                                                       Map<String, List<String>> queriesForDataSources) throws Exception {
        final List<File> tempFiles = new ArrayList<>();
        final IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(workbook.getSiteId());
        try (SessionAction sessionAction = newSessionAction(serviceUser, workbook.getRepositoryUrl(), false)) {
            File currentRepositoryWorkbook = m_workbookService.getWorkbookFile(workbook.getId());
            tempFiles.add(currentRepositoryWorkbook);

            return sessionAction.doNativeApiWorkbookMaterializeViewGivenQueriesAction(workbook,
                    currentRepositoryWorkbook.getAbsolutePath(),
                    workbook.getSize(),
                    allowedDatasourcesByName,
                    secondaryWhitelistString,
                    queryWorkingDirectorySosPath,
                    viewWorkingDirectorySosPath,
                    viewDestDirectory,
                    queriesForDataSources);
        } finally {
            for (File file : tempFiles) {
                try {
                    file.delete();
                } catch (Exception exc) {
                    m_logger.warn("tableau-materialized-views: exception while cleaning up temp files in materializeViewsGivenQueries: " + exc.getMessage(), exc);
                }
            }
        }
    }

    /**
     * Looks up acceleration states for the workbook's enabled views and pushes them into the
     * existing native session named by sessionId; no SessionAction is opened here. Failures in
     * either the lookup or the native call are logged and not rethrown.
     */
    public void setAccelerationStatesForWorkbook(final String sessionId, final int workbookId, final int siteId) {
        try {
            m_extractsCommands.setAccelerationStatesForWorkbook(VqlSessionId.build(sessionId),
                    m_materializedViewService.findAccelerationStateForEnabledViewsOfWorkbook(workbookId, siteId)
                    );
        } catch (Exception exe) {
            m_logger.error("tableau-materialized-views: exception when setting acceleration states.", exe);
        }
    }
}
