/*
 * Pairs an integer id, kept as its decimal string, with a name. getName returns an empty string
 * instead of the name when the three-argument constructor's flag is true.
 */
package com.elverel.api.webclient.viewmodels;

public class IdNameViewModel
{
    private String m_id;
    private String m_name;
    private boolean m_shouldObfuscate = false;

    public IdNameViewModel(int id, String name)
    {
        m_id = Integer.toString(id);
        m_name = name;
    }

    public IdNameViewModel(int id, String name, boolean shouldObfuscate)
    {
        this(id, name);
        m_shouldObfuscate = shouldObfuscate;
    }

    public String getId() { return m_id; }
    public String getName() { return m_shouldObfuscate ? "" : m_name; }
}
