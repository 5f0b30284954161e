package com.elverel.domain.extracts.storage.extract.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.extracts.storage.extract.entity.ExtractEntity;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Data access for rows of the extracts table, on top of the generic IBaseDao operations.
 */
public interface IExtractDao extends IBaseDao<ExtractEntity> {

    Collection<String> checkIfExtractGuidsStillInUse(Collection<String> extractGuids);


    /**
     * @return List of extracts which are not connected to any tableau resource (Workbook or Datasource) and have no extract session or their last
     * extract session happened before {@code minLinkTime}
     */
    List<ExtractEntity> getOrphans(Date minLinkTime);

    /**
     * @return List of extract descriptors shared with orphaned extracts, orphans being determined by {@code minLinkTime}
     */
    List<String> getExtractDescriptorsSharedWithOrphans(Date minLinkTime);

    /**
     * @return List of extract descriptors that are NOT orphans
     */
    List<String> getAllNonOrphans();


    /**
     * @return List of extract descriptors that are NOT orphans and extract has been opened since min timestamp
     */
    List<String> getRecentNonOrphans(Date minTimestamp);

    /**
     * @return rows for linked resources whose extract descriptor is null
     */
    List<Object[]> getLinkedResourcesWithNullDescriptor();

    /**
     * This method deletes the extract by extractDescriptor if found orphan.
     */
    boolean deleteIfOrphan(String extractDescriptor);

    /**
     * get all the Extract Descriptors in the db
     */
    List<String> getDescriptors();

    /**
     * Looks up the extract linked to a workbook, the link that ExtractEntity.newForWorkbook sets.
     */
    ExtractEntity findByWorkbookId(Integer workbookId);

    ExtractEntity findByDatasourceId(Integer datasourceId);

    /**
     * Unlike the workbook and datasource lookups this returns a list, so callers must handle zero
     * or several rows for one descriptor.
     */
    List<ExtractEntity> findByDescriptor(String descriptor);

    List<String> breakExtractAndDatasourceConnection(Integer datasourceId);

    List<String> breakExtractAndWorkbookConnection(Integer workbookId);

    void setLocalWorkMemMB(int workMemMB);

    List<Object[]> getAllNonOrphansPagedWithSiteInfo(int pageSize, int pageIndex);

    int cleanupBackupExtracts(int batchSize);
}
