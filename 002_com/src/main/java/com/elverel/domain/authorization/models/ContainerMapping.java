/*
 * Immutable, builder-created record pairing a container's type and id with a child type; Lombok
 * derives accessors, equality and hashing from all three fields.
 */
package com.elverel.domain.authorization.models;

import com.elverel.domain.authorization.AuthorizableType;

import lombok.Builder;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Builder
@Accessors(prefix = "m_")
public final class ContainerMapping {
    private final AuthorizableType m_containerType;
    private final Integer m_containerId;
    private final AuthorizableType m_childType;
}
