package com.elverel.domain.export;

import com.elverel.domain.observation.IVizportalNotificationEventParams;

/**
 * Published when a site import completes: the id the imported site got, and the ids its imported
 * rows got.
 */
public class SiteImportEventParams implements IVizportalNotificationEventParams
{
    private final int m_newSiteId;
    private final IExportedToImportedIdMapping m_idMapping;

    public SiteImportEventParams(int newSiteId, IExportedToImportedIdMapping idMapping)
    {
        m_newSiteId = newSiteId;
        m_idMapping = idMapping;
    }

    public int getNewSiteId()
    {
        return m_newSiteId;
    }

    public IExportedToImportedIdMapping getIdMapping()
    {
        return m_idMapping;
    }
}
