package com.elverel.domain.solr.core;

import com.elverel.domain.content.ContentType;
import com.elverel.solr.Core;

import java.util.Collection;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Factory for fulfilling {@link CoreProperties} instances based on the {@link Core}.
 */
@Component
public class CorePropertiesFactory {
    private final Collection<CoreProperties> m_propertiesCollection;
    private Map<Core, CoreProperties> m_lookupMap;

    private Collection<CoreProperties> m_contentCoreProperties;
    private Collection<CoreProperties> m_nonSiteScopedProperties;
    private Collection<CoreProperties> m_siteScopedProperties;
    private Map<ContentType, CoreProperties> m_lookupByContentType;

    @Autowired
    public CorePropertiesFactory(Collection<CoreProperties> propertiesCollection) {
        m_propertiesCollection = propertiesCollection;
    }

    @PostConstruct
    public void buildLookupMap() {
        // Each Core may have only one CoreProperties bean. A duplicate makes toMap throw and
        // startup fail.
        m_lookupMap = m_propertiesCollection.stream().collect(Collectors.toMap(CoreProperties::getSolrCore, Function.identity()));
        m_contentCoreProperties = m_propertiesCollection.stream().filter(CoreProperties::isContentSource).collect(Collectors.toList());
        m_siteScopedProperties = m_propertiesCollection.stream().filter(CoreProperties::isSiteScoped).collect(Collectors.toList());
        // Every bean lands in exactly one of the two scope lists, provided isSiteScoped returns
        // the same value on both calls.
        m_nonSiteScopedProperties = m_propertiesCollection.stream().filter(p -> !p.isSiteScoped()).collect(Collectors.toList());
        // Each content type may belong to only one core. A second core with the same type fails
        // here at startup.
        m_lookupByContentType = m_contentCoreProperties.stream().filter(p -> p.getContentType().isPresent()).collect(Collectors.toMap(p -> p.getContentType().get(), Function.identity()));
    }

    /**
     * Returns null for a core with no properties bean.
     */
    public CoreProperties getProperties(Core solrCore) {
        return m_lookupMap.get(solrCore);
    }

    /**
     * Gets {@link CoreProperties} for all content sources.
     *
     * @return Collection of content core properties.
     */
    public Collection<CoreProperties> getContentProperties() {
        // The internal lists are returned as-is, not copied, so callers must not modify them.
        return m_contentCoreProperties;
    }

    /**
     * Gets {@link CoreProperties} for all non-site-scoped items.
     *
     * @return Collection of non-site-scoped collections.
     */
    public Collection<CoreProperties> getNonSiteScopedProperties() {
        return m_nonSiteScopedProperties;
    }

    /**
     * Gets {@link CoreProperties} for all site-scoped items.
     *
     * @return Collection of site-scoped collections.
     */
    public Collection<CoreProperties> getSiteScopedProperties() {
        return m_siteScopedProperties;
    }

    /**
     * Gets corresponding {@link CoreProperties} for a content type.
     *
     * @param contentType Content type to get the core for.
     * @return Core properties corresponding to the content type.
     */
    public CoreProperties getProperties(ContentType contentType) {
        return m_lookupByContentType.get(contentType);
    }
}
