/*
 * One page of data roles together with the token for the next page.
 */
package com.elverel.domain.content.dataroles.model;

import com.google.common.base.Strings;
import com.elverel.domain.content.dataroles.IDataRole;

import java.util.List;

public class ListDataRolesResponseModel {
    private List<IDataRole> m_dataRoles;
    private String m_nextPageToken;

    public ListDataRolesResponseModel(List<IDataRole> dataRoleList, String nextPageToken) {
        m_dataRoles = dataRoleList;
        // Guava's nullToEmpty turns a null token into an empty string, so getNextPageToken never
        // returns null; callers see an empty token when none was given.
        m_nextPageToken = Strings.nullToEmpty(nextPageToken);
    }

    public List<IDataRole> getDataRoles() {
        return m_dataRoles;
    }

    public String getNextPageToken() {
        return m_nextPageToken;
    }
}
