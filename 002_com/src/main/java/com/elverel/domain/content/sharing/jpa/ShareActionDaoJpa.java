/*
 * Spring repository that runs native SQL over the share_actions, share_recipients and
 * share_contents tables, almost always filtered by a site id. Reads that take a collection return
 * an empty list before building any query when that collection is empty, so an empty list is never
 * bound to an IN clause. Queries pass an entity class so rows are mapped to ShareAction or
 * ShareContent; the rest return scalars. The two bulk writes flush and clear the persistence
 * context afterwards, because native updates bypass managed entities and would otherwise leave
 * stale ShareAction instances in memory.
 */
package com.elverel.domain.content.sharing.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.content.sharing.ShareContentRecipientType;
import com.elverel.domain.content.sharing.dao.IShareActionDao;
import com.elverel.domain.content.sharing.entity.ShareAction;
import com.elverel.domain.content.sharing.entity.ShareContent;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.Query;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@SuppressWarnings("unchecked")
public class ShareActionDaoJpa extends BaseDaoJpa<ShareAction> implements IShareActionDao  {
	
	protected ShareActionDaoJpa()
	{
		// Hands the entity class to the base DAO, which needs it to type its generic operations.
		super(ShareAction.class);
	}
	
	@Override
	@Transactional(readOnly=true, noRollbackFor=Exception.class)
	public List<ShareAction> findShareActionsSortedDesc(final IAuthenticatedUser authUser, final Collection<String> userFilteredShareContentTypes) {
		// An empty filter could never match, so the query is skipped.
		if(userFilteredShareContentTypes.isEmpty()) {
			return Collections.emptyList();
		}
		// EXISTS, not a join on share_contents, keeps one row per action even when several of its
		// contents match the allowed types. Only actions where the user is a USER-type recipient
		// on their own site qualify; newest action id first.
		Query q = m_entityManager.createNativeQuery(
				" SELECT sa.* " +
				" FROM share_recipients sr " +
				" INNER JOIN share_actions sa ON sr.share_action_id = sa.id " +
				" WHERE sr.site_id = :siteId AND sr.recipient_id = :recipientId AND sr.recipient_type = :recipientType " +
				" AND EXISTS (SELECT 1 FROM share_contents sc WHERE sc.share_action_id = sa.id " +
				"             AND sc.content_type IN :userFilteredContentTypes) " +
				" ORDER BY sa.id DESC ", ShareAction.class);
		
		q.setParameter("siteId", authUser.getSiteId());
		q.setParameter("recipientId", authUser.getUserId());
		q.setParameter("recipientType", ShareContentRecipientType.USER.getValue());
		q.setParameter("userFilteredContentTypes", userFilteredShareContentTypes);
		
		return q.getResultList();
	}

	@Override
	@Transactional(readOnly=true, noRollbackFor=Exception.class)
	public List<ShareContent> getShareContentByShareActionIDsSortedDesc(final IAuthenticatedUser authUser,
			final Collection<Integer> shareActionsIDs, final Collection<String> userFilteredShareContentTypes) {
		// Either empty collection makes the result empty, so both are checked before querying.
		if(shareActionsIDs.isEmpty() || userFilteredShareContentTypes.isEmpty()) {
			return Collections.emptyList();
		}
		// Rows are ordered only by action id, so contents of the same action come back in no fixed
		// order.
		Query q = m_entityManager.createNativeQuery(
				" SELECT sc.* " +
				" FROM share_contents sc " +
				" WHERE sc.site_id = :siteId AND sc.share_action_id IN :share_action_ids " +
				" AND sc.content_type IN :userFilteredContentTypes " +
				" ORDER BY sc.share_action_id DESC ", ShareContent.class);
		
		q.setParameter("siteId", authUser.getSiteId());
		q.setParameter("share_action_ids", shareActionsIDs);
		q.setParameter("userFilteredContentTypes", userFilteredShareContentTypes);
		
		return q.getResultList();
	}
	
