/*
 * Gives an IExtract view of a persisted ExtractEntity, passing each getter straight to the entity.
 * The name is the descriptor, and the storage item type is fixed. Sessions are wrapped in
 * ExtractSession objects on every call.
 */
package com.elverel.domain.extracts.storage.extract;

import com.elverel.domain.extracts.storage.ExtractStorageItemType;
import com.elverel.domain.extracts.storage.IExtractSession;
import com.elverel.domain.extracts.storage.extract.entity.ExtractEntity;

import java.util.List;
import java.util.stream.Collectors;

public class Extract implements IExtract {
    private final ExtractEntity m_entity;

    public Extract(ExtractEntity entity) {
        m_entity = entity;
    }

    @Override
    public ExtractStorageItemType getType() {
        // Every extract reports EXTRACT_FOLDER, whatever the entity holds.
        return ExtractStorageItemType.EXTRACT_FOLDER;
    }

    @Override
    public String getName() {
        // Name and descriptor are the same value, so a null descriptor gives a null name.
        return getDescriptor();
    }

    @Override
    public int getId() {
        return m_entity.getId();
    }

    @Override
    public String getDescriptor() {
        return m_entity.getDescriptor();
    }

    @Override
    public Integer getWorkbookId() {
        return m_entity.getWorkbookId();
    }

    @Override
    public Integer getDatasourceId() {
        return m_entity.getDatasourceId();
    }

    @Override
    public Integer getSiteId() {
        return m_entity.getSiteId();
    }

    @Override
    public String getEncryptionKeyId() {
        return m_entity.getEncryptionKeyId();
    }

    @Override
    public Long getSize() {
        return m_entity.getSize();
    }

    @Override
    public List<IExtractSession> getExtractSessions() {
        // Each call builds a new list of new wrappers, so changes to the returned list do not
        // reach the entity's session collection.
        return m_entity.getExtractSessions().stream().map( ExtractSession::new ).collect( Collectors.toList() );
    }

    @Override
    public Object getStructuralObject() {
        // Returns the wrapped entity itself, not a copy.
        return m_entity;
    }

    @Override
    public String toString()
    {
        // String concatenation turns a null descriptor into "extract:null".
        return "extract:" + getDescriptor();
    }
}
