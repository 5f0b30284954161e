/*
 * Holds a repository user's roles as immutable values. Each Role pairs a name, login and secret
 * with a Properties bundle of creation attributes. RepositoryUserInfo groups up to three roles and
 * forwards its own credentials and enabled flag to the primary. The four-argument constructor
 * builds the single-role case, where the secondary is absent and the base role falls back to the
 * primary. All fields are final and the membership list is copied into an immutable list, so a
 * built instance does not change.
 */
package com.elverel.service.repository.user;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * The roles of a repository user (see {@link IRepositoryUserInfo}).
 */
public class RepositoryUserInfo implements IRepositoryUserInfo {
    private final Role m_primary;
    private final Role m_secondary;
    private final Role m_base;

    /**
     * @param secondary the login of the last rotation, or null
     * @param base      the base role, or null when the primary is the base role
     */
    public RepositoryUserInfo(Role primary, Role secondary, Role base) {
        // The primary must be non-null because getUsername, getLogin, getSecret, isEnabled and
        // getBaseRole all read from it; a null fails here instead of on each later call.
        m_primary = Objects.requireNonNull(primary, "primary");
        m_secondary = secondary;
        m_base = base;
    }

    /** A user with one role, which logs in when enabled. */
    public RepositoryUserInfo(String username, String login, String secret, boolean enabled) {
        // The single role joins no other roles and bypasses no row-level security. It leaves
        // superuser, createdb, createrole and inherit empty, so none of those attributes is set;
        // only the enabled flag comes from the caller.
        this(new Role(username, login, secret, new Properties(enabled, ImmutableList.of(), Optional.empty(),
            Optional.empty(), Optional.empty(), Optional.empty(), false)), null, null);
    }

    @Override
    public IRole getPrimaryUser() {
        return m_primary;
    }

    @Override
    public IRole getSecondaryUser() {
        return m_secondary;
    }

    @Override
    public IRole getBaseRole() {
        // Because the primary is never null, neither is the result: with base null, the primary is
        // reported as the base role.
        return m_base != null ? m_base : m_primary;
    }

    @Override
    public String getUsername() {
        return m_primary.getUsername();
    }

    @Override
    public String getLogin() {
        return m_primary.getLogin();
    }

    @Override
    public String getSecret() {
        return m_primary.getSecret();
    }

    @Override
    public boolean isEnabled() {
        return m_primary.isEnabled();
    }

    @Override
    public String toString() {
        // Only the username goes into the string; the secret is left out.
        return "RepositoryUserInfo[" + getUsername() + "]";
    }

    /** The attributes a role is created with. */
    public static final class Properties {
        private final boolean m_enabled;
        private final List<String> m_roleMembership;
        private final Optional<Boolean> m_superuser;
        private final Optional<Boolean> m_createdb;
        private final Optional<Boolean> m_createrole;
        private final Optional<Boolean> m_inherit;
        private final boolean m_bypassRls;

        public Properties(boolean enabled, List<String> roleMembership, Optional<Boolean> superuser,
                          Optional<Boolean> createdb, Optional<Boolean> createrole, Optional<Boolean> inherit,
                          boolean bypassRls) {
            m_enabled = enabled;
            // Copied into a Guava ImmutableList, so later changes to the caller's list do not show
            // here and getRoleMembership returns a list that cannot be modified. A null list or a
            // null element throws NullPointerException.
            m_roleMembership = ImmutableList.copyOf(roleMembership);
            m_superuser = superuser;
            m_createdb = createdb;
            m_createrole = createrole;
            m_inherit = inherit;
            m_bypassRls = bypassRls;
        }
    }

    /** One role: its name, login name, password and attributes. */
    public static final class Role implements IRole {
        private final String m_username;
        private final String m_login;
        private final String m_secret;
        private final Properties m_properties;

        public Role(String username, String login, String secret, Properties properties) {
            m_username = username;
            m_login = login;
            m_secret = secret;
            // Required because every attribute getter below reads through it; username, login and
            // secret may still be null.
            m_properties = Objects.requireNonNull(properties, "properties");
        }

        @Override
        public String getUsername() {
            return m_username;
        }

        @Override
        public String getLogin() {
            return m_login;
        }

        @Override
        public String getSecret() {
            return m_secret;
        }

        @Override
        public boolean isEnabled() {
            return m_properties.m_enabled;
        }

        @Override
        public List<String> getRoleMembership() {
            return m_properties.m_roleMembership;
        }

        @Override
        public Optional<Boolean> isSuperuser() {
            return m_properties.m_superuser;
        }

        @Override
        public Optional<Boolean> getCreatedb() {
            return m_properties.m_createdb;
        }

        @Override
        public Optional<Boolean> getCreaterole() {
            return m_properties.m_createrole;
        }

        @Override
        public Optional<Boolean> getInherit() {
            return m_properties.m_inherit;
        }

        @Override
        public boolean getBypassRls() {
            return m_properties.m_bypassRls;
        }

        @Override
        public String toString() {
            // As in the outer class, only the role name is printed, never the secret.
            return "Role[" + m_username + "]";
        }
    }
}
