/*
 * JPA repository for SheetExport rows, which hold rendered exports of views. The two lookups build
 * JPQL from the render options, add PDF page clauses when needed, and return only the most
 * recently verified match or null. Other queries pick rows for cleanup: rows not verified since a
 * given date, and duplicates of a newer identical export. Bulk deletes work by view, customized
 * view, user or id, and two readers list stored data ids, one of them in pages keyed by id. The
 * delete methods declare no transaction, so callers must supply one for executeUpdate.
 */
package com.elverel.domain.vizexport.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.vizexport.SheetExportType;
import com.elverel.domain.vizexport.SheetImageOptions;
import com.elverel.domain.vizexport.SheetPdfOptions;
import com.elverel.domain.vizexport.dao.ISheetExportDao;
import com.elverel.domain.vizexport.entity.SheetExport;
import com.elverel.sos.core.SosSiteContext;
import com.elverel.sos.interfaces.SosItemIdentifier;

import java.util.Date;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class SheetExportDaoJpa extends
		BaseDaoJpa<SheetExport> implements ISheetExportDao
{
	public SheetExportDaoJpa()
	{
		super(SheetExport.class);
	}

	/**
	 * Gets image for specific view
	 */
	@Override
	@Transactional(readOnly = true, noRollbackFor = Exception.class)
	public SheetExport getViewGeneratedSheetForUser(
			SheetImageOptions options, IView view, int userId, SheetExportType fileType)
	{
        // Matches rows with the same size, pixel ratio, view, language, locale and show-commands
        // hash. A row matches if it was generated for this user or shared (null
        // generatedAsUserId). The customizedViewId IS NULL clause limits the search to exports of
        // the plain view.
        StringBuilder selectQueryStr = new StringBuilder("SELECT se FROM SheetExport se ")
                .append("WHERE se.width = :width AND ")
                .append("se.height = :height AND ")
                .append("se.pixelRatio = :pixelRatio AND ")
                .append("se.viewId = :viewId AND ")
                .append("(se.generatedAsUserId = :generatedAsUserId OR se.generatedAsUserId IS NULL) AND ")
                .append("se.languageId = :languageId AND ")
                .append("se.localeId = :localeId AND ")
                .append("se.customizedViewId IS NULL AND ")
                .append("se.showCommandsQueryStr = :showCommandsQueryStr AND ");
        
        // The PDF clauses are added only when the type is PDF and the options really are
        // SheetPdfOptions. The binding step at the later check must use the same condition,
        // because JPA rejects a parameter name that is not in the query and fails on one left
        // unbound.
        if ((fileType == SheetExportType.PDF) && (options instanceof SheetPdfOptions))
        {
            // PDF
            selectQueryStr.append("se.pageSizeOption = :pageSizeOption AND ");
            selectQueryStr.append("se.pageOrientation = :pageOrientation AND ");
        }

        // The file type is matched on its enum ordinal, bound below, so reordering SheetExportType
        // constants would change which stored rows match.
        selectQueryStr.append("se.fileType = :fileType ");

		// Most recently verified export first
		selectQueryStr.append("ORDER BY se.freshnessVerifiedAt DESC");
		
		TypedQuery<SheetExport> query = m_entityManager.createQuery(selectQueryStr.toString(), SheetExport.class);
		
		query.setParameter("width", options.width);
		query.setParameter("height", options.height);
		query.setParameter("pixelRatio", options.pixelRatio);
		query.setParameter("viewId", view.getId());
		query.setParameter("generatedAsUserId", userId);
		query.setParameter("languageId", options.language);
		// The locale is compared by its toString form, such as "en_US".
		query.setParameter("localeId", options.locale.toString());
		query.setParameter("showCommandsQueryStr", options.getShowCommandsHashString());
		query.setParameter("fileType", fileType.ordinal());
		
        if ((fileType == SheetExportType.PDF) && (options instanceof SheetPdfOptions))
        {
            // PDF
            query.setParameter("pageSizeOption", ((SheetPdfOptions)options).pageSizeOrdinal);
            query.setParameter("pageOrientation", ((SheetPdfOptions)options).pageOrientationOrdinal);
        }

		// Only the first row in freshnessVerifiedAt DESC order is kept. If both a user-specific
		// row and a shared row match, the one verified later is returned.
		query.setMaxResults(1);
		
		List<SheetExport> generatedSheets = query.getResultList();
		// No match gives null, not an exception.
		return (generatedSheets.size() == 0) ? null : generatedSheets.get(0);
	}

	/**
	 * Gets image for specific customized view
	 */
	@Override
	@Transactional(readOnly = true, noRollbackFor = Exception.class)
    public SheetExport getCustomizedViewGeneratedSheetForUser(
			SheetImageOptions options, int customizedViewId, int viewId, int userId, SheetExportType fileType)
	{
        // This query is the same as the view lookup, except that it requires the exact
        // customizedViewId, so exports of the plain view are never returned.
        StringBuilder selectQueryStr = new StringBuilder("SELECT se FROM SheetExport se ")
                .append("WHERE se.width = :width AND ")
                .append("se.height = :height AND ")
                .append("se.pixelRatio = :pixelRatio AND ")
                .append("se.viewId = :viewId AND ")
                .append("(se.generatedAsUserId = :generatedAsUserId OR se.generatedAsUserId IS NULL) AND ")
                .append("se.languageId = :languageId AND ")
                .append("se.localeId = :localeId AND ")
                .append("se.customizedViewId = :customizedViewId AND ")
                .append("se.showCommandsQueryStr = :showCommandsQueryStr AND ");
        
        if ((fileType == SheetExportType.PDF) && (options instanceof SheetPdfOptions))
        {
            // PDF
            selectQueryStr.append("se.pageSizeOption = :pageSizeOption AND ");
            selectQueryStr.append("se.pageOrientation = :pageOrientation AND ");
        }

        selectQueryStr.append("se.fileType = :fileType ");

		// Most recently verified export first
		selectQueryStr.append("ORDER BY se.freshnessVerifiedAt DESC");
		
		TypedQuery<SheetExport> query = m_entityManager.createQuery(selectQueryStr.toString(), SheetExport.class);
		
		query.setParameter("width", options.width);
		query.setParameter("height", options.height);
		query.setParameter("pixelRatio", options.pixelRatio);
		query.setParameter("viewId", viewId);
		query.setParameter("generatedAsUserId", userId);
		query.setParameter("languageId", options.language);
		query.setParameter("localeId", options.locale.toString());
		query.setParameter("customizedViewId", customizedViewId);
		query.setParameter("showCommandsQueryStr", options.getShowCommandsHashString());
		query.setParameter("fileType", fileType.ordinal());
		
        if ((fileType == SheetExportType.PDF) && (options instanceof SheetPdfOptions))
        {
            // PDF
            query.setParameter("pageSizeOption", ((SheetPdfOptions)options).pageSizeOrdinal);
            query.setParameter("pageOrientation", ((SheetPdfOptions)options).pageOrientationOrdinal);
        }

		query.setMaxResults(1);
		
		List<SheetExport> generatedSheets = query.getResultList();
		return (generatedSheets.size() == 0) ? null : generatedSheets.get(0);
	}

	/**
	 * Gets old sheet image
	 *
	 * @param olderThan
	 *            only include images older than this
	 */
	@Override
	@Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<SheetExport> getOldSheetImages(Date olderThan, int maxItems)
	{
		// The comparison is strict, so a row verified exactly at olderThan is kept. There is no
		// ORDER BY, so the database decides which stale rows fill the maxItems limit.
		TypedQuery<SheetExport> query = m_entityManager.createQuery(
				"SELECT se FROM SheetExport se " +
				"WHERE se.freshnessVerifiedAt < :olderThan ",
				SheetExport.class);

		query.setParameter("olderThan", olderThan);

		query.setMaxResults(maxItems);
		
		return query.getResultList();
	}

	/**
	 * Gets duplicate sheet image
	 */
	@Override
	@Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<SheetExport> getOldDuplicateSheetImages(int maxItems)
	{
        // Within each group of identical exports the most recently verified row is kept (rn = 1);
        // all other rows of the group are returned as duplicates.
		StringBuilder selectQueryStr = new StringBuilder("WITH duplicate_sheet_images AS ")
			.append("(")
			.append(" SELECT *, ROW_NUMBER() OVER ")
				.append("    (PARTITION BY width,height,pixel_ratio,view_id,language_id,locale_id, ")
				.append("     customized_view_id,generated_as_user_id,cropped_height,cropped_width, ")
				.append("     show_commands_query_str, file_type, page_orientation, page_size_option, site_id ")
				.append("        ORDER BY freshness_verified_at DESC) ")
				.append(" AS rn FROM sheet_images ")
			.append(") ")
			.append("SELECT id,width,height,pixel_ratio,view_id,language_id,locale_id,")
					.append("       customized_view_id,generated_as_user_id,data_storage_id,")
					.append("       generated_at,freshness_verified_at,cropped_height,cropped_width,data_id, ")
					.append("       show_commands_query_str, file_type, page_orientation, page_size_option, site_id ")
			.append("FROM duplicate_sheet_images ")
			.append("WHERE rn <> 1");
						    
		// This native SQL reads the sheet_images table directly and maps the rows back to
		// SheetExport, so the selected column list must cover the entity's mapped columns. The
		// partition also includes cropped sizes and site_id, which the lookups do not filter on.
		// For example, three rows identical on every partition column and verified at t1 < t2 < t3
		// get rn 1, 2 and 3 in order t3, t2, t1, so the rows at t2 and t1 are returned.
		Query query = m_entityManager.createNativeQuery(selectQueryStr.toString(), SheetExport.class);
		query.setMaxResults(maxItems);

		return query.getResultList();
	}

	/**
	 * Delete sheet images for the views in the list
	 */
	@Override
	public void deleteAllByViewIds(List<Integer> viewIds)
	{
		// An empty list returns at once and no DELETE is issued.
		if (viewIds.isEmpty())
			return;

		// The bulk JPQL DELETE bypasses the persistence context, so pending changes are flushed
		// first to reach the database before the statement runs. Entities already loaded stay in
		// memory after their rows are gone.
		m_entityManager.flush();
		Query query = m_entityManager.createQuery(
				"DELETE from SheetExport se WHERE se.viewId in :ids");

		query.setParameter("ids", viewIds);

		query.executeUpdate();
	}

	/**
	 * Delete a list of sheet images
	 */
	@Override
	public void deleteAllByIds(List<Integer> ids)
	{
		if (ids.isEmpty())
			return;

		m_entityManager.flush();
		// The ids here are SheetExport primary keys, not view ids.
		Query query = m_entityManager.createQuery(
				"DELETE from SheetExport se WHERE se.id in :ids");
		
		query.setParameter("ids", ids);

		query.executeUpdate();
	}

	/**
	 * Delete all sheet images generated by a user.
	 */
	@Override
	public void deleteByUserId(Integer userId)
	{
		// No flush is done before this bulk delete. Rows with a null generatedAsUserId (shared
		// exports) do not match the equality test.
		Query query = m_entityManager.createQuery(
				"DELETE from SheetExport se WHERE se.generatedAsUserId = :user_id");
		query.setParameter("user_id", userId);

		query.executeUpdate();
	}

	@Override
	public void deleteByView(int viewId)
	{
		// This runs the same flush and bulk delete as deleteAllByViewIds, for a single view id.
		m_entityManager.flush();
		Query query = m_entityManager.createQuery(
				"DELETE from SheetExport se WHERE se.viewId = :viewId");
		
		query.setParameter("viewId", viewId);

		query.executeUpdate();
	}

	@Override
	public void deleteByCustomizedView(int customizedViewId)
	{
		m_entityManager.flush();
		// This removes only exports of the given customized view. Plain-view exports of the parent
		// view have a null customizedViewId and stay.
		Query query = m_entityManager.createQuery(
				"DELETE from SheetExport se WHERE se.customizedViewId = :customizedViewId");
		
		query.setParameter("customizedViewId", customizedViewId);

		query.executeUpdate();
	}

	/**
	 * Gets all the dataIds for sheet exports
	 */
	@Override
	@Transactional(readOnly = true, noRollbackFor = Exception.class)
	public List<String> getAllDataIds()
	{
		// Rows without a dataId are skipped. The result is not limited, so every matching row is
		// loaded at once.
		TypedQuery<String> query = m_entityManager.createQuery("SELECT se.dataId FROM SheetExport se WHERE se.dataId IS NOT NULL", String.class);
		return query.getResultList();
	}

	/**
	 * Gets a paged list of all the dataIds for sheet exports with an id greater than startIndex,
	 * keyed by sheet export id, each with its SosItemIdentifier and SosSiteContext.
	 */
	@Override
	@Transactional(readOnly = true, noRollbackFor = Exception.class)
	public SortedMap<Comparable, SosItemIdentifier> getAllDataIdsPagedWithSosItemIdentifierInfo(int startIndex, int maxItems)
	{
		// Keyset paging: rows with id greater than startIndex, in id order, up to maxItems. For
		// example, with ids 5, 9 and 12, startIndex 0 and maxItems 2, keys 5 and 9 are returned,
		// and the next page is asked for with startIndex 9.
		String query = "SELECT se.dataId, se.siteId, se.id FROM SheetExport se WHERE se.dataId IS NOT NULL AND se.id > :startId ORDER BY se.id";
		TypedQuery<Object[]> typedQuery = m_entityManager.createQuery(query, Object[].class);
		typedQuery.setParameter("startId", startIndex);

		typedQuery.setMaxResults(maxItems);
		List<Object[]> resultList = typedQuery.getResultList();

		SortedMap<Comparable, SosItemIdentifier> itemMap = new TreeMap<>();
		for (Object[] result : resultList)
		{
			// Array positions follow the SELECT order: 0 is dataId, 1 is siteId and 2 is id. The
			// TreeMap keeps the entries sorted by id, so its last key is the next startIndex.
			itemMap.put((Integer)result[2], new SosItemIdentifier(new SosSiteContext((Integer)result[1]), (String)result[0]));
		}
		
		return itemMap;
	}
}
