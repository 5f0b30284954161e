package com.elverel.domain.extracts.storage;

import java.util.Objects;

/**
 * Names one extract storage item by its type and name (the descriptor of an extract folder, the
 * SOS id of a hyper database or TDE file). Two pointers with the same type and name are equal.
 */
public final class ExtractPointer {
    private final ExtractStorageItemType m_type;
    private final String m_name;

    public ExtractPointer(ExtractStorageItemType type, String name) {
        m_type = Objects.requireNonNull(type);
        m_name = Objects.requireNonNull(name);
    }

    public static ExtractPointer extractsDescriptor(String extractsDescriptor) {
        return new ExtractPointer(ExtractStorageItemType.EXTRACT_FOLDER, extractsDescriptor);
    }

    public ExtractStorageItemType getType() {
        return m_type;
    }

    public String getName() {
        return m_name;
    }

    public boolean hasType(ExtractStorageItemType type) {
        return m_type == type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ExtractPointer)) {
            return false;
        }
        ExtractPointer other = (ExtractPointer) o;
        return m_type == other.m_type && m_name.equals(other.m_name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_type, m_name);
    }

    @Override
    public String toString() {
        return m_type.getSosType() + ":" + m_name;
    }
}
