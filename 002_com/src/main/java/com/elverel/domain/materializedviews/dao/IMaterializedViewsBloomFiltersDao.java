/*
 * Declares read access to MaterializedViewsBloomFiltersEntity rows beyond IBaseDao, fetched singly
 * by a short bloom filter type or together as a list.
 */
package com.elverel.domain.materializedviews.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.materializedviews.entity.MaterializedViewsBloomFiltersEntity;

import java.util.List;

public interface IMaterializedViewsBloomFiltersDao extends IBaseDao<MaterializedViewsBloomFiltersEntity> {

    MaterializedViewsBloomFiltersEntity findByBloomFilterType(short bloomFilterType);

    List<MaterializedViewsBloomFiltersEntity> getAllBloomFilters();
}
