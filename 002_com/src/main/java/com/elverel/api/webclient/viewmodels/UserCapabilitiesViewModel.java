/*
 * Reduces a user's capability set to two booleans for the client.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.authorization.Cap;

import java.util.Set;

public class UserCapabilitiesViewModel
{
    private final boolean m_canQueryOtherUsers;
    private final boolean m_addNewDatasource;

    public UserCapabilitiesViewModel(Set<Cap> userCapabilities, boolean canQueryOtherUsers)
    {
        // Only add_new_datasource is looked up; every other capability in the set is ignored, and
        // a null set throws here.
        m_addNewDatasource = userCapabilities.contains(Cap.add_new_datasource);
        m_canQueryOtherUsers = canQueryOtherUsers;
    }

    public Boolean getCanQueryOtherUsers()
    {
        return m_canQueryOtherUsers;
    }

    public Boolean getAddNewDatasource()
    {
        return m_addNewDatasource;
    }
}
