/*
 * Deletes stored sheet exports by view, by customized view or by user, each method passing its ID
 * unchanged to the injected sheet export DAO, which does the removal.
 */
package com.elverel.domain.vizexport.sheetexports;

import com.elverel.domain.vizexport.ISheetExportDeletionService;
import com.elverel.domain.vizexport.dao.ISheetExportDao;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
* Provides functionality to delete SheetImages.
*/
@Service
public class SheetExportDeletionService implements ISheetExportDeletionService
{

  /**
   * Set once by the constructor; every delete method in this class delegates to it.
   */
  private ISheetExportDao m_sheetExportDao;

  @Autowired
  public SheetExportDeletionService(ISheetExportDao sheetExportDao)
  {
    m_sheetExportDao = sheetExportDao;
  }

/**
* @inheritDoc
* @see com.elverel.domain.vizexport.ISheetExportDeletionService#deleteByViewId(int)
*/
  @Override
  public void deleteByViewId(final int viewId)
  {
    m_sheetExportDao.deleteByView(viewId);
  }

  @Override
  public void deleteByUserId(Integer userId)
  {
    // Unlike the other two methods, the ID here is a boxed Integer passed through as is, so a null
    // value reaches the DAO without any check in this class.
    m_sheetExportDao.deleteByUserId(userId);
  }
  
/**
* @inheritDoc
* @see com.elverel.domain.vizexport.ISheetExportDeletionService#deleteByCustomizedViewId(int)
*/
  @Override
  public void deleteByCustomizedViewId(final int customizedViewId)
  {
    m_sheetExportDao.deleteByCustomizedView(customizedViewId);
  }
}
