/*
 * Wraps a positive data source ID as an IDatasourceIdentifier whose key is the ID's decimal
 * string, with equality and hashing based only on that ID.
 */
package com.elverel.controller.dataserver;

import java.util.Objects;

/**
 * {@link DatasourceIdentifier} uniquely identifies a datasource
 *
 */
public class DatasourceIdentifier implements IDatasourceIdentifier {
    private final Integer m_datasourceId;

    public DatasourceIdentifier(int datasourceId) {
        // Zero and negative IDs are rejected, so 0 or -5 throw, while 42 is kept and gives the key
        // "42".
        if (datasourceId <= 0) {
            throw new IllegalArgumentException("datasourceId can not be null and must be a positive number");
        }
        this.m_datasourceId = datasourceId;
    }

    @Override
    public int getDatasourceId() {
        return m_datasourceId;
    }

    @Override
    public String getKey() {
        return m_datasourceId.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof test also matches subclasses, but other IDatasourceIdentifier
        // implementations never compare equal, even with the same ID.
        if (!(o instanceof DatasourceIdentifier)) {
            return false;
        }
        DatasourceIdentifier that = (DatasourceIdentifier) o;
        return Objects.equals(m_datasourceId, that.m_datasourceId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_datasourceId);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("DatasourceIdentifier [key=");
        builder.append(getKey());
        builder.append("]");
        return builder.toString();
    }
}