	@Override
	@Transactional(readOnly=true, noRollbackFor=Exception.class)
	public List<ShareContent> findCVsByIDsCandidatesSortedByShareActionIdDesc(final IAuthenticatedUser authUser,
			final Collection<Integer> customizedViewsIDsCandidates) {
		if(customizedViewsIDsCandidates.isEmpty()) {
			return Collections.emptyList();
		}
		// The subquery limits contents to actions shared with this user as a USER recipient; only
		// rows typed 'customizedview' whose content id is among the candidates survive.
		Query q = m_entityManager.createNativeQuery(
				" SELECT sc.* " +
				" FROM share_contents sc " +
				" WHERE " +
				"       sc.site_id = :siteId " +
				"   AND sc.share_action_id IN " +
				"       (SELECT sa.id " +
				"        FROM share_recipients sr " +
				"        INNER JOIN share_actions sa ON sr.share_action_id = sa.id " +
				"        WHERE " +
				"        sr.site_id = :siteId AND sr.recipient_id = :recipientId AND sr.recipient_type = :recipientType) " +
				"   AND sc.content_id IN :customizedViewsIDsCandidates " +
				"   AND sc.content_type = 'customizedview' " +
				" ORDER BY sc.share_action_id DESC", ShareContent.class);
				
		q.setParameter("siteId", authUser.getSiteId());
		q.setParameter("recipientId", authUser.getUserId());
		q.setParameter("recipientType", ShareContentRecipientType.USER.getValue());
		q.setParameter("customizedViewsIDsCandidates", customizedViewsIDsCandidates);
		
		return q.getResultList();
	}

	@Override
	@Transactional(readOnly=true, noRollbackFor=Exception.class)
	public ShareContent getViewLatestSharedById(final IAuthenticatedUser authUser, final int viewId) {
		// Same recipient filter as the query above, but for one content typed 'view'; ordering by
		// action id descending with LIMIT 1 picks the most recent share of that view.
		Query q = m_entityManager.createNativeQuery(
				" SELECT sc.* " +
				" FROM share_contents sc " +
				" WHERE" +
				"      sc.site_id = :siteId" +
				"    AND sc.share_action_id IN" +
				"        (SELECT sa.id" +
				"         FROM share_recipients sr" +
				"         INNER JOIN share_actions sa ON sr.share_action_id = sa.id" +
				"         WHERE" +
				"        sr.site_id = :siteId AND sr.recipient_id = :recipientId AND sr.recipient_type = :recipientType)" +
				"    AND sc.content_id = :viewId" +
				"    AND sc.content_type = 'view' " +
				" ORDER BY sc.share_action_id DESC " +
				" LIMIT 1", ShareContent.class);
				
		q.setParameter("siteId", authUser.getSiteId());
		q.setParameter("recipientId", authUser.getUserId());
		q.setParameter("recipientType", ShareContentRecipientType.USER.getValue());
		q.setParameter("viewId", viewId);
		List<ShareContent> singleViewList = (List<ShareContent>) q.getResultList(); 
		// Null means the view was never shared with this user on this site.
		return singleViewList.size() > 0 ? singleViewList.get(0) : null;
	}

	@Override
	@Transactional(readOnly=true, noRollbackFor=Exception.class)
	public List<ShareAction> findShareActionByIDsSortedDESC(final Collection<Integer> shareActionIDs) {
		if(shareActionIDs.isEmpty()) {
			return Collections.emptyList();
		}
		final Query query = m_entityManager.createNativeQuery(
				" SELECT sa.* " +
				" FROM share_actions sa " +
				" WHERE sa.id IN :shareActionIDs " +
				" ORDER BY sa.id DESC ", ShareAction.class);
		
		query.setParameter("shareActionIDs", shareActionIDs);
		
		return query.getResultList();
	}

