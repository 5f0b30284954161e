package com.vallalor.contentexploration.client.data;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * What the content exploration service holds of a content item for synchronizing it: its sync id
 * (the item's id), sync token and the schema version it was indexed with.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Replica {

    private final long m_syncId;
    private final String m_syncToken;
    private final int m_schemaVersion;

    @JsonCreator
    public Replica(@JsonProperty("syncId") long syncId,
                   @JsonProperty("syncToken") String syncToken,
                   @JsonProperty("schemaVersion") int schemaVersion) {
        m_syncId = syncId;
        m_syncToken = syncToken;
        m_schemaVersion = schemaVersion;
    }

    public long getSyncId() {
        return m_syncId;
    }

    public String getSyncToken() {
        return m_syncToken;
    }

    public int getSchemaVersion() {
        return m_schemaVersion;
    }
}
