package com.elverel.domain.ldap;

import com.elverel.domain.exceptions.DomainException;

/**
 * Callbacks used to visit each user in an AD group
 */
public interface ILdapUsersInGroupVisitor
{
    /**
     * Determine if the visitor would like us to traverse the supplied nested group
     *
     * @param child The nested group
     * @return true if we should traverse this nested group
     */
    boolean traverseNestedGroup(ILdapGroup child);

    /**
     * Called prior to visiting children in this group
     * @param group the group we are about to traverse
     */
    void onGroup(ILdapGroup group);


    /**
     * Called for each user in the group tree
     * @param user the user we found
     */
    void onUser(ILdapUser user);


    /**
     * Called when a given AD entity encounters some error
     * @param object the user or group that generated the error
     * @param error LDAP Error
     */
    void onException(ILdapObject object, LdapUserException error);

    /**
     * Called when a given AD entity encounters some error
     * @param objectId the user or group that generated the error, may be null
     * @param error the exception that was generated
     */
    void onException(String objectId, DomainException error);


    /**
     * Called when a nested group is skipped
     * @param group the group we are about to skip
     */
    void onSkippedGroup(ILdapGroup group);
}
