/*
 * Immutable description of a logo: its path, its link, and a width and height that are boxed, so
 * either can be null.
 */
package com.elverel.api.webclient.viewmodels;

public class CustomLogoViewModel
{
    private final String m_path;
    private final String m_link;
    private final Integer m_width;
    private final Integer m_height;

    public CustomLogoViewModel( String path, String link, Integer width, Integer height )
    {
        m_path = path;
        m_link = link;
        m_width = width;
        m_height = height;
    }

    public String getPath()
    {
        return m_path;
    }

    public String getLink()
    {
        return m_link;
    }

    public Integer getWidth()
    {
        return m_width;
    }

    public Integer getHeight()
    {
        return m_height;
    }
}
