/*
 * Immutable record of whether an item is certified, its certification note and the certifying
 * user, read back through getters.
 */
package com.elverel.api.webclient.viewmodels;

public class CertificationDetailsViewModel
{
    private final boolean m_isCertified;
    private final String m_certificationNote;
    private final UserViewModel m_certifier;

    public CertificationDetailsViewModel( boolean isCertified, String certificationNote, UserViewModel certifier )
    {
        m_isCertified = isCertified;
        m_certificationNote = certificationNote;
        m_certifier = certifier;
    }

    /**
     * The get prefix on an "Is" name makes bean serializers expose the property as isCertified.
     */
    public boolean getIsCertified()
    {
        return m_isCertified;
    }

    public String getCertificationNote()
    {
        return m_certificationNote;
    }

    public UserViewModel getCertifier()
    {
        return m_certifier;
    }
}
