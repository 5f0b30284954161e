/*
 * Records a snapshot marker in two places, a JSON file in a storage directory and a one-row,
 * one-column table in the repository database, and later checks that they agree. tag writes the
 * file first and, only when the snapshot lacks a Postgres backup, replaces the table row with the
 * same metadata. untag clears the directory and drops the table. checkTags reads the file back and
 * compares it field by field with the row. tag refuses to run while the file exists, so the file
 * must be removed, as untag does, before tagging again.
 */
package com.elverel.backuprestore.dao;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.io.Files;
import com.google.common.io.MoreFiles;
import com.google.common.io.RecursiveDeleteOption;
import com.elverel.service.ServiceEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.util.Date;
import java.util.UUID;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

//CHECKSTYLE:OFF
@Repository
public class SnapshotTagDaoJpa {
  private static final Logger LOGGER = LoggerFactory.getLogger(SnapshotTagDaoJpa.class);
  /**
   * The table and column names are formatted straight into every native SQL statement below, so
   * they must stay valid identifiers.
   */
  final static String TABLE_NAME = "nats_snapshot";

  // There is only one column in the table.
  final static String COLUMN_NAME = "jsondata";

  /**
   * Name of the metadata file inside the directory passed to tag, untag and checkTags.
   */
  final static String FILE_NAME = "nats_snapshot.json";

  private final ServiceEnvironment m_serviceEnvironment;
  private final ObjectMapper m_objectMapper;

  /**
   * The EntityManager is field-injected by the persistence context; the static body methods reach
   * it through the instance they are given.
   */
  @PersistenceContext
  private EntityManager m_entityManager;

  @Autowired
  public SnapshotTagDaoJpa(ServiceEnvironment serviceEnvironment, ObjectMapper objectMapper) {
    m_serviceEnvironment = serviceEnvironment;
    m_objectMapper = objectMapper;
  }

  /**
   * Creates a snapshot ID, records it in the external repository (if not
   * snapshotting PG), and records it in Snapshot Metadata file in the external
   * storage.
   *
   * @param snapshotMetadataPath location of the json file to record.
   * @param includesPgBackup whether snapshot includes a postgres backup file.
   * @throws Exception IllegalStateException if the metadata file already exists
   */
  public void tag(String snapshotMetadataPath, boolean includesPgBackup) throws Exception {
    // Bail out if metadata file exists... This probably means that the user is
    // trying to backup before completing a pending operation.
    final String customerFacingErrorMsg =
        "A pending 'tsm maintenance snapshot-backup prepare' operation was detected. You must run 'tsm maintenance snapshot-backup complete' "
            + "before running 'prepare' again.";

    // Throws IllegalStateException with the message above if the file already exists, before any
    // id is made or anything is written.
    Preconditions.checkState(
        !Paths.get(snapshotMetadataPath).resolve(SnapshotTagDaoJpa.FILE_NAME).toFile().exists(),
        customerFacingErrorMsg);

    final String snapshotId = generateSnapshotId();

    SnapshotMetadata sm = new SnapshotMetadata();
    sm.m_snapshotId = snapshotId;
    // The timestamp is Date.toString text and takes part in equality, so the file and the row
    // match only when both were written from this same object.
    sm.m_timestamp = new Date().toString();
    sm.m_serverVersion = m_serviceEnvironment.getVersion();
    // Stored as the text "true" or "false", which checkTags parses back with Boolean.parseBoolean.
    sm.m_includesPg = Boolean.toString(includesPgBackup);

    // Serialized compactly for the database row; the file gets a pretty-printed form of the same
    // object, so the two texts differ but parse to equal objects.
    final String snapshotMetadata = m_objectMapper.writeValueAsString(sm);
    // The file is written before the table; if the table write then fails, the file stays, and the
    // next tag fails its precondition until untag runs.
    tagExternalStorage(snapshotMetadataPath, sm);
    if (!includesPgBackup) {
      tagExternalRepository(snapshotMetadata);
    }
  }

  @VisibleForTesting
  String generateSnapshotId() {
    return UUID.randomUUID().toString();
  }

  public void untag(String snapshotMetadataPath) throws IOException {
    // Delete Metadata File if exists
    try {
      // Deletes everything under the directory, not only the metadata file, and keeps the
      // directory itself. ALLOW_INSECURE lets the deletion go ahead on file systems without secure
      // directory streams.
      MoreFiles.deleteDirectoryContents(
          Paths.get(snapshotMetadataPath),
          RecursiveDeleteOption.ALLOW_INSECURE);
    } catch (NoSuchFileException e) {
      // A missing directory is fine.
    }
    // The table is dropped even when no directory was found, so repeated untag calls leave the
    // same end state.
    untagExternalRepository();
  }

