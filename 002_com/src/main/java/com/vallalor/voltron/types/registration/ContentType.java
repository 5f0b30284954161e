package com.vallalor.voltron.types.registration;

import com.vallalor.voltron.types.ISearchableContent;

import java.util.Objects;

/**
 * A registered content type: its name, the interface whose getters are its fields, and the version
 * of that set of fields.
 */
public final class ContentType {

    private final String m_name;
    private final Class<? extends ISearchableContent> m_contentInterface;
    private final int m_schemaVersion;

    public ContentType(String name, Class<? extends ISearchableContent> contentInterface, int schemaVersion) {
        m_name = Objects.requireNonNull(name);
        m_contentInterface = Objects.requireNonNull(contentInterface);
        m_schemaVersion = schemaVersion;
    }

    public String getName() {
        return m_name;
    }

    public Class<? extends ISearchableContent> getContentInterface() {
        return m_contentInterface;
    }

    public int getSchemaVersion() {
        return m_schemaVersion;
    }

    @Override
    public String toString() {
        return m_name + " (" + m_contentInterface.getName() + ", schema " + m_schemaVersion + ")";
    }
}
