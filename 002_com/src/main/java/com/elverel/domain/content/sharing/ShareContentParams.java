/*
 * Holds the inputs of one share request: the content id and type, recipients, URL, message, a
 * boolean source flag and optional context parameters. Only the constructor sets the fields.
 * isValidContextParamKey lets callers filter context parameter keys against the embed and origin
 * names.
 */
package com.elverel.domain.content.sharing;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ShareContentParams {
    public static String EMBED_PARAM_NAME = "embed";
    public static String ORIGIN_PARAM_NAME = "origin";

    /**
     * These are the only keys isValidContextParamKey accepts, and lookups ignore case, so EMBED
     * and Origin also match.
     */
    public static String[] allowedContextParams = {EMBED_PARAM_NAME, ORIGIN_PARAM_NAME};

    private int m_shareContentId;
    
    @Nonnull
    private String m_shareContentType;
    
    @Nonnull
    private List<ShareContentRecipient> m_shareContentRecipients;
    
    private String m_sharedContentUrl;
    
    private String m_shareContentMessage;
    
    private boolean m_isFromVizportal;
    
    /**
     * This may be null, since the constructor parameter is marked Nullable, so callers of
     * getContextParams must allow for that.
     */
    private Map<String, String> m_contextParams;

    public ShareContentParams(int shareContentId, @Nonnull String shareContentType, @Nonnull List<ShareContentRecipient> shareContentRecipients, String sharedContentUrl, String message, 
            boolean isFromVizportal, @Nullable Map<String, String> contextParams) {
        m_shareContentId = shareContentId;
        m_shareContentType = shareContentType;
        m_shareContentRecipients = shareContentRecipients;
        m_sharedContentUrl = sharedContentUrl;
        m_shareContentMessage = message;
        m_isFromVizportal = isFromVizportal;
        m_contextParams = contextParams;
    }
    
    public int getShareContentId() {
        return m_shareContentId;
    }
    
    @Nonnull
    public String getShareContentType() {
        return m_shareContentType;
    }
    
    @Nonnull
    public List<ShareContentRecipient> getShareContentRecipients() {
        return m_shareContentRecipients;
    }
    
    public String getSharedContentUrl() {
        return m_sharedContentUrl;
    }

    public String getShareContentMessage() {
        return m_shareContentMessage;
    }
    
    public boolean getIsFromVizportal() {
        return m_isFromVizportal;
    }

    public Map<String, String> getContextParams() {
        return m_contextParams;
    }

    public static boolean isValidContextParamKey(String key) {
        // Returns true when the key equals any allowed name ignoring case, so "Embed" matches
        // "embed" and "size" does not. A null key throws NullPointerException when the method
        // reference is bound.
        return Arrays.stream(allowedContextParams).anyMatch(key::equalsIgnoreCase);
    }
}
