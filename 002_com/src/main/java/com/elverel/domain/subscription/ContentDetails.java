/*
 * Holds a content item's name and URL, fixed at construction; the subscription footer builder
 * reads both to build its content link.
 */
package com.elverel.domain.subscription;

public class ContentDetails {
    private String m_contentName;
    private String m_contentUrl;

    public ContentDetails(String contentName, String contentUrl) {
        m_contentName = contentName;
        m_contentUrl = contentUrl;
    }

    public String getContentName() {
        return m_contentName;
    }

    public String getContentUrl() {
        return m_contentUrl;
    }
}
