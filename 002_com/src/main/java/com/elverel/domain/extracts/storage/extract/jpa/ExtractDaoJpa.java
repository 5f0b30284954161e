/*
 * Reads and updates the extracts table through JPQL and native SQL, mostly to sort extracts into
 * linked ones and orphans. An extract counts as linked when it has a workbook id, a datasource id,
 * an extract session, or a resource_usage row of the Extract resource type; the orphan queries
 * require all four tests to fail. checkIfExtractGuidsStillInUse tests only three of these links
 * and ignores sessions. Read methods run in read-only transactions, while deleteIfOrphan, the two
 * connection-breaking methods, setLocalWorkMemMB and cleanupBackupExtracts carry no @Transactional
 * of their own.
 */
package com.elverel.domain.extracts.storage.extract.jpa;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.extracts.storage.extract.dao.IExtractDao;
import com.elverel.domain.extracts.storage.extract.entity.ExtractEntity;
import com.elverel.resource.usage.ResourceType;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class ExtractDaoJpa extends BaseDaoJpa<ExtractEntity> implements IExtractDao
{
	/**
	 * The unlinked CTE holds every extract that fails all four link tests, and is_old flags those
	 * updated before ?1. The outer select returns descriptors of old unlinked rows that also
	 * appear on a linked row. For example, if descriptor D is on row 1 (old, unlinked) and on row
	 * 2 (has a workbook), D is returned; if D is only on row 1, it is not.
	 */
	static String s_getExtractDescriptorsSharedWithOrphansQuery =
		" WITH unlinked AS (" +
		"  SELECT id, descriptor, " +
		" CASE WHEN (updated_at < ?1) THEN true ELSE false END AS is_old " +
		" FROM extracts " +
		" WHERE (workbook_id IS NULL) " +
		" AND (datasource_id IS NULL) " +
		" AND NOT EXISTS (SELECT 1 FROM extract_sessions WHERE extract_id = extracts.id) " +
		" AND NOT EXISTS (SELECT 1 FROM resource_usage " +
		" WHERE resource_type = ?2 AND resource_id = extracts.id) " +
		") " +
		" SELECT DISTINCT descriptor FROM extracts WHERE descriptor IN (SELECT descriptor FROM unlinked WHERE is_old = true) " +
		" AND NOT EXISTS (SELECT 1 FROM unlinked WHERE unlinked.id = extracts.id) ";
		
	/**
	 * No DISTINCT, so a descriptor repeats once per linked row, and null descriptors are not
	 * filtered out.
	 */
	static String s_getAllNonOrphansQuery =
		"SELECT e.descriptor FROM extracts e " +
		" WHERE e.workbook_id IS NOT NULL " +
		" OR e.datasource_id IS NOT NULL " +
		" OR EXISTS (SELECT 1 FROM extract_sessions es WHERE es.extract_id = e.id) " +
		" OR EXISTS (SELECT 1 FROM resource_usage re WHERE re.resource_type = ?1 AND re.resource_id = e.id) ";
		
	/**
	 * Keyset paging: ORDER BY id makes the last row of a page carry the highest id, so that id can
	 * be passed back as startId. Null descriptors are excluded here, unlike the unpaged query.
	 */
	static String s_getAllNonOrphansPagedWithSiteInfoQuery = "SELECT e.descriptor, e.site_id, e.id FROM extracts e WHERE e.id > :startId and e.descriptor IS NOT NULL " +
	" AND (e.workbook_id IS NOT NULL " +
	" OR e.datasource_id IS NOT NULL " +
	" OR EXISTS (SELECT 1 FROM extract_sessions es WHERE es.extract_id = e.id) " +
	" OR EXISTS (SELECT 1 FROM resource_usage re WHERE re.resource_type = :resourceType AND re.resource_id = e.id)) " +
	"ORDER BY e.id";
	
	/**
	 * The date test is a strict greater-than, so a row updated exactly at ?1 is left out.
	 */
	static String s_getRecentNonOrphansQuery =
		"SELECT e.descriptor FROM extracts e " +
		" WHERE e.updated_at >?1 " +
		" AND (e.workbook_id IS NOT NULL " +
		" OR e.datasource_id IS NOT NULL " +
		" OR EXISTS (SELECT 1 FROM extract_sessions es WHERE es.extract_id = e.id) " +
        " OR EXISTS (SELECT 1 FROM resource_usage re WHERE re.resource_type = ?2 AND re.resource_id = e.id)) ";

	public ExtractDaoJpa()
	{
		super(ExtractEntity.class);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Transactional(readOnly = true, noRollbackFor = Exception.class)
	@Override
	public Collection<String> checkIfExtractGuidsStillInUse(Collection<String> guidsToCheck)
	{
		// A null collection throws NullPointerException; an empty one returns a new empty list
		// without running a query.
		Preconditions.checkNotNull(guidsToCheck);
		if (guidsToCheck.isEmpty()) {
			return Lists.newLinkedList();
		}
		// Returns the subset of the given descriptors that still has a workbook, datasource or
		// resource-usage link. A descriptor is listed once per matching row.
		final TypedQuery<String> query = m_entityManager.createQuery(
		"SELECT e.descriptor FROM ExtractEntity e " +
			" WHERE e.descriptor IN (?1) " +
			" AND " +
			" ( e.workbookId IS NOT NULL OR e.datasourceId IS NOT NULL OR " +
				"   EXISTS(SELECT 1 FROM ResourceUsageEntity re " +
					"          WHERE re.resourceType = (?2) AND re.resourceId = e.id) " +
			" )",
			String.class
		);
		// The whole collection binds to the IN (?1) list.
		query.setParameter(1, guidsToCheck);
		query.setParameter(2, ResourceType.Extract.getId());
		return query.getResultList();
	}
	
	/**
	 * Returns extracts that fail all four link tests and were updated before the given date, as
	 * new ExtractEntity objects with only four fields set.
	 */
	@SuppressFBWarnings(value = "CLI_CONSTANT_LIST_INDEX", justification = "by design")
	@Override
	@Transactional(readOnly = true, noRollbackFor = Exception.class)
	public List<ExtractEntity> getOrphans(Date updatedBefore)
	{	
		// The column order here fixes the tuple indexes read in the loop below.
		final String nativeQuery =
			"SELECT id, descriptor, encryption_key_id, site_id FROM extracts " +	
			" WHERE updated_at < ?1 " + 
			"  AND (workbook_id IS NULL) " +
			" AND (datasource_id IS NULL) " +
			" AND NOT EXISTS (SELECT 1 FROM extract_sessions WHERE extract_id = extracts.id) " +
			" AND NOT EXISTS (SELECT 1 FROM resource_usage WHERE resource_type = ?2 AND resource_id = extracts.id) ";

		Query query = m_entityManager.createNativeQuery(nativeQuery);
		query.setParameter(1, updatedBefore);
		query.setParameter(2, ResourceType.Extract.getId());

		List<Object[]> extractObjList = query.getResultList();
		
		// Convert the result tuples to ExtractEntities
		List<ExtractEntity> extractEntityList = new ArrayList<ExtractEntity>(extractObjList.size());
		
		// The casts expect id and site_id as Integer and the other two columns as String; any
		// other driver type throws ClassCastException.
		for(Object[] extractObj : extractObjList)
		{
			ExtractEntity extractEntity = new ExtractEntity();
			extractEntity.setId((Integer) extractObj[0]);
			extractEntity.setDescriptor((String) extractObj[1]);
			extractEntity.setEncryptionKeyId((String) extractObj[2]);
			extractEntity.setSiteId((Integer) extractObj[3]);

			extractEntityList.add(extractEntity);
		}

		return extractEntityList;
	}
	
	@Override
	@Transactional(readOnly = true, noRollbackFor = Exception.class)
	public List<String> getExtractDescriptorsSharedWithOrphans(Date updatedBefore)
	{
		Query query = m_entityManager.createNativeQuery(s_getExtractDescriptorsSharedWithOrphansQuery);
		
		query.setParameter(1, updatedBefore);
		query.setParameter(2, ResourceType.Extract.getId());

		List<Object> extractObjList = query.getResultList();
		
		// Null descriptors are dropped, and each remaining scalar is turned into a String.
		return extractObjList.stream().
				filter(obj -> obj != null).
				map(Object :: toString).
				collect(Collectors.toList());
	}
	

	@Override
	@Transactional(readOnly = true, noRollbackFor = Exception.class)
	public List<Object[]> getLinkedResourcesWithNullDescriptor()
	{
		// Each row is extract id, a literal 'Workbook' or 'Datasource' label, the linked id and
		// the linked name. Only extracts with a null descriptor whose workbook or datasource row
		// exists appear, and UNION removes duplicate rows.
		final String nativeQuery = 
			"SELECT e.id as extract_id, 'Workbook' as linked_type, w.id as workbook_id, w.name as workbook_name " +
			"FROM extracts e, workbooks w " + 
			" WHERE e.descriptor IS NULL AND e.workbook_id = w.id " +
			" UNION " +
			" SELECT e.id as extract_id, 'Datasource' as linked_type, d.id as datasource_id, d.name as datasource_name " +
			"FROM extracts e, datasources d " +
			" WHERE e.descriptor IS NULL AND e.datasource_id = d.id";

		Query query = m_entityManager.createNativeQuery(nativeQuery);
		
		return query.getResultList();
	}
	

	// Descriptors of all extracts linked to a workbook, a datasource, an extract session or a resource usage
	@Override
	@Transactional(readOnly = true, noRollbackFor = Exception.class)
	public List<String> getAllNonOrphans()
	{
		Query query = m_entityManager.createNativeQuery(s_getAllNonOrphansQuery);

		query.setParameter(1, ResourceType.Extract.getId());

		return query.getResultList();
	}
	
	
	// Same as getAllNonOrphans(), limited to extracts updated after the given date
	@Override
	@Transactional(readOnly = true, noRollbackFor = Exception.class)
	public List<String> getRecentNonOrphans(Date updatedAfter)
	{
		Query query = m_entityManager.createNativeQuery(s_getRecentNonOrphansQuery);

		query.setParameter(1, updatedAfter);
		query.setParameter(2, ResourceType.Extract.getId());

		return query.getResultList();
	}
	

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean deleteIfOrphan(String extractDescriptor)
	{
		// Bulk JPQL delete that removes rows with this descriptor only when all four link tests
		// fail. As a bulk operation, it does not update entities already loaded in the persistence
		// context.
		Query query = m_entityManager.createQuery(
			"DELETE FROM ExtractEntity e WHERE e.descriptor = :descriptor" +
			" AND e.workbookId IS NULL AND e.datasourceId IS NULL " + 
			"      AND NOT e IN (SELECT extract FROM ExtractSessionEntity) " +
			"      AND NOT EXISTS(SELECT 1 FROM ResourceUsageEntity re " +
			"                     WHERE re.resourceType = :resourceType AND re.resourceId = e.id)"
		)
		.setParameter("descriptor", extractDescriptor)
		.setParameter("resourceType", ResourceType.Extract.getId());
		
		// executeUpdate returns the number of deleted rows.
		if (query.executeUpdate() == 0)
		{
			// No row was deleted, so no need to query anything
			return false;
		}

		// After a deletion, this checks whether any row still carries the descriptor; one row is
		// enough to decide. If two rows share D and only the orphan one is deleted, the linked row
		// remains and the method returns false.
		query = m_entityManager.createQuery(
			"SELECT e FROM ExtractEntity e WHERE e.descriptor = :descriptor")
			.setParameter("descriptor", extractDescriptor)
			.setMaxResults(1);

		return query.getResultList().isEmpty();
	}
	
	@Override
	@Transactional(readOnly = true, noRollbackFor = Exception.class)
	public List<String> getDescriptors()
	{
		// Returns one entry per row, so duplicates and nulls can appear.
		return m_entityManager.createQuery(
			"SELECT descriptor FROM ExtractEntity",
			String.class
		).getResultList();
	}

	@Override
	@Transactional(readOnly = true, noRollbackFor = Exception.class)
	public ExtractEntity findByWorkbookId(Integer workbookId)
	{
		return queryForSingleResult(
			"SELECT extract FROM ExtractEntity extract WHERE extract.workbookId = ?1",
			workbookId);
	}

	@Override
	@Transactional(readOnly = true, noRollbackFor = Exception.class)
	public ExtractEntity findByDatasourceId(Integer datasourceId)
	{
		return queryForSingleResult(
				"SELECT extract FROM ExtractEntity extract WHERE extract.datasourceId = ?1",
				datasourceId);
	}

	@Override
	public List<String> breakExtractAndDatasourceConnection(Integer datasourceId)
	{
		// Flushing first writes pending entity changes, so the native UPDATE sees them.
		m_entityManager.flush();

		// The PostgreSQL RETURNING clause yields the descriptor of each row whose datasource link
		// was cleared.
		return m_entityManager
			.createNativeQuery("UPDATE extracts SET datasource_id = NULL WHERE datasource_id = :datasource_id RETURNING descriptor")
			.setParameter("datasource_id", datasourceId)
			.getResultList();

	}

	@Override
	public List<String> breakExtractAndWorkbookConnection(Integer workbookId)
	{
		// Same flush-then-update order as the datasource variant; here the workbook link is
		// cleared.
		m_entityManager.flush();

		return m_entityManager
			.createNativeQuery("UPDATE extracts SET workbook_id = NULL WHERE workbook_id = :workbook_id RETURNING descriptor")
			.setParameter("workbook_id", workbookId)
			.getResultList();
	}

	@Override
	@Transactional(readOnly = true, noRollbackFor = Exception.class)
	public List<ExtractEntity> findByDescriptor(String descriptor)
	{
		return queryForMultipleResults(
			"SELECT e FROM ExtractEntity e WHERE e.descriptor = ?1",
			descriptor);
	}

	@Override
	public void setLocalWorkMemMB(int workMemMB)
	{
		// SET LOCAL lasts only until the current transaction ends; a value of 64 becomes work_mem
		// = '64MB'.
		m_entityManager.createNativeQuery(
			String.format("SET LOCAL work_mem = '%dMB'", workMemMB))
			.executeUpdate();
	}

	/**
	 * Fetches metadata of all Extracts that meet non orphan criteria in a paginated fashion. Returns descriptor, site_id and id fields.
	 *
	 * @param startId last known extractId. Query starts with extracts having id greater than this parameter
	 * @param pageSize number of rows to return. Pagination can be implemented by making multiple invocations where pageSize parameter remains same and startId is the last seen extractId continuously.
	 *
	 */
	@Override
	@Transactional(readOnly = true, noRollbackFor = Exception.class)
	public List<Object[]> getAllNonOrphansPagedWithSiteInfo(int startId, int pageSize)
	{
		Query query = m_entityManager.createNativeQuery(s_getAllNonOrphansPagedWithSiteInfoQuery);
		query.setParameter("startId", startId);
		query.setParameter("resourceType", ResourceType.Extract.getId());
		// Example: startId 0 with pageSize 100 returns the 100 lowest qualifying ids; the next
		// call passes the third column (id) of the last row as startId.
		query.setMaxResults(pageSize); // No pageIndex param needed as each subsequent call will get us the rows whose Id is greater than last seen ID
		return query.getResultList();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int cleanupBackupExtracts(int batchSize)
	{
		// Unlinks up to batchSize extracts whose workbook or datasource already uses storage format 3
		return m_entityManager.createNativeQuery(
			"UPDATE extracts SET workbook_id = null, datasource_id = null WHERE id in " +
				"    (SELECT id FROM extracts ex WHERE " +
				"        (ex.workbook_id IS DISTINCT FROM NULL and " +
				"            EXISTS(SELECT 1 FROM workbooks wb WHERE wb.id = ex.workbook_id " +
				"                                                   AND wb.extract_storage_format = :newFormat)) " +
				"        OR " +
				"        (ex.datasource_id IS DISTINCT FROM NULL and " +
				"            EXISTS(SELECT 1 FROM datasources ds WHERE ds.id = ex.datasource_id " +
				"                                                   AND ds.extract_storage_format = :newFormat)) " +
				"     ORDER BY id " +
				"     LIMIT :batchSize " +
				"    )")
			.setParameter("newFormat", (short) 3)
			.setParameter("batchSize", batchSize)
			.executeUpdate();
	}
}
