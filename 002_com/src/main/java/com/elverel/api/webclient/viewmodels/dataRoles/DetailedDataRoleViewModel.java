/*
 * Gives a detailed view of an IDataRole and adds an owner view model and a favorite flag, both
 * supplied by the caller rather than derived from the role. The data types, URI and names of the
 * field concept are each read through getFieldConcept() on every call, so that concept must be
 * non-null. Ids become decimal strings and the update date becomes ISO 8601 text.
 */
package com.elverel.api.webclient.viewmodels.dataRoles;

import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.api.webclient.viewmodels.UserViewModel;
import com.elverel.domain.content.dataroles.IDataRole;
import com.elverel.domain.content.dataroles.model.DataType;
import com.elverel.domain.content.dataroles.model.Name;
import com.elverel.domain.content.dataroles.model.Value;

import java.util.List;

public class DetailedDataRoleViewModel {

    final IDataRole m_dataRole;
    final UserViewModel m_owner;
    final boolean m_isFavorited;

    public DetailedDataRoleViewModel(IDataRole datarole, UserViewModel owner, boolean isFavorited) {
        m_dataRole = datarole;
        m_owner = owner;
        m_isFavorited = isFavorited;
    }

    public String getId() {
        return Integer.toString(m_dataRole.getId());
    }

    public String getLuid() {
        return m_dataRole.getLuid();
    }

    public UserViewModel getOwner() {
        return m_owner;
    }

    public String getName() {
        return m_dataRole.getName();
    }

    public String getDescription() {
        return m_dataRole.getDescription();
    }

    public String getUpdatedAt() {
        return TimeFormats.ISO8601.formatDate(m_dataRole.getUpdatedAt());
    }

    public List<DataType> getDataType() {
        return m_dataRole.getFieldConcept().getDataTypes();
    }

    public List<Value> getValues() {
        return m_dataRole.getValues();
    }

    public long getValueCount() {
        // Comes from the role's own count rather than being computed from the size of getValues().
        return m_dataRole.getValueCount();
    }

    public boolean isFavorite() {
        // Returns the flag fixed at construction, which keeps its value even if the role's
        // favorite state changes later.
        return m_isFavorited;
    }

    public String getFieldConceptUri() {
        return m_dataRole.getFieldConcept().getUri();
    }

    public List<Name> getFieldConceptNames() {
        return m_dataRole.getFieldConcept().getNames();
    }

}
