/*
 * Adapts a Site to ISiteSearchResult by reading the id, name and URL namespace from the wrapped
 * site on each call, so later changes to that site show through.
 */
package com.elverel.domain.site.entity;

import com.elverel.domain.search.ISiteSearchResult;

public class SiteSearchResult implements ISiteSearchResult {
    private final Site m_site;

    public SiteSearchResult(Site site) {
        m_site = site;
    }

    @Override
    public int getId() {
        return m_site.getId();
    }

    @Override
    public String getName() {
        return m_site.getName();
    }

    @Override
    public String getUrlNamespace() {
        return m_site.getUrlNamespace();
    }
}
