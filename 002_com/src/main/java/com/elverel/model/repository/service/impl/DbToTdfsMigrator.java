/*
 * Moves repository data items from a DAO-backed source storage to a file-store destination, one
 * item at a time. Each item is written from the source into a temporary file, inserted into the
 * destination from that file, and then deleted from the source. migrateAvailable and migrate both
 * go through migrateInternal. reconcile and forceSync only hand the source's already-migrated IDs
 * to the destination. Both storages are built once in the constructor and shared by every method.
 */
package com.elverel.model.repository.service.impl;

import com.google.common.base.Preconditions;
import com.elverel.model.repository.RepositoryDataId;
import com.elverel.model.repository.RepositoryException;
import com.elverel.model.repository.dao.IRepositoryDataDao;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.tdfs.client.FileStoreService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DbToTdfsMigrator {

  private static final Logger S_LOGGER = LoggerFactory.getLogger(DbToTdfsMigrator.class);

  /**
   * Source and destination wrappers; every public method reads IDs from m_src and acts on m_dest.
   */
  private final DbRepositoryStorage m_src;
  private final TdfsRepositoryStorage m_dest;



  @Autowired
  public DbToTdfsMigrator(final IRepositoryDataDao repositoryDataDao, final FileStoreService tdfs) {
    this.m_src = new DbRepositoryStorage(repositoryDataDao);
    this.m_dest = new TdfsRepositoryStorage(tdfs);
  }



  /**
   * Fetches all unmigrated IDs and tries them in list order until count succeed; failures are
   * logged and skipped. For example, with count 2 and IDs [a, b, c] where b fails, a and c are
   * migrated and returned. Returned IDs may carry a tracking ID added during migration.
   */
  public List<RepositoryDataId> migrateAvailable(final int count) throws RepositoryException {
    Preconditions.checkArgument(count > 0, "count <= 0");

    final List<RepositoryDataId> ids = this.m_src.getIdsByMigrationStatus(false);
    // A null or empty list is treated as no work and returns an empty list rather than throwing.
    if (ids == null || ids.isEmpty()) {
      S_LOGGER.info("nothing to migrate from {}", this.m_src.getClass().getSimpleName());
      return Collections.emptyList();
    }
    // The first number logged is the planned amount; fewer may succeed if items fail.
    S_LOGGER.info("migrating {} entries out of {} from {} to {}",
        Math.min(count, ids.size()), ids.size(), this.m_src.getClass().getSimpleName(), this.m_dest.getClass().getSimpleName());

    final List<RepositoryDataId> migrated = new ArrayList<>();
    for (RepositoryDataId id : ids) {
      try {
        // Reassigned so the returned list holds the ID with its tracking ID; if migrateInternal
        // throws, id keeps its old value for the error log.
        id = this.migrateInternal(id);
        migrated.add(id);
      } catch (final Exception e) {
        // one failure shouldn't stop us from migrating the others
        S_LOGGER.error(String.format("failed to migrate %s from %s to %s", id, this.m_src.getClass().getSimpleName(), this.m_dest.getClass().getSimpleName()), e);
      }

      // Checked after every attempt, failed ones included; since count is at least 1 and the list
      // grows by one, equality is hit exactly.
      if (migrated.size() == count) {
        break;
      }
    }
    // Only total failure throws; a partial success returns the IDs that did succeed.
    if (migrated.isEmpty()) {
      final String msg = String.format("failed to migrate anything out of the %d available", ids.size());
      S_LOGGER.error(msg);
      throw new RepositoryException(msg);
    }

    S_LOGGER.info("successfully migrated {} entries", migrated.size());
    return migrated;
  }



  /**
   * Migrates a single repository data item from this source to the destination.
   *
   * @param id The ID of the item to migrate
   *
   * @throws RepositoryException for any problem with the migration (bad id arg or an internal problem)
   */
  public void migrate(final RepositoryDataId id) throws RepositoryException {
    Preconditions.checkArgument(id != null, "id is null");

    // Any exception from migrateInternal, checked or unchecked, is logged and rethrown wrapped,
    // unlike the batch path which swallows it.
    try {
      this.migrateInternal(id);
    } catch (final Exception e) {
      final String msg = String.format("failed to migrate %s from %s to %s", id, this.m_src.getClass().getSimpleName(), this.m_dest.getClass().getSimpleName());
      S_LOGGER.error(msg, e);
      throw new RepositoryException(msg, e);
    }
  }



  /**
   * Passes every ID the source marks as migrated to the destination in one call; the return value
   * is how many were handed over, not how many the destination confirmed.
   */
  public long reconcile() {
    final List<RepositoryDataId> ids = this.m_src.getIdsByMigrationStatus(true);
    S_LOGGER.info("found {} entries to reconcile", ids.size());
    if (ids.isEmpty()) {
      return 0;
    }

    this.m_dest.reconcile(ids);
    return ids.size();
  }



  /**
   * Uses the same migrated-ID set as reconcile, but returns whatever count the destination reports
   * for the given host.
   */
  public int forceSync(final String host) {
    final List<RepositoryDataId> ids = this.m_src.getIdsByMigrationStatus(true);
    S_LOGGER.info("found {} entries to force sync", ids.size());
    if (ids.isEmpty()) {
      return 0;
    }

    return this.m_dest.forceSync(ids, host);
  }



  /**
   * Migrates a (presumably) non-migrated entry from this source to the destination.
   *
   * @param id The ID of the entry to migrate
   *
   * @return The ID of the migrated entry (which may contain new data, notably the tracking ID)
   *
   * @throws IOException for an IO problem, such as in writing content
   */
  private RepositoryDataId migrateInternal(RepositoryDataId id) throws IOException {
    // The temp file is named after the tracking ID, so one must exist first; a null or empty one
    // makes the source assign it.
    if (id.getTrackingId() == null || id.getTrackingId().isEmpty()) {
      id = this.m_src.addTrackingId(id);
    }
    S_LOGGER.info("migrating {} from {} to {}", id, this.m_src.getClass().getSimpleName(), this.m_dest.getClass().getSimpleName());

    // A fresh temporary folder per call keeps concurrent migrations from sharing the same temp
    // file.
    final Path folder = Files.createTempDirectory(this.getClass().getSimpleName());
    final File temp = folder.resolve(id.getTrackingId()).toFile();
    try {
      // The output stream is closed at the end of this block, so all bytes are flushed before the
      // file is read back for insertion.
      try (OutputStream out = new FileOutputStream(temp)) {
        // A false result means the item is missing from the source; throwing here skips both the
        // insert and the source delete.
        if (!this.m_src.get(id, out)) {
          throw new TableauRuntimeException(String.format("%s not found in %s", id, this.m_src.getClass().getSimpleName()), new ServerStatusInfo(new TableauErrorCode(-2019858064), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }
      }

      try (InputStream in = new FileInputStream(temp)) {
        this.m_dest.insert(id, in);
      }

      // The source copy is removed only after insert returns without throwing, so a failed insert
      // leaves the data in the source.
      this.m_src.delete(id);
    } finally {
      // Runs on success and failure alike; deleteQuietly does not throw, so it cannot mask an
      // earlier exception.
      FileUtils.deleteQuietly(folder.toFile());
    }

    return id;
  }
}
