/*
 * Wraps a workbook rendering SessionAction behind the IDataMonitoringVQLSession interface. Callers
 * hold the interface, while code that needs the rendering session unwraps it through the static
 * getSession, and close passes straight through to the wrapped session.
 */
package com.elverel.recommendations.datamonitoring;

import com.elverel.model.workgroup.service.WorkbookSessionRenderingService;
import com.elverel.recommendations.datamonitoring.interfaces.IDataMonitoringVQLSession;

/**
 * Implementation of IDataMonitoringVQLSession
 */
public class DataMonitoringVQLSession implements IDataMonitoringVQLSession
{
    /**
     * Creates a new instance of  DataMonitoringVQLSession
     */
    public DataMonitoringVQLSession(WorkbookSessionRenderingService.SessionAction i_vqlSession)
    {
        m_vqlSession = i_vqlSession;
    }

    public WorkbookSessionRenderingService.SessionAction getSession()
    {
        return m_vqlSession;
    }

    public static WorkbookSessionRenderingService.SessionAction getSession(IDataMonitoringVQLSession i_vqlSession)
    {
        // The cast throws ClassCastException for any other implementation of the interface.
        return ((DataMonitoringVQLSession)i_vqlSession).getSession();
    }

    @Override
    public void close()
    {
        m_vqlSession.close();
    }

    private final WorkbookSessionRenderingService.SessionAction m_vqlSession;
}
