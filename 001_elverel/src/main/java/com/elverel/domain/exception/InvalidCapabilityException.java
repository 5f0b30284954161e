/*
 * Checked exception about a capability that is not valid, which can name the capability, either as
 * an object or as a string, and the resource type it was checked against.
 */
package com.elverel.domain.exception;

import com.elverel.domain.authorization.Cap;
import com.elverel.domain.content.IResource;

public class InvalidCapabilityException extends Exception {
    private Cap m_capability;
    private String m_capabilityName;
    private IResource.Type  m_resourceType;

    public InvalidCapabilityException(String message) {
        super(message);
    }

    public InvalidCapabilityException(Throwable th) {
        super(th);
    }

    /**
     * Sets the capability object; the name stays null, so getCapabilityName returns null.
     */
    public InvalidCapabilityException(String message, Cap capability, IResource.Type resourceType) {
        super(message);
        m_capability = capability;
        m_resourceType = resourceType;
    }

    /**
     * Sets only the name; getCapability then returns null.
     */
    public InvalidCapabilityException(String message, String capabilityName, IResource.Type resourceType) {
        super(message);
        m_capabilityName = capabilityName;
        m_resourceType = resourceType;
    }

    public Cap getCapability() {
        return m_capability;
    }

    public String getCapabilityName() {
        return m_capabilityName;
    }

    public IResource.Type getResourceType() {
        return m_resourceType;
    }
}
