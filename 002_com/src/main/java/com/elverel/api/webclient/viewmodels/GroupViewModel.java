/*
 * Flattens a group into an id, a localized name, an all-users flag, a user count, a domain name, a
 * minimum site role and a grant license mode. One constructor copies these from a search result,
 * which already supplies them as plain values. The other reads a full group, derives the strings
 * from its nested objects and takes the user count from the caller. The display name always comes
 * from the caller, never from the group.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.IGroupSearchResult;

public class GroupViewModel {
    private final Integer m_groupId;
    private final String m_groupName;
    private final Boolean m_isAllUsersGroup;
    private final Integer m_userCount;
    private final String m_domainName;
    private final String m_minimumSiteRole;
    private final String m_grantLicenseMode;

    // Create view model for IGroupSearchResult
    public GroupViewModel(IGroupSearchResult group, String localizedGroupName) {
        m_groupId = group.getId();
        m_groupName = localizedGroupName;
        m_isAllUsersGroup = group.isAllUsersGroup();
        m_userCount = group.getUserCount();
        m_domainName = group.getDomainName();
        m_minimumSiteRole = group.getMinimumSiteRole();
        m_grantLicenseMode = group.getGrantLicenseMode();
    }

    // Create view model for IGroup with a separately supplied user count
    public GroupViewModel(IGroup group, String localizedGroupName, Integer userCount) {
        m_groupId = group.getId();
        m_groupName = localizedGroupName;
        m_isAllUsersGroup = group.isAllUsersGroup();
        // The count comes from the caller rather than from the group, so it is null whenever the
        // caller passes null.
        m_userCount = userCount;

        // Each nested value is null-checked, so a group with no domain, role or license mode
        // yields null strings instead of throwing.
        if (group.getDomain() != null) {
            m_domainName = group.getDomain().getName();
        } else {
            m_domainName = null;
        }

        if (group.getMinimumSiteRole() != null) {
            m_minimumSiteRole = group.getMinimumSiteRole().toString();
        } else {
            m_minimumSiteRole = null;
        }

        if (group.getGrantLicenseMode() != null) {
            m_grantLicenseMode = group.getGrantLicenseMode().getStrIdentifier();
        } else {
            m_grantLicenseMode = null;
        }
    }

    public String getId() {
        // The integer id is rendered as a decimal string, so 17 becomes "17".
        return m_groupId.toString();
    }

    public String getName() {
        return m_groupName;
    }

    public boolean getIsAllUsersGroup() {
        return m_isAllUsersGroup;
    }

    public Integer getUserCount() {
        return m_userCount;
    }

    public String getDomainName() {
        return m_domainName;
    }

    public String getMinimumSiteRole() {
        return m_minimumSiteRole;
    }

    public String getGrantLicenseMode() {
        return m_grantLicenseMode;
    }
}
