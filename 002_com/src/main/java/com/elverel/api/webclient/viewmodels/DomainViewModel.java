/*
 * Describes a directory domain for the web client, built either from bare id, name and short name
 * or from a domain search result that also carries user and group counts. The short name is
 * exposed under the nickname property.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.elverel.domain.user.IDomainSearchResult;

/**
 * The ViewModel class for Domains.
 *
 */
public class DomainViewModel
{
    private final Integer m_id;
    private final String m_name;
    private final String m_shortName;
    private final Integer m_userCount;
    private final Integer m_groupCount;

    /**
     * Leaves both counts null, so the NON_NULL annotations below drop them from the JSON Jackson
     * produces.
     */
    public DomainViewModel( int id, String name, String shortName)
    {
        m_id = id;
        m_name = name;
        m_shortName = shortName;
        m_userCount = null;
        m_groupCount = null;
    }

    public DomainViewModel( IDomainSearchResult domainSearchResult)
    {
        m_id = domainSearchResult.getId();
        m_name =  domainSearchResult.getName();
        m_shortName = domainSearchResult.getShortName();
        m_userCount = domainSearchResult.getUserCount();
        m_groupCount = domainSearchResult.getGroupCount();
    }

    public String getId()
    {
        // The id is held as an Integer and rendered as decimal text.
        return m_id.toString();
    }

    public String getName()
    {
        return m_name;
    }

    public String getNickname()
    {
        return m_shortName;
    }
    
    /**
     * Omitted from Jackson output when null, as happens for domains built from id and names only.
     */
    @JsonInclude( JsonInclude.Include.NON_NULL)
    public Integer getUserCount()
    {
        return m_userCount;
    }
    
    @JsonInclude( JsonInclude.Include.NON_NULL)
    public Integer getGroupCount()
    {
        return m_groupCount;
    }
}
