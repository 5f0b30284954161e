/*
 * Carries a container's type, id, luid, name, item count and a map from content type to a list of
 * integers. The id and count are stored as Integers but returned as strings, and null stays null.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.content.ContentType;

import java.util.List;
import java.util.Map;

public class ContainerViewModel
{
    private String m_type;
    private Integer m_id;
    private String m_luid;
    private String m_name;
    private Integer m_count;
    private Map<ContentType, List<Integer>> m_contents;

    public ContainerViewModel( String type, Integer id, String luid, String name, Integer count, Map<ContentType, List<Integer>> contents )
    {
        m_type = type;
        m_id = id;
        m_luid = luid;
        m_name = name;
        m_count = count;
        m_contents = contents;
    }

    public String getType()
    {
        return m_type;
    }

    /**
     * For example, an id of 42 comes back as "42", and a null id comes back as null.
     */
    public String getId()
    {
        return ( m_id == null ) ? null : m_id.toString();
    }

    public String getLuid()
    {
        return m_luid;
    }

    public String getName()
    {
        return m_name;
    }

    public String getCount()
    {
        return m_count == null ? null : m_count.toString();
    }

    /**
     * Returns the same map that was passed to the constructor, not a copy.
     */
    public Map<ContentType, List<Integer>> getContents()
    {
        return m_contents;
    }
}
