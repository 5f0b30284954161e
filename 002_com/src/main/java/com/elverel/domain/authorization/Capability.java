/*
 * Wraps a persistence entity as an ICapability, delegating id, Cap and display order reads to it;
 * equality and hashing also delegate to the entity, so two wrappers match exactly when their
 * entities are equal.
 */
package com.elverel.domain.authorization;

import java.util.Objects;

/**
 * Domain model class wrapping the authorization capability entity.
 */
public final class Capability implements ICapability {
    private final com.elverel.domain.authorization.entity.Capability m_entity;

    public Capability(com.elverel.domain.authorization.entity.Capability capability) {
        // Rejecting null here means every getter can dereference m_entity without checks.
        if (capability == null) {
            throw new NullPointerException("capability can not be null");
        }

        m_entity = capability;
    }

    @Override
    public int getId() {
        return m_entity.getId();
    }

    @Override
    public Cap getCap() {
        return m_entity.getCap();
    }

    public Integer getDisplayOrder() {
        return m_entity.getDisplayOrder();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class comparison keeps equals symmetric with objects of any other class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Capability that = (Capability) o;
        return Objects.equals(m_entity, that.m_entity);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_entity);
    }
}
