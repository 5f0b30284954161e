/*
 * Bundles the inviting user with the target site's name, login URL and id. This is the context
 * handed to the fulfillment client when a site user is invited. All four values must be non-null,
 * and equality and hashing cover all four, with the inviter compared through AuthUser's
 * field-by-field equals.
 */
package com.elverel.domain.online.user;

import com.google.common.base.Preconditions;

import java.util.Objects;

public class CreationContext implements ICreationContext {
    private final AuthUser m_inviter;
    private final String m_siteName;
    private final String m_siteLoginUrl;
    private final String m_siteId;

    /**
     * @param inviter
     *            Auth user that triggered the process.
     * @param siteName
     *            The name of the site where the user is invited to.
     * @param siteLoginUrl
     *            The url the user will need to click to log in.
     * @param siteId
     *            The luid of the site.
     */
    public CreationContext(AuthUser inviter,
            String siteName,
            String siteLoginUrl,
            String siteId) {
        // Only null is rejected here, unlike AuthUser's blank checks, so an empty site name, URL
        // or id is accepted. A null throws IllegalArgumentException, and the checks run in
        // parameter order, so the first null argument is the one reported.
        Preconditions.checkArgument(inviter != null,
                "inviter must be not null");
        Preconditions.checkArgument(siteName != null,
                "siteName must be not null");
        Preconditions.checkArgument(siteLoginUrl != null,
                "siteLoginUrl must be not null");
        Preconditions.checkArgument(siteId != null, "siteId must be not null");

        m_inviter = inviter;
        m_siteName = siteName;
        m_siteLoginUrl = siteLoginUrl;
        m_siteId = siteId;
    }


    @Override
    public AuthUser getInviter() {
        return m_inviter;
    }

    @Override
    public String getSiteName() {
        return m_siteName;
    }

    @Override
    public String getSiteLoginUrl() {
        return m_siteLoginUrl;
    }

    @Override
    public String getSiteId() {
        return m_siteId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CreationContext that = (CreationContext) o;
        // The fields are compared in a different order than the constructor lists them, but the
        // result is the same conjunction: a mismatch in any one field makes the contexts unequal.
        return Objects.equals(m_inviter, that.m_inviter) &&
                Objects.equals(m_siteId, that.m_siteId) &&
                Objects.equals(m_siteLoginUrl, that.m_siteLoginUrl) &&
                Objects.equals(m_siteName, that.m_siteName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_inviter, m_siteId, m_siteLoginUrl, m_siteName);
    }

    @Override
    public String toString() {
        // The string fields are wrapped in single quotes, and the inviter is rendered through
        // AuthUser.toString, which includes its email.
        return "CreationContext [m_inviter=" + m_inviter + ", m_siteName='" + m_siteName + "', m_siteLoginUrl='" +
                m_siteLoginUrl + "', m_siteId='" + m_siteId + "']";
    }
}
