/*
 * Carries the parameters of a share action as passed to the sharing service's email method:
 * content id and type, recipients, URL, message, a boolean source flag and the sender id. It
 * mirrors ShareContentParams, but adds the sender id and has no context parameters. Fields are set
 * only in the constructor and read through getters.
 */
package com.elverel.domain.content.sharing;

import java.util.List;

public class SharingContentActionParameters {
    private int m_shareContentId;
    private String m_shareContentType;
    private List<ShareContentRecipient> m_shareContentRecipients;
    private String m_sharedContentUrl;
    private String m_shareContentMessage;
    private boolean m_isFromVizportal;
    /**
     * The sender id travels inside this object, unlike shareContent, where the sharing user is
     * passed separately from ShareContentParams.
     */
    private int m_senderId;

    public SharingContentActionParameters(int shareContentId, String shareContentType, List<ShareContentRecipient> shareContentRecipients, String sharedContentUrl, String message, 
            boolean isFromVizportal, int senderId) {
        m_shareContentId = shareContentId;
        m_shareContentType = shareContentType;
        m_shareContentRecipients = shareContentRecipients;
        m_sharedContentUrl = sharedContentUrl;
        m_shareContentMessage = message;
        m_isFromVizportal = isFromVizportal;
        m_senderId = senderId;
    }
    
    public int getShareContentId() {
        return m_shareContentId;
    }
    
    public String getShareContentType() {
        return m_shareContentType;
    }
    
    public List<ShareContentRecipient> getShareContentRecipients() {
        return m_shareContentRecipients;
    }
    
    public String getSharedContentUrl() {
        return m_sharedContentUrl;
    }
    
    public String getShareContentMessage() {
        return m_shareContentMessage;
    }
    
    public int getSenderId() {
        return m_senderId;
    }
    
    public boolean getIsFromVizportal() {
        return m_isFromVizportal;
    }
}
