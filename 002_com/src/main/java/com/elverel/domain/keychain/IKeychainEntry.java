package com.elverel.domain.keychain;

/**
 *
 * interface to get keychain helper settings
 */
public interface IKeychainEntry
{

    /**
     * Primitive int, so an id is always reported, unlike getInstanceUrl and getRole, which may
     * return null.
     */
    public int getId();
    public String getUsername();
    public String getDbClass();
    public String getDbSubClass();
    public String getKeychainUsername();

    /**
     * Allows keychain entry to be bound to it's particular instanceUrl (server and/or instance name) or null
     * if attribute is not used.
     */
    public String getInstanceUrl();

    /**
     * Allows keychain entry to be bound to it's particular role or null
     * if attribute is not used.
     */
    public String getRole();
}
