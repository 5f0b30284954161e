/*
 * Presents a container as an authorizable of type PersonalSpace. The name, id and luid are read
 * from the wrapped container. The owner and site ids are the values passed to the constructor,
 * boxed to Integer, and controlled permissions are always reported as enabled.
 */
package com.elverel.domain.content.personalspace.entity;

import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.personalspace.IPersonalSpaceAuthorizable;

public class PersonalSpaceAuthorizable implements IPersonalSpaceAuthorizable {
    private IContainer m_personalSpace;
    private final int m_ownerId;
    private final int m_siteId;

    public PersonalSpaceAuthorizable(IContainer personalSpace, int ownerId, int siteId) {
        this.m_personalSpace = personalSpace;
        this.m_ownerId = ownerId;
        this.m_siteId = siteId;
    }

    public String getName() {
        return m_personalSpace.getName();
    }

    /**
     * Taken from the constructor rather than the container; the DAO fills it with the owner's
     * resolved user id.
     */
    public Integer getOwnerId() {
        return m_ownerId;
    }

    public Integer getSiteId() {
        return m_siteId;
    }

    public AuthorizableType getAuthorizableType() {
        return AuthorizableType.PersonalSpace;
    }

    @Override
    public Integer getId() {
        // The container's id is returned as Integer to satisfy the interface signature.
        return m_personalSpace.getId();
    }

    public String getAuthorizableLuid() {
        // Converted to a String, so a container without a luid throws NullPointerException here.
        return m_personalSpace.getLuid().toString();
    }

    public boolean isControlledPermissionsEnabled() {
        return true;
    }
}