	@Override
	@Transactional(readOnly=true, noRollbackFor=Exception.class)
	public int findShareActionCountByExistingUserId(final IUser user) {
		// Rows already flagged as belonging to a deleted sharer are excluded, so only live shares
		// of this user are counted.
		final Query query = m_entityManager.createNativeQuery(
				" SELECT count(*) " +
				" FROM share_actions " +
				" WHERE sharer_id = :sharerId AND was_sharer_deleted = false AND site_id = :siteId");
		
		query.setParameter("sharerId", user.getId());
		query.setParameter("siteId", user.getSiteId());
		
		// The cast assumes the driver returns count(*) as BigInteger; intValue keeps only the low
		// 32 bits if the count exceeds int range.
		BigInteger result = (BigInteger) query.getSingleResult();
		return result.intValue();
	}

	@Override
	@Transactional
	public void setSharerIdOfDeletedSharer(final int oldSharerId, final int deletedSharerId, final int siteId) {
		// Moves the user's live actions to the deleted-sharer id and flags them; because the WHERE
		// requires was_sharer_deleted = false, repeating the call with the same ids changes
		// nothing.
		final Query query = m_entityManager.createNativeQuery(
				"UPDATE share_actions SET was_sharer_deleted = true, sharer_id = :newSharerId " +
				" WHERE sharer_id = :oldSharerId AND was_sharer_deleted = false AND site_id = :siteId");
		
		query.setParameter("newSharerId", deletedSharerId);
		query.setParameter("oldSharerId", oldSharerId);
		query.setParameter("siteId", siteId);
		
		query.executeUpdate();
		// Flush then clear so later reads in this transaction reload ShareAction rows instead of
		// using cached copies.
		m_entityManager.flush();
		m_entityManager.clear();
	}

	// Deleted sharers that appear only in the given share actions and in no other one
	@SuppressWarnings("unchecked")
	@Override
	@Transactional(readOnly=true, noRollbackFor=Exception.class)
	public List<Integer> findDeletedSharersSpecificForShareActions(final List<Integer> shareActionIds) {
		if (shareActionIds.isEmpty()) {
			return Collections.emptyList();
		}
		// EXCEPT removes any sharer who also owns a flagged action outside the list. Example:
		// flagged actions 1, 2 and 3 all have sharer 7; for ids [1, 2] the first part yields 7,
		// the second also yields 7 from action 3, so the result is empty.
		final Query query = m_entityManager.createNativeQuery(
				" SELECT DISTINCT sharer_id " +
				" FROM share_actions " +
				" WHERE was_sharer_deleted = true AND id IN (:shareActionIds)" +
				" EXCEPT (SELECT sharer_id FROM share_actions WHERE was_sharer_deleted = true AND id NOT IN (:shareActionIds))");
		
		query.setParameter("shareActionIds", shareActionIds);
		
		return query.getResultList();
	}
	
	@Transactional
	@Override
	public void deleteByIds(List<Integer> ids) {
		if (ids.isEmpty()) {
			return;
		}
		
		// Removes only share_actions rows; the clear afterwards detaches any loaded entities for
		// those ids.
		final Query query = m_entityManager.createNativeQuery(
				"DELETE FROM share_actions WHERE id IN :ids");
		query.setParameter("ids", ids);
		
		query.executeUpdate();
		m_entityManager.flush();
		m_entityManager.clear();
	}

	@Override
	@Transactional(readOnly = true, noRollbackFor = Exception.class)
	public Date getShareActionCreatedAt(final int shareActionId, final int siteId) {
		final Query q = m_entityManager.createNativeQuery(
				" SELECT created_at " +
				" FROM share_actions " +
				" WHERE id = :shareActionId AND site_id = :siteId ");
		
		q.setParameter("shareActionId", shareActionId);
		q.setParameter("siteId", siteId);
		
		List<Date> list = q.getResultList();
		
		// Null when no action has that id on the given site.
		return list.isEmpty() ? null : list.get(0);
	}
}
