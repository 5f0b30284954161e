/*
 * Declares persistence for MaterializeViewJobSosDirectoryEntity rows keyed by an int job id:
 * lookup, delete, listing Sos directory ids as strings, and a bulk delete older than a Date.
 */
package com.elverel.domain.materializedviews.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.materializedviews.entity.MaterializeViewJobSosDirectoryEntity;

import java.util.Date;
import java.util.List;

public interface IMaterializeViewJobSosDirectoryDao extends IBaseDao<MaterializeViewJobSosDirectoryEntity> {

    /**
     * deleteById reports a boolean, while deleteSosIdsOlderThan returns an int.
     */
    public boolean deleteById(int jobId);

    public List<String> getAllSosDirectoryIds();

    public MaterializeViewJobSosDirectoryEntity getMaterializedViewJobSosMappingById(int jobId);

    public int deleteSosIdsOlderThan(Date timestamp);
}
