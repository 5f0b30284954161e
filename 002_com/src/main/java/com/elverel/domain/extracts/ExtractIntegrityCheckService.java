/*
 * Runs a batch integrity check over Hyper database files listed in the hyper_databases table. Each
 * database that has no row in hyper_databases_validation is downloaded into a temp directory and
 * checked with VALIDATE DATABASE over one shared Hyper connection, and the outcome is upserted as
 * a validation row. integrityCheckExtract drives this in batches from
 * getListOfHyperDatabasesToValidate. A processed database gets a row whether its download or its
 * validation fails, so the next query skips it and the loop ends when none remain or the one-hour
 * budget is spent. A feature flag gates the whole run.
 */
package com.elverel.domain.extracts;

import com.vallalor.hyperapi.Connection;
import com.vallalor.hyperapi.HyperException;
import com.vallalor.hyperapi.Sql;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.extracts.storage.ExtractPointer;
import com.elverel.domain.extracts.storage.ExtractStorageItemType;
import com.elverel.domain.extracts.storage.HyperFileStoreUtil;
import com.elverel.domain.featureservice.IOnlineFeatureService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.utils.file.FileUtil;
import com.elverel.utils.logging.StructuredLogger;
import com.elverel.utils.logging.StructuredLogging;

import java.time.Duration;
import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class ExtractIntegrityCheckService implements IExtractIntegrityCheckService {
    private final Logger m_logger = LoggerFactory.getLogger(ExtractIntegrityCheckService.class);

    /**
     * Used as the LIMIT of each batch query; the loop refetches another batch once a batch is
     * done.
     */
    private final int m_maxBatchSize = 50;
    /**
     * Stored as error_code when a download fails, in place of a Hyper SQL state.
     */
    private final String m_errorDownloading = "Error Downloading Extract";

    /**
     * Feature flag key read at the start of each run; it defaults to false, so if it is unset no
     * work is done.
     */
    public static final String LD_INTEGRITY_CHECK = "hyper.integrity_check.enable";

    /**
     * The limit is checked only after each database finishes, so a run can overrun it by the time
     * one download plus one validation takes.
     */
    private static final long MAX_RUNNING_TIME = 60L * 60L * 1000L;  // 1 hour (time is in milliseconds)
    public static long getMaxRunningTime() { return MAX_RUNNING_TIME; }

    /**
     * Injected by the persistence container; setEntityManagerForTest can replace it.
     */
    @PersistenceContext
    private EntityManager m_entityManager;

    private final LocalHyperConnectionHelper m_hyperHelper;
    private final IOnlineFeatureService m_onlineFeatureService;
    private final IAuthorizationService m_authorizationService;
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;
    private final HyperFileStoreUtil m_hyperFileStoreUtil;

    // SQL states of validation errors that are reported as file corruption
    private static Set<String> s_corruptedDatabaseSqlStates = Set.of(
            "42809",
            "0AS01",
            "XX001",
            "XXS01"
    );

    @Autowired
    public ExtractIntegrityCheckService(LocalHyperConnectionHelper hyperHelper,
                                        IOnlineFeatureService onlineFeatureService,
                                        IAuthorizationService authorizationService,
                                        ISingleSiteQueryHandler singleSiteQueryHandler,
                                        HyperFileStoreUtil hyperFileStoreUtil) {
        m_hyperHelper = hyperHelper;
        m_onlineFeatureService = onlineFeatureService;
        m_authorizationService = authorizationService;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
        m_hyperFileStoreUtil = hyperFileStoreUtil;
    }

    public synchronized void setEntityManagerForTest(EntityManager entityManager) {
        m_entityManager = entityManager;
    }

    /**
     * Uses an anti-join (LEFT OUTER JOIN plus b.id IS NULL) to return up to maxNum databases that
     * have never been validated. There is no ORDER BY, so which rows come back is not fixed. The
     * casts assume id and site_id are returned as Integer.
     */
    public List<HyperDatabaseInfo> getListOfHyperDatabasesToValidate(int maxNum) {
        Query q = m_entityManager.createNativeQuery(
                "SELECT a.id, a.name, a.site_id " +
                        "FROM public.hyper_databases a " +
                        "LEFT OUTER JOIN public.hyper_databases_validation b ON a.id=b.id " +
                        "WHERE b.id IS NULL " +
                        "LIMIT :max_num"
        );
        q.setParameter("max_num", maxNum);
        List<Object[]> results = q.getResultList();
        // Columns map by position: 0 is id, 1 is name, 2 is site_id.
        return results.stream()
                .map(r -> new HyperDatabaseInfo((Integer)r[0], (String)r[1], (Integer)r[2]))
                .collect(Collectors.toList());
    }

    /**
     * Holds one row of the selection query; the name doubles as the storage key and the downloaded
     * file name.
     */
    public static class HyperDatabaseInfo {
        private int m_id;
        private String m_name;
        private int m_siteId;

        public HyperDatabaseInfo(int id, String name, int siteId) {
            m_id = id;
            m_name = name;
            m_siteId = siteId;
        }

        public int getId() {
            return m_id;
        }

        public String getName() {
            return m_name;
        }

        public int getSiteId() {
            return m_siteId;
        }
    }

    /**
     * Upsert keyed by id: validating the same database again overwrites its earlier row instead of
     * failing on a duplicate key. The method joins an existing transaction or starts one, and any
     * exception rolls it back.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void addValidationResult(int id, int siteId, Date date, String hyperVersion,
                                    long elapsedTime, boolean corrupted, String errorCode) {
        Query q = m_entityManager.createNativeQuery(
                "INSERT INTO hyper_databases_validation(id, site_id, date, hyper_version, elapsed_time, corrupted, error_code)" +
                        " VALUES (:id, :site_id, :date, :hyper_version, :elapsed_time, :corrupted, :error_code)" +
                        " ON CONFLICT (id) DO UPDATE SET" +
                        " site_id = EXCLUDED.site_id," +
                        " date = EXCLUDED.date," +
                        " hyper_version = EXCLUDED.hyper_version," +
                        " elapsed_time = EXCLUDED.elapsed_time," +
                        " corrupted = EXCLUDED.corrupted," +
                        " error_code = EXCLUDED.error_code ");
        q.setParameter("id", id);
        q.setParameter("site_id", siteId);
        q.setParameter("date", date);
        q.setParameter("hyper_version", hyperVersion);
        q.setParameter("elapsed_time", elapsedTime);
        q.setParameter("corrupted", corrupted);
        q.setParameter("error_code", errorCode);
        q.executeUpdate();
    }

    @Override
    public void integrityCheckExtract() {
        // Check LD flag
        m_logger.info("checking the {} LD flag", LD_INTEGRITY_CHECK);
        // The service process user's site LUID is the context for the flag lookup.
        IAuthenticatedUser currentUser = m_authorizationService.getAuthenticatedServiceProcessUser();

        if (!m_onlineFeatureService.getTreatmentBooleanWithDefault(LD_INTEGRITY_CHECK, null, currentUser.getSiteLuid(), false)) {
            m_logger.info("the {} LD flag is not set", LD_INTEGRITY_CHECK);
            return;
        }

        m_logger.info("starting integrity check for extracts");
        java.nio.file.Path tempDir = null;
        // Try-with-resources closes the connection before the finally block deletes the temp
        // directory.
        try (Connection connection = m_hyperHelper.openHyperConnection()) {
            // Falls back to an empty string if the query yields no value; one version string is
            // recorded on every row of this run.
            String hyperVersion = connection.<String>executeScalarQuery("SHOW server_version").orElse("");

            // timer
            Instant timerStart = Instant.now();

            // Fetch the list of hyper files
            m_logger.info("getting a list of files to validate");
            List<HyperDatabaseInfo> list = getListOfHyperDatabasesToValidate(m_maxBatchSize);
            while (list.size() > 0) {
                m_logger.info("Got a list of {} files to validate", list.size());
                for (HyperDatabaseInfo ei : list) {
                    // Created lazily, so a run that finds no databases makes no directory.
                    if (tempDir == null) {
                        tempDir = ExtractActionUtil.createTempDirectory("extract_integrity_check");
                    }

                    java.nio.file.Path hyperDbPath = null;
                    try {
                        // On a RuntimeException the database is recorded as corrupted with the
                        // download error code and an elapsed time of 0. hyperDbPath stays null, so
                        // validation is skipped.
                        hyperDbPath = downloadExtract(ei, tempDir);
                    } catch (RuntimeException exception) {
                        m_logger.error("tableau exception during file download", exception);
                        addValidationResult(ei.getId(), ei.getSiteId(), new Date(), hyperVersion, 0,
                                true, m_errorDownloading);  // TODO: mark db corrupted or not?
                    }

                    if (hyperDbPath != null) {
                        try {
                            checkSingleDatabase(connection, hyperVersion, ei, hyperDbPath);
                        } finally {
                            // Deletes each file as soon as its check ends, even if the check
                            // throws, so the temp directory holds at most one database at a time.
                            FileUtil.deleteAndLogFailure(hyperDbPath);
                        }
                    }

                    // Time is up?
                    Instant now = Instant.now();
                    Duration timeElapsed = Duration.between(timerStart, now);
                    // For example, at 3,600,001 ms elapsed the method returns; the outer finally
                    // still deletes the temp directory and the connection is closed.
                    if (timeElapsed.toMillis() > MAX_RUNNING_TIME) {
                        return;
                    }
                }

                // Rows written during the batch exclude those databases, so this fetch returns
                // only unvalidated ones.
                list = getListOfHyperDatabasesToValidate(m_maxBatchSize);
            }
            m_logger.info("No more files to validate");
        } finally {
            if (tempDir != null) {
                FileUtil.deleteAndLogFailure(tempDir);
            }
        }
    }

    @StructuredLogging("ExtractIntegrityCheckService.checkSingleDatabase")
    private void checkSingleDatabase(Connection connection, String version, HyperDatabaseInfo ei, java.nio.file.Path hyperDbPath) {
        // Escapes the path as an SQL name so that quotes or special characters in it cannot break
        // the VALIDATE command.
        String fileName = Sql.escapeName(hyperDbPath.toString()).toString();

        // validate hyper file
        String errorCode = null;
        boolean result;    // 'true' if the validation failed, 'false' otherwise
        Instant timer = Instant.now();  // calibrate timer before validate command
        try {
            m_logger.info("validating hyper database {}", fileName);
            connection.executeCommand(String.format("VALIDATE DATABASE %s", fileName));
            result = false;
        } catch (HyperException ex) {
            m_logger.error("hyper exception during database validation", ex);
            result = true;
            // The SQL state is kept as error_code and later classifies the failure.
            errorCode = ex.getSqlState();
        }
        // Measures only the VALIDATE command, not the download.
        long elapsedTimeMs = Duration.between(timer, Instant.now()).toMillis();
        addValidationResult(ei.getId(), ei.getSiteId(), new Date(), version, elapsedTimeMs,
                result, errorCode);

        StructuredLogger.addData("file name", ei.getName());
        StructuredLogger.addData("duration", elapsedTimeMs);
        StructuredLogger.addData("result", result);
        // A null errorCode gives "no". A state in the corruption set, such as "XX001", gives "file
        // corruption". Any other state gives "other".
        StructuredLogger.addData("reason",
                errorCode == null ? "no" : (s_corruptedDatabaseSqlStates.contains(errorCode) ? "file corruption": "other"));
        StructuredLogger.addData("error code", errorCode);
        StructuredLogger.addData("hyper version", version);
    }

    private java.nio.file.Path downloadExtract(HyperDatabaseInfo ei, java.nio.file.Path tempDir) {
        m_logger.info("downloading hyper database {}", ei.getName());
        // Runs the download in the context of the database's own site, keyed by its name as a
        // HYPER_DATABASE item.
        m_singleSiteQueryHandler.makeSingleSiteQuery(ei.getSiteId(), () ->
            m_hyperFileStoreUtil.downloadExtract(new ExtractPointer(ExtractStorageItemType.HYPER_DATABASE, ei.getName()),
                    tempDir, false));
        // Assumes the file lands at tempDir/name; the path is returned without checking that it
        // exists, and a missing file would then surface as a validation error.
        return tempDir.resolve(ei.getName()).toAbsolutePath();
    }
}
