package com.elverel.domain.materializedviews.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.materializedviews.entity.MaterializedViewsMetadataEntity;

public interface IMaterializedViewsMetadataDao extends IBaseDao<MaterializedViewsMetadataEntity> {
    /**
     * Entries are addressed by a string key for both lookup and delete.
     */
    public MaterializedViewsMetadataEntity findByKey(String key);

    public int deleteByKey(String key);

    /**
     * Saves the entry and writes it to the database at once.
     */
    default void saveAndFlush(MaterializedViewsMetadataEntity entity) {
        save(entity);
        flush();
    }
}
