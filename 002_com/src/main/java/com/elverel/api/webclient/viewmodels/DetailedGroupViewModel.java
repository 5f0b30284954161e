/*
 * Exposes one user group to the web client as strings and flags: the numeric id becomes decimal
 * text, timestamps become ISO 8601 strings, and enum-like values become their string identifiers.
 * Every getter reads the wrapped group on each call, except the name, which is the localized text
 * given by the caller rather than anything read from the group.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.GrantLicenseMode;
import com.elverel.domain.user.IGroup;

public class DetailedGroupViewModel
{
    private final IGroup m_group;
    private final String m_localizedGroupName;

    public DetailedGroupViewModel( IGroup group, String localizedGroupName)
    {
        m_group = group;
        m_localizedGroupName = localizedGroupName;
    }

    public String getId()
    {
        return Integer.toString( m_group.getId());
    }

    public String getName()
    {
        return m_localizedGroupName;
    }

    public String getCreatedAt()
    {
        return TimeFormats.ISO8601.formatDate( m_group.getCreatedAt());
    }

    public String getUpdatedAt()
    {
        return TimeFormats.ISO8601.formatDate( m_group.getUpdatedAt());
    }

    public String getDomainType()
    {
        // Only the two families below have a client string; any other family value makes this
        // getter throw instead of returning, so serializing such a group fails.
        switch( m_group.getDomain().getFamily()) {
            case LOCAL:
                return "local";
            case ACTIVE_DIRECTORY:
                return "activeDirectory";
            default:
                throw new InvalidParameterException
                    ( CommonErrorCode.NONE, "Unsupported domain family: " +
                        m_group.getDomain().getFamily());
        }
    }

    public String getDomainName()
    {
        return m_group.getDomain().getName();
    }

    public boolean getIsAllUsersGroup()
    {
        return m_group.isAllUsersGroup();
    }

    public String getMinimumSiteRole()
    {
        // A null minimum site role passes through as null instead of failing on the identifier
        // lookup.
        return m_group.getMinimumSiteRole() == null ? null : m_group.getMinimumSiteRole().getStrIdentifier();
    }

    public String getGrantLicenseMode()
    {
        GrantLicenseMode grantLicenseMode = m_group.getGrantLicenseMode();
        // Same null pass-through as the site role: a group without a grant mode yields null.
        return grantLicenseMode == null ? null : grantLicenseMode.getStrIdentifier();
    }
}
