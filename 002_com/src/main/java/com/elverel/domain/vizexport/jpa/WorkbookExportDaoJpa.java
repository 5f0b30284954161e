/*
 * Reads and deletes stored workbook export records through JPA. The PDF and PowerPoint lookups
 * wrap their arguments in an options object and hand off to getWorkbookGeneratedForUser, which
 * builds its JPQL clause by clause and binds parameters under the same conditions. Cleanup takes
 * two steps: callers find stale or superseded rows with getOldWorkbookExports or
 * getOldDuplicateWorkbookExports, then pass their ids to deleteAllByIds. Data ids are read either
 * all at once or in pages ordered by row id.
 */
package com.elverel.domain.vizexport.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.vizexport.WorkbookExportOptions;
import com.elverel.domain.vizexport.WorkbookPdfOptions;
import com.elverel.domain.vizexport.dao.IWorkbookExportDao;
import com.elverel.domain.vizexport.entity.WorkbookExport;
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
public class WorkbookExportDaoJpa extends BaseDaoJpa<WorkbookExport> implements IWorkbookExportDao {

	public WorkbookExportDaoJpa() {
		super(WorkbookExport.class);
	}

	@Override
	public WorkbookExport getWorkbookGeneratedPdfForUser(int userId, Integer workbookId,
															  String pageSize, String pageLayout, 
															  String localeCode, String languageCode, 
															  boolean getUserSpecificOnly, String customizedViews) {
		WorkbookPdfOptions pdfOptions = new WorkbookPdfOptions(languageCode, localeCode, 
																	   	   	   	pageSize, pageLayout, customizedViews);
		return getWorkbookGeneratedForUser(userId, workbookId, pdfOptions, getUserSpecificOnly);
	}
	
	@Override
	public WorkbookExport getWorkbookGeneratedPowerpointForUser(int userId, Integer workbookId,
																	 String localeCode, String languageCode, 
																	 boolean getUserSpecificOnly) {
		// The file type is fixed to PPTX here, so the page size and orientation filters in the
		// shared lookup never apply to this path.
		WorkbookExportOptions exportOptions = new WorkbookExportOptions(
				languageCode, localeCode, WorkbookExportOptions.FileType.PPTX);
		return getWorkbookGeneratedForUser(userId, workbookId, exportOptions, getUserSpecificOnly);
	}
	
	@Override
	@Transactional(readOnly=true, noRollbackFor = Exception.class)
	public WorkbookExport getWorkbookGeneratedForUser(int userId, Integer workbookId,
														   WorkbookExportOptions exportOptions, 
														   boolean getUserSpecificOnly) {
		StringBuilder selectQueryStr = new StringBuilder()
				.append("SELECT we FROM WorkbookExport we ")
				.append("WHERE we.workbookId = :workbookId AND ");
		// When not limited to the user, rows whose generatedAsUserId is null also match, meaning
		// exports not tied to any user.
		if (getUserSpecificOnly) {
			selectQueryStr.append("(we.generatedAsUserId = :generatedAsUserId) AND ");
		} else {
			selectQueryStr.append("(we.generatedAsUserId = :generatedAsUserId OR we.generatedAsUserId IS NULL) AND ");
		}
		selectQueryStr
				.append("we.languageId = :languageId AND ")
				.append("we.localeId = :localeId AND ")
				.append("we.fileType = :fileType ");
		
		// Both checks must hold. A plain WorkbookExportOptions with fileType PDF skips the page
		// filters and matches any page size or orientation.
		if (exportOptions.fileType == WorkbookExportOptions.FileType.PDF && exportOptions instanceof WorkbookPdfOptions) {
			selectQueryStr
				.append("AND we.pageSizeOption = :pageSizeOption ")
				.append("AND we.pageOrientation = :pageOrientation ");
		}

		// JPQL equality against null never matches, so a null value needs IS NULL and binds no
		// parameter.
		if (exportOptions.customizedViews != null) {
			selectQueryStr
				.append("AND we.customizedViews = :customizedViews ");
		} else {
			selectQueryStr
				.append("AND we.customizedViews IS NULL ");
		}

		selectQueryStr.append("ORDER BY we.freshnessVerifiedAt DESC");
		
		TypedQuery<WorkbookExport> query = m_entityManager.createQuery(
				selectQueryStr.toString(), WorkbookExport.class);

		query.setParameter("workbookId", workbookId);
		query.setParameter("generatedAsUserId", userId);
		query.setParameter("languageId", exportOptions.languageCode);
		query.setParameter("localeId", exportOptions.localeCode);
		query.setParameter("fileType", exportOptions.fileType);

		// These conditions must mirror the string-building branches above. A named parameter that
		// appears in the query but is never bound, or that is bound but absent from the query,
		// makes the query fail.
		if (exportOptions.fileType == WorkbookExportOptions.FileType.PDF && exportOptions instanceof WorkbookPdfOptions) {
			query.setParameter("pageSizeOption", ((WorkbookPdfOptions) exportOptions).pageSize);
			query.setParameter("pageOrientation", ((WorkbookPdfOptions) exportOptions).pageLayout);
		}

		if (exportOptions.customizedViews != null) {
			query.setParameter("customizedViews", exportOptions.customizedViews);
		}
		
		// Combined with the DESC ordering, this returns only the most recently verified match, or
		// null when nothing matches.
		query.setMaxResults(1);
		
		List<WorkbookExport> generatedPdfs = query.getResultList();
		
		return (generatedPdfs.size() == 0)? null : generatedPdfs.get(0);		
	}
	
