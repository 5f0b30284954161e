/*
 * Mutable record for one recommended view. The generator builds one per view and places the list
 * under the "recommendations" key of the template model. It carries the view's thumbnail
 * attachment and that attachment's name, the link to the view, the view and workbook names, and
 * the numeric id that telemetry reports.
 */
package com.elverel.domain.siteinvitenotifications.recommendationsClient;

import com.elverel.domain.notifications.ImageEmailAttachment;

public class RecommendationDataModelItem {
    /**
     * The generator sets this from the attachment's own name, so it matches the attachment held in
     * the same item.
     */
    private String m_thumbnailName;
    private String m_vizUrl;
    private String m_vizName;
    /**
     * Filled from the view's container name, not from a workbook lookup.
     */
    private String m_workbookName;
    private ImageEmailAttachment m_emailAttachment;
    /**
     * The same id that labels the attachment and builds the link. Telemetry reports it under keys
     * recommendedViz0, recommendedViz1 and so on.
     */
    private int m_vizId;

    /**
     * The argument order differs from the field order: the attachment comes second, and the id
     * comes last.
     */
    public RecommendationDataModelItem(String thumbnailName, ImageEmailAttachment attachment, String vizUrl, String vizName, String workbookName, int vizId) {
        m_thumbnailName = thumbnailName;
        m_emailAttachment = attachment;
        m_vizUrl = vizUrl;
        m_vizName = vizName;
        m_workbookName = workbookName;
        m_vizId = vizId;
    }

    public String getThumbnailName() {
        return m_thumbnailName;
    }

    public void setThumbnailName(String thumbnailName) {
        this.m_thumbnailName = thumbnailName;
    }

    public String getVizUrl() {
        return m_vizUrl;
    }

    public void setVizUrl(String vizUrl) {
        this.m_vizUrl = vizUrl;
    }

    public String getVizName() {
        return m_vizName;
    }

    public void setVizName(String vizName) {
        this.m_vizName = vizName;
    }

    public String getWorkbookName() {
        return m_workbookName;
    }

    public void setWorkbookName(String workbookName) {
        this.m_workbookName = workbookName;
    }

    public ImageEmailAttachment getEmailAttachment() {
        return m_emailAttachment;
    }

    public void setEmailAttachment(ImageEmailAttachment emailAttachment) {
        this.m_emailAttachment = emailAttachment;
    }

    public int getVizId() {
        return m_vizId;
    }

    public void setVizId(int vizId) {
        this.m_vizId = vizId;
    }
}
