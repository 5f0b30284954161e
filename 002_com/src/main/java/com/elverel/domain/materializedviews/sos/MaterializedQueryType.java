/*
 * Registers an SOS type named "materializedquery" whose list() collects materialized-query SOS ids
 * from two DAO sources and returns them as one list. Each source is fetched through its own call
 * to the cross-site query handler, and the two results are then merged.
 */
package com.elverel.domain.materializedviews.sos;

import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.domain.materializedviews.dao.IMaterializeViewJobSosDirectoryDao;
import com.elverel.domain.materializedviews.dao.IMaterializedViewDao;
import com.elverel.sos.Type;

import java.util.List;

import org.springframework.stereotype.Component;

/** The SOS type for materialized queries.
 */
@Component
public class MaterializedQueryType extends Type {
	public static final String TYPE_NAME = "materializedquery";

	private final IMaterializedViewDao m_dao;
	private final IMaterializeViewJobSosDirectoryDao m_jobSosMappingDao;
	private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

	public MaterializedQueryType(IMaterializedViewDao dao, IMaterializeViewJobSosDirectoryDao jobSosMappingDao,
			ICrossSiteQueryHandler crossSiteQueryHandler) {
		super(TYPE_NAME);
		m_dao = dao;
		m_jobSosMappingDao = jobSosMappingDao;
		m_crossSiteQueryHandler = crossSiteQueryHandler;
	}

	/**
	 * Method to get all the materialized queries sos ids
	 * which spans across all sites 
	 */
	public List<String> list() {

		// The two lookups are two separate cross-site queries, each with its own description, not
		// one combined query.
		List<String> allSosIdsFromViewsTable = m_crossSiteQueryHandler.makeCrossSiteQuery("getting all materialized query sos ids",
				() -> m_dao.getAllMaterializedQuerySosIds());
		
	    List<String> sosIdsFromJobSosIdMappingTable = m_crossSiteQueryHandler.makeCrossSiteQuery("getting all materialized query sos directory ids",
				() -> m_jobSosMappingDao.getAllSosDirectoryIds());
	    
	    // Merges into the list returned by the first query, so view-table ids come first and
	    // directory ids follow. No de-duplication is done, so an id found in both sources appears
	    // twice.
	    allSosIdsFromViewsTable.addAll(sosIdsFromJobSosIdMappingTable);

		return allSosIdsFromViewsTable;
	}
}
