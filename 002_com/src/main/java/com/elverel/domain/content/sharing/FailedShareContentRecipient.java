/*
 * A share recipient that also carries an integer error code for a failed share, as collected in
 * ShareContentResult's failed list.
 */
package com.elverel.domain.content.sharing;

public class FailedShareContentRecipient extends ShareContentRecipient
{
    private int m_errorCode;

    public FailedShareContentRecipient(int recipientId, ShareContentRecipientType recipientType, int errorCode) {
        super(recipientId, recipientType);
        m_errorCode = errorCode;
    }

    public int getErrorCode() {
        return m_errorCode;
    }
}
