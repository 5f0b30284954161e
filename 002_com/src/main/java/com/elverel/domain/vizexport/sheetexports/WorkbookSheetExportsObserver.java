/*
 * Keeps sheet exports in line with workbook changes. On a republish event, it loads the workbook's
 * current views for the authenticated user in the change metadata. It then asks the sheet export
 * service to delete the exports tied to those view IDs. Every other event type leaves exports
 * untouched.
 */
package com.elverel.domain.vizexport.sheetexports;

import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.content.workbooks.metadata.IWorkbookChangeMetadata;
import com.elverel.domain.content.workbooks.metadata.WorkbookLifeCycleEventType;
import com.elverel.domain.content.workbooks.observers.IWorkbookChangesObserver;
import com.elverel.domain.vizexport.ISheetExportService;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Keeps remaining sheet exports consistent with workbook changes
 */
@Component
public class WorkbookSheetExportsObserver implements IWorkbookChangesObserver
{

  private final ISheetExportService m_sheetExportService;
  private final IWorkbookService m_workbookService;


  @Autowired
  public WorkbookSheetExportsObserver(final ISheetExportService sheetExportService, final IWorkbookService wbService)
  {
    m_sheetExportService = sheetExportService;
    m_workbookService = wbService;
  }


  /**
   * @see com.elverel.domain.content.workbooks.observers.IWorkbookChangesObserver#notify(com.elverel.domain.content.workbooks.metadata.IWorkbookChangeMetadata)
   */
  @Override
  public void notify(final IWorkbookChangeMetadata changeMetadata)
  {
    if (changeMetadata.getChangeEventType() == WorkbookLifeCycleEventType.Republish)
    {
      // Both the user and the workbook ID come from the change metadata, so the lookup uses the
      // identity that triggered the change.
      Set<IView> existingViews = m_workbookService.getViewsForWorkbook(changeMetadata.getAuthenticatedUser(), changeMetadata.getWorkbookId());
      // Reduces the views to their integer IDs; an empty view set yields an empty list, which is
      // still passed to the delete call below.
      List<Integer> existingViewIds = existingViews.stream().map(v -> v.getId()).collect(Collectors.toList());

      m_sheetExportService.deleteAllWithViewIds(existingViewIds);
    }
  }
}
