package com.elverel.domain.extracts.storage.extract;

import com.elverel.domain.extracts.storage.IExtractSession;
import com.elverel.domain.extracts.storage.IExtractStorageItem;

import java.util.List;

/**
 * An extract stored as a folder in the file store, named by its descriptor, with the content and
 * sessions that use it.
 */
public interface IExtract extends IExtractStorageItem {
    String getDescriptor();

    Integer getWorkbookId();

    Integer getDatasourceId();

    Integer getSiteId();

    String getEncryptionKeyId();

    Long getSize();

    List<IExtractSession> getExtractSessions();

    Object getStructuralObject();
}
