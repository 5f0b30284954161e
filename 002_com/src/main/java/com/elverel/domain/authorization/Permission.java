/*
 * Wraps a persisted permission record together with its capability and exposes it through
 * IPermission, decoding stored values into enums on each read. The numeric mode goes through
 * INT_TO_ENUM and the entity's content type goes through a switch. Both lookup maps are filled
 * once, in static initializers, from the enum values. PermissionTemplate reads INT_TO_ENUM as
 * well. Fields are final, and equality and hashing use only the entity and the capability.
 */
package com.elverel.domain.authorization;

import com.google.common.collect.Maps;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Map;
import java.util.Objects;

/**
 * This class represents a permission entity that is paired with a capability. A
 * permission has a permission mode which indicates whether the representation is
 * allow, deny or unspecified.
 */
final public class Permission implements IPermission {
    /**
     * Every getter except getCapability reads through to this record, so results reflect the
     * record's current values rather than a copy taken at construction.
     */
    private final com.elverel.domain.authorization.entity.Permission m_entity;
    private final ICapability m_capability;

    // this is for inducing reason and permission from int or string
    static final Map<String, IPermission.EffectivePermissionReason> STRING_TO_ENUM = Maps.newHashMap();
    static {
        // Keys each reason by its string identifier. If two reasons shared an identifier, the
        // later one in values() order would win, because put overwrites.
        for (IPermission.EffectivePermissionReason e : EffectivePermissionReason.values()) {
            STRING_TO_ENUM.put(e.getStrIdentifier(), e);
        }
    }

    /**
     * Package-private so PermissionTemplate can decode its stored mode with this same table.
     */
    static final Map<Integer, IPermission.ExplicitPermissionMode> INT_TO_ENUM = Maps.newHashMap();
    static {
        // Keys each explicit mode by its int value. A stored int that matches no mode decodes to
        // null in the getters.
        for (ExplicitPermissionMode e : ExplicitPermissionMode.values()) {
            INT_TO_ENUM.put(e.getIntValue(), e);
        }
    }

    public Permission(final com.elverel.domain.authorization.entity.Permission permission,
            final ICapability capability) {

        // Both arguments are required, and null for either throws NullPointerException, so the
        // getters dereference the fields without further checks.
        if (permission == null || capability == null) {
            throw new NullPointerException("permission and capability cannot be null");
        } else {
            m_entity = permission;
            m_capability = capability;
        }
    }

    public int getId() {
        return m_entity.getId();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ICapability getCapability() {
        return m_capability;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ExplicitPermissionMode getPermission() {
        // HashMap lookup returns null instead of throwing for an int that no
        // ExplicitPermissionMode produces, so callers may receive null here.
        return INT_TO_ENUM.get(m_entity.getPermission());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GranteeType getGranteeType() {
        return m_entity.getGranteeType();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Integer getGranteeId() {
        return m_entity.getGranteeId();
    }

    public AuthorizableType getAuthorizableType() {
        // Translates the entity's content-type constant into this package's AuthorizableType. Most
        // names match directly, but PublishedConnection maps to VIRTUALCONNECTION and PConnTable
        // maps to VIRTUALCONNECTIONTABLE. A null type from the entity would throw
        // NullPointerException at the switch.
        switch (m_entity.getAuthorizableType()) {
        case Project:
            return AuthorizableType.PROJECT;
        case Datasource:
            return AuthorizableType.DATASOURCE;
        case Workbook:
            return AuthorizableType.WORKBOOK;
        case View:
            return AuthorizableType.VIEW;
        case Flow:
            return AuthorizableType.FLOW;
        case FlowDraft:
            return AuthorizableType.FLOW_DRAFT;
        case Database:
            return AuthorizableType.DATABASE;
        case Table:
            return AuthorizableType.TABLE;
        case DataRole:
            return AuthorizableType.DATAROLE;
        case Lens:
            return AuthorizableType.LENS;
        case Metric:
            return AuthorizableType.METRIC;
        case Collection:
            return AuthorizableType.COLLECTION;
        case PublishedConnection:
            return AuthorizableType.VIRTUALCONNECTION;
        case PConnTable:
            return AuthorizableType.VIRTUALCONNECTIONTABLE;
        case PersonalSpace:
            return AuthorizableType.PERSONALSPACE;
        case PredictiveModel:
            return AuthorizableType.PREDICTIVEMODEL;
        // Any constant not listed above fails with a runtime exception rather than returning null.
        default:
            throw new TableauRuntimeException("Unknown type",
              new ServerStatusInfo(new TableauErrorCode(-798578754), TableauErrorSource.NeedsClassification,
              TableauStatusCode.UNKNOWN));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Integer getAuthorizableId() {
        return m_entity.getAuthorizableId();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Exact class comparison. Because the class is final, this behaves like instanceof, and it
        // also rejects null.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final Permission that = (Permission) o;
        // Two wrappers are equal only when both the entity and the capability are equal by their
        // own equals methods.
        return Objects.equals(m_entity, that.m_entity) && Objects.equals(m_capability, that.m_capability);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, which keeps equal objects' hash codes
        // equal.
        return Objects.hash(m_entity, m_capability);
    }
}
