/*
 * Exposes sheet exports as an SOS type registered under TYPENAME, letting callers enumerate their
 * data IDs either all at once through list or page by page through listPaged. Paging starts from
 * the index returned by getInitialIndex, which is 0. Each listPaged call hands its index and page
 * size to the DAO, which returns a sorted map from index to item identifier.
 */
package com.elverel.domain.vizexport.sheetexports;

import com.elverel.domain.vizexport.dao.ISheetExportDao;
import com.elverel.model.repository.dao.IRepositoryDataDao;
import com.elverel.sos.Type;
import com.elverel.sos.interfaces.SosItemIdentifier;
import com.elverel.sos.interfaces.type.ISupportsListPaged;

import java.util.List;
import java.util.SortedMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SheetExportSOSType extends Type implements ISupportsListPaged
{
  public static final String TYPENAME = "sheet_image";
  private final ISheetExportDao m_dao;
  private IRepositoryDataDao m_dataDao;

  @Autowired
  public SheetExportSOSType(ISheetExportDao dao, IRepositoryDataDao dataDao)
  {
    super(TYPENAME);
    m_dao = dao;
    m_dataDao = dataDao;
  }

  @Override
  public List<String> list()
  {
    return m_dao.getAllDataIds();
  }

  /**
   * @see com.elverel.sos.interfaces.type.ISupportsListPaged#getInitialIndex()
   */
  @Override
  public Comparable getInitialIndex()
  {
    return 0;
  }

  /**
   * @see com.elverel.sos.interfaces.type.ISupportsListPaged#listPaged(Comparable, int)
   */
  @Override
  public SortedMap<Comparable, SosItemIdentifier> listPaged(Comparable nextIndex, int maxItems)
  {
    // The index is cast to Integer, so the Comparable passed in must be an Integer, such as the 0
    // from getInitialIndex; any other type throws ClassCastException.
    return m_dao.getAllDataIdsPagedWithSosItemIdentifierInfo((Integer)nextIndex, maxItems);
  }
}
