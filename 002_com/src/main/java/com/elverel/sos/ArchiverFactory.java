package com.elverel.sos;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** Archives through the registry when Simple Object Storage is available. */
@Component
public class ArchiverFactory implements IArchiverFactory {
    @Autowired(required = false)
    private IRegistry m_registry;

    @Override
    public IArchiver getArchiver() {
        return m_registry != null ? new Archiver(m_registry) : null;
    }
}
