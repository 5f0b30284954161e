package com.elverel.tim.client.model;

/**
 * The picture of one sheet of a template, as the template service describes it.
 */
public class SheetThumbnail {

    private String m_thumbnailUrl;
    private String m_description;

    public String getThumbnailUrl() {
        return m_thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        m_thumbnailUrl = thumbnailUrl;
    }

    public String getDescription() {
        return m_description;
    }

    public void setDescription(String description) {
        m_description = description;
    }
}
