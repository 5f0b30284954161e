/*
 * Immutable result of making a template from a workbook: the edit url, a boxed job id that may be
 * null, and the workbook's view path.
 */
package com.elverel.api.webclient.viewmodels;

public class CreateTemplateFromWorkbookResultViewModel
{
    private final String m_workbookEditUrl;
    private final Integer m_jobId;
    private final String m_workbookViewPath;

    public CreateTemplateFromWorkbookResultViewModel( String workbookEditUrl, Integer jobId, String workbookViewPath )
    {
        m_workbookEditUrl = workbookEditUrl;
        m_jobId = jobId;
        m_workbookViewPath = workbookViewPath;
    }

    public String getWorkbookEditUrl()
    {
        return m_workbookEditUrl;
    }

    public Integer getJobId()
    {
        return m_jobId;
    }

    public String getWorkbookViewPath()
    {
        return m_workbookViewPath;
    }
}
