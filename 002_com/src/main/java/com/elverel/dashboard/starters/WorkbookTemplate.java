/*
 * Holds the data describing one workbook template: id, name, description, a thumbnail URL, a
 * connection type, preview thumbnails with descriptions, device layouts and an embedded viz
 * string. Two nested value classes carry the thumbnail and connection type parts. Everything is
 * set through the constructor, and only the device layouts and the embedded viz can be replaced
 * afterwards.
 */
package com.elverel.dashboard.starters;

import java.util.List;

public class WorkbookTemplate 
{
    public static class Thumbnail 
    {
        private String m_thumbnailUrl;
        private String m_description;

        public Thumbnail(final String thumbnailUrl, final String description) 
        {
            super();
            m_thumbnailUrl = thumbnailUrl;
            m_description = description;
        }

        public String getThumbnailUrl() 
        {
            return m_thumbnailUrl;
        }

        public String getDescription() 
        {
            return m_description;
        }
    }

    /**
     * Pairs an internal name with a display name; neither can change after construction.
     */
    public static class ConnectionType
    {
        /**
         * An internal name identifying this connection type.
         */
        private String m_internalName;
        
        /**
         * A readable name describing this connection type.
         */
        private String m_displayName;
        
        public ConnectionType(final String internalName, final String displayName)
        {
            super();
            m_internalName = internalName;
            m_displayName = displayName;
        }
        
        public String getInternalName()
        {
            return m_internalName;
        }
        
        public String getDisplayName()
        {
            return m_displayName;
        }
        
        @Override
        public String toString()
        {
            // Joins both names with a comma and a space, so internal name "x" and display name "X"
            // give "x, X"; a null name appears as the text null.
            return getInternalName() + ", " + getDisplayName();
        }
    }

    private String m_id;
    private String m_name;
    private String m_description;
    private String m_thumbnailUrl;
    private ConnectionType m_connectionType;
    /**
     * The lists passed to the constructor and the setter are stored as given, not copied. Later
     * changes by the caller therefore show through the getters, and the getters hand out the same
     * list objects.
     */
    private List<Thumbnail> m_previewThumbnails;
    private List<String> m_deviceLayouts;
    private String m_embeddedViz;

    public List<String> getDeviceLayouts() 
    {
        return m_deviceLayouts;
    }

    /**
     * Replaces the list reference; passing null makes getDeviceLayouts return null.
     */
    public void setDeviceLayouts(final List<String> deviceLayouts) 
    {
        m_deviceLayouts = deviceLayouts;
    }

    public String getEmbeddedViz() 
    {
        return m_embeddedViz;
    }

    public void setEmbeddedViz(final String embeddedViz) 
    {
        m_embeddedViz = embeddedViz;
    }

    /**
     * No argument is checked, so any of them may be null and the matching getter then returns
     * null.
     */
    public WorkbookTemplate(
        final String id,
        final String name,
        final String description,
        final String thumbnailUrl,
        final ConnectionType connectionType,
        final List<Thumbnail> previewThumbnails, 
        final List<String> deviceLayouts, 
        final String embeddedViz) 
    {
        super();
        m_id = id;
        m_name = name;
        m_description = description;
        m_thumbnailUrl = thumbnailUrl;
        m_connectionType = connectionType;
        m_previewThumbnails = previewThumbnails;
        m_deviceLayouts = deviceLayouts;
        m_embeddedViz = embeddedViz;
    }

    public String getId() 
    {
        return m_id;
    }

    public String getName() 
    {
        return m_name;
    }

    public String getDescription() 
    {
        return m_description;
    }

    public String getThumbnailUrl() 
    {
        return m_thumbnailUrl;
    }

    public ConnectionType getConnectionType()
    {
        return m_connectionType;
    }

    public List<Thumbnail> getPreviewThumbnails() 
    {
        return m_previewThumbnails;
    }
}
