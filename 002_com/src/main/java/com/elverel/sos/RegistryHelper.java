package com.elverel.sos;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** Gives access to a type when Simple Object Storage is available, and null when it is not. */
@Component
public class RegistryHelper {
    @Autowired(required = false)
    private IRegistry m_registry;

    public RegistryHelper() {
    }

    public RegistryHelper(IRegistry registry) {
        m_registry = registry;
    }

    /** The access to the type, or null when there is no registry or the type is not enabled. */
    public IAccess getAccess(String typeName) {
        if (m_registry == null || !m_registry.isEnabled(typeName)) {
            return null;
        }
        return m_registry.getAccess(typeName);
    }
}
