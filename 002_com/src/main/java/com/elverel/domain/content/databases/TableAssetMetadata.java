/*
 * Holds a table asset's description and a contact reference made of an id and a ContactType, with
 * a Builder that gathers the same three values through chained setters and hands them to the
 * constructor.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.content.ContactType;

public class TableAssetMetadata {
    private final String m_description;
    private final Integer m_contactId;
    private final ContactType m_contactType;

    public TableAssetMetadata(String description, Integer contactId, ContactType contactType) {
        m_description = description;
        m_contactId = contactId;
        m_contactType = contactType;
    }

    public String getDescription() {
        return m_description;
    }

    public Integer getContactId() {
        return m_contactId;
    }

    public ContactType getContactType() {
        return m_contactType;
    }

    /**
     * Each setter stores its value and returns this builder so calls can be chained; fields never
     * set stay null and build passes them through unchecked, creating a new instance from the
     * values set so far on every call.
     */
    public static class Builder {
        private String m_description;
        private Integer m_contactId;
        private ContactType m_contactType;

        public Builder setDescription(String description) {
            m_description = description;
            return this;
        }

        public Builder setContactId(Integer contactId) {
            m_contactId = contactId;
            return this;
        }

        public Builder setContactType(ContactType contactType) {
            m_contactType = contactType;
            return this;
        }

        public TableAssetMetadata build() {
            return new TableAssetMetadata(m_description, m_contactId, m_contactType);
        }
    }
}
