package com.elverel.domain.content.workbooks.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.content.workbooks.entity.WorkbookChecksumEntity;

import java.util.Date;
import java.util.List;

/**
 * Expiry is judged against a time the caller supplies. Every page of one sweep can therefore use
 * the same instant.
 */
public interface IWorkbookChecksumDao extends IBaseDao<WorkbookChecksumEntity> {

    List<WorkbookChecksumEntity> findChecksumsForWorkbookId(int workbookId);

    /**
     * Retrieves a page of expired {@link WorkbookChecksumEntity} instances.
     *
     * @param pagingParams       The paging/offset parameters.
     * @param rightNow           The date and time used for determining expired objects.
     * @return A page of expired {@link WorkbookChecksumEntity} instances.
     * */
    PageOfItems<WorkbookChecksumEntity> getPageOfExpiredWorkbookChecksum(PagingParams pagingParams, Date rightNow);

    void deleteWorkbookChecksumByIds(List<Integer> ids);
}
