/*
 * Mutable holder for the fields of a table update: contact luid and type, description,
 * certification flag and note, and tombstone flag. Every field is an object type and starts null
 * until its setter runs, so a caller can tell an unset field from a false or empty one.
 */
package com.elverel.domain.content.tables;

import com.elverel.domain.content.ContactType;

/**
 * Table Update Params
 */
public class TableUpdateParams
{
    private String m_contactLuid;
    private String m_description;
    private Boolean m_isCertified;
    private String m_certificationNote;
    private Boolean m_isTombstoned;
    private ContactType m_contactType;

    public String getContactLuid()
    {
        return m_contactLuid;
    }

    public void setContactLuid(String contactLuid)
    {
        m_contactLuid = contactLuid;
    }

    public String getDescription()
    {
        return m_description;
    }

    public void setDescription(String description)
    {
        m_description = description;
    }

    public Boolean getIsCertified()
    {
        return m_isCertified;
    }

    public void setIsCertified(Boolean isCertified)
    {
        m_isCertified = isCertified;
    }

    public String getCertificationNote()
    {
        return m_certificationNote;
    }

    public void setCertificationNote(String certificationNote)
    {
        m_certificationNote = certificationNote;
    }

    public Boolean getIsTombstoned()
    {
        return m_isTombstoned;
    }

    /**
     * Takes a primitive boolean that is boxed on store, so after this call the tombstone flag
     * cannot go back to null, unlike with setIsCertified.
     */
    public void setIsTombstoned(boolean tombstoned)
    {
        m_isTombstoned = tombstoned;
    }

    public void setContactType(ContactType contactType)
    {
        m_contactType = contactType;
    }

    public ContactType getContactType()
    {
        return m_contactType;
    }
}
