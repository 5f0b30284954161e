package com.elverel.domain.content.sharing.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.content.sharing.dao.IShareDeletedSharerDao;
import com.elverel.domain.content.sharing.entity.ShareDeletedSharer;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Data access for the name snapshots of sharers whose users were deleted (table
 * share_deleted_sharers); a share action of a deleted sharer holds the snapshot's id as its sharer.
 */
@Repository
public class ShareDeletedSharerDaoJpa extends BaseDaoJpa<ShareDeletedSharer> implements IShareDeletedSharerDao {

    protected ShareDeletedSharerDaoJpa() {
        super(ShareDeletedSharer.class);
    }

    /** The snapshot with this id on the user's site, or null. */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public ShareDeletedSharer findShareDeletedSharerById(final IAuthenticatedUser authenticatedUser, final int id) {
        return queryForTop1Result("SELECT s FROM ShareDeletedSharer s WHERE s.id = ?1 AND s.siteId = ?2", id, authenticatedUser.getSiteId());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteByIds(List<Integer> ids) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        m_entityManager.flush();
        m_entityManager.createQuery("DELETE FROM ShareDeletedSharer s WHERE s.id IN (:ids)")
                .setParameter("ids", ids)
                .executeUpdate();
    }
}
