/*
 * Wraps a stored container entity as a read-only IContainer whose getters read through to the
 * entity on every call. The static factory picks the class from the entity's container type.
 * Personal spaces get a subclass with a fixed display name, and every other type uses this base
 * class.
 */
package com.elverel.domain.containerservice;

import com.elverel.domain.containerservice.entity.ContainerEntity;

import java.util.Date;
import java.util.UUID;

public class Container implements IContainer {

    private final ContainerEntity m_containerEntity;

    /**
     * Given the entity, return the appropriate IContainer implementation
     */
    public static IContainer getIContainer(ContainerEntity containerEntity) {
        // Switching on a null container type throws NullPointerException. Any type other than
        // PERSONAL_SPACE falls to the default branch and gets a plain Container.
        switch (containerEntity.getContainerType()) {
            case PERSONAL_SPACE:
                return new PersonalSpaceContainer(containerEntity);
            default:
                return new Container(containerEntity);
        }
    }

    protected Container(ContainerEntity containerEntity) {
        m_containerEntity = containerEntity;
    }

    public int getId() {
        return m_containerEntity.getId();
    }

    @Override
    public UUID getLuid() {
        return m_containerEntity.getLuid();
    }

    public String getName() {
        return m_containerEntity.getName();
    }

    public UUID getSiteLuid() {
        return m_containerEntity.getSiteLuid();
    }

    public UUID getOwnerLuid() {
        return m_containerEntity.getOwnerLuid();
    }

    public String getDescription() {
        return m_containerEntity.getDescription();
    }

    @Override
    public ContainerType getContainerType() {
        return m_containerEntity.getContainerType();
    }

    public Date getCreatedAt() {
        return m_containerEntity.getCreatedAt();
    }
}
