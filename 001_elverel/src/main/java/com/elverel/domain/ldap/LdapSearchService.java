/*
 * Finds single users and groups in a directory, and lists a domain's users and groups, a user's
 * groups or a group's users. Each lookup builds an LDAP filter and hands it to the private search,
 * which opens a connection for the domain, turns the results into LdapUser or LdapGroup objects
 * and closes the connection. The results come back as a list that is already fully loaded, and the
 * counts take that list's size. The connection factory is created lazily once and then shared;
 * whether a directory is configured, and the root DN, are fixed in the constructor.
 */
package com.elverel.domain.ldap;

import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.elverel.ldap.LdapConnectionFactory;
import com.elverel.ldap.LdapUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.springframework.stereotype.Service;

/**
 * Directory lookups through JNDI (LdapConnectionFactory). With no directory configured (neither
 * wgserver.domain.fqdn nor wgserver.domain.ldap.hostname set) there is no directory to search:
 * finds give null, listings are empty and counts 0.
 */
@Service
public class LdapSearchService implements ILdapSearchService {
    private static final String MEMBERSHIP_BY_GUID = "Lookups of a group's members by GUID (objectGUID filters) "
        + "are not written for the configured directory";

    private final IAppConfig m_appConfig;
    private final boolean m_configured;
    private final String m_rootDn;
    private LdapConnectionFactory m_connectionFactory;

    public LdapSearchService(IAppConfig appConfig) {
        m_appConfig = appConfig;
        String fqdn = appConfig.getString("wgserver.domain.fqdn");
        // Either key being set counts as configured. Only the fqdn feeds the root DN, so when only
        // an LDAP host name is set, m_rootDn is empty.
        m_configured = !Strings.isNullOrEmpty(fqdn) || !Strings.isNullOrEmpty(appConfig.getString("wgserver.domain.ldap.hostname"));
        m_rootDn = Strings.isNullOrEmpty(fqdn) ? "" : LdapUtils.makeDn(fqdn);
    }

    @Override
    public ILdapUser findUser(String username) {
        // With no domain and no custom query, the default objectClass=user test applies and the
        // name is resolved against the root DN.
        return findUser(username, null, null);
    }

    @Override
    public ILdapUser findUser(String username, String domainId, String userSearchQuery) {
        if (!m_configured) {
            return null;
        }
        // LdapUtils.getSearchSetup picks the domain, the base DN and the escaped search term from
        // the name and the root DN.
        SearchSetup setup = LdapUtils.getSearchSetup(m_rootDn, username);
        // A non-empty userSearchQuery replaces the objectClass=user test rather than joining it.
        // For example, the term jdoe with no query gives
        // (&(objectClass=user)(sAMAccountName=jdoe)).
        String filter = "(&" + (Strings.isNullOrEmpty(userSearchQuery) ? "(objectClass=user)" : userSearchQuery)
            + "(sAMAccountName=" + setup.searchString + "))";
        List<ILdapUser> found = search(setup.searchDomain, setup.searchDn, filter, LdapUser::new);
        // When several entries match, only the first one is returned.
        return found.isEmpty() ? null : found.get(0);
    }

    @Override
    public ILdapGroup findGroup(String groupName) {
        if (!m_configured) {
            return null;
        }
        SearchSetup setup = LdapUtils.getSearchSetup(m_rootDn, groupName);
        List<ILdapGroup> found = search(setup.searchDomain, setup.searchDn,
            "(&(objectClass=group)(name=" + setup.searchString + "))", LdapGroup::new);
        return found.isEmpty() ? null : found.get(0);
    }

    @Override
    public ILdapUserIterable findUsers(String domainName) {
        // Searches the whole subtree under the domain's own DN, not the root DN. Every matching
        // user is loaded into memory before the iterable is returned.
        return new UserIterable(m_configured
            ? search(domainName, LdapUtils.makeDn(domainName), "(objectClass=user)", LdapUser::new)
            : Collections.emptyList());
    }

    @Override
    public long countUsers(String domainName) {
        try (ILdapUserIterable users = findUsers(domainName)) {
            // The cast holds because findUsers returns a UserIterable on every path. The size is
            // the number of entries loaded.
            return ((UserIterable) users).m_items.size();
        }
    }

    @Override
    public ILdapGroupIterable findGroups(String domainName) {
        return new GroupIterable(m_configured
            ? search(domainName, LdapUtils.makeDn(domainName), "(objectClass=group)", LdapGroup::new)
            : Collections.emptyList());
    }

    @Override
    public long countGroups(String domainName) {
        try (ILdapGroupIterable groups = findGroups(domainName)) {
            return ((GroupIterable) groups).m_items.size();
        }
    }

    @Override
    public ILdapGroupIterable getGroupsOfUser(String userName) {
        // findUser returns null both when no directory is configured and when no user matches, so
        // both cases give an empty result.
        ILdapUser user = findUser(userName);
        if (user == null) {
            return new GroupIterable(Collections.emptyList());
        }
        // Searches the user's own domain, derived from its DN, for groups whose member attribute
        // holds the user's escaped DN.
        return new GroupIterable(search(user.getDomain(), LdapUtils.makeDn(user.getDomain()),
            "(&(objectClass=group)(member=" + LdapUtils.escapeMemberString(user.getDistinguishedName()) + "))",
            LdapGroup::new));
    }

