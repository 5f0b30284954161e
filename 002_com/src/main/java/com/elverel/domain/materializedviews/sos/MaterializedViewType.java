/*
 * Registers an SOS type named "materializedview" whose list() returns materialized-view directory
 * SOS ids from the connection DAO, followed by materialized-view SOS ids from the
 * materialized-queries DAO. Both DAO lookups run inside a single cross-site query.
 */
package com.elverel.domain.materializedviews.sos;

import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.domain.materializedviews.dao.IMaterializedQueriesDao;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsConnectionDao;
import com.elverel.sos.Type;

import java.util.List;

import org.springframework.stereotype.Component;

/** The SOS type for materialized views.
 */
@Component
public class MaterializedViewType extends Type {
	public static final String TYPE_NAME = "materializedview";

	private final IMaterializedViewsConnectionDao m_connectionDao;
	private final IMaterializedQueriesDao m_materializedQueriesDao;
	private final ICrossSiteQueryHandler m_crossSiteQueryHandler;
	
	public MaterializedViewType(
		IMaterializedViewsConnectionDao dao,
		IMaterializedQueriesDao materializedQueriesDao,
		ICrossSiteQueryHandler crossSiteQueryHandler)
	{
		super(TYPE_NAME);
		m_connectionDao = dao;
		m_materializedQueriesDao = materializedQueriesDao;
		m_crossSiteQueryHandler = crossSiteQueryHandler;
	}
	
	/**
	 * Calls both DAOs one after the other and appends the second result into the first list. Order
	 * is kept and duplicates are not removed.
	 */
	private List<String> getAllMaterializedViewSosIds() {
		List<String> sosIds = m_connectionDao.getAllMaterializedViewDirectorySosIds();
		sosIds.addAll( m_materializedQueriesDao.getAllMaterializedViewSosIds());
		return sosIds;
	}

	/**
	 * Method to get all of Materialized Views Sos Ids across all the sites.
	 */
	public List<String> list(){

		// One labelled cross-site query wraps both DAO lookups, so the handler receives a single
		// supplier for the whole merged list.
		return m_crossSiteQueryHandler.makeCrossSiteQuery("Getting all materialized view sosIds",
				() -> getAllMaterializedViewSosIds());
	}
}
