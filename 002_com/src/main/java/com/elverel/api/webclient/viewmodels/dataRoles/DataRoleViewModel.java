/*
 * Presents an IDataRole as strings. Numeric ids become decimal text and dates become ISO 8601
 * text, and the role is read again on each getter call.
 */
package com.elverel.api.webclient.viewmodels.dataRoles;

import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.domain.content.dataroles.IDataRole;

public class DataRoleViewModel {
    final IDataRole m_dataRole;

    public DataRoleViewModel(IDataRole dataRole) {
        m_dataRole = dataRole;
    }

    public String getId() {
        return Integer.toString(m_dataRole.getId());
    }

    public String getLuid() {
        return m_dataRole.getLuid();
    }

    public String getName() {
        return m_dataRole.getName();
    }

    public String getUpdatedAt() {
        return TimeFormats.ISO8601.formatDate(m_dataRole.getUpdatedAt());
    }

    public String getCreatedAt() {
        return TimeFormats.ISO8601.formatDate(m_dataRole.getCreatedAt());
    }

    public String getOwnerId() {
        return Integer.toString(m_dataRole.getOwnerId());
    }

    public String getProjectId() {
        // The parent project id may be null, and a null id passes through as null; otherwise 15
        // becomes "15".
        Integer projectId = m_dataRole.getParentProjectId();
        return projectId == null ? null : Integer.toString(projectId.intValue());
    }

    public String getDescription() {
        return m_dataRole.getDescription();
    }

}
