/*
 * Exposes one stored container-content record as a read-only IContainerContent. The record links a
 * container to a piece of content, with its type, site and size in bytes. Every getter delegates
 * to the wrapped entity, and the class is final, so this view cannot be changed by subclassing.
 */
package com.elverel.domain.containerservice;

import com.elverel.domain.containerservice.entity.ContainerContentEntity;

import java.util.UUID;

public final class ContainerContent implements IContainerContent {
    private final ContainerContentEntity m_containerContentEntity;

    public ContainerContent(ContainerContentEntity containerContentEntity) {
        m_containerContentEntity = containerContentEntity;
    }

    public int getId() {
        return m_containerContentEntity.getId();
    }

    public UUID getContainerLuid() {
        return m_containerContentEntity.getContainerLuid();
    }

    public UUID getContentLuid() {
        return m_containerContentEntity.getContentLuid();
    }

    public ContentType getContentType() {
        return m_containerContentEntity.getContentType();
    }

    public UUID getSiteLuid() {
        return m_containerContentEntity.getSiteLuid();
    }

    public long getSizeInBytes() {
        return m_containerContentEntity.getSizeInBytes();
    }
}
