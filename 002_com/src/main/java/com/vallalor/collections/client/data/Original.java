package com.vallalor.collections.client.data;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import tableau.content.sync.IOriginal;

/**
 * A collection as the search index synchronization sees it: its id and the token of its state.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class Original implements IOriginal {

    private final long m_syncId;
    private final String m_syncToken;

    @JsonCreator
    public Original(@JsonProperty("syncId") long syncId, @JsonProperty("syncToken") String syncToken) {
        m_syncId = syncId;
        m_syncToken = syncToken;
    }

    @Override
    public long getSyncId() {
        return m_syncId;
    }

    @Override
    public String getSyncToken() {
        return m_syncToken;
    }
}
