package com.elverel.domain.content.sharing.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.content.sharing.ShareContentRecipientType;
import com.elverel.domain.content.sharing.dao.IShareRecipientDao;
import com.elverel.domain.content.sharing.entity.ShareRecipient;
import com.elverel.domain.user.IUser;

import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Data access for the recipients of share actions (table share_recipients). The user methods
 * concern the rows that name the user directly (recipient type USER) on the user's site.
 */
@Repository
public class ShareRecipientDaoJpa extends BaseDaoJpa<ShareRecipient> implements IShareRecipientDao {

    protected ShareRecipientDaoJpa() {
        super(ShareRecipient.class);
    }

    /** Deletes the user's recipient rows. */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteByRecipientId(IUser existingUser) {
        m_entityManager.flush();
        m_entityManager.createQuery("DELETE FROM ShareRecipient r WHERE r.recipientId = :recipientId AND r.siteId = :siteId"
                        + " AND r.recipientType = :recipientType")
                .setParameter("recipientId", existingUser.getId())
                .setParameter("siteId", existingUser.getSiteId())
                .setParameter("recipientType", ShareContentRecipientType.USER)
                .executeUpdate();
    }

    /**
     * Ids of the share actions the user is the only recipient of: they have no recipients left
     * once the user's rows go.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<Integer> findShareActionsSpecificToUser(IUser existingUser) {
        return m_entityManager.createQuery(
                "SELECT DISTINCT r.shareActionId FROM ShareRecipient r WHERE r.recipientId = :recipientId AND r.siteId = :siteId"
                        + " AND r.recipientType = :recipientType AND NOT EXISTS (SELECT o.id FROM ShareRecipient o"
                        + " WHERE o.shareActionId = r.shareActionId AND (o.recipientId <> r.recipientId OR o.recipientType <> r.recipientType))"
                        + " ORDER BY r.shareActionId", Integer.class)
                .setParameter("recipientId", existingUser.getId())
                .setParameter("siteId", existingUser.getSiteId())
                .setParameter("recipientType", ShareContentRecipientType.USER)
                .getResultList();
    }
}
