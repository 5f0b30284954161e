/*
 * Holds one template as the template service lists it in JSON. TemplatesV1Api.getTemplates has
 * ApiClient's Jackson mapper fill a list of these through the public getter and setter pairs, so
 * JSON properties match names like id, thumbnailUrl or sheetThumbnails, not the private m_ fields.
 * A property missing from the JSON leaves its field null. A JSON property this class lacks is
 * skipped, because that mapper is set not to fail on unknown properties.
 */
package com.elverel.tim.client.model;

import java.util.List;

/**
 * A workbook template as the template service lists it (JSON properties named like the getters).
 */
public class Template {

    private String m_id;
    private String m_name;
    private String m_description;
    private String m_thumbnailUrl;
    private String m_connectionType;
    /**
     * The list setters store the given list itself, so later changes to that list show through the
     * getters.
     */
    private List<SheetThumbnail> m_sheetThumbnails;
    private List<String> m_deviceLayouts;
    private String m_embeddedViz;

    public String getId() {
        return m_id;
    }

    public void setId(String id) {
        m_id = id;
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public String getDescription() {
        return m_description;
    }

    public void setDescription(String description) {
        m_description = description;
    }

    public String getThumbnailUrl() {
        return m_thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        m_thumbnailUrl = thumbnailUrl;
    }

    public String getConnectionType() {
        return m_connectionType;
    }

    public void setConnectionType(String connectionType) {
        m_connectionType = connectionType;
    }

    public List<SheetThumbnail> getSheetThumbnails() {
        return m_sheetThumbnails;
    }

    public void setSheetThumbnails(List<SheetThumbnail> sheetThumbnails) {
        m_sheetThumbnails = sheetThumbnails;
    }

    public List<String> getDeviceLayouts() {
        return m_deviceLayouts;
    }

    public void setDeviceLayouts(List<String> deviceLayouts) {
        m_deviceLayouts = deviceLayouts;
    }

    public String getEmbeddedViz() {
        return m_embeddedViz;
    }

    public void setEmbeddedViz(String embeddedViz) {
        m_embeddedViz = embeddedViz;
    }
}
