/*
 * Holds one site's data, both as the JSON body that setSite sends and as the type Jackson builds
 * for ISite responses. The setters reject null or empty values, so the full constructor always
 * yields an id, name, server site id, uri and instance domain; only the state may be null. Jackson
 * uses the no-arg constructor and the setters. NON_NULL drops null fields from the output, and
 * JsonIgnore keeps the state flags and addUser out of the JSON. Equality and hash code cover all
 * seven fields, the users included.
 */
package com.elverel.multiinstance.data.client;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Sets;
import com.elverel.hostedutils.JsonHelper;

import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

@JsonInclude(JsonInclude.Include.NON_NULL)
public final class Site implements ISite {

    private UUID m_id;

    private String m_name;

    private UUID m_serverSiteId;

    private String m_uri;

    private String m_instanceDomain;

    private SiteState m_state;

    /**
     * Starts as an empty set so addUser works on a site built without users. getUsers returns this
     * same set, so callers' changes show up here.
     */
    private Set<String> m_users = Sets.newHashSet();

    /**
     * Needed by Jackson; any field it does not receive stays null, because only the setters
     * enforce the checks.
     */
    public Site() {
    }

    public Site(final UUID id, final String name, final UUID serverSiteId, final String uri,
        final String instanceDomain, final SiteState state) {
        setId(id);
        setName(name);
        setServerSiteId(serverSiteId);
        setUri(uri);
        setInstanceDomain(instanceDomain);
        setState(state);
    }

    @Override
    public UUID getId() {
        return m_id;
    }

    public void setId(final UUID id) {
        // The Preconditions checks in the setters also run when Jackson calls them, so a JSON body
        // with a null id or an empty name fails during deserialization.
        Preconditions.checkNotNull(id, "The id of the site can not be null.");

        m_id = id;
    }

    @Override
    public String getName() {
        return m_name;
    }

    public void setName(final String name) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(name), "The name of the site can not be null or empty");

        m_name = name;
    }

    @Override
    public UUID getServerSiteId() {
        return m_serverSiteId;
    }

    public void setServerSiteId(final UUID serverSiteId) {
        Preconditions.checkNotNull(serverSiteId, "The server site id can not be null");

        m_serverSiteId = serverSiteId;
    }

    @Override
    public String getUri() {
        return m_uri;
    }

    public void setUri(final String uri) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(uri), "The URI of the site can not be null or empty");

        m_uri = uri;
    }

    @Override
    public String getInstanceDomain() {
        return m_instanceDomain;
    }

    public void setInstanceDomain(final String instanceDomain) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(instanceDomain),
                "The instance domain can not be null or empty");

        m_instanceDomain = instanceDomain;
    }

    @Override
    public SiteState getState() {
        return m_state;
    }

    /**
     * The state is the only unchecked field; a null state makes all four state flags return false.
     */
    public void setState(final SiteState state) {
        m_state = state;
    }

    @Override
    public Set<String> getUsers() {
        return m_users;
    }

    /**
     * Rejects only a null set; the given set is stored as is and becomes the target of addUser.
     */
    public void setUsers(final Set<String> users) {
        Preconditions.checkArgument(users != null, "The user collection can not be null");

        m_users = users;
    }

    /**
     * Adds to the current set, so adding a user id that is already present leaves the set
     * unchanged.
     */
    @Override
    @JsonIgnore
    public void addUser(final String user) {
        m_users.add(user);
    }

    @Override
    @JsonIgnore
    public boolean isActive() {
        // Each flag compares against one SiteState constant, so at most one of the four flags is
        // true for a given state.
        return m_state == SiteState.ACTIVE;
    }

    @Override
    @JsonIgnore
    public boolean isSuspended() {
        return m_state == SiteState.SUSPENDED;
    }

    @Override
    @JsonIgnore
    public boolean isMigrating() {
        return m_state == SiteState.MIGRATING;
    }

    @Override
    @JsonIgnore
    public boolean isDeleted() {
        return m_state == SiteState.DELETED;
    }

    @Override
    public String toString() {
        // Returns the JSON form, so logging a Site prints its fields as JSON.
        return toJsonString();
    }

    @Override
    public String toJsonString() {
        return JsonHelper.objectToJsonString(this);
    }

    public static ISite fromJsonString(final String content) {
        return JsonHelper.objectFromJsonString(Site.class, content);
    }

    /**
     * Checks equality for sites
     *
     * @param rhs
     *     other site
     * @return true if two sites are the same
     */
    public boolean equals(final ISite rhs) {
        // Compares by value over all seven fields, including the user set, so a Site can equal
        // another ISite implementation whose getters return the same values.
        if (rhs == this) {
            return true;
        }

        return new EqualsBuilder()
                .append(getId(), rhs.getId())
                .append(getName(), rhs.getName())
                .append(getServerSiteId(), rhs.getServerSiteId())
                .append(getUri(), rhs.getUri())
                .append(getInstanceDomain(), rhs.getInstanceDomain())
                .append(getState(), rhs.getState())
                .append(getUsers(), rhs.getUsers())
                .isEquals();
    }

    @Override
    public boolean equals(final Object obj) {
        // Accepts any ISite, not only Site, and hands it to the typed overload.
        if (!(obj instanceof ISite)) {
            return false;
        }
        return equals((ISite) obj);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal Sites get equal hash codes.
        return new HashCodeBuilder(33, 67)
                .append(getId())
                .append(getName())
                .append(getServerSiteId())
                .append(getUri())
                .append(getInstanceDomain())
                .append(getState())
                .append(getUsers())
                .toHashCode();
    }

    public static boolean equals(final ISite site1, final ISite site2) {
        // Two nulls count as equal, and a null site1 with a non-null site2 gives false.
        return site1 == null ? site2 == null : site1.equals(site2);
    }

}
