/*
 * Declares lookups for MaterializedViewsQueryStoreEntity rows: by a workbook luid string with a
 * Date threshold, a bulk delete since a Date, and a batch lookup returning a Map keyed by query
 * hash index strings.
 */
package com.elverel.domain.materializedviews.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.materializedviews.entity.MaterializedViewsQueryStoreEntity;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface IMaterializedViewsQueryStoreDao extends IBaseDao<MaterializedViewsQueryStoreEntity> {

    public List<MaterializedViewsQueryStoreEntity> getByWorkbookLuid(String wakbookLuid, Date expirationTimeThreshold);

    int deleteQueriesSince(Date since);

    Map<String, MaterializedViewsQueryStoreEntity> findByHashIndices(Collection<String> queryHashIndices);
}
