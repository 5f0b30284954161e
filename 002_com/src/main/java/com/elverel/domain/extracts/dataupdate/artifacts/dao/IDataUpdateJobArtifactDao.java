package com.elverel.domain.extracts.dataupdate.artifacts.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.extracts.dataupdate.IDataUpdateJobArtifact;
import com.elverel.domain.extracts.dataupdate.artifacts.entity.DataUpdateJobArtifactEntity;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * DAO for rows of data_update_job_artifacts.
 */
public interface IDataUpdateJobArtifactDao extends IBaseDao<DataUpdateJobArtifactEntity> {
   /**
    * The arguments mirror the DataUpdateJobArtifactEntity constructor. It rejects an empty name, a
    * size of zero or less, a zero siteId or jobId, and a null fileType.
    */
   DataUpdateJobArtifactEntity createEntry(String name,
                                           long size,
                                           int siteId,
                                           IDataUpdateJobArtifact.FileType fileType,
                                           int jobId);

   /**
    * Marks the artifacts specified by artifactIds with the specified state
    * @return the number of rows (artifacts) affected
    */
   int setArtifactsStateByIds(Collection<Integer> artifactIds, IDataUpdateJobArtifact.State newState);

   /**
    * @return a list of the names of every active data update job artifact
    */
   List<String> getAllActiveNames();

   /**
    * @return a list of the names of artifacts created after cutoff
    */
   List<String> getNamesOfActiveArtifactsCreatedAfter(Date cutoff);

   /**
    * @return a list of names of artifacts that have been deleted after cutoff
    */
   List<String> getNamesOfArtifactsDeletedAfter(Date cutoff);

   /**
    * Deletes all artifacts that are in the DELETED state
    * @return the number of rows (artifacts) deleted
    */
   int reapDeletedArtifacts();

   /**
    * Returns untyped rows (name, site id, id), so callers must know the column order. Pages by id:
    * rows with id above startId, at most pageSize of them; pass the id of a page's last row as the
    * next startId, e.g. 0, then 250 after a page ending at id 250.
    */
   List<Object[]> getAllActiveNamesWithSiteInfoPaged(int startId, int pageSize);

   /**
    * Retrieves the IDs of all artifacts associated with one of the jobIds
    */
   List<Integer> getArtifactIdsByJobIds(Collection<Integer> jobIds);
}
