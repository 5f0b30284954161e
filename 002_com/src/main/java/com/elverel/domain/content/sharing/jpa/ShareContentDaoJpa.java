/*
 * Reads share_contents rows for the content-sharing DAO through the entity manager inherited from
 * BaseDaoJpa. One method runs native SQL to find the share actions holding one content item. The
 * other pages through distinct content ids of one type with JPQL over ShareContent. Both are
 * read-only transactions that do not roll back on exceptions.
 */
package com.elverel.domain.content.sharing.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.content.sharing.dao.IShareContentDao;
import com.elverel.domain.content.sharing.entity.ShareContent;

import java.util.Collections;
import java.util.List;

import javax.persistence.Query;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * The JPA implementation of the {@link IShareContentDao}.
 *
 */
@Repository
public class ShareContentDaoJpa extends BaseDaoJpa<ShareContent> implements IShareContentDao
{
    /**
     * Default constructor.
     */
    protected ShareContentDaoJpa()
    {
        super(ShareContent.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional(readOnly=true, noRollbackFor=Exception.class)
    public List<Integer> findShareActionIdsBySharedContentType( final int contentId, final String contentType,
            final int siteId )
    {
        // Native SQL names tables and columns directly, so it must follow any change to
        // ShareContent's column mappings; without DISTINCT, duplicate rows yield repeated action
        // ids.
        Query query = m_entityManager.createNativeQuery(" SELECT share_action_id "
            + " FROM share_contents "
            + " WHERE content_id = :contentId AND content_type = :contentType AND site_id = :siteId");

        query.setParameter( "contentId", contentId );
        query.setParameter( "contentType", contentType );
        query.setParameter( "siteId", siteId );

        return (List<Integer>) query.getResultList();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional( readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED )
    public List<Integer> getShareContentIdsByContentType( final int startId, final int maxItems,
            final String shareContentType, final int siteId )
    {
        // An empty type returns without querying; a null type throws NullPointerException here.
        if ( shareContentType.isEmpty() )
        {
            return Collections.emptyList();
        }

        // Keyset paging: pass the last id of one page as the next startId, e.g. startId 0 and
        // maxItems 50 give the 50 smallest ids, then startId becomes the 50th.
        final Query query = m_entityManager.createQuery( " SELECT DISTINCT sc.contentId "
            + " FROM ShareContent sc "
            + " WHERE sc.contentId > :startId "
            + " AND sc.contentType = :shareContentType "
            + " AND sc.siteId = :siteId "
            + " ORDER BY sc.contentId" );

        query.setParameter( "startId", startId );
        query.setParameter( "shareContentType", shareContentType );
        query.setParameter( "siteId", siteId );
        query.setMaxResults( maxItems );

        return (List<Integer>) query.getResultList();
    }
}
