/*
 * Holds what publishing knows of one workbook view as plain mutable fields, each with a getter and
 * setter that store and return values unchecked, null included.
 */
package com.elverel.domain.content.publishing;

/**
 * What publishing knows of one view (sheet) of a workbook: its names, fields, sheet type,
 * thumbnail file and whether it is left unpublished. A null unpublished flag means "not said".
 */
public class PublishViewParams {

    private String m_name;
    private String m_publishedName;
    private String m_title;
    private String m_caption;
    private String m_fields;
    private String m_sheetType;
    private String m_thumbnailPath;
    private Boolean m_unpublished;

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public String getPublishedName() {
        return m_publishedName;
    }

    public void setPublishedName(String publishedName) {
        m_publishedName = publishedName;
    }

    public String getTitle() {
        return m_title;
    }

    public void setTitle(String title) {
        m_title = title;
    }

    public String getCaption() {
        return m_caption;
    }

    public void setCaption(String caption) {
        m_caption = caption;
    }

    public String getFields() {
        return m_fields;
    }

    public void setFields(String fields) {
        m_fields = fields;
    }

    public String getSheetType() {
        return m_sheetType;
    }

    public void setSheetType(String sheetType) {
        m_sheetType = sheetType;
    }

    public String getThumbnailPath() {
        return m_thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        m_thumbnailPath = thumbnailPath;
    }

    /**
     * Returns the boxed value, which may be null; using it directly in a condition would unbox it
     * and throw NullPointerException.
     */
    public Boolean isUnpublished() {
        return m_unpublished;
    }

    public void setUnpublished(Boolean unpublished) {
        m_unpublished = unpublished;
    }

    @Override
    public String toString() {
        // Includes only name, publishedName, sheetType and unpublished; title, caption, fields and
        // thumbnailPath are left out of the text.
        return "PublishViewParams{name=" + m_name + ", publishedName=" + m_publishedName + ", sheetType=" + m_sheetType
                + ", unpublished=" + m_unpublished + "}";
    }
}
