/*
 * Immutable value holding a content item's id, authorizable type and name, set once in the
 * constructor and returned unchanged through the IContentItemName getters.
 */
package com.elverel.domain.authorization;

public class ContentItemName implements IContentItemName {

    private final int m_id;
    private final AuthorizableType m_type;
    private final String m_name;

    public ContentItemName(final int id, final AuthorizableType type, final String name) {
        m_id = id;
        m_type = type;
        m_name = name;
    }

    @Override
    public int getId() {
        return m_id;
    }

    @Override
    public AuthorizableType getType() {
        return m_type;
    }

    @Override
    public String getName() {
        return m_name;
    }
}
