/*
 * Immutable holder of a user's id, name, display name and email. Construction rejects a blank id,
 * name or display name, and equality and hashing use the stored fields.
 */
package com.elverel.domain.online.user;

import com.google.common.base.Preconditions;

import java.util.Objects;

import org.apache.commons.lang.StringUtils;

public class AuthUser implements IAuthUser {
    private final String m_id;
    private final String m_name;
    private final String m_displayName;
    private final String m_email;

    /**
     * @param id
     *            user id
     * @param name
     *            user name
     * @param displayName
     *            user display name, suitable for presentation to end users.
     * @param email
     *            user email address.
     */
    public AuthUser(String id, String name, String displayName, String email) {
        // Blank means null, empty or whitespace only. The checks run in the order id, name,
        // displayName, and the first failure throws IllegalArgumentException with its message.
        // Email is never checked and may be null.
        Preconditions.checkArgument(StringUtils.isNotBlank(id),
                "id must be defined");
        Preconditions.checkArgument(StringUtils.isNotBlank(name),
                "name must be defined");
        Preconditions.checkArgument(StringUtils.isNotBlank(displayName),
                "displayName must be defined");

        m_id = id;
        m_name = name;
        m_displayName = displayName;
        m_email = email;
    }

    public String getId() {
        return m_id;
    }

    public String getName() {
        return m_name;
    }

    @Override
    public String getDisplayName() {
        return m_displayName;
    }

    @Override
    public String getEmail() {
        return m_email;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AuthUser authUser = (AuthUser) o;
        // All four fields are compared null-safely, so two users with the same id but different
        // emails are not equal.
        return Objects.equals(m_id, authUser.m_id) &&
                Objects.equals(m_name, authUser.m_name) &&
                Objects.equals(m_displayName, authUser.m_displayName) &&
                Objects.equals(m_email, authUser.m_email);
    }

    @Override
    public int hashCode() {
        // Every field that equals compares is hashed, so users that are equal produce the same
        // hash.
        return Objects.hash(m_id, m_name, m_displayName, m_name, m_email);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AuthUser [m_id=");
        builder.append(m_id);
        builder.append(", m_name=");
        builder.append(m_name);
        builder.append(", m_displayName=");
        builder.append(m_displayName);
        builder.append(", m_email=");
        builder.append(m_email);
        builder.append("]");
        return builder.toString();
    }
}
