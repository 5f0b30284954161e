/*
 * Holds a mutable set of changes for a database record. Every field is a boxed type or a
 * reference, so a property whose setter was never called stays null and can be told apart from one
 * set to false or to an empty value. Unlike DatabaseParams, the contact is identified by a luid
 * string rather than an Integer id, and it adds certification, tombstone and grouped-parent
 * fields.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.content.ContactType;

public class DatabaseUpdateParams {
    private String m_description;
    private String m_contactLuid;
    private Boolean m_isCertified;
    private String m_certificationNote;
    private Boolean m_isControlledPermissionsEnabled;
    private Boolean m_isTombstoned;
    private Integer m_groupedParentId;
    private ContactType m_contactType;

    public String getDescription() {
        return m_description;
    }

    public void setDescription(String description) {
        m_description = description;
    }

    public String getContactLuid() {
        return m_contactLuid;
    }

    public void setContactLuid(String contactLuid) {
        m_contactLuid = contactLuid;
    }

    public Boolean getIsCertified() {
        return m_isCertified;
    }

    public void setIsCertified(Boolean isCertified) {
        m_isCertified = isCertified;
    }

    public String getCertificationNote() {
        return m_certificationNote;
    }

    public void setCertificationNote(String certificationNote) {
        m_certificationNote = certificationNote;
    }

    /**
     * Returns null when the flag was never set; callers that unbox it directly would get a
     * NullPointerException.
     */
    public Boolean isControlledPermissionsEnabled() { return m_isControlledPermissionsEnabled; }

    public void setIsControlledPermissionsEnabled(Boolean isControlledPermissionsEnabled) {
        m_isControlledPermissionsEnabled = isControlledPermissionsEnabled;
    }

    /**
     * isTombstoned and getIsTombstoned both return the same field, so either one reflects
     * setIsTombstoned.
     */
    public Boolean isTombstoned() {
        return m_isTombstoned;
    }

    public void setIsTombstoned(Boolean isTombstoned) {
        m_isTombstoned = isTombstoned;
    }

    public Boolean getIsTombstoned() {return m_isTombstoned; }

    public Integer getGroupedParentId() {return m_groupedParentId; }

    public void setGroupedParentId(Integer groupedParentId) { m_groupedParentId = groupedParentId; }

    public void setContactType(ContactType contactType) {
        m_contactType = contactType;
    }

    public ContactType getContactType() {
        return m_contactType;
    }
}
