/*
 * Jackson-mapped value stored under each cache key, and unknown JSON fields are ignored when it is
 * read back.
 */
package com.elverel.domain.subscription;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Date;

/**
 * POJO holding a subscription's data-present flag and the time the entry was created
 */
@JsonSerialize
@JsonIgnoreProperties(ignoreUnknown = true)
public class SerializedSubscriptionCacheEntry {

    private boolean m_dataPresent;
    private Date m_createdAt;

    /**
     * Jackson needs this no-argument constructor to deserialize. The setters then fill in
     * dataPresent and createdAt, whose property names come from the annotated getters.
     */
    public SerializedSubscriptionCacheEntry() {
    }

    public SerializedSubscriptionCacheEntry(boolean dataPresent, Date createdAt) {
        m_dataPresent = dataPresent;
        m_createdAt = createdAt;
    }

    @JsonProperty
    public boolean getDataPresent() {
        return m_dataPresent;
    }

    public void setDataPresent(boolean value) {
        m_dataPresent = value;
    }

    @JsonProperty
    public Date getCreatedAt() {
        return m_createdAt;
    }

    public void setCreatedAt(Date date) {
        m_createdAt = date;
    }
}
