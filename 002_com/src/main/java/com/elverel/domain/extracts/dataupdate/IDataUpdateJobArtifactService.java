/*
 * Declares how files uploaded for data update jobs are put in the file store under a site and job,
 * fetched into a local directory, looked up by id, and removed.
 */
package com.elverel.domain.extracts.dataupdate;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;

/**
 * Keeps the files uploaded for data update jobs in the file store.
 */
public interface IDataUpdateJobArtifactService {
    /**
     * The file type given here supplies the standard extension in the stored artifact's filename,
     * such as "hyper".
     */
    IDataUpdateJobArtifact uploadArtifact(int siteId, Path filePath, IDataUpdateJobArtifact.FileType fileType, int jobId);

    Path downloadArtifact(IDataUpdateJobArtifact artifact, Path directory);

    IDataUpdateJobArtifact findById(int id);

    List<IDataUpdateJobArtifact> findByIds(Collection<Integer> ids);

    void deleteArtifactsByIds(Collection<Integer> ids);

    int reapArtifactsMarkedAsDeleted();

    void deleteArtifactsByJobIds(List<Integer> inactiveJobIds);
}
