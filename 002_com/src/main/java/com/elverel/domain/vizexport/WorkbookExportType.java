/*
 * Registers the workbook_export type and answers listing calls by delegating to the workbook
 * export DAO. list returns every data id in one call. Paged listing starts from index 0 and passes
 * the start index, cast to Integer, and the page size straight to the DAO.
 */
package com.elverel.domain.vizexport;

import com.elverel.domain.vizexport.dao.IWorkbookExportDao;
import com.elverel.model.repository.dao.IRepositoryDataDao;
import com.elverel.sos.Type;
import com.elverel.sos.interfaces.SosItemIdentifier;
import com.elverel.sos.interfaces.type.ISupportsListPaged;

import java.util.List;
import java.util.SortedMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Workbook Exporting APIs
 *
 */
@Component
public class WorkbookExportType extends Type implements ISupportsListPaged {

	public static final String TYPENAME = "workbook_export";

	private final IWorkbookExportDao m_dao;
	private IRepositoryDataDao m_dataDao;

	@Autowired
	public WorkbookExportType(IWorkbookExportDao dao, IRepositoryDataDao dataDao) {
		super(TYPENAME);

		m_dao = dao;
		m_dataDao = dataDao;
	}

	@Override
	public List<String> list() {
		return m_dao.getAllDataIds();
	}

	@Override
	public Comparable getInitialIndex() {
		// Paging starts at zero, and this must stay an Integer because listPaged casts the start
		// index back to Integer.
		return 0;
	}

	@Override
	public SortedMap<Comparable, SosItemIdentifier> listPaged(Comparable startIndex, int pageSize) {
		// A start index of any other Comparable type throws ClassCastException at this cast.
		return m_dao.getAllDataIdsPagedWithSosItemIdentifierInfo((Integer) startIndex, pageSize);
	}

}
