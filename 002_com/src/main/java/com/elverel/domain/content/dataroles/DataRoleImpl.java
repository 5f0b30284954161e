/*
 * Adapts a persisted DataRoleEntity to the IDataRole and IContentItemWithProjectId views, adding a
 * field concept, a list of values and a value count supplied by the caller. Id, luid, name,
 * description, dates, owner, site and project are read from the entity on each call, so later
 * changes to the entity show through. The type is fixed to DATAROLE, tags are always an empty list
 * and the container name is always null.
 */
package com.elverel.domain.content.dataroles;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItemWithProjectId;
import com.elverel.domain.content.dataroles.entity.DataRoleEntity;
import com.elverel.domain.content.dataroles.model.FieldConcept;
import com.elverel.domain.content.dataroles.model.Value;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DataRoleImpl implements IDataRole, IContentItemWithProjectId {
    private final DataRoleEntity m_dataRoleEntity;
    private FieldConcept m_fieldConcept;
    private List<Value> m_values;
    private long m_valueCount;

    /**
     * The value count is stored as given rather than taken from values.size(), so the two need not
     * agree.
     */
    public DataRoleImpl(DataRoleEntity dataRole, FieldConcept fieldConcept, List<Value> values, long valueCount) {
        m_dataRoleEntity = dataRole;
        m_fieldConcept = fieldConcept;
        m_values = values;
        m_valueCount = valueCount;

    }
    @Override
    public int getId() {
        // Unboxes the entity's Integer id, so calling this before the entity has an id throws
        // NullPointerException; getOwnerId and getSiteId unbox the same way.
        return m_dataRoleEntity.getId();
    }

    @Override
    public String getLuid() {
        return m_dataRoleEntity.getLuid();
    }

    @Override
    public String getName() {
        return m_dataRoleEntity.getName();
    }

    @Override
    public String getDescription() {
        return m_dataRoleEntity.getDescription();
    }

    @Override
    public Date getCreatedAt() {
        return m_dataRoleEntity.getCreatedAt();
    }

    @Override
    public Date getUpdatedAt() {
        return m_dataRoleEntity.getUpdatedAt();
    }

    @Override
    public int getOwnerId() {
        return m_dataRoleEntity.getOwnerId();
    }

    @Override
    public Integer getParentProjectId() {
        // This and the legacy getter both return the entity's project_id value.
        return m_dataRoleEntity.getProjectId();
    }

    @Override
    public Integer getParentProjectIdLegacy() {
        return m_dataRoleEntity.getProjectId();
    }

    @Override
    public int getSiteId() {
        return m_dataRoleEntity.getSiteId();
    }

    @Override
    public ContentType getType() {
        return ContentType.DATAROLE;
    }

    @Override
    public FieldConcept getFieldConcept() {
        return m_fieldConcept;
    }

    @Override
    public Collection<String> getTags() {
        return Collections.emptyList();
    }

    @Override
    public String getContainerName() {
        return null;
    }

    @Override
    public List<Value> getValues() {
        return m_values;
    }

    @Override
    public long getValueCount() {
        return m_valueCount;
    }
}
