/*
 * Declares one lookup beyond IBaseDao, fetching the MaterializedViewsSiteResourceLimitEntity for
 * an int site id.
 */
package com.elverel.domain.materializedviews.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.materializedviews.entity.MaterializedViewsSiteResourceLimitEntity;

public interface IMaterializedViewsSiteResourceLimitDao extends IBaseDao<MaterializedViewsSiteResourceLimitEntity> {

    MaterializedViewsSiteResourceLimitEntity findBySiteId(int siteId);
}
