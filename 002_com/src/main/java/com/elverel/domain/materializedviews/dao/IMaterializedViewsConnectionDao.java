package com.elverel.domain.materializedviews.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.materializedviews.entity.MaterializedViewsConnectionEntity;

import java.util.List;

public interface IMaterializedViewsConnectionDao extends IBaseDao<MaterializedViewsConnectionEntity> {

    List<Integer> getAllConnectionIds();

    void deleteConnectionById(int connectionId);

    MaterializedViewsConnectionEntity getConnectionEntityById(int connectionId);

    List<String> getAllMaterializedViewDirectorySosIds();

    List<MaterializedViewsConnectionEntity> getDummyConnectionEntity(String directoryId);

    /**
     * Deletes at most maxMVConnsToDeleteInABatch connections that no materialized view references.
     */
    int deleteOrphanEntries(int maxMVConnsToDeleteInABatch);

    /**
     * Returns a list, so several connection entities can share one SOS id.
     */
    List<MaterializedViewsConnectionEntity> findBySosId(String sosid);


    /**
     * Connections removed per call of deleteOrphanMVConns.
     */
    int ORPHAN_CONNECTIONS_BATCH_SIZE = 5000;

    /**
     * Deletes one batch of connections that no materialized view references.
     *
     * @return number of connections deleted
     */
    default int deleteOrphanMVConns() {
        return deleteOrphanEntries(ORPHAN_CONNECTIONS_BATCH_SIZE);
    }
}
