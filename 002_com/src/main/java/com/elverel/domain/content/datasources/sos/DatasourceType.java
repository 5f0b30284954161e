package com.elverel.domain.content.datasources.sos;

import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.sos.Type;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * The SOS type of the published data sources' files (the type that a data source's getSosType names): their
 * ids are the data sources' data ids.
 */
@Component
public class DatasourceType extends Type {
	public static final String TYPE_NAME = "datasource";

	private final IDatasourceDao m_datasourceDao;
	private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

	public DatasourceType(IDatasourceDao datasourceDao, ICrossSiteQueryHandler crossSiteQueryHandler) {
		super(TYPE_NAME);
		m_datasourceDao = datasourceDao;
		m_crossSiteQueryHandler = crossSiteQueryHandler;
	}

	/**
	 * The data ids of every site's data sources.
	 */
	@Override
	public List<String> list() {
		return m_crossSiteQueryHandler.makeCrossSiteQuery("Getting all datasource sosIds", () -> m_datasourceDao.getAllDataIds());
	}
}
