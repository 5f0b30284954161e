/*
 * Reads and prunes sync tokens for a content type whose items live in their own table, while the
 * tokens sit in the shared content_sync_token table, matched on item id and content type. The type
 * name and item table come from the constructor, so one class serves flows and, through its
 * subclass, flow drafts. getSyncTokens pages a site's items in id order with their tokens;
 * deleteOrphanedSyncTokens removes the site's token rows whose item is gone.
 */
package com.elverel.domain.content.flows.search.jpa;

import com.vallalor.sites.SiteIdentifier;
import com.elverel.search.ContentTypeCasing;
import com.elverel.search.dao.IContentSyncTokenDao;
import com.elverel.search.jpa.ContentSyncTokenDaoJpa;

import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.Query;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import tableau.content.sync.IOriginal;

/**
 * Implementation of {@link IContentSyncTokenDao} for flows (and, through {@link FlowDraftSyncTokenDaoJpa}, flow drafts), whose
 * tokens share the table of ordinary content.
 */
@Component("flow-sync-token-dao")
public class FlowSyncTokenDaoJpa extends ContentSyncTokenDaoJpa {

	/**
	 * Item table name, written into both native queries as text rather than bound as a parameter;
	 * it is flows here and flow_drafts in FlowDraftSyncTokenDaoJpa.
	 */
	private final String m_table;

	public FlowSyncTokenDaoJpa() {
		this("flow", "flows");
	}

	/**
	 * For subclasses that reuse both queries with another content type and item table; the content
	 * type goes to the superclass.
	 */
	protected FlowSyncTokenDaoJpa(final String contentType, final String table) {
		super(contentType);
		m_table = table;
	}

	@Override
	public IContentSyncTokenDao.IPageOfOriginals getSyncTokens(final SiteIdentifier siteIdentifier, final long startAtId, final int limit) {
		// Items without a token row come back with a null sync token; one row more than the page tells of a next page.
		final Query query = m_entityManager.createNativeQuery(" SELECT c.id, w.sync_token FROM " + m_table + " c "
				+ " LEFT OUTER JOIN content_sync_token w ON c.id = w.id AND w.content_type = :contentType "
				+ " WHERE c.site_id = :siteId AND c.id >= :id ORDER BY c.id");
		query.setParameter("id", startAtId);
		query.setParameter("contentType", ContentTypeCasing.transform(m_contentType));
		query.setParameter("siteId", siteIdentifier.getId());
		// Example: limit 2 with item ids 10, 12 and 15 from startAtId 10 fetches all three rows,
		// so hasNext is true and the page holds 10 and 12; the bound is inclusive, so a call from
		// 15 starts with 15.
		query.setMaxResults(limit + 1);
		final List<?> results = query.getResultList();
		final boolean next = results.size() > limit;
		final List<IOriginal> items = results.stream().map(object -> (Object[]) object).map(values -> {
			// The id is expected as an Integer here; the cast unboxes it before it is widened to
			// long.
			final long syncId = (int) values[0];
			final String syncToken = (String) values[1];
			return new IOriginal() {
				@Override
				public long getSyncId() {
					return syncId;
				}
				@Override
				public String getSyncToken() {
					return syncToken;
				}
			};
		}).limit(limit).collect(Collectors.toList());
		return new IContentSyncTokenDao.IPageOfOriginals() {
			@Override
			public boolean hasNext() {
				return next;
			}

			@Override
			public List<IOriginal> getItems() {
				return items;
			}
		};
	}

	/**
	 * Delete the site's token rows of this type whose item no longer exists.
	 */
	@Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
	public void deleteOrphanedSyncTokens(final SiteIdentifier siteIdentifier) {
		// The subquery picks and row-locks, in content type and id order, this site's token rows
		// of this type that have no item row, and the outer DELETE ... USING removes the token
		// rows matching those id and type pairs.
		final Query query = m_entityManager.createNativeQuery("DELETE FROM content_sync_token cst USING "
				+ "(SELECT inner_cst.id, inner_cst.content_type FROM content_sync_token inner_cst "
				+ "WHERE inner_cst.content_type=:contentType AND inner_cst.site_id=:siteId AND NOT EXISTS "
				+ "(SELECT 1 FROM " + m_table + " WHERE id = inner_cst.id) AND site_id=:siteId "
				+ "ORDER BY inner_cst.content_type, inner_cst.id FOR UPDATE) orphans WHERE cst.id = orphans.id "
				+ "AND cst.content_type = orphans.content_type;");
		// Token rows are matched on the content type as transformed by ContentTypeCasing, the same
		// form getSyncTokens binds.
		query.setParameter("contentType", ContentTypeCasing.transform(this.m_contentType));
		query.setParameter("siteId", siteIdentifier.getId());
		query.executeUpdate();
	}
}
