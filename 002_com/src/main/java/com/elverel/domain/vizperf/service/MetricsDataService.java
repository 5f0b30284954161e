/*
 * saveMetricsData inserts the row first, because the id the database assigns names both files; it
 * then copies the workbook and writes the session id. findMetricsData returns a recording only
 * when the session file holds exactly the caller's session id and the row still exists, and it
 * reads the site from that row. retreiveMetricsData copies the workbook file out by the record's
 * id.
 */
package com.elverel.domain.vizperf.service;

import com.elverel.domain.vizperf.entity.MetricsData;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Keeps performance recordings: each one takes a row of metrics_data for its id and site, and its
 * packaged workbook and the workgroup session that saved it are kept as files named by that id in
 * the metricsdata folder under java.io.tmpdir of this node.
 */
@Service
public class MetricsDataService implements IMetricsDataService {
    /**
     * RETURNING id makes the insert yield the new key as its single result.
     */
    private static final String INSERT_SQL = "INSERT INTO metrics_data (site_id) VALUES (?1) RETURNING id";
    private static final String SELECT_SITE_SQL = "SELECT site_id FROM metrics_data WHERE id = ?1";

    @PersistenceContext
    private EntityManager m_entityManager;

    private final Path m_folder = Paths.get(System.getProperty("java.io.tmpdir"), "metricsdata");

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public MetricsData saveMetricsData(String metricsTwbxPath, String wgSessionId, Integer siteId) {
        // The key comes back as whatever numeric type the driver chooses, hence the cast to Number
        // and intValue.
        Number id = (Number) m_entityManager.createNativeQuery(INSERT_SQL).setParameter(1, siteId).getSingleResult();
        try {
            Files.createDirectories(m_folder);
            // REPLACE_EXISTING overwrites any file already left under the same id instead of
            // failing.
            Files.copy(Paths.get(metricsTwbxPath), workbookPath(id.intValue()), StandardCopyOption.REPLACE_EXISTING);
            // For id 42 this writes metricsdata/42.session holding the session id as UTF-8 bytes,
            // next to metricsdata/42.twbx.
            Files.write(sessionPath(id.intValue()), wgSessionId.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Being unchecked and thrown inside the transaction, this rolls back the inserted row.
            throw new UncheckedIOException("Cannot store metrics data " + id, e);
        }
        return new MetricsData(id.intValue(), wgSessionId, siteId);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public MetricsData findMetricsData(int metricsDataId, String wgSessionId) {
        Path sessionPath = sessionPath(metricsDataId);
        // A null session id or a missing session file returns null before the database is queried.
        if (wgSessionId == null || !Files.isRegularFile(sessionPath)) {
            return null;
        }
        try {
            // The stored bytes must equal the caller's session id exactly, so a different session
            // gets null for the same record id.
            if (!wgSessionId.equals(new String(Files.readAllBytes(sessionPath), StandardCharsets.UTF_8))) {
                return null;
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read metrics data " + metricsDataId, e);
        }
        List<?> sites = m_entityManager.createNativeQuery(SELECT_SITE_SQL).setParameter(1, metricsDataId)
                .getResultList();
        // No row for the id returns null even when both files exist.
        if (sites.isEmpty()) {
            return null;
        }
        Number siteId = (Number) sites.get(0);
        // A null site_id stays null instead of being converted.
        return new MetricsData(metricsDataId, wgSessionId, siteId == null ? null : siteId.intValue());
    }

    @Override
    public void retreiveMetricsData(MetricsData metricsData, String destinationPath) {
        try {
            // Runs without a transaction and reads only the file; a missing workbook raises
            // NoSuchFileException, which is rethrown unchecked.
            Files.copy(workbookPath(metricsData.getId()), Paths.get(destinationPath), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read metrics data " + metricsData.getId(), e);
        }
    }

    private Path workbookPath(int id) {
        return m_folder.resolve(id + ".twbx");
    }

    private Path sessionPath(int id) {
        return m_folder.resolve(id + ".session");
    }
}
