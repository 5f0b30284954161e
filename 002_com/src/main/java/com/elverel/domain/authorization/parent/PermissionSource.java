/*
 * Immutable value naming the authorizable type and content id whose permissions apply to some
 * requested content. Equality and hashing use both fields, so equal sources collapse in sets and
 * compare equal as map values.
 */
package com.elverel.domain.authorization.parent;

import com.elverel.domain.authorization.AuthorizableType;

import java.util.Objects;

public class PermissionSource {

    private final AuthorizableType m_authorizableType;
    private final int m_contentId;

    public PermissionSource(AuthorizableType authorizableType, int contentId) {
        m_authorizableType = authorizableType;
        m_contentId = contentId;
    }

    public AuthorizableType getAuthorizableType() {
        return m_authorizableType;
    }

    public int getContentId() {
        return m_contentId;
    }

    @Override
    public boolean equals(Object o) {
        // A null or foreign-type argument is unequal here, since instanceof is false for null.
        if (!(o instanceof PermissionSource)) {
            return false;
        }
        PermissionSource that = (PermissionSource) o;
        // Both fields must match. For example, (TABLE, 5) and (DATABASE, 5) are different sources.
        return m_contentId == that.m_contentId && m_authorizableType == that.m_authorizableType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_authorizableType, m_contentId);
    }

    @Override
    public String toString() {
        return "PermissionSource{" +
                "m_authorizableType=" + m_authorizableType +
                ", m_contentId=" + m_contentId +
                '}';
    }
}
