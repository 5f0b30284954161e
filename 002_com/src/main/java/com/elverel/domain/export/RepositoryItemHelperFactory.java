/*
 * Chooses the helper that handles one repository id column during export, based on the column's
 * export type. Workbook and data source columns with extracts each get a freshly built helper on
 * every call, wired with the injected services. Every other type shares a single
 * AsIsRepositoryItemHelper created once in the constructor.
 */
package com.elverel.domain.export;

import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.export.entity.ExportableRepositoryIdColumn;
import com.elverel.domain.export.entity.ExportableRepositoryIdColumn.ExportableRepositoryObjectType;
import com.elverel.domain.publishing.reducedresource.IReducedResourcePublishingService;
import com.elverel.domain.user.IUserService;
import com.elverel.model.repository.service.IRepositoryService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Factory to get the right helper class for a specific dependency column.
 */
@Component
public class RepositoryItemHelperFactory {
	private final IDatasourceDao m_datasourceDao;
	private final IWorkbookDao m_workbookDao;
	/**
	 * Built once and returned for every type without extracts, so all callers share this one
	 * instance.
	 */
	private final IRepositoryItemHelper m_asIsRepositoryItemHelper;
	private final IRepositoryService m_repositoryService;
	private final IExportableTypeDao m_exportableTypeDao;
	private final IUserService m_userService;
	private final IReducedResourcePublishingService m_reducedResourcePublishingService;
	private final IAuthorizationService m_authorizationService;

	/**
	 * Spring supplies the services through this constructor. Only repositoryService and
	 * exportableTypeDao reach the shared helper; the others are kept for the per-call helpers.
	 */
	@Autowired
	public RepositoryItemHelperFactory(IDatasourceDao datasourceDao,
										IWorkbookDao workbookDao,
										IRepositoryService repositoryService,
										IExportableTypeDao exportableTypeDao,
										IUserService userService,
										IReducedResourcePublishingService reducedResourcePublishingService,
										IAuthorizationService authorizationService) {
		m_datasourceDao = datasourceDao;
		m_workbookDao = workbookDao;
		m_repositoryService = repositoryService;
		m_exportableTypeDao = exportableTypeDao;
		m_userService = userService;
		m_reducedResourcePublishingService = reducedResourcePublishingService;
		m_asIsRepositoryItemHelper = new AsIsRepositoryItemHelper(repositoryService, exportableTypeDao);
		m_authorizationService = authorizationService;
	}

	/**
	 * equals is called on the constants, so a null export type falls through to the shared helper
	 * instead of throwing. A null column would still throw at getExportType.
	 */
	public IRepositoryItemHelper getRepoItemHelper(ExportableRepositoryIdColumn column) {
		ExportableRepositoryObjectType exportType = column.getExportType();

		if (ExportableRepositoryObjectType.WorkbookWithExtracts.equals(exportType)) {
			return new WorkbookWithExtractsRepositoryHelper(m_exportableTypeDao, m_reducedResourcePublishingService,
					m_workbookDao, m_repositoryService, m_userService, m_authorizationService);
		} else if (ExportableRepositoryObjectType.DatasourceWithExtracts.equals(exportType)) {
			return new DatasourceWithExtractsRepositoryHelper(m_exportableTypeDao, m_datasourceDao,
					m_reducedResourcePublishingService, m_repositoryService, m_userService, m_authorizationService);
		} else {
			return m_asIsRepositoryItemHelper;
		}
	}
}