    @Override
    public long countGroupsOfUser(String userName) {
        try (ILdapGroupIterable groups = getGroupsOfUser(userName)) {
            return ((GroupIterable) groups).m_items.size();
        }
    }

    @Override
    public ILdapUserIterable getUsersOfGroup(String groupName) {
        ILdapGroup group = findGroup(groupName);
        if (group == null) {
            return new UserIterable(Collections.emptyList());
        }
        // Matches on each user's memberOf attribute rather than on the group's member list.
        return new UserIterable(search(group.getDomain(), LdapUtils.makeDn(group.getDomain()),
            "(&(objectClass=user)(memberOf=" + LdapUtils.escapeMemberString(group.getDistinguishedName()) + "))",
            LdapUser::new));
    }

    @Override
    public long countUsersInGroup(String groupId) {
        if (!m_configured) {
            return 0;
        }
        throw new UnsupportedOperationException(MEMBERSHIP_BY_GUID);
    }

    @Override
    public int countNestedUsersInGroup(String groupId) {
        if (!m_configured) {
            return 0;
        }
        throw new UnsupportedOperationException(MEMBERSHIP_BY_GUID);
    }

    @Override
    public void visitUsersInGroup(String rootGuid, ILdapUsersInGroupVisitor visitor) {
        if (m_configured) {
            throw new UnsupportedOperationException(MEMBERSHIP_BY_GUID);
        }
    }

    /**
     * Synchronized so that concurrent first calls create a single factory; later calls return that
     * same factory.
     */
    private synchronized LdapConnectionFactory connectionFactory() {
        if (m_connectionFactory == null) {
            m_connectionFactory = new LdapConnectionFactory(m_appConfig);
        }
        return m_connectionFactory;
    }

    private <T> List<T> search(String domain, String searchDn, String filter, Function<SearchResult, T> make) {
        // Each search takes its own connection for the given domain from the shared factory.
        ILdapConnector connector = connectionFactory().getLdapConnection(domain);
        List<T> found = new ArrayList<>();
        try {
            NamingEnumeration<SearchResult> results = connector.search(searchDn, filter, null, SearchControls.SUBTREE_SCOPE);
            while (results.hasMore()) {
                found.add(make.apply(results.next()));
            }
        } catch (NamingException e) {
            // A NamingException raised by the search or while iterating is rethrown as the
            // LdapUtils search exception, and any items read before it are dropped.
            throw LdapUtils.newLDAPSearchException(e);
        } finally {
            // Closing in finally releases the connection whether the search succeeds or fails.
            connector.closeContext();
        }
        return found;
    }

    private static class LdapObject implements ILdapObject {
        private final ObjectType m_type;
        private final String m_dn;
        private final UUID m_guid;

        LdapObject(ObjectType type, SearchResult result) {
            m_type = type;
            String dn = LdapUtils.readStringAttribute(result, "distinguishedName");
            // Falls back to the entry's full JNDI name when the distinguishedName attribute is
            // absent.
            m_dn = dn != null ? dn : result.getNameInNamespace();
            m_guid = LdapUtils.readGUIDAttribute(result, "objectGUID");
        }

        @Override public ObjectType getType() { return m_type; }
        @Override public String getDistinguishedName() { return m_dn; }
        @Override public UUID getGUID() { return m_guid; }
        /**
         * Recomputed from the DN on each call. The membership lookups use it to choose the domain
         * to search.
         */
        @Override public String getDomain() { return LdapUtils.computeDomain(m_dn); }
    }

    private static final class LdapUser extends LdapObject implements ILdapUser {
        private final String m_displayName;
        private final String m_username;
        private final String m_email;

        LdapUser(SearchResult result) {
            super(ObjectType.USER, result);
            m_displayName = LdapUtils.readStringAttribute(result, "displayName");
            m_username = LdapUtils.readStringAttribute(result, "sAMAccountName");
            m_email = LdapUtils.readStringAttribute(result, "mail");
        }

        @Override public String getDisplayName() { return m_displayName; }
        @Override public String getUsername() { return m_username; }
        @Override public String getEmail() { return m_email; }
    }

    private static final class LdapGroup extends LdapObject implements ILdapGroup {
        private final String m_name;
        private final String m_description;
        private final String m_email;

        LdapGroup(SearchResult result) {
            super(ObjectType.GROUP, result);
            m_name = LdapUtils.readStringAttribute(result, "name");
            m_description = LdapUtils.readStringAttribute(result, "description");
            m_email = LdapUtils.readStringAttribute(result, "mail");
        }

        @Override public String getName() { return m_name; }
        @Override public String getDescription() { return m_description; }
        @Override public String getEmail() { return m_email; }
        /**
         * The GUID in string form, or null when the entry has none.
         */
        @Override public String getUniqueIdentifier() { return getGUID() == null ? null : getGUID().toString(); }
    }

    /**
     * Wraps a list that was read in full, so iterating needs no open connection and close has
     * nothing to release.
     */
    private static final class UserIterable implements ILdapUserIterable {
        private final List<ILdapUser> m_items;

        UserIterable(List<ILdapUser> items) { m_items = items; }

        @Override public Iterator<ILdapUser> iterator() { return m_items.iterator(); }
        @Override public void close() { }
    }

    private static final class GroupIterable implements ILdapGroupIterable {
        private final List<ILdapGroup> m_items;

        GroupIterable(List<ILdapGroup> items) { m_items = items; }

        @Override public Iterator<ILdapGroup> iterator() { return m_items.iterator(); }
        @Override public void close() { }
    }
}
