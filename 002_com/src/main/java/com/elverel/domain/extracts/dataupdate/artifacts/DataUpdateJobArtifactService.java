/*
 * Manages data update job artifacts: files are kept in a hyper file store under the
 * "data_update_artifact" namespace, and their metadata rows are kept through the DAO. An upload
 * first measures the local file, then uploads it, then records an entry with the store's returned
 * id, size, site, file type and job. Deleting looks up the artifacts' names, removes those stored
 * files, then marks the rows DELETED. A separate reap call later removes the marked rows.
 */
package com.elverel.domain.extracts.dataupdate.artifacts;

import com.elverel.domain.extracts.dataupdate.IDataUpdateJobArtifact;
import com.elverel.domain.extracts.dataupdate.IDataUpdateJobArtifactService;
import com.elverel.domain.extracts.dataupdate.artifacts.dao.IDataUpdateJobArtifactDao;
import com.elverel.domain.extracts.storage.IHyperFileStoreUtil;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class DataUpdateJobArtifactService implements IDataUpdateJobArtifactService {
  private final IDataUpdateJobArtifactDao m_dataUpdateJobArtifactDao;
  private final IHyperFileStoreUtil m_hyperFileStoreUtil;

  @Autowired
  public DataUpdateJobArtifactService(final IDataUpdateJobArtifactDao dataUpdateJobArtifactDao,
                                      final IHyperFileStoreUtil hyperFileStoreUtil) {
    m_dataUpdateJobArtifactDao = dataUpdateJobArtifactDao;
    m_hyperFileStoreUtil = hyperFileStoreUtil;
  }

  @Override
  public IDataUpdateJobArtifact uploadArtifact(final int siteId,
                                               final Path filePath,
                                               final IDataUpdateJobArtifact.FileType fileType,
                                               final int jobId) {
    // The size is read from the local file before the upload; File.length() gives 0 for a missing
    // file rather than failing.
    final long size = filePath.toFile().length();
    // The id returned by the store is what the new metadata entry records, so the entry is only
    // written after the upload returns.
    final String sosId = m_hyperFileStoreUtil.uploadFile("data_update_artifact", filePath, null);
    return this.createArtifactEntry(sosId, size, siteId, fileType, jobId);
  }

  @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
  private IDataUpdateJobArtifact createArtifactEntry(final String sosId,
                                                     final long size,
                                                     final int siteId,
                                                     final IDataUpdateJobArtifact.FileType fileType,
                                                     final int jobId) {
    return new DataUpdateJobArtifact(m_dataUpdateJobArtifactDao.createEntry(sosId, size, siteId, fileType, jobId));
  }

  @Override
  public Path downloadArtifact(@Nonnull final IDataUpdateJobArtifact artifact, @Nonnull final Path directory) {
    // The artifact's name is the key within the store, and its filename is the name given to the
    // copy placed in the target directory.
    return m_hyperFileStoreUtil.downloadFile("data_update_artifact", artifact.getName(),
      directory, artifact.getFilename());
  }

  @Override
  @Transactional(readOnly = true, noRollbackFor = Exception.class)
  public IDataUpdateJobArtifact findById(final int id) {
    return new DataUpdateJobArtifact(m_dataUpdateJobArtifactDao.findById(id));
  }

  @Transactional(readOnly = true, noRollbackFor = Exception.class)
  public List<IDataUpdateJobArtifact> findByIds(final Collection<Integer> ids) {
    // Each DAO row is wrapped in a DataUpdateJobArtifact, keeping the DAO's result order.
    return m_dataUpdateJobArtifactDao.findByIds(ids).stream()
                                     .map(DataUpdateJobArtifact::new)
                                     .collect(Collectors.toList());
  }

  public void deleteArtifactsByIds(final Collection<Integer> ids) {
    // Remove the stored files first, then mark the entries as deleted for later reaping.
    final List<String> filenames = this.findByIds(ids).stream()
                                       .map(IDataUpdateJobArtifact::getName)
                                       .collect(Collectors.toList());
    // Store deletions run before the rows are marked, and the marking runs once this call returns.
    m_hyperFileStoreUtil.deleteFilesQuietly("data_update_artifact", filenames);
    this.setArtifactsStateForDeletionByIds(ids);
  }

  @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
  private int setArtifactsStateForDeletionByIds(final Collection<Integer> ids) {
    // Returns the DAO's count of changed rows, which deleteArtifactsByIds discards.
    return m_dataUpdateJobArtifactDao.setArtifactsStateByIds(ids, IDataUpdateJobArtifact.State.DELETED);
  }

  @Override
  @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
  public int reapArtifactsMarkedAsDeleted() {
    // Only rows already marked DELETED are reaped; their stored files were removed when they were
    // marked.
    return m_dataUpdateJobArtifactDao.reapDeletedArtifacts();
  }

  @Override
  public void deleteArtifactsByJobIds(final List<Integer> inactiveJobIds) {
    // Job ids are first resolved to artifact ids, so job-based deletion takes the same
    // file-then-mark path as deletion by artifact id.
    this.deleteArtifactsByIds(getArtifactIdsByJobIds(inactiveJobIds));
  }

  @Transactional(readOnly = true, noRollbackFor = Exception.class)
  private List<Integer> getArtifactIdsByJobIds(final List<Integer> jobIds) {
    return m_dataUpdateJobArtifactDao.getArtifactIdsByJobIds(jobIds);
  }
}
