/*
 * Pairs the rendered recommendations HTML with the thumbnail attachments that go with it.
 * RecommendationsDataModelGenerator builds it, and callers read both parts through the getters.
 */
package com.elverel.domain.siteinvitenotifications.recommendationsClient;

import com.elverel.domain.notifications.ImageEmailAttachment;

import java.util.List;

public class RecommendationDataForEmail {

    private final String m_recommendationsHtml;
    /**
     * Stored as given, not copied. When RecommendationsDataModelGenerator builds it, the list has
     * one entry per recommended view, in recommendation order.
     */
    private final List<ImageEmailAttachment> m_imageEmailAttachments;

    public RecommendationDataForEmail(String recommendationsHtml, List<ImageEmailAttachment> imageEmailAttachments) {
        m_recommendationsHtml = recommendationsHtml;
        m_imageEmailAttachments = imageEmailAttachments;
    }

    public String getRecommendationsHtml() {
        return m_recommendationsHtml;
    }

    public List<ImageEmailAttachment> getImageEmailAttachments() {
        return m_imageEmailAttachments;
    }
}
