/*
 * Gives the web client the workbook template service's enabled state as text.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.dashboard.starters.IWorkbookTemplateService;

public class WorkbookTemplatesEnabledViewModel {
    private final IWorkbookTemplateService.ServiceEnabledState m_enabledState;
    

    public WorkbookTemplatesEnabledViewModel(IWorkbookTemplateService.ServiceEnabledState enabledState) {
        m_enabledState = enabledState;
    }

    public String getEnabledState() {
        // The text is the state's toString result; a null state passed to the constructor throws
        // here.
        return m_enabledState.toString();
    }

}
