/*
 * Holds the list of workbook template view models that the web client reads.
 */
package com.elverel.api.webclient.viewmodels;

import java.util.ArrayList;
import java.util.List;

public class WorkbookTemplateListViewModel {

    private List<WorkbookTemplateViewModel> m_workbookTemplates;

    public WorkbookTemplateListViewModel(List<WorkbookTemplateViewModel> workbookTemplates) {
        // Copies the caller's list, so later changes to it do not show here; a null list throws.
        m_workbookTemplates = new ArrayList<>(workbookTemplates);
    }

    public List<WorkbookTemplateViewModel> getWorkbookTemplates() {
        return m_workbookTemplates;
    }

}
