/*
 * Holds the requested increases in creator, explorer and viewer counts as mutable boxed Integers.
 * Each count stays null until its setter is called, so a count can be left unset rather than zero.
 * Unboxing a null result to int throws NullPointerException.
 */
package com.elverel.domain.online.subscription;

public class UserQuotaIncrease
{
    private Integer m_creators;
    private Integer m_explorers;
    private Integer m_viewers;

    public Integer getCreators()
    {
        return m_creators;
    }

    public void setCreators(Integer creators)
    {
        m_creators = creators;
    }

    public Integer getExplorers()
    {
        return m_explorers;
    }

    public void setExplorers(Integer explorers)
    {
        m_explorers = explorers;
    }

    public Integer getViewers()
    {
        return m_viewers;
    }

    public void setViewers(Integer viewers)
    {
        m_viewers = viewers;
    }
}
