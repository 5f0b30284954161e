/*
 * Adapts the shared SAML attribute mapping model to the site domain interface, passing each getter
 * straight to the wrapped model without conversion.
 */
package com.elverel.domain.site;

import com.elverel.sitesaml.shared.model.SiteAttributeMapping;

/**
 * SiteSAML attribute mapping for the site.
 */
public class SiteSAMLAttributeMapping implements ISiteSAMLAttributeMapping {
    private SiteAttributeMapping m_siteAttributeMapping;

    public SiteSAMLAttributeMapping(SiteAttributeMapping siteAttributeMapping) {
        // Stored as given with no null check, so a null model fails only when a getter is called.
        m_siteAttributeMapping = siteAttributeMapping;
    }

    @Override
    public String getEmailMapping() {
        return m_siteAttributeMapping.getEmailMapping();
    }

    @Override
    public String getFirstNameMapping() {
        return m_siteAttributeMapping.getFirstNameMapping();
    }

    @Override
    public String getLastNameMapping() {
        return m_siteAttributeMapping.getLastNameMapping();
    }

    @Override
    public String getFullNameMapping() {
        return m_siteAttributeMapping.getFullNameMapping();
    }

    @Override
    public boolean getUseFullName() {
        return m_siteAttributeMapping.getUseFullName();
    }
}
