package com.elverel.domain.ldap;

/**
 * Directory lookups by name or GUID. The iterables returned by findUsers, findGroups,
 * getGroupsOfUser and getUsersOfGroup are AutoCloseable and should be closed after use, for
 * example with try-with-resources. countUsersInGroup and countNestedUsersInGroup take a group
 * GUID, while getUsersOfGroup takes a name. countNestedUsersInGroup returns int where the other
 * counts return long.
 */
public interface ILdapSearchService {

    /**
     * Find a user from the configured LDAP in the site level.
     * @param username the username for search
     * @return the user found
     */
    ILdapUser findUser(String username);

    /**
     * Find a user from the configured LDAP with a certain domain name.
     * @param username the username for search
     * @param domainId the LDAP server's ID.
     * @param userSearchQuery an LDAP query used in the search of users, if present
     * @return the user found
     */
    ILdapUser findUser(String username, String domainId, String userSearchQuery);

    /**
     * Find a LDAP group from the configured LDAP
     * @param groupName the group name for search
     * @return the group found
     */
    ILdapGroup findGroup(String groupName);

    /**
     * Iterate all the user entities in the configured LDAP.
     * @param domainName the LDAP domain name
     * @return the LDAP user entities
     */
    ILdapUserIterable findUsers(String domainName);

    /**
     * Count how many users there are
     * @param domainName the LDAP domain name
     * @return amount
     */
    long countUsers(String domainName);

    /**
     * Iterate all the group entities in the configured LDAP.
     * @param domainName the LDAP domain name
     * @return the LDAP group entities
     */
    ILdapGroupIterable findGroups(String domainName);

    /**
     * Count how many groups there are
     * @param domainName the LDAP domain name
     * @return amount
     */
    long countGroups(String domainName);


    /**
     * Returns the groups of the given user name.
     * @param userName the user for search
     * @return the user groups
     */
    public ILdapGroupIterable getGroupsOfUser(String userName);

    /**
     * Takes a user name like getGroupsOfUser, but returns a count, so there is nothing to close.
     */
    long countGroupsOfUser(String userName);

    /**
     * Returns the users that are member of the given group.
     * @param groupName the group for search.
     * @return the users
     */
    public ILdapUserIterable getUsersOfGroup(String groupName);

    /**
     * Count how many users there are in the specified group.
     * @param groupId the GUID of the specific LDAP group.
     * @return user amount
     */
    long countUsersInGroup(String groupId);

    /**
     * Count how many nested users there are in the specified AD group.
     * @param groupId the GUID of the specific LDAP group.
     * @return user amount
     */
    int countNestedUsersInGroup(String groupId);

    /**
     * Visit each user in each nested group
     * @param rootGuid object identifier of the AD group
     * @param visitor the callbacks
     */
    public void visitUsersInGroup(String rootGuid, ILdapUsersInGroupVisitor visitor);
}
