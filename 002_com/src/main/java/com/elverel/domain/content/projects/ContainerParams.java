/*
 * Validates and holds a reference to a container: either a project addressed by a numeric id or a
 * personal space addressed by a LUID, stored as one string plus a ContainerType. The constructor
 * accepts only the exact enum names of these two types, and it rejects a personal space whose id
 * does not parse as a UUID. Factory methods turn typed ids or an IContainer into that string form,
 * and the getters parse it back. Callers should therefore use the getter that matches the type.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

import java.util.Objects;
import java.util.UUID;

public class ContainerParams implements IContainerParams {

    private String m_containerId;
    private ContainerType m_containerType;

    public ContainerParams(String containerId, String containerType) {
        // Assigned before the type check because isContainerIdLuid reads this field.
        m_containerId = containerId;
        // The comparison is case-sensitive against the enum name, so null or any other string such
        // as "project" reaches the final else and throws.
        if (ContainerType.PERSONAL_SPACE.name().equals(containerType)) {
            if (!isContainerIdLuid()) {
                throw new InvalidParameterException(
                        CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, "Personal Space must be referenced by LUID " + containerType);
            }
            m_containerType = ContainerType.PERSONAL_SPACE;

        } else if (ContainerType.PROJECT.name().equals(containerType)) {
            m_containerType = ContainerType.PROJECT;
        } else {
            throw new InvalidParameterException(
                    CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, "Invalid container type: " + containerType);
        }
    }

    public static ContainerParams fromPersonalSpace(UUID personalSpaceLUID) {
        return new ContainerParams(personalSpaceLUID.toString(), ContainerType.PERSONAL_SPACE.name());
    }

    public static ContainerParams fromProject(int projectId) {
        return new ContainerParams(Integer.toString(projectId), ContainerType.PROJECT.name());
    }

    public static ContainerParams fromContainer(IContainer container) {

        // Any type other than PROJECT is treated as a personal space and referenced by its LUID.
        if (container.getContainerType() == ContainerType.PROJECT) {
            return new ContainerParams(Integer.toString(container.getId()),
                                       ContainerType.PROJECT.name());
        }
        else {
            //personal space
            return new ContainerParams(container.getLuid().toString(),
                                       ContainerType.PERSONAL_SPACE.name());
        }
    }

    // cache this?
    public int getNumericalContainerId() {
        // Throws NumberFormatException for a non-decimal id, for example a personal-space LUID
        // string.
        return Integer.parseInt(m_containerId);
    }

    public UUID getContainerLuid() {
        return UUID.fromString(m_containerId);
    }

    public String getContainerTypeName() {
        return m_containerType.name();
    }

    public boolean isContainerIdLuid() {
        try {
            // Only parseability matters here; the parsed value is discarded.
            UUID.fromString(m_containerId);
        } catch (IllegalArgumentException ex) {
            return false;
        }
        return true;
    }

    public boolean isContainerPersonalSpace() {
        return m_containerType.equals(ContainerType.PERSONAL_SPACE);
    }

    public boolean isContainerProject() {
        return m_containerType == ContainerType.PROJECT;
    }

    public ContainerType getContainerType() {
        return m_containerType;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Uses an exact class comparison, so an instance of a subclass never equals a
        // ContainerParams.
        if (obj.getClass() != getClass()) {
            return false;
        }
        ContainerParams other = (ContainerParams)obj;

        return m_containerId.equals(other.m_containerId) &&
                m_containerType.equals(other.m_containerType);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal objects always produce equal
        // hash codes.
        return Objects.hash(m_containerId, m_containerType);
    }

}
