/*
 * Immutable holder for associated content's id, name, type, path and thumbnail URL, each a plain
 * string returned as given.
 */
package com.elverel.api.webclient.viewmodels;

public class AssociatedContentViewModel
{
    private final String m_id;
    private final String m_name;
    private final String m_type;
    private final String m_path;
    private final String m_thumbnailUrl;

    /**
     * Parameters run id, name, type, path, thumbnailUrl; since all are strings, swapped arguments
     * compile without error.
     */
    public AssociatedContentViewModel (String id, String name, String type, String path, String thumbnailUrl)
    {
        this.m_id = id;
        this.m_name = name;
        this.m_path = path;
        this.m_type = type;
        this.m_thumbnailUrl = thumbnailUrl;
    }

    public String getId ()
    {
        return m_id;
    }

    public String getName ()
    {
        return m_name;
    }

    public String getPath() {return m_path;}

    public String getType ()
    {
        return m_type;
    }

    public String getThumbnailUrl()
    {
        return m_thumbnailUrl;
    }
}