  /**
   * Checks whether the snapshot metadata from External Storage matches the
   * snapshot metadata from External Repository.
   */
  public boolean checkTags(String snapshotMetadataPath) throws IOException {
    // Only check if a snapshot metadata file exists.
    final File snapshotMetadataFile =
        Paths.get(snapshotMetadataPath).resolve(SnapshotTagDaoJpa.FILE_NAME).toFile();

    // Returns true only when both copies match, and false when no file exists or the file marks a
    // Postgres backup; a mismatch throws instead of returning false.
    if (snapshotMetadataFile.exists()) {
      final SnapshotMetadata metadataFromStorage =
          m_objectMapper.readValue(
              Files.asCharSource(snapshotMetadataFile, StandardCharsets.UTF_8).read(),
              SnapshotMetadata.class);

      // Skip matching when the storage snapshot includes a repository backup.
      if (Boolean.parseBoolean(metadataFromStorage.m_includesPg)) {
        LOGGER.info("Snapshot of External Storage includes repository backup. No need to match metadata.");
        return false;
      }

      // getSingleResult needs exactly one row, which tagExternalRepositoryBody keeps by truncating
      // before its insert; a missing or empty table makes this throw.
      final SnapshotMetadata metadataFromRepository = getSnapshotMetadataFromExternalRepository();

      // Equality compares all four fields by reflection; for example, an equal id and timestamp
      // with a different serverVersion still counts as a mismatch.
      if (metadataFromStorage.equals(metadataFromRepository)) {
        LOGGER.info("Snapshot metadata matches!");
        return true;
      } else {
        LOGGER.error("Snapshot metadata mismatch. External Storage: {}. External Repository: {}",
            m_objectMapper
                .writerWithDefaultPrettyPrinter()
                .writeValueAsString(metadataFromStorage),
            m_objectMapper
                .writerWithDefaultPrettyPrinter()
                .writeValueAsString(metadataFromRepository));
        throw new RuntimeException("Snapshot metadata on External Repository does not match External Storage!");
      }
    } else {
      LOGGER.info("No snapshot metadata file found on External Storage. This " +
          "is ok but should only happen if the snapshots were taken with an early " +
          "version of External Storage.");
    }
    return false;
  }

  /**
   * Records the snapshot metadata in the external repository.
   */
  @Transactional
  @VisibleForTesting
  void tagExternalRepository(String snapshotMetadata) {
    tagExternalRepositoryBody(this, snapshotMetadata);
  }

  @VisibleForTesting
  void tagExternalStorage(String snapshotMetadataPath, SnapshotMetadata snapshotMetadata)
      throws IOException {
    String snapshotIdPretty =
        m_objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(snapshotMetadata);
    final File snapshotMetadataFile =
        Paths.get(snapshotMetadataPath).resolve(SnapshotTagDaoJpa.FILE_NAME).toFile();
    Files.createParentDirs(snapshotMetadataFile);
    Files.asCharSink(snapshotMetadataFile, StandardCharsets.UTF_8).write(snapshotIdPretty);
  }

  @Transactional
  void untagExternalRepository() {
    untagExternalRepositoryBody(this);
  }

  @VisibleForTesting
  SnapshotMetadata getSnapshotMetadataFromExternalRepository()
      throws JsonProcessingException {
    final String snapshotDataFromStorage =
        (String)
            m_entityManager.createNativeQuery(
                String.format("SELECT %s FROM %s", COLUMN_NAME, TABLE_NAME))
                .getSingleResult();

    // Maps the JSON keys snapshotId, timestamp, serverVersion and includesPg back onto the nested
    // class's fields.
    return m_objectMapper.readValue(snapshotDataFromStorage, SnapshotMetadata.class);
  }

  /**
   * Creates the table when absent, empties it, then inserts one row, so the table holds only the
   * latest metadata.
   */
  final static void tagExternalRepositoryBody(SnapshotTagDaoJpa snapshotTagDao, String snapshotMetadata) {
    snapshotTagDao.m_entityManager.createNativeQuery(
        String.format("CREATE TABLE IF NOT EXISTS %s(%s text);",
            TABLE_NAME,
            COLUMN_NAME)).executeUpdate();

    // Truncating first keeps the one-row rule; without it a second tag would add a second row and
    // getSingleResult would fail.
    snapshotTagDao.m_entityManager.createNativeQuery(
        String.format("TRUNCATE TABLE %s;", TABLE_NAME)).executeUpdate();

    // Creates a record
    snapshotTagDao.m_entityManager
        .createNativeQuery(String
            .format("INSERT INTO %s VALUES (:%s);", TABLE_NAME, COLUMN_NAME))
        .setParameter(COLUMN_NAME, snapshotMetadata)
        .executeUpdate();
  }

  final static void untagExternalRepositoryBody(SnapshotTagDaoJpa snapshotTagDao) {
    // Dropping is a no-op when the table is already absent.
    snapshotTagDao.m_entityManager.createNativeQuery(
        String.format("DROP TABLE IF EXISTS %s", TABLE_NAME)).executeUpdate();
  }

  // Don't use namingStrategy to convert fieldName
  static class SnapshotMetadata  {
    /**
     * Every field is a String, including the boolean flag, so the JSON carries only text values.
     */
    @JsonProperty("snapshotId")
    String m_snapshotId;

    @JsonProperty("timestamp")
    String m_timestamp;

    @JsonProperty("serverVersion")
    String m_serverVersion;

    @JsonProperty("includesPg")
    String m_includesPg;

    @Override
    public int hashCode() {
      // Reflection covers every field, as equals does, so equal metadata objects hash alike.
      return HashCodeBuilder.reflectionHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
      return EqualsBuilder.reflectionEquals(this, o);
    }
  }
}
