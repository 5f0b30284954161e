/*
 * JPA repository for workbook checksum rows. It lists the rows of one workbook, pages through rows
 * whose expiry time is before a cutoff, and bulk-deletes rows by id. Queries run through the
 * BaseDaoJpa helpers, while the delete uses the inherited entity manager directly.
 */
package com.elverel.domain.content.workbooks.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.content.workbooks.dao.IWorkbookChecksumDao;
import com.elverel.domain.content.workbooks.entity.WorkbookChecksumEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Query;

import org.springframework.stereotype.Repository;

@Repository
public class WorkbookChecksumDaoJpa extends BaseDaoJpa<WorkbookChecksumEntity> implements IWorkbookChecksumDao
{
    public WorkbookChecksumDaoJpa()
    {
        super(WorkbookChecksumEntity.class);
    }

    @Override
    public List<WorkbookChecksumEntity> findChecksumsForWorkbookId(int workbookId)
    {
        String query = "SELECT wce FROM WorkbookChecksumEntity wce WHERE wce.workbookId = (?1)";
        return queryForMultipleResults(query, workbookId);
    }

    // getPageOfExpiredWorkbookChecksum returns a page of workbook checksums that expired before expirationTime,
    // starting at the start index inside the pagingParams parameter, and tells whether more items follow
    // so that the next page can be fetched.
    @Override
    public PageOfItems<WorkbookChecksumEntity> getPageOfExpiredWorkbookChecksum(PagingParams pagingParams, Date expirationTime)
    {
        // Null paging values default to 0; for maxItems that means the call only counts rows.
        Integer startIndex = pagingParams.startIndex == null ? 0 : pagingParams.startIndex;
        Integer maxItems = pagingParams.maxItems == null ? 0 : pagingParams.maxItems;

        String queryForCountStr = "SELECT COUNT(wce) FROM WorkbookChecksumEntity wce WHERE wce.expiresAt < (?1)";
        int nMatchingItems = queryForCount(queryForCountStr, expirationTime).intValue();

        // A page size of zero or less returns no items but still reports the total and whether
        // rows remain from startIndex. With 5 expired rows and startIndex 2, that gives a total of
        // 5 and true.
        if (maxItems <= 0)
        {
            return new PageOfItems<>(new ArrayList<>(), nMatchingItems, startIndex < nMatchingItems);
        }

        String queryStr = "SELECT wce FROM WorkbookChecksumEntity wce WHERE wce.expiresAt < (?1) ORDER BY wce.createdAt";
        List<WorkbookChecksumEntity> items =
                queryForMultipleResultsPaged(startIndex, maxItems, queryStr, expirationTime);

        // More rows follow when any remain past this page. With 5 matches, startIndex 0 and 2
        // items, 0 + 2 < 5 is true; with startIndex 4 and 1 item, 5 < 5 is false.
        return new PageOfItems<>(items, nMatchingItems, (startIndex + items.size() < nMatchingItems) ? true : false);
    }

    @Override
    public void deleteWorkbookChecksumByIds(List<Integer> ids)
    {
        // Null or empty input returns before any query is built, so no delete runs with an empty
        // IN list.
        if (ids == null || ids.isEmpty())
        {
            return;
        }

        String queryStr = "DELETE FROM WorkbookChecksumEntity wce WHERE wce.id IN (:ids)";
        Query query = m_entityManager.createQuery(queryStr);
        query.setParameter("ids", ids);
        // A bulk JPQL delete bypasses the persistence context, so entities with these ids that are
        // already loaded stay managed.
        query.executeUpdate();
    }
}
