/*
 * Presents a container as a personal space. The name, id and luid are read from the wrapped
 * container each time they are asked for. The container type is fixed to PersonalSpace, and the
 * owner id comes from the constructor.
 */
package com.elverel.domain.content.personalspace.entity;

import com.elverel.domain.authorization.ContainerType;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.personalspace.IPersonalSpace;

public class PersonalSpace implements IPersonalSpace {
    private IContainer m_personalSpace;
    private final int m_ownerId;
    private final int m_siteId;

    public PersonalSpace(IContainer personalSpace, int ownerId, int siteId) {
        this.m_personalSpace = personalSpace;
        this.m_ownerId = ownerId;
        this.m_siteId = siteId;
    }

    public String getName() {
        return m_personalSpace.getName();
    }

    public ContainerType getContainerType() {
        return ContainerType.PersonalSpace;
    }

    public int getId() {
        return m_personalSpace.getId();
    }

    public String getLuid() {
        // The container's luid is converted to a String, so a null luid from the container throws
        // here.
        return m_personalSpace.getLuid().toString();
    }

    public Integer getContainerOwnerId() {
        // Comes from the constructor argument, not from the container, and is boxed to Integer.
        return m_ownerId;
    }

    public boolean isControlledPermissionsEnabled() {
        // Personal spaces always report controlled permissions as enabled, whatever the container
        // holds.
        return true;
    }
}
