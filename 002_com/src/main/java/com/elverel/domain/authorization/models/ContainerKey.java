/*
 * Immutable, builder-created key that identifies a container by id and type. Lombok builds
 * equality and hashing from those two fields only, so the attached item never affects map or set
 * lookups.
 */
package com.elverel.domain.authorization.models;

import com.elverel.domain.authorization.ContainerType;
import com.elverel.domain.authorization.IContainerItem;

import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

@Data
@Builder
@Accessors(prefix = "m_")
public final class ContainerKey {
    private final Integer m_containerId;
    private final ContainerType m_containerType;
    @EqualsAndHashCode.Exclude
    private final IContainerItem m_containerItem;
}
