/*
 * Identifies one share recipient by a numeric id together with its ShareContentRecipientType, user
 * or group. FailedShareContentRecipient extends it with an error code.
 */
package com.elverel.domain.content.sharing;

public class ShareContentRecipient {
    private int m_recipientId;
    private ShareContentRecipientType m_recipientType; 

    public ShareContentRecipient(int recipientId, ShareContentRecipientType recipientType) {
        m_recipientId = recipientId;
        m_recipientType = recipientType;
    }
    
    public int getRecipientId() {
        return m_recipientId;
    }
    
    public ShareContentRecipientType getRecipientType() {
        return m_recipientType;
    }
}
