/*
 * Reads and prunes metric sync tokens, which share the content_sync_token table with other content
 * and are told apart by content_type. getSyncTokens pages through one site's metrics in ascending
 * id order and pairs each metric with its token, if it has one. deleteOrphanedSyncTokens removes
 * this site's metric-typed token rows whose metric no longer exists. Both queries pass the content
 * type through ContentTypeCasing.transform before binding it.
 */
package com.elverel.domain.content.metrics.jpa;

import com.vallalor.sites.SiteIdentifier;
import com.elverel.search.ContentTypeCasing;
import com.elverel.search.dao.IContentSyncTokenDao;
import com.elverel.search.jpa.ContentSyncTokenDaoJpa;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.persistence.Query;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import tableau.content.sync.IOriginal;

/**
 * Implementation of {@link IContentSyncTokenDao} for Metrics which
 * share the same table as ordinary content.
 */
@Component("metric-sync-token-dao")
public class MetricSyncTokenDaoJpa extends ContentSyncTokenDaoJpa {

	public MetricSyncTokenDaoJpa() {
		super("metric");
	}

	@Override
	public IContentSyncTokenDao.IPageOfOriginals getSyncTokens(final SiteIdentifier siteIdentifier, final long startAtId, final int limit) {
		
		// The content type test sits in the join condition, not in WHERE, so a metric with no
		// token row is kept with a null sync_token instead of being dropped.
		final Query query = m_entityManager.createNativeQuery(
				" SELECT c.id, w.sync_token  FROM metrics c " +
					" LEFT OUTER JOIN content_sync_token w " +
					" ON c.id = w.id AND w.content_type = :contentType "+
					" WHERE c.site_id = :siteId AND c.id >= :id " +
					" ORDER BY c.id");


		query.setParameter("id", startAtId);
		query.setParameter("contentType", ContentTypeCasing.transform(m_contentType));
		query.setParameter("siteId", siteIdentifier.getId());
		// One extra row is fetched as a look-ahead, and startAtId itself is included because the
		// filter is c.id >= :id. With limit 50, up to 51 rows return, and a 51st row means another
		// page exists.
		query.setMaxResults(limit + 1);

		// Map query results to IOriginals.
		final List<?> results = query.getResultList();
		Function<Object[], IOriginal> convertToOriginal = (valuesArray) -> {
			// The id column is cast to int and then widened, so the driver must return it as an
			// Integer; the token may be null when no token row matched.
			long syncId = (int) valuesArray[0];
			String syncToken = (String) valuesArray[1];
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
		};

		// hasNext is taken from the raw row count, before the look-ahead row is dropped. For
		// example, limit 50 with 51 rows gives true, and with 50 rows gives false.
		final boolean next = results.size() > limit;

		// limit(limit) drops the look-ahead row, so the page never holds more than limit items.
		final List<IOriginal> items = results.stream()
				.map(object -> (Object[]) object)
				.map(convertToOriginal)
				.limit(limit)
				.collect(Collectors.toList());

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
	 * Delete any rows which do not have a related Metric record.
	 */
	@Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
	public void deleteOrphanedSyncTokens(final SiteIdentifier siteIdentifier) {
		// The inner select finds orphans: rows of this content type and site whose id has no row
		// in metrics. It locks them with FOR UPDATE in (content_type, id) order, and the outer
		// DELETE ... USING joins back on both key columns.
		final Query query = m_entityManager.createNativeQuery("DELETE FROM content_sync_token cst USING "
				+ "(SELECT inner_cst.id, inner_cst.content_type FROM content_sync_token inner_cst "
				+ "WHERE inner_cst.content_type=:contentType AND inner_cst.site_id=:siteId AND NOT EXISTS "
				+ "(SELECT 1 FROM metrics WHERE id = inner_cst.id) AND site_id=:siteId "
				+ "ORDER BY inner_cst.content_type, inner_cst.id FOR UPDATE) orphans WHERE cst.id = orphans.id "
				+ "AND cst.content_type = orphans.content_type;");
		query.setParameter("contentType", ContentTypeCasing.transform(this.m_contentType));
		query.setParameter("siteId", siteIdentifier.getId());
		// Runs in the transaction set by @Transactional, so any exception rolls the delete back.
		query.executeUpdate();
	}
}