	@Override
	@Transactional(readOnly=true, noRollbackFor = Exception.class)
	public List<WorkbookExport> getOldWorkbookExports(Date olderThan, int maxItems) {
		// The query has no ORDER BY, so when more than maxItems rows are old, which of them come
		// back is not defined.
		TypedQuery<WorkbookExport> query = 
				m_entityManager.createQuery("SELECT we FROM WorkbookExport we " +
		        						    "WHERE we.freshnessVerifiedAt < :olderThan ", 
										    WorkbookExport.class);
		
		query.setParameter("olderThan", olderThan);
		query.setMaxResults(maxItems);
		
		return query.getResultList();
	}
	
	@Override
	@Transactional(readOnly=true, noRollbackFor = Exception.class)
	public List<WorkbookExport> getOldDuplicateWorkbookExports(int maxItems) {
		// Native SQL is used here for the ROW_NUMBER window function. Rows are grouped by every
		// option column, and the newest row in each group gets rn 1. For example, three rows with
		// identical options verified at t3 > t2 > t1 get rn 1, 2 and 3, and the rows at t2 and t1
		// are returned. The selected columns must line up with the WorkbookExport mapping, because
		// results are mapped onto that entity.
		StringBuilder selectQueryStr = new StringBuilder()
				.append("WITH duplicate_workbook_exports AS ")
				.append("(")
				.append(" SELECT *, ROW_NUMBER() OVER ")
				.append("    (PARTITION BY workbook_id,language_id,locale_id, ")
				.append("     generated_as_user_id,page_size_option,page_orientation, ")
				.append("     show_commands_query_str,file_type,customized_views,site_id ")
				.append("        ORDER BY freshness_verified_at DESC) ")
				.append(" AS rn FROM workbook_exports ")
				.append(") ")
				.append("SELECT id,workbook_id,language_id,locale_id,")
				.append("       generated_as_user_id,page_size_option,page_orientation,data_storage_id,")
				.append("       generated_at,freshness_verified_at,data_id, ")
				.append("       show_commands_query_str,file_type,customized_views,site_id ")
				.append("FROM duplicate_workbook_exports ")
				.append("WHERE rn <> 1");
		
		Query query = m_entityManager.createNativeQuery(selectQueryStr.toString(), WorkbookExport.class);
		
		query.setMaxResults(maxItems);
		
		return query.getResultList();
	}
	
	@Override
	public void deleteAllByIds(List<Integer> ids) {
		// Returning early keeps an empty IN list from ever reaching the database.
		if (ids.isEmpty()) {
			return;
		}	 
		
		// flush pending changes before the bulk delete
		m_entityManager.flush(); 
		
		// A bulk JPQL delete skips the persistence context and entity callbacks, so instances
		// already loaded stay managed. executeUpdate needs an active transaction, and this method
		// does not start one itself.
		String selectQueryStr = "DELETE from WorkbookExport we WHERE we.id in :ids";
		Query query = m_entityManager.createQuery(selectQueryStr);
		query.setParameter("ids", ids);
		query.executeUpdate();
	}
	
	@Override
	public void deleteByUserId(Integer userId) {
		// This removes every export generated as this user. Rows with a null generatedAsUserId are
		// left alone.
		String selectQueryStr = "DELETE from WorkbookExport we WHERE we.generatedAsUserId = :user_id";
		Query query = m_entityManager.createQuery(selectQueryStr);
		query.setParameter("user_id", userId);
		query.executeUpdate();
	}

	@Override
	@Transactional(readOnly=true, noRollbackFor = Exception.class)
	public List<String> getAllDataIds() {
		String query = "SELECT we.dataId FROM WorkbookExport we WHERE we.dataId IS NOT NULL";
		TypedQuery<String> typedQuery = m_entityManager.createQuery(query, String.class);
		
		return typedQuery.getResultList();
	}

	@Override
	@Transactional(readOnly=true, noRollbackFor = Exception.class)
	public SortedMap<Comparable, SosItemIdentifier> getAllDataIdsPagedWithSosItemIdentifierInfo(int startIndex, int maxItems) {
		// startIndex is compared against row ids, not used as an offset. For example, startIndex 0
		// and maxItems 100 return up to 100 rows with the lowest ids above 0, and the largest id
		// returned is the startIndex for the next page.
		String query = "SELECT we.dataId, we.siteId, we.id FROM WorkbookExport we " +
					   "WHERE we.dataId IS NOT NULL " +
					   "AND we.id > :startId " +
					   "ORDER BY we.id";
		TypedQuery<Object[]> typedQuery = m_entityManager.createQuery(query, Object[].class);	
		typedQuery.setParameter("startId", startIndex);
		typedQuery.setMaxResults(maxItems);
		
		List<Object[]> resultList = typedQuery.getResultList();
		
		SortedMap<Comparable, SosItemIdentifier> itemMap = new TreeMap<Comparable, SosItemIdentifier>();
		for (Object[] result : resultList) {
			// Indexes follow the SELECT order: 0 is dataId, 1 is siteId, 2 is id. Keying on id
			// makes the TreeMap iterate in ascending id order, so lastKey gives the next page's
			// start.
			itemMap.put((Integer) result[2], new SosItemIdentifier(new SosSiteContext((Integer) result[1]), (String) result[0]));
		}
		
		return itemMap;
	}
}
