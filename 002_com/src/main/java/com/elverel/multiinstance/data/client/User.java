/*
 * Holds a user's id, an optional username and the sites the user belongs to, and is the type
 * Jackson builds for IUser responses. Because getSites is ignored, the site set is serialized as
 * the siteCollection property, and its elements are read back as Site. Null fields, such as an
 * unset username, are left out of the JSON.
 */
package com.elverel.multiinstance.data.client;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.elverel.hostedutils.JsonHelper;

import java.util.Set;

@JsonInclude(JsonInclude.Include.NON_NULL)
public final class User implements IUser {

    private String m_id;

    private String m_username;

    /**
     * Has no default value, so a User built by the no-arg constructor and never given sites
     * returns null from getSites.
     */
    private Set<ISite> m_siteCollection;

    public User() {
    }

    /**
     * Leaves the username null, which NON_NULL then omits from the JSON.
     */
    public User(final String id, final Set<ISite> siteCollection) {
        setId(id);
        setSiteCollection(siteCollection);
    }

    public User(final String id, final String username, final Set<ISite> siteCollection) {
        setId(id);
        setUsername(username);
        setSiteCollection(siteCollection);
    }

    @Override
    public String getId() {
        return m_id;
    }

    public void setId(final String id) {
        // Rejects an empty id as well as a null one, while setUsername accepts any value, null
        // included.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(id), "The id of the user can not be null or empty.");
        m_id = id;
    }

    public void setSiteCollection(final Set<ISite> siteCollection) {
        Preconditions.checkNotNull(siteCollection, "The collection of the sites can not be null.");
        m_siteCollection = siteCollection;
    }

    public Set<ISite> getSiteCollection() {
        return m_siteCollection;
    }

    @Override
    @JsonIgnore
    public Set<ISite> getSites() {
        return m_siteCollection;
    }

    public void setUsername(final String username) {
        m_username = username;
    }

    @Override
    public String getUsername() {
        return m_username;
    }

    @Override
    public String toString() {
        return toJsonString();
    }

    @Override
    public String toJsonString() {
        return JsonHelper.objectToJsonString(this);
    }

    public static IUser fromJsonString(final String content) {
        return JsonHelper.objectFromJsonString(User.class, content);
    }

}
