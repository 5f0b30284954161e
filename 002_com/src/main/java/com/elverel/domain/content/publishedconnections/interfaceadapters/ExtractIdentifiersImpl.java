/*
 * Holds an extract id and a result version as an immutable pair that implements
 * IExtractIdentifiers. Equality and hashing cover both parts, so a pair can serve as a map key or
 * a set member.
 */
package com.elverel.domain.content.publishedconnections.interfaceadapters;

import com.google.common.base.Preconditions;
import com.elverel.domain.content.publishedconnections.IExtractIdentifiers;

import java.util.Objects;

/**
 * Simple container class for the two items required to uniquely identify published connection extracts {@link
 * IExtractIdentifiers}
 */
public class ExtractIdentifiersImpl implements IExtractIdentifiers {

    private final String m_extractId;
    private final int m_extractResultVersion;

    /**
     * @param extractId the extract id, cannot be null
     * @param extractResultVersion the result version
     */
    public ExtractIdentifiersImpl(String extractId, int extractResultVersion) {
        // A null id fails here with NullPointerException. This is why equals can call
        // m_extractId.equals without a null check.
        m_extractId = Preconditions.checkNotNull(extractId);
        m_extractResultVersion = extractResultVersion;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getExtractId() {
        return m_extractId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Integer getExtractResultVersion() {
        return m_extractResultVersion;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        } else {
            ExtractIdentifiersImpl that = (ExtractIdentifiersImpl) o;
            // Both parts must match: ("abc", 2) equals ("abc", 2), but not ("abc", 3) or ("abd",
            // 2).
            return m_extractResultVersion == that.m_extractResultVersion &&
                    m_extractId.equals(that.m_extractId);
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal pairs always produce the same
        // hash.
        return Objects.hash(m_extractId, m_extractResultVersion);
    }

    @Override
    public String toString() {
        return "ExtractIdentifiersImpl{" +
                "m_extractId='" + m_extractId + '\'' +
                ", m_extractResultVersion=" + m_extractResultVersion +
                '}';
    }
}
