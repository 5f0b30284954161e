/*
 * Describes a destination container, identified either by numeric id or by luid, with flags that
 * say which it is and what kind.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.containerservice.ContainerType;

import java.util.UUID;

public interface IContainerParams {
    int getNumericalContainerId();

    UUID getContainerLuid();

    String getContainerTypeName();

    boolean isContainerIdLuid();

    boolean isContainerPersonalSpace();
    
    boolean isContainerProject();

    ContainerType getContainerType();
}
